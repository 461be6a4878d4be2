/*
 * Exercises Validator's checks on real widgets: the email pattern alone, then EditText fields that
 * must show the required or bad-email error, and a spinner whose first item is a placeholder. Each
 * failing check is expected to set an error on the widget, and a passing one to clear it back to
 * null. The activity only supplies a context and string resources, and layout() gives the spinner
 * a selected row to hold its error.
 */
package com.app.seduction.social.network.util;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.seduction.social.network.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The checks the register and login forms run on their fields. */
@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {
    /**
     * Built once per test instance to give views a context and string resources.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private EditText field(String text) {
        EditText e = new EditText(activity);
        e.setText(text);
        return e;
    }

    @Test
    public void emailPattern() {
        for (String ok : new String[]{"anna@example.org", "john+x.doe@mail.example.co.uk", "a_b-c@my-host.fr"}) {
            assertTrue(ok, Validator.isValidEmail(ok));
        }
        // Rejected in turn: empty, no at sign, empty domain, empty name, no dot in the domain, a
        // one-letter ending, a space, two at signs, and a trailing dot.
        for (String bad : new String[]{"", "anna", "anna@", "@example.org", "anna@example", "anna@example.c",
                "an na@example.org", "anna@@example.org", "anna@example.org."}) {
            assertFalse(bad, Validator.isValidEmail(bad));
        }
    }

    @Test
    public void requiredEmailFieldMarksEmptyAndMalformedInput() {
        String required = activity.getString(R.string.message_required);
        // Whitespace alone counts as empty, so the required text wins over the bad-email text.
        EditText e = field("   ");
        assertFalse(Validator.validateEmail(e, true));
        assertEquals(required, e.getError().toString());
        e.setText("anna@");
        assertFalse(Validator.validateEmail(e, true));
        assertEquals(activity.getString(R.string.message_error_email), e.getError().toString());
        // Spaces around an address are accepted, so the value is trimmed before matching, and the
        // earlier error is cleared.
        e.setText(" anna@example.org ");
        assertTrue(Validator.validateEmail(e, true));
        assertNull(e.getError());
        // A field that is not required may be empty, but a filled-in malformed address still
        // fails.
        assertTrue(Validator.validateEmail(field(""), false));
        assertFalse(Validator.validateEmail(field("anna@"), false));

        // Tab and space alone also count as empty for a required field.
        EditText name = field(" \t");
        assertFalse(Validator.validateRequired(name));
        assertEquals(required, name.getError().toString());
        name.setText("Anna");
        assertTrue(Validator.validateRequired(name));
        assertNull(name.getError());
    }

    @Test
    public void spinnerLeftOnItsPlaceholderIsRequired() {
        Spinner spinner = new Spinner(activity);
        // Position 0 is the placeholder the user has not moved away from, position 1 a real
        // choice.
        spinner.setAdapter(new ArrayAdapter<>(activity, R.layout.row_common_spinner, Arrays.asList(
                activity.getString(R.string.holder_gender), activity.getString(R.string.item1_gender))));
        activity.setContentView(spinner);
        // Without a layout pass the spinner has no selected view to carry the error.
        layout(spinner);
        assertFalse(Validator.validateSpinnerSelected(spinner));
        assertEquals(activity.getString(R.string.message_required), ((TextView) spinner.getSelectedView()).getError().toString());
        spinner.setSelection(1);
        layout(spinner);
        assertTrue(Validator.validateSpinnerSelected(spinner));
        assertNull(((TextView) spinner.getSelectedView()).getError());
    }

    /**
     * Measures at 480 pixels wide and at most 100 high, then lays the view out at its measured
     * height so the spinner creates its selected row.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 480, v.getMeasuredHeight());
    }
}
