/*
 * Runs a search against the API and shows the results, asking for one more page each time the
 * scroll listener reports the end of the list. State is kept in quotes (all results so far), page
 * (the next page to request) and reachedEnd. The first non-empty page creates the adapter; later
 * pages only add rows and notify it. A failed request or an empty first page writes a message into
 * emptyText instead.
 */
package com.example.quotesdiary;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.quotes.adapter.ImageQuotesAdapter;
import app.quotes.adapter.QuotesTextAdapter;
import app.quotes.model.Quote;
import app.quotes.listener.QuoteCategoryListener;
import app.quote.task.CategoryQuotesTask;

import com.example.utils.AppConfig;
import com.example.utils.AppHelper;
import com.example.utils.EndlessScrollListener;
import com.louisehayquotesandaffirmations.R;

import java.util.ArrayList;

/**
 * Quotes matching the "search" text, page by page as the list reaches its end: image quotes in a
 * grid ("pos" 0) or text quotes in a list.
 */
public class SearchQuotes extends AppCompatActivity {
    AppHelper helper;
    Toolbar toolbar;
    TextView emptyText;
    RecyclerView recyclerView;
    /**
     * Holds either adapter kind; assigning the image adapter here compiles only because
     * ImageQuotesAdapter is a kind of QuotesTextAdapter.
     */
    QuotesTextAdapter adapter;
    ArrayList<Quote> quotes = new ArrayList<>();
    String query;
    int type;
    /**
     * Starts at 1 and advances only after a non-empty page, so after a failed request the next
     * load asks for the same page again.
     */
    int page = 1;
    /**
     * Set once an empty page arrives; after that, reaching the end only hides the spinner and
     * sends no further requests.
     */
    Boolean reachedEnd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_quotes);

        query = getIntent().getStringExtra("search");
        // "pos" 0 selects image quotes in a two-column grid; any other value selects text quotes
        // in a single list.
        type = getIntent().getIntExtra("pos", 0);

        toolbar = (Toolbar) findViewById(R.id.tb_search);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(query);

        helper = new AppHelper(this);
        emptyText = (TextView) findViewById(R.id.tv_search_empty);
        recyclerView = (RecyclerView) findViewById(R.id.rv_search);

        LinearLayoutManager layoutManager;
        // GridLayoutManager extends LinearLayoutManager, so one variable serves both layouts and
        // can be handed to EndlessScrollListener.
        if (type == 0) {
            layoutManager = new GridLayoutManager(this, 2);
        } else {
            layoutManager = new LinearLayoutManager(this);
        }
        recyclerView.setLayoutManager(layoutManager);
        // Reaching the end asks for the next page; after the last one it only hides the footer spinner.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                // The listener's own page counter is ignored; the page field decides which page is
                // requested.
                if (!reachedEnd) {
                    loadQuotes();
                } else {
                    adapter.hideProgress();
                }
            }
        });
        loadQuotes();
    }

    private void loadQuotes() {
        // The same type switch picks the API method, so grid layout, request and adapter always
        // agree.
        String method = type == 0 ? "image_quotes_search" : "text_quotes_search";
        new CategoryQuotesTask(new QuoteCategoryListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String result, String status, String message, ArrayList<Quote> quotes_arr, int total) {
                // Any result other than "1" writes the server error into emptyText and leaves page
                // unchanged.
                if (!result.equals("1")) {
                    emptyText.setText(getString(R.string.err_server));
                } else if (quotes_arr.size() == 0) {
                    // An empty page ends paging: the first one means nothing matched.
                    reachedEnd = true;
                    if (adapter != null) {
                        adapter.hideProgress();
                    } else {
                        emptyText.setText(getString(R.string.err_no_quotes_found));
                    }
                } else {
                    // Rows are appended to the existing list, so earlier pages stay in place and
                    // keep their positions.
                    quotes.addAll(quotes_arr);
                    page++;
                    if (adapter == null) {
                        adapter = type == 0 ? new ImageQuotesAdapter(SearchQuotes.this, false, quotes, quotes)
                                : new QuotesTextAdapter(SearchQuotes.this, false, quotes, quotes);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }, helper.getApiRequest(method, page, "", query, "", "", "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null)).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Returning true marks the up press as handled after closing the screen.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
