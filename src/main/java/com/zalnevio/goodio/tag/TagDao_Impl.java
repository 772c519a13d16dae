/*
 * Room data access for tags_table: the constructor prepares one statement holder per write
 * (insert, update by id, delete by id, delete all), and each write method runs its statement
 * inside its own transaction. Reads turn every row back into a Tag, finding the id, tag and count
 * columns by name. insertTag routes on the id, so a Tag whose id is 0 gets a new row and any other
 * id is written over its row. getTopTags returns LiveData that reruns its query whenever
 * tags_table changes, while findTags queries once on the calling thread.
 */
package com.zalnevio.goodio.tag;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class TagDao_Impl implements TagDao {
    /**
     * Gives every method here its connection and the transaction it begins and ends.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter<Tag> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<Tag> updateAdapter;
    /**
     * Holds the parameterless statement that empties the table; deleteAll acquires and releases it
     * on each call.
     */
    private final SharedSQLiteStatement deleteAdapter;
    private final EntityDeletionOrUpdateAdapter<Tag> deletionAdapter;

    public TagDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Tag>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Tag value) {
                // The binding order must match the placeholders in createQuery: 1 id, 2 tag, 3
                // count.
                statement.bindLong(1, value.getId());
                if (value.getTag() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getTag());
                }
                statement.bindLong(3, value.getCount());
            }

            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL so SQLite assigns the next key; a nonzero id
                // already in the table makes the insert abort with a constraint error.
                return "INSERT OR ABORT INTO `tags_table`(`id`,`tag`,`count`) VALUES (nullif(?, 0),?,?)";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Tag>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Tag value) {
                statement.bindLong(1, value.getId());
                if (value.getTag() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getTag());
                }
                statement.bindLong(3, value.getCount());
                // The id is bound twice: placeholder 4 selects the row in WHERE, and placeholder 1
                // rewrites id to the same value.
                statement.bindLong(4, value.getId());
            }

            @Override
            public String createQuery() {
                // A statement whose WHERE matches no id changes zero rows, and a constraint
                // conflict aborts the statement.
                return "UPDATE OR ABORT `tags_table` SET `id` = ?,`tag` = ?,`count` = ? WHERE `id` = ?";
            }
        };
        this.deleteAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM tags_table";
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Tag>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Tag value) {
                // Only the primary key is bound, so the tag and count of the passed object play no
                // part in choosing the row.
                statement.bindLong(1, value.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `tags_table` WHERE `id` = ?";
            }
        };
    }

    @Override
    public void insertTag(Tag tag) {
        // Declared with REPLACE: a tag that has an id is saved over its own row.
        if (tag.getId() != 0) {
            // Nonzero id: the existing row is overwritten through the UPDATE statement.
            update(tag);
        } else {
            // Zero id: a new row is inserted, and SQLite picks the key through nullif.
            insert(tag);
        }
    }

    public void insert(Tag tag) {
        database.assertNotSuspendingTransaction();
        // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally
        // rolls the change back.
        database.beginTransaction();
        try {
            insertionAdapter.insert(tag);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void update(Tag item) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handle binds this item and runs the UPDATE; the changed-row count it returns is
            // discarded.
            updateAdapter.handle(item);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAllTags() {
        deleteAll();
    }

    public void deleteAll() {
        database.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in finally only after the
        // transaction ends, so it goes back to its holder even when the delete throws.
        SupportSQLiteStatement stmt = deleteAdapter.acquire();
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAdapter.release(stmt);
        }
    }

    @Override
    public void deleteTag(Tag tag) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Removes the row whose id matches, inside the same commit-or-roll-back pattern as
            // insert.
            deletionAdapter.handle(tag);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<List<Tag>> getAllTags() {
        // Returns the same LiveData as getTopTags: at most 10 tags, highest count first.
        return getTopTags();
    }

    public LiveData<List<Tag>> getTopTags() {
        // Acquired once for the life of the LiveData rather than per run, because call() reuses it
        // on every refresh.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * from tags_table ORDER BY count DESC LIMIT 10", 0);
        // Room's invalidation tracker reruns call() whenever tags_table is written and hands the
        // new list to observers; false means the query is not wrapped in a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"tags_table"}, false, new Callable<List<Tag>>() {
            @Override
            protected void finalize() {
                // Released only when the callable is garbage-collected, since each rerun of call()
                // still needs the statement.
                statement.release();
            }

            @Override
            public List<Tag> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, statement, false);
                try {
                    // Columns are found by name, so their order in SELECT * does not matter; a
                    // missing column throws IllegalArgumentException.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
                    final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
                    // The list is presized to the cursor's row count, which LIMIT 10 caps at 10.
                    final List<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _tmpTag;
                        _tmpTag = _cursor.getString(_cursorIndexOfTag);
                        final int _tmpCount;
                        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                        // A Tag is built from tag and count, and its id is set afterward through
                        // setId.
                        final Tag _item = new Tag(_tmpTag,_tmpCount);
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even if mapping a row throws.
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public List<Tag> findTagsByName(String tag) {
        // Delegates with the argument unchanged.
        return findTags(tag);
    }

    public List<Tag> findTags(String tag) {
        // The argument goes into LIKE as given, so the caller supplies any % or _ wildcards;
        // without them SQLite matches the whole tag, ignoring ASCII case.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tags_table WHERE tag LIKE ? ", 1);
        if (tag == null) {
            // A null argument binds NULL, and tag LIKE NULL is never true, so the list comes back
            // empty.
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, tag);
        }
        database.assertNotSuspendingTransaction();
        // Runs synchronously on the caller's thread, unlike getTopTags.
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
            final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
            final List<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final String _tmpTag;
                _tmpTag = _cursor.getString(_cursorIndexOfTag);
                final int _tmpCount;
                _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                final Tag _item = new Tag(_tmpTag,_tmpCount);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // Unlike getTopTags, this query is created per call, so it is released here once the
            // cursor is closed.
            _statement.release();
        }
    }
}
