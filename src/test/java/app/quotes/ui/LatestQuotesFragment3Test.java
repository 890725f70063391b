/*
 * Checks the top-liked list opened by the home screen's view-all top button, which tabList reaches
 * as tab 0. The list must page through "image_quotes_top_likes", and a search from it must start
 * SearchQuotes with pos 0. With no network it must show the not-connected error, and Try Again
 * must load it once the network is back.
 */
package app.quotes.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.quotesdiary.MainActivity;
import com.example.quotesdiary.SearchQuotes;
import com.louisehayquotesandaffirmations.R;

import org.junit.Test;

import testutil.AppTestBase;

public class LatestQuotesFragment3Test extends AppTestBase {

    @Test
    public void homeViewAllTopPagesTheTopLikedQuotes() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.button_all_top).performClick();

        scrollToEnd(tabList(main, 0), "image_quotes_top_likes", "");

        Intent search = submitSearch(main, "love");
        assertEquals(SearchQuotes.class.getName(), search.getComponent().getClassName());
        assertEquals(0, search.getIntExtra("pos", -1));
    }

    @Test
    public void offlineShowsTheErrorAndRetryLoads() throws Exception {
        MainActivity main = startMain();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The network is cut only after startMain, so the list opened next is the first thing to
        // see the app offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.findViewById(R.id.button_all_top).performClick();
        RecyclerView list = tabList(main, 0);
        // The empty view is looked up inside the list's parent, so it is the one next to this
        // list.
        View empty = ((View) list.getParent()).findViewById(R.id.ll_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(main.getString(R.string.err_internet_not_conn),
                ((TextView) empty.findViewById(R.id.tv_empty)).getText().toString());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        empty.findViewById(R.id.btn_empty_try).performClick();
        int size = serverPage("image_quotes_top_likes", 1, "").size();
        // The adapter must hold one item more than the server's first page, e.g. 10 quotes give 11
        // items, and the list must be visible again.
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == size + 1);
        assertEquals(View.GONE, empty.getVisibility());
    }
}
