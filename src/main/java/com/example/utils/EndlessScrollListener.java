/*
 * Triggers paging in a RecyclerView. It counts items to tell when a requested page has arrived and
 * when the last visible item is within visibleThreshold of the end. At that point it calls
 * onLoadMore with the next page number and blocks further requests until the item count grows.
 */
package com.example.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int visibleThreshold = 1;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private int startingPage = 0;
    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();

        // A shrinking count means the list was replaced, so paging restarts; an empty list waits
        // for items before loading again.
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPage;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        // The first growth after a request marks that page as arrived; if a load adds no items,
        // loading stays true and no further onLoadMore fires.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // Example: 10 items, threshold 1, last visible position 9 gives 10 <= 10, so the next page
        // is requested.
        if (!loading && (totalItemCount <= (lastVisibleItemPosition + visibleThreshold))) {
            currentPage = currentPage + 1;
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }
}
