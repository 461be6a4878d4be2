/*
 * Shows a dialog with a two-thumb slider bounded 18 to 90 for picking an age range, with the
 * thumbs starting at the given min and max. Tapping the confirm image hands the slider's current
 * min and max to the MembersNearbyFragment's setAgeRange and then dismisses. Back or an outside
 * touch closes it with no callback. The views are built in code, not inflated from a layout.
 */
package com.app.seduction.social.network.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.seduction.social.network.R;
import com.app.seduction.social.network.fragments.MembersNearbyFragment;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class AgeRangeDialog extends Dialog {

    private Context context;
    private RangeSeekBar<Integer> rangeSlider;
    private MembersNearbyFragment listener;
    private ImageView confirmButton;

    private TextView messageView;

    public AgeRangeDialog(Context context, MembersNearbyFragment listener, Integer minValue, Integer maxValue) {

        super(context, R.style.AppColorProgressDialog);
        this.context = context;
        this.listener = listener;

        setTitle(null);
        setCancelable(true);

        // Centers the dialog window horizontally.
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(wmlp);

        LinearLayout layoutParent = new LinearLayout(context);
        layoutParent.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are in pixels and the same params are used for every child and for the
        // content view.
        params.setMargins(10, 10, 10, 10);

        messageView = new TextView(context);
        messageView.setText("Select minimum age and maximum age for others members");
        layoutParent.addView(messageView, params);

        rangeSlider = createRangeSlider(minValue, maxValue);
        layoutParent.addView(rangeSlider, params);

        confirmButton = new ImageView(context);
        confirmButton.setImageResource(R.drawable.icon_gen_checked);
        layoutParent.addView(confirmButton, params);

        // The vertical layout holds the message, slider and confirm image in that order.
        addContentView(layoutParent, params);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read at click time, so only the final thumb positions are
                // reported.
                listener.setAgeRange(rangeSlider.getSelectedMinValue(), rangeSlider.getSelectedMaxValue());
                dismiss();
            }
        });
    }

    private RangeSeekBar<Integer> createRangeSlider(Integer minValue, Integer maxValue) {

        RangeSeekBar<Integer> rangeSlider = new RangeSeekBar<>(context);
        // The bounds are fixed at 18 and 90; minValue and maxValue only set where the thumbs
        // start.
        rangeSlider.setRangeValues(18, 90);
        rangeSlider.setSelectedMinValue(minValue);
        rangeSlider.setSelectedMaxValue(maxValue);
        rangeSlider.setTextAboveThumbsColorResource(R.color.sysWhite);
        return rangeSlider;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        if (this == null || !isShowing()) {
            return;
        }
        try {
            super.dismiss();
        } catch (Exception ex) {
            // ignore failures while dismissing
        }
    }

}
