package com.app.seduction.social.network.util;

import com.app.seduction.social.network.R;

/**
 * Sizes (in dp) and animations shared by the screens and list rows.
 */
public class Constants {

	// Side of the square profile photo in list rows: 50 dp is 100 px at density 2.0.
	public static final Integer PROFILE_PHOTO_SIZE_DP = 50;

	// Square sizes given to AnimationHelper.setSquareSize: ribbon photo and empty-chat photo.
	public static final int RIBBON_PHOTO_SIZE_DP = 80;
	public static final int EMPTY_CHAT_PHOTO_SIZE_DP = 160;

	// Animations played when a row's photo and gender icon are bound.
	public static final int PHOTO_ANIMATION = R.anim.fadein;
	public static final int ICON_ANIMATION = R.anim.fab_open;
}
