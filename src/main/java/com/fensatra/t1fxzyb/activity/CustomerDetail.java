/*
 * Shows one business partner's record, passed in as intent extras, and offers actions on it:
 * editing, sharing, dialling, texting, listing its orders and starting a new order. onCreate reads
 * the extras and starts three ConfigLoader loads. The permission maps they deliver gate the click
 * handlers, and the 'ordergoods' load fills the views, masking money fields when the amount flag
 * is false. One DateFilterPopup is reused for every popup menu, and onClick dismisses it before
 * handling a click. After an edit returns RESULT_OK, the record is reloaded through the
 * DataLoader, merged into the same Bundle and redrawn, and the dataChanged flag makes the back
 * press report RESULT_OK to the caller.
 */
package com.fensatra.t1fxzyb.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.fensatra.light.R;

import capture.DataCallback;
import capture.DataLoader;

import fragments.BillAmountListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.CommonUtils;
import utils.ConfigLoader;
import utils.DateFilterPopup;
import utils.DialogUtils;
import utils.BillUtils;
import utils.DataProviderFactory;

/**
 * Serves as the click listener for its own views and for the layouts inflated into the popup, so
 * those ids are all dispatched in onClick.
 */
public class CustomerDetail extends BaseActivity implements View.OnClickListener {

	private TextView custNoText;

	private TextView custNameText;

	private TextView contactText;

	private TextView telText;

	private TextView phoneText;

	private TextView creditText;

	private TextView payBalanceText;

	private TextView addressBasicText;

	private TextView contactNameText;

	private TextView addressText;

	private TextView deliveryTelText;

	private TextView deliveryMobileText;

	private TextView postCodeText;

	private CardView basicLayout;

	/**
	 * Partner record from the launching intent, shared by fillViews and the click actions; it is
	 * passed whole to the editor and to bills, and updated in place after a reload.
	 */
	private Bundle customerData;

	private DateFilterPopup popup;

	/**
	 * Set from the 查看金额权限 entry of the 'ordergoods' config; while false, the credit and balance
	 * values are shown as ***.
	 */
	private boolean canViewAmount;

	/**
	 * Filled by the 'model' config loads and updated by openEditor, which caches the 往来单位编辑 answer
	 * so the server check is skipped once that entry exists.
	 */
	private Map<String, Boolean> permissionMap;

	private TextView salesReceivablesText;

	private TextView receiveBalanceText;

	/**
	 * Records which card opened the contact popup, so the later dial, SMS and tellayout clicks
	 * read the 送货地址| fields instead of the basic ones.
	 */
	private boolean useDeliveryAddress = false;

	private DataLoader dataLoader;

	/**
	 * Set when an edit returns RESULT_OK; onBackPressed then hands RESULT_OK back to the caller.
	 */
	private boolean dataChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionVisible = true;
		filterVisible = false;
		titleClickable = false;
		findViews();
		customerData = this.getIntent().getExtras();

		if (customerData != null) {
			// The title comes from the 名称 extra when extras exist; fillViews sets it again later.
			titleText = customerData.getString("名称");
		}

		// The first 'model' load assigns the map and the second merges into it with putAll, so the
		// second callback relies on the first having run before it.
		new ConfigLoader(this, "model").load(new ConfigLoader.PermissionCallback() {

			@Override
			public void onLoaded(ConfigLoader.ConfigMap permissions) {
				permissionMap = permissions;
			}
		});
		new ConfigLoader(this, "model").load(new ConfigLoader.PermissionCallback() {

			@Override
			public void onLoaded(ConfigLoader.ConfigMap permissions) {
				permissionMap.putAll(permissions);
			}
		});

		// Views are filled only from this callback, after canViewAmount is known, so no record
		// data appears until this load delivers.
		new ConfigLoader(this, "ordergoods").load(new ConfigLoader.PermissionCallback() {

			@Override
			public void onLoaded(ConfigLoader.ConfigMap permissions) {
				canViewAmount = permissions.get("查看金额权限");
				fillViews();
			}
		});

