/*
 * Asks the user for feedback after a rating passed as the "rate" argument, then either shares the
 * typed opinion or opens the app's store page. onCreateView reads the rating and calls applyRate.
 * applyRate picks the title and texts, shows either the text box or the share image, wires both
 * clickable views to onClick, and switches mode to 1 for a rating of 5. A click goes through
 * submit(), which either calls sendMessage or opens the store, depending on mode. The fragment
 * must be given an arguments bundle, because getArguments() is read without a null check.
 */
package com.app.seduction.social.network.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.util.AppUtils;

public class OpinionDialog extends DialogFragment implements View.OnClickListener {

    private MyApplication app;
    /**
     * Only applyRate changes this value, and it stays 0 for every rating except 5.
     */
    private int mode=0; /*0="opinion", 1="share"*/
    private Resources resources;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        app=(MyApplication)getActivity().getApplication();
        resources=getResources();
        // Inflate the layout for this fragment
        Integer rate = getArguments().getInt("rate");

        rootView = inflater.inflate(
                R.layout.dialog_opinion, container);
        // Must run after rootView and resources are assigned, because applyRate looks up views and
        // strings through them.
        applyRate(rate);
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Log.e("DEV","OpinionDialog rate"+ Integer.toString(rate));

        return rootView;
    }

    @Override
    public void onClick(View v) {
        Log.e("DEV","OpinionDialog send1 ");
        // The view is looked up on each click. In store mode it is hidden and its text goes
        // unused.
        EditText opinionEdit=(EditText) rootView.findViewById(R.id.opinionEdit);
        switch (v.getId()) {
            case R.id.opinionButton:
                submit(opinionEdit);
                break;
            case R.id.opinionImage:
                submit(opinionEdit);
                break;
        }
    }

    private void submit(EditText opinion){
        // The text box and the share image lead to the same action, chosen here by mode.
        if(mode==0){
            sendMessage(opinion.getText().toString());
        }else if(mode==1){
            AppUtils.openStore(getActivity(), getActivity().getPackageName(), 1);
        }
    }

    public void sendMessage(String opinion) {
        String message="";
        // An empty opinion only shows a toast and leaves the dialog open for another try.
        if(opinion.isEmpty()){
            message=resources.getString(R.string.message_mandatory);
            Toast toast=Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
            toast.show();
        }else{
            // Device details are appended to the typed text before it goes to the share helper.
            // The dialog closes only after a non-empty message is sent.
            message=opinion+AppUtils.getDeviceInfo(getActivity());
            AppUtils.shareText(getActivity(), "OPINION: "+"DATING-SERVICE", message, "contact@company.example", 2, false);
            Log.e("DEV","sendMessage "+message);
            dismiss();
        }
    }

    private void applyRate(Integer rate){
        TextView tvTitle=(TextView) rootView.findViewById(R.id.opinionTitle);
        TextView tvMessage=(TextView) rootView.findViewById(R.id.opinionText);
        EditText opinion=(EditText) rootView.findViewById(R.id.opinionEdit);
        ImageView share=(ImageView) rootView.findViewById(R.id.opinionImage);
        Button btnShare=(Button) rootView.findViewById(R.id.opinionButton);
        btnShare.setOnClickListener(this);
        share.setOnClickListener(this);
        // Ratings 1 to 4 differ only in their strings and keep the text box. Any other value
        // leaves the inflated layout unchanged and mode at 0.
        switch (rate) {
            case 1:
                getDialog().setTitle(resources.getString(R.string.give_opinion_rate1));
                tvTitle.setText(resources.getString(R.string.give_opinion_rate1));
                tvMessage.setText(resources.getString(R.string.give_opinion_rate1_));
                opinion.setVisibility(View.VISIBLE);
                share.setVisibility(View.GONE);
                break;
            case 2:
                getDialog().setTitle(resources.getString(R.string.give_opinion_rate2));
                tvTitle.setText(resources.getString(R.string.give_opinion_rate2));
                tvMessage.setText(resources.getString(R.string.give_opinion_rate2_));
                opinion.setVisibility(View.VISIBLE);
                share.setVisibility(View.GONE);
                break;
            case 3:
                getDialog().setTitle(resources.getString(R.string.give_opinion_rate3));
                tvTitle.setText(resources.getString(R.string.give_opinion_rate3));
                tvMessage.setText(resources.getString(R.string.give_opinion_rate3_));
                opinion.setVisibility(View.VISIBLE);
                share.setVisibility(View.GONE);
                break;
            case 4:
                getDialog().setTitle(resources.getString(R.string.give_opinion_rate4));
                tvTitle.setText(resources.getString(R.string.give_opinion_rate4));
                tvMessage.setText(resources.getString(R.string.give_opinion_rate4_));
                opinion.setVisibility(View.VISIBLE);
                share.setVisibility(View.GONE);
                break;
            // Rating 5 hides the text box, shows the share image, relabels the button, and sets
            // mode 1 so that both clickable views open the store.
            case 5:
                getDialog().setTitle(resources.getString(R.string.give_opinion_rate5));
                tvTitle.setText(resources.getString(R.string.give_opinion_rate5));
                tvMessage.setText(resources.getString(R.string.give_opinion_rate5_));
                opinion.setVisibility(View.GONE);
                share.setVisibility(View.VISIBLE);
                btnShare.setText(resources.getString(R.string.share_store));
                mode=1;
                break;
        }
    }
}
