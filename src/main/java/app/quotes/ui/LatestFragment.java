/*
 * Shows quotes fetched from the server page by page: image quotes in a two-column grid when the
 * type is 0, and text quotes in a single-column list for any other type. loadQuotes builds a
 * request for the current page and runs CategoryQuotesTask. Its callback appends the results to
 * allQuotes and to quotes, which also holds null ad slots, and setupAdapter then creates the
 * adapter on the first page and only notifies it on later ones. Scrolling near the end loads the
 * next page after a short delay, until an empty page sets endReached. Between onStart and onStop,
 * sticky event bus messages about deleted or liked quotes replace both lists from ItemRegistry
 * when their position and id still match.
 */
package app.quotes.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.quotes.adapter.ImageQuotesAdapter;
import app.quotes.adapter.QuotesTextAdapter;
import app.quotes.model.Quote;
import app.quotes.listener.QuoteCategoryListener;
import app.model.CategoryInfo;
import app.model.CategoryWrapper;
import app.model.EventBusHolder;
import app.quote.task.CategoryQuotesTask;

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

/**
 * Fields are filled in onCreateView, so loadQuotes, the ad callbacks and the event handlers all
 * assume a created view. quoteType decides which one of the two adapters and layout managers is
 * ever assigned.
 */
public class LatestFragment extends Fragment {
    private ImageQuotesAdapter imageAdapter;
    private QuotesTextAdapter textAdapter;
    private AppHelper quoteService;
    /**
     * The next server page to request, starting at 1 and advanced only after a non-empty result.
     */
    private int quoteType, page = 1;
    /**
     * endReached stops paging after an empty page. refreshing tells setupAdapter to notify the
     * existing adapter instead of building a new one. loaded records that a load was started, so a
     * later visibility hint does not load again. viewCreated holds off setUserVisibleHint until
     * the views exist.
     */
    private Boolean endReached = false, refreshing = false, loaded = false, viewCreated = false;
    private CircularProgressBar progressBar;
    private LinearLayout emptyLayout;
    private AppCompatButton retryButton;
    private TextView emptyText;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Kept as a field so the listener can hand this same manager to the adapter once its ads are
     * loaded.
     */
    private NativeAdsManager nativeAdsManager;
    /**
     * What the adapter shows: every received quote in order, with a null inserted wherever an ad
     * slot belongs.
     */
    private ArrayList<Quote> quotes;
    /**
     * Only the quotes received, without ad slots; the event handlers check positions against this
     * list, and its size is compared with the server total.
     */
    private ArrayList<Quote> allQuotes;


    public LatestFragment() {
    }

