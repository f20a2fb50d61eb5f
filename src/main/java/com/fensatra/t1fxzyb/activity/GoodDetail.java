/*
 * Shows six labelled fields of one record passed in through the launching intent. The "type" extra
 * lists the key names. Each key serves both as the visible label and as the extras key for its
 * value.
 */
package com.fensatra.t1fxzyb.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fensatra.light.R;

import utils.BillUtils;

public class GoodDetail extends BaseActivity {
    /**
     * Needs at least seven keys. With fewer keys, or no extras at all, the method returns early
     * and every field keeps its layout text. The early return also ensures ext is non-null by the
     * time the fields are filled.
     */
    private void bindDetails(){
        TextView docdate = (TextView)findViewById(R.id.docdate);
        TextView docno = (TextView)findViewById(R.id.docno);
        TextView delivery_date = (TextView)findViewById(R.id.delivery_date);
        TextView doc_amont = (TextView)findViewById(R.id.doc_amont);
        TextView store_name = (TextView)findViewById(R.id.store_name);
        TextView pay_account = (TextView)findViewById(R.id.pay_account);
        String [] types = new String[0];
        Bundle ext = getIntent().getExtras();
        if (ext != null){
            types = ext.getStringArray("type");
        }
        if (types == null || types.length < 7){
            return;
        }
        docdate.setText(BillUtils.concatAll(types[0],":", ext.getString(types[0])));
        docno.setText(BillUtils.concatAll(types[1],":", ext.getString(types[1])));
        // The value under key 6 is appended to the delivery-date line, after the value under key
        // 2.
        delivery_date.setText(BillUtils.concatAll(types[2],":", ext.getString(types[2]), ext.getString(types[6])));
        doc_amont.setText(BillUtils.concatAll(types[3],":", ext.getString(types[3])));
        store_name.setText(BillUtils.concatAll(types[4],":", ext.getString(types[4])));
        pay_account.setText(BillUtils.concatAll(types[5],":", ext.getString(types[5])));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.titleText = "预警商品信息";
        this.actionVisible = false;

        bindDetails();
    }

    /**
     * 设置layout资源Id
     */
    @Override
    protected void initLayout() {
        setContentView(R.layout.shelflifedetail);
    }

    /**
     * 初始化views
     */
    @Override
    protected void initViews() {
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setToolbar(this.toolbar);
    }
}
