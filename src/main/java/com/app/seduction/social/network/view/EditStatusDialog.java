/*
 * Lets the member pick one status from a string-array resource in a single-choice list and hands
 * the pick back to the hosting activity. onCreateView inflates the layout and finds the list and
 * save button. onViewCreated fills the list and pre-checks the current member's category, and
 * save() reports the choice through the activity's ResultCallback before dismissing. The stored
 * category and the reported value are 1-based while list positions are 0-based, so both directions
 * shift by one. The hosting activity must implement ResultCallback or the cast in save() fails.
 */
package com.app.seduction.social.network.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.fragments.ResultCallback;

public class EditStatusDialog extends DialogFragment {

    MyApplication app;
    private ListView listView;
    private Button saveButton;
    private String[] statusItems ;
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        app=(MyApplication)getActivity().getApplication();
        // Inflate the layout for this fragment
        View rooView = inflater.inflate(
                R.layout.fragment_edit_interests, container);
        getDialog().setTitle(getActivity().getResources().getString(R.string.title_dialog_edit_status));
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        listView =(ListView)rooView.findViewById(R.id.list1);
        saveButton = (Button)rooView.findViewById(R.id.saveForm);

        return rooView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order of this array fixes the status numbers: row i is reported as i + 1.
        statusItems = getResources().getStringArray(R.array.itemsStatus);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, statusItems);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);

        if (app.getCurrentMember() != null) {
            Integer status = app.getCurrentMember().getCategory();
            // A category of 3 checks row 2, and getSelectedStatus later maps row 2 back to 3.
            listView.setItemChecked(status - 1, true);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // If more than one row ends up checked, the row just tapped is unchecked again,
                // which leaves the earlier choice in place.
                if(hasMultipleChecked()) {
                    listView.setItemChecked(position,false);
                }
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
     * Reports the 1-based status with request id 4, then closes the dialog.
     */
    public void save(View v) {
        ((ResultCallback) getActivity()).onIdResult(4, getSelectedStatus());
        dismiss();
    }


    //check if multiple items are checked
    private boolean hasMultipleChecked() {
        // Counts only positions whose value is true, because the array can also keep positions
        // that were unchecked, and returns as soon as a second checked row turns up.
        SparseBooleanArray sp = listView.getCheckedItemPositions();
        int amount = sp.size(), count = 0;
        for (int i = 0; i < amount; i++) {
            if (sp.get(sp.keyAt(i))) {
                count++;
            }
            if (count > 1) {
                return true;
            }
        }
        return false;
    }

    // return index selected +1
    private Integer getSelectedStatus() {
        // Returns the first checked position plus one, so row 0 gives 1. With nothing checked the
        // result is 0.
        SparseBooleanArray sp = listView.getCheckedItemPositions();
        int amount = sp.size();
        for (int i = 0; i < amount; i++) {
            int key = sp.keyAt(i);
            if (sp.get(key)) {
                return key + 1;
            }
        }
        return 0;
    }
}
