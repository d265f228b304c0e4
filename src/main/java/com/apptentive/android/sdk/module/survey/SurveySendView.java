/*
 * A survey row that shows the localized send label centered in blue and, when disabled, turns gray
 * and stops being clickable.
 */
package com.apptentive.android.sdk.module.survey;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

import com.apptentive.android.sdk.Apptentive;

/**
 * A simple view with a send button.
 */
public class SurveySendView extends SurveyItemView {

	public SurveySendView(Context context) {
		super(context, null);
		setTitleText(context.getString(Apptentive.getResourceID("string.apptentive_survey_send_response")));
		titleTextView.setTextColor(Color.BLUE);
		titleTextView.setGravity(Gravity.CENTER);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The enabled state is shown only through the title color and clickability: blue and
		// clickable, or gray and not clickable.
		if (enabled) {
			titleTextView.setTextColor(Color.BLUE);
			setClickable(true);
		} else {
			titleTextView.setTextColor(Color.GRAY);
			setClickable(false);
		}
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
	}
}
