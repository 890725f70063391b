/*
 * Covers QuoteDetailsImage from three starting points. Liking a favourite must update the row in
 * the Favourites list it came from. Saving asks for storage permission and writes the image where
 * My Collection lists it. Deleting an uploaded own quote removes it from the server and from My
 * Quotes. Intents go through a parcel round trip, so the details screen works on copies of the
 * quotes.
 */
package com.example.quotesdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.quotes.model.Quote;
import app.quotes.ui.LatestQuotesFragment;

import com.example.utils.AppConfig;
import com.example.utils.AppHelper;
import com.example.utils.HttpUtils;
import com.louisehayquotesandaffirmations.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testutil.AppTestBase;

public class QuoteDetailsImageTest extends AppTestBase {

    @Test
    public void likeInDetailsReachesTheOpeningListThroughTheEvent() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_favourites);
        RecyclerView rows = imageTab(main);
        await(() -> rows.findViewHolderForAdapterPosition(0) != null);
        // The first row's like count before the like, kept to see when the count changes.
        String before = likeText(rows.findViewHolderForAdapterPosition(0).itemView);

        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The screen gets a parcelled copy, so its quote is not the object the list holds, and the
        // list learns of the like only through the event.
        QuoteDetailsImage screen = Robolectric.buildActivity(QuoteDetailsImage.class, nextStartedCopy()).setup().get();
        TextView count = screen.findViewById(R.id.tv_details_like);
        screen.findViewById(R.id.iv_details_like).performClick();
        await(() -> !count.getText().toString().equals(before));

        // The first row of the list must then come to show the same count as the details screen.
        await(() -> rows.findViewHolderForAdapterPosition(0) != null
                && count.getText().toString().equals(likeText(rows.findViewHolderForAdapterPosition(0).itemView)));
    }

    @Test
    public void saveAsksForStorageThenPutsTheImageWhereMyCollectionFindsIt() {
        // Opens the image list (pos 0) of category 1.
        Intent category = new Intent(RuntimeEnvironment.getApplication(), QuotesByCategory.class)
                .putExtra("cid", "1").putExtra("cname", "Love").putExtra("pos", 0);
        QuotesByCategory list = Robolectric.buildActivity(QuotesByCategory.class, category).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_quote_by_cat);
        await(() -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = nextStartedCopy();
        // The extras carry the whole quote list together with the tapped position.
        Quote quote = ((ArrayList<Quote>) details.getSerializableExtra("arr")).get(details.getIntExtra("pos", -1));
        QuoteDetailsImage screen = Robolectric.buildActivity(QuoteDetailsImage.class, details).setup().get();

        // Without the permission, the first press only requests WRITE_EXTERNAL_STORAGE.
        screen.findViewById(R.id.btn_details_save).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, a second press saves the image and confirms with the
        // saved toast.
        screen.findViewById(R.id.btn_details_save).performClick();
        await(() -> screen.getString(R.string.saved).equals(ShadowToast.getTextOfLatestToast()));

        // Opening the first image in the whole-folder tab of My Collection passes every listed
        // path in the "array" extra.
        myCollectionTab(1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_my).performClick();
        // The saved file is named quote_<id>.jpg after the quote's id.
        assertTrue(nextStartedCopy().getStringArrayListExtra("array").stream().anyMatch(path -> path.endsWith("/quote_" + quote.getId() + ".jpg")));
    }

    @Test
    public void deletingAnOwnQuoteRemovesItOnTheServerAndFromMyQuotes() throws Exception {
        signIn();
        // A temp file that begins with the PNG signature is uploaded as an image quote, so My
        // Quotes has at least one own quote to delete.
        File image = File.createTempFile("upload", ".png");
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        HttpUtils.post(AppConfig.apiUrl, new AppHelper(RuntimeEnvironment.getApplication()).getApiRequest("upload_image_quote",
                0, "", "", "", "3", "", "test", "", "", "", "", "", "", "", "1", "", image));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_my_quotes);
        // Lets the menu's fragment transaction run before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = main.findViewById(R.id.rv_latest);
        await(() -> rows.findViewHolderForAdapterPosition(0) != null);
        int shown = rows.getAdapter().getItemCount();

        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = nextStartedCopy();
        Quote quote = ((ArrayList<Quote>) details.getSerializableExtra("arr")).get(details.getIntExtra("pos", -1));
        QuoteDetailsImage screen = Robolectric.buildActivity(QuoteDetailsImage.class, details).setup().get();
        screen.findViewById(R.id.btn_details_delete).performClick();
        // The screen finishes once the delete has completed.
        await(screen::isFinishing);

        // The list that opened the details loses exactly one row.
        assertEquals(shown - 1, rows.getAdapter().getItemCount());
        // The server's image quote listing must no longer contain the deleted id.
        assertFalse(myQuotesOnServer().contains("\"id\":\"" + quote.getId() + "\""));
    }

    /**
     * Returns the raw text of the server's get_image_quotes response, which the test searches for
     * an id.
     */
    private static String myQuotesOnServer() {
        return HttpUtils.post(AppConfig.apiUrl, new AppHelper(RuntimeEnvironment.getApplication()).getApiRequest("get_image_quotes",
                1, "", "", "", "", "", "", "", "", "", "", "", "", "", "1", "", null));
    }

    /** The started activity's intent as it arrives in another process: extras parcelled, quotes copied. */
    private static Intent nextStartedCopy() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        // Writing the intent into a Parcel and reading it back creates new objects for the extras.
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel so the intent is read from the start of what was written.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    private static String likeText(View row) {
        return ((TextView) row.findViewById(R.id.tv_like_image)).getText().toString();
    }

    private static RecyclerView imageTab(MainActivity main) {
        // Idles first, so the Favourites fragment and its child tabs exist.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            // The tab whose "someInt" argument is 0 is the image tab.
            if (f instanceof LatestQuotesFragment && f.getArguments().getInt("someInt") == 0) {
                return f.getView().findViewById(R.id.rv_latest);
            }
        }
        throw new AssertionError("no image tab");
    }
}
