package com.zalnevio.goodio.tag;

import androidx.room.g_2;
import androidx.room.l;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class TagDatabase_Impl extends TagDatabase {
    /**
     * volatile makes a fully built TagDao_Impl visible to threads that take the unlocked fast path
     * below.
     */
    private volatile TagDao daoInstance;

    @Override
    public TagDao tagDao() {
        if (daoInstance != null) {
            return daoInstance;
        }
        synchronized(this) {
            // Checked again under the lock so that two racing threads create only one TagDao_Impl.
            if(daoInstance == null) {
                daoInstance = new TagDao_Impl(this);
            }
            return daoInstance;
        }
    }

    @Override
    protected g_2 d() {
        // Both maps are empty: no shadow tables or views are declared, and only tags_table is
        // listed.
        final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
        return new g_2(this, shadowTablesMap, viewTables, "tags_table");
    }

    @Override
    protected b.v.a.c_2 a(androidx.room.a config) {
        final l supportSQLiteOpenHelperCallback = new l(config, new l.a(2) {
            @Override
            public void a(b.v.a.b_2 _db) {
                // id is assigned by SQLite when inserted as NULL, and tag and count reject NULL.
                // The column set built in g() below must agree with this statement.
                _db.b("CREATE TABLE IF NOT EXISTS `tags_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tag` TEXT NOT NULL, `count` INTEGER NOT NULL)");
                _db.b("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash stored here is the same literal passed as the first string after this
                // callback; both must change together.
                _db.b("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5c82fde91a4ea58f7dbe8cbc0c183114')");
            }

            @Override
            public void b(b.v.a.b_2 _db) {
                // Drops the table with all stored tags.
                _db.b("DROP TABLE IF EXISTS `tags_table`");
            }

            @Override
            protected void c(b.v.a.b_2 _db) {
                if (TagDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = TagDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        TagDatabase_Impl.this.h.get(_i).a(_db);
                    }
                }
            }

            @Override
            public void d(b.v.a.b_2 _db) {
                TagDatabase_Impl.this.a_4 = _db;
                TagDatabase_Impl.this.a(_db);
                if (TagDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = TagDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        TagDatabase_Impl.this.h.get(_i).b(_db);
                    }
                }
            }

            @Override
            public void f(b.v.a.b_2 _db) {
                androidx.room.r.b_2.a(_db);
            }

            @Override
            protected void g(b.v.a.b_2 _db) {
                final HashMap<String, androidx.room.r.c_2.a> _columnsTags_table = new HashMap<String, androidx.room.r.c_2.a>(3);
                // The last argument is 1 for id and 0 for the other columns, matching the
                // single-column primary key created above.
                _columnsTags_table.put("id", new androidx.room.r.c_2.a("id", "INTEGER", true, 1));
                _columnsTags_table.put("tag", new androidx.room.r.c_2.a("tag", "TEXT", true, 0));
                _columnsTags_table.put("count", new androidx.room.r.c_2.a("count", "INTEGER", true, 0));
                final HashSet<androidx.room.r.c_2.b_2> _foreignKeysTags_table = new HashSet<androidx.room.r.c_2.b_2>(0);
                final HashSet<androidx.room.r.c_2.d_2> _indicesTags_table = new HashSet<androidx.room.r.c_2.d_2>(0);
                final androidx.room.r.c_2 _infoTags_table = new androidx.room.r.c_2("tags_table", _columnsTags_table, _foreignKeysTags_table, _indicesTags_table);
                final androidx.room.r.c_2 _existingTags_table = androidx.room.r.c_2.a(_db, "tags_table");
                // Any difference between the expected and the actual tags_table, in columns,
                // types, NOT NULL or key, aborts with both descriptions in the message.
                if (! _infoTags_table.equals(_existingTags_table)) {
                    throw new IllegalStateException("Migration didn't properly handle tags_table(com.zalnevio.goodio.tag.Tag).\n"
                            + " Expected:\n" + _infoTags_table + "\n"
                            + " Found:\n" + _existingTags_table);
                }
            }

            @Override
            public void e(b.v.a.b_2 _db) {
            }
        }, "5c82fde91a4ea58f7dbe8cbc0c183114", "41209cf0764d11f789d79151bc17cd10");
        final b.v.a.c_2.b_2 _sqliteConfig = b.v.a.c_2.b_2.a(config.b)
                .a(config.c)
                .a(supportSQLiteOpenHelperCallback)
                .a();
        final b.v.a.c_2 _helper = config.a.a(_sqliteConfig);
        return _helper;
    }
}
