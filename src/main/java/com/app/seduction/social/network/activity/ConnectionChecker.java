package com.app.seduction.social.network.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.util.MessageHelper;

public class ConnectionChecker {

	/** True when the device has a connected network. */
	public static boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	/** Same as isConnected; when offline and showMessage is set, a toast tells the user. */
	public static boolean isOnline(boolean showMessage) {
		boolean connected = isConnected();
		if (!connected && showMessage) {
			MessageHelper.showAppToast(MyApplication.getAppContext().getString(R.string.message_internet_disabled));
		}
		return connected;
	}
}
