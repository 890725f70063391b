/*
 * Wraps a Context for the screens, plus an optional ItemClickListener that only handleItemClick
 * uses. getApiRequest builds the multipart body the API tasks send. handleImageAction and
 * shareImage form a chain: download into the cache directory, then share through a FileProvider
 * URI. getPath copies picked content into the cache in the same way. The other methods are thin
 * wrappers over Android dialogs, toasts, connectivity, ads and window calls.
 */
package com.example.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.quotes.interfaces.ItemClickListener;

import com.example.quotesdiary.LoginActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.louisehayquotesandaffirmations.R;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The app's shared helper: builds the signed api.php request, checks the network, shows dialogs
 * and toasts, formats counts, shares images and hands item clicks to the screen's listener.
 */
public class AppHelper {

    private Context context;
    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and handleItemClick then fails.
     */
    private ItemClickListener listener;

    public AppHelper(Context context) {
        this.context = context;
    }

    public AppHelper(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The request body of every api.php call: the method and its fields by position, signed with
     * HashSigner's salt and sign, as Base64 JSON in part "data"; a file goes in part "file".
     */
    public RequestBody getApiRequest(String method, int page, String quoteId, String search, String like, String catId, String type, String tags, String text, String bg, String font, String email, String password, String name, String phone, String userId, String report, File file) {
        // Only HashSigner fields marked with @Expose are serialized, so the signing fields form
        // the base object the request fields are added to.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        JsonObject json = gson.toJsonTree(new HashSigner()).getAsJsonObject();
        // Every key is sent on every call; callers pass "" for fields their method does not use,
        // keeping the positions fixed.
        json.addProperty("method_name", method);
        json.addProperty("page", page);
        json.addProperty("quote_id", quoteId);
        json.addProperty("search_text", search);
        json.addProperty("like", like);
        json.addProperty("cat_id", catId);
        json.addProperty("type", type);
        json.addProperty("quote_tags", tags);
        json.addProperty("quote_text", text);
        json.addProperty("quote_bg", bg);
        json.addProperty("quote_font", font);
        json.addProperty("email", email);
        json.addProperty("password", password);
        json.addProperty("name", name);
        json.addProperty("phone", phone);
        json.addProperty("user_id", userId);
        json.addProperty("report", report);

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The whole JSON text travels as one Base64 string in the "data" form part.
        builder.addFormDataPart("data", HashSigner.base64Encode(json.toString()));
        if (file != null) {
            builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        }
        return builder.build();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null and so false, as does a network that exists but is not
        // connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void showErrorDialog(String title, String message) {
        // A null listener on the OK button means a tap just dismisses the dialog.
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * The server's answer for a user it no longer accepts ("-2").
     */
    public void showInvalidUserDialog(String message) {
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 999 stays as it is, 1500 becomes 1.5K and 2300000 2.3M.
     */
    public String formatNumber(Number number) {
        double value = number.doubleValue();
        // Values under 1000 are cut, not rounded, by the long cast: 999.9 becomes "999".
        if (value < 1000) {
            return String.valueOf((long) value);
        }
        String[] units = {"K", "M", "B"};
        int unit = -1;
        // Divides by 1000 until the value is below 1000 or the last unit is reached: 2300000
        // becomes 2300, then 2.3, giving "M". The unit stops at "B", so 5000000000000 gives
        // "5000B".
        while (value >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        // Locale.US keeps "." as the decimal mark, so the ".0" check works in every locale; for
        // example 2000 gives "2.0" and then "2K".
        String text = String.format(java.util.Locale.US, "%.1f", value);
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + units[unit];
    }

    public String getImageUrl(String image, String kind) {
        // Only spaces are encoded, as %20; all other characters pass through unchanged.
        return image.replace(" ", "%20");
    }

    public void handleItemClick(int position, String type) {
        listener.onClick(position, type);
    }

    /**
     * "share" fetches the quote's image into the cache and shares it.
     */
    public void handleImageAction(String action, final String image, final String id) {
        // Any action other than "share" does nothing.
        if (action.equals("share")) {
            new AsyncTask<String, String, String>() {
                @Override
                protected String doInBackground(String... params) {
                    try (InputStream in = new URL(image).openStream()) {
                        // The name is built from the quote id, so sharing the same quote again
                        // overwrites one cache file; FileUtils creates the "share" folder when
                        // needed.
                        File file = new File(context.getCacheDir(), "share" + File.separator + "quote_" + id + ".png");
                        FileUtils.copyInputStreamToFile(in, file);
                        return file.getAbsolutePath();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(String path) {
                    // A null path means the download failed in doInBackground.
                    if (path != null) {
                        shareImage(path);
                    } else {
                        showToast(context.getString(R.string.err_server));
                    }
                }
            }.execute();
        }
    }

    public void shareImage(String path) {
        // The authority is the package name plus ".fileprovider"; FileProvider throws unless the
        // app declares a provider with that authority whose paths cover this cache file.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app open the content URI it is given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)));
    }

    /**
     * The file path of a picked image; content the app can't read as a file is copied to the
     * cache first.
     */
    public String getPath(Uri uri) {
        // A "file" URI already holds a path; any other scheme is copied through the content
        // resolver, and a timestamped name gives each pick its own file. Failure returns null.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            File file = new File(context.getCacheDir(), "picked" + File.separator + System.currentTimeMillis() + ".jpg");
            FileUtils.copyInputStreamToFile(in, file);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void openLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", "app");
        context.startActivity(intent);
    }

    public void showBannerAd(LinearLayout container) {
        // When banners are off nothing is added; when on, each call adds a new AdView to the
        // container.
        if (AppConfig.bannerAdActive) {
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AppConfig.bannerAdUnitId);
            container.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    public void setupWindow(Window window) {
        // Resize mode shrinks the window when the keyboard opens, so fields near the bottom stay
        // visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void setupStatusBar(Window window) {
        // This flag must be set for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLACK);
    }
}
