/*
 * Opens the search screen the way a user does, from the search box of a category screen, and
 * checks what it lists against the API server's data. submit builds QuotesByCategory for an image
 * or text category and submits the query. It then checks that a SearchQuotes start was requested
 * and builds that activity from the recorded intent. The tests cover text matches in order, image
 * matches with their adapter, the empty-result message, and paging through more matches than one
 * page holds.
 */
package com.example.quotesdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.quotes.adapter.ImageQuotesAdapter;

import com.example.utils.AppConfig;
import com.example.utils.AppHelper;
import com.example.utils.HttpUtils;
import com.louisehayquotesandaffirmations.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testutil.AppTestBase;

public class SearchQuotesTest extends AppTestBase {

    @Test
    public void aSearchFromACategoryListsTheMatchingQuotesOfItsKindOnly() {
        // Position 1 opens text category "4", so only text quotes should match.
        RecyclerView list = submit(1, "myself").findViewById(R.id.rv_search);
        await(() -> list.getAdapter() != null);
        // The extra 100 ms of looper time lets the list lay out its rows before its children are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_quote);
            // Rows without a tv_quote view are skipped, so only quote texts are collected.
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        assertEquals(List.of("I forgive myself and set myself free.", "Rest is part of the work. I give myself time."), texts);

        // The image quotes tagged "health" (one text quote is tagged so too)
        RecyclerView grid = submit(0, "health").findViewById(R.id.rv_search);
        await(() -> grid.getAdapter() != null);
        assertTrue(grid.getAdapter() instanceof ImageQuotesAdapter);
        // Four matching image quotes plus one extra row, the same n + 1 count as the other lists
        // here.
        assertEquals(4 + 1, grid.getAdapter().getItemCount());

        SearchQuotes none = submit(1, "nothing like this");
        TextView empty = none.findViewById(R.id.tv_search_empty);
        // The empty message is filled in by the search reply, so the test waits until it has text.
        await(() -> empty.getText().length() > 0);
        assertEquals(none.getString(R.string.err_no_quotes_found), empty.getText().toString());
    }

    @Test
    public void aSearchWithMoreMatchesThanOnePageShowsThemAllOnceScrolledToTheEnd() throws Exception {
        // Every text quote holds an "i": the server counts them all in "num" and sends 10 a page
        RequestBody request = new AppHelper(RuntimeEnvironment.getApplication()).getApiRequest("text_quotes_search", 1, "", "i",
                "", "", "", "", "", "", "", "", "", "", "", "", "", null);
        // The count of all matches sits in "num" of element 1 of QUOTES_DIARY in the page 1 reply.
        int total = new JSONObject(HttpUtils.post(AppConfig.apiUrl, request)).getJSONArray("QUOTES_DIARY").getJSONObject(1).getInt("num");
        assertTrue(total > 10);

        RecyclerView list = submit(1, "i").findViewById(R.id.rv_search);
        await(() -> list.getAdapter() != null);
        // The first page holds 10 quotes, plus the trailing row.
        assertEquals(10 + 1, list.getAdapter().getItemCount());
        // Scrolling to the trailing row at position 10 loads further pages until all total matches
        // are shown.
        list.scrollToPosition(10);
        await(() -> list.getAdapter().getItemCount() == total + 1);
        list.scrollToPosition(total);
        // Once the end is reached, the spinner in the trailing row at position total is hidden.
        await(() -> list.findViewHolderForAdapterPosition(total) != null
                && list.findViewHolderForAdapterPosition(total).itemView.findViewById(R.id.pb).getVisibility() == View.GONE);
        assertEquals(total + 1, list.getAdapter().getItemCount());
    }

    // Submits the query in the search box of an image (0) or text (1) category and opens the screen it starts
    private static SearchQuotes submit(int pos, String query) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuotesByCategory.class)
                .putExtra("cid", pos == 0 ? "1" : "4").putExtra("cname", "Category").putExtra("pos", pos);
        QuotesByCategory category = Robolectric.buildActivity(QuotesByCategory.class, intent).setup().get();
        // Pending main-looper work is run before the toolbar's menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        SearchView box = (SearchView) ((Toolbar) category.findViewById(R.id.tb_quotes_by_cat)).getMenu()
                .findItem(R.id.search).getActionView();
        box.setQuery(query, true);
        Intent next = shadowOf(category).getNextStartedActivity();
        assertEquals(SearchQuotes.class.getName(), next.getComponent().getClassName());
        // Robolectric only records started activities, so the search screen is built from the
        // recorded intent.
        return Robolectric.buildActivity(SearchQuotes.class, next).setup().get();
    }
}
