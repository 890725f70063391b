/*
 * Checks the quote list fragment that fills rv_latest. After sign-in, My Quotes is scrolled to the
 * end of the "get_image_quotes" pages. Each shown row's approval badge must be visible exactly
 * when that quote's quote_status on the server's first page is true. The second test shows a
 * text-quotes LatestFragment whose visible hint is set before it is added, then detaches and
 * reattaches it and expects the same row count.
 */
package app.quotes.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.quotesdiary.MainActivity;
import com.louisehayquotesandaffirmations.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import testutil.AppTestBase;

public class LatestFragmentTest extends AppTestBase {

    @Test
    public void myQuotesListTheUsersOwnQuotesWithTheApprovedBadge() throws Exception {
        signIn();
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_my_quotes);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.rv_latest);

        int shown = scrollToEnd(list, "get_image_quotes", "");
        List<JSONObject> mine = serverPage("get_image_quotes", 1, "");
        for (int i = 0; i < shown; i++) {
            // Each row is scrolled into view first, because only laid-out rows have a view holder
            // to read the badge from.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View badge = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_img_status);
            assertEquals(mine.get(i).getBoolean("quote_status") ? View.VISIBLE : View.GONE, badge.getVisibility());
        }
    }

    @Test
    public void textPageShownBeforeItsViewLoadsAndARebuiltViewPagesFromTheStart() throws Exception {
        signIn();
        MainActivity main = startMain();
        LatestFragment texts = new LatestFragment().newInstance(1);
        // a pager tells its first page that it is shown before the page's view exists
        texts.setUserVisibleHint(true);
        FragmentManager fragments = main.getSupportFragmentManager();
        fragments.beginTransaction().replace(R.id.frame_layout, texts).commitNow();
        int shown = scrollToEnd(main.findViewById(R.id.rv_latest), "get_text_quotes", "");

        // Detaching destroys the fragment's view and attaching builds a new one, so the second
        // count checks that paging starts over from the first page.
        fragments.beginTransaction().detach(texts).commitNow();
        fragments.beginTransaction().attach(texts).commitNow();
        assertEquals(shown, scrollToEnd(main.findViewById(R.id.rv_latest), "get_text_quotes", ""));
    }
}
