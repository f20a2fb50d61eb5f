/*
 * Tabbed variant of the base screen: a ViewPager of fragments from createFragment, a TabLayout,
 * and up to three bottom buttons. BaseActivity's onCreate inflates the layout and makes the
 * toolbar the action bar; this class then finds the pager and tabs and turns off the toolbar
 * action button and title click. Subclasses fill titles and the button fields before onPostCreate,
 * which builds every page at once and wires the buttons; nothing is built when titles is null.
 */
package com.fensatra.t1fxzyb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fensatra.light.R;

import java.util.ArrayList;
import java.util.List;

import views.MyViewPager;

public abstract class BaseActivity2 extends BaseActivity {
    protected MyViewPager viewPager;
    protected TabLayout tabLayout;
    protected TabPagerAdapter pagerAdapter;
    protected String[] titles;
    protected int pageCount = 2;
    protected String actionButtonText = "";
    protected boolean actionButtonVisible = true;
    /**
     * Starts on the second page by default; with a single title ViewPager clamps this to page 0.
     */
    protected int startPage = 1;
    protected boolean extraButtonsVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPager = (MyViewPager) findViewById(R.id.viewpage);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Only read in BaseActivity.onPostCreate, so setting these after super.onCreate still
        // hides the action button and keeps the title plain.
        actionVisible = false;
        titleClickable = false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (titles != null) {
            // pageCount follows titles here, so getPageTitle can index titles for every page.
            pageCount = titles.length;
            if (titles.length <= 1)
                tabLayout.setVisibility(View.GONE);
            else
                tabLayout.setupWithViewPager(viewPager, true);
            Button actionButton = (Button) findViewById(R.id.actionbtn);
            actionButton.setOnClickListener(bottomClickListener);
            actionButton.setText(actionButtonText);
            actionButton.setVisibility(actionButtonVisible ? View.VISIBLE : View.GONE);
            if (extraButtonsVisible) {
                Button button = (Button) findViewById(R.id.button);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(bottomClickListener);
                Button delbtn = (Button) findViewById(R.id.delbtn);
                delbtn.setVisibility(View.VISIBLE);
                delbtn.setOnClickListener(bottomClickListener);
            }
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
            // The offscreen limit equals the page count, so every page's view is kept once created
            // instead of being torn down on swipe.
            viewPager.setOffscreenPageLimit(pageCount);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(startPage);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    BaseActivity2.this.onPageSelected(i);
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });

        }
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.business_detail);
    }

    @Override
    protected void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    public void onPageSelected(int position) {
    }

    public void onButtonClick() {

    }

    public void onDeleteClick() {

    }

    public void onActionButtonClick() {

    }

    private View.OnClickListener bottomClickListener = v -> {
        // Buttons are told apart by view id; delbtn and button only get this listener when
        // extraButtonsVisible is true.
        switch (v.getId()) {
            case R.id.button:
                onButtonClick();
                break;
            case R.id.actionbtn:
                onActionButtonClick();
                break;
            case R.id.delbtn:
                onDeleteClick();
                 break;
        }
    };

    public abstract Fragment createFragment(int position);

    /**
     * Fragments are all created up front in the constructor and handed back by position, so
     * createFragment runs exactly pageCount times.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();

        TabPagerAdapter(FragmentManager fm) {
            // Behavior 1 resumes only the current fragment; other pages stay started but not
            // resumed.
            super(fm, 1);
            for (int i = 0; i < pageCount; i++) {
                fragments.add(createFragment(i));
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
