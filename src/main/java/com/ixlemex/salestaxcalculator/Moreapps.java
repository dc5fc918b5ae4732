package com.ixlemex.salestaxcalculator;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Sends the user to the store's list of the maker's other apps, then closes.
 */
public class Moreapps extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ixlemex")));
		finish();
	}
}
