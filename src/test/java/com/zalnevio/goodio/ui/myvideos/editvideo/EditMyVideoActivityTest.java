/*
 * Tests the edit screen of maria's pending video "Market day" (id 103) against a local server.
 * Each test reaches the screen the way the app does. marketDayEdit taps edit on the video's row in
 * the pending tab and takes the started intent, and editMarketDay builds the activity from that
 * intent and waits for the caption check to fill in the caption text. Changes are verified by
 * reading them back from the server through the same ApiService the app uses, with marketDay
 * returning the first pending video. The tests cover saving a thumbnail and captions, a rotation
 * while the captions dialog is open, an error reply to the caption check, and removing a caption
 * along with title validation.
 */
package com.zalnevio.goodio.ui.myvideos.editvideo;

import static com.zalnevio.goodio.TestSupport.waitFor;
import static com.zalnevio.goodio.TestSupport.myVideos;
import static com.zalnevio.goodio.TestSupport.openTab;
import static com.zalnevio.goodio.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.zalnevio.goodio.ApiClient;
import com.zalnevio.goodio.ApiService;
import com.zalnevio.goodio.R;
import com.zalnevio.goodio.TestSupport;
import com.zalnevio.goodio.ViewIds;
import com.zalnevio.goodio.models.VideoItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.plugins.RxJavaPlugins;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
// Legacy graphics still write real PNG bytes, and need no native runtime (which has no Linux Arm build)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class EditMyVideoActivityTest {

    private BackendServer server;
    /**
     * Built per test instance, before signIn starts the server, and used by the helpers and tests
     * for direct server calls.
     */
    private final ApiService api = ApiClient.createService(ApiService.class);

    @Before
    public void signIn() {
        server = TestSupport.startServer();
        TestSupport.signIn("maria", "maria-pass1");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The edit screen of the pending video, opened from its row, once its caption is checked. */
    private EditMyVideoActivity editMarketDay() {
        EditMyVideoActivity edit = Robolectric.buildActivity(EditMyVideoActivity.class, marketDayEdit()).setup().get();
        // Non-empty caption text means the caption check has finished; the error test shows the
        // text stays empty when the check fails.
        waitFor(() -> captionText(edit).length() > 0);
        return edit;
    }

    /** The intent the pending video's row starts its edit screen with. */
    private static Intent marketDayEdit() {
        RecyclerView pending = openTab(myVideos(), 1);
        row(pending, "Market day").findViewById(ViewIds.myVideoEdit).performClick();
        // The edit screen is started through the application context, so its intent is read from
        // the application's shadow rather than the activity's.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String captionText(EditMyVideoActivity edit) {
        return ((TextView) edit.findViewById(ViewIds.captionNotFoundTextView)).getText().toString();
    }

    private VideoItem marketDay() throws Exception {
        // The seed has only one pending video, so index 0 is Market day.
        return api.getFeed(null, 1, 15, null, null, "pending", null).execute().body().get(0);
    }

    @Test
    public void savesTitleDescriptionThumbnailAndCaption() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // a camera app to take the thumbnail with
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers an activity that answers ACTION_IMAGE_CAPTURE in the default category, so the
        // screen's camera intent resolves to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
        EditMyVideoActivity edit = editMarketDay();
        assertEquals("No English captions yet.", captionText(edit));

        ((EditText) edit.findViewById(ViewIds.editVideoTitle)).setText("Market day, Saturday");
        ((EditText) edit.findViewById(ViewIds.editVideoDescription)).setText("Fruit and bread.");
        // Tapping the thumbnail opens a choice dialog, and its negative button is the one that
        // starts the capture intent here.
        edit.findViewById(ViewIds.editVideoThumbnail).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the main looper so the click's work has started the camera before its intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // A 16 by 9 bitmap in the "data" extra is the shape of a capture result's thumbnail.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, photo);
        waitFor(() -> "Thumbnail uploaded".equals(ShadowToast.getTextOfLatestToast()));

        File srt = new File(edit.getCacheDir(), "market.srt");
        // Writes a single SRT cue to the cache dir and hands its file URI back as the picked file.
        Files.write(srt.toPath(), "1\n00:00:01,000 --> 00:00:03,000\nFresh bread\n".getBytes("UTF-8"));
        edit.findViewById(ViewIds.uploadCaptionButton).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(srt)));
        waitFor(() -> captionText(edit).equals("English captions uploaded. [Remove]"));

        edit.findViewById(ViewIds.editSaveButton).performClick();
        waitFor(edit::isFinishing);
        VideoItem saved = marketDay();
        assertEquals("Market day, Saturday", saved.getTitle());
        assertEquals("Fruit and bread.", saved.getMediaDescription());
        // The thumbnail file name is "ct-", two groups of digits and ".png"; the message argument
        // shows the actual URL if the match fails.
        assertTrue(saved.getThumbnailUrl(), saved.getThumbnailUrl().matches(".*/thumbs/ct-\\d+-\\d+\\.png"));
        // Reads back the English caption for video 103 with the video's own access key, taken from
        // the saved item.
        JsonObject caption = api.getClosedCaptions(103, "8", "en", saved.getApiAccessKey()).blockingFirst();
        assertEquals("1\n00:00:01,000 --> 00:00:03,000\nFresh bread\n", caption.getAsJsonObject("return").get("content").getAsString());
    }

    @Test
    public void theCaptionListStillPicksAfterARotation() {
        // The controller is kept so that recreate can stand in for a rotation.
        ActivityController<EditMyVideoActivity> screen = Robolectric.buildActivity(EditMyVideoActivity.class, marketDayEdit()).setup();
        waitFor(() -> captionText(screen.get()).length() > 0);
        screen.get().findViewById(ViewIds.captionSpinner).performClick();
        // Idling lets the captions dialog show and be added under the tag "captions" before the
        // activity is recreated.
        shadowOf(Looper.getMainLooper()).idle();

        screen.recreate();
        EditMyVideoActivity edit = screen.get();
        // The fragment manager restores the dialog under the same tag, and the test checks that a
        // pick made in the restored dialog still reaches the new activity.
        CaptionsDialog dialog = (CaptionsDialog) edit.getSupportFragmentManager().findFragmentByTag("captions");
        RecyclerView list = dialog.requireView().findViewById(R.id.captionsRecyclerview);
        // The list has five language rows, and position 2 is French, as the assertions that follow
        // show.
        waitFor(() -> list.getChildCount() == 5);
        list.getChildAt(2).performClick();
        waitFor(() -> captionText(edit).equals("No French captions yet."));
        assertEquals("French", ((TextView) edit.findViewById(ViewIds.captionSpinner)).getText().toString());
    }

    @Test
    public void anErrorReplyToTheCaptionCheckLeavesTheScreenAsItIs() throws Exception {
        Intent intent = marketDayEdit();
        List<Throwable> errors = new ArrayList<>();
        // Any error RxJava can't deliver lands in this list instead of going to its default
        // handling.
        RxJavaPlugins.setErrorHandler(errors::add);
        // A reply with status 200 whose body carries an error object instead of a result.
        HttpServer failing = TestSupport.answering(200, "{\"error\":{\"msg\":\"You must be logged in to perform this action.\"}}");
        try {
            EditMyVideoActivity edit = Robolectric.buildActivity(EditMyVideoActivity.class, intent).setup().get();
            // The sleep gives the reply time to arrive off the main thread, and idling then runs
            // the callbacks it posted to the main looper.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            // No undelivered errors and empty caption text mean the screen neither crashed nor
            // showed a caption state.
            assertEquals("[]", errors.toString());
            assertEquals("", captionText(edit));
        } finally {
            // finally restores the global RxJava handler and stops the extra server even when an
            // assertion fails, so later tests start clean.
            RxJavaPlugins.reset();
            failing.stop(0);
        }
    }

    @Test
    public void showsTheServersMessageAndRemovesAMarkedCaption() throws Exception {
        String key = marketDay().getApiAccessKey();
        MediaType text = MediaType.parse("text/plain");
        // Uploads "Hello" as the English caption cc-1 for video 103.
        api.uploadClosedCaptions(MultipartBody.Part.createFormData("file", "a.srt", RequestBody.create(text, "Hello")),
                RequestBody.create(text, "cc-1"), RequestBody.create(text, "en"), 103, "8", "cc-1", key).blockingFirst();
        // Marks cc-1 as the video's English upload in its closedCaptions JSON, so the screen
        // reports that captions exist.
        api.setVideoData(Map.of("title", "Market day", "closedCaptions", "{\"uploads\":{\"en\":\"cc-1\"}}"), 103, "8").blockingFirst();
        EditMyVideoActivity edit = editMarketDay();
        assertEquals("English captions exist. [Remove]", captionText(edit));

        TextView caption = edit.findViewById(ViewIds.captionNotFoundTextView);
        ((Spannable) caption.getText()).getSpans(0, caption.length(), ClickableSpan.class)[0].onClick(caption);
        // Clicking the [Remove] span changes only the screen; the server still holds the caption
        // until the video is saved.
        assertEquals("No English captions yet.", captionText(edit));
        ((EditText) edit.findViewById(ViewIds.editVideoTitle)).setText(" ");
        edit.findViewById(ViewIds.editSaveButton).performClick();
        // A title of only a space is rejected with a toast, and the screen stays open.
        waitFor(() -> "Please provide a title.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());

        ((EditText) edit.findViewById(ViewIds.editVideoTitle)).setText("Market day");
        edit.findViewById(ViewIds.editSaveButton).performClick();
        waitFor(edit::isFinishing);
        // After a valid save, the English caption's "return" is no longer an object, so the
        // removal was sent with the save.
        assertFalse(api.getClosedCaptions(103, "8", "en", key).blockingFirst().get("return").isJsonObject());
    }
}
