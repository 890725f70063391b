/*
 * Hosts a two-page ViewPager of quote lists under two text tabs, one for image quotes and one for
 * text quotes. The tab styling follows the pager from both directions. A tab click styles its tab
 * and moves the pager, and a swipe fires onPageSelected, which styles the matching tab. Each page
 * is a child fragment that the nested adapter builds from its position, so positions 0 and 1
 * decide which list each page shows.
 */
package app.quotes.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.utils.AppHelper;
import com.louisehayquotesandaffirmations.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class CategoryFragment3 extends Fragment {
    CategoryPagerAdapter pagerAdapter;
    ViewPager viewPager;
    TextView imageTab, textTab;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;

    /**
     * Position 0 highlights imageTab and dims textTab. Any other value does the reverse, swapping
     * both the text colours and the selected and unselected backgrounds.
     */
    private void selectTab(int i) {
        if (i == 0) {
            imageTab.setTextColor(ContextCompat.getColor(getContext(), R.color.gradient_color_1));
            textTab.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        } else {
            textTab.setTextColor(ContextCompat.getColor(getContext(), R.color.gradient_color_1));
            imageTab.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category, container, false);
        new AppHelper(getContext());

        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        // There are only two pages, so a limit of 3 keeps both pages' views alive while the other
        // page is shown.
        viewPager.setOffscreenPageLimit(3);

        // init views
        imageTab = (TextView) v.findViewById(R.id.tv_tab_image);
        textTab = (TextView) v.findViewById(R.id.tv_tab_text);
        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_cat);
        emptyLayout = (LinearLayout) v.findViewById(R.id.ll_empty);

        // This fragment loads nothing itself, so the spinner and empty message from its layout are
        // hidden and the pager is shown at once.
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        //set viewPager on page change listener
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab styling right after a swipe. No selectTab call is made during
                // creation, so the styling on first display comes from the layout.
                selectTab(position);

            }
        });

        // create a adapter
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());

        // attach adapter to view Pager
        viewPager.setAdapter(pagerAdapter);

        // Each tab click styles its tab and then switches to the page with the same index, 0 for
        // images and 1 for text.
        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
                viewPager.setCurrentItem(0);
            }
        });

        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
                viewPager.setCurrentItem(1);
            }
        });
        return v;
    }

    // class pager adapter
    public class CategoryPagerAdapter extends FragmentPagerAdapter {
        /**
         * The child fragment manager is passed in, so the page fragments are nested in this
         * fragment rather than held by the activity.
         */
        CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // return 2 because we show only 2 Tabs
            return 2;
        }

        /**
         * FragmentPagerAdapter calls this only when its manager holds no fragment for the position
         * yet, and row is 0 or 1 given getCount. newInstance is called on a throwaway instance and
         * returns a separate fragment.
         */
        @Override
        public Fragment getItem(int row) {
            // return a new quotes fragment for the tab position
            return new LatestQuotesFragment3().newInstance(row);
        }
    }
}
