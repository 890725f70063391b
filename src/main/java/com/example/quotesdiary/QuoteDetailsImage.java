/*
 * Shows the serialized quote list as pages in a pager and keeps the like icon and count in step
 * with whichever page is current. Subclasses change only how a page is built (pageView) and how
 * sharing works (share); they set type before onCreate, because type names the like API method and
 * tags the posted events. Like and delete send a StatusTask request built by AppHelper. On a
 * success status the local list changes first, then ItemRegistry is rewritten from it, then a
 * sticky event is posted. Saving downloads the image URL into external storage on a background
 * thread.
 */
package com.example.quotesdiary;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.CategoryInfo;
import app.model.CategoryWrapper;
import app.model.EventBusHolder;
import app.quote.listener.ImageUploadCallback;
import app.quote.task.StatusTask;
import app.quotes.model.Quote;

import com.example.utils.AppConfig;
import com.example.utils.AppHelper;
import com.example.utils.ExtendedViewPager;
import com.example.utils.ItemRegistry;
import com.louisehayquotesandaffirmations.R;
import com.squareup.picasso.Picasso;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Pages through the image quotes handed over in "arr" from "pos". Like, share, save and delete
 * (own quotes, "user") act on the current page; changes go back to the lists through ItemRegistry
 * and sticky events. QuoteDetailsText is its text twin.
 */
