/*
 * Starts SplashActivity in each start-up state (first open, a remembered email login, a remembered
 * social login, and no network). Each test checks which screen it opens next and what it leaves in
 * SharedPref and AppConfig. remember writes the preferences the splash reads. afterSplash advances
 * the main looper by 600 ms and then waits for the next started activity, which a background reply
 * may trigger. Static AppConfig values changed here are reset, by the finally block or by
 * AppTestBase's @Before.
 */
package com.example.quotesdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.utils.AppConfig;
import com.example.utils.SharedPref;
import com.louisehayquotesandaffirmations.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testutil.AppTestBase;

public class SplashActivityTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstOpenFetchesAppDetailsThenOpensLogin() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
        // A first open also clears the first-open flag.
        assertFalse(new SharedPref(app).isFirstOpen());
    }

    @Test
    public void rememberedLoginSignsInAgainThenOpensMainOrTheDefaultCategory() {
        // The demo credentials exist on the server, so signing in again yields user id "1".
        remember("normal", "demo@example.com", "secret");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
        assertTrue(AppConfig.isLogged);
        assertEquals("1", AppConfig.currentUser.getId());

        // AppConfig.defaultId is static and shared by later tests, so the finally block restores
        // "0".
        AppConfig.defaultId = "4";
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            Intent next = afterSplash();
            assertEquals(QuotesByCategory.class.getName(), next.getComponent().getClassName());
            assertEquals("4", next.getStringExtra("cid"));
        } finally {
            AppConfig.defaultId = "0";
        }
    }

    @Test
    public void rememberedSocialLoginWithNobodySignedInForgetsIt() {
        // Both social types run through the same path, and each assertion is labelled with its
        // type so a failure names it.
        for (String type : new String[]{"facebook", "google"}) {
            remember(type, "", "");
            Robolectric.buildActivity(SplashActivity.class).setup();
            assertEquals(type, MainActivity.class.getName(), afterSplash().getComponent().getClassName());
            assertFalse(type, new SharedPref(app).isRemember());
            assertFalse(type, AppConfig.isLogged);
        }
    }

    @Test
    public void offlineShowsTryAgainAndExit() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored for the retry below.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The 600 ms of looper time lets the delayed connectivity check run and show the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.err_connect_net_try), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button is "try again" and the positive one is "exit".
        assertEquals(app.getString(R.string.try_again), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(app.getString(R.string.exit), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The network is restored before clicking try again, so the retry goes on to the login
        // screen.
        shadowOf(cm).setActiveNetworkInfo(network);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());

        // The first run cleared the first-open flag, so it is set again to start the second splash
        // in the same state.
        new SharedPref(app).setIsFirstOpen(true);
        shadowOf(cm).setActiveNetworkInfo(null);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing exit finishes the splash activity.
        assertTrue(splash.isFinishing());
    }

    private void remember(String type, String email, String password) {
        SharedPref prefs = new SharedPref(app);
        prefs.setIsFirstOpen(false);
        // Only the social types get an auth token, "auth-1".
        prefs.setLogin(email, password, type, type.equals("normal") ? "" : "auth-1");
        prefs.setIsRemember(true);
    }

    private Intent afterSplash() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return nextStarted();
    }
}
