/*
 * Drives the registration screen and checks the result through direct calls to the API server that
 * AppTestBase starts. One test picks a profile photo through the picker the screen starts for a
 * result, registers a new email, then logs in and reads the name and stored photo back. Another
 * submits an email the server already holds, and the third walks the field checks in order. Each
 * check call goes through fill, which rewrites all four fields, so no case depends on the one
 * before it.
 */
package com.example.quotesdiary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.example.utils.AppConfig;
import com.example.utils.AppHelper;
import com.example.utils.HttpUtils;
import com.louisehayquotesandaffirmations.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testutil.AppTestBase;

public class RegisterActivityTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();

    @Test
    public void registerWithPhotoThenGoToLogin() throws Exception {
        File photo = new File(app.getCacheDir(), "me.png");
        // The photo holds four known bytes, so the copy the server stores can be compared byte for
        // byte.
        byte[] bytes = {1, 2, 3, 4};
        Files.write(photo.toPath(), bytes);
        // The permission is granted first, and the click below is then expected to start an
        // activity for a result, which the next line reads.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        register.findViewById(R.id.iv_regis_propic).performClick();
        Intent pick = shadowOf(register).getNextStartedActivityForResult().intent;
        // The picker's result is the file URI of the photo, delivered to the same intent the
        // screen started.
        shadowOf(register).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Clearing the recorded picker start lets nextStarted below return the login screen
        // instead.
        shadowOf(app).clearNextStartedActivities();

        // The nanoTime suffix makes the email new on every run, since a taken email is refused, as
        // the next test shows.
        String email = "ann" + System.nanoTime() + "@example.com";
        fill("Ann", email, "pw1", "pw1");
        register.findViewById(R.id.button_register).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Registration successful", ShadowToast.getTextOfLatestToast());

        // Logging in with the new credentials gives the user_id, which the profile request then
        // needs.
        JSONObject user = call("user_login", email, "pw1", "");
        JSONObject profile = call("user_profile", "", "", user.getString("user_id"));
        assertEquals("Ann", profile.getString("name"));
        // The profile's user_profile is a file name appended to AppConfig.imagesUrl, and its bytes
        // must equal the four written above.
        try (InputStream in = new URL(AppConfig.imagesUrl + profile.getString("user_profile")).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void takenEmailIsMarkedOnTheEmailField() {
        fill("Ann", "demo@example.com", "pw1", "pw1");
        register.findViewById(R.id.button_register).performClick();
        EditText email = register.findViewById(R.id.et_regis_email);
        // The error is set only when the background reply reaches the main looper, so await polls
        // for it.
        await(() -> email.getError() != null);
        assertEquals(app.getString(R.string.email_already_regis), email.getError().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void fieldsAreCheckedInOrderAndTheFirstFailureIsShown() {
        // Each row fills one more field correctly, so the next check in order fails. A blank email
        // " " fails as empty, "ann.example.com" fails the format check, and "pw " fails on its
        // trailing space.
        check(R.id.et_regis_name, R.string.enter_name, "", "", "", "");
        check(R.id.et_regis_email, R.string.enter_email, "Ann", " ", "", "");
        check(R.id.et_regis_email, R.string.error_invalid_email, "Ann", "ann.example.com", "", "");
        check(R.id.et_regis_password, R.string.enter_password, "Ann", "ann@example.com", "", "");
        check(R.id.et_regis_password, R.string.pass_end_space, "Ann", "ann@example.com", "pw ", "");
        check(R.id.et_regis_cpassword, R.string.enter_cpassword, "Ann", "ann@example.com", "pw1", "");
        check(R.id.et_regis_cpassword, R.string.pass_nomatch, "Ann", "ann@example.com", "pw1", "pw2");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * The field must both hold focus and show exactly the string resource given, so both the order
     * and the message are checked.
     */
    private void check(int field, int error, String name, String email, String password, String confirm) {
        fill(name, email, password, confirm);
        register.findViewById(R.id.button_register).performClick();
        EditText failed = register.findViewById(field);
        assertTrue(failed.isFocused());
        assertEquals(app.getString(error), failed.getError().toString());
    }

    private void fill(String name, String email, String password, String confirm) {
        ((EditText) register.findViewById(R.id.et_regis_name)).setText(name);
        ((EditText) register.findViewById(R.id.et_regis_email)).setText(email);
        ((EditText) register.findViewById(R.id.et_regis_password)).setText(password);
        ((EditText) register.findViewById(R.id.et_regis_cpassword)).setText(confirm);
    }

    /**
     * getApiRequest takes its fields by position: "normal" is the type, followed by email and
     * password, with userId in the user_id slot. The page is 0 and no file is sent.
     */
    private JSONObject call(String method, String email, String password, String userId) throws Exception {
        String reply = HttpUtils.post(AppConfig.apiUrl, new AppHelper(app).getApiRequest(method, 0, "", "", "", "", "normal", "", "", "", "", email, password, "", "", userId, "", null));
        // The result is taken from the first element of the reply's QUOTES_DIARY array.
        return new JSONObject(reply).getJSONArray("QUOTES_DIARY").getJSONObject(0);
    }
}
