package com.zalnevio.goodio.tag;

import static com.zalnevio.goodio.TestSupport.tags;
import static com.zalnevio.goodio.TestSupport.waitFor;

import com.zalnevio.goodio.TagInjector;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TagRepositoryTest {

    @Test
    public void countsTagsAndClearsThem() {
        TagViewModel viewModel = TagInjector.INSTANCE.getTags().create(TagViewModel.class);

        viewModel.addTag("news", 2);
        waitFor(() -> tags("news").size() == 1);

        viewModel.addTag("news", 3);
        viewModel.addTag("sport", 1);
        waitFor(() -> {
            List<Tag> news = tags("news");
            return news.size() == 1 && news.get(0).getCount() == 5 && tags("sport").size() == 1;
        });

        viewModel.clearTags();
        waitFor(() -> tags("news").isEmpty() && tags("sport").isEmpty());
    }
}
