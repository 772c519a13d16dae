/*
 * Room queries for the Tag table: getAllTags is observed through LiveData, while the other methods
 * block and run on the caller's thread.
 */
package com.zalnevio.goodio.tag

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface TagDao {
    @Query("SELECT * FROM Tag")
    fun getAllTags(): LiveData<List<Tag>>

    /**
     * The argument is a LIKE pattern, so % and _ in it act as wildcards.
     */
    @Query("SELECT * FROM Tag WHERE title LIKE :tag")
    fun findTagsByName(tag: String): List<Tag>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTag(tag: Tag)

    @Query("DELETE FROM Tag")
    fun deleteAllTags()

    @Delete
    fun deleteTag(tag: Tag)
}
