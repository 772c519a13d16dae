/*
 * Passes UI requests straight to TagRepository: addTag raises a title's count and getTags exposes
 * all rows as LiveData.
 */
package com.zalnevio.goodio.tag

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

class TagViewModel(private val tagRepository: TagRepository) : ViewModel() {

    fun addTag(tag: String, count: Int) {
        tagRepository.incrementTag(tag, count)
    }

    fun clearTags() {
        tagRepository.clearTags()
    }

    fun getTags(): LiveData<List<Tag>> {
        return tagRepository.getTags()
    }
}
