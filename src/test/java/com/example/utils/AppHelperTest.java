/*
 * Checks the multipart body that AppHelper.getApiRequest builds. Part 0, named "data", holds
 * Base64-encoded JSON with one key for each positional argument plus a salt and an MD5 sign. Part
 * 1 carries the file with its name and an image type.
 */
package com.example.utils;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import okhttp3.MultipartBody;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testutil.AppTestBase;

public class AppHelperTest extends AppTestBase {

    @Test
    public void requestCarriesEveryFieldByPositionSignedAndTheFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        Files.write(file.toPath(), new byte[]{9});
        // Each argument is a distinct string, so every key can be matched to the position it came
        // from.
        MultipartBody body = (MultipartBody) new AppHelper(RuntimeEnvironment.getApplication()).getApiRequest("m", 2,
                "q", "s", "l", "c", "t", "g", "x", "b", "f", "e", "p", "n", "ph", "u", "r", file);

        assertEquals("form-data; name=\"data\"", body.part(0).headers().get("Content-Disposition"));
        Buffer data = new Buffer();
        body.part(0).body().writeTo(data);
        // The data part is decoded from Base64 to UTF-8 text, then parsed as JSON.
        JSONObject json = new JSONObject(new String(Base64.decode(data.readUtf8(), Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("m", json.getString("method_name"));
        assertEquals(2, json.getInt("page"));
        String[][] fields = {{"quote_id", "q"}, {"search_text", "s"}, {"like", "l"}, {"cat_id", "c"}, {"type", "t"},
                {"quote_tags", "g"}, {"quote_text", "x"}, {"quote_bg", "b"}, {"quote_font", "f"}, {"email", "e"},
                {"password", "p"}, {"name", "n"}, {"phone", "ph"}, {"user_id", "u"}, {"report", "r"}};
        for (String[] field : fields) {
            // The key name serves as the assertion message, so a failure shows which position was
            // wrong.
            assertEquals(field[0], field[1], json.getString(field[0]));
        }
        // The sign must be the MD5 of "YOUR_API_SALT" followed by the request's own salt.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("YOUR_API_SALT" + json.getString("salt")).getBytes(StandardCharsets.UTF_8));
        // %032x gives lowercase hex padded to 32 digits, so a digest starting with a zero byte
        // still gives 32 characters, beginning with "00".
        assertEquals(String.format("%032x", new BigInteger(1, md5)), json.getString("sign"));

        assertEquals("form-data; name=\"file\"; filename=\"pic.png\"", body.part(1).headers().get("Content-Disposition"));
        assertEquals("image/*", body.part(1).body().contentType().toString());
    }
}
