/*
 * Shows the quotes of one category, either as a two-column grid of image quotes or as a
 * single-column list of text quotes, chosen by the "pos" extra. The first server page is fetched
 * in onCreate. Further pages are fetched as the user scrolls, until the server returns an empty
 * batch. Each batch is appended to a shared list in which null entries mark native ad slots, and
 * the adapter reads this list. The adapter is built on the first successful load, and native ads
 * are requested at that point. Later loads only notify the existing adapter. Submitting a search
 * opens a separate search screen.
 */
package com.example.quotesdiary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.quotes.adapter.ImageQuotesAdapter;
import app.quotes.adapter.QuotesTextAdapter;
import app.quotes.model.Quote;
import app.quotes.listener.QuoteCategoryListener;
import app.quote.task.CategoryQuotesTask;

import com.example.utils.AppConfig;
import com.example.utils.AppHelper;
import com.example.utils.EndlessScrollListener;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.louisehayquotesandaffirmations.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import okhttp3.RequestBody;

import java.util.ArrayList;

public class QuotesByCategory extends AppCompatActivity {
    String categoryName;
    String categoryId;
    AppHelper helper;
    /**
     * Quotes in display order, with a null inserted wherever a native ad should appear; this is
     * the list handed to the adapter.
     */
    ArrayList<Quote> quotes;
    /**
     * Only the real quotes received so far, without ad markers; its size is compared with the
     * server's total count when placing ad slots.
     */
    ArrayList<Quote> allQuotes;
    LinearLayoutManager linearLayoutManager;
    GridLayoutManager gridLayoutManager;
    Toolbar toolbar;
    CircularProgressBar progressBar;
    AppCompatButton retryButton;
    TextView emptyText;
    LinearLayout emptyLayout;
    RecyclerView recyclerView;
    QuotesTextAdapter textAdapter;
    ImageQuotesAdapter imageAdapter;
    /**
     * 0 selects the image grid and the image request action; any other value selects the text
     * list, though onDestroy releases text-adapter ads only when this is 1.
     */
    int type;
    private NativeAdsManager nativeAdsManager;
    /**
     * Stays false until the first scroll-triggered load sets it; showQuotes uses it to decide
     * between building a new adapter and notifying the existing one.
     */
    Boolean loading = false;
    /**
     * Set once the server returns an empty batch, after which scrolling only hides the adapter's
     * footer progress instead of requesting more.
     */
    Boolean reachedEnd = false;
    /**
     * Server page to request next; starts at 1 and advances only after a non-empty batch.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotes_by_cat);

        // The extras bundle must be present, or getExtras() returns null and this line throws.
        type = getIntent().getExtras().getInt("pos");
        categoryId = getIntent().getExtras().getString("cid");
        categoryName = getIntent().getExtras().getString("cname");

        if (categoryName == null) {
            categoryName = "";
        }

        toolbar = (Toolbar) findViewById(R.id.tb_quotes_by_cat);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(categoryName);

        helper = new AppHelper(this);
        helper.setupWindow(getWindow());
        helper.setupStatusBar(getWindow());

        quotes = new ArrayList<>();
        allQuotes = new ArrayList<>();

        progressBar = (CircularProgressBar) findViewById(R.id.pb_quote_by_cat);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        retryButton = (AppCompatButton) findViewById(R.id.btn_empty_try);

        recyclerView = (RecyclerView) findViewById(R.id.rv_quote_by_cat);
        recyclerView.setHasFixedSize(true);

        LinearLayout adView = (LinearLayout) findViewById(R.id.ll_adView);
        helper.showBannerAd(adView);

        if (type == 0) {
            gridLayoutManager = new GridLayoutManager(this, 2);
            // Plain quote rows, with view types below 1000, take one of the two columns. Ad rows
            // and the footer span the full grid width.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    return imageAdapter.getItemViewType(i) < 1000 && !imageAdapter.isFooter(i) ? 1 : gridLayoutManager.getSpanCount();
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);

            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int current_page, int totalItemCount) {
                    if (!reachedEnd) {
                        // The next page is fetched after a 500 ms delay. Setting loading first
                        // makes showQuotes refresh the existing adapter rather than replace it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loading = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        imageAdapter.hideProgress();
                    }
                }
            });

        } else {
            linearLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int current_page, int totalItemCount) {
                    if (!reachedEnd) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loading = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        textAdapter.hideProgress();
                    }
                }
            });
        }

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the current page; page was not advanced by the failed attempt.
                loadQuotes();
            }
        });

        loadQuotes();
    }

    /**
     * Requests up to five native ads from the configured network and hands them to whichever
     * adapter matches type. It is only called after that adapter has been created. Ad failures are
     * ignored, so the list simply shows no ads.
     */
    private void loadAds() {
        if (AppConfig.nativeAdActive) {
            if (AppConfig.nativeAdNetwork.equals("admob")) {
                AdLoader.Builder builder = new AdLoader.Builder(this, AppConfig.nativeAdUnitId);
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        try {
                            if (type == 0) {
                                imageAdapter.addAdmobAd(nativeAd);
                            } else {
                                textAdapter.addAdmobAd(nativeAd);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                AdLoader adLoader = builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                    }
                }).build();
                adLoader.loadAds(new AdRequest.Builder().build(), 5);
            } else {
                nativeAdsManager = new NativeAdsManager(this, AppConfig.nativeAdUnitId, 5);
                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        if (type == 0) {
                            imageAdapter.setAdsManager(nativeAdsManager);
                        } else {
                            textAdapter.setAdsManager(nativeAdsManager);
                        }
                    }

                    @Override
                    public void onAdError(AdError adError) {

                    }
                });
                nativeAdsManager.loadAds();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_filter).setVisible(false);
        // The search item collapses into the toolbar icon; the filter item from the shared menu is
        // hidden on this screen.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        return super.onCreateOptionsMenu(menu);
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            Intent searchIntent = new Intent(QuotesByCategory.this, SearchQuotes.class);
            searchIntent.putExtra("search", s);
            searchIntent.putExtra("pos", type);
            startActivity(searchIntent);
            // Returning false leaves the SearchView to run its default submit handling after the
            // new screen is started.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Typing is consumed without filtering; searching happens only on submit.
            return true;
        }
    };

    @Override
    public void onDestroy() {
        // Releases AdMob native ads held by the adapter that was created for this screen's type,
        // if one was ever built.
        if (type == 0 && imageAdapter != null) {
            imageAdapter.destroyAdmobAds();
        } else if (type == 1 && textAdapter != null) {
            textAdapter.destroyAdmobAds();
        }
        super.onDestroy();
    }

    /**
     * Requests the current page of quotes for categoryId. The action name is picked by type, and
     * the current user's id is sent with it, so AppConfig.currentUser must be set. Without a
     * network connection, nothing is requested and an error message is shown.
     */
    private void loadQuotes() {
        if (helper.isNetworkAvailable()) {
            RequestBody apiRequest;
            if (type == 0) {
                apiRequest = helper.getApiRequest("get_image_quotes_cat_id", page, "", "", "", categoryId, "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null);
            } else {
                apiRequest = helper.getApiRequest("get_text_quotes_cat_id", page, "", "", "", categoryId, "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null);
            }

            new CategoryQuotesTask(new QuoteCategoryListener() {
                @Override
                public void onStart() {
                    // Only the first load, while nothing is shown yet, swaps the list for the
                    // full-screen spinner; later pages rely on the adapter's footer progress.
                    if (quotes.size() == 0) {
                        quotes.clear();
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String result, String status, String message, ArrayList<Quote> quotes_arr, int quotes_count) {

                    // result "1" means a response was parsed. Status "-2" is an invalid user and
                    // "-1" is unauthorised access; other statuses carry quote data.
                    if (result.equals("1")) {
                        if (status.equals("-1") || status.equals("-2")) {
                            if (status.equals("-2")) {
                                helper.showInvalidUserDialog(message);
                            } else {
                                helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            }
                        } else {
                            if (quotes_arr.size() != 0) {

                                allQuotes.addAll(quotes_arr);
                                for (int i = 0; i < quotes_arr.size(); i++) {
                                    quotes.add(quotes_arr.get(i));
                                    if (AppConfig.nativeAdActive) {
                                        // a null entry marks a native ad slot after every maxItems quotes
                                        int adPosition = quotes.lastIndexOf(null);
                                        int remaining = quotes.size() - (adPosition + 1);
                                        // An ad slot is added when the quotes since the last null
                                        // fill a multiple of maxItems. It is not added after the
                                        // final quote of the category, which is the last item of a
                                        // batch when allQuotes has reached quotes_count. For
                                        // example, with maxItems 5, the fifth quote gives
                                        // remaining 5 and a null at index 5; quotes six to ten
                                        // give remaining 5 again and a null at index 11.
                                        if (remaining % AppConfig.maxItems == 0 && (quotes_arr.size() - 1 != i || allQuotes.size() != quotes_count)) {
                                            quotes.add(null);
                                        }
                                    }
                                }

                                // The page advances only on a non-empty batch, so a later call
                                // fetches the next page.
                                page++;
                                showQuotes();
                            } else {
                                reachedEnd = true;

                                // If the very first page is empty, no adapter exists yet; the
                                // catch absorbs the resulting failure.
                                try {
                                    if (type == 0) {
                                        imageAdapter.hideProgress();
                                    } else {
                                        textAdapter.hideProgress();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                showListOrEmpty(true, getString(R.string.err_no_quotes_found));
                            }
                        }
                    } else {
                        showListOrEmpty(false, getString(R.string.err_server));
                    }

                    // The spinner is hidden on every response path, including errors.
                    progressBar.setVisibility(View.GONE);
                }
            }, apiRequest).execute();
        } else {
            showListOrEmpty(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * With result false the message is always shown. With result true the message is shown only
     * when nothing has been loaded, so an empty later page keeps the existing list visible.
     */
    private void showListOrEmpty(Boolean result, String msg) {
        if (!result || quotes.size() <= 0) {
            emptyText.setText(msg);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showQuotes() {
        // The first successful load builds the adapter over the shared lists and starts ad
        // loading. Scroll loads, with loading true, reuse it.
        if (!loading) {
            if (type == 0) {
                imageAdapter = new ImageQuotesAdapter(this, false, quotes, allQuotes);
                recyclerView.setAdapter(imageAdapter);
            } else {
                textAdapter = new QuotesTextAdapter(this, false, quotes, allQuotes);
                recyclerView.setAdapter(textAdapter);
            }
            loadAds();
        } else {
            if (type == 0) {
                imageAdapter.notifyDataSetChanged();
            } else {
                textAdapter.notifyDataSetChanged();
            }
        }
        showListOrEmpty(true, getString(R.string.err_no_quotes_found));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from a push notification, the push flags are reset and the
        // main screen is started in its place, so back does not leave the app.
        if (AppConfig.isFromPush) {
            AppConfig.isFromPush = false;
            AppConfig.defaultId = "0";
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

}
