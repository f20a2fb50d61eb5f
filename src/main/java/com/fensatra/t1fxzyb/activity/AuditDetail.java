package com.fensatra.t1fxzyb.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.fensatra.light.R;

import fragments.AuditFragment;

import utils.CommonUtils;

/**
 * Review screen of one bill, opened from the audit lists (CommonAuditList, Purchase_List) with the
 * list row as extras. AuditFragment shows the bill's header, partner and clerk, loaded by call 57
 * for the row's 单据ID.
 */
public class AuditDetail extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText = "单据审核";
        actionVisible = false;
        Bundle extras = getIntent().getExtras();
        Bundle arguments = extras == null ? new Bundle() : new Bundle(extras);
        arguments.putInt("DraftID", CommonUtils.toInt(arguments.getString("单据ID")));
        arguments.putInt("isDraft", 0);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, AuditFragment.newInstance(arguments))
                    .commit();
        }
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_qrcodeset);
    }

    @Override
    protected void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(toolbar);
    }
}
