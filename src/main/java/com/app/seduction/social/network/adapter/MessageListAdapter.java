/*
 * Adapter for three kinds of list built from the same UserProfile rows: messages, notifications
 * and tips, chosen by comparing listType with ListType codes. getView fills the subtitle according
 * to the kind, then sets the time, photo, gender icon, status icon, read or unread styling, and
 * for messages a replied icon. The shared click listener makes the entry the app's selected member
 * before routing. Messages and notifications open DiscussActivity, except a NOTIF_DISCUSS_NEARBY
 * notification, which switches to tab 0. Tips open the user's own profile or another member's
 * profile, depending on the user id. Colours and the replied drawable are resolved once, in the
 * constructor.
 */
package com.app.seduction.social.network.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.activity.DiscussActivity;
import com.app.seduction.social.network.activity.MyProfilActivity;
import com.app.seduction.social.network.activity.SeeProfilActivity;
import com.app.seduction.social.network.config.ListType;
import com.app.seduction.social.network.model.UserProfile;
import com.app.seduction.social.network.util.AppUtils;
import com.app.seduction.social.network.util.Constants;
import com.app.seduction.social.network.util.MessageHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MessageListAdapter extends ArrayAdapter {
	/**
	 * The same list is handed to super. getCount and getMessage read it directly, so changes to it
	 * appear after notifyDataSetChanged.
	 */
	private final List<UserProfile> items;
	private LayoutInflater inflater;
	private int unreadColor;
	private int readColor;
	private Drawable repliedIcon;
	/**
	 * A value that matches none of the three codes renders an empty subtitle, and a click then
	 * only sets the selected member.
	 */
	private int listType;

	// FOR CLICK LISTENER
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();

			int position = (Integer) holder.nameView.getTag();
			// Skips the click when the list has shrunk since the row was bound.
			if (items.size() > position) {
				UserProfile entry = getMessage(position);
				// Set before routing, so even the tab switch leaves this entry selected.
				MyApplication.getInstance().setSelectedMember(entry);

				if (listType == ListType.PREF_TYPE_FR3_MESSAGE.getCode() || listType == ListType.LIST_TYPE_FR4_NOTIF.getCode()) {

					// setCurrentTab does nothing when no TabsFragment is assigned, in which case
					// the tap has no visible effect.
					if ("NOTIF_DISCUSS_NEARBY".equals(entry.getRowText())) {
						MyApplication.getInstance().setCurrentTab(0);
					} else {
						Intent intent = new Intent(getContext(), DiscussActivity.class);
						getContext().startActivity(intent);
					}

				} else if (listType == ListType.LIST_TYPE_FR1_TIPS.getCode()) {

					// Integer ids are compared with equals, not ==. A current member must be set
					// at this point.
					if (entry.getUserId().equals(MyApplication.getInstance().getCurrentMember().getUserId())) {
						Intent intent = new Intent(getContext(), MyProfilActivity.class);
						getContext().startActivity(intent);
					} else {
						Intent intent = new Intent(getContext(), SeeProfilActivity.class);
						getContext().startActivity(intent);
					}
				}

			}
		}
	};

	public MessageListAdapter(Activity activity, List<UserProfile> items, int listType) {
		// Rows are inflated in getView, so this layout is not used for them.
		super(activity, R.layout.vide, items);
		this.items = items;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listType = listType;
		this.readColor = ContextCompat.getColor(this.getContext(), R.color.myTextRead);
		this.unreadColor = ContextCompat.getColor(this.getContext(), R.color.myTextUnread);
		this.repliedIcon = ContextCompat.getDrawable(activity, R.drawable.icon_message_replied);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public UserProfile getMessage(int position) {
		// Returns null for a position beyond the list, and getView then leaves the row unfilled.
		return (items != null && items.size() > position) ? items.get(position) : null;
	}

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserProfile entry = getMessage(position);
		ViewHolder holder;

		// The holder is tagged on creation and tagged again after binding, so recycled rows always
		// find it.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.row_member_msg_notif, parent, false);
			holder.backgroundLayout = (LinearLayout) convertView.findViewById(R.id.layoutBgRadiant);
			holder.nameView = (TextView) convertView.findViewById(R.id.textView1);
			holder.subtitleView = (TextView) convertView.findViewById(R.id.textView1b);
			holder.dateView = (TextView) convertView.findViewById(R.id.textView2);
			holder.rightTextView = (TextView) convertView.findViewById(R.id.textView3);
			holder.timeView = (TextView) convertView.findViewById(R.id.textView3b);
			holder.photoView = (ImageView) convertView.findViewById(R.id.image1);
			holder.genderIcon = (ImageView) convertView.findViewById(R.id.image2);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.image3);
			holder.stateIcon = (ImageView) convertView.findViewById(R.id.imageState);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (entry != null && holder != null) {
			holder.nameView.setText(entry.getName());

			// libelle du Message OU Notif
			int limit = 50;
			String message = "";
			// getRowText holds a message body, a notification code, or a tip.
			String rowText = entry.getRowText();
			if (this.listType == ListType.PREF_TYPE_FR3_MESSAGE.getCode()) {

				// The welcome marker is replaced by a localized string without truncation. Other
				// text is truncated first, then its newlines become spaces so the subtitle reads
				// as one line.
				if ("WELCOME_MESSAGE".equals(rowText)) {
					rowText = getContext().getResources().getString(R.string.message_ws_WELCOME_MESSAGE);
				} else {
					rowText = AppUtils.truncate(rowText, limit);
					rowText = rowText.replace("\n", " ");
				}

				message = rowText;
			} else if (this.listType == ListType.LIST_TYPE_FR4_NOTIF.getCode()) {
				// The notification code in rowText is turned into display text by MessageHelper.
				message = MessageHelper.getNotificationText(rowText);
			} else if (this.listType == ListType.LIST_TYPE_FR1_TIPS.getCode()) {
				// listType is fixed for each adapter, so every row of a tips list hides the same
				// views and nothing in this adapter shows them again.
				limit = 200;
				rowText = AppUtils.truncate(rowText, limit);
				message = rowText.replace("\n", " ");

				// masquer les éléments inappropriés
				holder.nameView.setVisibility(View.GONE);
				holder.rightTextView.setVisibility(View.GONE);
				holder.timeView.setVisibility(View.GONE);
				holder.stateIcon.setVisibility(View.GONE);
			}

			holder.subtitleView.setText(message);

			// getRowDate holds the entry's date; only the time view shows it, and the other two
			// text views are cleared.
			String displayDate = AppUtils.convertDate(entry.getRowDate(), 1);
			// The raw row date is converted with mode 1 and then formatted for the time view.
			String timeStr = AppUtils.formatDate(displayDate);
			// Cleared on every bind, so recycled rows lose any earlier text.
			holder.dateView.setText("");
			holder.rightTextView.setText("");
			holder.timeView.setText(timeStr);

			loadProfileImage(holder, holder.photoView, entry);

			Integer statusFlagId = AppUtils.getStatusIcon(entry.getOnline().booleanValue(), entry.getLastActivity());
			AppUtils.setStatusIcon(holder.statusIcon, statusFlagId);

			// Read rows and rows the current member sent use the regular read style, others the bold
			// unread style. Both branches set every colour, so recycled rows don't keep the old one.
			if (entry != null && (entry.getRead() || entry.getSentByMe())) {
				holder.nameView.setTextColor(this.readColor);
				holder.subtitleView.setTextColor(this.readColor);
				holder.timeView.setTextColor(this.readColor);
				holder.nameView.setTypeface(Typeface.DEFAULT);
			} else {
				holder.nameView.setTextColor(this.unreadColor);
				holder.subtitleView.setTextColor(this.unreadColor);
				holder.timeView.setTextColor(this.unreadColor);
				holder.nameView.setTypeface(Typeface.DEFAULT_BOLD);
			}

			// The replied icon appears only on messages the current member sent. Otherwise it is
			// cleared, so recycled rows do not keep it.
			if (this.listType == ListType.PREF_TYPE_FR3_MESSAGE.getCode() && entry.getSentByMe()) {
				holder.stateIcon.setImageDrawable(this.repliedIcon);
			} else {
				holder.stateIcon.setImageDrawable(null);
			}

			// The click listener reads this position tag. It is set only when an entry exists.
			holder.nameView.setTag(position);
			convertView.setTag(holder);
			convertView.setOnClickListener(this.clickListener);
		}

		return convertView;
	}

	private void loadProfileImage(ViewHolder holder, ImageView imageView, UserProfile member) {
		// The same dp-to-pixel sizing as the member list. For example, 40 dp at a density of 2.0
		// becomes 80 px.
		int pxSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Constants.PROFILE_PHOTO_SIZE_DP, getContext().getResources().getDisplayMetrics());

		imageView.getLayoutParams().height = pxSize;
		imageView.getLayoutParams().width = pxSize;
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// A pending load on this recycled view is cancelled and the placeholder set first, so a
		// recycled row doesn't show the previous photo, late or now, while loading or when no URL
		// is set.
		Picasso.with(getContext()).cancelRequest(imageView);
		imageView.setImageResource(R.drawable.profile_holder);
		if (AppUtils.isNotEmpty(member.getProfileImageUrl())) {
			try {
				// Picasso rejects some load arguments with IllegalArgumentException. The catch
				// restores the placeholder instead of failing the bind.
				Picasso.with(getContext()).load(member.getProfileImageUrl()).placeholder(R.drawable.profile_holder).error(R.drawable.profile_holder).into(imageView);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				imageView.setImageResource(R.drawable.profile_holder);
			}
		}

		// Gender 1 shows the male icon and 2 the female; any other value clears the background.
		if (member.getGender() == 1) {
			holder.genderIcon.setBackgroundResource(R.drawable.icon_male1_min);
		} else if (member.getGender() == 2) {
			holder.genderIcon.setBackgroundResource(R.drawable.icon_female1_min);
		} else {
			holder.genderIcon.setBackgroundResource(0);
		}
	}

	private static class ViewHolder {
		public TextView nameView;
		public TextView subtitleView;
		public TextView dateView;
		public TextView rightTextView;
		public TextView timeView;
		public ImageView photoView;
		public ImageView genderIcon;
		public ImageView statusIcon;
		public ImageView stateIcon;
		public LinearLayout backgroundLayout;
	}

}
