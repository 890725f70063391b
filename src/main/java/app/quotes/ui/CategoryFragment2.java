/*
 * Shows a two-page swipeable screen whose two header labels act as tabs, with each page a
 * MyCollectionFragment set up with its page index, 0 or 1. A swipe reaches selectTab through
 * onPageSelected. A tap calls selectTab and then setCurrentItem. Either way the label styling
 * follows the shown page. The progress bar and empty layout of the shared layout are hidden once
 * at creation, and the pager is shown at once.
 */
package app.quotes.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.example.utils.AppHelper;
import com.louisehayquotesandaffirmations.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class CategoryFragment2 extends Fragment {


    ViewPager viewPager;
    CategoryPagerAdapter pagerAdapter;
    TextView imageTab, textTab;

    CircularProgressBar progressBar;
    LinearLayout emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        AppHelper requestHelper = new AppHelper(getActivity());


        viewPager = view.findViewById(R.id.viewpager);
        // A limit of 3 is more than two pages need, so once both pages exist neither is torn down
        // while the other is shown.
        viewPager.setOffscreenPageLimit(3);
        imageTab = view.findViewById(R.id.tv_tab_image);
        textTab = view.findViewById(R.id.tv_tab_text);
        progressBar = view.findViewById(R.id.pb_cat);
        emptyLayout = view.findViewById(R.id.ll_empty);

        // The labels come from the my_quotes and saved strings, replacing whatever text the shared
        // layout gives them.
        imageTab.setText(getString(R.string.my_quotes));
        textTab.setText(getString(R.string.saved));

        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectTab is called directly because tapping the page already shown causes no
                // page change, so no onPageSelected call follows.
                selectTab(0);
                viewPager.setCurrentItem(0);
            }
        });
        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                viewPager.setCurrentItem(1);
            }
        });

        return view;
    }

    /**
     * Index 0 highlights imageTab and any other index highlights textTab. The highlighted label
     * gets gradient_color_1 text and the selected background; the other gets white text and the
     * unselected background.
     */
    private void selectTab(int i) {
        TextView sel, dis;
        if (i == 0) {
            sel = imageTab;
            dis = textTab;
        } else {
            sel = textTab;
            dis = imageTab;
        }
        sel.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
        dis.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.white));
        sel.setBackgroundResource(R.drawable.bg_tab_cat_selected);
        dis.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
    }

    /**
     * getItem runs only when no fragment is stored yet for a position, so position 0 gets argument
     * 0 and position 1 gets argument 1.
     */
    public class CategoryPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        CategoryPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return new MyCollectionFragment().newInstance(position);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
