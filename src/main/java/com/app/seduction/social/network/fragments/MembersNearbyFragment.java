/*
 * Shows nearby members, loaded page by page and filtered by distance, gender and age. The filter
 * state lives in distanceCode, genderCode, minAge and maxAge. Each control updates its field,
 * resets the scroll listener and reloads page 0, and fetchMembers passes all four fields to
 * ApiClient.listMembersNearby. MembersResponseCallback fills members through the adapter, listView
 * and refreshLayout fields, which it reads from this fragment. The age bounds persist in AppPrefs,
 * and AgeRangeDialog edits them and reports back through setAgeRange.
 */
package com.app.seduction.social.network.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.seduction.social.network.R;
import com.app.seduction.social.network.adapter.MemberAdapter;
import com.app.seduction.social.network.api.ApiClient;
import com.app.seduction.social.network.model.UserProfile;
import com.app.seduction.social.network.config.ListType;
import com.app.seduction.social.network.scroll.SwipeEndlessScrollListener;
import com.app.seduction.social.network.util.AppPrefs;
import com.app.seduction.social.network.util.AppUtils;
import com.app.seduction.social.network.view.AgeRangeDialog;

import java.util.ArrayList;
import java.util.Objects;

public class MembersNearbyFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout refreshLayout;
    ListView listView;

    private View rootView;
    private ImageView maleButton, femaleButton;
    private Spinner distanceSpinner;
    /**
     * Backing list for the adapter; MembersResponseCallback replaces or extends it through
     * ListViewHelper.
     */
    public ArrayList<UserProfile> members = new ArrayList<UserProfile>();
    MemberAdapter adapter;
    private SwipeEndlessScrollListener scrollListener;
    /**
     * Kept as text because they go to the API and to AppPrefs unchanged; they are parsed to int
     * only for the dialog.
     */
    private String minAge, maxAge;
    /**
     * Initial values match spinner position 1 and both gender buttons selected.
     */
    private String distanceCode = "200";
    /**
     * Gender codes as the click handlers set them: "3" for both selected, "1" for male only, "2"
     * for female only and "4" for neither.
     */
    private String genderCode = "3";
    /**
     * These flags, the button icons and genderCode must change together; both start true, which
     * matches code "3".
     */
    private boolean maleSelected = true;
    private boolean femaleSelected = true;

    private TextView ageText;

    public static MembersNearbyFragment newInstance(ListType listType, CharSequence title, int indicatorColor, int dividerColor) {
        Bundle bundle = new Bundle();
        bundle.putCharSequence("title", title);
        bundle.putInt("indicator_color", indicatorColor);
        bundle.putInt("divider_color", dividerColor);
        bundle.putInt("list_type", listType.getCode());

        MembersNearbyFragment fragment = new MembersNearbyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Empty public constructor so the framework can recreate the fragment from its arguments.
     */
    public MembersNearbyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.list_members_nearby, container, false);

        listView = (ListView) rootView.findViewById(R.id.list1);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(
                R.color.myAppColor3,
                R.color.myAppColor2,
                R.color.myAppColor1);

        // Both label lists run from widest to narrowest and must line up with the positions in
        // setupDistanceSpinner. The miles labels change only the text: position 0 shows "310 MI."
        // but still sends "500".
        ArrayList<String> items = buildDistanceOptions();
        distanceSpinner = (Spinner) rootView.findViewById(R.id.spinnerDistance);
        ArrayAdapter<String> distanceAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_common_spinner, items);
        distanceSpinner.setAdapter(distanceAdapter);
        // Shows the 200 km option that distanceCode starts with.
        distanceSpinner.setSelection(1);

        maleButton = (ImageView) rootView.findViewById(R.id.ivMale);
        femaleButton = (ImageView) rootView.findViewById(R.id.ivFemale);
        setupGenderButtons();

        ageText = (TextView) rootView.findViewById(R.id.txtSelectAge);
        // Saved bounds default to 18 and 35 and are shown as "18/35".
        minAge = AppPrefs.getString(getActivity(), "PREF_AGE_MIN", "18");
        maxAge = AppPrefs.getString(getActivity(), "PREF_AGE_MAX", "35");
        ageText.setText(minAge + "/" + maxAge);
        ageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives this fragment so it can call setAgeRange; Integer.parseInt
                // throws NumberFormatException if a stored bound is not integer text.
                AgeRangeDialog ageRangeDialog = new AgeRangeDialog(getActivity(),
                        MembersNearbyFragment.this,
                        Integer.parseInt(minAge),
                        Integer.parseInt(maxAge));
                ageRangeDialog.show();

            }
        });

        // When the user scrolls to the end, the next page number goes to loadPage, and the
        // callback appends that page to members.
        scrollListener = new SwipeEndlessScrollListener(refreshLayout) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                MembersNearbyFragment.this.loadPage(page);
            }
        };
        listView.setOnScrollListener(scrollListener);

        return rootView;
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Unlike the discussion list, this adapter takes no list type.
            adapter = new MemberAdapter(getActivity(), members);
            listView.setAdapter(adapter);
            setupDistanceSpinner();
            loadPage(0);
        }

    }

    // And occurs when user do refresh on device
    @Override
    public void onRefresh() {
        try {
            scrollListener.reset();
            loadPage(0);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each click swaps the icon, recomputes the code from the other flag's current value and then
     * flips its own flag. Example: with both selected ("3"), tapping male gives "2"; tapping
     * female next gives "4". Nothing stops both being turned off. Every click reloads from page 0.
     */
    private void setupGenderButtons() {
        maleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (maleSelected) {
                    maleButton.setImageResource(R.drawable.icon_male2);
                    if (femaleSelected) {
                        genderCode = "2";
                    }
                    else {
                        genderCode = "4";
                    }
                }
                else {
                    maleButton.setImageResource(R.drawable.icon_male1);
                    if (femaleSelected) {
                        genderCode = "3";
                    }
                    else {
                        genderCode = "1";
                    }
                }
                maleSelected = !maleSelected;
                scrollListener.reset();
                MembersNearbyFragment.this.loadPage(0);
            }
        });
        femaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (femaleSelected) {
                    femaleButton.setImageResource(R.drawable.icon_female2);
                    if (maleSelected) {
                        genderCode = "1";
                    }
                    else {
                        genderCode = "4";
                    }
                }
                else {
                    femaleButton.setImageResource(R.drawable.icon_female1);
                    if (maleSelected) {
                        genderCode = "3";
                    }
                    else {
                        genderCode = "2";
                    }
                }
                femaleSelected = !femaleSelected;
                scrollListener.reset();
                MembersNearbyFragment.this.loadPage(0);
            }
        });
    }

    /**
     * Receives a new age range, stores it so it survives restarts, and reloads from page 0. min
     * becomes the minimum and max the maximum.
     */
    public void setAgeRange(Number min, Number max) {
        // The bounds are stored as Number.toString() text, which the click handler later reads
        // back with Integer.parseInt.
        minAge = min.toString();
        maxAge = max.toString();
        AppPrefs.saveString(getActivity(), "PREF_AGE_MIN", minAge);
        AppPrefs.saveString(getActivity(), "PREF_AGE_MAX", maxAge);
        ageText.setText(minAge + "/" + maxAge);
        scrollListener.reset();
        loadPage(0);
    }

    /**
     * Unit "M" selects miles; any other value, including null, gives kilometres, because
     * "M".equals is called on the literal.
     */
    private ArrayList<String> buildDistanceOptions() {
        ArrayList<String> items = new ArrayList<>();
        if ("M".equals(AppUtils.getDistanceUnit())) {
            items.add("310 MI.");
            items.add("124 MI.");
            items.add(" 62 MI.");
            items.add(" 31 MI.");
            items.add(" 12 MI.");
            items.add(" 6  MI.");
        }
        else {
            items.add("500 KM");
            items.add("200 KM");
            items.add("100 KM");
            items.add(" 50 KM");
            items.add(" 20 KM");
            items.add(" 10 KM");
        }
        return items;
    }

    // Occurs on endless scroll, and manual refresh (swipe)
    public void loadPage(int page) {
        fetchMembers(page);
    }


    // This method hits the api and returns the nearby members (first or next page -> see 'page' parameter) filtered by distance, gender and age
    private void fetchMembers(int page) {
        // The tag string is what the callback reports with HTTP errors, and the page tells it
        // whether to replace or append.
        ApiClient.getInstance(getActivity()).listMembersNearby(getActivity(),
                distanceCode,
                genderCode,
                minAge,
                maxAge,
                refreshLayout,
                page,
                true,
                new MembersResponseCallback(this,
                        Objects.requireNonNull(ApiClient.getInstance(getActivity())),
                        "getListMemberNearby" // query type
                        ,
                        page // page
                ));
    }

    /**
     * Maps the spinner position to a kilometre code, so position 3 sends "50" whether the label
     * reads " 50 KM" or " 31 MI.". Any position past 5 falls back to "10", the same as position 5.
     * Each selection resets paging and reloads page 0.
     */
    private void setupDistanceSpinner() {
        distanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position == 0) {
                    distanceCode = "500";
                } else if (position == 1) {
                    distanceCode = "200";
                }
                else if (position == 2) {
                    distanceCode = "100";
                }
                else if (position == 3) {
                    distanceCode = "50";
                }
                else if (position == 4) {
                    distanceCode = "20";
                }
                else if (position == 5) {
                    distanceCode = "10";
                }
                else {
                    distanceCode = "10";
                }
                scrollListener.reset();
                MembersNearbyFragment.this.loadPage(0);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Shows a plain toast and leaves the filters as they are.
                Toast.makeText(getActivity(), "nothing", Toast.LENGTH_LONG).show();
            }
        });
    }



}
