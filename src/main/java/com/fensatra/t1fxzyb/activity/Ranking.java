/*
 * Builds the ranking tabs from the "model" permissions. Each of the flags phsp, phkh and phyw,
 * checked in that order, adds its fragment and the matching title from R.array.ranking_tabs. Tab
 * setup runs only inside the permission callback, which calls onPostCreate once fragments and
 * titles are filled. If no tab is permitted, the user gets a toast and the activity finishes.
 */
package com.fensatra.t1fxzyb.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fensatra.light.R;

import fragments.GoodsRankFragment;
import fragments.GoodsRankFragment2;
import fragments.SalesRankingFragment;

import java.util.ArrayList;
import java.util.List;

import utils.ConfigLoader;
import utils.DialogUtils;

public class Ranking extends BaseActivity2 {
    private List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startPage = 0;
        titleText = getResources().getString(R.string.ranking);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ConfigLoader configLoader = new ConfigLoader(this, "model");
        configLoader.load(permissions -> {
            boolean bHavePermission;
            fragments = new ArrayList<>();
            String[] tabNames = getResources().getStringArray(R.array.ranking_tabs);
            // Sized for the three possible tabs, and tabIdx always equals fragments.size(), so
            // titles stay index-aligned with fragments. For example, if only phkh and phyw are
            // granted, the fragments are GoodsRankFragment and SalesRankingFragment and the titles
            // are tabNames[1] and tabNames[2].
            String[] authorized = new String[3];
            int tabIdx = 0;

            bHavePermission = permissions.get("phsp");
            if (bHavePermission) {
                GoodsRankFragment2 gr2 = new GoodsRankFragment2();
                fragments.add(gr2);
                authorized[tabIdx++] = tabNames[0];
            }

            bHavePermission = permissions.get("phkh");
            if (bHavePermission) {
                GoodsRankFragment goodsRankFrag = new GoodsRankFragment();
                fragments.add(goodsRankFrag);
                authorized[tabIdx++] = tabNames[1];
            }

            bHavePermission = permissions.get("phyw");
            if (bHavePermission) {
                SalesRankingFragment srf = new SalesRankingFragment();
                fragments.add(srf);
                authorized[tabIdx++] = tabNames[2];
            }

            titles = new String[fragments.size()];
            if (titles.length == 0) {
                DialogUtils.showToast(this, "没有任何子模块权限");
                finish();
                return;
            }

            System.arraycopy(authorized, 0, titles, 0, tabIdx);
            // Runs only after titles and fragments exist; fragments is null until this callback
            // has run.
            onPostCreate(savedInstanceState);
        });
        actionButtonVisible = false;
    }

    @Override
    public Fragment createFragment(int idx) {
        // idx indexes the fragment list in permission order, not the positions in
        // R.array.ranking_tabs.
        return fragments.get(idx);
    }
}
