/*
 * Builds chat rows for one conversation from a list of SortableItem entries, each drawn from
 * row_sms2. getView reuses a cached MessageViewHolder and calls alignBubble, which puts the bubble
 * on the left or the right depending on whether the selected member sent the message. It then
 * fills in the text and a date that is run first through AppUtils.convertDate and then through
 * AppUtils.formatDate. loadPhoto loads the photo of the member taken from MyApplication in the
 * constructor. Tapping that photo opens SeeProfilActivity and finishes the hosting activity.
 */
package com.app.seduction.social.network.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.activity.SeeProfilActivity;
import com.app.seduction.social.network.model.UserProfile;
import com.app.seduction.social.network.model.SortableItem;
import com.app.seduction.social.network.util.AnimationHelper;
import com.app.seduction.social.network.util.AppUtils;
import com.app.seduction.social.network.util.Constants;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Chat rows for one conversation. Every bubble from the selected member shows that member's
 * photo, captured when the adapter is built.
 */
public class MessageAdapter extends BaseAdapter {

    /**
     * Holds the text views, the three nested layouts whose layout params alignBubble changes, and
     * the sender photo of one chat row.
     */
    private static class MessageViewHolder {
        public TextView messageText;
        public TextView infoText;
        public LinearLayout contentLayout;
        public LinearLayout bodyLayout;
        public LinearLayout bubbleLayout;
        public ImageView discussImage;
    }
    
    /**
     * Used to get the inflater, to give Picasso a context, and to start and finish activities when
     * the photo is tapped.
     */
    private Activity activity;
    private Resources resources;
    
    private MyApplication app;
    private UserProfile selectedMember;
    /**
     * May be null; getCount then reports 0 and getMessageAt returns null.
     */
    private final List<SortableItem> messages;

    @Override
    public Object getItem(int position) {
        return getMessageAt(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list is reordered.
        return position;
    }

    public MessageAdapter(Activity activity, List<SortableItem> messages) {
        this.activity = activity;
        resources = activity.getResources();
        app = (MyApplication) activity.getApplication();
        // Read once here, so a member selected later in the application does not change the photo
        // on existing rows.
        selectedMember = app.getSelectedMember();
        this.messages = messages;
    }

    @Override
    public int getCount() {
        if(messages != null) {
            return messages.size();
        }
        return 0;
    }
    
    public SortableItem getMessageAt(int position) {
        // Returns null for a position at or past the end, for example position 3 in a list of 3
        // messages.
        if(messages != null && messages.size() > position) {
            return messages.get(position);
        } 
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SortableItem message = getMessageAt(position);
        // The inflater is looked up from the activity again on every getView call.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MessageViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_sms2, null);
            holder = createViewHolder(convertView);
            // The holder is stored only on first inflation; recycled rows give back the same
            // holder from their tag.
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }
        if(message != null && holder != null) {
            
            // Runs on every bind because a recycled row may still carry the layout rules of the
            // opposite side.
            alignBubble(holder, message.getFromSelectedMember());
            
            holder.messageText.setText(message.getContent());
            
            // Runs for every row, including sent ones, where alignBubble has already hidden the
            // image with GONE.
            loadPhoto(holder.discussImage, selectedMember);
            
            String displayDate = AppUtils.convertDate(message.getDateTime(), 1);
            displayDate = AppUtils.formatDate(displayDate);
            holder.infoText.setText(displayDate);
        }
        return convertView;
    }
    
