package com.app.seduction.social.network.util;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.seduction.social.network.MyApplication;
import com.app.seduction.social.network.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Validator is a utility class for checking properties of text
 * entered into fields.
 */
public class Validator {

    // The expression that isValidEmail and validateEmail both check.
    private static final String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /** A pattern that accepts emails */
    private static Pattern emailPattern;
	private static Matcher emailMatcher;	

    public static boolean isValidEmail(final String email) {

		emailPattern = Pattern
				.compile(EMAIL_REGEX);
		emailMatcher = emailPattern.matcher(email);
		return emailMatcher.matches(); 
	    	   
	}    
    
    public static boolean validateEmail(
            final EditText editText, boolean required) {
    	String errorMessage = MyApplication.getAppContext().getResources().getString( R.string.message_error_email );
        return validateField(editText, EMAIL_REGEX, errorMessage, required );
    }    
    
    public static boolean validateField(
            final EditText editText, String regex, String errorMessage, boolean required) {
         
		// Trimmed, so leading or trailing spaces neither fail the format check nor count as
		// content.
		String toValidate = editText.getText().toString().trim();
        // Clears any earlier error first so a field that is now valid loses its old mark.
        editText.setError(null);

		if( required )
        	if(!validateRequired(editText))
        		return false;
        // The pattern is checked whenever there is text; an empty optional field passes.
        if( toValidate.length() > 0 && !Pattern.matches(regex, toValidate )) {
            editText.setError(errorMessage);
            return false;
        }
        return true;
    }    
    
    
    /** 
     * Sets or clears the required error on a button.
     * 
     * @param button Button containing error text
     * @param required True to set the field to required, false otherwise
     */
    public static void setButtonRequired(Button button, boolean required) {
        if (required) {
            button.setError(MyApplication.getAppContext().getResources().getString( R.string.message_required ));
        } else {
            button.setError(null);
        }
    }
    
    

    
   
    
    /**
     * Checks that the field is not empty, setting an error otherwise
     * @param editText
     */
    public static boolean validateRequired(EditText editText) {
        String toValidate = editText.getText().toString().trim();
        editText.setError(null);
        
        String emptyAlert = MyApplication.getAppContext().getResources().getString( R.string.message_required );
        
        // Input made only of whitespace counts as empty because of the trim above.
        if (toValidate.length() == 0) {
            editText.setError(emptyAlert);
            return false;
        }

        return true;
    }
    
    public static boolean validateSpinnerSelected( Spinner spinner )
    {
    	// The spinner must have a selected view, and that view must be a TextView for the cast and
    	// setError to work.
    	TextView errorText = (TextView)spinner.getSelectedView();
        errorText.setError(null);
        
        // An item id of 0 is treated as no choice made, so the first entry should be a
        // placeholder.
        if( spinner.getSelectedItemId() == 0 ){
        	String emptyAlert = MyApplication.getAppContext().getResources().getString( R.string.message_required );
        	errorText.setError(emptyAlert);
        	return false;
        }
          
        return true;
    }    
    
    
    
}
