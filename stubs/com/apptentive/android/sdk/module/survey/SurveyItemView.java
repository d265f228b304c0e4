// Stand-in for the Apptentive SDK's survey item view: a view with a title.
package com.apptentive.android.sdk.module.survey;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SurveyItemView extends LinearLayout {
    protected TextView titleTextView;

    public SurveyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleTextView = new TextView(context);
        addView(titleTextView);
    }

    public void setTitleText(String text) {
        titleTextView.setText(text);
    }
}
