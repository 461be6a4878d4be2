/*
 * Draws a horizontal row of tab views with an indicator along the bottom edge. The indicator's
 * span and colour are interpolated from the selected tab toward the next one by the drag offset.
 * Thin centred lines separate the tabs. Colours come from a custom colorizer when one is set, and
 * otherwise from a default one whose arrays repeat by position; setting either array removes the
 * custom colorizer. onViewPagerPageChanged stores the position and offset and asks for a redraw,
 * and onDraw uses those values.
 */
package com.app.seduction.social.network.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs inside SlidingTabLayout. It draws the selected-tab indicator under the tab
 * (sliding with the page drag) and a divider right of every tab but the last.
 */
public class SlidingTabStrip extends LinearLayout {

    private static final int INDICATOR_THICKNESS_DP = 3;
    private static final int DIVIDER_THICKNESS_DP = 1;
    /**
     * The divider height as a fraction of the strip's height.
     */
    private static final float DIVIDER_HEIGHT = 0.5f;

    private final int indicatorThickness;
    private final Paint indicatorPaint = new Paint();
    private final Paint dividerPaint = new Paint();

    private int selectedPosition;
    private float selectionOffset;

    private SlidingTabLayout.TabColorizer customTabColorizer;
    private final SimpleTabColorizer defaultTabColorizer = new SimpleTabColorizer();

    SlidingTabStrip(Context context) {
        super(context);
        // LinearLayout skips onDraw by default, and the indicator and dividers are drawn there.
        setWillNotDraw(false);
        setOrientation(HORIZONTAL);

        float density = getResources().getDisplayMetrics().density;
        // The cast truncates: at density 2.0 this gives a 6 px indicator and a 2 px divider, and
        // at 0.75 the indicator is 2 px.
        indicatorThickness = (int) (INDICATOR_THICKNESS_DP * density);
        dividerPaint.setStrokeWidth((int) (DIVIDER_THICKNESS_DP * density));

        // The default indicator is white, and the divider is black with alpha 0x20.
        defaultTabColorizer.indicatorColors = new int[]{Color.WHITE};
        defaultTabColorizer.dividerColors = new int[]{Color.argb(0x20, 0, 0, 0)};
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        defaultTabColorizer.indicatorColors = colors;
        invalidate();
    }

    void setDividerColors(int... colors) {
        customTabColorizer = null;
        defaultTabColorizer.dividerColors = colors;
        invalidate();
    }

    /**
     * position is the page on the left during a drag, offset how far (0 to 1) it is dragged
     * towards the next one. The tab at position is marked selected.
     */
    void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        for (int i = 0; i < getChildCount(); i++) {
            // Only the tab at position is selected, even halfway through a drag.
            getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // Nothing is drawn when there are no tabs or the stored position is past the last tab.
        if (childCount == 0 || selectedPosition >= childCount) {
            return;
        }
        final SlidingTabLayout.TabColorizer colorizer = customTabColorizer != null
                ? customTabColorizer : defaultTabColorizer;

        // Indicator under the selected tab, moved and colour-blended towards the next tab.
        View selectedTab = getChildAt(selectedPosition);
        int left = selectedTab.getLeft();
        int right = selectedTab.getRight();
        int color = colorizer.getIndicatorColor(selectedPosition);

        // At offset 0, or on the last tab, the indicator stays exactly on the selected tab.
        if (selectionOffset > 0f && selectedPosition < childCount - 1) {
            int nextColor = colorizer.getIndicatorColor(selectedPosition + 1);
            if (color != nextColor) {
                // The offset is the weight of the next colour: at 0.25 the result is one quarter
                // next and three quarters current.
                color = blendColors(nextColor, color, selectionOffset);
            }
            View nextTab = getChildAt(selectedPosition + 1);
            // Example: with the current left at 0, the next left at 200 and an offset of 0.25,
            // left becomes 50.
            left = (int) (selectionOffset * nextTab.getLeft() + (1f - selectionOffset) * left);
            right = (int) (selectionOffset * nextTab.getRight() + (1f - selectionOffset) * right);
        }

        indicatorPaint.setColor(color);
        canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);

        // Vertical dividers, centred, DIVIDER_HEIGHT of the strip's height.
        final int dividerHeightPx = (int) (DIVIDER_HEIGHT * height);
        // Example: a strip 48 px high gets 24 px dividers starting at 12 px, so they are centred.
        final int top = (height - dividerHeightPx) / 2;
        // The loop stops one short, so the last tab has no divider on its right edge.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(colorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), top, child.getRight(), top + dividerHeightPx, dividerPaint);
        }
    }

    /** ratio 1 gives color1, 0 gives color2. */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        // Color.rgb gives an opaque colour; the alpha of both inputs is dropped.
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /** Cycles through the given colours by position. */
    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] indicatorColors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // The position wraps around the array: with colours {A, B}, position 3 gets B. An
            // empty array makes the modulo throw ArithmeticException.
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }
    }
}
