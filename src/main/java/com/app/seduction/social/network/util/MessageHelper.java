/*
 * Shows user-facing messages as long Toasts and maps status codes returned by the server to
 * localized strings. Every display goes through showToast, which posts to the main looper, so the
 * other methods can be called from any thread. The code-mapping methods share one shape: an empty
 * code is ignored, a known code is swapped for its string resource, and an unknown code is shown
 * as it is. getNotificationText uses the same mapping but returns the text instead of showing it.
 */
package com.app.seduction.social.network.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;

public class MessageHelper {
	
	/**
	 * Show a long Toast message on the main thread
	 * @param msg
	 */
	public static void showToast(final Context context, final String msg ){
		// A null context or message is dropped here, so callers need no null check of their own.
		if( context != null && msg != null){
			// Toast needs a looper thread; posting to the main looper lets background callbacks
			// call this directly.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
		        @Override
		        public void run() {
		        	Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		        }
		    });
		}
	}
	
	/**
	 * Show Toast not empty message
	 * @param msg
	 */
	public static void showToastIfNotEmpty(Context context, String msg ){
		// Only the empty string is filtered here; null passes this check and is then dropped by
		// showToast.
		if("".equals(msg))
			return;
		
		MessageHelper.showToast(context, msg);
	}
	
	/**
	 * Show MyApplication toast General
	 * @param msg
	 */
	public static void showAppToast(String msg ){
		if("".equals(msg))
			return;
		
		// Takes its context from MyApplication, so callers pass only the text.
		MessageHelper.showToast(MyApplication.getAppContext(), msg);
	}
	
	/**
	 * Show Huawei device warning
	 * @param context
	 */
	public static void showHuaweiBackgroundNotice(  Context context )
	{
		// The check is case-insensitive and is false for every other manufacturer string.
		if( "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) )
		{
			String msg;
			msg = context.getResources().getString(R.string.message_notification_background );
			// The same long toast is queued twice, so the notice stays up for two long toast
			// durations in a row.
			showToast( context, msg );
			showToast( context, msg );
		}
	}	

	/**
	 * Show application message (code) service return after uploading file
	 * @param msg_code
     */
	public static void showUploadMessage(MyApplication app, String msg_code ){
		if("".equals(msg_code))
			return;

		String msg = "";
		// res_msg stays null for any code not matched below, and that null later selects showing
		// the raw code.
		Integer res_msg = null;
		if( "UPLOAD_SUCESS".equals(msg_code) )
		{
			res_msg = R.string.message_ws_UPLOAD_SUCESS;
		}
		else if( "message_ws_UPLOAD_FAILED".equals(msg_code)  )
		{
			res_msg = R.string.message_ws_UPLOAD_FAILED;
		}

		// Example: UPLOAD_SUCESS shows its localized resource text, while an unmatched code such
		// as ABC is shown word for word.
		if( res_msg == null ){
			MessageHelper.showToast(app, msg_code);
		} else{
			msg = app.getResources().getString( res_msg );
			MessageHelper.showToast(app,msg);
		}
	}
	/**
	 * Show message for New message status
	 * @param msg_code
	 */
	public static void showNewMessageStatus( String msg_code ){
		if("".equals(msg_code))
			return;

		String msg = "";
		Integer res_msg = null;
		// Example: NEW_MSG_LIMIT_DAY picks its resource and shows the localized text, while a code
		// outside the five listed here reaches the toast unchanged.
		if( "NEW_MSG_OK".equals(msg_code) )
		{
			res_msg = R.string.message_ws_NEW_MSG_OK;
		}
		else if( "NEW_MSG_NO_OK".equals(msg_code) )
		{
			res_msg = R.string.message_ws_NEW_MSG_NO_OK;
		}
		else if( "NEW_MSG_LIMIT_DAY".equals(msg_code) )
		{
			res_msg = R.string.message_ws_NEW_MSG_LIMIT_DAY;
		}
		else if( "NEW_MSG_LIMIT_SEQ".equals(msg_code) )
		{
			res_msg = R.string.message_ws_NEW_MSG_LIMIT_SEQ;
		}
		else if( "NEW_MSG_ERROR".equals(msg_code) )
		{
			res_msg = R.string.message_ws_NEW_MSG_ERROR;
		}

		if( res_msg == null ){
			MessageHelper.showToast(MyApplication.getInstance(), msg_code);
		} else{
			msg = MyApplication.getInstance().getResources().getString( res_msg.intValue() );
			MessageHelper.showToast(MyApplication.getInstance(),msg);
		}
	}
	

	/**
	 * Show message for Signal Fake functionnality
	 * @param msg_code
	 */
	public static void showSignalFakeStatus( String msg_code ){
		if("".equals(msg_code))
			return;

		String msg = "";
		Integer res_msg = null;
		if( "SIGNAL_FAKE_SUCCESS".equals(msg_code) )
		{
			res_msg = R.string.message_ws_SIGNAL_FAKE_SUCCESS;
		}
		else if( "SIGNAL_FAKE_ERROR".equals(msg_code) )
		{
			res_msg = R.string.message_ws_SIGNAL_FAKE_ERROR;
		}

		// Any code other than the two matched above, for example SIGNAL_FAKE_PENDING, is shown
		// exactly as received.
		if( res_msg == null ){
			MessageHelper.showToast(MyApplication.getInstance(), msg_code);
		} else{
			msg = MyApplication.getInstance().getResources().getString( res_msg.intValue() );
			MessageHelper.showToast(MyApplication.getInstance(),msg);
		}
	}
	
	/**
	 * to add warning as we activate premium options
	 */
	public static void showPremiumSettingWarnings(){
		// Each premium option the current member has enabled adds its own toast, so with both on,
		// two toasts are queued in turn; getCurrentMember must return a member for these checks to
		// run.
		String msg = "";
		// HIDE PROFIL TO FREE -
		if( MyApplication.getInstance().getCurrentMember().getHideProfileToFree() )
		{
			msg = MyApplication.getInstance().getResources().getString(R.string.message_warning_setting_user_cfg_prem_hide_my_prof_to_free);
			MessageHelper.showToast(MyApplication.getInstance(), msg);
		}
		if( MyApplication.getInstance().getCurrentMember().getShowOnlyPremiumProfiles() )
		{

			msg = MyApplication.getInstance().getResources().getString(R.string.message_warning_setting_user_cfg_prem_show_me_only_premium_prof);
			MessageHelper.showToast(MyApplication.getInstance(), msg);
		}
	}
	
	
	/**
	 * Show user return messages of Login/Register/LinkedinLogin/FacebLogin
	 * @param msg_code
	 */
	public static void showUserStatus( String msg_code ){
		if("".equals(msg_code))
			return;
		
		String msg = "";
		Integer res_msg = null;
		// Codes are compared exactly and case-sensitively, so USER_BANNED matches but user_banned
		// falls through and is shown raw.
		if( "USER_FAIL_ACTION".equals(msg_code) )
		{
			res_msg = R.string.message_ws_USER_FAIL_ACTION;
		}
		else if( "USERPERSO_SUCCESS_REGISTER".equals(msg_code) )
		{
			res_msg = R.string.message_ws_USERPERSO_SUCCESS_REGISTER;
		}
		else if( "USERFB_SUCCESS_REGISTER".equals(msg_code) )
		{
			res_msg = R.string.message_ws_USERFB_SUCCESS_REGISTER;
		}
		else if( "USERLIN_SUCCESS_REGISTER".equals(msg_code) )
		{
			res_msg = R.string.message_ws_USERLIN_SUCCESS_REGISTER;
		}
		else if( "USER_ALREADY_EXISTED".equals(msg_code) )
		{
			res_msg = R.string.message_ws_USER_ALREADY_EXISTED;
		}
		else if( "USERPERSO_ALREADY_EXISTED".equals(msg_code) )
		{
			res_msg = R.string.message_ws_USERPERSO_ALREADY_EXISTED;
		}
		else if( "USERFB_ALREADY_EXISTED".equals(msg_code) )
		{
			res_msg = R.string.message_ws_USERFB_ALREADY_EXISTED;
		}
		else if( "USERLIN_ALREADY_EXISTED".equals(msg_code) )
		{
			res_msg = R.string.message_ws_USERLIN_ALREADY_EXISTED;
		}
		else if( "USERPERSO_NO_EMAIL_VALIDATED".equals(msg_code) )
		{
			res_msg = R.string.message_ws_USERPERSO_NO_EMAIL_VALIDATED;
		}
		else if( "USER_BANNED".equals(msg_code) )
		{
			res_msg = R.string.message_ws_USER_BANNED;
		}
		
		// Any code outside the ten matched above, for example USER_LOCKED, is shown as received.
		if( res_msg == null ){ 
			MessageHelper.showToast(MyApplication.getInstance(), msg_code);
		} else{
			msg = MyApplication.getInstance().getResources().getString( res_msg.intValue() );
			MessageHelper.showToast(MyApplication.getInstance(),msg);
		}
	}

	/**
	 * Return the localized text of a notification code, or the code itself if unknown
	 * @param msg_code
	 */
	public static String getNotificationText( String msg_code ){
		// An empty code yields an empty string and no lookup; a null code misses every branch
		// below and comes back as null from the final else.
		if("".equals(msg_code))
			return "";
		
		String msg = "";
		Integer res_msg = null;
		if( "NOTIF_NEW_MESSAGE".equals(msg_code) )
		{
			res_msg = R.string.message_ws_NOTIF_NEW_MESSAGE;
		}
		else if( "NOTIF_ADD_HUB".equals(msg_code) )
		{
			res_msg = R.string.message_ws_NOTIF_ADD_HUB;
		}
		else if( "NOTIF_DISCUSS_NEARBY".equals(msg_code) )
		{
			res_msg = R.string.message_ws_NOTIF_DISCUSS_NEARBY;
		}
		else if( "NOTIF_VISIT_PROFILE".equals(msg_code) )
		{
			res_msg = R.string.message_ws_NOTIF_VISIT_PROFILE;
		}
		else if( "WELCOME_MESSAGE".equals(msg_code) )
		{
			res_msg = R.string.message_ws_WELCOME_MESSAGE;
		}
		else		
		{
			// Unknown codes come back unchanged, so NOTIF_OTHER returns NOTIF_OTHER rather than an
			// empty string.
			return msg_code;
		}
		
		if( res_msg == null ){ 
			return "";
		} else{
			// Reached only for the five codes matched above, each with its own string resource.
			msg = MyApplication.getInstance().getResources().getString( res_msg.intValue() );
		}
		
		return msg;
	}	
	
	// Http error return status
    public static void showHttpError( String method, int statusCode)
    {
        // A status of 0 gets its own failure message, separate from the HTTP codes tested below.
        if (statusCode == 0) {
        	MessageHelper.showToast(MyApplication.getInstance(), "SOCIALNET "+method+" Error Failure on request");
        }
        else if (statusCode == 400) {
        	MessageHelper.showToast(MyApplication.getInstance(), "SOCIALNET "+method+" Error Validation");
        }
        else if (statusCode == 404) {
        	MessageHelper.showToast(MyApplication.getInstance(), "SOCIALNET "+method+" Error Requested resource not found");
        }
        else if (statusCode == 500) {
        	MessageHelper.showToast(MyApplication.getInstance(), "SOCIALNET "+method+" Error Something went wrong at server end. Incorrect authentification. Try to reLogin");
        }
        else {
        	// Every other status, for example 401 or 503, lands here with the generic text; method
        	// is only pasted into the message.
        	MessageHelper.showToast(MyApplication.getInstance(), "SOCIALNET "+method+" Error  Unexpected Error occcured! [Most common Error: Device might not be connected to Internet or remote server is not up and running]");
        }
    }	
	
	
}
