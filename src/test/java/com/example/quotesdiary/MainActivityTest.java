/*
 * Exercises the options menu of MainActivity and its ad setup for a signed-in user. Each menu
 * entry must swap the fragment in the main frame and set the action bar title. The upload entry
 * starts UploadQuotes instead. With banner and native ads turned on, Home shows a banner view, and
 * the lists still load with their ad slots empty.
 */
package com.example.quotesdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.quotes.ui.CategoryFragment2;
import app.quotes.ui.CategoryPagerFragment;
import app.quotes.ui.CategoryTabsFragment;
import app.quotes.ui.HomeFragment;
import app.quotes.ui.LatestFragment;

import com.example.utils.AppConfig;
import com.example.utils.ConsentManager;
import com.google.android.gms.ads.AdView;
import com.louisehayquotesandaffirmations.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testutil.AppTestBase;

public class MainActivityTest extends AppTestBase {

    @Test
    public void menuReachesEachScreen() {
        signIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(HomeFragment.class, shown(activity).getClass());
        assertEquals("Home", activity.getSupportActionBar().getTitle());
        // The filter item stays hidden while Home is shown.
        assertFalse(((Toolbar) activity.findViewById(R.id.toolbar_main)).getMenu().findItem(R.id.menu_filter).isVisible());
        // Each row holds a menu id, the fragment class expected in the main frame and the expected
        // title. Home comes last, so the loop ends where it started.
        Object[][] items = {{R.id.menu_categories, CategoryPagerFragment.class, "Categories"},
                {R.id.menu_favourites, CategoryTabsFragment.class, "Favourites"},
                {R.id.menu_collection, CategoryFragment2.class, "My Collection"},
                {R.id.menu_my_quotes, LatestFragment.class, "My Quotes"},
                {R.id.menu_my_text_quotes, LatestFragment.class, "My Text Quotes"},
                {R.id.menu_home, HomeFragment.class, "Home"}};
        for (Object[] item : items) {
            select(activity, (Integer) item[0]);
            // The fragment transaction that the menu action starts runs only once the main looper
            // idles.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(item[1], shown(activity).getClass());
            assertEquals(item[2], activity.getSupportActionBar().getTitle());
        }
        // The text list of the user's own quotes loads too, though no pager shows it here.
        select(activity, R.id.menu_my_text_quotes);
        RecyclerView text = activity.findViewById(R.id.rv_latest);
        // Loading is asynchronous, so the test waits until the list holds more than one item.
        await(() -> text.getAdapter() != null && text.getAdapter().getItemCount() > 1);

        // Upload is not a fragment; it starts its own activity.
        select(activity, R.id.menu_upload);
        assertEquals(UploadQuotes.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withAdsOnConsentReadyShowsHomeWithItsBannerAndListsAskForNativeAds() {
        signIn();
        // Both ad types are switched on before the activity is built, because setup must produce
        // the banner.
        AppConfig.bannerAdActive = true;
        AppConfig.nativeAdActive = true;
        // Home comes only once the consent form (location unknown) has closed and consent is ready
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(HomeFragment.class, shown(activity).getClass());
        ViewGroup banner = activity.findViewById(R.id.ll_adView);
        // The banner container holds exactly one child, the AdView.
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // the request's location decides, as for the form: unknown here, so counted in the EEA
        assertTrue(new ConsentManager(activity, null).isInEea());
        await(() -> ((RecyclerView) activity.findViewById(R.id.rv_home_latest)).getAdapter() != null);

        // No ad is served here: the lists load their quotes with their ad slots left empty.
        try {
            // The loader of each native ad network runs against the My Quotes list in turn.
            for (String network : new String[] {"admob", "facebook"}) {
                AppConfig.nativeAdNetwork = network;
                select(activity, R.id.menu_my_quotes);
                RecyclerView list = activity.findViewById(R.id.rv_latest);
                await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
            }
        } finally {
            // The network setting is static, so it is put back to admob even when an assertion
            // fails.
            AppConfig.nativeAdNetwork = "admob";
        }
    }

    /** Picks an entry of the options menu, in the toolbar's overflow. */
    private static void select(MainActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar_main)).getMenu().performIdentifierAction(id, 0);
    }

    /**
     * Returns the fragment that the main frame currently holds.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }
}
