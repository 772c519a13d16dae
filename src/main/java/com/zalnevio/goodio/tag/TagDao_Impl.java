package com.zalnevio.goodio.tag;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.b_2;
import androidx.room.c_2;
import androidx.room.j_2;
import androidx.room.m;
import androidx.room.o;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class TagDao_Impl implements TagDao {
    private final j_2 database;
    private final c_2<Tag> insertionAdapter;
    private final b_2<Tag> updateAdapter;
    private final o deleteAdapter;

    public TagDao_Impl(j_2 database) {
        this.database = database;
        this.insertionAdapter = new c_2<Tag>(database) {
            @Override
            public void a(b.v.a.f_2 statement, Tag value) {
                statement.a(1, value.getId());
                if (value.getTag() == null) {
                    statement.a(2);
                } else {
                    statement.a(2, value.getTag());
                }
                statement.a(3, value.getCount());
            }

            @Override
            public String c() {
                // nullif turns an id of 0 into NULL, so a Tag that was never saved gets a fresh
                // AUTOINCREMENT id. A nonzero id is inserted as given, and ABORT fails on a
                // duplicate.
                return "INSERT OR ABORT INTO `tags_table`(`id`,`tag`,`count`) VALUES (nullif(?, 0),?,?)";
            }
        };
        this.updateAdapter = new b_2<Tag>(database) {
            @Override
            public void a(b.v.a.f_2 statement, Tag value) {
                statement.a(1, value.getId());
                if (value.getTag() == null) {
                    statement.a(2);
                } else {
                    statement.a(2, value.getTag());
                }
                statement.a(3, value.getCount());
                // The id is bound twice: position 1 sets it, and position 4 picks the row. The id
                // therefore stays the same, and a Tag whose id has no row updates nothing.
                statement.a(4, value.getId());
            }

            @Override
            public String c() {
                return "UPDATE OR ABORT `tags_table` SET `id` = ?,`tag` = ?,`count` = ? WHERE `id` = ?";
            }
        };
        this.deleteAdapter = new o(database) {
            @Override
            public String c() {
                // No WHERE clause, so every row is removed.
                return "DELETE FROM tags_table";
            }
        };
    }

    @Override
    public void insert(Tag tag) {
        database.b();
        database.c();
        try {
            insertionAdapter.a(tag);
            database.m();
        } finally {
            database.e();
        }
    }

    @Override
    public void update(Tag item) {
        database.b();
        database.c();
        try {
            updateAdapter.a(item);
            database.m();
        } finally {
            database.e();
        }
    }

    @Override
    public void deleteAll() {
        database.b();
        b.v.a.f_2 stmt = deleteAdapter.a();
        database.c();
        try {
            stmt.d();
            database.m();
        } finally {
            database.e();
            // Runs in finally, so stmt is handed back even when executing fails.
            deleteAdapter.a(stmt);
        }
    }

    @Override
    public LiveData<List<Tag>> getTopTags() {
        // Ten rows at most, with the highest count first; rows with equal counts come in no fixed
        // order.
        final m statement = m.b("SELECT * from tags_table ORDER BY count DESC LIMIT 10", 0);
        return database.g().a(new String[]{"tags_table"}, false, new Callable<List<Tag>>() {
            // The same statement serves every call(); only finalize touches it apart from that.
            @Override
            protected void finalize() {
                statement.b();
            }

            @Override
            public List<Tag> call() throws Exception {
                final Cursor _cursor = androidx.room.r.b_2.a(database, statement, false);
                try {
                    final int _cursorIndexOfId = androidx.room.r.a.a(_cursor, "id");
                    final int _cursorIndexOfTag = androidx.room.r.a.a(_cursor, "tag");
                    final int _cursorIndexOfCount = androidx.room.r.a.a(_cursor, "count");
                    // The list is sized up front to the row count.
                    final List<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _tmpTag;
                        _tmpTag = _cursor.getString(_cursorIndexOfTag);
                        final int _tmpCount;
                        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                        // Tag is built from tag and count only; the id is set afterwards from its
                        // own column.
                        final Tag _item = new Tag(_tmpTag,_tmpCount);
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closed in finally so a failing read does not leave the cursor open.
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public List<Tag> findTags(String tag) {
        // The argument is used as the whole LIKE pattern with no wildcards added, so callers
        // supply % themselves. SQLite matches LIKE case-insensitively for ASCII by default.
        final m _statement = m.b("SELECT * FROM tags_table WHERE tag LIKE ? ", 1);
        if (tag == null) {
            _statement.a(1);
        } else {
            _statement.a(1, tag);
        }
        database.b();
        final Cursor _cursor = androidx.room.r.b_2.a(database, _statement, false);
        try {
            final int _cursorIndexOfId = androidx.room.r.a.a(_cursor, "id");
            final int _cursorIndexOfTag = androidx.room.r.a.a(_cursor, "tag");
            final int _cursorIndexOfCount = androidx.room.r.a.a(_cursor, "count");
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
            // Cursor and statement are both released in finally, even when reading a row throws.
            _cursor.close();
            _statement.b();
        }
    }
}
