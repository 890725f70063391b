package app.quotes.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.i_2;
import androidx.fragment.app.m;
import androidx.viewpager.widget.ViewPager;

import b.h.e.a_2;
import com.example.utils.AppHelper;
import com.louisehayquotesandaffirmations.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * Two-tab pager with no network load: it shows the pages at once and hides the progress and empty
 * views.
 */
public class CategoryTabsFragment extends Fragment {
    
    ViewPager viewPager;
    TextView imageTab, textTab;
    CircularProgressBar progressBar;
    TabsPagerAdapter pagerAdapter;
    LinearLayout emptyLayout;
    
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        
        // The helper is created but never kept.
        new AppHelper(g());
        viewPager = view.findViewById(R.id.viewpager);
        // A limit of 3 exceeds the two pages, so both pages stay in memory.
        viewPager.setOffscreenPageLimit(3);
        imageTab = (TextView) view.findViewById(R.id.tv_tab_image);
        textTab = (TextView) view.findViewById(R.id.tv_tab_text);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_cat);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        
        // Nothing loads here, so the loading and empty states are cleared up front.
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        
        // Swipes restyle the tabs; taps below restyle them before moving the pager.
        viewPager.a(new ViewPager.j() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void b(int position) {
                updateTabs(position);
            }
            @Override
            public void a(int state) {
            }
        });
        
        pagerAdapter = new TabsPagerAdapter(m());
        viewPager.setAdapter(pagerAdapter);
        
        
        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Unlike the pager fragment, this has no context check, so a call after detach can fail on the
     * colour lookup.
     */
    private void updateTabs(int position) {
        TextView unseletectedPos;
        if (position == 0) {
            imageTab.setTextColor(a_2.a(g(), R.color.gradient_color_1));
            textTab.setTextColor(a_2.a(g(), R.color.white));
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            unseletectedPos = textTab;
        } else {
            textTab.setTextColor(a_2.a(g(), R.color.gradient_color_1));
            imageTab.setTextColor(a_2.a(g(), R.color.white));
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            unseletectedPos = imageTab;
        }
        unseletectedPos.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
    }
    
    /**
     * Fixed two-page adapter; the position is passed on to select the page type.
     */
    public class TabsPagerAdapter extends m {
        
        TabsPagerAdapter(i_2 fragmentManager) {
            super(fragmentManager);
        }
        
        @Override
        public int a() {
            return 2;
        }
        
        @Override
        public Fragment c(int position) {
            return new LatestQuotesFragment().newInstance(position);
        }
    }
}
