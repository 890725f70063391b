/*
 * Shows a paged list of the current user's favourite quotes: image quotes in a two-column grid
 * when the "someInt" argument is 0, and text quotes in a single column otherwise. loadQuotes
 * fetches one page through CategoryQuotesTask and appends it to loadedQuotes and to quotes, where
 * null entries mark ad slots. setupAdapter then either builds a new adapter and requests ads, or
 * only refreshes the existing one after a scroll-triggered load. The endless scroll listener asks
 * for further pages until an empty page sets endReached. Sticky like-change events received
 * between onStart and onStop replace both lists from ItemRegistry.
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

import app.quotes.adapter.ImageQuotesAdapter;
import app.quotes.adapter.QuotesTextAdapter;
import app.model.CategoryInfo;
import app.model.EventBusHolder;
import app.quotes.listener.QuoteCategoryListener;
import app.quotes.model.Quote;
import app.quote.task.CategoryQuotesTask;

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

public class LatestQuotesFragment extends Fragment {
  /**
   * Display list: the quotes in order, with null entries inserted as ad slots when native ads are
   * active.
   */
  private ArrayList<Quote> quotes;
  /**
   * Holds only the quotes as returned, with no ad markers; like-change events index into this
   * list.
   */
  private ArrayList<Quote> loadedQuotes;
  private AppHelper requestHelper;
  private RecyclerView recyclerView;

  private CircularProgressBar progressBar;
  private LinearLayout emptyLayout;
  private TextView emptyText;
  private AppCompatButton retryButton;
  private GridLayoutManager gridLayoutManager;
  private LinearLayoutManager linearLayoutManager;
  private ImageQuotesAdapter imageAdapter;
  private QuotesTextAdapter textAdapter;
  private NativeAdsManager nativeAdsManager;
  /**
   * Stays false until the first scroll-triggered load; after that, setupAdapter only refreshes the
   * existing adapter instead of building a new one.
   */
  private Boolean loading = false;
  /**
   * The next page number to request. It starts at 1 and is raised only after a page that returned
   * quotes.
   */
  private int page = 1;
  /**
   * 0 selects image quotes in a grid; any other value selects text quotes in a single column.
   */
  private int quoteType = 0;
  /**
   * Set when a page comes back empty, which stops the scroll listener from requesting more.
   */
  private Boolean endReached = false;

  @Override
  public void onDestroy() {
    // Only the adapter that matches quoteType is ever created, so only that one is asked to
    // destroy its AdMob ads.
    if (quoteType == 0 && imageAdapter != null) {
      imageAdapter.destroyAdmobAds();
    } else if (quoteType == 1 && textAdapter != null) {
      textAdapter.destroyAdmobAds();
    }

    super.onDestroy();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Pairs with the unregistration in onStop, which stops sticky like-change events from
    // reaching a fragment whose views are gone.
    EventBusHolder.getBus().register(this);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(
        R.layout.fragment_latest, container, false);
    requestHelper = new AppHelper(getActivity());

    // The argument is written by newInstance; when the key is missing, the default 0 selects the
    // image grid.
    this.quoteType = getArguments().getInt("someInt", 0);
    quotes = new ArrayList<>();
    loadedQuotes = new ArrayList<>();

    progressBar = (CircularProgressBar) v.findViewById(R.id.pb_latest);
    emptyLayout = (LinearLayout) v.findViewById(R.id.ll_empty);
    emptyText = (TextView) v.findViewById(R.id.tv_empty);
    retryButton = (AppCompatButton) v.findViewById(R.id.btn_empty_try);
    recyclerView = (RecyclerView) v.findViewById(R.id.rv_latest);
    recyclerView.setHasFixedSize(true);
    if (this.quoteType == 0) {
      gridLayoutManager = new GridLayoutManager(getActivity(), 2);
      gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int i) {
          // ad rows and the footer take the full row width
          return (imageAdapter.getItemViewType(i) >= 1000 || imageAdapter.isFooter(i)) ? gridLayoutManager.getSpanCount() : 1;
        }
      });
      recyclerView.setLayoutManager(gridLayoutManager);
      // The listener's own page parameter is ignored; loadQuotes reads the fragment's page field.
      // The 500 ms delay runs the load later on the main thread, and loading is set first so that
      // setupAdapter refreshes the adapter rather than replacing it.
      recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
          if (!endReached) {
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                loading = true;
                loadQuotes();
              }
            }, 500);
          } else {
            // Once the end is reached, further scrolling only hides the adapter's progress
            // indicator.
            imageAdapter.hideProgress();
          }
        }
      });
    } else {
      linearLayoutManager = new LinearLayoutManager(getActivity());
      recyclerView.setLayoutManager(linearLayoutManager);
      recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
          if (!endReached) {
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
      public void onClick(View view) {
        // Retries the same page number, because page only advances after a page that contained
        // quotes.
        loadQuotes();
      }
    });
    // First request, for page 1, made while loading is still false so that setupAdapter builds the
    // adapter.
    loadQuotes();
    setHasOptionsMenu(true);
    return v;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Clearing first drops any items already in the menu, leaving only the search item inflated
    // below.
    menu.clear();
    inflater.inflate(R.menu.menu_search, menu);
    MenuItem menuItem = menu.findItem(R.id.search);
    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
    searchView.setOnQueryTextListener(searchListener);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onStop() {
    EventBusHolder.getBus().unregister(this);
    super.onStop();
  }

  /**
   * An instance method used as a factory: it is called on a throwaway instance and returns a new
   * fragment that carries someInt as its argument.
   */
  public LatestQuotesFragment newInstance(int someInt) {
    LatestQuotesFragment myFragment = new LatestQuotesFragment();

    Bundle args = new Bundle();
    args.putInt("someInt", someInt);
    myFragment.setArguments(args);

    return myFragment;
  }

  /**
   * The list is shown only when opt is true and quotes is non-empty; otherwise text is shown in
   * the empty layout. For example, an empty first page leads to updateEmptyState(true, …) with
   * zero quotes, so the no-quotes message appears; an empty later page leaves the list visible.
   */
  private void updateEmptyState(Boolean opt, String text) {
    if (opt && quotes.size() > 0) {
      emptyLayout.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
    } else {
      emptyText.setText(text);
      emptyLayout.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
    }
  }


  private void loadQuotes() {
    if (requestHelper.isNetworkAvailable()) {
      String userId = AppConfig.currentUser.getId();
      String type = quoteType == 0 ? "image" : "text";
      // Asks the "get_favourite_list" action for the current page, with the "image" or "text" type
      // and the current user's id; the other slots are passed empty.
      RequestBody apiRequest = requestHelper.getApiRequest("get_favourite_list", page, "", "", "", "", type, "", "", "", "", "", "", "", "", userId, "", null);
      new CategoryQuotesTask(new QuoteCategoryListener() {
        @Override
        public void onStart() {
          // The full-screen spinner replaces the list only when nothing has been loaded yet, so
          // loading later pages leaves the list on screen.
          if (quotes.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
          }
        }

        @Override
        public void onEnd(String result, String status, String message, ArrayList<Quote> quotesList, int totalItems) {
          // The response can arrive after the fragment has been detached; in that case all UI work
          // is skipped.
          if (!(getActivity() == null)) {
            if (result.equals("1")) {
              // Status -2 opens the invalid-user dialog and -1 opens the unauthorized-access error
              // dialog; neither status changes the lists.
              if (status.equals("-1") || status.equals("-2")) {
                if (status.equals("-2"))
                  requestHelper.showInvalidUserDialog(message);
                else
                  requestHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
              } else {
                if (quotesList.size() != 0) {
                  loadedQuotes.addAll(quotesList);
                  for (int i = 0; i < quotesList.size(); i++) {
                    quotes.add(quotesList.get(i));
                    if (AppConfig.nativeAdActive) {
                      // a null entry marks an ad slot after every group of items
                      int lastPos = quotes.lastIndexOf(null);
                      int diff = quotes.size() - (lastPos + 1);
                      if (diff % AppConfig.maxItems == 0) {
                        // No marker is added after the very last quote once loadedQuotes has
                        // reached totalItems, so the complete list does not end in an ad slot.
                        if (!((quotesList.size() - 1) == i && loadedQuotes.size() == totalItems)) {
                          quotes.add(null);
                        }
                      }
                    }
                  }
                  page++;
                  setupAdapter();
                } else {
                  endReached = true;
                  // When the very first page is empty no adapter exists yet, and the resulting
                  // exception is caught here.
                  try {
                    if (quoteType == 0)
                      imageAdapter.hideProgress();
                    else
                      textAdapter.hideProgress();
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                  updateEmptyState(true, getString(R.string.err_no_quotes_found));
                }
              }
            } else updateEmptyState(false, getString(R.string.err_server));
            // The spinner is hidden after every response, provided the fragment is still attached.
            progressBar.setVisibility(View.GONE);
          }
        }
      }, apiRequest).execute();
    } else {
      // With no network, nothing is requested and the offline message replaces the list.
      updateEmptyState(false, getString(R.string.err_internet_not_conn));
      progressBar.setVisibility(View.GONE);
    }

  }

  /**
   * Called only from setupAdapter after a new adapter has been built; it requests five native ads
   * from AdMob when the configured network is "admob", and from Facebook Audience Network
   * otherwise.
   */
  private void loadAds() {
    if (AppConfig.nativeAdActive) {
      if (AppConfig.nativeAdNetwork.equals("admob")) {
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), AppConfig.nativeAdUnitId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
          @Override
          public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
            try {
              if (quoteType == 0)
                imageAdapter.addAdmobAd(nativeAd);
              else textAdapter.addAdmobAd(nativeAd);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
        AdListener adListener = new AdListener() {
          @Override
          public void onAdFailedToLoad(int i) {
          }
        };
        AdLoader adLoader = builder.withAdListener(adListener).build();
        adLoader.loadAds(new AdRequest.Builder().build(), 5);
      } else {
        // The Facebook manager is given to the adapter only after all of its ads have loaded;
        // errors are ignored.
        nativeAdsManager = new NativeAdsManager(getActivity(), AppConfig.nativeAdUnitId, 5);
        nativeAdsManager.setListener(new NativeAdsManager.Listener() {
          @Override
          public void onAdsLoaded() {
            if (quoteType == 0)
              imageAdapter.setAdsManager(nativeAdsManager);
            else textAdapter.setAdsManager(nativeAdsManager);
          }

          @Override
          public void onAdError(AdError adError) {
          }
        });
        // Initiate a request to load an ad.
        nativeAdsManager.loadAds();
      }
    }
  }

  private void setupAdapter() {
    // When loading is false, a fresh adapter is built over the current lists and ads are requested
    // again; otherwise only a data refresh is issued.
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
    // Reached only after a non-empty page, so quotes has items and the list is shown.
    updateEmptyState(true, getString(R.string.err_no_quotes_found));
  }

  SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

    @Override
    public boolean onQueryTextChange(String s) {
      return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
      // Opens SearchQuotes with the query and the quote type, which is passed as "pos".
      Intent intent = new Intent(getActivity(), SearchQuotes.class);
      intent.putExtra("search", query);
      intent.putExtra("pos", quoteType);
      startActivity(intent);
      return true;
    }
  };

  /**
   * The event is sticky and every branch removes it once handled, so it is delivered once. It is
   * removed without effect when the fragment is detached; an event of the other type stays sticky.
   */
  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onLikeChange(CategoryInfo event) {
    try {
      if (getActivity() != null) {
        if (event.getType().equals("text") && quoteType == 1) {
          // getPosition indexes loadedQuotes; an index out of range or an id mismatch is treated as
          // a stale event.
          if (event.getPosition() < loadedQuotes.size() && loadedQuotes.get(event.getPosition()).getId().equals(event.getQuoteId())) {
            // The registry's first list becomes loadedQuotes and its second list becomes the
            // display list; page and endReached are left unchanged.
            loadedQuotes.clear();
            loadedQuotes.addAll(ItemRegistry.getInstance().getFirstList());
            quotes.clear();
            quotes.addAll(ItemRegistry.getInstance().getSecondList());
            textAdapter.notifyDataSetChanged();
          }
          EventBusHolder.getBus().removeStickyEvent(event);
        } else if (event.getType().equals("image") && quoteType == 0) {
          if (event.getPosition() < loadedQuotes.size() && loadedQuotes.get(event.getPosition()).getId().equals(event.getQuoteId())) {
            loadedQuotes.clear();
            loadedQuotes.addAll(ItemRegistry.getInstance().getFirstList());
            quotes.clear();
            quotes.addAll(ItemRegistry.getInstance().getSecondList());
            imageAdapter.notifyDataSetChanged();
          }
          EventBusHolder.getBus().removeStickyEvent(event);
        }
      } else EventBusHolder.getBus().removeStickyEvent(event);

    } catch (Exception e) {
      // If an exception is thrown before removeStickyEvent runs, for example from an adapter that
      // was never built, the event is logged and stays sticky.
      e.printStackTrace();
    }
  }

}
