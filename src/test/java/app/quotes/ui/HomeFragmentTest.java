/*
 * Exercises MainActivity's home screen against the served data. It covers the featured pager, the
 * four quote rows, the quote-of-the-day card, taps into details and the view-all lists, search,
 * the offline and server-down paths, likes, and sharing. openHome sets up the activity and awaits
 * a featured-pager adapter. page picks a laid-out pager page by position, heart reads which
 * resource an ImageView's drawable came from, tap sends a touch to a list row, and sharedStream
 * unwraps the chooser that a share button starts.
 */
package app.quotes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.quotes.model.Quote;

import com.example.quotesdiary.LoginActivity;
import com.example.quotesdiary.MainActivity;
import com.example.quotesdiary.QuoteDetailsImage;
import com.example.quotesdiary.SearchQuotes;
import com.example.utils.ItemRegistry;
import com.louisehayquotesandaffirmations.R;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testutil.AppTestBase;

public class HomeFragmentTest extends AppTestBase {

    @Test
    public void oneRequestFillsEverySectionFromTheServer() {
        MainActivity activity = openHome();
        ViewPager pager = activity.findViewById(R.id.vp_home);
        // data.json: 4 featured quotes; home rows hold 5 each; the quote of the day is shown.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Each pair is a row's list and the label showing its count, which must read "5 Quotes".
        for (int[] row : new int[][] {{R.id.rv_home_latest, R.id.tv_no_latest}, {R.id.rv_home_popular, R.id.tv_no_pop},
                {R.id.rv_home_top, R.id.tv_no_top}, {R.id.rv_home_text, R.id.tv_no_text}}) {
            assertEquals(5, ((RecyclerView) activity.findViewById(row[0])).getAdapter().getItemCount());
            assertEquals("5 Quotes", ((TextView) activity.findViewById(row[1])).getText().toString());
        }
        RecyclerView text = activity.findViewById(R.id.rv_home_text);
        // The first text row must show quote text, so the row is bound and not just sized.
        assertFalse(((TextView) text.getChildAt(0).findViewById(R.id.tv_quote_grid)).getText().toString().isEmpty());
        assertTrue(activity.findViewById(R.id.cv_qotd).isShown());
        assertTrue(activity.findViewById(R.id.ll_home_featured).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_home).getVisibility());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ll_adView)).getChildCount());
    }

    @Test
    public void tapsOpenDetailsAtTheTappedQuoteAndViewAllOpensTheLists() {
        MainActivity activity = openHome();
        RecyclerView popular = activity.findViewById(R.id.rv_home_popular);
        // Index 1 is tapped so the pos extra shows that the tapped position is passed on and is
        // not always 0.
        tap(popular, popular.getChildAt(1));
        Intent details = nextStarted();
        assertEquals(QuoteDetailsImage.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getIntExtra("pos", -1));
        ArrayList<Quote> list = (ArrayList<Quote>) details.getSerializableExtra("arr");
        assertEquals(5, list.size());
        // The list sent to details must agree with ItemRegistry's second list at the tapped index.
        assertEquals(list.get(1).getId(), ((Quote) ItemRegistry.getInstance().getSecondList().get(1)).getId());

        Object[][] buttons = {{R.id.button_all_latest, CategoryFragment.class, "Latest"},
                {R.id.button_all_top, CategoryFragment3.class, "Top Liked"},
                {R.id.button_all_popular, CategoryTabsFragment2.class, "Popular"}};
        for (Object[] button : buttons) {
            // Popping first brings the previous screen back before each click. If the back stack
            // is empty, the pop returns false and changes nothing.
            activity.getSupportFragmentManager().popBackStackImmediate();
            activity.findViewById((Integer) button[0]).performClick();
            activity.getSupportFragmentManager().executePendingTransactions();
            List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
            // The newest fragment must be the list for that button, the first fragment must stay
            // added but hidden, and the action bar title must match.
            assertEquals(button[1], shown.get(shown.size() - 1).getClass());
            assertTrue(shown.get(0).isHidden());
            assertEquals(button[2], activity.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void searchOpensSearchQuotesWithTheQuery() {
        MainActivity activity = openHome();
        Toolbar toolbar = activity.findViewById(R.id.toolbar_main);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("hope", true);
        // Submitting with true fires the query listener, which must start SearchQuotes carrying
        // the text.
        Intent search = nextStarted();
        assertEquals(SearchQuotes.class.getName(), search.getComponent().getClassName());
        assertEquals("hope", search.getStringExtra("search"));
    }

    @Test
    public void offlineShowsTheErrorViewAndTryAgainLoads() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the app sees no connection; the saved info is put back before the
        // retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.btn_empty_try).isShown());
        assertFalse(activity.findViewById(R.id.ll_home).isShown());

        shadowOf(cm).setActiveNetworkInfo(online);
        activity.findViewById(R.id.btn_empty_try).performClick();
        ViewPager pager = activity.findViewById(R.id.vp_home);
        // The retry must send the home request, and the pager receiving an adapter shows that it
        // did.
        await(() -> pager.getAdapter() != null);
        assertTrue(activity.findViewById(R.id.ll_home).isShown());
        assertFalse(activity.findViewById(R.id.btn_empty_try).isShown());
    }

    @Test
    public void serverErrorLeavesNoQuoteOfTheDayCardToTap() throws Exception {
        // the home request goes through a proxy that refuses it, as a server that is down
        int closed;
        // Binding and then closing a socket on port 0 yields a local port with nothing listening,
        // so any connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        ProxySelector direct = ProxySelector.getDefault();
        // Every URI is routed through that dead proxy, so the home request fails at connect. The
        // selector is JVM-wide, which is why finally restores the original.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            await(() -> activity.findViewById(R.id.pb_home).getVisibility() == View.GONE);
            // The request failed, so the quote-of-the-day card must stay hidden and cannot be
            // tapped.
            assertFalse(activity.findViewById(R.id.cv_qotd).isShown());
        } finally {
            ProxySelector.setDefault(direct);
        }
    }

    @Test
    public void featuredLikeChangesTheCountAndTheHeartBothWays() {
        signIn();
        MainActivity activity = openHome();
        ViewPager pager = activity.findViewById(R.id.vp_home);
        // Two rounds: whatever the starting state, the first click toggles the like and the second
        // toggles it back, so both like and unlike are checked.
        for (int round = 0; round < 2; round++) {
            View page = page(pager, 1);
            int likes = Integer.parseInt(((TextView) page.findViewById(R.id.tv_home_vp_like)).getText().toString());
            // The hover icon marks a liked quote; e.g. 12 likes with the hover icon means the
            // click must show 11 and the plain grey heart.
            boolean liked = heart(page.findViewById(R.id.iv_vp_home_like)) == R.mipmap.ic_like_grey_hover;
            page.findViewById(R.id.ll_vp_home_like).performClick();
            // The like replaces the view at position 1, so the test waits for a different page
            // view and reads the new one.
            await(() -> page(pager, 1) != page);
            View after = page(pager, 1);
            assertEquals(String.valueOf(liked ? likes - 1 : likes + 1), ((TextView) after.findViewById(R.id.tv_home_vp_like)).getText().toString());
            assertEquals(liked ? R.mipmap.ic_like_grey : R.mipmap.ic_like_grey_hover, heart(after.findViewById(R.id.iv_vp_home_like)));
        }
    }

    @Test
    public void quoteOfTheDayLikeTurnsTheHeart() {
        signIn();
        MainActivity activity = openHome();
        ImageView like = activity.findViewById(R.id.iv_home_qotd_like);
        int before = heart(like);
        like.performClick();
        // Waits for the drawable to change, then checks that it went to the other of the two
        // hearts.
        await(() -> heart(like) != before);
        assertEquals(before == R.drawable.ic_like ? R.drawable.ic_like_hover : R.drawable.ic_like, heart(like));
    }

    @Test
    public void loggedOutFeaturedLikeOpensLogin() {
        MainActivity activity = openHome();
        // Without signIn, a featured like must open LoginActivity with from set to "app".
        page(activity.findViewById(R.id.vp_home), 1).findViewById(R.id.ll_vp_home_like).performClick();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("app", login.getStringExtra("from"));
    }

    @Test
    public void shareSharesTheImageOfTheQuoteTapped() {
        MainActivity activity = openHome();
        // Opening details first captures the quote ids: element 0 of the list sent by the quote of
        // the day and element 1 of the list sent by featured page 1.
        activity.findViewById(R.id.iv_home_quote_of_day).performClick();
        String qotdId = ((ArrayList<Quote>) nextStarted().getSerializableExtra("arr")).get(0).getId();
        page(activity.findViewById(R.id.vp_home), 1).findViewById(R.id.iv_vp_home).performClick();
        String featuredId = ((ArrayList<Quote>) nextStarted().getSerializableExtra("arr")).get(1).getId();

        page(activity.findViewById(R.id.vp_home), 1).findViewById(R.id.ll_vp_home_share).performClick();
        // The shared file is named from the quote id, e.g. id 17 gives quote_17.png, so the name
        // shows which quote each button shared.
        assertEquals("quote_" + featuredId + ".png", sharedStream().getLastPathSegment());
        activity.findViewById(R.id.iv_home_qotd_share).performClick();
        assertEquals("quote_" + qotdId + ".png", sharedStream().getLastPathSegment());
    }

    private static MainActivity openHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_home);
        // The featured pager receiving an adapter marks the home data as arrived and the views as
        // filled.
        await(() -> pager.getAdapter() != null);
        return activity;
    }

    /** The share chooser's stream: a content URI of the image file the app fetched. */
    private static Uri sharedStream() {
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        return stream;
    }

    /** The pager keeps the pages next to the current one, laid out left to right by position. */
    private static View page(ViewPager pager, int position) {
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(pager.getChildAt(i));
        }
        // A ViewPager's child order need not match page position, so the pages are sorted by their
        // left edge.
        pages.sort(Comparator.comparingInt(View::getLeft));
        // The leftmost kept page is currentItem minus offscreenPageLimit, floored at 0. E.g.
        // current 1 with limit 1 keeps pages 0 to 2, so position 1 is index 1. With current 3 and
        // limit 1, position 2 is index 0.
        return pages.get(position - Math.max(0, pager.getCurrentItem() - pager.getOffscreenPageLimit()));
    }

    private static int heart(ImageView view) {
        // Robolectric's drawable shadow records the resource the drawable was created from, so
        // hearts are compared by resource id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void tap(RecyclerView list, View child) {
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event is stamped 50 ms after the down, so the pair reads as a short tap and not a
        // long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
