/*
 * Checks that ProfileImageTask uploads a photo file. A three-byte image is written to the cache
 * directory and passed as the file argument of a "user_profile_image" request. The task must
 * report result and status "1" through onEnd. The image name it reports is then fetched from
 * AppConfig.imagesUrl, and the response must hold exactly the bytes that were written.
 */
package app.quote.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.quote.listener.ProfileListener;

import com.example.utils.AppConfig;
import com.example.utils.AppHelper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testutil.AppTestBase;

public class ProfileImageTaskTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newProfileImageIsSentAndItsNameGiven() throws Exception {
        File photo = new File(app.getCacheDir(), "face.png");
        byte[] bytes = {5, 6, 7};
        Files.write(photo.toPath(), bytes);
        String[] end = new String[3];
        new ProfileImageTask(new ProfileListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String profileImage, String result, String status, String message) {
                end[0] = profileImage;
                end[1] = result;
                end[2] = status;
            }
        }, new AppHelper(app).getApiRequest("user_profile_image", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "1", "", photo)).execute();
        // end[1] is filled only by onEnd, so a non-null result marks the task as finished.
        await(() -> end[1] != null);
        assertEquals("1", end[1]);
        assertEquals("1", end[2]);
        try (InputStream in = new URL(AppConfig.imagesUrl + end[0]).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
