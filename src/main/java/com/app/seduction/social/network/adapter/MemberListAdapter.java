/*
 * Adapter that renders a list of UserProfile members into rows from row_member_msg_notif, caching
 * the row views in a ViewHolder. Each bound row stores its position as the name view's tag and its
 * holder as the row's tag. A single shared click listener reads both tags back, makes the tapped
 * member the app's selected member and opens SeeProfilActivity. List type 1 also shows each
 * member's distance in KM, and every row loads the member's photo with Picasso behind a
 * placeholder.
 */
package com.app.seduction.social.network.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.activity.SeeProfilActivity;
import com.app.seduction.social.network.model.UserProfile;
import com.app.seduction.social.network.util.AppUtils;
import com.app.seduction.social.network.util.Constants;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MemberListAdapter extends ArrayAdapter {

	/**
	 * Used both to start the profile screen and as Picasso's context.
	 */
	private final Activity activity;
	private final List<UserProfile> members;
	private LayoutInflater inflater;
	private Resources resources;
	private MyApplication app;
	/**
	 * Only the value 1 changes rendering here, by adding the distance and unit.
	 */
	private int listType;

	// FOR CLICK LISTENER
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			int position = (Integer) holder.nameView.getTag();
			UserProfile entry = getMember(position);

			// The member is stored in the application before the activity starts, so the profile
			// screen can read it from there.
			Intent intent = new Intent(activity, SeeProfilActivity.class);
			((MyApplication) activity.getApplication()).setSelectedMember(entry);
			activity.startActivity(intent);
		}
	};

	public MemberListAdapter(Activity activity, List<UserProfile> members, int listType) {
		// The layout passed to super is not used for rows, because getView inflates
		// row_member_msg_notif itself.
		super(activity, R.layout.vide, members);
		this.activity = activity;
		this.app = ((MyApplication) activity.getApplication());
		this.members = members;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.resources = getContext().getResources();
		this.listType = listType;
	}

	@Override
	public int getCount() {
		return this.members.size();
	}

	public UserProfile getMember(int position) {
		// No bounds check: an out-of-range position throws from the list.
		return this.members.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getMember(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserProfile member = getMember(position);
		ViewHolder holder;

		// A new row inflates its views and looks them up once. A recycled row reuses the holder
		// stored as its tag below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.row_member_msg_notif, parent, false);
			holder.nameView = (TextView) convertView.findViewById(R.id.textView1);
			holder.jobView = (TextView) convertView.findViewById(R.id.textView1b);
			holder.distanceView = (TextView) convertView.findViewById(R.id.textView2);
			holder.extraView = (TextView) convertView.findViewById(R.id.textView3);
			holder.unitView = (TextView) convertView.findViewById(R.id.textView3b);
			holder.photoView = (ImageView) convertView.findViewById(R.id.image1);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.image3);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (member != null && holder != null) {
			holder.nameView.setText(member.getName());

			String jobText = AppUtils.orDefault(member.getTitle(), this.resources.getString(R.string.hint_job));
			holder.jobView.setText(jobText);

			// For list type 1, getRowText carries the distance in km as text and "99999" shows as
			// " ? ". It is parsed before that check, so even the unknown marker must be numeric.
			if (this.listType == 1) {
				String distanceStr = AppUtils.formatDistance(Double.valueOf(member.getRowText()).doubleValue());
				if ("99999".equals(member.getRowText())) {
					distanceStr = " ? ";
				}
				holder.distanceView.setText(distanceStr);
				// Only type 1 writes the distance and unit views. Other types leave whatever those
				// views already held.
				holder.unitView.setText("KM");
			}

			loadProfileImage(holder, holder.photoView, member);

			// The online flag is unboxed, and AppUtils chooses the icon from it together with the
			// last-activity value.
			Integer statusFlagId = AppUtils.getStatusIcon(member.getOnline().booleanValue(), member.getLastActivity());
			AppUtils.setStatusIcon(holder.statusIcon, statusFlagId);
		}

		// On stocke pour pouvoir accésser aux infos
		holder.nameView.setTag(position);
		convertView.setTag(holder);
		convertView.setOnClickListener(this.clickListener);

		return convertView;
	}

	private void loadProfileImage(ViewHolder holder, ImageView imageView, UserProfile member) {
		// Converts the dp size to pixels for this screen. For example, 40 dp at a density of 2.0
		// becomes 80 px, and the cast drops any fraction.
		int pxSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Constants.PROFILE_PHOTO_SIZE_DP, resources.getDisplayMetrics());

		imageView.getLayoutParams().height = pxSize;
		imageView.getLayoutParams().width = pxSize;
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// Any load still pending for this recycled view is dropped and the placeholder set first,
		// so a recycled row never shows the previous member's photo while loading or when
		// getProfileImageUrl is empty.
		Picasso.with(this.activity).cancelRequest(imageView);
		imageView.setImageResource(R.drawable.profile_holder);
		if (AppUtils.isNotEmpty(member.getProfileImageUrl())) {
			try {
				Picasso.with(this.activity).load(member.getProfileImageUrl()).placeholder(R.drawable.profile_holder).error(R.drawable.profile_holder).into(imageView);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				imageView.setImageResource(R.drawable.profile_holder);
			}
		}
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	private static class ViewHolder {
		public TextView nameView;
		public TextView jobView;
		public TextView distanceView;
		public TextView extraView;
		public TextView unitView;
		public ImageView photoView;
		public ImageView statusIcon;
	}

}
