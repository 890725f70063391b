/*
 * Shows a paged feed of the latest quotes of one kind, chosen by the someInt argument: 0 gives
 * image quotes in a two-column grid, and 1 gives text quotes in a list. onCreateView builds the
 * views and calls loadQuotes, which requests the current page through CategoryQuotesTask. The
 * callback appends the results to loadedQuotes and quotes, and then setupAdapter either builds an
 * adapter or notifies it. Scrolling near the end triggers further loads until a page comes back
 * empty. While the fragment is started, a sticky EventBus event can replace both lists from
 * ItemRegistry.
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

import com.example.quotesdiary.SearchQuotes;
import com.example.utils.AppConfig;
import com.example.utils.AppHelper;
import com.example.utils.EndlessScrollListener;
import com.example.utils.ItemRegistry;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.louisehayquotesandaffirmations.R;

import app.quotes.listener.QuoteCategoryListener;
import app.quotes.model.Quote;
import app.quote.task.CategoryQuotesTask;
import app.quotes.adapter.ImageQuotesAdapter;
import app.quotes.adapter.QuotesTextAdapter;
import app.model.CategoryInfo;
import app.model.EventBusHolder;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

public class LatestQuotesFragment2 extends Fragment {
    private int quoteType = 0;//0->imageQuotes 1->Text Quotes
    private RecyclerView recyclerView;
    /**
     * When loading is false, setupAdapter builds a new adapter. The scroll handler sets it to true
     * before each later load, so those loads only notify, and nothing here sets it back to false.
     * endReached is set by the first empty page and stops further scroll loads.
     */
    private Boolean loading = false, endReached = false;
    private QuotesTextAdapter textAdapter;
    private ImageQuotesAdapter imageAdapter;

    /**
     * Page number sent with each request, starting at 1. It grows only after a non-empty page, so
     * a failed or empty load asks for the same page again.
     */
    private int page = 1;
    private AppHelper requestHelper;
    /**
     * Display list passed to the adapters: every loaded quote, plus null entries inserted as ad
     * slots when native ads are on.
     */
    private ArrayList<Quote> quotes;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private LinearLayout emptyLayout;
    private CircularProgressBar progressBar;
    private TextView emptyText;
    private AppCompatButton retryButton;
    /**
     * Quotes only, with no null slots. Its size is compared with the server total to place the
     * last ad slot, and onLikeChange indexes it by the event position.
     */
    private ArrayList<Quote> loadedQuotes;
    private NativeAdsManager nativeAdsManager;

    /**
     * Content shows only when result is true and quotes has at least one entry, with null ad slots
     * counting. Otherwise the message is shown in the empty view and the list is hidden.
     */
    private void showContentOrMessage(Boolean result, String message) {
        if (result && quotes.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(message);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Without a network nothing is sent, and page and the flags stay unchanged, so the retry
     * button repeats the same request later.
     */
    private void loadQuotes() {

        if (requestHelper.isNetworkAvailable()) {
            String method, userId;
            if (quoteType == 0) {
                userId = AppConfig.currentUser.getId();
                method = "image_quotes_latest";
            } else {
                userId = AppConfig.currentUser.getId();
                method = "text_quotes_latest";
            }
            // Only the method name, page and user id are set; every other field is an empty string
            // and the last is null.
            RequestBody request = requestHelper.getApiRequest(method, page, "",
                    "", "", "", "", "", "",
                    "", "", "", "", "", "", userId, "", null);
            new CategoryQuotesTask(new QuoteCategoryListener() {
                        @Override
                        public void onEnd(String result, String status, String msg, ArrayList<Quote> tempQuotes, int total) {
                            // The callback can arrive after the fragment has left its activity,
                            // and then it touches nothing, not even the progress bar.
                            if (getActivity() != null) {
                                // Status -2 opens the invalid-user dialog with the server message,
                                // and -1 opens the unauthorized-access dialog. Neither adds quotes
                                // or advances page. Any result other than "1" shows the server
                                // error in the empty view.
                                if (result.equals("1")) {
                                    if (status.equals("-1")||status.equals("-2")) {
                                        if (status.equals("-2"))
                                            requestHelper.showInvalidUserDialog(msg);
                                        else
                                            requestHelper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                                    } else if (tempQuotes.size() != 0) {
                                        // loadedQuotes takes the whole page before the loop, so
                                        // the loop's total check already sees this page's full
                                        // count.
                                        loadedQuotes.addAll(tempQuotes);
                                        for (int i = 0; i < tempQuotes.size(); i++) {
                                            quotes.add(tempQuotes.get(i));
                                            if (AppConfig.nativeAdActive) {
                                                // A slot follows every maxItems quotes counted from
                                                // the last null. With maxItems 4 and no nulls, index
                                                // is -1; after the fourth quote the size is 4, rem
                                                // is 0, and a null goes at index 4. After four more
                                                // the size is 9, rem = (9 - 5) % 4 = 0, so another
                                                // null is added. maxItems must be above zero or the
                                                // modulo throws.
                                                int index = quotes.lastIndexOf(null);
                                                int rem = (quotes.size() - (index + 1)) % AppConfig.maxItems;
                                                // The slot is skipped for the last quote of a page
                                                // when loadedQuotes has reached the server total, so
                                                // the feed never ends on an ad slot.
                                                if (rem == 0 && (!(tempQuotes.size() - 1 == i && loadedQuotes.size() == total))) {
                                                    quotes.add(null);
                                                }
                                            }
                                        }
                                        page++;
                                        // setupAdapter runs after page++: on the first load it
                                        // builds the adapter over these lists, and later it only
                                        // notifies.
                                        setupAdapter();
                                    } else {
                                        endReached = true;
                                        // The try covers an empty first page, when no adapter
                                        // exists yet to hide its progress footer.
                                        try {
                                            if (quoteType == 0)
                                                imageAdapter.hideProgress();
                                            else
                                                textAdapter.hideProgress();
                                        } catch (Exception exx) {
                                            exx.printStackTrace();
                                        }
                                        // Passing true still shows the no-quotes message when
                                        // quotes is empty, because showContentOrMessage also needs
                                        // a non-empty list.
                                        showContentOrMessage(true, getString(R.string.err_no_quotes_found));
                                    }

                                } else
                                    showContentOrMessage(false, getString(R.string.err_server));


                                // The full-screen progress bar hides after every result of an
                                // attached callback, including dialogs and errors.
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onStart() {
                            // Only the first load, with an empty list, swaps the screen for the
                            // full progress bar; later pages leave the list on screen.
                            if (quotes.size() == 0) {
                                recyclerView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.GONE);
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        }
                    }, request).execute();


        } else {
            showContentOrMessage(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Runs each time setupAdapter builds an adapter. Loaded ads go to whichever adapter matches
     * quoteType when they arrive. Load failures are ignored, and the null slots stay in the list.
     */
    private void loadAds() {

        if (AppConfig.nativeAdActive) {
            // A nativeAdNetwork value of "admob" selects the AdMob loader. Any other value falls
            // back to the Facebook NativeAdsManager.
            if (AppConfig.nativeAdNetwork.equals("admob")) {
                com.google.android.gms.ads.AdLoader.Builder adLoader = new com.google.android.gms.ads.AdLoader.Builder(
                        getActivity(), AppConfig.nativeAdUnitId);
                adLoader.forUnifiedNativeAd(new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd) {
                        try {
                            if (quoteType == 0)
                                imageAdapter.addAdmobAd(nativeAd);
                            else
                                textAdapter.addAdmobAd(nativeAd);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                adLoader.withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                });
                com.google.android.gms.ads.AdLoader adLoad = adLoader.build();
                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                        .build();
                // Up to 5 ads are requested in one call, and each ad that loads is passed to the
                // adapter on its own.
                adLoad.loadAds(adRequest, 5);

            } else {
                // This manager also asks for 5 ads, but it is handed to the adapter as a whole
                // once the ads have loaded.
                nativeAdsManager = new NativeAdsManager(getActivity(), AppConfig.nativeAdUnitId, 5);
                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        if (quoteType == 0)
                            imageAdapter.setAdsManager(nativeAdsManager);
                        else
                            textAdapter.setAdsManager(nativeAdsManager);
                    }

                    @Override
                    public void onAdError(AdError adError) {
                    }
                });
                nativeAdsManager.loadAds();
            }
        }
    }

    /**
     * With loading false (the first page, or a retry before any scroll load), a new adapter is
     * built over quotes and loadedQuotes and ads are requested. Otherwise only the current adapter
     * is notified.
     */
    private void setupAdapter() {
        if (!loading) {
            if (quoteType == 0) {
                imageAdapter = new ImageQuotesAdapter(getActivity(), false, quotes, loadedQuotes);
                recyclerView.setAdapter(imageAdapter);
            } else {
                textAdapter = new QuotesTextAdapter(getActivity(), false, quotes, loadedQuotes);
                recyclerView.setAdapter(textAdapter);
            }
            loadAds();
        } else {
            if (quoteType == 0)
                imageAdapter.notifyDataSetChanged();
            else
                textAdapter.notifyDataSetChanged();
        }

        showContentOrMessage(true, getString(R.string.err_no_quotes_found));
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // The query text goes under "search" and quoteType under "pos". Typing without
            // submitting does nothing.
            Intent in = new Intent(getActivity(), SearchQuotes.class);
            in.putExtra("search", s);
            in.putExtra("pos", quoteType);
            LatestQuotesFragment2.this.startActivity(in);
            return true;
        }
    };

    /**
     * Instance method that returns a separate new fragment and leaves the receiver unchanged.
     * onCreateView reads the value back as quoteType.
     */
    public LatestQuotesFragment2 newInstance(int someInt) {
        LatestQuotesFragment2 fragment = new LatestQuotesFragment2();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onDestroy() {
        // Only types 0 and 1 release AdMob ads, and only when their adapter was built.
        if (quoteType == 0) {
            if (imageAdapter != null)
                imageAdapter.destroyAdmobAds();

        } else if (quoteType == 1) {
            if (textAdapter != null)
                textAdapter.destroyAdmobAds();

        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_latest, container, false);

        requestHelper = new AppHelper(getActivity());
        final Bundle args = getArguments();
        // The arguments must be set, as newInstance does; with no Bundle this line throws.
        quoteType = args.getInt("someInt", 0);
        // The lists are new for each view, but page and endReached are fields that keep their
        // values across view rebuilds.
        quotes = new ArrayList<>();
        loadedQuotes = new ArrayList<>();


        progressBar = view.findViewById(R.id.pb_latest);
        emptyLayout = view.findViewById(R.id.ll_empty);
        emptyText = view.findViewById(R.id.tv_empty);
        retryButton = view.findViewById(R.id.btn_empty_try);

        recyclerView = view.findViewById(R.id.rv_latest);


        recyclerView.setHasFixedSize(true);
        if (quoteType == 0) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            // Items whose view type is below 1000 and which are not the footer take one column.
            // The footer and types of 1000 and above span both. Items exist only after
            // setupAdapter has set imageAdapter.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return imageAdapter.getItemViewType(position) < 1000 && !imageAdapter.isFooter(position) ? 1 :
                            gridLayoutManager.getSpanCount();
                }


            });
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int current_page, int totalItemsCount) {

                    // Each load is posted 500 ms later. loading is set first so setupAdapter
                    // notifies instead of rebuilding. Once endReached is set, the footer progress
                    // is hidden instead.
                    if (!endReached) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loading = true;
                                loadQuotes();
                            }
                        }, 500);

                    } else
                        imageAdapter.hideProgress();
                }
            });
        } else {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            // Same flow as the grid branch, using the text adapter.
            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!endReached) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loading = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else
                        textAdapter.hideProgress();
                }
            });
        }
        // Retry calls loadQuotes again with the current page and loading flag.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadQuotes();
            }
        });
        loadQuotes();
        // setHasOptionsMenu lets onCreateOptionsMenu add the search item.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in the menu, so only menu_search's items remain.
        menu.clear();

        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.setShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(searchListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

/**
 * Sticky subscriber on the main thread, so an event posted before onStart is delivered when
 * registration happens. If the event type matches quoteType and loadedQuotes at the event position
 * still holds the event's quote id, both lists are replaced from ItemRegistry and the adapter is
 * notified. Any exception, such as a position past the end of loadedQuotes, removes the event.
 */
@org.greenrobot.eventbus.Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
public void onLikeChange(CategoryInfo catInfo) {
    try {
        if (getActivity() != null) {
            if (catInfo.getType().equals("text") && quoteType == 1) {
                if (loadedQuotes.get(catInfo.getPosition()).getId().equals(catInfo.getQuoteId())) {
                    loadedQuotes.clear();
                    loadedQuotes.addAll(ItemRegistry.getInstance().getFirstList());
                    quotes.clear();
                    quotes.addAll(ItemRegistry.getInstance().getSecondList());
                    textAdapter.notifyDataSetChanged();
                }
            } else {
                // events meant for the other quote type stay sticky for that fragment
                if (!catInfo.getType().equals("image") || quoteType != 0) {
                    return;
                }
                if (loadedQuotes.get(catInfo.getPosition()).getId().equals(catInfo.getQuoteId())) {
                    loadedQuotes.clear();
                    loadedQuotes.addAll(ItemRegistry.getInstance().getFirstList());
                    quotes.clear();
                    quotes.addAll(ItemRegistry.getInstance().getSecondList());
                    imageAdapter.notifyDataSetChanged();
                }
            }
        }
        // Reached after the id check, whether or not it matched, and also when the fragment is
        // detached, so the event is consumed either way.
        EventBusHolder.getBus().removeStickyEvent(catInfo);

    } catch (Exception ex) {
        EventBusHolder.getBus().removeStickyEvent(catInfo);
    }
}


    @Override
    public void onStart() {
        super.onStart();
        // Registration follows super.onStart and unregistration precedes super.onStop, which limits sticky
        // delivery to this window.
        EventBusHolder.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHolder.getBus().unregister(this);
        super.onStop();
    }
}
