/*
 * Shows one sales receivable summary: six money amounts with their captions, loaded as a single
 * row for the record whose ID arrives in the launching intent. onCreate starts two loads: a
 * permission lookup that sets canViewAmount, and the data request, whose column names reach
 * setColumns before onDataLoaded fills the views. Amounts appear formatted only when the
 * permission has set canViewAmount; otherwise each shows as a masked "***" followed by the
 * currency suffix.
 */
package com.fensatra.t1fxzyb.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fensatra.light.R;

import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ConfigLoader;

public class Salesreceive extends BaseActivity {
	/**
	 * Six value views are paired with six caption views; the pairs line up with columns 1 to 6 of
	 * the result.
	 */
	private TextView beginPay,alreadyPay,payBalance,beginReceive,received,receiveBalance,mmsText,telText,item3Text;
	private TextView item4Text,item5Text,item6Text;
	/**
	 * Starts false and is set only by the permission callback, so amounts stay masked until that
	 * callback has run.
	 */
	private boolean canViewAmount;
	/**
	 * Holds the column names of the loaded result; onDataLoaded uses them both as map keys and as
	 * captions.
	 */
	private String[] tittles;
	private void findViews(){
		beginPay=(TextView)findViewById(R.id.beginpay);
		alreadyPay=(TextView)findViewById(R.id.alreadypay);
		payBalance=(TextView)findViewById(R.id.paybalance);
		beginReceive=(TextView)findViewById(R.id.beginreceive);
		received=(TextView)findViewById(R.id.received);
		receiveBalance=(TextView)findViewById(R.id.receivebalance);
		mmsText=(TextView)findViewById(R.id.popmms);
		telText=(TextView)findViewById(R.id.poptel);
		item3Text=(TextView)findViewById(R.id.textView3);
		item4Text=(TextView)findViewById(R.id.sf);
		item5Text=(TextView)findViewById(R.id.isrecevied);
		item6Text=(TextView)findViewById(R.id.fdsfs);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText = "销售应收款";
		filterVisible=false;
		actionVisible=false;
		titleClickable = false;
		findViews();
		// A missing or non-numeric ID extra is passed to CommonUtils.toInt, and whatever it
		// returns is used as the record ID in the request below.
		int id=CommonUtils.toInt(getIntent().getStringExtra("ID"));
		ConfigLoader loader=new ConfigLoader(this,"ordergoods");
		ConfigLoader.PermissionCallback callback=new ConfigLoader.PermissionCallback() {
			@Override
			public void onLoaded(ConfigLoader.ConfigMap permissions) {
				// Reads the amount-viewing flag from the permission map of the configuration
				// loaded under the given key.
				canViewAmount=permissions.get("查看金额权限");
			}
		};
		loader.load(callback);
		// Request type 11, keyed by the record ID and the current user's ID.
		loadingCanceller.requestObjects(this,11,id,BaseApplication.getUserID());
	}
	@Override
	public void setColumns(String[] columns) {
		super.setColumns(columns);
		// Kept because the base class gets the columns but this screen needs them later to read
		// the row and label the views.
		tittles=columns;
	}
	@Override
	protected void initLayout() {
		setContentView(R.layout.salesreceive);
	}
	
	@Override
	protected void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
	}
	@Override
	public void onDataLoaded(List<Map<String, String>> result, String[] types, boolean isEmpty) {
		super.onDataLoaded(result, types, isEmpty);
		// Only the first row is read, and columns 1 to 6 are used (column 0 is not), so the result
		// needs at least seven columns.
		if(!isEmpty){
			Map<String,String> dataMap=result.get(0);
			// Example: with permission, a value of 1200 in column 1 is shown as the formatted
			// amount plus the currency suffix; without it, as "***" plus the suffix.
			String mmsString=BillUtils.concatAll(canViewAmount?CommonUtils.formatMoneyDefault(dataMap.get(tittles[1])):"***","元");
			beginPay.setText(mmsString);
			String telString=BillUtils.concatAll(canViewAmount?CommonUtils.formatMoneyDefault(dataMap.get(tittles[2])):"***","元");
			alreadyPay.setText(telString);
			payBalance.setText(BillUtils.concatAll((canViewAmount?CommonUtils.formatMoneyDefault(dataMap.get(tittles[3])):"***")+"元"));
			beginReceive.setText(BillUtils.concatAll((canViewAmount?CommonUtils.formatMoneyDefault(dataMap.get(tittles[4])):"***")+"元"));
			received.setText(BillUtils.concatAll((canViewAmount?CommonUtils.formatMoneyDefault(dataMap.get(tittles[5])):"***")+"元"));
			receiveBalance.setText(BillUtils.concatAll((canViewAmount?CommonUtils.formatMoneyDefault(dataMap.get(tittles[6])):"***")+"元"));
			// Captions come straight from the column names, so each label matches the value shown
			// beside it.
			mmsText.setText(tittles[1]);
			telText.setText(tittles[2]);
			item3Text.setText(tittles[3]);
			item4Text.setText(tittles[4]);
			item5Text.setText(tittles[5]);
			item6Text.setText(tittles[6]);
		}
	}
			
	
}
