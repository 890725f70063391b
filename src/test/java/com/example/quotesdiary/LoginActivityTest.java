/*
 * Runs LoginActivity as the demo account. A good login stores the user and the remember-me
 * preferences, then opens MainActivity. A login started from inside the app only finishes. A
 * refused login shows the server's message and stores nothing.
 */
package com.example.quotesdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.example.utils.AppConfig;
import com.example.utils.SharedPref;
import com.louisehayquotesandaffirmations.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testutil.AppTestBase;

public class LoginActivityTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loginRemembersTheUserAndOpensMain() {
        // An empty "from" extra is the plain launch, which ends by starting MainActivity.
        LoginActivity login = open("");
        login.findViewById(R.id.tv_login_register).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        logIn(login, "demo@example.com", "secret");
        // The login completes asynchronously, so the test waits on the static flag before it reads
        // the user.
        await(() -> AppConfig.isLogged);
        assertEquals("1", AppConfig.currentUser.getId());
        SharedPref prefs = new SharedPref(app);
        // The remember flag is set, and the email and password are kept in the preferences.
        assertTrue(prefs.isRemember());
        assertEquals("demo@example.com", prefs.getEmail());
        assertEquals("secret", prefs.getPassword());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginFromTheAppGoesBackWhereItCameFrom() {
        // With "from" set to "app", the activity finishes after the login without starting any
        // other screen.
        LoginActivity login = open("app");
        logIn(login, "demo@example.com", "secret");
        await(login::isFinishing);
        assertTrue(AppConfig.isLogged);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void refusedLoginShowsTheServersMessage() {
        LoginActivity login = open("");
        logIn(login, "demo@example.com", "wrong");
        // The toast text comes from the server's response, so it appears only after the request
        // returns.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Email or password is incorrect", ShadowToast.getTextOfLatestToast());
        assertFalse(AppConfig.isLogged);
        // After a refused login, nothing is remembered.
        assertFalse(new SharedPref(app).isRemember());
        assertFalse(login.isFinishing());
    }

    /**
     * Builds LoginActivity with the given "from" extra and runs it through setup.
     */
    private LoginActivity open(String from) {
        return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("from", from)).setup().get();
    }

    /**
     * Fills both fields and presses the login button; the outcome arrives later.
     */
    private static void logIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.et_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
    }
}
