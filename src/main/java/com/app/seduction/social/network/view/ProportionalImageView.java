/*
 * An ImageView measured at a fixed width, the value AnimationHelper.scale returns for 250, with
 * its height following the drawable's aspect ratio. When a drawable is set, both incoming measure
 * specs are ignored.
 */
package com.app.seduction.social.network.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.app.seduction.social.network.util.AnimationHelper;

public class ProportionalImageView extends ImageView {

    public ProportionalImageView(Context context) {
        super(context);
    }

    public ProportionalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProportionalImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Drawable d = getDrawable();

        if (d != null) {
            // fixed scaled width, height follows the drawable's aspect ratio
            int width = AnimationHelper.scale(250);
            // Multiplying first keeps integer precision: a width of 500 with a 200×100 drawable
            // gives 100 * 500 / 200 = 250.
            int height = d.getIntrinsicHeight() * width / d.getIntrinsicWidth();
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
