/*
 * Edits the member's weight in kilograms with a seek bar that moves in steps of 2 between 40 and
 * 210, and returns the value to the hosting activity. onViewCreated sizes the bar, loads the
 * stored weight if one is set, and attaches the listener that keeps weight and its label in step
 * with the bar. save() passes weight with request id 8 through the activity's ResultCallback and
 * dismisses.
 */
package com.app.seduction.social.network.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.fragments.ResultCallback;

public class EditWeightDialog extends DialogFragment {
    private MyApplication app;
    private Button saveButton;
    private SeekBar seekBar;
    private TextView weightText;
    private int weight =0;

    /**
     * Each unit of bar progress stands for step kilograms above minWeight.
     */
    int step=2;
    int maxWeight = 210;
    int minWeight = 40;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        app=(MyApplication)getActivity().getApplication();
        // Inflate the layout for this fragment
        View rooView = inflater.inflate(
                R.layout.fragment_edit_height_weight, container);
        getDialog().setTitle(getActivity().getResources().getString(R.string.title_dialog_edit_weight));
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        weightText = (TextView)rooView.findViewById(R.id.tv2);
        seekBar = (SeekBar) rooView.findViewById(R.id.seek1);
        saveButton = (Button)rooView.findViewById(R.id.saveForm);
        return rooView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // (210 - 40) / 2 gives 85 steps, so the bar covers 40 to 210 KG.
        seekBar.setMax((maxWeight -minWeight)/step);

        if(app.getCurrentMember()!=null && app.getCurrentMember().getWeight()>0){
            // Because of integer division, a stored 75 becomes progress 17, which the listener
            // would read back as 74. The progress is set before the listener is attached, so the
            // label keeps the exact stored value.
            seekBar.setProgress((app.getCurrentMember().getWeight()-minWeight)/step);
            weightText.setText(app.getCurrentMember().getWeight()+" KG");
            // Saved unmoved, the bar gives back the stored weight.
            weight = app.getCurrentMember().getWeight();

        }else{
            // With no stored weight, weight stays 0, and saving without moving the bar reports 0.
            weightText.setText(getResources().getString(R.string.hint_unspecified));
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 17 gives 40 + 17 * 2 = 74.
                weight=minWeight+(progress*step);
                weightText.setText(weight + " KG");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                weightText.setText(weight+ " KG");
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(null);
            }
        });
    }


    /**
     * The activity must implement ResultCallback, and it receives whatever weight holds at the
     * moment of the tap.
     */
    public void save(View v) {
        ((ResultCallback) getActivity()).onIdResult(8, weight);
        dismiss();
    }
}
