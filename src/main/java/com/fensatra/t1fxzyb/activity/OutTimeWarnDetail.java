/*
 * Shows one alert record that arrives as intent extras: cell values keyed by column name, plus the
 * ordered name list under type. The permission load in onCreate calls fillFields from its
 * callback, so the money fields are masked or shown according to the flag. fillFields also
 * registers this activity as the click listener on the two card layouts and on the popup helper.
 * onClick then opens popups and starts dial or SMS choosers for the numbers in columns 2, 4 and
 * 13, and a flag records which card opened the popup.
 */
package com.fensatra.t1fxzyb.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.fensatra.light.R;

import java.util.Map;

import utils.CommonUtils;
import utils.ConfigLoader;
import utils.ConfigLoader.PermissionCallback;
import utils.DateFilterPopup;
import utils.BillUtils;

public class OutTimeWarnDetail extends BaseActivity implements View.OnClickListener {
	/**
	 * Created in fillFields only when the extras hold enough columns; until then it is null, and
	 * onClick dereferences it.
	 */
	private DateFilterPopup popupHelper;
	private Bundle paras;
	/**
	 * Ordered column names from the extras; fields and phone numbers are looked up by position in
	 * this array.
	 */
	private String[] types;
	/**
	 * True when the sales card opened the current popup, false for the order card; tellayout and
	 * mmslayout branch on it.
	 */
	private boolean special = false;
	private CardView orderLayout,salesLayout;
	/**
	 * Set in the permission callback before fillFields runs; it controls masking of columns 8 to
	 * 10.
	 */
	private boolean priceVisible;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.filterVisible = false;
		this.actionVisible = false;
		titleText = "报警详情";
		ConfigLoader loader = new ConfigLoader(this, "ordergoods");
		loader.load(new PermissionCallback() {

			@Override
			public void onLoaded(ConfigLoader.ConfigMap permissions) {
				priceVisible = permissions.get("查看金额权限");
				// Fields are filled only after the permission is known, so the money values never
				// render before the masking decision.
				fillFields();
			}
		});
	}

	private void fillFields() {
		TextView docname = findViewById(R.id.docname);
		TextView supplier_name = findViewById(R.id.supplier_name);
		TextView contact = findViewById(R.id.contact);
		TextView tel = findViewById(R.id.tel);
		TextView sales_tel = findViewById(R.id.sales_name);
		TextView tel2 = findViewById(R.id.sales_tel);
		TextView price = findViewById(R.id.order_date);
		TextView time = findViewById(R.id.order_no);
		TextView wldw = findViewById(R.id.pay_term);
		TextView yjtg = findViewById(R.id.pay_money);
		TextView ytgje = findViewById(R.id.already_pay);
		TextView tgje = findViewById(R.id.arrears);
		TextView phone = findViewById(R.id.sales_phone);
		TextView ytg = findViewById(R.id.arrears_date);
		TextView dwyh = findViewById(R.id.outtime);
		paras = getIntent().getExtras();
		types = paras != null ? paras.getStringArray("type") : null;
		// Indices up to 13 are read below, so fewer than 14 names fill nothing and leave the popup
		// and card listeners unset.
		if (types != null && types.length >= 14) {
			// The heading is the first column name with a suffix; the other fields show the column
			// name, a colon and the value.
			docname.setText(BillUtils.concatAll(types[0], "信息"));
			supplier_name.setText(BillUtils.concatAll(types[0], ":",
					paras.getString(types[0])));
			contact.setText(BillUtils.concatAll(types[1], ":",
					paras.getString(types[1])));
			tel.setText(BillUtils.concatAll(types[2], ":",
					paras.getString(types[2])));
			sales_tel.setText(BillUtils.concatAll(types[3], ":",
					paras.getString(types[3])));
			tel2.setText(BillUtils.concatAll(types[4], ":",
					paras.getString(types[4])));
			price.setText(BillUtils.concatAll(types[5], ":",
					paras.getString(types[5])));
			time.setText(BillUtils.concatAll(types[6], ":",
					paras.getString(types[6])));
			wldw.setText(BillUtils.concatAll(types[7], ":",
					paras.getString(types[7])));
			// Columns 8, 9 and 10 are formatted as money, or shown as three asterisks when
			// priceVisible is false.
			yjtg.setText(BillUtils.concatAll(types[8], ":",
					priceVisible?CommonUtils.formatMoneyDefault(paras
							.getString(types[8])):"***"));
			ytgje.setText(BillUtils.concatAll(types[9], ":",
					priceVisible?CommonUtils.formatMoneyDefault(paras
							.getString(types[9])):"***"));
			tgje.setText(BillUtils.concatAll(types[10], ":",
					priceVisible?CommonUtils.formatMoneyDefault(paras
							.getString(types[10])):"***"));
			ytg.setText(BillUtils.concatAll(types[11], ":",
					paras.getString(types[11])));
			dwyh.setText(BillUtils.concatAll(types[12], ":",
					paras.getString(types[12])));
			phone.setText(BillUtils.concatAll(types[13], ":",
					paras.getString(types[13])));
			orderLayout = findViewById(R.id.orderlayout);
			salesLayout = findViewById(R.id.saleslayout);
			// The helper gets this activity as its listener, so clicks passed on by the helper
			// also reach onClick.
			popupHelper = DateFilterPopup.create();
			popupHelper.setClickListener(this);
			orderLayout.setOnClickListener(this);
			salesLayout.setOnClickListener(this);
		}
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.outtimewarning);
	}

	@Override
	protected void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setToolbar(toolbar);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.orderlayout:
			// An open popup is dismissed before it is inflated again and reanchored, so only one
			// is shown at a time.
			popupHelper.dismiss();
			special = false;
			popupHelper.inflateLayout(this, R.layout.popcustomer);
			popupHelper.showAtAnchor(orderLayout);
			break;

		case R.id.saleslayout:
			popupHelper.dismiss();
			// This marks that the sales card opened the popup, which later routes tellayout and
			// mmslayout to the column 4 and 13 numbers.
			special = true;
			popupHelper.inflateLayout(this, R.layout.popcustomer);
			popupHelper.showAtAnchor(salesLayout);
			break;
		case R.id.phone_layout:
			// Dials the number in column 4.
			intent = Intent.createChooser(new Intent(Intent.ACTION_DIAL, Uri
					.parse("tel:" + paras.getString(types[4]))), "请选择");
			if (intent != null) {
				startActivity(intent);
			}
			popupHelper.dismiss();
			break;
		case R.id.tel_layout:
			// Dials the number in column 13.
			intent = Intent.createChooser(new Intent(Intent.ACTION_DIAL, Uri
					.parse("tel:" + paras.getString(types[13]))), "请选择");
			if (intent != null) {
				startActivity(intent);
			}
			popupHelper.dismiss();
			break;
		case R.id.tellayout:
			popupHelper.dismiss();
			// For the sales card this opens a second popup, anchored at the same card, instead of
			// dialing. For the order card it dials column 2 directly.
			if (special) {
				popupHelper.inflateLayout(this, R.layout.poptelphone);
				popupHelper.showAtAnchor(salesLayout);
			} else {
				intent = Intent.createChooser(new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + paras.getString(types[2]))), "请选择");
				if (intent != null) {
					startActivity(intent);
				}
			}
			break;
		case R.id.mmslayout:
			Uri smsuri;
			intent = new Intent(Intent.ACTION_VIEW);
			// For the sales card the SMS target is column 13 by default. Column 4 is used only
			// when column 13 fails the mobile check and column 4 passes it.
			if (special) {
				// fall back to the sales number when the phone column is not a mobile number
				if (!CommonUtils.isMobileNumber(paras.getString(types[13]))
						&& CommonUtils.isMobileNumber(paras
								.getString(types[4]))) {
					smsuri = Uri.parse("smsto:" + paras.getString(types[4]));
					intent.setData(smsuri);
				} else {
					smsuri = Uri.parse("smsto:" + paras.getString(types[13]));
					intent.setData(smsuri);
				}
			} else {
				smsuri = Uri.parse("smsto:" + paras.getString(types[2]));
				intent.setData(smsuri);
			}
			// Wrapping the SMS intent in a chooser lets the user pick which app handles the smsto
			// address.
			intent = Intent.createChooser(intent, "请选择");
			if (intent != null) {
				startActivity(intent);
			}
			popupHelper.dismiss();
			break;
		}
	}

}
