/*
 * Drives the app end to end under Robolectric. A static ApiServer is started, and its base URL is
 * published as the system property quotes.baseUrl before the test runs. SplashActivity is then set
 * up, and a loop idles the main looper in 100 ms steps. Each activity the app starts is built from
 * its intent and printed, and so is each new dialog, until five seconds pass with neither.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.ApiServer;

import com.example.quotesdiary.SplashActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start here: starts the backend stand-in, launches SplashActivity under Robolectric
 * pointed at it, follows the activities the app starts and prints each screen reached (and each
 * dialog shown) with its visible texts. Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static final ApiServer server = ApiServer.start(0);

    static {
        // Runs when the class loads, so the property is set before the test method builds any
        // activity.
        System.setProperty("quotes.baseUrl", server.getBaseUrl());
    }

    @Test
    public void run() throws Exception {
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            print(activity);
            Dialog shown = null;
            long quietSince = System.currentTimeMillis();
            // The five-second quiet window restarts whenever a screen or dialog appears, so a
            // chain of screens keeps the loop running.
            while (System.currentTimeMillis() - quietSince < 5000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    // The intent names only a class, so that class is loaded by name and must
                    // extend Activity, or asSubclass throws.
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    activity = Robolectric.buildActivity(type, next).setup().get();
                    shadowOf(Looper.getMainLooper()).idle();
                    print(activity);
                    quietSince = System.currentTimeMillis();
                }
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Comparing with the last printed dialog keeps the same dialog from being printed
                // on every pass.
                if (dialog != null && dialog != shown && dialog.isShowing()) {
                    shown = dialog;
                    print("dialog", dialog.getWindow().getDecorView());
                    quietSince = System.currentTimeMillis();
                }
                Thread.sleep(20);
            }
        } finally {
            // Stopped in finally so the server is shut down even when a launch throws.
            server.stop();
        }
    }

    private static void print(Activity activity) {
        print(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    private static void print(String name, View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + name + " ==");
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty text falls back to the hint, so an empty input field still shows its
            // placeholder, and a view with neither adds nothing.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
