/*
 * Opens the popular quotes from Home's view-all button and scrolls the image and text tabs to
 * their ends. A search from the text tab must then open SearchQuotes with pos 1, the tab that was
 * selected last.
 */
package app.quotes.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.example.quotesdiary.MainActivity;
import com.example.quotesdiary.SearchQuotes;
import com.louisehayquotesandaffirmations.R;

import org.junit.Test;

import testutil.AppTestBase;

public class QuotesListFragmentTest extends AppTestBase {

    @Test
    public void homeViewAllPopularPagesThePopularQuotes() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.button_all_popular).performClick();

        // The count returned here is not checked; the call only scrolls each popular list through
        // to its end.
        scrollToEnd(tabList(main, 0), "image_quotes_popular", "");
        main.findViewById(R.id.tv_tab_text).performClick();
        scrollToEnd(tabList(main, 1), "text_quotes_popular", "");

        Intent search = submitSearch(main, "peace");
        assertEquals(SearchQuotes.class.getName(), search.getComponent().getClassName());
        assertEquals(1, search.getIntExtra("pos", -1));
    }
}
