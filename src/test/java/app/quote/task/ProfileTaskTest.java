/*
 * Runs ProfileTask with a "user_profile" request that has no file. It checks that onEnd reports
 * result and status "1", and that AppConfig.currentUser, a StyleConfig, then has id "1".
 */
package app.quote.task;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.quote.listener.ImageUploadCallback;

import com.example.utils.AppConfig;
import com.example.utils.AppHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testutil.AppTestBase;

public class ProfileTaskTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void profileOfTheUserGoesIntoItemStyle() {
        String[] end = new String[2];
        new ProfileTask(new ImageUploadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String result, String status, String message) {
                end[0] = result;
                end[1] = status;
            }
        }, new AppHelper(app).getApiRequest("user_profile", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "1", "", null)).execute();
        // Only the result is awaited, because status is written in the same onEnd call and is set
        // by then as well.
        await(() -> end[0] != null);
        assertEquals("1", end[0]);
        assertEquals("1", end[1]);
        assertEquals("1", AppConfig.currentUser.getId());
    }
}
