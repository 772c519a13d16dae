package com.zalnevio.goodio.tag;

import static com.zalnevio.goodio.TestSupport.waitFor;

import com.zalnevio.goodio.TagInjector;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TagRepositoryTest {

    private static List<Tag> read(Callable<List<Tag>> query) {
        try {
            // Room refuses queries on the main thread, which is the test's thread here.
            return Executors.newSingleThreadExecutor().submit(query).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void countsTagsAndClearsThem() {
        TagViewModel tags = TagInjector.INSTANCE.getTags().create(TagViewModel.class);
        TagDao dao = TagDatabase.Companion.getDatabase().tagDao();

        tags.addTag("news", 2);
        waitFor(() -> read(() -> dao.findTagsByName("news")).size() == 1);

        tags.addTag("news", 3);
        tags.addTag("sport", 1);
        waitFor(() -> {
            List<Tag> news = read(() -> dao.findTagsByName("news"));
            return news.size() == 1 && news.get(0).getCount() == 5
                    && read(() -> dao.findTagsByName("sport")).size() == 1;
        });

        tags.clearTags();
        waitFor(() -> read(() -> dao.findTagsByName("news")).isEmpty()
                && read(() -> dao.findTagsByName("sport")).isEmpty());
    }
}
