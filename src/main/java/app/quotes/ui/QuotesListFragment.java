/*
 * Shows a paged list of popular quotes, either as a two-column image grid (listType 0) or as a
 * text list. onCreateView reads the list type, installs a layout manager and an endless-scroll
 * listener, and calls loadQuotes. loadQuotes requests the current page, appends the results to
 * quotes and displayItems, and calls setupAdapter, which builds the adapter on the first load and
 * only refreshes it afterwards. The fields page, loadingMore and reachedEnd carry the paging state
 * between these calls. Between onStart and onStop the fragment receives sticky bus events, which
 * can replace both lists from ItemRegistry.
 */
package app.quotes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.EventBusHolder;
import app.model.CategoryInfo;
import app.quote.task.CategoryQuotesTask;
import app.quotes.listener.QuoteCategoryListener;
import app.quotes.adapter.ImageQuotesAdapter;
import app.quotes.adapter.QuotesTextAdapter;
import app.quotes.model.Quote;

import com.example.quotesdiary.SearchQuotes;
import com.example.utils.AppConfig;
import com.example.utils.AppHelper;
import com.example.utils.EndlessScrollListener;
import com.example.utils.ItemRegistry;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuotesListFragment extends Fragment {
    private RecyclerView recyclerView;
    private AppHelper quotesApi;
    /**
     * 0 selects the image path, and any other value selects the text path in most places. onPause
     * and onLikeChange act for text only when the value is exactly 1.
     */
    private int listType;
    /**
     * quotes holds only the fetched quotes, in server order. displayItems holds the same quotes
     * with a null inserted wherever an ad slot goes, and both adapters receive both lists.
     */
    private ArrayList<Quote> displayItems, quotes;
    private ImageQuotesAdapter imageAdapter;
    private QuotesTextAdapter textAdapter;
    /**
     * loadingMore starts false and is set true by the first scroll-triggered load, and nothing
     * resets it. reachedEnd is set once a page comes back empty, and it stops further scroll
     * loads.
     */
    private Boolean loadingMore = false, reachedEnd = false;
    private NativeAdsManager adsManager;
    /**
     * This is the next page to request. It starts at 1 and goes up only after a non-empty page, so
     * a retry asks for the same page again.
     */
    private int page = 1;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private CircularProgressBar progressBar;
    private LinearLayout emptyLayout;
    private AppCompatButton retryButton;
    private TextView emptyText;

    /**
     * The message is shown when status is false or nothing has been loaded. For example, a true
     * status with an empty displayItems still shows the message, and the list is shown only when
     * the status is true and displayItems has items.
     */
    private void showContentOrMessage(Boolean status, String message) {
        if (!status || displayItems.size() <= 0) {
            emptyText.setText(message);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for 5 native ads from either AdMob or the other network and hands them to whichever
     * adapter matches listType. Load failures are ignored, so the list simply shows no ads.
     */
    private void loadAds() {
        if (AppConfig.nativeAdActive) {
            if (AppConfig.nativeAdNetwork.equals("admob")) {
                AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(getContext(), AppConfig.nativeAdUnitId);
                adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // Exceptions from the adapter call are caught and printed, so one ad that
                        // cannot be added does not crash the fragment.
                        try {
                            if (listType == 0)
                                imageAdapter.addAdmobAd(unifiedNativeAd);
                            else textAdapter.addAdmobAd(unifiedNativeAd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
                adLoaderBuilder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                    }
                });
                AdLoader adLoader = adLoaderBuilder.build();
                adLoader.loadAds(new AdRequest.Builder().build(), 5);
            } else {
                // The manager is handed to the adapter only after onAdsLoaded fires, not when it
                // is created.
                adsManager = new NativeAdsManager(getContext(), AppConfig.nativeAdUnitId, 5);
                adsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        if (listType == 0)
                            imageAdapter.setAdsManager(adsManager);
                        else textAdapter.setAdsManager(adsManager);
                    }

                    @Override
                    public void onAdError(AdError adError) {

                    }
                });
                adsManager.loadAds();
            }
        }
    }

    private void loadQuotes() {
        if (quotesApi.isNetworkAvailable()) {
            // The action name depends on listType, the page number goes in the second argument,
            // and the current user's id is sent. AppConfig.currentUser must be set, or this line
            // throws.
            RequestBody request = quotesApi.getApiRequest((listType == 0) ? "image_quotes_popular" : "text_quotes_popular",
                    page, "", "", "", "", "", "", "",
                    "", "", "", "", "", "",
                    AppConfig.currentUser.getId(), "", null);

            (new CategoryQuotesTask(new QuoteCategoryListener() {
                @Override
                public void onStart() {
                    // The full-screen spinner is shown only for the first load, while nothing is
                    // listed. Later pages rely on the adapter's own progress footer.
                    if (displayItems.size() == 0) {
                        displayItems.clear();
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String result, String status, String message, ArrayList<Quote> quoteArrayList, int totalItems) {
                    // A response that arrives after the fragment has been detached is ignored,
                    // because getString and the views need a context.
                    if(getContext() != null) {
                        if (result.equals("1")) {
                            // Status -2 and -1 are server-side access errors and leave the list
                            // as it is; any other status goes on to be handled as data.
                            if (status.equals("-1") || status.equals("-2")) {
                                if (status.equals("-2")) {
                                    quotesApi.showInvalidUserDialog(message);
                                } else quotesApi.showErrorDialog(getString(R.string.error_unauth_access),
                                        message);
                            } else {
                                if (quoteArrayList.size() != 0) {
                                    quotes.addAll(quoteArrayList);
                                    for (int i = 0; i < quoteArrayList.size(); i++) {
                                        displayItems.add(quoteArrayList.get(i));
                                        if (AppConfig.nativeAdActive) {

                                            // a null entry marks an ad slot, inserted every maxItems quotes
                                            int index = displayItems.lastIndexOf(null);
                                            if (((displayItems.size() - (index + 1)) % AppConfig.maxItems) == 0
                                                    && !((quoteArrayList.size() - 1 == i) && (quotes.size() == totalItems))) {
                                                displayItems.add(null);
                                            }
                                        }
                                    }
                                    // The page counter goes up only after a page with items, so an
                                    // empty page leaves it where it was.
                                    page++;
                                    setupAdapter();
                                } else {
                                    // An empty page marks the end of the list. From then on,
                                    // onLoadMore only hides the footer.
                                    reachedEnd = true;
                                    try {
                                        if (listType == 0)
                                            imageAdapter.hideProgress();
                                        else
                                            textAdapter.hideProgress();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    showContentOrMessage(true, getString(R.string.err_no_quotes_found));
                                }
                            }
                        } else showContentOrMessage(false, getString(R.string.err_server));
                        // The spinner is hidden after every response while a context exists,
                        // whatever the result or status.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, request)).execute();

        } else {
            showContentOrMessage(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }


    private void setupAdapter() {
        // On the first load, and on a retry before any scroll load, a fresh adapter is built over
        // both lists and ads are requested. After loadingMore becomes true, the existing adapter
        // is only notified, because it already holds the same list objects.
        if (!loadingMore) {
            if (listType == 0) {
                imageAdapter = new ImageQuotesAdapter(getContext(), false, displayItems, quotes);
                recyclerView.setAdapter(imageAdapter);
            } else {
                textAdapter = new QuotesTextAdapter(getContext(), false, displayItems, quotes);
                recyclerView.setAdapter(textAdapter);
            }
            loadAds();
        } else {
            if (listType == 0)
                imageAdapter.notifyDataSetChanged();
            else
                textAdapter.notifyDataSetChanged();
        }
        showContentOrMessage(true, getString(R.string.err_no_quotes_found));
    }

    @Override
    public void onPause() {

        //destroy quotes ads if not null
        if (listType == 0 && imageAdapter != null) {
            // Only the adapter matching the list type releases its AdMob ads. A listType other
            // than 0 or 1 destroys nothing.
            imageAdapter.destroyAdmobAds();
        } else if (listType == 1 && textAdapter != null) {
            textAdapter.destroyAdmobAds();
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sticky events posted earlier reach onLikeChange as soon as the fragment registers here.
        // Registration is paired with the unregister in onStop.
        EventBusHolder.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_latest, container, false);
        quotesApi = new AppHelper(getContext());
        // getArguments must be non-null, which newInstance ensures. A missing key gives 0, the
        // image grid.
        listType = getArguments().getInt("someInt", 0);
        displayItems = new ArrayList<>();
        quotes = new ArrayList<>();
        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_latest);
        emptyLayout = (LinearLayout) v.findViewById(R.id.ll_empty);
        emptyText = (TextView) v.findViewById(R.id.tv_empty);
        retryButton = (AppCompatButton) v.findViewById(R.id.btn_empty_try);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);

        if (listType == 0) {
            gridLayoutManager = new GridLayoutManager(getContext(), 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    // Ad rows (view types of 1000 or more) and the footer span both columns, and
                    // every quote takes one. For example, a quote at position 0 gets span 1 and
                    // sits beside another quote, while an ad row fills the row.
                    return (imageAdapter.getItemViewType(position) >= 1000) || (imageAdapter.isFooter(position))
                            ? gridLayoutManager.getSpanCount() : 1;
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int current_page, int totalItemsCount) {
                    if (!reachedEnd) {
                        // The next page loads after 500 ms on the thread that created the Handler.
                        // loadingMore is set first so that setupAdapter refreshes the existing
                        // adapter instead of replacing it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else imageAdapter.hideProgress();
                }
            });
        } else {
            linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int current_page, int totalItemsCount) {
                    if (!reachedEnd) {
                        // Same as the grid path, but it refreshes textAdapter and hides
                        // textAdapter's footer at the end.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else textAdapter.hideProgress();
                }
            });
        }

        //try loading after failure
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries with the current page and the current loadingMore, so a failed first
                // load rebuilds the adapter on success.
                loadQuotes();
            }
        });

        loadQuotes();
        // Makes the host call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu so that only this fragment's search item shows.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView mSearchView = (SearchView) menu.findItem(R.id.search).getActionView();
        mSearchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // A submitted query opens SearchQuotes with the text and the list type under "pos".
            // Returning true tells the SearchView the submit is handled.
            Intent in = new Intent(getContext(), SearchQuotes.class);
            in.putExtra("search", query);
            in.putExtra("pos", listType);
            startActivity(in);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to the SearchView's default behaviour.
            return false;
        }
    };


    @Override
    public void onStop() {
        EventBusHolder.getBus().unregister(this);
        super.onStop();
    }


    /**
     * Can be called on any instance, whose state is not used. It returns a new fragment whose
     * arguments carry the list type under "someInt".
     */
    public QuotesListFragment newInstance(int someInt) {
        QuotesListFragment myFragment = new QuotesListFragment();

        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        myFragment.setArguments(args);
        return myFragment;
    }

    /**
     * Sticky event carrying a changed quote. getPosition is its index in quotes and getQuoteId its id.
     * When they match, both lists are replaced wholesale from ItemRegistry. Matching events are
     * removed so they are not redelivered, and an event that reaches a detached fragment is also
     * removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLikeChange(CategoryInfo info) {

        try {
            if (getContext() != null) {
                // An event whose type does not match this list's type hits neither branch and is
                // not removed. It stays sticky for the fragment of the other type.
                if ((info.getType().equals("text")) && listType == 1) {
                    // An index outside quotes is a stale event, removed like the others.
                    if (info.getPosition() < quotes.size() && quotes.get(info.getPosition()).getId().equals(info.getQuoteId())) {
                        quotes.clear();
                        quotes.addAll(ItemRegistry.getInstance().getFirstList());
                        displayItems.clear();
                        displayItems.addAll(ItemRegistry.getInstance().getSecondList());
                        textAdapter.notifyDataSetChanged();
                    }
                    EventBusHolder.getBus().removeStickyEvent(info);
                } else if (info.getType().equals("image") && listType == 0) {
                    if (info.getPosition() < quotes.size() && quotes.get(info.getPosition()).getId().equals(info.getQuoteId())) {
                        quotes.clear();
                        quotes.addAll(ItemRegistry.getInstance().getFirstList());
                        displayItems.clear();
                        displayItems.addAll(ItemRegistry.getInstance().getSecondList());
                        imageAdapter.notifyDataSetChanged();
                    }
                    EventBusHolder.getBus().removeStickyEvent(info);
                }
            } else EventBusHolder.getBus().removeStickyEvent(info);
        } catch (Exception e) {
            // Any exception thrown while matching or refreshing is printed and swallowed. The
            // event is then left in place if the removal was not reached.
            e.printStackTrace();
        }
    }
}
