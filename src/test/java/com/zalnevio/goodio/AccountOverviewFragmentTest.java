package com.zalnevio.goodio;

import static com.zalnevio.goodio.ProfileFragmentTest.shows;
import static com.zalnevio.goodio.ProfileFragmentTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zalnevio.goodio.ui.main.ContainerActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AccountOverviewFragmentTest {

    private static void showOverview(ContainerActivity host) {
        host.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container_activity, new AccountOverviewFragment()).commitNow();
    }

    private static String text(ContainerActivity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheOverviewAndCashesOutFromFifty() throws Exception {
        // maria with video 104 given to tom: 1 of her 3 uploads approved
        Path seed = Files.createTempFile("seed", ".json");
        Files.writeString(seed, Files.readString(Path.of("stubs/backend/seed.json"))
                .replace("{\"id\": 104, \"user\": 1,", "{\"id\": 104, \"user\": 2,"));
        BackendServer server = BackendServer.start(seed.toString());
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(ApiClient.SERVER_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(ApiClient.SERVER_URL, server.url()).commit();
        signIn("maria", "maria-pass1");
        Intent intent = new Intent(context, ContainerActivity.class).putExtra("fragment", "privacy");
        ContainerActivity host = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();

        showOverview(host);
        TestSupport.waitFor(() -> text(host, R.id.currentBalance).equals("$72.50"));
        assertEquals("$55.25", text(host, R.id.rumbleEarnings));
        assertEquals("$72.50", text(host, R.id.totalEarnings));
        assertEquals("3", text(host, R.id.videoUploaded));
        assertEquals("34", text(host, R.id.approvalPercentage));
        assertTrue(new File(context.getCacheDir(), "account_overview.txt").exists());

        host.findViewById(R.id.cashOut).performClick();
        TestSupport.waitFor(() -> shows(host, "Your cash out request of $72.50 has been received."));

        showOverview(host);
        TestSupport.waitFor(() -> text(host, R.id.currentBalance).equals("$0.00"));
        host.findViewById(R.id.cashOut).performClick();
        TestSupport.waitFor(() -> shows(host, "Minimum amount to cash out is $50."));
        server.stop();
    }
}
