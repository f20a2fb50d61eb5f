/*
 * A search form for membership cards: four text filters are collected and sent as extras to
 * MemberShipResult. With no ischoose extra, that screen runs its paged browse query. The unit
 * field can also be filled by picking a contact in Customer_Manage; the pick comes back through
 * onActivityResult.
 */
package com.fensatra.t1fxzyb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.fensatra.light.R;

import com.fensatra.goods.AppConfig;

/**
 * 会员卡查询
 * 
 */
public class MemberShipSearch extends BaseActivity implements View.OnClickListener {

	// 查询条件输入框
	private EditText etbusiness, ettelphone, etcardno, etcardhost;

	private void initViews6() {

		etbusiness = (EditText) findViewById(R.id.business);
		ettelphone = (EditText) findViewById(R.id.telphone);
		etcardno = (EditText) findViewById(R.id.cardno);
		etcardhost = (EditText) findViewById(R.id.cardhost);

		Button btSearch = (Button) findViewById(R.id.search);
		Button btReset = (Button) findViewById(R.id.reset);

		btSearch.setOnClickListener(this);
		btReset.setOnClickListener(this);

		// 与选择往来单位
		findViewById(R.id.contactlayout).setOnClickListener(this);

		// Outside demo mode, the row holding textView51 is hidden by hiding that view's parent.
		if (!AppConfig.demoMode) {
			((View) findViewById(R.id.textView51).getParent()).setVisibility(View.GONE);// 隐藏所在行
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled, whatever the request code; a result with no extras is
		// ignored and the field keeps its text.
		if (resultCode == 1) {// 选择了往来单位
			Bundle bundle = data.getExtras();// 拿到Extras数据
			if (bundle == null)
				return;
			String name = bundle.getString("名称");// 获取名称
			etbusiness.setText(name);// 在编辑箱显示
		}
	}

	@Override
	public void onClick(View v) {
		// Empty fields are still sent, as empty strings.
		if (v.getId() == R.id.search) {// 如果为搜索按钮
			Intent intent = new Intent(this, MemberShipResult.class);// 配置要弹出的页面
			intent.putExtra("unit", etbusiness.getText().toString());// 往来单位名字
			intent.putExtra("cardno", etcardno.getText().toString());// 卡号
			intent.putExtra("cardhost", etcardhost.getText().toString());// 持卡人
			intent.putExtra("telphone", ettelphone.getText().toString());// 会员电话
			startActivity(intent);// 启动新界面
		} else if (v.getId() == R.id.contactlayout) {// 选择往来单位
			Intent intent = new Intent(this, Customer_Manage.class);// 调用其他界面
			intent.putExtra("Custchoice", true);// 选择模式
			intent.putExtra("title", "往来单位列表");// 设置标题
			intent.putExtra("custtype", 3);// 显示往来单位
			// Uses request code 0, which onActivityResult does not check.
			startActivityForResult(intent, 0);// 打开新页面同时返回值
		} else if (v.getId() == R.id.reset) {// 如果为重置按钮
			etbusiness.setText("");
			etcardno.setText("");
			etcardhost.setText("");
			ettelphone.setText("");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filterVisible = false;
		actionVisible = false;
		titleClickable = false;
		titleText = "会员卡查询"; // 设置标题
		initViews6();// 初始化控件
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_membershi_search); // 设置布局
	}

	@Override
	protected void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar); // 加载工具栏
		setToolbar(toolbar); // 设置工具栏
	}

}
