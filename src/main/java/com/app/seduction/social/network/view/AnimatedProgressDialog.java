/*
 * Shows a non-cancelable, transparent dialog that holds an animated image, an optional text
 * message and a hidden icon, and closes itself after a set delay. The constructor builds the
 * vertical layout in code. show() starts the animations and schedules finishRunnable on the
 * handler, which stops the animation, reveals the icon and calls the guarded dismiss(). Because
 * dismiss() acts only while the dialog is showing and swallows errors, the delayed runnable does
 * nothing if the dialog was already closed.
 */
package com.app.seduction.social.network.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.seduction.social.network.R;
import com.app.seduction.social.network.util.AnimationHelper;
import com.squareup.picasso.Picasso;

@SuppressWarnings("deprecation")
public class AnimatedProgressDialog extends Dialog {

	private ImageView animationView;
	private ImageView icon;
	private TextView messageView;

	/**
	 * Milliseconds, as given to postDelayed, from show() until the dialog closes itself.
	 */
	private int delay;
	private Context context;
	long startTime = 0;
	/**
	 * Created along with the dialog, so it binds to the looper of the thread that constructs it,
	 * and finishRunnable runs on that thread.
	 */
	Handler handler = new Handler();


	Runnable finishRunnable = new Runnable() {
		public void run() {
			// hide animation
			animationView.clearAnimation();
			//show icon
			icon.setVisibility(View.VISIBLE);
			dismiss();
		}
	};

	public AnimatedProgressDialog(Context context, String progressTitle,
								  int loadingIconId, int iconId, Integer msgId, int delay) {
		super(context, R.style.TransparentProgressDialog);
		this.context = context;
		this.delay = delay;
		setTitle(null);
		// With the dialog not cancelable, the back key does not close it, so the timer or a direct
		// dismiss() call closes it.
		setCancelable(false);
		setOnCancelListener(null);

		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		getWindow().setAttributes(layoutParams);


		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		int marginPx = 10;
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		parms.setMargins(marginPx, marginPx, marginPx, marginPx);
		animationView = new ImageView(context);
		layout.addView(animationView, parms);
		// The same drawable serves as placeholder, error image and result, so the view always
		// shows the progress animation.
		Picasso.with(context).load(R.drawable.progress_animation).error(R.drawable.progress_animation)
				.placeholder(R.drawable.progress_animation)
				.into(animationView);
		// With a null msgId no message view is created and messageView stays null.
		if(msgId!=null){
			messageView = new TextView(context);
			messageView.setBackgroundColor(ContextCompat.getColor(context, R.color.myAppColor1_80));
			messageView.setText(context.getResources().getString(msgId));
			messageView.setTextColor(ContextCompat.getColor(context, R.color.sysWhite));
			messageView.setTextSize(30);
			layout.addView(messageView, parms);
		}
		// progress icon
		icon = new ImageView(context);
		icon.setImageResource(iconId);
		layout.addView(icon, parms);
		// The icon stays hidden until finishRunnable makes it visible, and tapping it also
		// dismisses the dialog.
		icon.setVisibility(View.GONE);
		addContentView(layout, parms);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});


	}

	public void show() {
		super.show();
		AnimationHelper.animateView(animationView, 130, false);
		AnimationHelper.animateText(messageView, 250, 100);
		animationView.post(new EmptyRunnable());
		handler.postDelayed(finishRunnable, delay);
	}

	public void dismiss() {
		if (this != null && this.isShowing()) {
			try {
				super.dismiss();
			} catch (Exception e) {
			} finally {
			}
		}
	}

	class EmptyRunnable implements Runnable {
		public void run() {
		}
	};

}