    private void loadPhoto(ImageView photo, UserProfile user) {
        AnimationHelper.animate(photo, Constants.PHOTO_ANIMATION, true);
        // The placeholder is set before any load so a recycled row never shows the last row's
        // photo.
        photo.setImageResource(R.drawable.profile_holder);
        if(AppUtils.isNotEmpty(user.getProfileImageUrl())) {
            try {
                // A pending load is cancelled only on this branch, where a URL exists and a new
                // request is about to replace it.
                Picasso.with(activity).cancelRequest(photo);
                Picasso.with(activity).load(user.getProfileImageUrl()).placeholder(R.drawable.profile_holder)
                .error(R.drawable.profile_holder).into(photo);
            } catch(IllegalArgumentException e) {
                e.printStackTrace();
                photo.setImageResource(R.drawable.profile_holder);
            }
        }
        // Each bind sets a new listener, which replaces the one the recycled view had.
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, SeeProfilActivity.class);
                activity.startActivity(i);
                // Finishing removes the current activity from the back stack once the profile
                // opens.
                activity.finish();
            }
        });
    }
    
    /**
     * False marks the current member's own message: right-aligned, white text on in_message_bg,
     * photo hidden. True marks a message from the selected member: left-aligned, black text on
     * out_message_bg, their photo shown.
     */
    private void alignBubble(MessageViewHolder holder, boolean fromSelectedMember) {
        if(!fromSelectedMember) {// SENT BY THE CURRENT MEMBER
            holder.bubbleLayout.setBackgroundResource(R.drawable.in_message_bg);
            holder.discussImage.setVisibility(View.GONE);
            holder.messageText.setTextColor(Color.WHITE);
            
            LinearLayout.LayoutParams bubbleParams = (LinearLayout.LayoutParams) holder.bubbleLayout.getLayoutParams();
            bubbleParams.gravity = Gravity.RIGHT;
            holder.bubbleLayout.setLayoutParams(bubbleParams);
            
            RelativeLayout.LayoutParams contentParams= (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
            // Passing 0 clears any ALIGN_PARENT_LEFT rule left over from a received-message bind;
            // without this, both side rules could be set on the same recycled row.
            contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            contentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            LinearLayout.LayoutParams bodyParams = (LinearLayout.LayoutParams) holder.bodyLayout.getLayoutParams();
            bodyParams.gravity = Gravity.RIGHT;
            holder.contentLayout.setLayoutParams(contentParams);
            
            LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) holder.messageText.getLayoutParams();
            messageParams.gravity = Gravity.RIGHT;
            holder.messageText.setLayoutParams(messageParams);
            
            LinearLayout.LayoutParams infoParams = (LinearLayout.LayoutParams) holder.infoText.getLayoutParams();
            infoParams.gravity = Gravity.RIGHT;
            holder.infoText.setLayoutParams(infoParams);
            
        } else {// RECEIVED FROM THE SELECTED MEMBER
            holder.bubbleLayout.setBackgroundResource(R.drawable.out_message_bg);
            holder.discussImage.setVisibility(View.VISIBLE);
            holder.messageText.setTextColor(Color.BLACK);
            
            LinearLayout.LayoutParams bubbleParams = (LinearLayout.LayoutParams) holder.bubbleLayout.getLayoutParams();
            bubbleParams.gravity = Gravity.LEFT;
            holder.bubbleLayout.setLayoutParams(bubbleParams);
            
            RelativeLayout.LayoutParams contentParams= (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
            // Mirrors the sent branch with the sides swapped.
            contentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            LinearLayout.LayoutParams bodyParams = (LinearLayout.LayoutParams) holder.bodyLayout.getLayoutParams();
            bodyParams.gravity = Gravity.LEFT;
            holder.contentLayout.setLayoutParams(contentParams);
            
            LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) holder.messageText.getLayoutParams();
            messageParams.gravity = Gravity.LEFT;
            holder.messageText.setLayoutParams(messageParams);
            
            LinearLayout.LayoutParams infoParams = (LinearLayout.LayoutParams) holder.infoText.getLayoutParams();
            infoParams.gravity = Gravity.LEFT;
            holder.infoText.setLayoutParams(infoParams);
            
        }
    }

    /**
     * Looks up each row view by id once, so that later binds can use the cached references.
     */
    private MessageViewHolder createViewHolder(View v) {
        MessageViewHolder holder = new MessageViewHolder();
        holder.messageText = (TextView) v.findViewById(R.id.txtMessage);
        holder.contentLayout = (LinearLayout) v.findViewById(R.id.content);
        holder.bodyLayout = (LinearLayout) v.findViewById(R.id.content2);
        holder.bubbleLayout = (LinearLayout) v.findViewById(R.id.contentWithBackground);
        holder.infoText = (TextView) v.findViewById(R.id.txtInfo);
        holder.discussImage = (ImageView) v.findViewById(R.id.imageDiscuss);
        return holder;
    }
    
}
