package com.example.quotesdiary;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.quotes.ui.CategoryFragment2;
import app.quotes.ui.CategoryPagerFragment;
import app.quotes.ui.CategoryTabsFragment;
import app.quotes.ui.HomeFragment;
import app.quotes.ui.LatestFragment;

import com.example.utils.AppConfig;
import com.example.utils.ConsentManager;
import com.louisehayquotesandaffirmations.R;

import core.app.listeners.ConsentCallback;

/**
 * Host of the main screens: Home first, the options menu switches to the others or opens the
 * upload screen.
 */
public class MainActivity extends AppCompatActivity {
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.home));

        // On recreation the fragment manager restores the shown screen, so Home is added only on
        // first start.
        if (savedInstanceState == null) {
            // Each screen shows its own ads: with ads on, Home (the first one) waits for consent.
            if (AppConfig.bannerAdActive || AppConfig.nativeAdActive) {
                new ConsentManager(this, new ConsentCallback() {
                    @Override
                    public void onConsentReady() {
                        showHome();
                    }
                }).requestConsent();
            } else {
                showHome();
            }
        }
    }

    // Home is added, not replaced: its "view all" buttons hide it and add the next list on top.
    private void showHome() {
        getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, new HomeFragment()).commit();
    }

    // The lists clear the menu for their own search item: the screens' entries are added after them.
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Inflating only when the home entry is missing stops duplicate entries on repeated
        // prepare calls.
        if (menu.findItem(R.id.menu_home) == null) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment f = null;
        int id = item.getItemId();
        if (id == R.id.menu_home) {
            f = new HomeFragment();
        } else if (id == R.id.menu_categories) {
            f = new CategoryPagerFragment();
        } else if (id == R.id.menu_favourites) {
            f = new CategoryTabsFragment();
        } else if (id == R.id.menu_collection) {
            f = new CategoryFragment2();
        } else if (id == R.id.menu_my_quotes) {
            // newInstance(0) and newInstance(1) back the image and text entries of the menu.
            f = new LatestFragment().newInstance(0);
        } else if (id == R.id.menu_my_text_quotes) {
            f = new LatestFragment().newInstance(1);
        } else if (id == R.id.menu_upload) {
            // Upload is an activity, so this returns before the fragment stack is touched.
            startActivity(new Intent(this, UploadQuotes.class));
            return true;
        }

        if (f != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Clearing the back stack first drops the lists added over Home, so the chosen screen
            // stands alone.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.beginTransaction().replace(R.id.frame_layout, f).commit();
            // Running pending transactions now attaches f before its visible hint is set.
            fragmentManager.executePendingTransactions();
            // LatestFragment's text list is a pager page: it loads when it is first shown.
            f.setUserVisibleHint(true);
            getSupportActionBar().setTitle(item.getTitle());
            return true;
        }
        // Items not handled here, such as the lists' search item, fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