    // Registers this fragment for the sticky quote events.
    @Override
    public void onStart() {
        super.onStart();
        // Because the subscriptions are sticky, quote events posted while this fragment was
        // stopped are delivered as soon as it registers here.
        EventBusHolder.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);
        quoteService = new AppHelper(getActivity());
        Bundle args = getArguments();
        // Set by newInstance; 0 selects image quotes and any other value text quotes, though the
        // event handlers below only match text when the type is 1.
        quoteType = args.getInt("someInt", 0);
        quotes = new ArrayList<>();
        allQuotes = new ArrayList<>();
        // A rebuilt view starts its paging again with its new lists.
        page = 1;
        endReached = refreshing = loaded = false;
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_latest);
        emptyLayout = view.findViewById(R.id.ll_empty);
        emptyText = view.findViewById(R.id.tv_empty);
        retryButton = view.findViewById(R.id.btn_empty_try);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);

        if (quoteType == 0) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // View types from 1000 up and the progress row span the whole row
                    return (imageAdapter.getItemViewType(position) < 1000 && !imageAdapter.isFooter(position)) ? 1 : gridLayoutManager.getSpanCount();
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            // onLoadMore fires as the grid nears its end; its page argument is ignored because the
            // fragment tracks its own page field.
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!endReached) {
                        // The Handler runs on the UI thread's looper here. refreshing is set
                        // before loading, so setupAdapter notifies the existing adapter rather
                        // than replacing it.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                refreshing = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        // With no pages left, the adapter is only told to hide its progress row,
                        // so the list simply ends.
                        imageAdapter.hideProgress();
                    }
                }
            });
        } else {
            // Any non-zero type gets a one-column list with the same delayed paging as the grid.
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!endReached) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                refreshing = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        textAdapter.hideProgress();
                    }
                }
            });
        }

        // Retries the same page, since page only advances after a non-empty success; refreshing is
        // left as it is, so a successful retry of the first page builds the adapter as usual.
        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                loadQuotes();
            }
        });

        viewCreated = true;
        // Image quotes (type 0) load at once. Other types wait until the page is first visible,
        // which it already is when the hint came before the view.
        if (quoteType == 0 || getUserVisibleHint()) loadQuotes();

        return view;
    }

    // Unregisters this fragment from the event bus.
    @Override
    public void onStop() {
        EventBusHolder.getBus().unregister(this);
        super.onStop();
    }


    /**
     * Builds a separate fragment instead of configuring this one; the int becomes the quote type
     * read back in onCreateView.
     */
    public LatestFragment newInstance(int someInt) {
        LatestFragment myFragment = new LatestFragment();

        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        myFragment.setArguments(args);

        return myFragment;
    }

    // Loads the quotes the first time the page becomes visible.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Needs the view built first, because loadQuotes touches views and lists created in
        // onCreateView; a hint that comes earlier is acted on there.
        if (!loaded && viewCreated && isVisibleToUser) {
            loadQuotes();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * The list is shown only when show is true and at least one quote is held; otherwise the label
     * is set and the empty layout replaces the list. For example, an empty later page calls this
     * with true and leaves the loaded quotes visible, while an empty first page shows the
     * no-quotes message.
     */
    private void showEmpty(Boolean show, String label) {
        if (show && quotes.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(label);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }


    private void loadQuotes() {
        // Set before the network check, so an offline or failed attempt still counts as loaded and
        // a later visibility hint will not retry it; only the retry button or scrolling does.
        loaded = true;
        if (quoteService.isNetworkAvailable()) {
            RequestBody request;
            if (quoteType == 0) {
                // Only the action name, the page and the current user's id differ between the two
                // requests; the other positions are passed empty or null.
                request = quoteService.getApiRequest("get_image_quotes",
                        page,
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        AppConfig.currentUser.getId(),
                        "",
                        null);
            } else {
                request = quoteService.getApiRequest("get_text_quotes",
                        page,
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        AppConfig.currentUser.getId(),
                        "",
                        null);
            }
            CategoryQuotesTask quotesTask = new CategoryQuotesTask(new QuoteCategoryListener() {
                @Override
                public void onEnd(String result, String details, String msg, ArrayList<Quote> quotesList, int total) {
                    // A result that arrives after the fragment has left its activity is dropped,
                    // and neither the lists nor the page change.
                    if (getActivity() != null) {
                        // A "1" result is handled as a reply; any other result shows the server
                        // error. Inside it, details "-2" opens the invalid-user dialog and "-1"
                        // the unauthorized-access error, and no list is touched.
                        if (result.equals("1")) {
                            if (details.equals("-1") || details.equals("-2")) {
                                if (details.equals("-2")) {
                                    quoteService.showInvalidUserDialog(msg);
                                } else {
                                    quoteService.showErrorDialog(getString(R.string.error_unauth_access), msg);
                                }
                            } else {
                                if (quotesList.size() != 0) {
                                    // The whole page is added first, so allQuotes.size() already
                                    // counts this page when the loop below compares it with total.
                                    allQuotes.addAll(quotesList);
                                    for (int i = 0; i < quotesList.size(); i++) {
                                        quotes.add(quotesList.get(i));
                                        if (AppConfig.nativeAdActive) {
                                            // A null entry marks an ad slot after every maxItems quotes
                                            int lastAdIndex = quotes.lastIndexOf(null);
                                            // Worked example with maxItems 5: after the
                                            // 5th quote, lastIndexOf(null) is -1, so 5 - 0 = 5 and
                                            // 5 % 5 == 0, so a null slot goes at index 5. After
                                            // the 10th quote the size is 11, and 11 - 6 = 5, so
                                            // another slot is added. The interval must not be
                                            // zero, or the modulo throws ArithmeticException.
                                            boolean shouldShowAd = ((quotes.size() - (lastAdIndex + 1)) % AppConfig.maxItems) == 0;
                                            // No slot follows the page's last quote when that page
                                            // brings allQuotes up to total, so the complete list
                                            // never ends in an ad slot. With total 10, maxItems 5
                                            // and one page of 10, a slot goes after the 5th quote
                                            // but none after the 10th.
                                            if (shouldShowAd && (!((quotesList.size() - 1) == i) || !(allQuotes.size() == total)))
                                                quotes.add(null);
                                        }
                                    }
                                    // Advanced only here, so error, offline and empty replies
                                    // request the same page again next time.
                                    page = page + 1;
                                    setupAdapter();
                                } else {
                                    // An empty page ends paging. The catch keeps a missing
                                    // adapter, as after an empty first page, from stopping this
                                    // callback before the message and the progress bar are
                                    // handled.
                                    endReached = true;
                                    try {
                                        if (quoteType == 0) {
                                            imageAdapter.hideProgress();
                                        } else {
                                            textAdapter.hideProgress();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    showEmpty(true, getString(R.string.err_no_quotes_found));
                                }
                            }
                        } else {
                            // Passing false hides the list behind the server error even when
                            // earlier pages were loaded.
                            showEmpty(false, getString(R.string.err_server));
                        }
                        // Hidden on every path through this callback while an activity exists,
                        // including the dialog cases.
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStart() {
                    // Only the first load hides the list and the empty layout behind the central
                    // progress bar; later pages keep the list on screen.
                    if (quotes.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, request);
            quotesTask.execute();
        } else {
            // Offline, the no-connection message replaces the list even if pages were already
            // loaded, and loaded stays true.
            showEmpty(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }


    private void loadAds() {
        // The same flag decides in loadQuotes whether null slots are inserted into quotes.
        if (!AppConfig.nativeAdActive) return;
        if (AppConfig.nativeAdNetwork.equals("admob")) {
            // Each AdMob native ad that arrives is passed on to whichever adapter this type uses;
            // load failures are ignored, so filling or skipping empty slots is left to the
            // adapter.
            AdLoader.Builder adLoader = new AdLoader.Builder(getActivity(), AppConfig.nativeAdUnitId);
            adLoader.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                    try {
                        if (quoteType == 0) {
                            imageAdapter.addAdmobAd(ad);
                        } else {
                            textAdapter.addAdmobAd(ad);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {

                }
            };
            adLoader.withAdListener(adListener);
            AdLoader loader = adLoader.build();
            // Asks for up to five ads in one request, each reported separately to the listener
            // above.
            loader.loadAds(new AdRequest.Builder().build(), 5);
        } else {
            // Used for any nativeAdNetwork value other than "admob", asking for 5 ads.
            nativeAdsManager = new NativeAdsManager(getActivity(), AppConfig.nativeAdUnitId, 5);
            nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                @Override
                public void onAdsLoaded() {
                    // The whole manager is handed over once its ads are ready, and the adapter
                    // takes ads from it.
                    if (quoteType == 0){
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


    /**
     * Runs after each non-empty page. Without refreshing it builds a new adapter over quotes and
     * allQuotes and starts loading ads, so ads are requested each time an adapter is created; with
     * refreshing it only notifies the current adapter of the appended items.
     */
    private void setupAdapter() {
        if (!refreshing) {
            if (quoteType == 0) {
                imageAdapter = new ImageQuotesAdapter(getActivity(), true, quotes, allQuotes);
                recyclerView.setAdapter(imageAdapter);
            } else {
                textAdapter = new QuotesTextAdapter(getActivity(), true, quotes, allQuotes);
                recyclerView.setAdapter(textAdapter);
            }
            loadAds();
        } else {
            if (quoteType == 0) {
                imageAdapter.notifyDataSetChanged();
            } else {
                textAdapter.notifyDataSetChanged();
            }
        }
        // quotes is non-empty here, so this shows the list and hides the empty layout.
        showEmpty(true, getString(R.string.err_no_quotes_found));
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDelete(final CategoryWrapper info) {
        try {
            if (getActivity() != null) {
                if (info.getType().equals("text") && quoteType == 1) {
                    // The quote at the event position in allQuotes must have the event's id before
                    // both lists are replaced from ItemRegistry. A position out of range is a
                    // stale event, removed like the others.
                    if (info.getPosition() < allQuotes.size() && allQuotes.get(info.getPosition()).getId().equals(info.getQuote().getId())) {
                        allQuotes.clear();
                        allQuotes.addAll(ItemRegistry.getInstance().getFirstList());
                        quotes.clear();
                        quotes.addAll(ItemRegistry.getInstance().getSecondList());
                        textAdapter.notifyDataSetChanged();
                    }
                    EventBusHolder.getBus().removeStickyEvent(info);
                } else if (info.getType().equals("image") && quoteType == 0) {
                    if (info.getPosition() < allQuotes.size() && allQuotes.get(info.getPosition()).getId().equals(info.getQuote().getId())) {
                        allQuotes.clear();
                        allQuotes.addAll(ItemRegistry.getInstance().getFirstList());
                        quotes.clear();
                        quotes.addAll(ItemRegistry.getInstance().getSecondList());
                        imageAdapter.notifyDataSetChanged();
                    }
                    EventBusHolder.getBus().removeStickyEvent(info);
                }
            } else {
                EventBusHolder.getBus().removeStickyEvent(info);
            }
        } catch (Exception e) {
            // An exception before the removal, such as a negative position, is printed and leaves
            // the event sticky.
            e.printStackTrace();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLikeChange(final CategoryInfo info) {

        try {
            if (getActivity() != null) {
                if (info.getType().equals("text") && quoteType == 1) {
                    if (info.getPosition() < allQuotes.size() && allQuotes.get(info.getPosition()).getId().equals(info.getQuoteId())) {
                        allQuotes.clear();
                        allQuotes.addAll(ItemRegistry.getInstance().getFirstList());
                        quotes.clear();
                        quotes.addAll(ItemRegistry.getInstance().getSecondList());
                        textAdapter.notifyDataSetChanged();
                    }
                    EventBusHolder.getBus().removeStickyEvent(info);
                } else if (info.getType().equals("image") && quoteType == 0) {
                    if (info.getPosition() < allQuotes.size() && allQuotes.get(info.getPosition()).getId().equals(info.getQuoteId())) {
                        allQuotes.clear();
                        allQuotes.addAll(ItemRegistry.getInstance().getFirstList());
                        quotes.clear();
                        quotes.addAll(ItemRegistry.getInstance().getSecondList());
                        imageAdapter.notifyDataSetChanged();
                    }
                    EventBusHolder.getBus().removeStickyEvent(info);
                }
            } else {
                EventBusHolder.getBus().removeStickyEvent(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
