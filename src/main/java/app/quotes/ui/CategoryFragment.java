/*
 * Shows a two-page ViewPager with a pair of tappable tab labels that are kept in step with it.
 * Swiping reaches selectTab through the page-change listener, and tapping a label calls selectTab
 * and then moves the pager, so both paths style the chosen label the same way. An argument "from"
 * equal to "text" opens on page 1; any other value, or none, stays on page 0.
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
import androidx.viewpager.widget.ViewPager;

import com.example.utils.AppHelper;
import com.louisehayquotesandaffirmations.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class CategoryFragment extends Fragment {

  ViewPager viewPager;
  CategoryPagerAdapter pagerAdapter;
  TextView imageTab, textTab;
  CircularProgressBar progressBar;
  LinearLayout emptyLayout;

  String source = "";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_category, container, false);

    AppHelper requestHelper = new AppHelper(getActivity());
    try {
      // "from" is optional; with no arguments getArguments() can throw, and source then stays "".
      source = getArguments().getString("from");
    } catch (Exception e) {
      e.printStackTrace();
    }


    viewPager = (ViewPager) view.findViewById(R.id.viewpager);
    // With only two pages, a limit of 3 keeps both page fragments attached once they are created,
    // so switching tabs does not rebuild either page.
    viewPager.setOffscreenPageLimit(3);
    imageTab = (TextView) view.findViewById(R.id.tv_tab_image);
    textTab = (TextView) view.findViewById(R.id.tv_tab_text);
    progressBar = (CircularProgressBar) view.findViewById(R.id.pb_cat);
    emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
    emptyLayout.setVisibility(View.GONE);
    progressBar.setVisibility(View.GONE);
    viewPager.setVisibility(View.VISIBLE);

    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i1) {
      }

      @Override
      public void onPageSelected(int position) {
        selectTab(position);
      }

      @Override
      public void onPageScrollStateChanged(int i) {
      }
    });
    pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    // Bundle.getString returns null when the bundle exists but has no "from" key, so the null
    // check covers that case as well as the caught failure above.
    if (source != null && source.equals("text")) {
      // The text label is styled before the jump, so the tabs already match page 1 when the view
      // first appears.
      selectTab(1);
      viewPager.setCurrentItem(1);
    }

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
    return view;
  }

  /**
   * Index 0 highlights the image label and any other value highlights the text label. Each branch
   * sets the colour and background of both labels, so exactly one of them looks selected.
   */
  private void selectTab(int i) {
    if (i == 0) {
      imageTab.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
      textTab.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.white));
      imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
      textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
    } else {
      textTab.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
      imageTab.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.white));
      textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
      imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
    }
  }

  /**
   * Has a fixed count of two pages, matching the two tab labels; the page index is the only thing
   * passed on to each page.
   */
  public class CategoryPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    CategoryPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      return 2;
    }

    @Override
    public Fragment getItem(int position) {
      // FragmentPagerAdapter calls getItem only when it has no fragment cached for a position, and
      // the position is handed to newInstance as that page's argument.
      return new LatestQuotesFragment2().newInstance(position);
    }

  }
}
