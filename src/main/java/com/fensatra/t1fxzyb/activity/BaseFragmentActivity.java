package com.fensatra.t1fxzyb.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fensatra.light.R;

import fragments.ToolbarFragment;

/**
 * Host for one screen made of fragments. The intent extra "className" names the first fragment,
 * which gets all the extras as its arguments; the title comes from "title", or "name" when there
 * is no title. showFragment pushes a further fragment (a query's result list, a drill-down) on the
 * back stack, so back returns to the one before.
 */
public class BaseFragmentActivity extends BaseActivity {

    @Override
    protected void initLayout() {
        setContentView(R.layout.fragment_activity);
    }

    @Override
    protected void initViews() {
        setToolbar((Toolbar) findViewById(R.id.toolbar));
        // The hosted fragment turns the action icon on through ToolbarFragment.showActionView.
        actionVisible = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            Fragment top = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (top instanceof ToolbarFragment) applyToolbar((ToolbarFragment) top);
        });
        // After a restart the fragment manager has already restored the fragments.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) extras = new Bundle();
            ToolbarFragment fragment = ToolbarFragment.create(this, extras);
            // Applied first: what the fragment sets while starting replaces it.
            applyToolbar(fragment);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commitNow();
        }
    }

    /**
     * Puts fragment over the one shown, which is hidden with its view kept, so it comes back on
     * back as it was (a form adds its rows whenever its view is made). The new fragment's "title"
     * argument becomes the screen title.
     */
    public void showFragment(Fragment fragment) {
        if (fragment instanceof ToolbarFragment) applyToolbar((ToolbarFragment) fragment);
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (shown != null) transaction.hide(shown);
        transaction.add(R.id.fragment_container, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    /**
     * The toolbar shows what the given fragment asked for: ToolbarFragment pushes its settings only
     * when they change, so a fragment coming (back) into view has its current ones applied here.
     */
    private void applyToolbar(ToolbarFragment fragment) {
        String title = fragment.getFragmentTitle();
        if (title.isEmpty() && fragment.getArguments() != null)
            title = screenTitle(fragment.getArguments());
        setTitleText(title);
        actionIconRes = fragment.getActionResId();
        setSelectable(fragment.getShowActionView());
        setTitleClickable(fragment.getShowVane());
        setFilterVisible(fragment.getShowSecAction());
        setFilterIcon(fragment.getSecActionResId());
    }

    /** The "title" argument, or "name" when there is no title. */
    private static String screenTitle(Bundle args) {
        String title = args.getString("title", "");
        return title.isEmpty() ? args.getString("name", "") : title;
    }

    private ToolbarFragment currentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment instanceof ToolbarFragment ? (ToolbarFragment) fragment : null;
    }

    /**
     * The title opens the fragment's own popup (a date range, say) once the fragment has made it
     * clickable with showVane.
     */
    @Override
    public void setTitleClickable(boolean clickable) {
        super.setTitleClickable(clickable);
        if (titleView == null) return;
        titleView.setOnClickListener(clickable ? v -> onTitleClick() : null);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, clickable ? R.drawable.vane_clk : 0, 0);
    }

    @Override
    protected void onTitleClick() {
        ToolbarFragment fragment = currentFragment();
        if (fragment != null) fragment.onPrepare();
    }

    @Override
    protected void onActionViewClick() {
        ToolbarFragment fragment = currentFragment();
        if (fragment != null) fragment.onEmptyHook();
    }

    @Override
    protected void onFilterClick() {
        ToolbarFragment fragment = currentFragment();
        if (fragment != null) fragment.onExtraHook();
    }

    /**
     * The fragment may take back itself (hand a result to the caller and close, say): it returns
     * true from shouldShowExtra then.
     */
    @Override
    public void onBackPressed() {
        ToolbarFragment fragment = currentFragment();
        if (fragment != null && fragment.shouldShowExtra()) return;
        super.onBackPressed();
    }
}
