/*
 * Checks the categories screen reached from the main menu, a pager with two pages that each hold a
 * grid of categories. The names on page 0 and page 1 must come sorted by name. A search query must
 * narrow page 1's grid to the match. Tapping that row is done with a raw down/up touch pair at its
 * centre, and it must start QuotesByCategory with the category's id, name and pos.
 */
package app.quotes.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.quotesdiary.MainActivity;
import com.example.quotesdiary.QuotesByCategory;
import com.louisehayquotesandaffirmations.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testutil.AppTestBase;

public class CategoryPagerFragmentTest extends AppTestBase {

    @Test
    public void categoriesFillTheImageAndTheTextTabSortedByName() {
        MainActivity activity = openCategories();

        assertEquals(List.of("Health", "Love", "Success"), names(grid(activity, 0)));
        assertEquals(List.of("Affirmations", "Gratitude", "Self-Care"), names(grid(activity, 1)));
    }

    @Test
    public void theSearchBoxNarrowsTheGridAndATapOpensThatCategory() {
        MainActivity activity = openCategories();
        // Clicking the text tab label selects page 1, the grid the search is checked against.
        activity.findViewById(R.id.tv_tab_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar_main)).getMenu()
                .findItem(R.id.search).getActionView();
        search.setIconified(false);
        // The upper-case "GRAT" still matches Gratitude, so the filter ignores case, and false
        // means the query is typed but not submitted.
        search.setQuery("GRAT", false);
        RecyclerView grid = grid(activity, 1);
        await(() -> grid.getAdapter().getItemCount() == 1);
        // A further second of idling lets the grid lay out its single remaining row before names
        // are read from its children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("Gratitude"), names(grid));

        tap(grid, grid.getChildAt(0));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QuotesByCategory.class.getName(), next.getComponent().getClassName());
        assertEquals("6", next.getStringExtra("cid"));
        assertEquals("Gratitude", next.getStringExtra("cname"));
        assertEquals(1, next.getIntExtra("pos", -1));
    }

    private static MainActivity openCategories() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_categories);
        // Both pages must exist and hold children before either grid is read, since the pager
        // creates its page fragments only after the menu click.
        await(() -> grid(activity, 0) != null && grid(activity, 1) != null
                && grid(activity, 0).getChildCount() > 0 && grid(activity, 1).getChildCount() > 0);
        return activity;
    }

    // The category grid of a pager page, once the page exists
    private static RecyclerView grid(MainActivity activity, int page) {
        Fragment pager = activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager id plus the
        // position, e.g. page 1 of a pager with id 42 is "android:switcher:42:1".
        Fragment list = pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
        return list == null || list.getView() == null ? null : list.getView().findViewById(R.id.rv_category);
    }

    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_category)).getText().toString());
        }
        return names;
    }

    private static void tap(RecyclerView grid, View row) {
        // getLeft and getTop are relative to the grid, so this is the row's centre in the grid's
        // own coordinates.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs any work the touch queued, such as a posted click, before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
