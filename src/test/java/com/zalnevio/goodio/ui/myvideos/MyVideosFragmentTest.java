/*
 * Tests the my-videos tabs while signed in as maria against a local server, which is started and
 * signed into before each test and stopped after it. myVideos opens the tabs fragment, openTab
 * selects a page by position, and row finds a video's row by its title. page finds a tab's child
 * fragment by the tag the pager adapter gives it. The tests cover the listing per status and date
 * formatting, a cut-short permission request, downloads that outlive the screen, deletion on the
 * server, and the generated agreement PDF.
 */
package com.zalnevio.goodio.ui.myvideos;

import static com.zalnevio.goodio.TestSupport.waitFor;
import static com.zalnevio.goodio.TestSupport.myVideos;
import static com.zalnevio.goodio.TestSupport.openTab;
import static com.zalnevio.goodio.TestSupport.row;
import static com.zalnevio.goodio.TestSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.github.barteksc.pdfviewer.PDFView;
import com.zalnevio.goodio.ApiClient;
import com.zalnevio.goodio.ApiService;
import com.zalnevio.goodio.R;
import com.zalnevio.goodio.TestSupport;
import com.zalnevio.goodio.ViewIds;
import com.zalnevio.goodio.models.VideoItem;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyVideosFragmentTest {

    private BackendServer server;

    @Before
    public void signIn() {
        server = TestSupport.startServer();
        TestSupport.signIn("maria", "maria-pass1");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void eachTabShowsThatStatus() {
        MediaTabsFragment tabs = myVideos();

        // Tab 0 lists all four videos, and tabs 1 to 3 each show the one video with their status,
        // with tab 1 the pending one and tab 3 the live one.
        assertEquals(Arrays.asList("Kitchen tour", "Market day", "Bread without an oven", "Five minute pancakes"), titles(openTab(tabs, 0)));
        assertEquals(Arrays.asList("Market day"), titles(openTab(tabs, 1)));
        assertEquals(Arrays.asList("Bread without an oven"), titles(openTab(tabs, 2)));
        RecyclerView live = openTab(tabs, 3);
        assertEquals(Arrays.asList("Five minute pancakes"), titles(live));
        // a live video can't be edited or deleted, but has its agreement; the date reads as sent
        assertEquals(View.GONE, live.getChildAt(0).findViewById(ViewIds.myVideoEdit).getVisibility());
        assertEquals(View.VISIBLE, live.getChildAt(0).findViewById(ViewIds.myVideoAgreement).getVisibility());
        // The timestamp is formatted as full month name, two-digit day and year.
        assertEquals("March 05, 2020", ((TextView) live.getChildAt(0).findViewById(ViewIds.myVideoTimestamp)).getText().toString());
    }

    @Test
    public void aVideoWithoutADateShowsNone() {
        MediaTabsFragment tabs = myVideos();
        RecyclerView live = openTab(tabs, 3);

        ((MyVideosAdapter.ViewHolder) live.getChildViewHolder(live.getChildAt(0))).bind(new VideoItem(), page(tabs, 3));
        // Rebinding the first row with an empty VideoItem leaves the timestamp blank instead of
        // failing on the missing date.
        assertEquals("", ((TextView) live.getChildAt(0).findViewById(ViewIds.myVideoTimestamp)).getText().toString());
    }

    @Test
    public void anInterruptedPermissionRequestDoesNothing() {
        MediaTabsFragment tabs = myVideos();
        row(openTab(tabs, 3), "Five minute pancakes").findViewById(ViewIds.myVideoAgreement).performClick();
        // Without the storage permission, tapping the agreement starts the system permission
        // request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(tabs.requireActivity()).getNextStartedActivity().getAction());

        // a rotation during the permission dialog gives empty arrays
        page(tabs, 3).onRequestPermissionsResult(158, new String[0], new int[0]);
        // A result with request code 158 and empty arrays must start nothing: no agreement screen
        // and no second request.
        assertEquals(null, shadowOf(tabs.requireActivity()).getNextStartedActivity());
    }

    @Test
    public void aDownloadGoesOnAfterTheScreenIsGone() throws Exception {
        MediaTabsFragment tabs = myVideos();
        row(openTab(tabs, 3), "Five minute pancakes").findViewById(ViewIds.myVideoDownload).performClick();
        // The tabs fragment is removed right after the tap, so the download has to complete
        // without it; the toast and the file still arrive.
        tabs.requireActivity().getSupportFragmentManager().beginTransaction().remove(tabs).commitNow();

        waitFor(() -> "File downloaded".equals(ShadowToast.getTextOfLatestToast()));
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Five minute pancakes.mp4");
        // The served body names the video's id and title; ISO-8859-1 maps every byte to a
        // character, so decoding raw bytes can't fail.
        assertTrue(new String(Files.readAllBytes(video.toPath()), "ISO-8859-1").contains("video 101: Five minute pancakes"));
    }

    @Test
    public void deleteRemovesTheVideoOnTheServer() throws Exception {
        RecyclerView pending = openTab(myVideos(), 1);

        row(pending, "Market day").findViewById(ViewIds.myVideoDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The row leaves the pending list only after the delete reaches the server and the list
        // reloads.
        waitFor(() -> pending.getAdapter().getItemCount() == 0);
        List<VideoItem> all = ApiClient.createService(ApiService.class).getFeed(null, 1, 15, null, null, "all", null).execute().body();
        // The "all" feed held four videos; three remain, and none has id 103, the one just
        // deleted.
        assertEquals(3, all.size());
        assertTrue(all.stream().noneMatch(v -> v.getMediaId() == 103));
    }

    @Test
    public void agreementIsSavedAndShown() throws Exception {
        // With write storage granted up front, tapping the agreement goes straight to generating
        // the PDF instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaTabsFragment tabs = myVideos();

        row(openTab(tabs, 3), "Five minute pancakes").findViewById(ViewIds.myVideoAgreement).performClick();

        Intent[] shown = new Intent[1];
        // A one-element array lets the lambda keep the intent it consumed, since
        // getNextStartedActivity removes it from the queue.
        waitFor(() -> (shown[0] = shadowOf(tabs.requireActivity()).getNextStartedActivity()) != null);
        ViewAgreementActivity agreement = Robolectric.buildActivity(ViewAgreementActivity.class, shown[0]).setup().get();
        File file = ((PDFView) agreement.findViewById(ViewIds.pdfView)).getFile();
        // Canonical paths are compared, so different spellings of the same file path still match.
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Five minute pancakes.pdf").getCanonicalPath(), file.getCanonicalPath());
        String pdf = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("Video: Five minute pancakes"));
        // The agreement screen stays open with the file loaded rather than finishing.
        assertFalse(agreement.isFinishing());
    }

    @Test
    public void downloadSavesTheVideoFile() throws Exception {
        row(openTab(myVideos(), 3), "Five minute pancakes").findViewById(ViewIds.myVideoDownload).performClick();

        waitFor(() -> "File downloaded".equals(ShadowToast.getTextOfLatestToast()));
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Five minute pancakes.mp4");
        assertTrue(new String(Files.readAllBytes(video.toPath()), "ISO-8859-1").contains("video 101: Five minute pancakes"));
    }

    private static MyVideosFragment page(MediaTabsFragment tabs, int position) {
        // The pager adapter tags each page "android:switcher:" plus the pager's view id, a colon
        // and the position, so this finds a page without going through the adapter.
        return (MyVideosFragment) tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.slide_pager + ":" + position);
    }
}
