/*
 * Builds a TagViewModelFactory by getting the tag database, wrapping its DAO in the shared
 * TagRepository instance, and passing that repository to the factory.
 */
package com.zalnevio.goodio

import com.zalnevio.goodio.tag.TagDatabase
import com.zalnevio.goodio.tag.TagRepository
import com.zalnevio.goodio.tag.TagViewModelFactory

object TagInjector {

    fun getTagViewModelFactory(): TagViewModelFactory {
        // Fails with a NullPointerException when getDatabase returns no database.
        val database = TagDatabase.getDatabase()
        val repository: TagRepository = TagRepository.getInstance(database?.tagDao()!!)
        return TagViewModelFactory(repository)
    }
}
