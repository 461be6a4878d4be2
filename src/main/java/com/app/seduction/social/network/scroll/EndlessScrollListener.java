package com.app.seduction.social.network.scroll;

import android.widget.AbsListView;

/**
 * Pages a list downward: calls onLoadMore when the last row comes into view, with at most one
 * request pending until the item count grows.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
	// The minimum total amount of items before paging is handled at all.
	private int minTotalItems = 20;
	// The current page index of data you have loaded
	private int currentPage = 0;
	// The total number of items in the dataset after the last load
	private int previousTotal = 0;
	// True if we are still waiting for the last set of data to load.
	private boolean loading = true;
	private int pendingOffset = 0;
	
	private int lastTriggerPosition;

	public EndlessScrollListener() {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount == 0) {
			return;
		}
		// Below 20 items the state is left untouched, so no page is counted and no load is ever
		// requested.
		if (totalItemCount < minTotalItems) {
			return;
		}
		// If it's still loading, we check to see if the dataset count has changed, if so we
		// consider the load finished and move to the next page.
		if (loading && (totalItemCount > previousTotal)) {
			loading = false;
			previousTotal = totalItemCount;
			// loading starts true, so the first pass with 20 or more items sets currentPage to 1
			// before any onLoadMore call.
			currentPage++;
		}
		// If it isn't currently loading and the end of the list is reached,
		// ask for another page of data.
		boolean reachedNewEnd = false;
		// Only trigger when the last item is visible and it was not already triggered at this position
		if (firstVisibleItem + visibleItemCount == totalItemCount && lastTriggerPosition != firstVisibleItem + visibleItemCount) {
			// Storing the end position stops repeated onScroll calls at the same bottom from
			// requesting twice.
			lastTriggerPosition = firstVisibleItem + visibleItemCount;
			reachedNewEnd = true;
		}
        if (!loading && reachedNewEnd && totalItemCount > 0) {
            onLoadMore(currentPage, totalItemCount);
            loading=true;
        }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Don't take any action on changed
	}
	public abstract void onLoadMore(int page, int totalItemCount);
}
