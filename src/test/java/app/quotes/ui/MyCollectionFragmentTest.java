/*
 * Checks the My Collection screen against real files that are written under external storage
 * before each test. One image goes in the "My Quotes" subfolder and one in the app folder itself.
 * Tab 0 lists only that subfolder and tab 1 the whole app folder. The tests cover a rescan on
 * resume, a scan after the screen was left, deleting behind a confirmation dialog, opening the
 * detail pager and sharing through a FileProvider.
 */
package app.quotes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.quotesdiary.MyCollectionDetail;
import com.louisehayquotesandaffirmations.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testutil.AppTestBase;

public class MyCollectionFragmentTest extends AppTestBase {

    private File appFolder;
    private File myQuote;
    private File savedQuote;

    /**
     * Runs before each test, so both one-byte files exist when the screen first scans.
     */
    @Before
    public void saveTwoImages() throws Exception {
        appFolder = new File(Environment.getExternalStorageDirectory(), "Affirmation Quotes");
        myQuote = new File(appFolder, "My Quotes/mine.png");
        savedQuote = new File(appFolder, "saved.jpg");
        // The subfolder must exist before the file inside it can be written.
        myQuote.getParentFile().mkdirs();
        Files.write(myQuote.toPath(), new byte[]{1});
        Files.write(savedQuote.toPath(), new byte[]{2});
    }

    @Test
    public void myQuotesTabShowsItsFolderAndTheOtherTabTheWholeAppFolder() {
        assertEquals(1, myCollectionTab(0).getAdapter().getItemCount());
        // The count is two because the whole-folder listing also takes in the image inside the My
        // Quotes subfolder.
        assertEquals(2, myCollectionTab(1).getAdapter().getItemCount());
    }

    @Test
    public void rescanOnResumeChangesTheGridOnlyFromTheMainThreadAndARebuiltViewShowsItToo() {
        RecyclerView rows = myCollectionTab(1);
        Fragment page = FragmentManager.findFragment(rows);
        FragmentManager pages = page.getParentFragmentManager();
        // With this file gone, the whole-folder tab should find one image on its next scan.
        savedQuote.delete();
        // Capping the page at STARTED and then lifting it to RESUMED takes it through a pause and
        // a resume, and the resume starts the rescan.
        pages.beginTransaction().setMaxLifecycle(page, Lifecycle.State.STARTED).commitNow();
        pages.beginTransaction().setMaxLifecycle(page, Lifecycle.State.RESUMED).commitNow();
        // the scan has ended on its worker thread; its result waits for the main thread
        AtomicBoolean scanned = new AtomicBoolean();
        // The serial executor runs its tasks one at a time in the order they were submitted, so
        // when this marker runs, every task queued ahead of it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> scanned.set(true));
        while (!scanned.get()) {
            Thread.yield();
        }
        // The grid still shows the old two rows until the main looper delivers the result.
        assertEquals(2, rows.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getAdapter().getItemCount());

        // Detaching and re-attaching destroys and recreates the page's view, so the new
        // RecyclerView must show the rescanned count by itself.
        pages.beginTransaction().detach(page).commitNow();
        pages.beginTransaction().attach(page).commitNow();
        await(() -> {
            RecyclerView rebuilt = page.getView().findViewById(R.id.recyclerView_myCollection);
            return rebuilt.getAdapter() != null && rebuilt.getAdapter().getItemCount() == 1;
        });
    }

    @Test
    public void aScanThatEndsAfterTheScreenWasLeftStillReadsTheFolder() {
        MyCollectionFragment page = (MyCollectionFragment) FragmentManager.findFragment(myCollectionTab(0));
        // Going Home replaces the collection screen, and the page loses its activity.
        shadowOf(page.requireActivity()).clickMenuItem(R.id.menu_home);
        shadowOf(Looper.getMainLooper()).idle();
        // what its background scan runs, now that the page has no activity
        assertEquals(1, page.loadImagePaths().size());
    }

    @Test
    public void deleteAsksFirstCancelKeepsFileAndRowConfirmRemovesBoth() {
        RecyclerView rows = myCollectionTab(0);
        // Tapping delete only opens a confirmation dialog, and Cancel must keep both the file and
        // its row.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_my_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(myQuote.exists());
        assertEquals(1, rows.getAdapter().getItemCount());

        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_my_delete).performClick();
        // The file stays on disk until the dialog is confirmed.
        assertTrue(myQuote.exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming deletes the file on disk and removes its row, which leaves the tab empty.
        assertFalse(myQuote.exists());
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void tapOpensTheDetailAtThatImage() {
        RecyclerView rows = myCollectionTab(1);
        // Taps the second image of the whole-folder tab; the detail pager must open at that same
        // index, over both images.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_my).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyCollectionDetail.class.getName(), intent.getComponent().getClassName());

        MyCollectionDetail detail = Robolectric.buildActivity(MyCollectionDetail.class, intent).setup().get();
        ViewPager pager = detail.findViewById(R.id.vp_my_detail);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void shareSendsTheFileThroughTheFileProvider() {
        RecyclerView rows = myCollectionTab(0);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_my_share).performClick();
        // Share starts a chooser, and the chooser wraps the ACTION_SEND intent.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.louisehayquotesandaffirmations.fileprovider", uri.getAuthority());
        // The content URI keeps the file's path under the app folder.
        assertTrue(uri.getPath().endsWith("/My Quotes/mine.png"));
    }
}
