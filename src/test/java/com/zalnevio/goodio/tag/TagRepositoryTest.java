/*
 * Exercises the tag store in two ways. The first test goes through the view model that the
 * injector hands out. Its writes land asynchronously, so the test polls for them with waitFor and
 * reads them back with tags. The second test opens a Room database directly over a file it first
 * builds by hand with raw SQL and a schema version of 1. Destructive migration is allowed, so the
 * stored row is only still readable if Room accepts the file as already matching its schema.
 */
package com.zalnevio.goodio.tag;

import static com.zalnevio.goodio.TestSupport.tags;
import static com.zalnevio.goodio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;

import com.zalnevio.goodio.TagInjector;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TagRepositoryTest {

    @Test
    public void countsTagsAndClearsThem() {
        TagViewModel viewModel = TagInjector.INSTANCE.getTagViewModelFactory().create(TagViewModel.class);

        viewModel.addTag("news", 2);
        waitFor(() -> tags("news").size() == 1);

        // Adding a tag name that already exists merges into the same row, so "news" added with 2
        // and then 3 gives one row with count 5, not two rows.
        viewModel.addTag("news", 3);
        viewModel.addTag("sport", 1);
        waitFor(() -> {
            List<Tag> news = tags("news");
            return news.size() == 1 && news.get(0).getCount() == 5 && tags("sport").size() == 1;
        });

        viewModel.clearTags();
        waitFor(() -> tags("news").isEmpty() && tags("sport").isEmpty());
    }

    @Test
    public void keepsTheTagsStoredAtTheDeclaredSchemaVersion() {
        Context context = RuntimeEnvironment.getApplication();
        // a tag store as schema version 1 leaves it
        SQLiteDatabase stored = context.openOrCreateDatabase("stored-tags.db", Context.MODE_PRIVATE, null);
        stored.execSQL("CREATE TABLE `tags_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tag` TEXT NOT NULL, `count` INTEGER NOT NULL)");
        stored.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room reads this row to check the stored schema against its own before it uses the file.
        stored.execSQL("INSERT INTO room_master_table (id,identity_hash) VALUES(42, '5c82fde91a4ea58f7dbe8cbc0c183114')");
        stored.execSQL("INSERT INTO tags_table (tag, count) VALUES ('news', 4)");
        // Because the database is built with fallbackToDestructiveMigration, a declared version
        // other than the one Room expects would drop the table, and the row asserted below would
        // be gone.
        stored.setVersion(1);
        stored.close();

        TagDatabase database = Room.databaseBuilder(context, TagDatabase.class, "stored-tags.db")
                .fallbackToDestructiveMigration().allowMainThreadQueries().build();
        // allowMainThreadQueries lets this DAO call run synchronously on the test thread instead
        // of throwing.
        List<Tag> news = database.tagDao().findTagsByName("news");
        database.close();
        assertEquals(1, news.size());
        assertEquals(4, news.get(0).getCount());
    }
}
