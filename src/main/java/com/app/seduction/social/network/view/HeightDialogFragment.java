/*
 * Lets the user pick a height in centimetres, from 120 to 220 in steps of 2, on a SeekBar that
 * starts at the current member's stored height. onCreateView finds the views and onViewCreated
 * wires them. selectedHeight follows the bar, and saveHeight passes it to the host activity, then
 * dismisses.
 */
package com.app.seduction.social.network.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.fragments.ResultCallback;

public class HeightDialogFragment extends DialogFragment {

    /**
     * 0 means nothing chosen: with no stored height and no move of the bar, saving passes 0.
     */
    private int selectedHeight = 0;
    private TextView heightText;
    private SeekBar heightSeekBar;
    private Button saveButton;

    private MyApplication app;

    int stepSize = 2;
    int maxHeight = 220;
    int minHeight = 120;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        app = (MyApplication) getActivity().getApplication();

        View view = inflater.inflate(R.layout.fragment_edit_height_weight, container);
        // Get field from view
        getDialog().setTitle(getActivity().getResources().getString(R.string.title_dialog_edit_height));
        getDialog().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        heightText = (TextView) view.findViewById(R.id.tv2);
        heightSeekBar = (SeekBar) view.findViewById(R.id.seek1);
        saveButton = (Button) view.findViewById(R.id.saveForm);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init seekbar
        heightSeekBar.setMax((maxHeight - minHeight) / stepSize);
        // select the current height progress of current member
        if (app.getCurrentMember() != null && app.getCurrentMember().getHeight() > 0) {
            // Integer division puts odd heights on the step below: 175 gives progress 27, the
            // position for 174, while the text still shows 175. The listener is attached later, so
            // this call does not reach onProgressChanged.
            heightSeekBar.setProgress((app.getCurrentMember().getHeight() - minHeight) / stepSize);
            heightText.setText(app.getCurrentMember().getHeight() + " CM");
            // Saved unmoved, the bar gives back the stored height.
            selectedHeight = app.getCurrentMember().getHeight();
        } else {
            heightText.setText(getResources().getString(R.string.hint_unspecified));
        }

        heightSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                heightText.setText(selectedHeight + " CM");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Turns progress back into centimetres: progress 27 gives 120 + 27 * 2 = 174.
                selectedHeight = minHeight + progress * stepSize;
                heightText.setText(selectedHeight + " CM");
            }
        });

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHeight(null);
            }
        });

    }

    public void saveHeight(View v) {

        ResultCallback callbackActivity = (ResultCallback) getActivity();
        // The host activity must implement ResultCallback or the cast throws ClassCastException.
        // The call passes 7 and the chosen height.
        callbackActivity.onIdResult(7, selectedHeight);

        // Close the dialog and return back to the parent activity
        dismiss();
    }

}
