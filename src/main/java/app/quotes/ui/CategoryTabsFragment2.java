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

/**
 * Same two-tab pager as the category screen, but the pages are QuotesListFragment and the tab
 * labels come from the layout.
 */
public class CategoryTabsFragment2 extends Fragment {


    ViewPager viewPager;
    CategoryTabsPagerAdapter pagerAdapter;
    TextView imageTab, textTab;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        AppHelper requestHelper = new AppHelper(g());


        viewPager = view.findViewById(R.id.viewpager);
        // The limit of 3 exceeds the two pages, so both list pages stay alive across swipes.
        viewPager.setOffscreenPageLimit(3);
        imageTab = view.findViewById(R.id.tv_tab_image);
        textTab = view.findViewById(R.id.tv_tab_text);
        progressBar = view.findViewById(R.id.pb_cat);
        emptyLayout = view.findViewById(R.id.ll_empty);

        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        viewPager.a(new ViewPager.j() {
            @Override
            public void a(int i, float v, int i1) {

            }

            @Override
            public void b(int i) {
                selectTab(i);
            }

            @Override
            public void a(int i) {

            }
        });
        pagerAdapter = new CategoryTabsPagerAdapter(m());
        viewPager.setAdapter(pagerAdapter);

        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Any index other than 0 styles the second tab as selected.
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
        sel.setTextColor(b.h.e.a_2.a(g(), R.color.gradient_color_1));
        dis.setTextColor(b.h.e.a_2.a(g(), R.color.white));
        sel.setBackgroundResource(R.drawable.bg_tab_cat_selected);
        dis.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
    }

    public class CategoryTabsPagerAdapter extends androidx.fragment.app.m {

        CategoryTabsPagerAdapter(androidx.fragment.app.i_2 fm) {
            super(fm);
        }

        @Override
        public Fragment c(int position) {
            // The position is passed as the list fragment's "someInt" argument; count is fixed at
            // 2.
            return new QuotesListFragment().newInstance(position);
        }

        @Override
        public int a() {
            return 2;
        }
    }
}
