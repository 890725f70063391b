/*
 * Runs QuotesByCategory against the server. It covers paging through a category until an empty
 * page comes back, native ad slots placed among image quotes for both ad networks, and the empty
 * and offline states with retry. The call helper sends API requests directly as the demo user,
 * both to set up data and to remove it again in finally blocks.
 */
package com.example.quotesdiary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.utils.AppConfig;
import com.example.utils.AppHelper;
import com.example.utils.HttpUtils;
import com.louisehayquotesandaffirmations.R;

import java.time.Duration;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testutil.AppTestBase;

public class QuotesByCategoryTest extends AppTestBase {

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilAnEmptyPage() throws Exception {
        // Category 6 gets a second page (the server sends 10 a page) for this test only
        for (int i = 0; i < 7; i++) {
            // Adds seven text quotes to category 6, and the finally block deletes them again.
            call("upload_text_quote", "", "6", "Paging quote " + i);
        }
        try {
            // The category's total quote count, read from "num" on the second element of the
            // response.
            int total = call("get_text_quotes_cat_id", "", "6", "").getJSONObject(1).getInt("num");
            RecyclerView list = open("6", 1).findViewById(R.id.rv_quote_by_cat);
            await(() -> list.getAdapter() != null);
            // The first page of 10 quotes plus one more row, which is the footer found later at
            // position total.
            assertEquals(10 + 1, list.getAdapter().getItemCount());

            scrollToEnd(list);
            // The second page arrives and brings the count to every quote plus the footer.
            await(() -> list.getAdapter().getItemCount() == total + 1);
            // Scrolling again requests a page that comes back empty.
            scrollToEnd(list);
            View footer = list.findViewHolderForAdapterPosition(total).itemView.findViewById(R.id.pb);
            // The empty page hides the footer's progress bar and adds no rows.
            await(() -> footer.getVisibility() == View.GONE);
            assertEquals(total + 1, list.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, list.getVisibility());
        } finally {
            JSONArray page = call("get_text_quotes_cat_id", "", "6", "");
            // Starts at 1, which skips the first element of the array.
            for (int i = 1; i < page.length(); i++) {
                // Only quotes whose text starts with the test's prefix are deleted.
                if (page.getJSONObject(i).getString("quote").startsWith("Paging quote ")) {
                    call("delete_quote", page.getJSONObject(i).getString("id"), "", "");
                }
            }
        }
    }

    @Test
    public void nativeAdsGetASlotAfterEveryMaxItemsQuotesButNotAfterTheLastOne() throws Exception {
        // Both static settings are saved here and restored in the finally block.
        int maxItems = AppConfig.maxItems;
        String network = AppConfig.nativeAdNetwork;
        AppConfig.nativeAdActive = true;
        // With maxItems at 2, an ad slot follows every second quote.
        AppConfig.maxItems = 2;
        try {
            int total = call("get_image_quotes_cat_id", "", "3", "").getJSONObject(1).getInt("num");
            StringBuilder expected = new StringBuilder();
            // Builds the expected row pattern. With 5 quotes it is "quote quote ad quote quote ad
            // quote ", and no slot follows the fifth because it is the last.
            for (int k = 1; k <= total; k++) {
                expected.append(k % 2 == 0 && k < total ? "quote ad " : "quote ");
            }
            // Both ad networks' loaders run with no ad to serve: the slots stay empty
            RecyclerView list = null;
            for (String adNetwork : new String[] {"admob", "facebook"}) {
                AppConfig.nativeAdNetwork = adNetwork;
                RecyclerView grid = open("3", 0).findViewById(R.id.rv_quote_by_cat);
                await(() -> grid.getAdapter() != null);
                // Two seconds of looper time let the ad loaders' scheduled work run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                StringBuilder rows = new StringBuilder();
                // The last adapter item, the extra row after the quotes, is left out.
                for (int i = 0; i < grid.getAdapter().getItemCount() - 1; i++) {
                    // View types of 1000 and above mark ad slots.
                    rows.append(grid.getAdapter().getItemViewType(i) >= 1000 ? "ad " : "quote ");
                }
                // The network name is the assertion message, so a failure shows which loader broke
                // the pattern.
                assertEquals(adNetwork, expected.toString(), rows.toString());
                list = grid;
            }

            // The third quote, shown after the slot, opens the details at its place among the quotes
            list.scrollToPosition(3);
            shadowOf(Looper.getMainLooper()).idle();
            list.findViewHolderForAdapterPosition(3).itemView.performClick();
            Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(QuoteDetailsImage.class.getName(), details.getComponent().getClassName());
            // The details screen gets the quote's index among the quotes alone, which is 2, not
            // its adapter position 3.
            assertEquals(2, details.getIntExtra("pos", -1));
        } finally {
            AppConfig.maxItems = maxItems;
            AppConfig.nativeAdNetwork = network;
        }
    }

    @Test
    public void anEmptyCategoryOrNoNetworkSaysSoAndRetryLoadsTheQuotes() {
        // Category 99 holds no quotes.
        QuotesByCategory empty = open("99", 0);
        await(() -> empty.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals(empty.getString(R.string.err_no_quotes_found), ((TextView) empty.findViewById(R.id.tv_empty)).getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is kept so it can be restored after the offline check.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the activity reports that there is no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        QuotesByCategory offline = open("1", 0);
        // Offline, the empty state shows as soon as setup ends, without any wait.
        assertEquals(View.VISIBLE, offline.findViewById(R.id.ll_empty).getVisibility());
        assertEquals(offline.getString(R.string.err_internet_not_conn), ((TextView) offline.findViewById(R.id.tv_empty)).getText().toString());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, retry loads the quotes and hides the empty state.
        offline.findViewById(R.id.btn_empty_try).performClick();
        RecyclerView list = offline.findViewById(R.id.rv_quote_by_cat);
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        assertEquals(View.GONE, offline.findViewById(R.id.ll_empty).getVisibility());
    }

    /**
     * Opens QuotesByCategory for a category; the tests pass pos 0 for the image list and 1 for the
     * text list.
     */
    private static QuotesByCategory open(String categoryId, int pos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuotesByCategory.class)
                .putExtra("cid", categoryId).putExtra("cname", "Category").putExtra("pos", pos);
        return Robolectric.buildActivity(QuotesByCategory.class, intent).setup().get();
    }

    private static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // 600 ms of looper time let the scroll, and any page load that reaching the end starts,
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    // A request to the server as the demo user, outside the screens under test
    private static JSONArray call(String method, String quoteId, String categoryId, String text) throws Exception {
        RequestBody body = new AppHelper(RuntimeEnvironment.getApplication()).getApiRequest(method, 1, quoteId, "", "", categoryId,
                "", "", text, "", "", "", "", "", "", "1", "", null);
        return new JSONObject(HttpUtils.post(AppConfig.apiUrl, body)).getJSONArray("QUOTES_DIARY");
    }
}