public class QuoteDetailsImage extends AppCompatActivity {
    /**
     * "image" here gives the like method "get_image_like" and the type carried by CategoryInfo and
     * CategoryWrapper events; QuoteDetailsText replaces it with "text".
     */
    protected String type = "image";
    /**
     * The list this screen edits: pager pages, the like display and the delete index are all
     * positions in it.
     */
    ArrayList<Quote> quotes;
    AppHelper helper;
    ExtendedViewPager pager;
    ImageView likeIcon;
    TextView likeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_details);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        helper = new AppHelper(this);
        // A copy: the opening list stays as it was until it reads the event.
        quotes = new ArrayList<>((ArrayList<Quote>) getIntent().getSerializableExtra("arr"));
        likeIcon = (ImageView) findViewById(R.id.iv_details_like);
        likeCount = (TextView) findViewById(R.id.tv_details_like);

        pager = (ExtendedViewPager) findViewById(R.id.vp_details);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return quotes.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pageView(container, quotes.get(position));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // The current item is set before the page listener is added, so no onPageSelected fires
        // for the opening page; the direct showLike call below covers it.
        pager.setCurrentItem(getIntent().getIntExtra("pos", 0));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showLike();
            }
        });
        showLike();

        likeIcon.setOnClickListener(view -> {
            // Without a login the tap opens the login screen instead of sending a request, so
            // toggleLike always has a current user id to send.
            if (AppConfig.isLogged) {
                toggleLike(pager.getCurrentItem());
            } else {
                helper.openLogin();
            }
        });
        // Share and save read the page that is current at tap time, not the one shown when the
        // screen opened.
        findViewById(R.id.btn_details_share).setOnClickListener(view -> share(quotes.get(pager.getCurrentItem())));
        findViewById(R.id.btn_details_save).setOnClickListener(view -> saveImage(quotes.get(pager.getCurrentItem())));
        // The delete button is shown and wired only when the "user" extra is true; otherwise it
        // keeps its layout visibility.
        if (getIntent().getBooleanExtra("user", false)) {
            findViewById(R.id.btn_details_delete).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_details_delete).setOnClickListener(view -> deleteQuote(pager.getCurrentItem()));
        }
    }

    /**
     * Builds one page for instantiateItem, which attaches it, so the returned view must not
     * already have a parent.
     */
    protected View pageView(ViewGroup container, Quote quote) {
        ImageView image = (ImageView) getLayoutInflater().inflate(R.layout.layout_details_image, container, false);
        Picasso.get().load(quote.getImage()).placeholder(R.drawable.placeholder).into(image);
        return image;
    }

    protected void share(Quote quote) {
        helper.handleImageAction("share", quote.getImage(), quote.getId());
    }

    /**
     * getTotalLikes must hold a number, or parseDouble throws; for example "1500" is shown as 1.5K
     * by formatNumber.
     */
    private void showLike() {
        Quote quote = quotes.get(pager.getCurrentItem());
        likeIcon.setImageResource(quote.isLiked() ? R.mipmap.ic_like_grey_hover : R.mipmap.ic_like_grey);
        likeCount.setText(helper.formatNumber(Double.parseDouble(quote.getTotalLikes())));
    }

    /**
     * Asks the server for the opposite state: "1" when the quote is not yet liked, "0" when it is.
     * The reply's flag, not the request, decides the new state; for example a count of "5" with
     * flag "1" becomes "6" and the quote is marked liked.
     */
    private void toggleLike(final int position) {
        if (helper.isNetworkAvailable()) {
            final Quote quote = quotes.get(position);
            String liked;
            if (!quote.isLiked()) {
                liked = "1";
            } else {
                liked = "0";
            }

            new StatusTask(new ImageUploadCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String status, String flag, String message) {
                    // Any status other than "1" leaves the quote, the registry and the screen
                    // unchanged, and shows no message.
                    if (status.equals("1")) {
                        String count;
                        if (flag.equals("1")) {
                            count = String.valueOf(Integer.parseInt(quote.getTotalLikes()) + 1);
                            quote.setLiked(true);
                        } else {
                            count = String.valueOf(Integer.parseInt(quote.getTotalLikes()) - 1);
                            quote.setLiked(false);
                        }
                        quote.setTotalLikes(count);
                        updateRegistry(quote, false);
                        // Posted sticky, so a list screen that subscribes later still receives the
                        // latest change; position indexes this screen's list.
                        EventBusHolder.getBus().postSticky(new CategoryInfo(quote.isLiked(), position, count, quote.getId(), type));
                        showLike();
                        helper.showToast(message);
                    }
                }
            }, helper.getApiRequest("get_" + type + "_like", 0, quote.getId(), "", liked, "", "", "", "", "", "", "", "", "", "",
                    AppConfig.currentUser.getId(), "", null)).execute();
        } else {
            helper.showToast(getString(R.string.err_internet_not_conn));
        }
    }

    /**
     * On status "1" the message is always shown, but only a flag of "1" removes the quote, updates
     * the registry, posts the event and closes the screen.
     */
    private void deleteQuote(final int position) {
        final Quote quote = quotes.get(position);
        new StatusTask(new ImageUploadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(String status, String flag, String message) {
                if (status.equals("1")) {
                    helper.showToast(message);
                    if (flag.equals("1")) {
                        // Removed before updateRegistry so that the registry's first list, copied
                        // from quotes, no longer contains the quote.
                        quotes.remove(position);
                        updateRegistry(quote, true);
                        EventBusHolder.getBus().postSticky(new CategoryWrapper(quote, position, type));
                        finish();
                    }
                }
            }
        }, helper.getApiRequest("delete_quote", 0, quote.getId(), "", "", "", "", "", "", "", "", "", "", "", "",
                AppConfig.currentUser.getId(), "", null)).execute();
    }

    /**
     * The registry gets this screen's list, and the displayed row of the quote is replaced, or
     * removed when the quote was deleted.
     */
    private void updateRegistry(Quote quote, boolean deleted) {
        // The first list is replaced wholesale with this screen's current list, including any like
        // changes and removals.
        ItemRegistry.getInstance().getFirstList().clear();
        ItemRegistry.getInstance().getFirstList().addAll(quotes);
        ArrayList<Quote> shown = ItemRegistry.getInstance().getSecondList();
        for (int i = 0; i < shown.size(); i++) {
            // Rows are matched by id and null rows are skipped; the break stops at the first
            // match, which also keeps removal inside the loop from shifting later indexes.
            if (shown.get(i) != null && shown.get(i).getId().equals(quote.getId())) {
                if (deleted) {
                    shown.remove(i);
                } else {
                    shown.set(i, quote);
                }
                break;
            }
        }
    }

    /**
     * Saves into the app folder that My Collection scans. Without the storage permission it is
     * asked for and the user taps again, as on the upload form.
     */
    private void saveImage(final Quote quote) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 102 asks for the permission; returning here means nothing is downloaded
            // on this tap.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
            return;
        }
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Runs off the main thread because it opens a network stream; try-with-resources
                // closes the stream on success and on failure.
                try (InputStream in = new URL(quote.getImage()).openStream()) {
                    // FileUtils creates the app-named folder if it is missing and overwrites an
                    // earlier "quote_<id>.jpg", so saving the same quote twice keeps a single
                    // file.
                    FileUtils.copyInputStreamToFile(in, new File(Environment.getExternalStorageDirectory()
                            + File.separator + getString(R.string.app_name), "quote_" + quote.getId() + ".jpg"));
                    return getString(R.string.saved);
                } catch (Exception e) {
                    e.printStackTrace();
                    return getString(R.string.err_server);
                }
            }

            @Override
            protected void onPostExecute(String message) {
                helper.showToast(message);
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen, returning to whatever screen opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
