/*
 * Drives the Favourites screen of the main activity. A signed-in user sees their favourite quotes
 * in both the image tab and the text tab, and a search submitted there opens SearchQuotes. A
 * signed-out user sees the empty-state message instead.
 */
package app.quotes.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.quotesdiary.MainActivity;
import com.example.quotesdiary.SearchQuotes;
import com.louisehayquotesandaffirmations.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import testutil.AppTestBase;

public class LatestQuotesFragmentTest extends AppTestBase {

    @Test
    public void favouritesListOnlyTheUsersFavourites() throws Exception {
        signIn();
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_favourites);

        // The first tab's list is scrolled through to its end and must hold three image
        // favourites.
        assertEquals(3, scrollToEnd(tabList(main, 0), "get_favourite_list", "image"));
        // Tapping the text tab label switches to tab 1, whose list is read next.
        main.findViewById(R.id.tv_tab_text).performClick();
        RecyclerView texts = tabList(main, 1);
        assertEquals(3, scrollToEnd(texts, "get_favourite_list", "text"));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // A row has a view holder only once it is scrolled into view and the main looper has
            // run the pending layout, so each position is scrolled to and idled before it is read.
            texts.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            shown.add(((TextView) texts.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_quote)).getText().toString());
        }
        // the demo user's text favourites in data.json (quotes 13, 16, 20)
        assertEquals(Arrays.asList("I am worthy of love and I welcome it into my life.", "I am at peace with who I am.",
                "My needs matter and I meet them gently."), shown);

        Intent search = submitSearch(main, "peace");
        assertEquals(SearchQuotes.class.getName(), search.getComponent().getClassName());
        // The pos extra is 1, the index of the text tab selected above.
        assertEquals(1, search.getIntExtra("pos", -1));
    }

    @Test
    public void loggedOutFavouritesAreEmpty() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_favourites);
        RecyclerView list = tabList(main, 0);
        // The empty-state view sits beside the list in the same parent.
        View empty = ((View) list.getParent()).findViewById(R.id.ll_empty);
        // Loading without a user finishes asynchronously, so the test waits for the empty view to
        // show.
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.err_no_quotes_found),
                ((TextView) empty.findViewById(R.id.tv_empty)).getText().toString());
    }
}
