/*
 * Checks the survey's send view: its title text comes from the string resource, and enabling or
 * disabling the view switches the title colour and whether the view can be clicked.
 */
package com.apptentive.android.sdk.module.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;

import com.apptentive.android.sdk.Apptentive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurveySendViewTest {
    @Test
    public void titleAndItsEnabledAndDisabledLooks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Apptentive.onStart(activity, null);
        SurveySendView view = new SurveySendView(activity);
        // The title is compared both with the resource and with the literal text, so changing the
        // resource's wording breaks the second assertion.
        assertEquals(activity.getString(air.com.telvator.fairwaysolitaire2.google.R.string.apptentive_survey_send_response),
                view.titleTextView.getText().toString());
        assertEquals("Send Response", view.titleTextView.getText().toString());
        assertEquals(Color.BLUE, view.titleTextView.getCurrentTextColor());
        assertEquals(Gravity.CENTER, view.titleTextView.getGravity());

        // Disabled, the title turns gray and the view stops taking clicks; enabling it restores
        // blue and clickability.
        view.setEnabled(false);
        assertEquals(Color.GRAY, view.titleTextView.getCurrentTextColor());
        assertFalse(view.isClickable());
        view.setEnabled(true);
        assertEquals(Color.BLUE, view.titleTextView.getCurrentTextColor());
        assertTrue(view.isClickable());
    }
}
