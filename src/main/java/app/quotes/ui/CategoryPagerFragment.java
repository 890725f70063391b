/*
 * Fetches the category list from the server once the view is built and shows it as two pages,
 * image categories first and text categories second, each one a CategoryListFragment.
 * loadCategories runs a CategoryLoader whose callbacks switch between the progress bar, the pager
 * and the empty layout. On success the two result lists are appended to imageItems and textItems,
 * and only then is the pager adapter attached, so the pages are built from filled lists. Two tab
 * labels above the pager follow the selected page through updateTabs, whether the user swipes or
 * taps a label.
 */
package app.quotes.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.quotes.item.Category;
import app.quotes.listener.CategoryLoadListener;
import app.quote.task.CategoryLoader;
import androidx.core.content.ContextCompat;
import com.example.utils.AppHelper;
import com.louisehayquotesandaffirmations.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CategoryPagerFragment extends Fragment {

    private AppHelper apiClient;
    private ViewPager viewPager;
    private TextView imageTab, textTab;
    private CircularProgressBar progressBar;
    private CategoryPagerAdapter pagerAdapter;
    private ArrayList<Category> textItems, imageItems;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private AppCompatButton retryButton;

    /**
     * Holds the text for the empty layout; each result sets it before showContent(false) reads it.
     */
    private String emptyMessage;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        apiClient = new AppHelper(getActivity());
        imageItems = new ArrayList<>();
        textItems = new ArrayList<>();

        viewPager = view.findViewById(R.id.viewpager);
        // With two pages, a limit of 3 keeps both page fragments alive while the other is shown.
        viewPager.setOffscreenPageLimit(3);
        imageTab = (TextView) view.findViewById(R.id.tv_tab_image);
        textTab = (TextView) view.findViewById(R.id.tv_tab_text);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_cat);

        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        emptyText = (TextView) view.findViewById(R.id.tv_empty);
        retryButton = (AppCompatButton) view.findViewById(R.id.btn_empty_try);
        // Retry reruns the whole load; on success the results are appended to the existing lists.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategories();
            }
        });

        // Keeps the tab labels in step when the page changes by swiping.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());

        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tabs are restyled before the switch because onPageSelected fires only if the
                // page actually changes.
                updateTabs(0);
                viewPager.setCurrentItem(0);
            }
        });

        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTabs(1);
                viewPager.setCurrentItem(1);
            }
        });

        loadCategories();

        return view;
    }

    /**
     * true shows the pager, while false shows the empty layout with emptyMessage, which the caller
     * must set first.
     */
    private void showContent(Boolean status) {
        if (status) {
            emptyLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(emptyMessage);
            emptyLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        }
    }

    private void updateTabs(int position) {
        // The guard skips styling when there is no activity to supply colors through
        // ContextCompat.
        if (getActivity() != null) {
            TextView unselectedTab;
            // Page 0 selects the image label and any other position the text label; the selected
            // label gets the accent text color and selected background, the other gets white text
            // and the unselected background.
            if (position == 0) {
                imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
                textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
                unselectedTab = textTab;
            } else {
                textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
                imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
                unselectedTab = imageTab;
            }
            unselectedTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        }
    }

    private void loadCategories() {
        // Without a network no request is made and the views keep their current state.
        if (apiClient.isNetworkAvailable()) {
            CategoryLoader categoryLoader = new CategoryLoader(new CategoryLoadListener() {
                @Override
                public void onStart() {
                    // While the request runs, only the spinner is visible.
                    emptyLayout.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(String result, String resultCode, String msg, ArrayList<Category> imageCats, ArrayList<Category> textCats) {
                    // A result can arrive after the fragment is detached, when getString would
                    // fail, so the whole result is dropped then.
                    if (getActivity() != null) {
                        // A result of "1" with a resultCode of "-1" is shown as an
                        // unauthorized-access dialog with the server's msg, and the pager and
                        // empty layout stay hidden as onStart left them.
                        if (result.equals("1")) {
                            if (!resultCode.equals("-1")) {
                                emptyMessage = getString(R.string.err_no_cat_found);
                                imageItems.addAll(imageCats);
                                textItems.addAll(textCats);
                                progressBar.setVisibility(View.INVISIBLE);
                                // The adapter is attached only after both lists are filled, so
                                // getItem builds its pages from the loaded data.
                                viewPager.setAdapter(pagerAdapter);
                                showContent(true);
                            } else {
                                apiClient.showErrorDialog(getString(R.string.error_unauth_access), msg);
                            }
                        } else {
                            // Any result other than "1" is handled as a server error: the empty
                            // layout shows the server-error text and a toast repeats it.
                            emptyMessage = getString(R.string.err_server);
                            showContent(false);
                            apiClient.showToast(getString(R.string.err_server));
                        }
                        // Runs in every branch, so the spinner is gone once any result is handled.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, apiClient.getApiRequest("get_cat_list", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            // The listener and request are fixed before execute; from then on onStart and onResult
            // drive the views.
            categoryLoader.execute();
        }
    }

    /**
     * An inner class, so getItem can read the fragment's imageItems and textItems.
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {

        CategoryPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two tab labels.
            return 2;
        }

        // Page 1 lists the text categories, every other page the image categories
        @Override
        public Fragment getItem(int position) {
            ArrayList<Category> items = position == 0 ? imageItems : position == 1 ? textItems : imageItems;
            // The page index is passed on and later sent as the "pos" extra when a category is
            // opened.
            return CategoryListFragment.newInstance(position, items);
        }
    }
}
