/*
 * Room database for the tag schema: it builds the SQLite open helper whose callbacks create, drop,
 * open and check tags_table, tracks that table for change notifications, and hands out one shared
 * TagDao_Impl. On open it records the database and starts the invalidation tracker before running
 * registered callbacks, which lets the LiveData from getTopTags refresh. The schema version is 1,
 * and validateMigration compares the table on disk with the expected column set.
 */
package com.zalnevio.goodio.tag;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class TagDatabase_Impl extends TagDatabase {
    /**
     * volatile so a DAO published by one thread is seen fully built by others in the unlocked
     * check below.
     */
    private volatile TagDao daoInstance;

    @Override
    public TagDao tagDao() {
        // This fast path takes no lock; the check is repeated inside synchronized so two threads
        // can't each construct a DAO.
        if (daoInstance != null) {
            return daoInstance;
        }
        synchronized(this) {
            if(daoInstance == null) {
                daoInstance = new TagDao_Impl(this);
            }
            return daoInstance;
        }
    }

    @Override
    public void clearAllTables() {
        final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        // The delete is committed only if execSQL returns normally; otherwise endTransaction rolls
        // it back.
        beginTransaction();
        try {
            _db.execSQL("DELETE FROM `tags_table`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
        // Only tags_table is observed; there are no shadow tables or views to map.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "tags_table");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Delegate(1) carries schema version 1; the two strings passed after the delegate are
        // identity hashes that Room compares with the one stored in room_master_table.
        final RoomOpenHelper supportSQLiteOpenHelperCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // id is assigned by SQLite when inserted as NULL, and tag and count reject NULL.
                // The column set built in validateMigration() below must agree with this statement.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tags_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tag` TEXT NOT NULL, `count` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the identity hash at the fixed row id 42; OR REPLACE keeps that a single
                // row.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5c82fde91a4ea58f7dbe8cbc0c183114')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops only tags_table; room_master_table is left in place.
                _db.execSQL("DROP TABLE IF EXISTS `tags_table`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // The callback list may be null, so it is checked before iterating.
                if (TagDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = TagDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        TagDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Recording the database and starting the tracker come before the callbacks, so
                // code they run sees an initialised database.
                TagDatabase_Impl.this.mDatabase = _db;
                TagDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (TagDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = TagDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        TagDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes full-text-search sync triggers before migration steps run.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsTags_table = new HashMap<String, TableInfo.Column>(3);
                // Arguments are name, type, not-null and primary-key position: id is the only key
                // column (position 1), and the others are 0.
                _columnsTags_table.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsTags_table.put("tag", new TableInfo.Column("tag", "TEXT", true, 0));
                _columnsTags_table.put("count", new TableInfo.Column("count", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTags_table = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTags_table = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTags_table = new TableInfo("tags_table", _columnsTags_table, _foreignKeysTags_table, _indicesTags_table);
                // Reads the schema actually on disk; any difference in columns, types,
                // nullability, keys, foreign keys or indices throws below.
                final TableInfo _existingTags_table = TableInfo.read(_db, "tags_table");
                if (! _infoTags_table.equals(_existingTags_table)) {
                    throw new IllegalStateException("Migration didn't properly handle tags_table(com.zalnevio.goodio.tag.Tag).\n"
                            + " Expected:\n" + _infoTags_table + "\n"
                            + " Found:\n" + _existingTags_table);
                }
            }

            // No work is needed after migration.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }
        }, "5c82fde91a4ea58f7dbe8cbc0c183114", "41209cf0764d11f789d79151bc17cd10");
        // Puts the context, file name and this callback into the configuration from which the
        // supplied factory builds the helper.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(supportSQLiteOpenHelperCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }
}
