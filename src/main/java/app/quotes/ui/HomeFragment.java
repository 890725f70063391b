/*
 * Builds a home screen of quotes: a featured pager, horizontal latest, popular and top-liked
 * strips, a vertical text list and a quote-of-the-day card, all filled from one "get_home"
 * request. onCreateView finds the views, attaches listeners and then calls loadHome, whose
 * QuoteListTask callback appends the returned lists into this fragment's ArrayList fields, builds
 * adapters over those same lists and calls updateSectionVisibility. Taps pass a position and a
 * string tag to AppHelper.handleItemClick, and the ItemClickListener given to AppHelper takes the
 * same kind of pair: it picks a list by tag and opens the details screen, shares, or toggles a
 * like. Like requests go through StatusTask and, on success, change the cached Quote's liked flag
 * and count in place.
 */
package app.quotes.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.quotesdiary.LoginActivity;
import com.example.quotesdiary.MainActivity;
import com.example.quotesdiary.QuoteDetailsImage;
import com.example.quotesdiary.SearchQuotes;
import com.example.utils.AppConfig;
import com.example.utils.AppHelper;
import com.example.utils.ItemRegistry;
import com.example.utils.RecyclerTouchListener;
import com.louisehayquotesandaffirmations.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.quote.task.QuoteListTask;
import app.quote.task.StatusTask;
import app.quotes.adapter.HomeQuotesAdapter;
import app.quotes.adapter.QuoteGridAdapter;
import app.quote.listener.HomeCallback;
import app.quote.listener.ImageUploadCallback;
import app.quotes.interfaces.ItemClickListener;
import app.quotes.model.Quote;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeFragment extends Fragment {

    /**
     * Shows featuredQuotes through pagerAdapter; it has no adapter until a successful home load
     * creates one.
     */
    private ViewPager featuredPager;
    /**
     * Stays null until loadHome's success path reaches its creation; updateSectionVisibility reads
     * null as no featured section, and toggleLikeFeatured calls notifyDataSetChanged on it.
     */
    private HomePagerAdapter pagerAdapter;
    private LinearLayout homeLayout, latestLayout, popularLayout, topLayout, textLayout, featuredLayout;
    private RecyclerView latestRecycler, popularRecycler, topRecycler, textRecycler;
    private ImageView qotdImage, qotdShareButton, qotdLikeButton;
    private HomeQuotesAdapter latestAdapter, popularAdapter, topAdapter;
    private QuoteGridAdapter textAdapter;
    private TextView latestCount, popularCount, topCount, textCount;
    private AppCompatButton buttonAllLatest, buttonAllPopular, buttonAllTop, buttonAllText;
    /**
     * Each list is created once per view and only appended to; the adapters and the "arr" extras
     * use these same objects, so a click position indexes straight into them.
     */
    private ArrayList<Quote> latestQuotes, popularQuotes, featuredQuotes, topQuotes, textQuotes, qotdQuotes;
    private AppHelper appHelper;
    private androidx.fragment.app.FragmentManager fragmentManager;
    private LinearLayout adContainer;
    private CircularProgressBar progressBar;
    private FrameLayout emptyLayout;
    private CardView qotdCard;
    private String errorMessage;


    public HomeFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Tags are compared with getString results, so each string passed to handleItemClick must
        // equal one of these resources exactly. Only the branches that open a list set intent; the
        // share and like branches leave it null, so no activity starts for them.
        appHelper = new AppHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int posi,String from) {
                Intent intent = null;
                if (from.equals(getString(R.string.latest))) {
                    // The registry's second list is cleared before refilling so the details screen
                    // sees only this section, in the same order as the "arr" extra. Example:
                    // tapping the third latest card gives posi 2, so "pos" is 2 and the screen
                    // opens on latestQuotes.get(2).
                    ItemRegistry.getInstance().getSecondList().clear();
                    ItemRegistry.getInstance().getSecondList().addAll(latestQuotes);
                    intent = new Intent(getActivity(), QuoteDetailsImage.class);
                    intent.putExtra("pos", posi);
                    intent.putExtra("arr", latestQuotes);
                } else if (from.equals(getString(R.string.popular))){
                    ItemRegistry.getInstance().getSecondList().clear();
                    ItemRegistry.getInstance().getSecondList().addAll(popularQuotes);
                    intent = new Intent(getActivity(), QuoteDetailsImage.class);
                    intent.putExtra("pos", posi);
                    intent.putExtra("arr", popularQuotes);
                }else if (from.equals(getString(R.string.topliked))){
                    ItemRegistry.getInstance().getSecondList().clear();
                    ItemRegistry.getInstance().getSecondList().addAll(topQuotes);
                    intent = new Intent(getActivity(), QuoteDetailsImage.class);
                    intent.putExtra("pos", posi);
                    intent.putExtra("arr", topQuotes);
                }
                else if (from.equals(getString(R.string.share))) {
                    // posi is the pager page index, passed by the share button inside that page.
                    appHelper.handleImageAction("share",featuredQuotes.get(posi).getImage(),featuredQuotes.get(posi).getId());
                }
                else if (from.equals(getString(R.string.featured))) {
                    ItemRegistry.getInstance().getSecondList().clear();
                    ItemRegistry.getInstance().getSecondList().addAll(featuredQuotes);
                    intent = new Intent(getActivity(), QuoteDetailsImage.class);
                    intent.putExtra("pos", posi);
                    intent.putExtra("arr", featuredQuotes);
                }
                else if (from.equals(getString(R.string.share_qotd))) {
                    // Index 0 is the only quote of the day; both card buttons pass position 0, and
                    // updateSectionVisibility hides the card when the list is empty.
                    appHelper.handleImageAction("share",qotdQuotes.get(0).getImage(),qotdQuotes.get(0).getId());
                }
                else if (from.equals(getString(R.string.liked))) {
                    // The current liked state decides the request: not liked sends a like, liked
                    // sends an unlike.
                    toggleLikeQotd(qotdQuotes.get(0).getId(),0, qotdQuotes.get(0).isLiked());
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
        // The "All" buttons use this manager to add their fragments to R.id.frame_layout beside
        // this one.
        fragmentManager = getFragmentManager();


        //Find Components
        latestQuotes = new ArrayList<>();
        // Fresh lists with every new view mean a recreated view starts empty and is filled again
        // by the loadHome call at the end.
        popularQuotes = new ArrayList<>();
        featuredQuotes = new ArrayList<>();
        topQuotes = new ArrayList<>();
        textQuotes = new ArrayList<>();
        qotdQuotes = new ArrayList<>();

        featuredPager = rootView.findViewById(R.id.vp_home);
        // With clipping off and 100 px of padding on each side, parts of the neighbouring pages
        // show at the edges; the page margin puts a 30 px gap between pages.
        featuredPager.setClipToPadding(false);
        featuredPager.setPadding(100, 0, 100, 0);
        featuredPager.setPageMargin(30);

        adContainer = rootView.findViewById(R.id.ll_adView);
        // The banner ad goes into its own container above or below the sections, separate from
        // homeLayout.
        appHelper.showBannerAd(adContainer);

        qotdCard = rootView.findViewById(R.id.cv_qotd);

        homeLayout = rootView.findViewById(R.id.ll_home);
        latestLayout = rootView.findViewById(R.id.ll_home_latest);
        featuredLayout = rootView.findViewById(R.id.ll_home_featured);
        popularLayout = rootView.findViewById(R.id.ll_home_pop);
        textLayout = rootView.findViewById(R.id.ll_home_text);
        topLayout = rootView.findViewById(R.id.ll_home_top);
        // Holds the no-internet view added below; loadHome shows it only in its no-network branch
        // and hides it in onStart.
        emptyLayout = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.pb_home);

        latestCount = rootView.findViewById(R.id.tv_no_latest);
        popularCount = rootView.findViewById(R.id.tv_no_pop);
        topCount = rootView.findViewById(R.id.tv_no_top);
        textCount = rootView.findViewById(R.id.tv_no_text);

        buttonAllLatest = rootView.findViewById(R.id.button_all_latest);
        buttonAllPopular = rootView.findViewById(R.id.button_all_popular);
        buttonAllTop = rootView.findViewById(R.id.button_all_top);
        buttonAllText = rootView.findViewById(R.id.button_all_text);

        qotdImage = rootView.findViewById(R.id.iv_home_quote_of_day);
        qotdShareButton = rootView.findViewById(R.id.iv_home_qotd_share);
        qotdLikeButton = rootView.findViewById(R.id.iv_home_qotd_like);

        latestRecycler = rootView.findViewById(R.id.rv_home_latest);
        latestRecycler.setNestedScrollingEnabled(false);
        // Latest, popular and top are horizontal strips; each has nested scrolling turned off so
        // it does not take part in nested scrolling with its parent.
        LinearLayoutManager horizontalLayoutManagerLatest = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        latestRecycler.setLayoutManager(horizontalLayoutManagerLatest);

        popularRecycler = rootView.findViewById(R.id.rv_home_popular);
        popularRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager horizontalLayoutManagerPopular = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        popularRecycler.setLayoutManager(horizontalLayoutManagerPopular);

        topRecycler = rootView.findViewById(R.id.rv_home_top);
        topRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager horizontalLayoutManagerTop = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        topRecycler.setLayoutManager(horizontalLayoutManagerTop);

        textRecycler = rootView.findViewById(R.id.rv_home_text);
        textRecycler.setNestedScrollingEnabled(false);
        // The default orientation is vertical; no item touch listener is added to this list here,
        // unlike the three strips.
        LinearLayoutManager verticalLayoutManagerText = new LinearLayoutManager(getActivity());
        textRecycler.setLayoutManager(verticalLayoutManagerText);

        // Inflating with a null root ignores the layout_ attributes on the error layout's root, so
        // addView gives it the FrameLayout's default wrap_content params.
        LayoutInflater inflater1 = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mCustomView = inflater1.inflate(R.layout.layout_err_internet, null);
        emptyLayout.addView(mCustomView);

        View emptyTryAgain = mCustomView.findViewById(R.id.btn_empty_try);
        emptyTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button can only be reached after loadHome took its no-network branch, when
                // no list has been filled yet.
                loadHome();
            }
        });

        //Set Communication Events
        latestRecycler.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int posi) {
                // The touch listener reports the adapter position, which the latest tag maps back
                // to latestQuotes in the AppHelper listener.
                appHelper.handleItemClick(posi,getString(R.string.latest));
            }
        }));
        popularRecycler.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int posi) {
                appHelper.handleItemClick(posi,getString(R.string.popular));
            }
        }));
        topRecycler.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int posi) {
                appHelper.handleItemClick(posi,getString(R.string.topliked));
            }
        }));
        // Adds a CategoryFragment over the current screen instead of replacing it. The fragment to
        // hide is taken at the index equal to the back-stack entry count, e.g. index 0 when the
        // stack is empty. Adding to the back stack means Back pops the new fragment and undoes the
        // hide. The title is then set on MainActivity's action bar, so the host activity must be a
        // MainActivity or the cast throws ClassCastException.
        buttonAllLatest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment f = null;
                f = new CategoryFragment();

                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                transaction.add(R.id.frame_layout, f,getString(R.string.latest));
                transaction.addToBackStack(getString(R.string.latest));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.latest));
            }
        });
        // Same transaction as the latest button, but the CategoryFragment gets a "from" argument
        // of "text".
        buttonAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment f = null;
                f = new CategoryFragment();
                Bundle args = new Bundle();
                args.putString("from", "text");

                f.setArguments(args);
                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                transaction.add(R.id.frame_layout, f,getString(R.string.latest));
                transaction.addToBackStack(getString(R.string.latest));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.latest));
            }
        });
        // Opens CategoryFragment3 with the topliked tag and title, using the same hide-and-add
        // pattern.
        buttonAllTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment f = null;
                f = new CategoryFragment3();

                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                transaction.add(R.id.frame_layout, f,getString(R.string.topliked));
                transaction.addToBackStack(getString(R.string.topliked));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.topliked));
            }
        });
        // Opens CategoryTabsFragment2 under the topliked tag and back-stack name, while the title
        // shown is the popular string.
        buttonAllPopular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment f = null;
                f = new CategoryTabsFragment2();

                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
                transaction.add(R.id.frame_layout, f,getString(R.string.topliked));
                transaction.addToBackStack(getString(R.string.topliked));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.popular));
            }
        });

        // Opens the details screen directly at position 0 without going through AppHelper;
        // qotdQuotes must hold the quote of the day before this is tapped.
        qotdImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemRegistry.getInstance().getSecondList().clear();
                ItemRegistry.getInstance().getSecondList().addAll(qotdQuotes);
                Intent intent = new Intent(getActivity(), QuoteDetailsImage.class);
                intent.putExtra("pos", 0);
                intent.putExtra("arr", qotdQuotes);
                startActivity(intent);
            }
        });

        // Like and share both go through AppHelper with position 0 and their own tags, reaching
        // the liked and share_qotd branches of the listener above.
        qotdLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.handleItemClick(0,getString(R.string.liked));
            }
        });

        qotdShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.handleItemClick(0,getString(R.string.share_qotd));
            }
        });

        // Runs after every view and listener above is set, because the load callbacks write to
        // these views.
        loadHome();


        // Enable Optoins in Action Bar
        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Reads featuredQuotes directly, so the page count follows that list. Returning POSITION_NONE
     * makes notifyDataSetChanged destroy and rebuild every page, which is how a page's like icon
     * and count change after toggleLikeFeatured.
     */
    private class HomePagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private LayoutInflater inflater;

        public HomePagerAdapter() {
            // Created only inside loadHome's callback, when the fragment is attached and its
            // layout inflater is available.
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return featuredQuotes.size();
        }

        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int posi) {
            final View vLayout = inflater.inflate(R.layout.layout_viewpager_home, container, false);
            RoundedImageView imageBackdrop = vLayout.findViewById(R.id.iv_vp_home);
            LinearLayout like = vLayout.findViewById(R.id.ll_vp_home_like);
            LinearLayout share = vLayout.findViewById(R.id.ll_vp_home_share);
            ImageView likeIcon = vLayout.findViewById(R.id.iv_vp_home_like);

            TextView likeCount = vLayout.findViewById(R.id.tv_home_vp_like);
            // The total is stored as a string; it is parsed as a double for formatNumber, e.g.
            // "1500" becomes 1500.0, and a non-numeric string throws NumberFormatException.
            double likes = Double.parseDouble(featuredQuotes.get(posi).getTotalLikes());
            likeCount.setText(appHelper.formatNumber(likes));

            // The placeholder drawable shows until Picasso loads the image into the page.
            RequestCreator creator = Picasso.get().load(featuredQuotes.get(posi).getImage());
            creator.placeholder(R.drawable.placeholder);
            creator.into(imageBackdrop);

            // The icon reflects the cached liked flag, which toggleLikeFeatured updates before the
            // pages are rebuilt.
            if (featuredQuotes.get(posi).isLiked()) {
                likeIcon.setImageResource(R.mipmap.ic_like_grey_hover);
            } else {
                likeIcon.setImageResource(R.mipmap.ic_like_grey);
            }

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the page index so the listener shares featuredQuotes.get(posi).
                    appHelper.handleItemClick(posi,getString(R.string.share));
                }
            });

            like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A like needs a logged-in user; otherwise LoginActivity opens with "from" set
                    // to "app" and no request is sent.
                    if (AppConfig.isLogged) {
                        toggleLikeFeatured(featuredQuotes.get(posi).getId(), posi, featuredQuotes.get(posi).isLiked());
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("from", "app");
                        startActivity(intent);
                    }
                }
            });

            imageBackdrop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appHelper.handleItemClick(posi,getString(R.string.featured));
                }
            });

            // The page must be added to the container here; the returned view is the key that
            // isViewFromObject matches and destroyItem removes.
            container.addView(vLayout);

            return vLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int posi, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
    }

    /**
     * Sends a like ("1") when the quote is not liked and an unlike ("0") when it is, with the
     * quote id, the flag and the current user's id in getApiRequest's slots. liked is a Boolean,
     * so a null value throws on unboxing in the negation. Without a network only a toast is shown.
     */
    private void toggleLikeFeatured(final String id,final int posi, final Boolean liked) {
        if (appHelper.isNetworkAvailable()) {
            String flag = "1";
            if (!liked) {
                flag = "1";
            } else {
                flag = "0";
            }

            StatusTask statusTask = new StatusTask(new ImageUploadCallback() {
                @Override
                public void onEnd(String status, String flag, String msg) {
                    // Skips the update if the fragment has lost its activity while the request
                    // ran.
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            String likes;
                            // Uses the flag returned by the callback, not the local one, to pick
                            // the direction. Example: a count of "12" with flag "1" becomes "13"
                            // and liked becomes true; with "0" it becomes "11". parseInt throws
                            // NumberFormatException on a count that is not an integer string.
                            if (flag.equals("1")) {
                                likes = String.valueOf(Integer.parseInt(featuredQuotes.get(posi).getTotalLikes()) + 1);
                                featuredQuotes.get(posi).setLiked(true);
                            } else {
                                likes = String.valueOf(Integer.parseInt(featuredQuotes.get(posi).getTotalLikes()) - 1);
                                featuredQuotes.get(posi).setLiked(false);
                            }
                            featuredQuotes.get(posi).setTotalLikes(likes);
                            // Rebuilds every page through POSITION_NONE so the changed icon and
                            // count appear.
                            pagerAdapter.notifyDataSetChanged();
                            appHelper.showToast(msg);
                        }
                    }
                }

                @Override
                public void onStart() {

                }
            }, appHelper.getApiRequest("get_image_like", 0, id, "", flag, "", "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(),"", null));
            // The result arrives later through onEnd; the method returns at once.
            statusTask.execute();
        } else {
            appHelper.showToast(getString(R.string.err_internet_not_conn));
        }
    }

    /**
     * Same request and counting as toggleLikeFeatured but for the quote of the day; instead of
     * rebuilding pager pages, it sets the card's like icon directly, using the drawable icons
     * rather than the pager's mipmaps.
     */
    private void toggleLikeQotd(final String id,final int posi, final Boolean liked) {
        if (appHelper.isNetworkAvailable()) {
            String flag = "1";
            if (!liked) {
                flag = "1";
            } else {
                flag = "0";
            }

            StatusTask statusTask = new StatusTask(new ImageUploadCallback() {
                @Override
                public void onEnd(String status, String flag, String msg) {
                    if (status.equals("1")) {
                        String likes;
                        if (flag.equals("1")) {
                            likes = String.valueOf(Integer.parseInt(qotdQuotes.get(posi).getTotalLikes()) + 1);
                            qotdQuotes.get(posi).setLiked(true);
                            qotdLikeButton.setImageResource(R.drawable.ic_like_hover);
                        } else {
                            likes = String.valueOf(Integer.parseInt(qotdQuotes.get(posi).getTotalLikes()) - 1);
                            qotdQuotes.get(posi).setLiked(false);
                            qotdLikeButton.setImageResource(R.drawable.ic_like);
                        }
                        qotdQuotes.get(posi).setTotalLikes(likes);
                        appHelper.showToast(msg);
                    }
                }

                @Override
                public void onStart() {

                }
            }, appHelper.getApiRequest("get_image_like", 0, id, "", flag, "", "", "", "", "", "", "", "", "","", AppConfig.currentUser.getId(),"", null));
            statusTask.execute();
        } else {
            appHelper.showToast(getString(R.string.err_internet_not_conn));
        }
    }


    /**
     * With a network, runs QuoteListTask for "get_home": onStart hides the empty and home layouts
     * and shows the progress bar, and onEnd fills the sections. Without one it shows the
     * no-internet view instead.
     */
    private void loadHome() {
        if (appHelper.isNetworkAvailable()) {
            QuoteListTask quoteListTask = new QuoteListTask(new HomeCallback() {
                @Override
                public void onEnd(String status, String msg, ArrayList<Quote> featuredList, ArrayList<Quote> latestList,
                              ArrayList<Quote> popularList, ArrayList<Quote> topList, ArrayList<Quote> qotdList, ArrayList<Quote> textList) {
                    // Results are dropped when the fragment has no activity, so no view or
                    // getString call is made after it is detached.
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            try {
                                // addAll appends to the existing lists rather than replacing them.
                                featuredQuotes.addAll(featuredList);
                                latestQuotes.addAll(latestList);
                                popularQuotes.addAll(popularList);
                                topQuotes.addAll(topList);
                                textQuotes.addAll(textList);
                                qotdQuotes.addAll(qotdList);
                                // Only latest is shuffled, and before its adapter is made, so its
                                // order differs on each load while the other sections keep the
                                // server order.
                                Collections.shuffle(latestQuotes);
                                // Each label reads as the list size, a space and the quotes
                                // string, e.g. 12 items give "12 " followed by that string.
                                latestCount.setText(latestQuotes.size() + " " + getString(R.string.quotes));
                                popularCount.setText(popularQuotes.size() + " " + getString(R.string.quotes));
                                topCount.setText(topQuotes.size() + " " + getString(R.string.quotes));
                                textCount.setText(textQuotes.size() + " " + getString(R.string.quotes));

                                latestAdapter = new HomeQuotesAdapter(getActivity(), latestQuotes);
                                latestRecycler.setAdapter(latestAdapter);

                                popularAdapter = new HomeQuotesAdapter(getActivity(), popularQuotes);
                                popularRecycler.setAdapter(popularAdapter);

                                topAdapter = new HomeQuotesAdapter(getActivity(), topQuotes);
                                topRecycler.setAdapter(topAdapter);

                                textAdapter = new QuoteGridAdapter(getActivity(), textQuotes);
                                textRecycler.setAdapter(textAdapter);

                                // The card shows only the first quote of the day; an empty list
                                // hides the card.
                                if (qotdQuotes.size() > 0) {
                                    Picasso.get().load(qotdQuotes.get(0).getImage()).into(qotdImage);
                                    if (qotdQuotes.get(0).isLiked()){
                                        qotdLikeButton.setImageResource(R.drawable.ic_like_hover);
                                    } else {
                                        qotdLikeButton.setImageResource(R.drawable.ic_like);
                                    }
                                } else {
                                    qotdCard.setVisibility(View.GONE);
                                }

                                pagerAdapter = new HomePagerAdapter();
                                featuredPager.setAdapter(pagerAdapter);

                                // With more than two pages the pager starts on page 1 so a page
                                // shows on each side; e.g. three featured quotes start on the
                                // middle one, while one or two stay on page 0.
                                if (pagerAdapter.getCount() > 2) {
                                    featuredPager.setCurrentItem(1);
                                }

                            } catch (Exception e) {
                                // Any error while filling the sections is caught here. The
                                // visibility update below still runs, so the sections that did
                                // load are shown, and the featured one only with its adapter.
                                e.printStackTrace();
                            }
                        } else if (status.equals("-2")) {
                            // A "-2" status shows the invalid-user dialog; any status other than
                            // "1" leaves the lists as they were before the update below.
                            appHelper.showInvalidUserDialog(msg);
                        }
                        // Runs for every status, so a failed or partial load still shows the home
                        // layout with empty sections hidden and removes the progress bar.
                        updateSectionVisibility();
                        homeLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        errorMessage = getString(R.string.err_server);
                    }
                }

                @Override
                public void onStart() {
                    emptyLayout.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }, appHelper.getApiRequest("get_home", 0, "", "", "", "","", "", "", "", "","", "", "", "", AppConfig.currentUser.getId(),"", null));
            quoteListTask.execute();
        } else {
            // homeLayout is left as it was; only the no-internet view and the progress bar change.
            emptyLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Each section is shown or hidden by whether its list has items, so it must run after the
     * lists are filled; it runs once per load callback.
     */
    private void updateSectionVisibility() {
        if (latestQuotes.size() == 0) {
            latestLayout.setVisibility(View.GONE);
        } else {
            latestLayout.setVisibility(View.VISIBLE);
        }

        if (popularQuotes.size() == 0) {
            popularLayout.setVisibility(View.GONE);
        } else {
            popularLayout.setVisibility(View.VISIBLE);
        }

        if (topQuotes.size() == 0) {
            topLayout.setVisibility(View.GONE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
        }

        if (textQuotes.size() == 0) {
            textLayout.setVisibility(View.GONE);
        } else {
            textLayout.setVisibility(View.VISIBLE);
        }

        // A fill step that failed before the pager got its adapter leaves no featured section.
        if (featuredQuotes.size() == 0 || pagerAdapter == null) {
            featuredLayout.setVisibility(View.GONE);
        } else {
            featuredLayout.setVisibility(View.VISIBLE);
        }

        // Its like and share buttons read index 0, so the card goes with an empty list.
        if (qotdQuotes.size() == 0) {
            qotdCard.setVisibility(View.GONE);
        }
    }

    /*
     * Creating the Search icon
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Called only because onCreateView calls setHasOptionsMenu(true).
        inflater.inflate(R.menu.menu_search, menu);
        // Get the search menu.
        final MenuItem searchMenu = menu.findItem(R.id.search);
        // Shows the search item in the action bar when there is room and lets it collapse its
        // expanded search view back to an icon.
        searchMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Get SearchView object.
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // The menu item's action view must be an androidx SearchView, or the cast above throws
        // ClassCastException.
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /*
     * SearchView listener that opens the search screen with the entered text
     */

    androidx.appcompat.widget.SearchView.OnQueryTextListener searchListener = new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {

            // Returning false leaves text changes to the SearchView's default handling; nothing is
            // filtered while typing.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Opens SearchQuotes with the query under "search" and "pos" 0; returning true marks
            // the submit as handled so the SearchView takes no default action.
            Intent intent = new Intent(getActivity(), SearchQuotes.class);
            intent.putExtra("search",query);;
            intent.putExtra("pos",0);
            startActivity(intent);
            return true;
        }
    };

}
