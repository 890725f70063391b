package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import backend.ApiServer;

import com.example.quotesdiary.MainActivity;
import com.example.utils.AppConfig;
import com.louisehayquotesandaffirmations.R;
import com.squareup.picasso.PicassoProvider;

import core.app.models.StyleConfig;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the backend stand-in once, points AppConfig's base URL at it (before AppConfig loads),
 * and resets the signed-in user before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final ApiServer server = ApiServer.start(0);

    static {
        System.setProperty("quotes.baseUrl", server.getBaseUrl());
    }

    @Before
    public void signOut() {
        AppConfig.isLogged = false;
        AppConfig.itemStyle = new StyleConfig("", "", "", "", "", "", "normal");
        AppConfig.tertiaryAdActive = false;
        AppConfig.primaryAdActive = false;
    }

    protected static void signIn() {
        AppConfig.isLogged = true;
        AppConfig.itemStyle = new StyleConfig("1", "Demo User", "demo@example.com", "", "", "", "normal");
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Robolectric makes the manifest's providers only when asked: Picasso.get() needs PicassoProvider's context. */
    @Before
    public void startPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.louisehayquotesandaffirmations.com.squareup.picasso");
    }

    /**
     * My Collection opened from MainActivity's menu: the list of its tab (0 "my quotes", 1 the whole
     * app folder) once the scans it starts (create and resume) have ended.
     */
    protected static RecyclerView myCollectionTab(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_collection);
        shadowOf(Looper.getMainLooper()).idle();
        AtomicBoolean scanned = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> scanned.set(true));
        await(scanned::get);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment collection = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        return collection.getChildFragmentManager().getFragments().get(tab).getView().findViewById(R.id.recyclerView_myCollection);
    }
}
