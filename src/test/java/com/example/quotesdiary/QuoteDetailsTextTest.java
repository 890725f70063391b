/*
 * Opens the text quotes of a category in QuotesByCategory and taps the second row to open
 * QuoteDetailsText. The pager must start on that quote and page on to the next one along with its
 * like count. Liking while logged out must send the user to LoginActivity.
 */
package com.example.quotesdiary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.louisehayquotesandaffirmations.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testutil.AppTestBase;

public class QuoteDetailsTextTest extends AppTestBase {

    @Test
    public void opensAtTappedQuotePagesToNextAndSendsLoggedOutLikeToLogin() {
        // The text list of a category, as CategoryListFragment opens it.
        Intent category = new Intent(RuntimeEnvironment.getApplication(), QuotesByCategory.class)
                .putExtra("cid", "4").putExtra("cname", "Love").putExtra("pos", 1);
        QuotesByCategory list = Robolectric.buildActivity(QuotesByCategory.class, category).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_quote_by_cat);
        // Row 2 must be bound as well, because its text is compared after paging.
        await(() -> rows.getAdapter() != null && rows.findViewHolderForAdapterPosition(2) != null);

        // The tap lands on the ll_text view of the row at position 1.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_text).performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        QuoteDetailsText screen = Robolectric.buildActivity(QuoteDetailsText.class, details).setup().get();
        ViewPager pager = screen.findViewById(R.id.vp_details);
        assertEquals(rowText(rows, 1), pageText(pager));

        // Jumps straight to page 2 without smooth scrolling.
        pager.setCurrentItem(2, false);
        // The shown page is read from the pager's children, so the test waits until layout brings
        // page 2 into view.
        await(() -> rowText(rows, 2).equals(pageText(pager)));
        assertEquals(((TextView) rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_like_text)).getText(),
                ((TextView) screen.findViewById(R.id.tv_details_like)).getText());

        // No user is signed in here, so the like opens LoginActivity.
        screen.findViewById(R.id.iv_details_like).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the quote text of a bound row in the category list.
     */
    private static String rowText(RecyclerView rows, int position) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_quote)).getText().toString();
    }

    /** The text of the page the pager shows now. */
    private static String pageText(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The current page is the child whose left edge sits at the pager's scroll offset.
            if (page.getLeft() == pager.getScrollX()) {
                return ((TextView) page).getText().toString();
            }
        }
        // Returns null when no child lines up with the scroll offset.
        return null;
    }
}
