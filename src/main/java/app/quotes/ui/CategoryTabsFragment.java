/*
 * Hosts the same two-tab layout as the category pager, but with no loading step. The pager is
 * shown at once, and each page is a LatestQuotesFragment built for its page index. Page changes,
 * whether by swiping or by tapping a label, go through updateTabs, which restyles both labels so
 * the current page's label looks selected.
 */
package app.quotes.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.core.content.ContextCompat;
import com.example.utils.AppHelper;
import com.louisehayquotesandaffirmations.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class CategoryTabsFragment extends Fragment {
    
    ViewPager viewPager;
    TextView imageTab, textTab;
    CircularProgressBar progressBar;
    TabsPagerAdapter pagerAdapter;
    LinearLayout emptyLayout;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        
        new AppHelper(getActivity());
        viewPager = view.findViewById(R.id.viewpager);
        // Both pages stay alive because the limit of 3 is more than the page count.
        viewPager.setOffscreenPageLimit(3);
        imageTab = (TextView) view.findViewById(R.id.tv_tab_image);
        textTab = (TextView) view.findViewById(R.id.tv_tab_text);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_cat);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        
        // Nothing is fetched here, so the layout's empty view and spinner are hidden and the pager
        // is shown right away.
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        
        // Swipes restyle the labels through onPageSelected.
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
        
        pagerAdapter = new TabsPagerAdapter(getChildFragmentManager());
        // The adapter is attached at once because its pages need no loaded data.
        viewPager.setAdapter(pagerAdapter);
        
        
        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restyling before setCurrentItem updates the label even when that page is already
                // current, since onPageSelected fires only on a change.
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
        
        return view;
    }
    
    /**
     * Has no getActivity check, so it must run only while the fragment is attached; position 0
     * selects the image label and anything else the text label.
     */
    private void updateTabs(int position) {
        TextView unselectedTab;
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
    
    public class TabsPagerAdapter extends FragmentPagerAdapter {
        
        TabsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
        
        @Override
        public int getCount() {
            // Two pages, one for each tab label.
            return 2;
        }
        
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it has no fragment for that page yet,
            // and each call creates a new fragment for the given index.
            return new LatestQuotesFragment().newInstance(position);
        }
    }
}
