/*
 * Hosts one offline-data fragment with the tab bar hidden. By default it is the offline data
 * manager; when the "pos" extra is 1 it is the offline order sync fragment, titled "离线单据管理".
 */
package com.fensatra.t1fxzyb.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fensatra.light.R;

import fragments.OfflineManageFragment;
import fragments.OrderSyncFragment;

public class ActivityOfflineManage extends BaseActivity2 {

    private int position;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText = "离线数据管理";
        actionVisible = false;
        tabLayout.setVisibility(View.GONE);
        titles = getResources().getStringArray(R.array.offlie_mode);
        actionButtonVisible = false;

        if (getIntent()!=null){
            position = getIntent().getIntExtra("pos",0);
            if (position ==1){
                titleText = "离线单据管理";
            }
        }
    }


    @Override
    public Fragment createFragment(int position) {

        // The position argument is not used; the "pos" extra stored in onCreate alone picks the
        // fragment.
        return (this.position ==1)?OrderSyncFragment.newInstance():OfflineManageFragment.newInstance();

    }

}