		dataLoader = DataProviderFactory.createDataProvider(this, 1);
		popup = DateFilterPopup.create();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Attaching the activity as listener on each resume lets clicks in the inflated popup
		// layouts reach onClick.
		popup.setClickListener(this);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.customerdetail);
	}

	@Override
	protected void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setToolbar(toolbar);
	}

	/**
	 * Registers the three clickable areas here: the basic card, the receivables link and the
	 * delivery address card; the other ids handled in onClick belong to popup layouts.
	 */
	private void findViews() {
		custNoText = (TextView) findViewById(R.id.custno);
		custNameText = (TextView) findViewById(R.id.custname);
		contactText = (TextView) findViewById(R.id.contact);
		telText = (TextView) findViewById(R.id.tel);
		phoneText = (TextView) findViewById(R.id.phone);
		creditText = (TextView) findViewById(R.id.credit);
		payBalanceText = (TextView) findViewById(R.id.paybalance);
		receiveBalanceText = (TextView) findViewById(R.id.gainbalance);
		addressBasicText = (TextView) findViewById(R.id.adderss_basic);
		salesReceivablesText = (TextView) findViewById(R.id.sales_receivables);
		contactNameText = (TextView) findViewById(R.id.contact_name);
		addressText = (TextView) findViewById(R.id.address);
		deliveryTelText = (TextView) findViewById(R.id.textView3);
		deliveryMobileText = (TextView) findViewById(R.id.textView4);
		basicLayout = (CardView) findViewById(R.id.basic_layout);
		postCodeText = (TextView) findViewById(R.id.postcode);
		basicLayout.setOnClickListener(this);
		salesReceivablesText.setOnClickListener(this);
		findViewById(R.id.address_layout).setOnClickListener(this);
	}

	private void fillViews() {
		// OR-ing in the underline flag keeps the existing paint flags; together with blue text it
		// makes the receivables entry look like a link.
		salesReceivablesText.getPaint().setFlags(salesReceivablesText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		salesReceivablesText.setTextColor(Color.BLUE);
		titleText = customerData.getString("名称");
		// Each line is label, colon and value joined by BillUtils.concatAll; for example a 编码 of
		// A001 gives 编码:A001.
		custNoText.setText(BillUtils.concatAll("编码", ':', customerData.getString("编码")));
		custNameText.setText(BillUtils.concatAll("名称", ':', customerData.getString("名称")));
		contactText.setText(BillUtils.concatAll("联系人", ':', customerData.getString("联系人")));
		telText.setText(BillUtils.concatAll("手机", ':', customerData.getString("手机")));
		phoneText.setText(BillUtils.concatAll("电话", ':', customerData.getString("电话")));
		addressBasicText.setText(BillUtils.concatAll("地址", ':', customerData.getString("地址")));
		// Written unformatted here, then overwritten in both branches below, so the value shown
		// comes from the branch taken.
		payBalanceText.setText(BillUtils.concatAll("应付余额", ':', customerData.getString("应付余额")));
		if (canViewAmount) {
			creditText.setText(BillUtils.concatAll("信用额度", ':', customerData.getString("信用额度")));
			// Balances pass through CommonUtils.formatMoneyDefault only when amounts may be seen,
			// while the credit limit is shown as stored.
			payBalanceText.setText(BillUtils.concatAll("应付余额", ':', CommonUtils.formatMoneyDefault(customerData.getString("应付余额"))));
			receiveBalanceText.setText(BillUtils.concatAll("应收余额", ':', CommonUtils.formatMoneyDefault(customerData.getString("应收余额"))));
		} else {
			creditText.setText(BillUtils.concatAll("信用额度", ':', "***"));
			payBalanceText.setText(BillUtils.concatAll("应付余额", ':', "***"));
			receiveBalanceText.setText(BillUtils.concatAll("应收余额", ':', "***"));
		}
		// Delivery fields live in the same Bundle under keys with the 送货地址| prefix.
		contactNameText.setText(BillUtils.concatAll("联系人", ':', customerData.getString("送货地址|联系人")));
		addressText.setText(BillUtils.concatAll("地址", ':', customerData.getString("送货地址|地址")));
		deliveryTelText.setText(BillUtils.concatAll("电话", ':', customerData.getString("送货地址|电话")));
		deliveryMobileText.setText(BillUtils.concatAll("手机", ':', customerData.getString("送货地址|手机")));
		postCodeText.setText(BillUtils.concatAll("邮编", ':', customerData.getString("送货地址|邮编")));
		// For type 供应商 the delivery card is hidden; no branch here makes it visible again.
		if ("供应商".equals(customerData.getString("类型")))
			findViewById(R.id.address_layout).setVisibility(View.GONE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both editor launches use request code 0, and only a RESULT_OK triggers a reload; the
		// request code itself is not checked.
		if (resultCode == RESULT_OK) {
			final DataCallback callback = new DataCallback() {
				@Override
				public void onDataLoaded(List<Map<String, String>> data, String[] keyword, boolean isEmpty) {
					// Copies only the returned keyword columns of the first row into the existing
					// Bundle, so keys not listed keep their old values.
					for (String key : keyword)
						customerData.putString(key, data.get(0).get(key));
					customerData.putStringArray("keyword", keyword);
					fillViews();
				}

				@Override
				public void onError(String msg, Exception e) {
					if (e != null)
						e.printStackTrace();
					DialogUtils.showToast(CustomerDetail.this, msg);
				}
			};
			// Set before the request completes, so the caller gets RESULT_OK even if the reload
			// then reports an error.
			dataChanged = true;
			// Request parameters in order: 87, the partner's s_ID and the current user id.
			List<Object> keys = new ArrayList<Object>();
			keys.add(87);
			keys.add(customerData.get("s_ID"));
			keys.add(BaseApplication.getUserID());
			dataLoader.requestList(callback, keys);
		}
	}

	@Override
	public void onBackPressed() {
		if (dataChanged)
			setResult(RESULT_OK, new Intent());
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Every click first closes the shared popup, so tapping a popup item both closes the menu
		// and runs its action.
		popup.dismiss();
		// Holds the chosen bill type id and name. The single-choice dialog updates it and its OK
		// button reads it, while the defaults 6 / 销售订单 match the preselected index 1.
		Map<String, Object> order = new HashMap<String, Object>();
		switch (v.getId()) {
			case R.id.add_new:
				// A cached edit permission decides at once; without one, openEditor asks the
				// server and caches the answer.
				if (permissionMap.containsKey("往来单位编辑")) {
					if (permissionMap.get("往来单位编辑")) {
						Intent intent = new Intent(this, AddOrEditCustomer.class);
						intent.putExtra("title", "往来单位新增");
						intent.putExtra("isaddnew", true);
						// A new record is opened without a result, so nothing is reloaded
						// afterwards on this path.
						startActivity(intent);
					} else {
						DialogUtils.showToast(CustomerDetail.this, "未被授权执行该动作功能");
					}
				} else {
					openEditor(true);
				}
				break;

			case R.id.edit:
				if (permissionMap.containsKey("往来单位编辑")) {
					if (permissionMap.get("往来单位编辑")) {
						Intent intent = new Intent(this, AddOrEditCustomer.class);
						intent.putExtras(customerData);
						intent.putExtra("isaddnew", false);
						intent.putExtra("title", "往来单位编辑");
						startActivityForResult(intent, 0);
					} else {
						DialogUtils.showToast(CustomerDetail.this, "未被授权执行该动作功能");
					}
				} else {
					openEditor(false);
				}
				break;

			case R.id.share:
				// Shares the name, contact, phone and mobile lines as they appear on screen,
				// labels included.
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, BillUtils.concatAll(custNameText.getText().toString(), "\n", contactText.getText().toString(), "\n"
						, phoneText.getText().toString(), "\n", telText.getText().toString()));
				intent.setType("text/plain");
				startActivity(intent);
				break;

			case R.id.neworder:
				// The general 'dd' permission is needed before any bill type is chosen; 'ddxs' and
				// 'ddjh' are checked per type only in the dialog path.
				if (!permissionMap.get("dd")) {
					DialogUtils.showToast(CustomerDetail.this, "未被授权执行该动作功能");
					break;
				}
				customerData.putBoolean("iscustomer", true);
				order.put("ordertypeid", 6);
				order.put("ordertypename", "销售订单");
				// 客户 opens bill 6 and 供应商 bill 5 directly, either spelling of the both-types value
				// asks the user, and any other type does nothing.
				if ("客户".equals(customerData.getString("类型")))
					ConfigLoader.launchBill(CustomerDetail.this, 6, "销售订单", customerData);
				else if ("供应商".equals(customerData.getString("类型")))
					ConfigLoader.launchBill(CustomerDetail.this, 5, "进货订单", customerData);
				else if ("两者都是".equals(customerData.getString("类型")) || "两者皆是".equals(customerData.getString("类型"))) {
					AlertDialog.Builder ab = new AlertDialog.Builder(CustomerDetail.this);
					final String[] items = new String[] {"进货订单", "销售订单"};
					// which + 5 maps index 0 to 5 (进货订单) and index 1 to 6 (销售订单); index 1 is
					// preselected, matching the defaults already put into order.
					ab.setSingleChoiceItems(items, 1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							order.put("ordertypeid", which + 5);
							order.put("ordertypename", which == 0 ? "进货订单" : "销售订单");

						}

					});
					ab.setTitle("选择新增单据类型");
					ab.setNegativeButton("取消", null);
					ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Checks the permission for whichever type is selected: 'ddxs' for 6,
							// 'ddjh' for 5.
							if (!permissionMap.get("ddxs") && CommonUtils.toInt(order.get("ordertypeid")) == 6) {
								DialogUtils.showToast(CustomerDetail.this, "未被授权执行该动作功能");
							} else if (!permissionMap.get("ddjh") && CommonUtils.toInt(order.get("ordertypeid")) == 5) {
								DialogUtils.showToast(CustomerDetail.this, "未被授权执行该动作功能");
							} else {
								ConfigLoader.launchBill(CustomerDetail.this, CommonUtils.toInt(order.get("ordertypeid")), String.valueOf(order.get("ordertypename")),
										customerData);
							}
						}
					});
					ab.show();
				}
				break;

			case R.id.relete:
				// Opens BaseFragmentActivity hosting BillAmountListFragment, named by its
				// canonical class name, filtered to this partner's s_ID, with the other filters
				// empty strings or 0.
				Intent intent3 = new Intent(CustomerDetail.this, BaseFragmentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("startdate", "");
				bundle.putString("enddate", "");
				if ("客户".equals(customerData.getString("类型"))) {
					bundle.putInt("BillType", 6);
					bundle.putString("ordertypename", "销售订单");
				} else if ("供应商".equals(customerData.getString("类型"))) {
					bundle.putInt("BillType", 5);
					bundle.putString("ordertypename", "进货订单");
				} else {
					bundle.putInt("BillType", 0);
					bundle.putString("ordertypename", "销售订单");
				}
				bundle.putString("BillSN", "");
				bundle.putInt("EmpID", 0);
				bundle.putInt("UnitID", CommonUtils.toInt(customerData.getString("s_ID")));
				bundle.putInt("StorID", 0);
				bundle.putBoolean("isDD", true);
				bundle.putInt("isAidit", 2);
				bundle.putString("title", "订单管理");
				bundle.putBoolean("isdd", true);
				bundle.putString("remark", "");
				intent3.putExtras(bundle);
				intent3.putExtra("className", BillAmountListFragment.class.getCanonicalName());
				CustomerDetail.this.startActivity(intent3);

				break;

			case R.id.basic_layout:
			case R.id.address_layout:
				// Remembers which card was tapped before showing the shared contact popup; the
				// delivery card anchors it at textView2, the basic card at the card itself.
				useDeliveryAddress = false;
				if (v == findViewById(R.id.address_layout))
					useDeliveryAddress = true;
				popup.inflateLayout(this, R.layout.popcustomer);
				if (v == findViewById(R.id.address_layout))
					popup.showAtAnchor(findViewById(R.id.textView2));
				else
					popup.showAtAnchor(basicLayout);
				break;

			case R.id.tel_layout:
				// Dials the 手机 field of the selected address through a chooser; for example, 123
				// becomes the URI tel:123.
				Intent intent1 = Intent.createChooser(useDeliveryAddress ?
								new Intent(Intent.ACTION_DIAL, Uri.parse(BillUtils.concatAll("tel", ':', customerData.getString("送货地址|手机")))) :
								new Intent(Intent.ACTION_DIAL, Uri.parse(BillUtils.concatAll("tel", ':', customerData.getString("手机")))),
						"请选择");
				if (intent1 != null) {
					startActivity(intent1);
				}
				break;

			case R.id.phone_layout:
				// Same as tel_layout but reads the 电话 field.
				Intent intent2 = Intent.createChooser(useDeliveryAddress ?
								new Intent(Intent.ACTION_DIAL, Uri.parse(BillUtils.concatAll("tel", ':', customerData.getString("送货地址|电话")))) :
								new Intent(Intent.ACTION_DIAL, Uri.parse(BillUtils.concatAll("tel", ':', customerData.getString("电话")))),
						"请选择");
				if (intent2 != null) {
					startActivity(intent2);
				}
				break;

			case R.id.mmslayout:
				Intent smsIntent;
				if (useDeliveryAddress) {
					smsIntent = new Intent(Intent.ACTION_VIEW);
					// Prefers the mobile field and uses the 电话 field only when the mobile fails
					// isMobileNumber and 电话 passes it; otherwise the mobile field is used even if
					// invalid.
					if (!CommonUtils.isMobileNumber(customerData.getString("送货地址|手机")) && CommonUtils.isMobileNumber(customerData.getString("送货地址|电话")))
						smsIntent.setData(Uri.parse(BillUtils.concatAll("smsto", ':', customerData.getString("送货地址|电话"))));
					else
						smsIntent.setData(Uri.parse(BillUtils.concatAll("smsto", ':', customerData.getString("送货地址|手机"))));
					Intent chooser = Intent.createChooser(smsIntent, "请选择");
					if (chooser != null)
						startActivity(chooser);
				} else {
					smsIntent = new Intent(Intent.ACTION_VIEW);
					if (!CommonUtils.isMobileNumber(customerData.getString("手机")) && CommonUtils.isMobileNumber(customerData.getString("电话")))
						smsIntent.setData(Uri.parse(BillUtils.concatAll("smsto", ':', customerData.getString("电话"))));
					else
						smsIntent.setData(Uri.parse(BillUtils.concatAll("smsto", ':', customerData.getString("手机"))));
					Intent chooser = Intent.createChooser(smsIntent, "请选择");
					if (chooser != null)
						startActivity(chooser);
				}
				break;

			case R.id.sales_receivables:
				Intent intent4 = new Intent(CustomerDetail.this, Salesreceive.class);
				// Passes the partner's s_ID as 'ID' to the receivables screen.
				intent4.putExtra("ID", customerData.getString("s_ID"));
				startActivity(intent4);
				break;

			case R.id.tellayout:
				// Swaps the popup content for the phone layout, at the anchor of the card chosen
				// earlier through useDeliveryAddress.
				popup.inflateLayout(this, R.layout.poptelphone);
				if (useDeliveryAddress)
					popup.showAtAnchor(findViewById(R.id.textView2));
				else
					popup.showAtAnchor(basicLayout);
				break;

			default:
				break;
		}
	}

	/**
	 * Asks the server (request 83 with the user id, 往来单位 and 2) whether the user may edit
	 * partners, caches the answer in permissionMap, and on success opens AddOrEditCustomer for a
	 * new record or for this one.
	 */
	private void openEditor(final boolean isAddNew) {
		DataCallback callback = new DataCallback() {
			@Override
			public void onDataLoaded(List<Map<String, String>> data, String[] keyword, boolean isEmpty) {
				// An empty result does nothing, with no message shown.
				if (!isEmpty)
					// 1 allows editing, -1 and -2 report bad parameters, any other value denies
					switch (CommonUtils.toInt(data.get(0).get("权限"))) {
						case 1:
							// Caching true lets later clicks open the editor without asking again.
							permissionMap.put("往来单位编辑", true);
							Intent intent = new Intent(CustomerDetail.this, AddOrEditCustomer.class);
							if (!isAddNew) {
								intent.putExtras(customerData);
								intent.putExtra("title", "往来单位编辑");
							} else {
								intent.putExtra("title", "往来单位新增");
							}
							intent.putExtra("isaddnew", isAddNew);
							// Started for a result on both add and edit, so a RESULT_OK from a new
							// record also reloads this partner.
							startActivityForResult(intent, 0);
							break;
						case -1:
							DialogUtils.showToast(CustomerDetail.this, "明细权限项参数不正确");
							break;
						case -2:
							DialogUtils.showToast(CustomerDetail.this, "基本信息类型参数不正确");
							break;
						default:
							// The -1 and -2 cases leave the map untouched, so the next click asks
							// the server again.
							permissionMap.put("往来单位编辑", false);
							Toast.makeText(CustomerDetail.this, "你没有权限执行该功能", Toast.LENGTH_SHORT).show();
							break;
					}
			}

			@Override
			public void onError(String msg, Exception e) {
				if (e != null)
					e.printStackTrace();
				DialogUtils.showToast(CustomerDetail.this, msg);
			}

		};
		dataLoader.requestObjects(callback, 83, BaseApplication.getUserID(), "往来单位", 2);
	}

	@Override
	protected void onActionViewClick() {
		super.onActionViewClick();
		popup.inflateLayout(this, R.layout.customeractionview);
		popup.getContentView().findViewById(R.id.relete).setVisibility(View.GONE);
		popup.showAtAnchor(actionViewButton);
	}
}
