/*
 * Builds the single Room database that stores Tag rows, creating it on the first request and
 * sharing it with every later caller.
 */
package com.zalnevio.goodio.tag

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.zalnevio.goodio.RumbleApp

@Database(
    entities = [Tag::class],
    version = 1)
abstract class TagDatabase : RoomDatabase() {
    abstract fun tagDao(): TagDao

    companion object {
        @Volatile
        private var instance: TagDatabase? = null

        /**
         * The volatile read skips the lock once the database is built, and the second check inside
         * the lock stops two threads that both saw null from building it twice.
         */
        fun getDatabase(): TagDatabase? {
            if (instance == null) {
                synchronized(TagDatabase::class) {
                    if (instance == null) {
                        // A schema version change drops and recreates the tables, so stored tags
                        // are lost.
                        instance = Room.databaseBuilder(
                            RumbleApp.getAppContext(),
                            TagDatabase::class.java,
                            "datatags.db"
                        ).fallbackToDestructiveMigration().build()
                    }
                }
            }
            return instance
        }
    }

}
