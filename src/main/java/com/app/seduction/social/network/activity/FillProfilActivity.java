/*
 * Asks the current member for a date of birth and a gender, and posts them to the server before
 * letting the user leave. The date picker's callback builds mDateOfBirth as year-month-day. save
 * checks it with isFormValid, copies both values onto the in-memory current member, and sends them
 * as a form through ApiClient.fillProfile. The screen ignores back presses and finishes itself
 * when the server answers with error "false" or when there is no current member. An optional
 * "mode" extra of 1, 2 or 3 picks the heading text.
 */
package com.app.seduction.social.network.activity;

import android.app.DatePickerDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;
import com.app.seduction.social.network.api.ApiClient;
import com.app.seduction.social.network.fragments.DatePickerFragment;
import com.app.seduction.social.network.model.UserProfile;
import com.app.seduction.social.network.util.AppUtils;
import com.app.seduction.social.network.util.MessageHelper;
import com.app.seduction.social.network.util.Validator;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FillProfilActivity extends FragmentActivity implements
        DatePickerDialog.OnDateSetListener {
    private Spinner genderSpinner;
    /**
     * Position 0 holds the holder_gender placeholder, followed by item1_gender and item2_gender,
     * so the selected position doubles as the gender code that is sent.
     */
    ArrayList<String> genderItems = new ArrayList<String>();

    private TextView txtTitle;

    /**
     * Complete Profile that is to be updated
     */
    private UserProfile userProfile;

    /**
     * Set from onDateSet. mMonth stays zero-based, as the picker gives it.
     */
    private int mDay;
    private int mMonth;
    private int mYear;

    private Button btnAge;
    private Resources resources;
    /**
     * Built by updateDateOfBirth; it is null until a date is picked.
     */
    private String mDateOfBirth;

    private MyApplication app;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu stays empty.
        return true;
    }

    protected void onResume() {
        super.onResume();
        // Covers the case where onCreate found no current member. The finish call there does not
        // stop the rest of onCreate from running.
        if (userProfile == null) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_profil);

        app = (MyApplication) getApplication();
        resources = getResources();
        userProfile = app.getCurrentMember();

        if (userProfile == null) {
            finish();
        }

        txtTitle = (TextView) findViewById(R.id.txtFillProfil);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing mode reads as 0, and any value outside 1 to 3 keeps the layout's own
            // title.
            int mode = extras.getInt("mode");
            if (mode == 1) {
                txtTitle.setText(resources.getString(R.string.fill_profil_1));
            } else if (mode == 2) {
                txtTitle.setText(resources.getString(R.string.fill_profil_2));
            } else if (mode == 3) {
                txtTitle.setText(resources.getString(R.string.fill_profil_3));
            }
        }

        btnAge = (Button) findViewById(R.id.btnChangeAge);
        setupGenderSpinner();
    }

    /**
     * Back is swallowed, so the screen closes only through finish calls in this class.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Gender is sent as the spinner position, so item2_gender (position 2) is sent as "2". The
     * date is sent exactly as built, for example "1990-3-7".
     */
    public void save(View view) {
        if (isFormValid()) {
            int genderId = genderSpinner.getSelectedItemPosition();
            String gender = Integer.toString(genderId);

            RequestBody requestBody = new FormEncodingBuilder()
                    .add("date_of_birth", mDateOfBirth)
                    .add("gender", gender)
                    .build();

            // The member is updated locally before the request is sent, so the new values stay set
            // even if the server rejects them.
            app.getCurrentMember().setGender(genderId);
            // The pattern yyyy-MM-dd also parses single-digit months and days such as "1990-3-7".
            // A ParseException is only printed, and the birthday stays unchanged.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                app.getCurrentMember().setBirthday(dateFormat.parse(this.mDateOfBirth));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            submitProfile(requestBody);
        }
    }

    /**
     * Posts the form built by save. The screen closes on error "false"; any other value keeps it
     * open with no message.
     */
    private void submitProfile(RequestBody requestBody) {
        ApiClient
                .getInstance(this)
                .fillProfile(this, requestBody,
                        ApiClient.getInstance(this).new ApiCallback(
                                "postFillProfil") {

                            @Override
                            public void onResponse(Response response) {
                                try {
                                    if (response.isSuccessful()) {
                                        String body = response.body().string();
                                        JSONObject object = new JSONObject(body);
                                        String error = object.getString("error");

                                        if ("false".equals(error)) {
                                            FillProfilActivity.this.finish();
                                        }
                                    } else {
                                        MessageHelper.showHttpError(tag,
                                                response.code());
                                    }
                                } catch (JSONException e) {
                                    Log.e("RestApi",
                                            "Cannot process JSON results", e);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Reached after success, an HTTP error or a caught exception, so
                                // the base callback's handling runs in each case.
                                super.onResponse(response);
                            }
                        });
    }


    private boolean isFormValid() {
        boolean result = true;
        Date birthDate = AppUtils.parseDate(mDateOfBirth, 2);

        // The required mark is cleared first and set again only on failure, so correcting the date
        // removes it.
        Validator.setButtonRequired(btnAge, false);
        int age = AppUtils.getAge(birthDate);
        // Example: a date giving age 17 fails and marks the button; age 18 passes.
        if (age < 18) {
            MessageHelper.showToastIfNotEmpty(this, resources.getString(R.string.age_error));
            Validator.setButtonRequired(btnAge, true);
            result = false;
        }

        // The spinner check is evaluated first, so it runs and can mark the spinner even when the
        // age has already failed.
        result = Validator.validateSpinnerSelected(genderSpinner) && result;
        return result;
    }

    private void setupGenderSpinner() {
        genderItems.add(resources.getString(R.string.holder_gender));
        genderItems.add(resources.getString(R.string.item1_gender));
        genderItems.add(resources.getString(R.string.item2_gender));

        genderSpinner = (Spinner) findViewById(R.id.spinner1);
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(
                this, R.layout.row_common_spinner2, genderItems);
        genderSpinner.setAdapter(genderAdapter);
    }


    private void showDatePicker(View theView) {
        DatePickerFragment dateFrag = new DatePickerFragment();

        // Set the dateSetListener to be our listener and launch
        dateFrag.setDateSetListener(this);

        // Set DOB to be today's date
        Calendar cal = Calendar.getInstance();
        Bundle args = new Bundle();
        // The picker opens at today's date. The month is zero-based, matching what onDateSet
        // receives back.
        args.putInt("year", cal.get(Calendar.YEAR));
        args.putInt("month", cal.get(Calendar.MONTH));
        args.putInt("day", cal.get(Calendar.DAY_OF_MONTH));
        dateFrag.setArguments(args);

        dateFrag.show(getSupportFragmentManager(), "Date Picker");
    }

    private void updateDateOfBirth() {
        // monthOfYear is zero-based, hence + 1. There is no zero padding, so 7 March 1990 becomes
        // "1990-3-7".
        this.mDateOfBirth = this.mYear + "-" + (this.mMonth + 1) + "-"
                + this.mDay;
        Date birthDate = AppUtils.parseDate(mDateOfBirth, 2);
        btnAge.setText(AppUtils.formatDate(birthDate, 3));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        this.mYear = year;
        this.mMonth = monthOfYear;
        this.mDay = dayOfMonth;
        updateDateOfBirth();
    }

    /**
     * Click handler that opens the date picker; the view argument is not used.
     */
    public void setDateAge(View view) {
        showDatePicker(view);
    }
}
