/*
 * A paged list of members with birthdays, built from whatever columns the server returns. Each row
 * shows the first three columns, and tapping a row passes every column to MemberDetail. Each page
 * request sends function 8 with the page size before the page index, and the page counter advances
 * only when a non-empty page arrives.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.DataAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fensatra.light.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.DialogUtils;

/**
 * 生日会员列表
 * 
 */
public class MembersBirthday extends BaseListActivity2 {

	private int pageIndex = 1;// 页数
	private int pageSize = 20;// 每页的条目

	private DataAdapter<Map<String, String>> adapter;// Adapter

	private String[] keywords;// 列名

	private void loadBirthdays() {
		List<Object> request = new ArrayList<Object>();// 创建Object集合
		// Unlike the card list request, the size comes before the index here, and the empty string
		// is sent as the fourth parameter.
		request.add(8); // 功能号8
		request.add(pageSize); // 每页条目
		request.add(pageIndex); // 请求第几页
		request.add("");
		request.add(BaseApplication.getUserID()); // 用户ID
		loadingCanceller.requestList(this, request);// 发送请求加载数据
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleClickable = false;
		actionVisible = false;
		searchLayoutVisible = false;

		// The title comes from the caller's title extra.
		titleText = getIntent().getStringExtra("title");
		loadBirthdays();// 加载生日
	}

	@Override
	public void loadContent() {
		adapter = new DataAdapter<Map<String, String>>(this) {
			
			@Override
			public int getLayoutId() {
				return R.layout.product_detail;// 设置布局
			}

			@Override
			public void bindHolder(ViewHolder holder, final int position) {
				Map<String, String> item = getItem(position);
				if (item == null) // 为空返回
					return;
				TextView name = (TextView) holder.findView(R.id.product_name);
		        TextView code = (TextView) holder.findView(R.id.unit);
		        TextView spec = (TextView) holder.findView(R.id.spec);
		        TextView unit = (TextView) holder.findView(R.id.type);
		        TextView number = (TextView) holder.findView(R.id.number);
		        TextView price = (TextView) holder.findView(R.id.price);
		        TextView total = (TextView) holder.findView(R.id.total_money);

		        // keywords is set in setColumns, so each row needs at least three columns: 0 and 1
		        // go to the name and type views, and 2 goes to the number view.
		        name.setText(BillUtils.concatAll(keywords[0], ":", item.get(keywords[0])));
		        unit.setText(BillUtils.concatAll(keywords[1], ":",item.get(keywords[1])));
		        /** 隐藏布局 **/
		        total.setVisibility(View.GONE);
		        price.setVisibility(View.GONE);
		        spec.setVisibility(View.GONE);
		        code.setVisibility(View.GONE);
				
				number.setText(BillUtils.concatAll(keywords[2], ":",item.get(keywords[2])));

			}

		};// 完成

		listView.setAdapter(adapter);
	}

	@Override
	/** 进入生日会员详情 **/
	protected void onItemClick(int position) {
		super.onItemClick(position);
		Map<String, String> item = adapter.getItem(position);// 通过adapter的方法拿到当前position所处的数据项
		if (item == null) // 为空退出
			return;
		Bundle bundle = new Bundle();
		// Every column goes into the bundle under its own name, and the column list itself goes
		// under keyword.
		for (String key : keywords) // 属性键值
			bundle.putString(key, item.get(key));// 将数据项的各列值放入Bundle
		bundle.putStringArray("keyword", keywords);
		
		Intent intent = new Intent(this, MemberDetail.class);// 生日会员详情
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onLoadMore() {
		super.onLoadMore();
		loadBirthdays();// 加载下一页
	}

	@Override
	public void setKeyName(String result) {
		// With no rows yet, the message is shown as a toast instead of going to the base class;
		// finishLoading runs either way.
		if (adapter.getCount() <= 0) {
			DialogUtils.showToast(this, result);//提示无数据信息
		}

		else {
			super.setKeyName(result);// 执行父类的方法
		}

		finishLoading();// 调用结束加载
	}

	@Override
	public void setColumns(String[] columns) {
		super.setColumns(columns);
		keywords = columns;// 设置关键词
		adapter.setColumns(columns);//将数据设置给适配器
	}

	@Override
	public void onDataLoaded(List<Map<String, String>> dataList,
			String[] colunms, boolean isEmpty) {
		super.onDataLoaded(dataList, colunms, isEmpty);
		if (!isEmpty) {
			// Rows are appended one at a time and the page counter moves on, e.g. from 1 to 2
			// after the first 20 rows.
			pageIndex++;// 索引为页码
			for (Map<String, String> entity : dataList) {
				adapter.add(entity);// 每条添加到适配器
			}
		}
	}

}
