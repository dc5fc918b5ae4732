package com.ixlemex.salestaxcalculator;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen. It writes the default preferences that SalesTaxCalc reads in loadPrefs
 * and readLabels when it comes back.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
