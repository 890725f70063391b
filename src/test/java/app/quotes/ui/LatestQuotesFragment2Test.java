/*
 * Checks the text-quote list opened by the home screen's view-all text button, which tabList
 * reaches as tab 1. openLatestTexts clicks the button and awaits row 0, and rowText reads a
 * TextView from that row. The tests compare the rows with "text_quotes_latest" data from the
 * server, check that a like moves the count by one both on screen and on the server, and check
 * that a logged-out like opens LoginActivity.
 */
package app.quotes.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.quotesdiary.LoginActivity;
import com.example.quotesdiary.MainActivity;
import com.example.quotesdiary.SearchQuotes;
import com.louisehayquotesandaffirmations.R;

import org.json.JSONObject;
import org.junit.Test;

import testutil.AppTestBase;

public class LatestQuotesFragment2Test extends AppTestBase {

    private static RecyclerView openLatestTexts(MainActivity main) {
        main.findViewById(R.id.button_all_text).performClick();
        RecyclerView list = tabList(main, 1);
        // A view holder at position 0 means the first page has been bound.
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    private static String rowText(RecyclerView list, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void homeViewAllTextPagesTheLatestTextQuotes() throws Exception {
        MainActivity main = startMain();
        RecyclerView list = openLatestTexts(main);
        assertEquals(serverPage("text_quotes_latest", 1, "").get(0).getString("quote"), rowText(list, R.id.tv_quote));

        scrollToEnd(list, "text_quotes_latest", "");

        Intent search = submitSearch(main, "love");
        assertEquals(SearchQuotes.class.getName(), search.getComponent().getClassName());
        assertEquals("love", search.getStringExtra("search"));
        // The search started from this list carries pos 1, the same index tabList used to find the
        // list.
        assertEquals(1, search.getIntExtra("pos", -1));
    }

    @Test
    public void likeFromATextRowChangesTheCountOnTheServer() throws Exception {
        signIn();
        RecyclerView list = openLatestTexts(startMain());
        String quote = rowText(list, R.id.tv_quote);
        int before = Integer.parseInt(rowText(list, R.id.tv_like_text));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_text_like).performClick();
        await(() -> Integer.parseInt(rowText(list, R.id.tv_like_text)) != before);

        int after = Integer.parseInt(rowText(list, R.id.tv_like_text));
        // A like and an unlike both move the count by exactly one, so the direction is not
        // asserted.
        assertEquals(1, Math.abs(after - before));
        for (JSONObject q : serverPage("text_quotes_latest", 1, "")) {
            // Rows are matched by quote text, and a matching server row must hold the count now on
            // screen.
            if (q.getString("quote").equals(quote)) assertEquals(after, q.getInt("quotes_likes"));
        }
    }

    @Test
    public void likeWhenLoggedOutOpensLogin() {
        MainActivity main = startMain();
        RecyclerView list = openLatestTexts(main);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_text_like).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
