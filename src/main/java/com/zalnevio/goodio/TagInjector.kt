package com.zalnevio.goodio

import com.zalnevio.goodio.tag.TagDatabase
import com.zalnevio.goodio.tag.TagRepository
import com.zalnevio.goodio.tag.TagViewModelFactory

object TagInjector {

    fun getTags(): TagViewModelFactory {
        // Fails with a NullPointerException when getInstance returns no database.
        val database = TagDatabase.getDatabase()
        val repository: TagRepository = TagRepository.getInstance(database?.tagDao()!!)
        return TagViewModelFactory(repository)
    }
}
