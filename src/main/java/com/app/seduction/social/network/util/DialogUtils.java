package com.app.seduction.social.network.util;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

public class DialogUtils {

	/**
	 * Dismisses a showing dialog; null is ignored. Network callbacks call this from worker
	 * threads, so the dismissal is then posted to the main thread.
	 */
	public static void dismiss(final Dialog dialog) {
		if (dialog == null) {
			return;
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					dismiss(dialog);
				}
			});
			return;
		}
		try {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			// The window may already be gone with its activity.
		}
	}
}
