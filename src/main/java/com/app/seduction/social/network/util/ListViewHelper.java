package com.app.seduction.social.network.util;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.app.seduction.social.network.R;
import com.app.seduction.social.network.common.view.SlidingTabLayout;
import com.app.seduction.social.network.common.view.SlidingTabStrip;
import com.app.seduction.social.network.fragments.TabsFragment;

import java.util.List;

public class ListViewHelper {
	
	
	public static void refreshListAndSelectNew(final ListView listView, final BaseAdapter adapter, final Runnable changeRows ){
		// Views and the adapter's rows may only change on the UI thread, so the change and the
		// refresh are posted together to the main looper and callers can be on any thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
	        @Override
	        public void run() {
	    		changeRows.run();
	    		// The ListView's count is the one it was last told of, so it must be read before
	    		// notifyDataSetChanged for the difference below to equal the rows added.
	    		int previous = listView.getCount();
	    		adapter.notifyDataSetChanged();
	    		listView.invalidate();
	    		listView.invalidateViews();
	    		int current = listView.getCount();
	    		// Example: 10 rows before and 13 after gives position 3.
	    		int newPosition = current - previous;
	    		listView.setSelection(newPosition);
	        }
	    });
	 
	}
	
	/**
	 * Replaces the rows with newItems, or adds newItems after them, in the same main-looper task as
	 * the refresh, so the ListView never lays out rows it was not told of.
	 */
	public static <T> void refreshListView(final ListView listView, final BaseAdapter adapter, final List<T> items, final List<T> newItems, final boolean replace ){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
	        @Override
	        public void run() {
	    		if (replace) {
	    			items.clear();
	    		}
	    		items.addAll(newItems);
	    		adapter.notifyDataSetChanged();
	    		listView.invalidate();
	    		listView.invalidateViews();
	        }
	    });
	 
	}
	
	/**
	 * A null layout is checked inside the posted task, so callers can pass one that may not exist.
	 */
	public static void stopRefreshing( final SwipeRefreshLayout refreshLayout ){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
	        @Override
	        public void run() {
	            if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
	        }
	    });	
	}
	
	
	public static void updateTabIcon( final TabsFragment tabFragment, final int position, final boolean hasUnread ){

		new Handler(Looper.getMainLooper()).post(new Runnable() {
	        @Override
	        public void run() {
	        	if( tabFragment != null ){
	        		
	        		// RootLayout
	        		SlidingTabLayout tabLayout = tabFragment.getTabLayout();
	        		if( tabLayout != null ){
		        		
	        			SlidingTabStrip tabStrip = tabLayout.getTabStrip();
	        			
		        		if( tabStrip != null ){
		        			// Each tab in the strip must be a LinearLayout whose first child is
		        			// the tab's ImageView.
		        			LinearLayout childLayout = (LinearLayout)tabStrip.getChildAt(position);
		        			// view of current tab - at position
		        			ImageView tabImage = (ImageView) childLayout.getChildAt(0);
		        			
		        			// Only tabs 2 (messages) and 3 (notifications) swap icons; other
		        			// positions are left unchanged.
		        			if( position == 2 ){
		        				if( hasUnread )
		        					tabImage.setImageResource(R.drawable.icon_top_msg3);
		        				else
		        				    tabImage.setImageResource(R.drawable.icon_top_msg2);
		        			}
		        			if( position == 3 ){
		        				if( hasUnread )
		        					tabImage.setImageResource(R.drawable.icon_top_notif3);
		        				else
		        				    tabImage.setImageResource(R.drawable.icon_top_notif2);
		        			}
		        		}
	        		}
	        	}
	        }
	    });	
	}
}
