/*
 * Hosts one of two settings fragments, chosen by the scan extra, inside a toolbar layout.
 */
package com.fensatra.t1fxzyb.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fensatra.light.R;

import fragments.ControlSettingsFragment;
import fragments.FocusPreferencesFragment;

public final class PreferencesActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText = getIntent().getStringExtra("title");
		actionVisible = false;
		Fragment fragment;
		// A missing scan extra defaults to true, so FocusPreferencesFragment is the default
		// choice.
		if(getIntent().getBooleanExtra("scan", true))
		    fragment = new FocusPreferencesFragment();
		else
		    fragment = new ControlSettingsFragment();
		// All of the launching intent's extras are passed on as the fragment's arguments.
		fragment.setArguments(getIntent().getExtras());
		FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
		// Replacing the fragment in the content container puts the chosen fragment there, in place
		// of any fragment already in it.
		fragmentManager.replace(R.id.content,fragment );
		fragmentManager.commit();
	}
	@Override
	protected void initLayout(){
		setContentView(R.layout.activity_qrcodeset);
	}
	@Override
	protected void initViews(){
	    setToolbar(toolbar=(Toolbar) findViewById(R.id.toolbar));
	}
}
