/*
 * Hosts an ImagePagerFragment filling the parentLayout of an empty layout, passing it the intent
 * extras unchanged as its arguments.
 */
package com.fensatra.t1fxzyb.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fensatra.light.R;

import fragments.ImagePagerFragment;

public class ImageDetail extends BaseActivity
{
    @Override protected void initLayout() {
        setContentView(R.layout.emptylayout);
    }

    @Override protected void initViews() {}

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Fragment fragment = new ImagePagerFragment();
        // The fragment reads its images and options from these arguments, so callers put them in
        // the launching intent's extras.
        fragment.setArguments(getIntent().getExtras());
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace puts the fragment into parentLayout, swapping out any fragment already there.
        transaction.replace(R.id.parentLayout, fragment);
        transaction.commit();
    }
}
