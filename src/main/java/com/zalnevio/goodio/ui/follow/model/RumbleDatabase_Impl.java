/*
 * Room database implementation with a single table, `channel`. `createOpenHelper` builds a
 * RoomOpenHelper whose delegate creates, drops and validates that schema at version 1, and wraps
 * it in a SupportSQLiteOpenHelper from the configuration's factory. `onOpen` stores the opened
 * handle and starts the invalidation tracker, which watches only `channel`. `clearAllTables`
 * empties that table inside a transaction. The identity hash written into `room_master_table` is
 * the same string passed as the first hash to RoomOpenHelper.
 */
package com.zalnevio.goodio.ui.follow.model;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class RumbleDatabase_Impl extends RumbleDatabase {
    @Override
    public void clearAllTables() {
        // This opens the database through the helper built in `createOpenHelper`.
        final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        // If `execSQL` throws, `setTransactionSuccessful` is skipped and `endTransaction` in the
        // finally block rolls the delete back.
        beginTransaction();
        try {
            _db.execSQL("DELETE FROM `channel`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views, so both maps stay empty. `channel` is the only
        // table named, so observers are told only about writes to it.
        HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "channel");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The delegate carries schema version 1. The two strings after it are the identity hash
        // and the legacy hash. The first must equal the value stored in `room_master_table` for an
        // existing database to be accepted without migration.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column names, types and NOT NULL flags here must match the TableInfo built in
                // validateMigration(), or opening the database throws.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `channel` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `slug` TEXT NOT NULL, `thumb` TEXT NOT NULL, `isSubscribed` INTEGER NOT NULL, `type` INTEGER NOT NULL, `txt` TEXT NOT NULL, PRIMARY KEY(`id`))");
                // `room_master_table` holds one row, with id 42. INSERT OR REPLACE overwrites that
                // row rather than adding a second one.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ffbc24e5807bea40293ba09f9d626072')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only `channel` is dropped. `room_master_table` is recreated by `createAllTables`
                // with IF NOT EXISTS, and its hash row is replaced.
                _db.execSQL("DROP TABLE IF EXISTS `channel`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks is null when no callbacks are registered. Otherwise each callback runs in list
                // order.
                if (RumbleDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = RumbleDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ((RoomDatabase.Callback) RumbleDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The opened handle is stored before internalInitInvalidationTracker(_db) and the callbacks run.
                RumbleDatabase_Impl.this.mDatabase = _db;
                RumbleDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (RumbleDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = RumbleDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ((RoomDatabase.Callback) RumbleDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // DBUtil removes FTS sync triggers before migrations alter tables.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // The capacity of 7 is the column count. The Column arguments are name, SQL type,
                // NOT NULL flag and primary-key position. Here `id` has position 1 as the only key
                // column, and 0 marks columns that are not in the key.
                final HashMap<String, TableInfo.Column> _columnsChannel = new HashMap<String, TableInfo.Column>(7);
                _columnsChannel.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsChannel.put("name", new TableInfo.Column("name", "TEXT", true, 0));
                _columnsChannel.put("slug", new TableInfo.Column("slug", "TEXT", true, 0));
                _columnsChannel.put("thumb", new TableInfo.Column("thumb", "TEXT", true, 0));
                _columnsChannel.put("isSubscribed", new TableInfo.Column("isSubscribed", "INTEGER", true, 0));
                _columnsChannel.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
                _columnsChannel.put("txt", new TableInfo.Column("txt", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysChannel = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesChannel = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoChannel = new TableInfo("channel", _columnsChannel, _foreignKeysChannel, _indicesChannel);
                // `TableInfo.read` loads the schema actually on disk. `equals` compares columns,
                // foreign keys and indices, so any mismatch, such as a nullable `txt` column,
                // throws with both descriptions in the message.
                final TableInfo _existingChannel = TableInfo.read(_db, "channel");
                if (!_infoChannel.equals(_existingChannel)) {
                    throw new IllegalStateException("Migration didn't properly handle channel(com.zalnevio.goodio.ui.follow.model.Featured).\n"
                            + " Expected:\n" + _infoChannel + "\n"
                            + " Found:\n" + _existingChannel);
                }
            }
        }, "ffbc24e5807bea40293ba09f9d626072", "bbd45f6784c9b2be4139d58cf35fb0bf");
        // The helper is built from the configuration's fields plus the callback above, then
        // created through config.sqliteOpenHelperFactory.
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        _sqliteConfigBuilder.name(config.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }
}
