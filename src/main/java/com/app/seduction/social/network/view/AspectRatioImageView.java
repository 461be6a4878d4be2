/*
 * An ImageView whose height comes from its measured width and the drawable's proportions, so the
 * image fills the width without distortion. With no drawable, or one without an intrinsic width,
 * it measures like a plain ImageView.
 */
package com.app.seduction.social.network.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

    private Context context;

    public AspectRatioImageView(Context context) {
        super(context);
        this.context = context;
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null) {
            // keep the drawable's aspect ratio for the measured width
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int intrinsicWidth = d.getIntrinsicWidth();
            // Drawables without a natural size, such as a plain color, report -1. That value and 0
            // fall back to normal measuring, which also avoids dividing by zero.
            if (intrinsicWidth > 0) {
                // Multiplying before dividing keeps integer precision: width 600 with a 400×300
                // drawable gives 600 * 300 / 400 = 450. The height spec is not consulted here.
                int height =  width * d.getIntrinsicHeight() / intrinsicWidth;
                setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
