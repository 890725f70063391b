/*
 * Upload screen with two pages in a ViewPager: an image (wallpaper) upload fragment and a text
 * upload fragment. Two TextViews act as tabs. updateTabs keeps their styling in step with the
 * pager, both when the user swipes and when a tab is tapped. An optional "image" intent extra is
 * kept in imagePath and passed to the wallpaper fragment.
 */
package com.example.quotesdiary;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.quotes.ui.TextUploadFragment;
import app.quotes.ui.WallpaperUploadFragment;

import com.example.utils.AppHelper;
import com.louisehayquotesandaffirmations.R;

public class UploadQuotes extends AppCompatActivity 
{
	AppHelper windowHelper;
	Toolbar toolbar;
	ViewPager viewPager;
	TextView textTab,imageTab;
	TabsAdapter pagerAdapter;
	/**
	 * Null when the activity is started without an "image" extra.
	 */
	private String imagePath;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_quotes);

		toolbar = (Toolbar) findViewById(R.id.toolbar_upload);

		toolbar.setTitle(getResources().getString(R.string.upload));

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		windowHelper = new AppHelper(this);
		
		windowHelper.setupWindow(getWindow());
		windowHelper.setupStatusBar(getWindow());
		
		viewPager = (ViewPager) findViewById(R.id.viewpager_uploads);
		imageTab = (TextView) findViewById(R.id.tv_tab_image);
		textTab = (TextView) findViewById(R.id.tv_tab_text);
		pagerAdapter = new TabsAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		
		// Only page selection matters here; it restyles the tabs after a swipe.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) 
			{
			}

			@Override
			public void onPageScrollStateChanged(int state) 
			{
			}

			@Override
			public void onPageSelected(int pos) 
			{
				updateTabs(pos);
			}
		});
		
		// Each tab restyles itself at once and then moves the pager. The page-change listener may
		// then call updateTabs again with the same position, which gives the same result.
		imageTab.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				updateTabs(0);
				viewPager.setCurrentItem(0);
			}
		});
		textTab.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				updateTabs(1);
				viewPager.setCurrentItem(1);
			}
		});
		try
        {
        	imagePath = getIntent().getStringExtra("image");
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
	}
	
	/**
	 * Position 0 highlights the image tab, and any other position highlights the text tab. For
	 * example, pos 1 gives the text tab the selected background and gradient colour, and turns the
	 * image tab white.
	 */
	private void updateTabs(int pos)
	{
		if(pos == 0)
		{
			imageTab.setTextColor(ContextCompat.getColor(UploadQuotes.this,R.color.gradient_color_1));
			textTab.setTextColor(ContextCompat.getColor(UploadQuotes.this,R.color.white));

			imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
			textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
		}
		else
		{
			textTab.setTextColor(ContextCompat.getColor(UploadQuotes.this,R.color.gradient_color_1));
			imageTab.setTextColor(ContextCompat.getColor(UploadQuotes.this,R.color.white));

			textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
			imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The toolbar's up arrow behaves like the back button.
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Always supplies two pages: 0 is image upload and 1 is text upload. Any other position falls
	 * back to the text fragment.
	 */
	class TabsAdapter extends FragmentStatePagerAdapter 
	{
		TabsAdapter(FragmentManager fragManager) 
		{
			super(fragManager);
		}

		@Override
		public Fragment getItem(int pos)
		{
			switch (pos) 
			{
			case 0:
				// Hands the intent's image path, possibly null, to the wallpaper fragment.
				return new WallpaperUploadFragment().newInstance(imagePath);
			case 1:
				return new TextUploadFragment().create();
			default:
				return new TextUploadFragment().create();
			}
		}
		@Override
		public int getCount()
		{
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int pos) 
		{
			switch (pos)
			{
			case 0:
				return getResources().getString(R.string.image);
			case 1:
				return getResources().getString(R.string.text);
			}
			// Positions outside 0 and 1 get the image title.
			return getResources().getString(R.string.image);
		}
	}
}
