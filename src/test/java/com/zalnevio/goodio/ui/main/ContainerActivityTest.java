/*
 * Starts the container activity with the "fragment" extra set to "privacy". It then checks what
 * the activity builds from that one key: the toolbar title, the edit action being hidden, and a
 * web view fragment in the main container whose "url" argument is the privacy page with a noheader
 * query.
 */
package com.zalnevio.goodio.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.zalnevio.goodio.R;
import com.zalnevio.goodio.ui.webview.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {

    @Test
    public void opensThePrivacyPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class).putExtra("fragment", "privacy");
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Privacy Policy", toolbar.getTitle());
        // The edit item is present in the menu but not visible on this page; if findItem returned
        // null, this line would throw instead of failing the assertion.
        assertFalse(toolbar.getMenu().findItem(R.id.action_edit).isVisible());
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.main_container_activity);
        assertEquals(WebViewFragment.class, page.getClass());
        assertEquals("https://videos.example/s/privacy.html?noheader", page.getArguments().getString("url"));
    }
}
