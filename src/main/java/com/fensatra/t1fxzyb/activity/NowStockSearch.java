/*
 * Collects a goods name, a warehouse and optionally a tray, then opens NowStockList with them as
 * extras. Warehouse, tray and goods come back from chooser activities through onActivityResult,
 * which tells them apart by result code. The tray row is hidden unless demo mode is on. requester
 * is created in onCreate and used by setEditTextValue.
 */
package com.fensatra.t1fxzyb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import capture.DataCallback;
import capture.DataLoader;

import com.fensatra.light.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utils.CommonUtils;
import utils.DataProviderFactory;
import utils.DialogUtils;

/**
 * 
  * @Description:实时库存查询
 *

 */
public class NowStockSearch extends BaseActivity implements View.OnClickListener {
	private EditText goodsNameInput;
	private TextView stockText;
	private TextView trayText;
	
	/**
	 * Both are 0 when nothing is chosen; reset and a new warehouse choice set trayId back to 0.
	 */
	private int stockId, trayId;
	private DataLoader requester;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText = "实时库存查询";
		titleClickable = false;
		actionVisible = false;
		actionVisible = false;
		// Needed by setEditTextValue, so that lookup works only after onCreate.
		requester = DataProviderFactory.createDataProvider(this, 1);
		bindViews();
	}

	/**
	 * 初始化各内容view with id
	 */
	private void bindViews() {
		stockText = (TextView) findViewById(R.id.stocktext);
		goodsNameInput = (EditText) findViewById(R.id.goodsname);
		trayText = (TextView) findViewById(R.id.tray_name);

		stockText.setOnClickListener(this);

		findViewById(R.id.search).setOnClickListener(this);
		findViewById(R.id.reset).setOnClickListener(this);
		findViewById(R.id.imageView).setOnClickListener(this);

		trayText.setOnClickListener(this);

		if (!com.fensatra.goods.AppConfig.demoMode)
			((View) trayText.getParent()).setVisibility(View.GONE);
  }

	@Override
	protected void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
	}

	@Override
	protected void setEditTextValue(String value) {
		// When a row comes back, the goods name is filled from the first row. When isEmpty is set,
		// the field is left as it is.
		DataCallback callback = new DataCallback() {
			@Override
			public void onDataLoaded(List<Map<String, String>> data, String[] columns, boolean isEmpty) {
				if (!isEmpty) {
					Map<String, String> map = data.get(0);
					goodsNameInput.setText(map.get("商品名称"));
				}
			}

			@Override
			public void onError(String message, Exception ex) {
				DialogUtils.showToast(NowStockSearch.this, message);
			}
		};
		// Positional parameters for the provider; the given value is the fifth entry and the user
		// ID the sixth.
		List<Object> param = new ArrayList<Object>();
		param.add(12);
		param.add(0);
		param.add(0);
		param.add(0);
		param.add(value);
		param.add(BaseApplication.getUserID());
		requester.requestList(callback, param);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.nowstocklayout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//商品选择
		case R.id.imageView:
			Intent intentRest = new Intent(NowStockSearch.this, GoodsManage.class);
			intentRest.putExtra("choiceMode", true);
			startActivityForResult(intentRest, 0);
			break;
		//重置按钮
		case R.id.reset:
			stockText.setText("请选择");
			goodsNameInput.setText("");
			stockId = 0;
			trayId = 0;
			trayText.setText("");
			break;
		//查询按钮
		case R.id.search:
			Intent intent = new Intent(NowStockSearch.this, NowStockList.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", "实时库存列表");
			bundle.putString("goodsname", goodsNameInput.getText().toString());
			// The 请选择 placeholder is removed, so an unchosen warehouse or tray is sent as an empty
			// name.
			bundle.putString("stockname", stockText.getText().toString().replace("请选择", ""));
			bundle.putInt("stockid", stockId);
			bundle.putInt("trayID", trayId);
			bundle.putString("trayName", trayText.getText().toString().replace("请选择", ""));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.stocktext:
			Intent in = new Intent(NowStockSearch.this, EDchoiceActivility.class);
			in.putExtra("callno", 62);
			in.putExtra("title", "仓库选择列表");
			startActivityForResult(in, 0);
			break;
		case R.id.tray_name:
			Intent in2 = new Intent(NowStockSearch.this, EDchoiceActivility.class);
			in2.putExtra("callno", 113);
			in2.putExtra("title", "货位选择列表");
			// The tray chooser gets the current stockId, which is 0 when no warehouse has been
			// chosen yet.
			in2.putExtra("stockid", stockId);
			in2.putExtra("isStop", 0);
			in2.putExtra("goodsid", 0);
			startActivityForResult(in2, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int rsultCode, Intent data) {
		super.onActivityResult(requestCode, rsultCode, data);
		if (data != null && data.getExtras() != null) {
			Bundle bundle = data.getExtras();
			// Result code 12 means goods and 113 means tray; any other code with extras is treated
			// as a warehouse choice.
			if (rsultCode == 12) {
				goodsNameInput.setText(bundle.getString("goodsname"));
			} else if (rsultCode == 113) {
				trayText.setText(data.getStringExtra("名称"));
				trayId = CommonUtils.toInt(data.getStringExtra("编号"));
			} else {
				stockText.setText(bundle.getString("名称"));
				stockId = CommonUtils.toInt(bundle.getString("仓库ID"));
				// Picking a warehouse clears the tray, since the tray list depends on the
				// warehouse ID.
				trayText.setText("");
				trayId = 0;
			}
		}
	}
}
