package com.app.seduction.social.network.scroll;

import android.widget.AbsListView;

/**
 * Pages upward: a load is requested whenever the first row is visible and no load is pending.
 */
public abstract class ScrollLoadListener implements AbsListView.OnScrollListener 
{	
	private int minTotalItems = 20;
	
	private int currentPage = 0;
	private int previousTotal = 0;
	
	private boolean loading = true;
	private int pendingOffset = 0;
	
	/**
	 * Page 1 is counted again from the next growth in item count.
	 */
	public void reset()
	{
		currentPage = 0;
		previousTotal = 0;
		loading = true;
		pendingOffset = 0;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	{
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
		// Load more once the top of the list is reached
        if (!loading && firstVisibleItem == 0 && totalItemCount > 0) 
        {
            onLoadMore(currentPage, totalItemCount);
            loading=true;
        }
	}
	
	public abstract void onLoadMore(int page, int totalItemCount);
}
