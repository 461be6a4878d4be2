package com.app.seduction.social.network.util;

import android.content.res.Resources;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class AnimationHelper {

	/** dp to px with the screen density: 250 gives 500 at density 2.0. */
	public static int scale(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/** Plays an animation resource (R.anim.*) on the view, keeping its end state if fillAfter. */
	public static void animate(View view, int animResId, boolean fillAfter) {
		Animation animation = AnimationUtils.loadAnimation(view.getContext(), animResId);
		animation.setFillAfter(fillAfter);
		view.startAnimation(animation);
	}

	/** Fades the view in over duration ms; with repeat it keeps pulsing until cleared. */
	public static void animateView(View view, int duration, boolean repeat) {
		Animation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(duration);
		if (repeat) {
			animation.setRepeatCount(Animation.INFINITE);
			animation.setRepeatMode(Animation.REVERSE);
		}
		view.startAnimation(animation);
	}

	/** Fades a text in over duration ms after delay ms. A null view (no message) is ignored. */
	public static void animateText(View view, int duration, int delay) {
		if (view == null) {
			return;
		}
		Animation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(duration);
		animation.setStartOffset(delay);
		view.startAnimation(animation);
	}

	/** Turns the image around its centre, one turn a second, until its animation is cleared. */
	public static void startLoadingAnimation(ImageView view) {
		Animation animation = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		view.startAnimation(animation);
	}

	/** Sizes the view to a square of sizeDp; with round its content is clipped to a circle. */
	public static void setSquareSize(View view, int sizeDp, boolean round) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = scale(sizeDp);
		params.height = params.width;
		view.setLayoutParams(params);
		if (round) {
			view.setOutlineProvider(new ViewOutlineProvider() {
				@Override
				public void getOutline(View v, Outline outline) {
					outline.setOval(0, 0, v.getWidth(), v.getHeight());
				}
			});
			view.setClipToOutline(true);
		}
	}
}
