/*
 * Collects an email address for a lost-password request, filled in beforehand with the last
 * logged-in address saved in preferences. When the button is pressed, it hands the address to the
 * hosting activity with request id 5 and closes.
 */
package com.app.seduction.social.network.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.fragments.ResultCallback;
import com.app.seduction.social.network.util.AppPrefs;

public class PasswordLostDialog extends DialogFragment {

    private MyApplication app;
    private Button saveButton;
    private EditText emailField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        app=(MyApplication)getActivity().getApplication();
        View rooView = inflater.inflate(
                R.layout.fragment_password_lost, container);
        emailField = (EditText)rooView.findViewById(R.id.email);
        // The empty default leaves the field blank when no address has been saved.
        final String email= AppPrefs.getString(getActivity(), "PREF_LOGGED_WS_EMAIL", "");
        emailField.setText(email);
        saveButton = (Button)rooView.findViewById(R.id.saveForm);
        getDialog().setTitle(getActivity().getResources().getString(R.string.pwd_lost));

        emailField.requestFocus();
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(null);
            }
        });


        return rooView;
    }

    /**
     * Sends the text exactly as typed, without any format or empty check, then dismisses. The
     * activity must implement ResultCallback.
     */
    public void save(View v) {
        ((ResultCallback) getActivity()).onNameResult(5,emailField.getText().toString());
        dismiss();
    }


}
