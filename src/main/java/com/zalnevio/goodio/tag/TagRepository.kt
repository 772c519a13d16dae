package com.zalnevio.goodio.tag

import androidx.lifecycle.LiveData
import d.b.i_2
import d.b.u.e_2
import d.b.y.b_2
import java.util.concurrent.Callable

/**
 * Single shared repository; getInstance keeps the first TagDao it receives and ignores any passed
 * later.
 */
class TagRepository private constructor(private val tagDao: TagDao) {

    companion object{
        @Volatile private var instance: TagRepository? = null

        fun getInstance(tagDao: TagDao): TagRepository {
            return instance ?: synchronized(this) {
                instance ?: TagRepository(tagDao).also {
                    instance = it
                }
            }
        }
    }

    private val compositeDisposable = d.b.s.a()

    /**
     * Adds count to the stored total of the first row whose title matches, then saves that row
     * back.
     */
    fun incrementTag(tag: String, count: Int) {

        compositeDisposable.b(
            i_2.a(Callable { tagDao.findTagsByName(tag) })
                .b(b_2.a())
                .a(e_2 {

                    if (it != null) {
                        if (it.isNotEmpty()) {
                            val tagTest = it[0]
                            // Example: stored count 3 with count 2 gives 5. If several rows share
                            // a title, only the first one changes.
                            tagTest.count += count
                            insertTag(tagTest)
                        } else {
                            deleteTag(Tag(tag, count))
                        }
                    }
                }, ErrorLogger)
        )
    }

    fun getTags(): LiveData<List<Tag>> {
        return tagDao.getAllTags()
    }

    private fun insertTag(tag: Tag) {
        compositeDisposable.b(
            i_2.a(Callable { tagDao.insertTag(tag) })
                .b(b_2.a())
                .f()
        )
    }

    private fun deleteTag(tag: Tag) {
        compositeDisposable.b(
            i_2.a(Callable { tagDao.deleteTag(tag) })
                .b(b_2.a())
                .f()
        )
    }

    /**
     * Removes every tag row at once.
     */
    fun clearTags() {
        compositeDisposable.b(
            i_2.a(Callable { tagDao.deleteAllTags() })
                .b(b_2.a())
                .f()
        )
    }
}
