/*
 * Shows one member's details read only from the launching intent: the keyword string array gives
 * each field's label, and the same label is the extras key of that field's value. bindViews looks
 * up the thirteen TextViews and fillData writes each as label, colon, value, so bindViews has to
 * run first. If the extras or the array are missing, or the array holds fewer than 13 entries,
 * fillData returns and every view keeps its layout text.
 */
package com.fensatra.t1fxzyb.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fensatra.light.R;

import utils.CommonUtils;
import utils.BillUtils;

public class MemberDetail extends BaseActivity {
    private TextView membername, birthday, address, tel, email, cardtype,
            credit, discount, totalcredit, availablemoney, overdraw,
            consumetimes, consumemoney;

    private void fillData() {
        String[] keywords = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            keywords = bundle.getStringArray("keyword");
        // indexes 0..12 are read below
        if (keywords == null || keywords.length < 13) return;
        // keywords[i] is both the label and the extras key; a label Name whose extra holds A shows
        // Name:A.
        membername.setText(BillUtils.concatAll(new String[]{keywords[1], ":", bundle.getString(keywords[1])}));
        birthday.setText(BillUtils.concatAll(new String[]{keywords[2], ":", bundle.getString(keywords[2])}));
        address.setText(BillUtils.concatAll(new String[]{keywords[3], ":", bundle.getString(keywords[3])}));
        tel.setText(BillUtils.concatAll(new String[]{keywords[4], ":", bundle.getString(keywords[4])}));
        email.setText(BillUtils.concatAll(new String[]{keywords[5], ":", bundle.getString(keywords[5])}));
        // Indexes don't follow view order: card type uses 0, discount 6 and credit 7.
        cardtype.setText(BillUtils.concatAll(new String[]{keywords[0], ":", bundle.getString(keywords[0])}));
        credit.setText(BillUtils.concatAll(new String[]{keywords[7], ":", bundle.getString(keywords[7])}));
        discount.setText(BillUtils.concatAll(new String[]{keywords[6], ":", bundle.getString(keywords[6])}));
        totalcredit.setText(BillUtils.concatAll(new String[]{keywords[8], ":", bundle.getString(keywords[8])}));
        // Available money, overdraw and consumption amount go through
        // CommonUtils.formatMoneyDefault; the other fields are shown as stored.
        availablemoney.setText(BillUtils.concatAll(new String[]{keywords[9], ":", CommonUtils.formatMoneyDefault(bundle.getString(keywords[9]))}));
        overdraw.setText(BillUtils.concatAll(new String[]{keywords[10], ":", CommonUtils.formatMoneyDefault(bundle.getString(keywords[10]))}));
        consumetimes.setText(BillUtils.concatAll(new String[]{keywords[11], ":", bundle.getString(keywords[11])}));
        consumemoney.setText(BillUtils.concatAll(new String[]{keywords[12], ":", CommonUtils.formatMoneyDefault(bundle.getString(keywords[12]))}));
    }

    private void bindViews() {
        membername = (TextView) findViewById(R.id.membername);
        birthday = (TextView) findViewById(R.id.birthday);
        address = (TextView) findViewById(R.id.address);
        tel = (TextView) findViewById(R.id.tel);
        email = (TextView) findViewById(R.id.email);
        cardtype = (TextView) findViewById(R.id.cardtype);
        credit = (TextView) findViewById(R.id.credit);
        discount = (TextView) findViewById(R.id.discount);
        totalcredit = (TextView) findViewById(R.id.totalcredit);
        availablemoney = (TextView) findViewById(R.id.availablemoney);
        overdraw = (TextView) findViewById(R.id.overdraw);
        consumetimes = (TextView) findViewById(R.id.consumetimes);
        consumemoney = (TextView) findViewById(R.id.consumemoney);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionVisible = false;
        filterVisible = false;
        titleText = "会员信息详情";
        // fillData writes into the fields bindViews sets, and both expect the memberdetail layout
        // from initLayout to be in place already.
        bindViews();
        fillData();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.memberdetail);
    }

    @Override
    protected void initViews() {
        // Installs the layout's toolbar as the support action bar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

    }

}
