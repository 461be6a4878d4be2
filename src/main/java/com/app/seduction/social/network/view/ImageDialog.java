/*
 * Shows a given drawable in a transparent, centered dialog, with a back icon beneath it that
 * closes the dialog. The constructor places the image and the icon in a vertical layout built in
 * code. show() adds an entry animation to the image. dismiss() closes the dialog only while it is
 * showing and swallows any error, so repeated close requests have no effect.
 */
package com.app.seduction.social.network.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.seduction.social.network.R;
import com.app.seduction.social.network.util.AnimationHelper;

public class ImageDialog extends Dialog {

	private Context context;
	private ImageView imageView;
	private ImageView closeButton;

	private String title;

	public ImageDialog(Context context, String progressTitle,
			Drawable imageDrawable) {
		super(context, R.style.TransparentProgressDialog);
		this.context = context;
		this.title = progressTitle;
		setTitle(null);
		// Unlike the progress dialog, this one can also be closed with the back key, not only with
		// the icon.
		setCancelable(true);

		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		getWindow().setAttributes(layoutParams);

		int marginPx = 10;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		parms.setMargins(marginPx, marginPx, marginPx, marginPx);

		LinearLayout.LayoutParams parmsCloseBtn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		parmsCloseBtn.setMargins(marginPx, marginPx, marginPx, marginPx);
		// image
		imageView = new ImageView(context);
		imageView.setImageDrawable(imageDrawable);
		layout.addView(imageView, parms);

		// finish icon
		closeButton = new ImageView(context);
		closeButton.setImageResource(R.drawable.icon_gen_back);
		layout.addView(closeButton, parmsCloseBtn);
		closeButton.setVisibility(View.VISIBLE);
		addContentView(layout, parms);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	/**
	 * The animation starts after super.show(), once the image belongs to a showing window.
	 */
	public void show() {
		super.show();
		AnimationHelper.animateView(imageView, 300, false);
	}

	public void dismiss() {
		if (this!=null && this.isShowing()) {
			try{
				super.dismiss();
			} catch(Exception e){
			} finally {
           }
		}
	}

}
