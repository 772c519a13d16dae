/*
 * Room row for table Tag holding a title and its running count; Room generates id when it is 0.
 */
package com.zalnevio.goodio.tag

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "Tag")
data class Tag(

    @ColumnInfo(name = "title")
    var tag: String="",

    @ColumnInfo(name = "count")
    var count: Int=0
) {

    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
