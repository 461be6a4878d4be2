package com.app.seduction.social.network.scroll;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Paging rules of the three scroll listeners: when they ask for a page, never twice while loading, and none past the end. */
@RunWith(RobolectricTestRunner.class)
public class ScrollListenersTest {
    private final List<String> asked = new ArrayList<>();

    @Test
    public void downwardListenersAskNextPageAtBottomOnceAndStopAtEnd() {
        SwipeRefreshLayout swipe = new SwipeRefreshLayout(RuntimeEnvironment.getApplication());
        EndlessScrollListener endless = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int total) {
                asked.add(page + "/" + total);
            }
        };
        SwipeEndlessScrollListener swiping = new SwipeEndlessScrollListener(swipe) {
            @Override
            public void onLoadMore(int page, int total) {
                asked.add(page + "/" + total);
            }
        };
        for (AbsListView.OnScrollListener l : Arrays.asList(endless, swiping)) {
            asked.clear();
            l.onScroll(null, 5, 10, 15);     // a short list at its end: no paging
            l.onScroll(null, 0, 10, 20);     // first full page, top
            l.onScroll(null, 10, 10, 20);    // bottom: page 1
            l.onScroll(null, 5, 10, 20);
            l.onScroll(null, 10, 10, 20);    // bottom again while loading: nothing
            l.onScroll(null, 10, 10, 40);    // page 1 arrived
            l.onScroll(null, 30, 10, 40);    // bottom: page 2
            l.onScroll(null, 0, 10, 40);     // page 2 was empty: the end
            l.onScroll(null, 30, 10, 40);
            assertEquals(Arrays.asList("1/20", "2/40"), asked);
        }

        asked.clear();
        swiping.reset();                      // pull to refresh: page 0 again, paging starts over
        swiping.onScroll(null, 10, 10, 20);
        swiping.reset();                      // again, before page 1 came: the same bottom pages again
        swiping.onScroll(null, 10, 10, 20);
        assertEquals(Arrays.asList("1/20", "1/20"), asked);
    }

    @Test
    public void upwardListenerAsksOlderPageAtTopOnceAndStopsAtEnd() {
        ScrollLoadListener upward = new ScrollLoadListener() {
            @Override
            public void onLoadMore(int page, int total) {
                asked.add(page + "/" + total);
            }
        };
        upward.onScroll(null, 0, 10, 15);    // a short talk: no paging
        upward.onScroll(null, 10, 10, 20);   // first page, shown at its bottom
        upward.onScroll(null, 0, 10, 20);    // top: page 1
        upward.onScroll(null, 0, 10, 20);    // still loading: nothing
        upward.onScroll(null, 20, 10, 40);   // page 1 arrived above
        upward.onScroll(null, 0, 10, 40);    // top: page 2
        upward.onScroll(null, 5, 10, 40);    // page 2 was empty: the end
        upward.onScroll(null, 0, 10, 40);
        assertEquals(Arrays.asList("1/20", "2/40"), asked);

        upward.reset();
        upward.onScroll(null, 0, 10, 20);
        assertEquals(Arrays.asList("1/20", "2/40", "1/20"), asked);
    }

    @Test
    public void pullToRefreshOnlyAtTopOfList() {
        SwipeRefreshLayout swipe = new SwipeRefreshLayout(RuntimeEnvironment.getApplication());
        SwipeEndlessScrollListener listener = new SwipeEndlessScrollListener(swipe) {
            @Override
            public void onLoadMore(int page, int total) {
            }
        };
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        listener.onScroll(list, 0, 0, 0);
        assertTrue(swipe.isEnabled());        // empty list

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            rows.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, rows));
        layout(list);
        listener.onScroll(list, 0, list.getChildCount(), 50);
        assertTrue(swipe.isEnabled());
        list.setSelection(30);
        layout(list);
        listener.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), 50);
        assertFalse(swipe.isEnabled());
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 320, 480);
    }
}
