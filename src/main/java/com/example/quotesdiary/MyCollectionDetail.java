/*
 * Shows the image files whose paths arrive in the "array" extra as swipeable pages, opening at the
 * index given in "pos". Each page is an ImageView that Picasso fills from the local file. The
 * adapter adds each page view to the pager when it is created, removes it when it is destroyed,
 * and uses that view itself as the page key.
 */
package com.example.quotesdiary;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.louisehayquotesandaffirmations.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Pages through the saved images ("array", file paths) from "pos".
 */
public class MyCollectionDetail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection_detail);

        // Declared final so the anonymous adapter can read it; getCount returns its size, so the
        // pager has exactly one page per path.
        final ArrayList<String> paths = getIntent().getStringArrayListExtra("array");
        ViewPager pager = (ViewPager) findViewById(R.id.vp_my_detail);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = (ImageView) getLayoutInflater().inflate(R.layout.layout_details_image, container, false);
                Picasso.get().load("file://" + paths.get(position)).placeholder(R.drawable.placeholder).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Set after the adapter so the pager knows its page count; with no "pos" extra the default
        // 0 opens the first page.
        pager.setCurrentItem(getIntent().getIntExtra("pos", 0));
    }
}
