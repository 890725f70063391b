package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import backend.ApiServer;

import com.example.quotesdiary.MainActivity;
import com.example.utils.AppConfig;
import com.example.utils.AppHelper;
import com.example.utils.HttpUtils;
import com.louisehayquotesandaffirmations.R;
import com.squareup.picasso.PicassoProvider;

import core.app.models.StyleConfig;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the backend stand-in once, points AppConfig's base URL at it (before AppConfig loads),
 * and resets the signed-in user before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Port 0 lets the system choose a free port.
     */
    protected static final ApiServer server = ApiServer.start(0);

    static {
        System.setProperty("quotes.baseUrl", server.getBaseUrl());
    }

    @Before
    public void signOut() {
        AppConfig.isLogged = false;
        // A signed-out user has an empty id and the type "normal".
        AppConfig.currentUser = new StyleConfig("", "", "", "", "", "", "normal");
        // The ad flags are static too and are switched off before every test.
        AppConfig.nativeAdActive = false;
        AppConfig.bannerAdActive = false;
    }

    protected static void signIn() {
        AppConfig.isLogged = true;
        // Id "1" and this address are the demo user the server knows; other tests rely on both.
        AppConfig.currentUser = new StyleConfig("1", "Demo User", "demo@example.com", "", "", "", "normal");
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    protected static void await(BooleanSupplier condition) {
        // Gives up after 10 s. The 10 ms sleep between checks lets background threads run.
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

    /** The next activity the app starts: a background task's reply may start it. */
    protected static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept in next[0]; the array lets the
        // lambda write it.
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Robolectric makes the manifest's providers only when asked: Picasso.get() needs PicassoProvider's context. */
    @Before
    public void startPicasso() throws ReflectiveOperationException {
        // The authority is the application id followed by the provider's class name.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.louisehayquotesandaffirmations.com.squareup.picasso");
        // FileProvider keeps the roots of the first test's storage folders; each test has new ones
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    protected static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The list of tab 0 (images) or 1 (texts) of the pager fragment MainActivity shows on top. */
    protected static RecyclerView tabList(MainActivity main, int tab) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = main.getSupportFragmentManager().getFragments();
        // The last fragment added is taken as the one on top.
        Fragment pager = shown.get(shown.size() - 1);
        // the tag FragmentPagerAdapter gives its pages
        Fragment page = pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab);
        return page.getView().findViewById(R.id.rv_latest);
    }

    /** The quotes the server now gives for one page of a list request of the signed-in user. */
    protected static List<JSONObject> serverPage(String method, int page, String type) throws JSONException {
        RequestBody request = new AppHelper(RuntimeEnvironment.getApplication()).getApiRequest(method, page, "", "", "", "",
                type, "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null);
        JSONArray reply = new JSONObject(HttpUtils.post(AppConfig.apiUrl, request)).getJSONArray("QUOTES_DIARY");
        List<JSONObject> quotes = new ArrayList<>();
        for (int i = 0; i < reply.length(); i++) {
            // Objects that hold "success" are status entries, not quotes.
            if (!reply.getJSONObject(i).has("success")) quotes.add(reply.getJSONObject(i));
        }
        return quotes;
    }

    /**
     * Pages a list to its end: it shows the server's pages one by one (plus the footer row), each
     * scroll to the bottom adds the next one, and the empty page after the last hides the footer's
     * spinner. Returns the number of quotes shown.
     */
    protected static int scrollToEnd(RecyclerView list, String method, String type) throws JSONException {
        int shown = 0;
        // Stops at the first empty page the server gives.
        for (int page = 1; ; page++) {
            int size = serverPage(method, page, type).size();
            if (size == 0) break;
            // rows is a final copy for the lambda; the list shows the footer row on top of the
            // quotes.
            int rows = shown += size;
            await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows + 1);
            list.scrollToPosition(rows);
            // Gives the scroll time to ask for the next page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        int rows = shown;
        // The footer is at position rows, after the last quote.
        await(() -> list.findViewHolderForAdapterPosition(rows) != null
                && list.findViewHolderForAdapterPosition(rows).itemView.findViewById(R.id.pb).getVisibility() == View.GONE);
        Assert.assertEquals(rows + 1, list.getAdapter().getItemCount());
        return rows;
    }

    /** Submits a query in the search box of MainActivity's toolbar; returns the screen it opened. */
    protected static Intent submitSearch(MainActivity main, String query) {
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = main.findViewById(R.id.toolbar_main);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(query, true);
        // Null if the query started no activity.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * My Collection opened from MainActivity's menu: the list of its tab (0 "my quotes", 1 the whole
     * app folder) once the scans it starts (create and resume) have ended.
     */
    protected static RecyclerView myCollectionTab(int tab) {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_collection);
        shadowOf(Looper.getMainLooper()).idle();
        AtomicBoolean scanned = new AtomicBoolean();
        // SERIAL_EXECUTOR runs its tasks one after another, so this marker runs only after the
        // scans queued before it have ended.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> scanned.set(true));
        await(scanned::get);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment collection = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // The child fragment's index is taken as the tab number.
        return collection.getChildFragmentManager().getFragments().get(tab).getView().findViewById(R.id.recyclerView_myCollection);
    }
}
