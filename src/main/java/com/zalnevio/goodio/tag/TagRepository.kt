/*
 * Keeps per-title tag counts by running each DAO call on the RxJava io scheduler. incrementTag
 * reads the matching rows first, and its success callback then issues a separate insert that
 * either rewrites the first match with a higher count or adds a new row. Every subscription is
 * held in one CompositeDisposable. getTags skips Rx and returns Room's LiveData directly.
 */
package com.zalnevio.goodio.tag

import androidx.lifecycle.LiveData
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

class TagRepository private constructor(private val tagDao: TagDao) {

    companion object{
        @Volatile private var instance: TagRepository? = null

        /**
         * The tagDao from the first call is kept; later calls return that same instance and ignore
         * their argument.
         */
        fun getInstance(tagDao: TagDao): TagRepository {
            return instance ?: synchronized(this) {
                instance ?: TagRepository(tagDao).also {
                    instance = it
                }
            }
        }
    }

    private val compositeDisposable = io.reactivex.disposables.CompositeDisposable()

    fun incrementTag(tag: String, count: Int) {

        compositeDisposable.add(
            Single.fromCallable(Callable { tagDao.findTagsByName(tag) })
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer {

                    if (it != null) {
                        if (it.isNotEmpty()) {
                            // Only the first matching row changes. For example, a stored count of
                            // 3 plus a count of 2 becomes 5, and the REPLACE insert overwrites
                            // that row because it keeps its id.
                            val storedTag = it[0]
                            storedTag.count += count
                            insertTag(storedTag)
                        } else {
                            // With no match, a new row with id 0 is inserted and gets a generated
                            // key.
                            insertTag(Tag(tag, count))
                        }
                    }
                }, ErrorLogger)
        )
    }

    fun getTags(): LiveData<List<Tag>> {
        return tagDao.getAllTags()
    }

    private fun insertTag(tag: Tag) {
        compositeDisposable.add(
            Single.fromCallable(Callable { tagDao.insertTag(tag) })
                .subscribeOn(Schedulers.io())
                .subscribe()
        )
    }

    private fun deleteTag(tag: Tag) {
        compositeDisposable.add(
            Single.fromCallable(Callable { tagDao.deleteTag(tag) })
                .subscribeOn(Schedulers.io())
                .subscribe()
        )
    }

    fun clearTags() {
        compositeDisposable.add(
            Single.fromCallable(Callable { tagDao.deleteAllTags() })
                .subscribeOn(Schedulers.io())
                .subscribe()
        )
    }
}
