/*
 * Entry screen that skips straight to MainActivity and finishes itself when a non-empty user id is
 * already stored under "w3_userid" in the default shared preferences. Otherwise it builds a
 * two-tab host whose "login" tab hosts LoginActivity and whose "regist" tab hosts RegistActivity.
 */
package com.elberio.pglbs;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TabHost;

public class IndexActivity extends TabActivity {

	SharedPreferences mPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Any non-empty stored id counts as logged in. RegistActivity writes this key after a
		// successful registration, so a later launch skips the tabs.
		if(!"".equals(mPrefs.getString("w3_userid", "")) && mPrefs.getString("w3_userid", "")!=null){
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(i);
			finish();
		}
		Resources res = getResources(); // Resource object to get Drawables
		TabHost tabHost = getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Reusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab

		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, LoginActivity.class);

		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost
				.newTabSpec("login")
				.setIndicator("login",
						res.getDrawable(R.drawable.login_social_person_dark))
				.setContent(intent);
		tabHost.addTab(spec);

		// Do the same for the other tabs
		intent = new Intent().setClass(this, RegistActivity.class);
		spec = tabHost
				.newTabSpec("regist")
				.setIndicator(
						"regist",
						res.getDrawable(R.drawable.regist_social_add_person_dark))
				.setContent(intent);
		tabHost.addTab(spec);

		// Index 0 is the "login" tab because it was added first.
		tabHost.setCurrentTab(0);
	}
}
