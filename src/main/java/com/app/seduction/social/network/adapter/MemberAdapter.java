/*
 * Shows one list row per UserProfile and opens the tapped member's profile. getItemViewType marks
 * the row whose user id matches the application's current member as type 1 and every other row as
 * type 0. getView inflates row_member_cm or row_member to match, builds a MemberViewHolder and
 * fills it through bindView and loadPhotos. bindView stores the holder in the row's tag and the
 * row position in the name view's tag, and profileClickListener reads both back to find the member
 * it hands to MyApplication before starting SeeProfilActivity.
 */
package com.app.seduction.social.network.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.activity.SeeProfilActivity;
import com.app.seduction.social.network.model.UserProfile;
import com.app.seduction.social.network.util.AnimationHelper;
import com.app.seduction.social.network.util.AppUtils;
import com.app.seduction.social.network.util.Constants;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MemberAdapter extends ArrayAdapter {

    /**
     * Caches the child views of one row so a recycled row is bound without calling findViewById
     * again.
     */
    private static class MemberViewHolder {
        public LinearLayout background;
        public TextView nameView;
        public TextView jobView;
        public TextView infoView;
        public TextView distanceView;
        public TextView unitView;
        public ImageView photo;
        public ImageView genderIcon;
        public ImageView statusIcon;
    }
    private LayoutInflater inflater;
    private final List<UserProfile> members;
    
    @Override
    public Object getItem(int i) {
        return getMemberAt(i);
    }

    public MemberAdapter(Activity activity, List<UserProfile> members) {
        // The layout given to the superclass is used only by ArrayAdapter's own getView, which
        // this class overrides.
        super(activity, R.layout.vide, members);
        this.members = members;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return members.size();
    }
    
    /**
     * Returns null when position is at or past the end, so position 5 on a five-member list yields
     * null.
     */
    public UserProfile getMemberAt(int position) {
        if(members != null && members.size() > position) {
            return members.get(position);
        } 
        return null;
    }
    
    @Override
    public int getItemViewType(int position) {
        UserProfile member = getMemberAt(position);
        // A row is type 1 only when it holds the member whose user id equals the current member's;
        // a null member falls through to type 0.
        if(member != null && member.getUserId().equals(MyApplication.getInstance().getCurrentMember().getUserId())) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UserProfile member = getMemberAt(position);
        
        switch (getItemViewType(position)) {
        
            case 0:
                MemberViewHolder plainHolder;
                // A recycled row is reused only if its root id shows it was inflated from the
                // plain layout; otherwise a fresh row_member is inflated.
                if (convertView == null || convertView.getId() != R.id.row_member_xml) {
                    convertView = inflater.inflate(R.layout.row_member, parent, false);
                    plainHolder = createViewHolder(convertView);
                } else {
                    plainHolder = (MemberViewHolder) convertView.getTag();
                }
                bindView(convertView, member, plainHolder, position);
                break;
           
            case 1:
                /* CURRENT MEMBER */
                MemberViewHolder currentMemberHolder;
                // A recycled row whose root id is not the current-member layout's id is replaced
                // by a fresh row_member_cm.
                if (convertView == null || convertView.getId() != R.id.row_member_cm_xml) {
                    convertView = inflater.inflate(R.layout.row_member_cm, parent, false);
                    currentMemberHolder = createViewHolder(convertView);
                    // The share button is wired only when this layout is inflated, and a recycled
                    // current-member row keeps that listener.
                    convertView.findViewById(R.id.layoutShare).setOnClickListener(shareClickListener);
                } else {
                    currentMemberHolder = (MemberViewHolder) convertView.getTag();
                }
                bindView(convertView, member, currentMemberHolder, position);
                break;
                
        }
        
        return convertView;
    }

    private MemberViewHolder createViewHolder(View v) {
        MemberViewHolder holder = new MemberViewHolder();
        holder.background = (LinearLayout) v.findViewById(R.id.layoutBgRadiant);
        holder.nameView = (TextView) v.findViewById(R.id.textView1);
        holder.jobView = (TextView) v.findViewById(R.id.textView1b);
        holder.infoView = (TextView) v.findViewById(R.id.textView2);
        holder.distanceView = (TextView) v.findViewById(R.id.textView3);
        holder.unitView = (TextView) v.findViewById(R.id.textView3b);
        holder.photo = (ImageView) v.findViewById(R.id.image1);
        holder.genderIcon = (ImageView) v.findViewById(R.id.image2);
        holder.statusIcon = (ImageView) v.findViewById(R.id.image3);
        return holder;
    }

    /**
     * The holder goes into the row's tag and the position into the name view's tag even when
     * member is null, because the click listener and later recycling both read them back.
     */
    private void bindView(View v, UserProfile member, MemberViewHolder holder, int position) {
        if(member != null && holder != null) {
            
            holder.nameView.setText(member.getName());
            
            // The job text falls back to the hint_job string through AppUtils.orDefault, then
            // AppUtils.truncate is applied with a limit of 27.
            String jobText = AppUtils.orDefault(member.getTitle(), getContext().getResources().getString(R.string.hint_job));
            holder.jobView.setText(AppUtils.truncate(jobText, 27));
            holder.distanceView.setText(member.getRowText());
            // The unit label is the same for every member.
            holder.unitView.setText("KM");
            
            loadPhotos(holder, member);
            
            // The status icon is worked out from the online flag together with the last activity
            // value.
            Integer statusIconId = AppUtils.getStatusIcon(member.getOnline(), member.getLastActivity());
            AppUtils.setStatusIcon(holder.statusIcon, statusIconId);
            
        }
        holder.nameView.setTag(position);
        v.setTag(holder);
        // All rows share one listener, which finds its member through the tags set above.
        v.setOnClickListener(profileClickListener);
    }
    
    private void loadPhotos(MemberViewHolder holder, UserProfile member) {
        AnimationHelper.animate(holder.photo, Constants.PHOTO_ANIMATION, true);
        AnimationHelper.animate(holder.genderIcon, Constants.ICON_ANIMATION, true);
        // A load still pending for this recycled row is dropped, whether or not a photo follows.
        Picasso.with(getContext()).cancelRequest(holder.photo);
        // The placeholder is set first so that a recycled row does not keep showing the previous
        // member's photo.
        holder.photo.setImageResource(R.drawable.profile_holder);
        // PICASSO LOADING
        if(AppUtils.isNotEmpty(member.getProfileImageUrl())) {
            try {
                Picasso.with(getContext()).load(member.getProfileImageUrl()).placeholder(R.drawable.profile_holder)
                .error(R.drawable.profile_holder).into(holder.photo);
            } catch(IllegalArgumentException e) {
                e.printStackTrace();
                holder.photo.setImageResource(R.drawable.profile_holder);
            }
        }  
        // GENDER IMAGE
        if(member.getGender() == 1) {
            holder.genderIcon.setBackgroundResource(R.drawable.icon_male1_min);
        } else if(member.getGender() == 2) {
            holder.genderIcon.setBackgroundResource(R.drawable.icon_female1_min);
        } else {
            holder.genderIcon.setBackgroundResource(0);
        }
    }
    
    private View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MemberViewHolder holder = (MemberViewHolder) view.getTag();
            if (holder != null && holder.nameView != null && holder.nameView.getTag() != null) {
                // The tag holds the row position set in bindView, so getMemberAt gives back the
                // same member that row shows.
                int position = (Integer) holder.nameView.getTag();
                UserProfile member = getMemberAt(position);
                Intent intent = new Intent(getContext(), SeeProfilActivity.class);
                // The selected member is stored before the activity starts, so SeeProfilActivity
                // can read it from the application.
                MyApplication.getInstance().setSelectedMember(member);
                getContext().startActivity(intent);
            }
        }
    };
    
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppUtils.share(getContext(), getContext().getResources(), MyApplication.getInstance().getCurrentMember().getName());
        }
    };

    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
}
