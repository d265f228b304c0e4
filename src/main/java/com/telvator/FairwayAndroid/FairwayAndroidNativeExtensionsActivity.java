/*
 * A bare Activity whose onCreate only calls the superclass and adds no behaviour.
 */
package com.telvator.FairwayAndroid;

import android.app.Activity;
import android.os.Bundle;

public class FairwayAndroidNativeExtensionsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
