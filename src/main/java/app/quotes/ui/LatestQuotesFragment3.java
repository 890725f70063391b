/*
 * Shows a paged list of top-liked quotes, either as a two-column image grid (type 0) or as a text
 * list (type 1), with the mode taken from the "someInt" argument. onCreateView sets up the layout
 * manager and an endless-scroll listener, then loadQuotes fetches one page through
 * CategoryQuotesTask. Its onEnd callback appends the page to loadedQuotes and to the display list
 * quotes, which also gets null ad slots, advances page and calls setupAdapter. setupAdapter builds
 * the adapter on the first load and only notifies it after that. Native ads from AdMob or
 * com.facebook.ads are attached to the adapter once it exists. While the fragment is started,
 * sticky like-change events can reload both lists from ItemRegistry.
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.louisehayquotesandaffirmations.R;

import app.quotes.adapter.ImageQuotesAdapter;
import app.quotes.adapter.QuotesTextAdapter;
import app.model.CategoryInfo;
import app.model.EventBusHolder;
import app.quotes.listener.QuoteCategoryListener;
import app.quotes.model.Quote;
import app.quote.task.CategoryQuotesTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LatestQuotesFragment3 extends Fragment {


    private CircularProgressBar progressBar;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private AppCompatButton tryButton;
    private RecyclerView recyclerView;
    private ImageQuotesAdapter gridAdapter;
    private QuotesTextAdapter linearAdapter;
    /**
     * Holds only the quotes received from the server, in arrival order; its size is compared with
     * the server's total, and event positions index into it.
     */
    private ArrayList<Quote> loadedQuotes;
    /**
     * Display list for the adapter: the same quotes with null entries inserted as ad slots, so its
     * indexes differ from loadedQuotes once ads are active.
     */
    private ArrayList<Quote> quotes;
    private AppHelper apiHelper;
    /**
     * False until the first onLoadMore; setupAdapter uses it to choose between creating a new
     * adapter and notifying the existing one. Nothing here sets it back to false.
     */
    private Boolean refreshing = false;
    /**
     * Set when the server returns an empty page; after that, scroll callbacks hide the footer
     * progress instead of loading.
     */
    private Boolean endReached = false;
    /**
     * Next page to request, starting at 1; it only advances after a non-empty page, so a failed or
     * empty request asks for the same page again.
     */
    private int page = 1;

    /**
     * 0 selects the image grid and ImageQuotesAdapter, any other value the text list and
     * QuotesTextAdapter.
     */
    private int type = 0;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private NativeAdsManager adsManager;


    /**
     * Submitting a query opens SearchQuotes with the text under "search" and the current mode
     * under "pos"; returning false from onQueryTextChange leaves typing to the SearchView's
     * default handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {

            Intent intent = new Intent(getActivity(), SearchQuotes.class);
            intent.putExtra("search", s);
            intent.putExtra("pos", type);
            LatestQuotesFragment3.this.startActivity(intent);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            return false;
        }
    };


    /**
     * Shows the list only when the call succeeded and quotes is non-empty; otherwise it shows
     * errorMessage. For example, a success with an empty list still shows the "no quotes found"
     * text.
     */
    private void updateEmptyState(Boolean trueForListSuccess, String errorMessage) {
        if (trueForListSuccess && quotes.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(errorMessage);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

    }


    /**
     * Needs the adapter for the current mode to exist, because the ad callbacks hand ads straight
     * to gridAdapter or linearAdapter; setupAdapter calls it right after creating one. Ad load
     * errors are ignored and the list works without ads.
     */
    private void loadAds() {

        if (AppConfig.nativeAdActive) {

            if (AppConfig.nativeAdNetwork.equals("admob")) {

                AdLoader.Builder builder = new AdLoader.Builder(getActivity(), AppConfig.nativeAdUnitId);
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        try {
                            if (type == 0) {
                                gridAdapter.addAdmobAd(unifiedNativeAd);
                            } else {
                                linearAdapter.addAdmobAd(unifiedNativeAd);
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
                // Requests up to five AdMob native ads; each one arrives separately in the loaded
                // listener above.
                adLoader.loadAds(new AdRequest.Builder().build(), 5);

            } else {


                // With any network value other than "admob", the com.facebook.ads manager asks for
                // five ads and the whole manager is given to the adapter once they load.
                adsManager = new NativeAdsManager(getActivity(), AppConfig.nativeAdUnitId, 5);
                adsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        if (type == 0) {
                            gridAdapter.setAdsManager(adsManager);
                        } else {
                            linearAdapter.setAdsManager(adsManager);

                        }
                    }

                    @Override
                    public void onAdError(AdError adError) {

                    }
                });

                adsManager.loadAds();
            }
        }
    }

    /**
     * Without a network connection it shows the offline message and makes no request. Otherwise it
     * sends a request built from the endpoint name, the current page and the current user's id,
     * and handles the reply in the callbacks below.
     */
    private void loadQuotes() {

        if (apiHelper.isNetworkAvailable()) {


            String param =
                    (type == 0 ?
                            "image_quotes_top_likes" :
                            "text_quotes_top_likes");


            RequestBody apiRequest = apiHelper.getApiRequest(
                    param,
                    page, "",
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

                    AppConfig.currentUser.getId(), "", null);


            new CategoryQuotesTask(new QuoteCategoryListener() {
                @Override
                public void onEnd(String status, String type, String message, ArrayList<Quote> response, int total) {
                    // The callback may arrive after the fragment is detached; getActivity() is then null and
                    // the result is dropped.
                    if (getActivity() != null) {

                        if (status.equals("1")) {

                            // Inside onEnd the parameter type shadows the field and holds the
                            // server's code: "-1" and "-2" open dialogs, and any other value is
                            // treated as data. The fragment's mode is therefore reached as
                            // LatestQuotesFragment3.this.type further down.
                            switch (type) {
                                case "-1":

                                    apiHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                                    break;
                                case "-2":

                                    apiHelper.showInvalidUserDialog(message);
                                    break;

                                default:

                                    if (response.size() != 0) {


                                        // loadedQuotes already contains this whole page before the
                                        // loop, so inside the loop its size equals the number
                                        // loaded so far, including this page.
                                        loadedQuotes.addAll(response);


                                        for (int i = 0; i < response.size(); i++) {

                                            quotes.add(response.get(i));


                                            // a null entry marks an ad slot after every maxItems quotes
                                            int lastindex = quotes.lastIndexOf(null);
                                            // Worked example with maxItems 4 and no nulls yet:
                                            // lastindex is -1, and after the 4th quote (4-0)%4 is
                                            // 0, so a null goes at index 4. After four more quotes
                                            // the size is 9 and (9-5)%4 is 0, so another null is
                                            // added. The innermost test skips the slot only after
                                            // the last quote of a page once loadedQuotes has
                                            // reached total. maxItems must be non-zero because it
                                            // is a divisor.
                                            if (AppConfig.nativeAdActive)
                                                if ((quotes.size() - (lastindex + 1)) % AppConfig.maxItems == 0)
                                                    if (response.size() - 1 != i || loadedQuotes.size() != total)
                                                        quotes.add(null);
                                        }

                                        page = page + 1;



                                        setupAdapter();

                                    } else {
                                        // An empty page ends paging. If this is the very first
                                        // page, no adapter exists yet; the resulting exception is
                                        // caught and printed.
                                        endReached = true;
                                        try {
                                            if (LatestQuotesFragment3.this.type == 0) {
                                                LatestQuotesFragment3.this.gridAdapter.hideProgress();
                                            } else {
                                                LatestQuotesFragment3.this.linearAdapter.hideProgress();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // With earlier pages loaded, quotes is non-empty and the
                                        // list stays visible; the message only appears when
                                        // nothing was ever loaded.
                                        updateEmptyState(true, getString(R.string.err_no_quotes_found));


                                    }


                                    break;
                            }


                        } else {
                            // Any status other than "1" replaces the list area with the server
                            // error message.
                            updateEmptyState(false, getString(R.string.err_server));
                        }


                        // Runs after every handled reply, including the dialog cases, so the
                        // first-load spinner never stays up.
                        progressBar.setVisibility(View.GONE);

                    }
                }

                @Override
                public void onStart() {
                    // The full-screen spinner is only shown for the first load; later pages rely
                    // on the adapter's footer progress.
                    if (quotes.size() == 0) {


                        quotes.clear();

                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);

                        progressBar.setVisibility(View.VISIBLE);
                    }


                }
            }, apiRequest).execute();


        } else {
            updateEmptyState(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Called after each non-empty page. The first call creates the adapter for the current mode
     * over both shared lists and starts loading ads; later calls only refresh the existing
     * adapter.
     */
    private void setupAdapter() {

        if (!refreshing) {
            if (type == 0) {

                gridAdapter = new ImageQuotesAdapter(getActivity(), false, quotes, loadedQuotes);
                recyclerView.setAdapter(gridAdapter);

            } else {

                linearAdapter = new QuotesTextAdapter(getActivity(), false, quotes, loadedQuotes);
                recyclerView.setAdapter(linearAdapter);

            }
            loadAds();
        } else {


            if (type == 0) {
                gridAdapter.notifyDataSetChanged();
            } else {
                linearAdapter.notifyDataSetChanged();
            }

        }


        updateEmptyState(true, getString(R.string.err_no_quotes_found));
    }

    @Override
    public void onDestroy() {
        // The adapter only exists after a first non-empty page, hence the null checks; only AdMob
        // ads get destroyed here.
        if (type == 0) {
            if (gridAdapter != null) {
                gridAdapter.destroyAdmobAds();
            }
        } else if (type == 1) {
            if (linearAdapter != null) {
                linearAdapter.destroyAdmobAds();
            }
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so like-change events arrive only
        // while the fragment is started; sticky events posted in between are delivered on the next
        // registration.
        EventBusHolder.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_latest, container, false);
        //initialization Code
        apiHelper = new AppHelper(getActivity());

        // Needs non-null arguments, which newInstance always sets; a missing key gives 0, the
        // image grid.
        type = getArguments().getInt("someInt", 0);


        quotes = new ArrayList<>();
        loadedQuotes = new ArrayList<>();


        //bind views
        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_latest);
        emptyLayout = (LinearLayout) v.findViewById(R.id.ll_empty);
        emptyText = (TextView) v.findViewById(R.id.tv_empty);
        tryButton = (AppCompatButton) v.findViewById(R.id.btn_empty_try);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);


        if (type == 0) {

            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            // Ordinary quotes (view type below 1000 and not the footer) fill one of the two
            // columns. Any other item spans the full width, e.g. it returns 2 for an ad or for the
            // progress footer.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {


                    int viewType = gridAdapter.getItemViewType(position);
                    if ((viewType < 1000) && !gridAdapter.isFooter(position)) {

                        return 1;
                    } else {
                        return gridLayoutManager.getSpanCount();
                    }
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            // When the scroll nears the end it waits 500 ms on the main thread, then loads the
            // next page. It uses the fragment's own page field, not the listener's page argument.
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {

                    if (!endReached) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshing = true;
                                loadQuotes();

                            }
                        }, 500);
                    } else {
                        gridAdapter.hideProgress();
                    }

                }
            });


        } else {

            // The text mode uses a single-column vertical list with no span lookup.
            linearLayoutManager = new LinearLayoutManager(getActivity());

            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {

                    if (!endReached) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshing = true;
                                loadQuotes();

                            }
                        }, 500);
                    } else {
                        linearAdapter.hideProgress();
                    }

                }
            });


        }


        // Retrying asks for the same page again, since page only moves forward after a successful
        // non-empty load.
        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadQuotes();
            }
        });

        //load first Quotes
        loadQuotes();


        // Passes true to setHasOptionsMenu(boolean) after the view is built.
        setHasOptionsMenu(true);
        return v;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first removes items already placed in the menu, so only the search item is
        // shown.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_search, menu);


        menu.findItem(R.id.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);


        SearchView searchview = (SearchView) menu.findItem(R.id.search).getActionView();
        searchview.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onStop() {
        EventBusHolder.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Builds a separate fragment whose arguments carry someInt, which onCreateView later reads as
     * type. It is an instance method, so callers need an existing instance to call it.
     */
    public LatestQuotesFragment3 newInstance(int someInt) {
        LatestQuotesFragment3 myFragment = new LatestQuotesFragment3();

        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Only acts when the event kind matches the mode, "text" for the list and "image" for the
     * grid. It also checks that the event's position lies in loadedQuotes and that the quote there
     * has the event's id. Then loadedQuotes is replaced by the registry's first list and quotes by
     * its second, and the adapter is redrawn. Events of the other kind stay sticky for another
     * subscriber.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLikeChange(CategoryInfo event) {

        try {

            if (getActivity() != null) {

                if (event.getType().equals("text")) {
                    if (type == 1) {
                        // An order outside loadedQuotes is a stale event, removed like the others.
                        if (event.getPosition() < loadedQuotes.size() && loadedQuotes.get(event.getPosition()).getId().equals(event.getQuoteId())) {
                            loadedQuotes.clear();
                            loadedQuotes.addAll(ItemRegistry.getInstance().getFirstList());
                            quotes.clear();
                            quotes.addAll(ItemRegistry.getInstance().getSecondList());
                            linearAdapter.notifyDataSetChanged();
                        }

                        // Removed even when the id check fails, so a stale event is not
                        // redelivered on the next onStart.
                        EventBusHolder.getBus().removeStickyEvent(event);

                    }
                } else {
                    if (event.getType().equals("image")) {
                        if (type == 0) {

                            if (event.getPosition() < loadedQuotes.size() && loadedQuotes.get(event.getPosition()).getId().equals(event.getQuoteId())) {
                                loadedQuotes.clear();
                                loadedQuotes.addAll(ItemRegistry.getInstance().getFirstList());
                                quotes.clear();
                                quotes.addAll(ItemRegistry.getInstance().getSecondList());
                                gridAdapter.notifyDataSetChanged();
                            }

                            EventBusHolder.getBus().removeStickyEvent(event);

                        }
                    }
                }
            } else {
                // With no activity attached, the event is dropped outright rather than left
                // sticky.
                EventBusHolder.getBus().removeStickyEvent(event);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
