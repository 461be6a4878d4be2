package com.app.seduction.social.network.scroll;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;

/**
 * Same downward paging as EndlessScrollListener. It also enables the pull-to-refresh gesture only
 * at the top of the list.
 */
public abstract class SwipeEndlessScrollListener implements AbsListView.OnScrollListener 
{	
	private int minTotalItems = 20;
	
	private int currentPage = 0;
	private int previousTotal = 0;
	
	private boolean loading = true;
	private int pendingOffset = 0;
	
	private int lastTriggerPosition;
	
	private SwipeRefreshLayout swipeRefreshLayout;
	
	public SwipeEndlessScrollListener(SwipeRefreshLayout swipeRefreshLayout)
	{
		this.swipeRefreshLayout = swipeRefreshLayout;
	}
	
	/**
	 * loading goes back to true, so the next growth in count is taken as page 1.
	 * lastTriggerPosition is cleared too, so the reloaded list pages again from its bottom even
	 * where the list before the reset ended.
	 */
	public void reset()
	{
		currentPage = 0;
		previousTotal = 0;
		loading = true;
		pendingOffset = 0;
		lastTriggerPosition = 0;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	{
		// Pull to refresh is only enabled when the list is at its top or empty
		boolean enable = false;
		if(view != null && view.getChildCount() > 0)
		{
	        boolean firstItemVisible = view.getFirstVisiblePosition() == 0;
	        // A partly scrolled first row still has position 0. Its top offset must also be 0, or
	        // a pull would refresh instead of scrolling up.
	        boolean topOfFirstItemVisible = view.getChildAt(0).getTop() == 0;
	        enable = firstItemVisible && topOfFirstItemVisible;
		}
		else if(view != null && view.getChildCount() == 0) 
	    {
	        enable = true;
	    }
		
    	// This runs before the early returns, so the gesture follows every scroll even on short
    	// lists. With a null view it stays disabled.
    	swipeRefreshLayout.setEnabled(enable);
    	
		if (totalItemCount == 0) 
		{
			return;
		}
		
		if (totalItemCount < minTotalItems) 
		{
			return;
		}
		
		// If it's still loading, we check to see if the dataset count has changed, if so we
		// consider the load finished and move to the next page.
		if (loading && (totalItemCount > previousTotal)) 
		{
			loading = false;
			previousTotal = totalItemCount;
			currentPage++;
		}
		
		// If it isn't currently loading and the end of the list is reached,
		// ask for another page of data.
		boolean reachedNewEnd = false;
		// Only trigger when the last item is visible and it was not already triggered at this position
		if (firstVisibleItem + visibleItemCount == totalItemCount && lastTriggerPosition != firstVisibleItem + visibleItemCount) 
		{
			lastTriggerPosition = firstVisibleItem + visibleItemCount;
			reachedNewEnd = true;
		}
        if (!loading && reachedNewEnd && totalItemCount > 0) 
        {
            onLoadMore(currentPage, totalItemCount);
            loading=true;
        }
	}
	
	public abstract void onLoadMore(int page, int totalItemCount);
}
