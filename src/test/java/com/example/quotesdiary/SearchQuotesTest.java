package com.example.quotesdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.quotes.adapter.ImageQuotesAdapter;

import com.louisehayquotesandaffirmations.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testutil.AppTestBase;

public class SearchQuotesTest extends AppTestBase {

    @Test
    public void aSearchFromACategoryListsTheMatchingQuotesOfItsKindOnly() {
        RecyclerView list = submit(1, "myself").findViewById(R.id.rv_search);
        await(() -> list.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_quote);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        assertEquals(List.of("I forgive myself and set myself free.", "Rest is part of the work. I give myself time."), texts);

        // The image quotes tagged "health" (one text quote is tagged so too)
        RecyclerView grid = submit(0, "health").findViewById(R.id.rv_search);
        await(() -> grid.getAdapter() != null);
        assertTrue(grid.getAdapter() instanceof ImageQuotesAdapter);
        assertEquals(4 + 1, grid.getAdapter().getItemCount());

        SearchQuotes none = submit(1, "nothing like this");
        TextView empty = none.findViewById(R.id.tv_search_empty);
        await(() -> empty.getText().length() > 0);
        assertEquals(none.getString(R.string.err_no_quotes_found), empty.getText().toString());
    }

    // Submits the query in the search box of an image (0) or text (1) category and opens the screen it starts
    private static SearchQuotes submit(int pos, String query) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuotesByCategory.class)
                .putExtra("cid", pos == 0 ? "1" : "4").putExtra("cname", "Category").putExtra("pos", pos);
        QuotesByCategory category = Robolectric.buildActivity(QuotesByCategory.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SearchView box = (SearchView) ((Toolbar) category.findViewById(R.id.tb_quotes_by_cat)).getMenu()
                .findItem(R.id.search).getActionView();
        box.setQuery(query, true);
        Intent next = shadowOf(category).getNextStartedActivity();
        assertEquals(SearchQuotes.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SearchQuotes.class, next).setup().get();
    }
}
