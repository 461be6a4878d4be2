package com.app.seduction.social.network.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.seduction.social.network.R;

/**
 * Horizontal tab bar kept in step with a ViewPager. It has one icon tab per adapter page, and its
 * scroll follows page drags.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    private Resources resources;
    private int tabPadding;
    private final SlidingTabStrip tabStrip;

    public SlidingTabStrip getTabStrip() {
        return tabStrip;
    }

    public SlidingTabLayout(Context context) {
        this(context, null);
        resources = context.getResources();
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        resources = context.getResources();
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resources = context.getResources();

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // Example: at density 2.0 the padding is 28 px, and at 1.5 it is 21 px.
        float scale = getResources().getDisplayMetrics().density;

        // 14dp padding kept left of the selected tab when scrolling
        tabPadding = (int) (14 * scale);

        tabStrip = new SlidingTabStrip(context);

        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     * <p/>
     * If you only require simple custmisation then you can use
     * {@link #setSelectedIndicatorColors(int...)} and {@link #setDividerColors(int...)} to achieve
     * similar effects.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Sets the colors to be used for indicating the selected tab. These colors are treated as a
     * circular array. Providing one color will mean that all tabs are indicated with the same color.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Sets the colors to be used for tab dividers. These colors are treated as a circular array.
     * Providing one color will mean that all tabs are indicated with the same color.
     */
    public void setDividerColors(int... colors) {
        tabStrip.setDividerColors(colors);
    }

    /**
     * Set the {@link ViewPager.OnPageChangeListener} that the internal listener forwards
     * page events to.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    /**
     * Set the {@link ViewPager} whose pages are shown as tabs in this layout.
     *
     * @param viewPager the ViewPager instance
     */
    public void setViewPager(ViewPager viewPager) {
        // Clearing first means calling this again does not duplicate tabs. Passing null leaves the
        // strip empty.
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalPageChangeListener());
            populateTabs();
        }
    }

    /**
     * Create the default container view used for a tab.
     */
    protected LinearLayout createTabView(Context context) {
        // Width 0 with weight 1 makes every tab take an equal share of the strip. The strip fills
        // the viewport because of setFillViewport.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        LinearLayout tabView = new LinearLayout(context);
        tabView.setLayoutParams(layoutParams);
        tabView.setOrientation(LinearLayout.VERTICAL);
        tabView.setBackgroundColor(ContextCompat.getColor(context, R.color.sysTransparent));
        tabView.setGravity(Gravity.CENTER);

        return tabView;
    }

    /**
     * Populate the tab strip with one tab view per adapter page.
     */
    private void populateTabs() {
        // The pager needs an adapter before setViewPager is called, otherwise getCount throws on
        // null.
        final PagerAdapter adapter = viewPager.getAdapter();
        // One listener is shared by all tabs and finds the clicked tab by identity.
        final TabClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {

            // Create the tab view
            LinearLayout tabView = createTabView(getContext());
            // Add the tab specific icon
            addTabIcon(tabView, i);
            // Set a Tab Listener that will call ViewPager.setCurrentItem()
            tabView.setOnClickListener(tabClickListener);

            tabStrip.addView(tabView);
        }
    }

    private void addTabIcon(LinearLayout tabRootView, int index) {
        ImageView imgView = new ImageView(getContext());

        // selectableItemBackground is only resolved on Honeycomb and later, so older devices get
        // no pressed feedback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            imgView.setBackgroundResource(outValue.resourceId);
        }

        float scale = getResources().getDisplayMetrics().density;
        // 5dp of padding on each side, truncated: at density 1.5 that is 7 px, not 7.5.
        int dpAsPixels = (int) (5 * scale);
        imgView.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);

        tabRootView.addView(imgView);

        // Only the first four pages get an icon. Any later tab shows an empty ImageView.
        if (index == 0) {
            imgView.setImageResource(R.drawable.icon_top_tips2);
        } else if (index == 1) {
            imgView.setImageResource(R.drawable.icon_top_member2);
        } else if (index == 2) {
            imgView.setImageResource(R.drawable.icon_top_msg2);
        } else if (index == 3) {
            imgView.setImageResource(R.drawable.icon_top_notif2);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Scroll positions are not kept while detached, so on attach the bar jumps back to the
        // current page.
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        // Out-of-range indexes, or an empty strip, are ignored rather than scrolling anywhere.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // Example: a tab whose left edge is at 300 px, at rest with a 28 px padding, gives
            // scrollTo(272). The first tab at rest is not shifted by the padding.
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= tabPadding;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
        private int lastScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            // Callbacks for pages without a tab are dropped before they reach the strip or the
            // forwarded listener.
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            tabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // The drag fraction is turned into pixels of the current tab. Half-way across a 200 px
            // tab gives an extra 100 px.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;

            scrollToTab(position, extraOffset);

            if (pageListener != null) {
                pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            lastScrollState = state;

            if (pageListener != null) {
                pageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // lastScrollState starts at 0, which is SCROLL_STATE_IDLE. During a drag or settle,
            // onPageScrolled already moves the strip, so only an idle selection is applied here.
            if (lastScrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }

            if (pageListener != null) {
                pageListener.onPageSelected(position);
            }
        }

    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Clicks from views that are not tabs in the strip fall through without changing the
            // page.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    public interface TabColorizer {

        /**
         * @return return the color of the indicator used when {@code position} is selected.
         */
        int getIndicatorColor(int position);

        /**
         * @return return the color of the divider drawn to the right of {@code position}.
         */
        int getDividerColor(int position);

    }
}
