/*
 * Drives a sign-up form: onCreate binds the views, fills two spinners and wires a custom register
 * button, whose click runs validateAndRegister. That method marks every required field through
 * Validator, then hands off to registerUser, which runs a fixed sequence of further checks before
 * building a form body. submitRegistration posts the body through ApiClient and, on a success
 * reply, stores the email and moves to LoginActivity. The birth date comes from a
 * DatePickerFragment whose callback, onDateSet, fills the year, month and day fields and rebuilds
 * the birthDate string that registerUser requires.
 */
package com.app.seduction.social.network.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.seduction.social.network.R;
import com.app.seduction.social.network.api.ApiClient;
import com.app.seduction.social.network.fragments.DatePickerFragment;
import com.app.seduction.social.network.util.AppPrefs;
import com.app.seduction.social.network.util.AppUtils;
import com.app.seduction.social.network.util.Encryptor;
import com.app.seduction.social.network.util.MessageHelper;
import com.app.seduction.social.network.util.Validator;
import com.app.seduction.social.network.view.AspectRatioImageView;
import com.squareup.picasso.Picasso;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class RegisterActivity extends BaseActivity
        implements DatePickerDialog.OnDateSetListener {

    /**
     * All six fields are bound in onCreate before any setup or watcher method runs, and they are
     * read back only as text.
     */
    private EditText nameField, emailField, confirmEmailField,
            titleField, passwordField, confirmPasswordField;
    private TextView errorText;
    private Button ageButton;

    /**
     * Stays unset until a date is picked in the dialog, so registerUser drops to its missing-value
     * branch until then.
     */
    private String birthDate;
    /**
     * Index 0 holds a placeholder, and the selected index itself is what gets sent, so these lists
     * are filled once, in onCreate, in a fixed order.
     */
    private ArrayList<String> genderItems = new ArrayList<String>();
    private ArrayList<String> statusItems = new ArrayList<String>();
    private Spinner genderSpinner;
    private Spinner statusSpinner;
    private CheckBox cguCheckBox;
    private Typeface myriadTypeface;
    private ImageView backgroundImage;
    private RelativeLayout registerButtonLayout;

    /**
     * Hold the picker's raw values; month is zero-based as the picker reports it.
     */
    private int year;
    private int month;
    private int day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Fades this screen in and the previous one out instead of using the default transition.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();

        // Loaded before setupRegisterButton runs, which applies it to the button label.
        myriadTypeface = Typeface.createFromAsset(getAssets(), "myriad-web-pro.ttf");
        backgroundImage = (ImageView) findViewById(R.id.imageBg);
        // Picasso scales the drawable to the view's size and crops it centred.
        Picasso.with(this).load(R.drawable.background_as2).fit().centerCrop().into(backgroundImage);

        cguCheckBox = (CheckBox) findViewById(R.id.checkBoxCgu);
        errorText = (TextView) findViewById(R.id.register_error);
        nameField = (EditText) findViewById(R.id.registerName);
        emailField = (EditText) findViewById(R.id.registerEmail);
        confirmEmailField = (EditText) findViewById(R.id.registerConfirmEmail);
        titleField = (EditText) findViewById(R.id.registerTitle);
        passwordField = (EditText) findViewById(R.id.registerPassword);
        confirmPasswordField = (EditText) findViewById(R.id.registerPassword2);
        ageButton = (Button) findViewById(R.id.btnChangeAge);
        registerButtonLayout = (RelativeLayout) findViewById(R.id.widgetButtonTextRegister);

        // The spinners and the register button are set up after every findViewById, since
        // setupRegisterButton reads registerButtonLayout and myriadTypeface.
        setupGenderSpinner();
        setupStatusSpinner();
        setupRegisterButton();

        addTextWatchers();
    }

    public void registerUser(View view) {
        String name = nameField.getText().toString();
        String email = emailField.getText().toString();
        String emailConf = confirmEmailField.getText().toString();
        String password = passwordField.getText().toString();
        String passwordConf = confirmPasswordField.getText().toString();
        String title = titleField.getText().toString();

        // An empty title is sent as the literal text "null".
        if (title.length() == 0) {
            title = "null";
        }

        // The position is sent as the value, so position 0 (the placeholder) means nothing was
        // chosen; for example, the second real gender entry is position 2 and is sent as "2".
        int genderItemPosition = genderSpinner.getSelectedItemPosition();
        String gender = Integer.toString(genderItemPosition);

        int statusItemPosition = statusSpinner.getSelectedItemPosition();
        String status = Integer.toString(statusItemPosition);

        String lang = AppUtils.getLanguage();

        // Any missing value, including no birth date picked yet, lands in the else branch at the
        // bottom.
        if (AppUtils.isNotEmpty(name) && AppUtils.isNotEmpty(email)
                && AppUtils.isNotEmpty(password) && AppUtils.isNotEmpty(passwordConf)
                && AppUtils.isNotEmpty(birthDate) && genderItemPosition > 0
                && statusItemPosition > 0) {
            // Each check that fails shows one toast and returns, so the user sees only the first
            // problem, in this order: length, email match, password match, email format, age,
            // checkbox.
            if (password.length() < 5) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.length_password_error),
                        Toast.LENGTH_LONG).show();
                return;
            }

            if (!email.equals(emailConf)) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.confirm_email_error),
                        Toast.LENGTH_LONG).show();
                return;
            }

            if (!password.equals(passwordConf)) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.confirm_password_error),
                        Toast.LENGTH_LONG).show();
                return;
            }

            if (!Validator.isValidEmail(email)) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.valid_email_error),
                        Toast.LENGTH_LONG).show();
                return;
            }

            Date dob = AppUtils.parseDate(birthDate, 2);
            // Clears the required mark first so that a valid date removes a mark left by an
            // earlier under-age attempt.
            Validator.setButtonRequired(ageButton, false);
            if (AppUtils.getAge(dob) < 18) {
                Validator.setButtonRequired(ageButton, true);
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.age_error),
                        Toast.LENGTH_LONG).show();
                return;
            }

            if (!cguCheckBox.isChecked()) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.cgu_error),
                        Toast.LENGTH_LONG).show();
                return;
            }

            if (Validator.isValidEmail(email) && password.equals(passwordConf)) {
                // If encryption throws, the stack trace is printed and the form carries "-" as the
                // password.
                String encryptedPassword = "-";
                try {
                    encryptedPassword = Encryptor.encode(new Encryptor().encrypt(password));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // "os" is always sent as "1"; gender and category are the spinner positions as
                // strings.
                RequestBody formBody = new FormEncodingBuilder()
                        .add("pseudo", name).add("email", email)
                        .add("password", encryptedPassword).add("date_of_birth", birthDate)
                        .add("gender", gender).add("category", status)
                        .add("title", title).add("lang", lang)
                        .add("os", "1")
                        .build();

                submitRegistration(formBody, email);
            }
        } else {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.date_placeholder),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The callback is an inner class of the ApiClient instance, built with the tag "postRegister",
     * which is also what showHttpError reports.
     */
    private void submitRegistration(RequestBody formBody, final String email) {
        ApiClient.getInstance(this).register(this, formBody, email,
                Objects.requireNonNull(ApiClient.getInstance(this)).new ApiCallback("postRegister") {
                    @Override
                    public void onResponse(Response response) {
                        try {
                            if (response.isSuccessful()) {
                                String responseString = response.body().string();
                                JSONObject res = new JSONObject(responseString);
                                // A reply missing "error" or "message" throws JSONException, which
                                // is logged, so no navigation happens.
                                String error = res.getString("error");
                                String message = res.getString("message");
                                // Only a reply whose error reads "false" stores the email in prefs
                                // and leaves for the login screen; any other value only shows the
                                // server's message.
                                if ("false".equals(error)) {
                                    AppPrefs.saveString(RegisterActivity.this, "PREF_LOGGED_WS_EMAIL", email);
                                    MessageHelper.showUserStatus(message);
                                    // Passes null because the View argument exists only so the
                                    // method can also serve as a click handler.
                                    navigatetoLoginActivity(null);
                                } else {
                                    MessageHelper.showUserStatus(message);
                                }
                            } else {
                                MessageHelper.showHttpError(tag, response.code());
                            }
                        } catch (JSONException e) {
                            Log.e("RestApi", "Cannot process JSON results", e);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after every path, since both exception types are caught above.
                        super.onResponse(response);
                    }
                });
    }

    public void navigatetoLoginActivity(View view) {
        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
        // CLEAR_TOP together with finish() removes this screen, so Back from login does not return
        // to the form.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
        finish();
    }

    /**
     * Only name and email are re-validated on each edit, so their marks update as the user types;
     * the other fields are marked only on submit.
     */
    private void addTextWatchers() {
        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Validator.validateRequired(nameField);
            }
        });

        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Validator.validateEmail(emailField, true);
            }
        });
    }

    /**
     * Runs the marking pass first so every bad field is flagged at once; registerUser then does
     * the cross-field checks.
     */
    public void validateAndRegister(View view) {
        if (!validateFields()) {
            MessageHelper.showToastIfNotEmpty(this,
                    getResources().getString(R.string.missing_field));
        } else {
            registerUser(view);
        }
    }

    private boolean validateFields() {
        boolean isFormOk = true;

        // Each validator call sits on the left of the ternary, so every one runs and marks its
        // field even after an earlier one has failed; a single false keeps isFormOk false. If name
        // and password are both empty, both get marked.
        isFormOk = Validator.validateRequired(nameField) ? isFormOk : false;
        isFormOk = Validator.validateEmail(emailField, true) ? isFormOk : false;
        isFormOk = Validator.validateSpinnerSelected(genderSpinner) ? isFormOk : false;
        isFormOk = Validator.validateSpinnerSelected(statusSpinner) ? isFormOk : false;
        isFormOk = Validator.validateRequired(passwordField) ? isFormOk : false;
        isFormOk = Validator.validateRequired(confirmPasswordField) ? isFormOk : false;

        return isFormOk;
    }

    /**
     * The View argument is not used; the dialog is filled with today's date so it opens there.
     */
    private void showDatePicker(View view) {
        DatePickerFragment datePicker = new DatePickerFragment();
        // Results arrive in onDateSet on this activity.
        datePicker.setDateSetListener(RegisterActivity.this);

        /**
         * Set Up Current Date Into dialog
         */
        Calendar calendar = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.setArguments(args);

        datePicker.show(getSupportFragmentManager(), "Date Picker");
    }

    private void updateAgeDisplay() {
        // The picker month is zero-based, so one is added: picking 5 March 1990 gives monthOfYear
        // 2 and the string "1990-3-5", with no zero padding.
        birthDate = new StringBuilder().append(year)
                .append("-").append(month + 1).append("-")
                .append(day).toString();

        // The same parse mode as in registerUser is used, so the string built here must stay in
        // the form that parse accepts.
        Date dob = AppUtils.parseDate(birthDate, 2);
        // The button then shows the reformatted date, while birthDate keeps the year-month-day
        // form that is sent to the server.
        String formattedDate = AppUtils.formatDate(dob, 3);
        ageButton.setText(formattedDate);
    }

    @Override
    public void onDateSet(DatePicker view, int selectedYear, int monthOfYear,
                          int dayOfMonth) {
        /**
         * Set Date Into TextView
         */
        year = selectedYear;
        month = monthOfYear;
        day = dayOfMonth;

        updateAgeDisplay();
    }

    /**
     * Public View handler that only opens the date dialog.
     */
    public void setDateAge(View view) {
        showDatePicker(view);
    }

    private void setupGenderSpinner() {
        String genderHolder = getResources().getString(R.string.holder_gender);
        String genderItem1 = getResources().getString(R.string.item1_gender);
        String genderItem2 = getResources().getString(R.string.item2_gender);

        // Placeholder first, so position 0 stays the "not chosen" value that registerUser and
        // validateFields reject.
        genderItems.add(genderHolder);
        genderItems.add(genderItem1);
        genderItems.add(genderItem2);

        genderSpinner = (Spinner) findViewById(R.id.spinner1);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.row_common_spinner, genderItems);
        genderSpinner.setAdapter(adapter);
    }

    private void setupStatusSpinner() {
        String statusHolder = getResources().getString(R.string.holder_status);
        String statusItem1 = getResources().getString(R.string.item1_status);
        String statusItem2 = getResources().getString(R.string.item2_status);
        String statusItem3 = getResources().getString(R.string.item3_status);

        // Same layout as gender: placeholder at 0, then three real entries sent as "1" to "3".
        statusItems.add(statusHolder);
        statusItems.add(statusItem1);
        statusItems.add(statusItem2);
        statusItems.add(statusItem3);

        statusSpinner = (Spinner) findViewById(R.id.spinner2);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.row_common_spinner, statusItems);
        statusSpinner.setAdapter(adapter);
    }

    private void setupRegisterButton() {
        // Both children are looked up inside registerButtonLayout, not the whole screen, so the
        // ids are resolved within that included widget.
        AspectRatioImageView buttonImage = (AspectRatioImageView) registerButtonLayout.findViewById(R.id.buttonNoText);
        buttonImage.setImageResource(R.drawable.button_blue_notext);

        TextView buttonText = (TextView) registerButtonLayout.findViewById(R.id.textForButton);
        buttonText.setTypeface(myriadTypeface);
        buttonText.setTextSize(30);
        buttonText.setText(getResources().getString(R.string.button_register));

        // A click goes through the full validation path; null is passed because no View is needed
        // downstream.
        registerButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                validateAndRegister(null);
            }
        });
    }

    /**
     * Shows a remote page in a WebView inside an AlertDialog: the French page when AppUtils
     * reports "fr", otherwise the English one.
     */
    public void cguDialog(View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        WebView wv = new WebView(this);

        if ("fr".equals(AppUtils.getLanguage())) {
            wv.loadUrl("https://www.social-site.example/v2/app_cgu_fr.html");
        } else {
            wv.loadUrl("https://www.social-site.example/v2/app_cgu_en.html");
        }
        // JavaScript is switched on after loadUrl but before the dialog is shown.
        wv.getSettings().setJavaScriptEnabled(true);

        alert.setView(wv);

        // The close button only dismisses the dialog; nothing on the form changes.
        alert.setNegativeButton(getResources().getString(R.string.message_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Same pattern as cguDialog, with a different page pair chosen by the same language check.
     */
    public void ppDialog(View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        WebView wv = new WebView(this);

        if ("fr".equals(AppUtils.getLanguage())) {
            wv.loadUrl("https://www.social-site.example/v2/app_leg_fr.html");
        } else {
            wv.loadUrl("https://www.social-site.example/v2/app_leg_en.html");
        }
        wv.getSettings().setJavaScriptEnabled(true);

        alert.setView(wv);

        alert.setNegativeButton(getResources().getString(R.string.message_close),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alert.show();
    }

}
