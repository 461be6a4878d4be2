/*
 * Collects the old password and a new one typed twice. It passes them to the hosting activity with
 * request id 6 once the new password is long enough and both copies match. Errors appear as toasts
 * and leave the dialog open so the user can correct the fields.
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
import android.widget.Toast;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.fragments.ResultCallback;

public class PasswordModifyDialog extends DialogFragment {

    private MyApplication app;
    private Button saveButton;
    private EditText oldPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        app=(MyApplication)getActivity().getApplication();
        View rooView = inflater.inflate(
                R.layout.fragment_password_modify, container);
        oldPasswordField = (EditText)rooView.findViewById(R.id.oldpassword);
        newPasswordField = (EditText)rooView.findViewById(R.id.newpassword1);
        confirmPasswordField = (EditText)rooView.findViewById(R.id.newpassword2);
        saveButton = (Button)rooView.findViewById(R.id.saveForm);
        getDialog().setTitle(getActivity().getResources().getString(R.string.pwd_modify));

        oldPasswordField.requestFocus();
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

    public void save(View v) {

        // Length is checked before the match. "abcd" fails here even when confirmed, while "abcde"
        // against "abcdf" reaches the mismatch toast. The old password is passed on as typed, and
        // the last callback argument is always empty.
        if( ! (newPasswordField.getText().toString().length()>=5) ){
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.length_password_error), Toast.LENGTH_LONG).show();
        }else if(newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())){
            ((ResultCallback) getActivity()).onDetailResult(6,oldPasswordField.getText().toString(), newPasswordField.getText().toString(), "");
            // The dialog closes only on this success path.
            dismiss();
        }else{
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.confirm_password_error), Toast.LENGTH_LONG).show();
        }
    }


}
