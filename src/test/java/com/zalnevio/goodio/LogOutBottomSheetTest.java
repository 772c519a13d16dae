/*
 * Shows the log-out sheet over a host activity that records the listener call. It then clicks the
 * sheet's log-out entry and checks that the host received that same sheet with choice 0.
 */
package com.zalnevio.goodio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogOutBottomSheetTest {

    /** A host as the main screen is one: it implements the sheet's listener. */
    public static class Host extends AppCompatActivity implements LogOutBottomSheet.LogOutDialogListener {
        BottomSheetDialogFragment chosenFrom;
        /**
         * Starts at -1 so that a missing callback cannot pass for the expected choice 0.
         */
        int which = -1;

        @Override
        public void onLogOutChosen(BottomSheetDialogFragment dialog, int which) {
            chosenFrom = dialog;
            this.which = which;
        }
    }

    @Test
    public void logOutEntryTellsTheHost() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        LogOutBottomSheet sheet = new LogOutBottomSheet();
        sheet.show(host.getSupportFragmentManager(), "Log Out Dialog Fragment");
        // show() commits the fragment transaction later; idling the main looper runs it, so the
        // sheet's view exists for the click.
        shadowOf(Looper.getMainLooper()).idle();

        sheet.getView().findViewById(R.id.tv_btn_log_out).performClick();

        assertSame(sheet, host.chosenFrom);
        assertEquals(0, host.which);
    }
}
