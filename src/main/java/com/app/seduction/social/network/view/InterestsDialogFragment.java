/*
 * Shows a multi-choice list of the interests in the itemsInterests string array, using list
 * positions as ids. When it opens, the member's stored ids are parsed and their rows checked. Each
 * click is checked against a limit of three selections. Saving hands a semicolon-joined id string
 * to the host's ResultCallback under 2 and dismisses.
 */
package com.app.seduction.social.network.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.fragments.ResultCallback;
import com.app.seduction.social.network.util.IdListParser;

public class InterestsDialogFragment extends DialogFragment {

    private String[] items;
    private Button saveButton;
    private ListView listView;
    private ArrayAdapter<String> adapter;

    MyApplication app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        app = (MyApplication) getActivity().getApplication();

        View view = inflater.inflate(R.layout.fragment_edit_interests, container);
        getDialog().setTitle(getActivity().getResources().getString(R.string.title_dialog_edit_competencies));
        getDialog().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        listView = (ListView) view.findViewById(R.id.list1);
        saveButton = (Button) view.findViewById(R.id.saveForm);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The labels come from resources; their order fixes the id of each interest.
        items = getResources().getStringArray(R.array.itemsInterests);

        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, items);

        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);

        // select the item liked by current member
        if (app.getCurrentMember() != null) {
            // Each parsed id is used directly as a list position to check.
            Integer[] intIds = IdListParser.parseIds(app.getCurrentMember().getInterests());
            for (int i = 0; i < intIds.length; i++) {
                listView.setItemChecked(intIds[i], true);
            }
        }
        listView.setOnItemClickListener(new OnItemClickListener() {

            /*
             * calls this callback method each time an item in a listView has been clicked
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The click has already toggled the item. If that made four checked, the clicked
                // item is unchecked again, leaving three; a click that unchecks can never pass the
                // limit.
                if (hasMoreThanThreeChecked()) {
                    // uncheck the clicked item
                    listView.setItemChecked(position, false);
                }
            }
        });

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelection(null);
            }
        });
    }

    public void saveSelection(View v) {

        ResultCallback callbackActivity = (ResultCallback) getActivity();
        // The host activity must implement ResultCallback or the cast throws ClassCastException;
        // both trailing arguments are empty strings.
        callbackActivity.onDetailResult(2, buildSelectedIds(), "", "");

        // Close the dialog and return back to the parent activity
        dismiss();
    }

    private boolean hasMoreThanThreeChecked() {

        // The ListView keeps false entries for items that were checked and then unchecked, so each
        // value is tested instead of counting the entries.
        SparseBooleanArray checkedPos = listView.getCheckedItemPositions();
        int nbSelected = 0;
        for (int i = 0, size = checkedPos.size(); i < size; i++) {
            if (checkedPos.get(checkedPos.keyAt(i))) {
                nbSelected++;
            }
        }

        if (nbSelected > 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Joins the checked positions with a trailing ";": positions 0, 2 and 5 give "0;2;5;". With
     * nothing checked the result is the literal text "null".
     */
    private String buildSelectedIds() {

        SparseBooleanArray checkedPos = listView.getCheckedItemPositions();

        // "null" marks an empty selection and becomes "" when the first checked position is found.
        String ids = "null";
        for (int i = 0, size = checkedPos.size(); i < size; i++) {
            int key = checkedPos.keyAt(i);
            if (checkedPos.get(key)) {
                if (ids.equals("null")) {
                    ids = "";
                }
                if (ids.contains("-1;")) {
                    ids = ids.replace("-1;", "");
                }
                ids += key + ";";
            }
        }

        return ids;
    }

}
