/*
 * Returns a TagViewModel built on the given repository whatever class is asked for, so use it only
 * for TagViewModel.
 */
package com.zalnevio.goodio.tag

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class TagViewModelFactory(private val tagRepository: TagRepository): ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return TagViewModel(tagRepository) as T
    }

}
