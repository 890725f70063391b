/*
 * Drives both pages of UploadQuotes, image and text, against the API server and confirms each
 * upload by reading the newest quote back with latest. Tests that upload call signIn, which makes
 * the demo user (id "1") current. They find the page fragment with page, wait for its category
 * spinner to fill from a background load, submit, and poll for the success dialog. The remaining
 * tests check that a signed-out submit opens login, and that a missing image or blank text gives
 * its message without uploading.
 */
package com.example.quotesdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.quotes.ui.TextUploadFragment;
import app.quotes.ui.WallpaperUploadFragment;

import com.example.utils.AppHelper;
import com.example.utils.HttpUtils;
import com.louisehayquotesandaffirmations.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.AppTestBase;

public class UploadQuotesTest extends AppTestBase {

    @Test
    public void imageUploadAddsQuoteTheServerLists() throws Exception {
        signIn();
        UploadQuotes upload = Robolectric.buildActivity(UploadQuotes.class).setup().get();
        // page returns the first fragment of the given class held by the activity's fragment
        // manager.
        Fragment page = page(upload, WallpaperUploadFragment.class);
        Spinner categories = page.getView().findViewById(R.id.spinner_upload_wallcat);
        // The categories arrive from a background request, so the test waits until the spinner has
        // items.
        await(() -> categories.getCount() > 0);
        // The second category is chosen so the check below does not pass merely on a default
        // choice.
        categories.setSelection(1);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.getView().findViewById(R.id.button_upload_wall_browse).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(upload).getNextStartedActivityForResult();
        // Browsing starts a chooser for a result, and that same intent is answered with the picked
        // file.
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        ImageView preview = page.getView().findViewById(R.id.iv_upload_wall_submit);
        // The drawable before the pick is kept to prove that the preview changed.
        Drawable placeholder = preview.getDrawable();
        // A nanoTime name makes the file unique, so the endsWith check below can only match this
        // upload.
        File image = imageFile("picked" + System.nanoTime() + ".png");
        shadowOf(upload).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The image comes from imageFile, a copy of the test resource /backend/placeholder.png.
        assertNotSame(placeholder, preview.getDrawable());

        EditText tags = page.getView().findViewById(R.id.et_upload_tags);
        tags.setText("sunrise");
        page.getView().findViewById(R.id.button_upload_wall_submit).performClick();
        await(() -> successDialogShown(upload));
        // After a successful upload the tags field is cleared.
        assertEquals("", tags.getText().toString());

        JSONObject mine = latest("get_image_quotes");
        // The server's quote_image_b must end with the uploaded file's name.
        assertTrue(mine.getString("quote_image_b").endsWith(image.getName()));
        assertEquals(categories.getSelectedItem(), mine.getString("category_name"));
    }

    @Test
    public void textUploadAddsQuoteTheServerLists() throws Exception {
        signIn();
        UploadQuotes upload = Robolectric.buildActivity(UploadQuotes.class).setup().get();
        // Clicking the text tab moves the pager to item 1, the text page.
        upload.findViewById(R.id.tv_tab_text).performClick();
        assertEquals(1, ((ViewPager) upload.findViewById(R.id.viewpager_uploads)).getCurrentItem());
        Fragment page = page(upload, TextUploadFragment.class);
        Spinner categories = page.getView().findViewById(R.id.spinner_upload_textcat);
        await(() -> categories.getCount() > 0);

        EditText text = page.getView().findViewById(R.id.et_upload_text);
        // The nanoTime suffix makes this text unique, so the newest text quote can only be this
        // one.
        String quote = "Every day is a new start " + System.nanoTime();
        text.setText(quote);
        page.getView().findViewById(R.id.button_upload_text_submit).performClick();
        await(() -> successDialogShown(upload));
        assertEquals("", text.getText().toString());

        JSONObject mine = latest("text_quotes_latest");
        assertEquals(quote, mine.getString("quote"));
        assertEquals(categories.getSelectedItem(), mine.getString("category_name"));
    }

    @Test
    public void loggedOutSubmitOpensLogin() {
        // signIn is not called, so the user stays signed out by AppTestBase's @Before.
        UploadQuotes upload = Robolectric.buildActivity(UploadQuotes.class).setup().get();
        page(upload, WallpaperUploadFragment.class).getView().findViewById(R.id.button_upload_wall_submit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
        page(upload, TextUploadFragment.class).getView().findViewById(R.id.button_upload_text_submit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void submitWithoutImageGivesItsMessage() {
        signIn();
        UploadQuotes upload = Robolectric.buildActivity(UploadQuotes.class).setup().get();
        page(upload, WallpaperUploadFragment.class).getView().findViewById(R.id.button_upload_wall_submit).performClick();
        assertEquals(upload.getString(R.string.select_wallpaper), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyTextIsRefused() throws Exception {
        signIn();
        // The newest text quote's id, taken before the submit, must be unchanged afterwards,
        // showing nothing was uploaded.
        String before = latest("text_quotes_latest").getString("id");
        UploadQuotes upload = Robolectric.buildActivity(UploadQuotes.class).setup().get();
        Fragment page = page(upload, TextUploadFragment.class);
        ((EditText) page.getView().findViewById(R.id.et_upload_text)).setText("   ");
        page.getView().findViewById(R.id.button_upload_text_submit).performClick();
        assertEquals(upload.getString(R.string.enter_quote_text), ShadowToast.getTextOfLatestToast());
        assertEquals(before, latest("text_quotes_latest").getString("id"));
    }

    private static Fragment page(UploadQuotes upload, Class<? extends Fragment> type) {
        for (Fragment f : upload.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        // If no fragment of that class exists, the test fails with the class name.
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static File imageFile(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The image file is a copy of the test resource. Files.copy fails if the name already
        // exists, so callers pass unique names.
        try (InputStream in = UploadQuotesTest.class.getResourceAsStream("/backend/placeholder.png")) {
            Files.copy(in, file.toPath());
        }
        return file;
    }

    /**
     * The check returns false while no dialog is showing, so await keeps polling until the success
     * dialog appears.
     */
    private static boolean successDialogShown(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        TextView title = dialog.findViewById(R.id.alertTitle);
        // contentEquals compares the String resource with the title's CharSequence without
        // converting it.
        return title != null && activity.getString(R.string.upload_success).contentEquals(title.getText());
    }

    /** The newest quote of a server list for the demo user, as the server now holds it. */
    private static JSONObject latest(String method) throws Exception {
        // The request asks for page 1 with user_id "1", the demo user that signIn sets. The URL is
        // built from the server's base URL.
        String reply = HttpUtils.post(server.getBaseUrl() + "api.php", new AppHelper(RuntimeEnvironment.getApplication())
                .getApiRequest(method, 1, "", "", "", "", "", "", "", "", "", "", "", "", "", "1", "", null));
        JSONArray list = new JSONObject(reply).getJSONArray("QUOTES_DIARY");
        // Index 1 is taken as the newest quote, so a reply with a single element is rejected here.
        assertNotEquals(1, list.length());
        return list.getJSONObject(1);
    }
}
