/*
 * Shows the price options of one goods item as a one-column list and returns the chosen price to
 * the caller. onCreate reads the goods ID, unit ID and an optional unit-ID array from the extras,
 * loads the "ordergoods" permission map and calls loadPriceList. The loader's callback turns each
 * price column of the first returned row into a "name:value" line, or "name:***" when the matching
 * permission is missing. It also records the raw value, or "0" for a hidden price, in the bundle
 * field. When a unit-ID array is passed, the title opens a popup that reloads the list for another
 * unit and tapping a row does nothing; otherwise a tap returns that price.
 */
package com.fensatra.t1fxzyb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fensatra.light.R;

import capture.DataCallback;
import capture.DataLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ConfigLoader;
import utils.DataProviderFactory;
import utils.DateFilterPopup;
import utils.DialogUtils;

public class GoodsPriceChoose extends BaseListActivity2
{
	/**
	 * Popup whose three entries pick a unit; it is only set up and shown when dwids is non-empty.
	 */
	private DateFilterPopup popup = DateFilterPopup.create();
	/**
	 * Column names from the latest load; list row n shows column n + 2.
	 */
	private String[] columns;
	/**
	 * Maps each shown column name to its raw price, or to "0" when the price is hidden;
	 * onItemClick reads it.
	 */
	private Bundle bundle;
	private int sId;
	private int dwId;
	/**
	 * Permission flags keyed by name; stays null until the ConfigLoader callback assigns it, and
	 * while it is null or empty no rows are added.
	 */
	private Map<String, Boolean> permissions;
	private ArrayAdapter<String> adapter;
	private DataLoader loader;
	/**
	 * Unit IDs indexed in the same order as the popup's child views; a non-empty array puts the
	 * screen into unit-switching, browse-only mode.
	 */
	private int[] dwids;

	/**
	 * Requests the price row for the current sId and dwId and fills the adapter; callers that
	 * reload must clear the adapter first, because each call appends lines.
	 */
	private void loadPriceList()
	{
		DataCallback callback = new DataCallback() {
			@Override public void onDataLoaded(List<Map<String, String>> rows, String[] cols, boolean isEmpty) {
				// Only the first returned row is used, and an empty result leaves the list
				// untouched.
				if (!isEmpty && permissions != null && permissions.size() > 0) {
					columns = cols;
					Map<String, String> row = rows.get(0);
					bundle = new Bundle();
					String valueStr;
					int i;
					// Columns 0 and 1 are skipped, so each column from index 2 on yields at most
					// one list line, in column order.
					for (i = 2; i < columns.length; ++i) {
                        valueStr = null;
                        // Columns 2 and 3 are cost prices; they need their own permission key plus
                        // "查看成本权限".
                        if (i != 2) {
                            if (i != 3) {
                                switch (i) {
                                    case 14:
                                        if (CommonUtils.isTrue(permissions.get("商品零售价"))) {
                                            valueStr = BillUtils.concatAll(new String[]{columns[i], ":", CommonUtils.formatMoneyScale(row.get(columns[i]), BillUtils.scale)});
                                            bundle.putString(columns[i], row.get(columns[i]));
                                            break;
                                        } else {
                                            valueStr = BillUtils.concatAll(new String[]{columns[i], ":***"});
                                            bundle.putString(columns[i], "0");
                                            break;
                                        }
                                    case 15:
                                        if (CommonUtils.isTrue(permissions.get("商品最近进价")) && CommonUtils.isTrue(permissions.get("查看成本权限"))) {
                                            valueStr = BillUtils.concatAll(new String[]{columns[i], ":", CommonUtils.formatMoneyScale(row.get(columns[i]), BillUtils.scale)});
                                            bundle.putString(columns[i], row.get(columns[i]));
                                            break;
                                        } else {
                                            valueStr = BillUtils.concatAll(new String[]{columns[i], ":***"});
                                            bundle.putString(columns[i], "0");
                                            break;
                                        }
                                    case 16:
                                        if (CommonUtils.isTrue(permissions.get("商品最近售价"))) {
                                            valueStr = BillUtils.concatAll(new String[]{columns[i], ":", CommonUtils.formatMoneyScale(row.get(columns[i]), BillUtils.scale)});
                                            bundle.putString(columns[i], row.get(columns[i]));
                                            break;
                                        } else {
                                            valueStr = BillUtils.concatAll(new String[]{columns[i], ":***"});
                                            bundle.putString(columns[i], "0");
                                            break;
                                        }
                                    case 17:
                                        if (CommonUtils.isTrue(permissions.get("商品最低售价"))) {
                                            valueStr = BillUtils.concatAll(new String[]{columns[i], ":", CommonUtils.formatMoneyScale(row.get(columns[i]), BillUtils.scale)});
                                            bundle.putString(columns[i], row.get(columns[i]));
                                            break;
                                        } else {
                                            valueStr = BillUtils.concatAll(new String[]{columns[i], ":***"});
                                            bundle.putString(columns[i], "0");
                                            break;
                                        }
                                    case 18:
                                        if (CommonUtils.isTrue(permissions.get("商品会员价"))) {
                                            valueStr = BillUtils.concatAll(new String[]{columns[i], ":", CommonUtils.formatMoneyScale(row.get(columns[i]), BillUtils.scale)});
                                            bundle.putString(columns[i], row.get(columns[i]));
                                            break;
                                        } else {
                                            valueStr = BillUtils.concatAll(new String[]{columns[i], ":***"});
                                            bundle.putString(columns[i], "0");
                                            break;
                                        }
                                    // Column 19 is shown only when its name is exactly "客户最低售价"
                                    // and that permission is granted; otherwise valueStr stays
                                    // null and the empty-value check below turns it into a hidden
                                    // "***" line with "0".
                                    case 19:
                                        if ("客户最低售价".equals(columns[i]) && CommonUtils.isTrue(permissions.get("客户最低售价"))) {
                                            valueStr = BillUtils.concatAll(new String[]{columns[i], ":", CommonUtils.formatMoneyScale(row.get(columns[i]), BillUtils.scale)});
                                            bundle.putString(columns[i], row.get(columns[i]));
                                        }
                                        break;
                                    // Covers columns 4 to 13 and 20 onward, each checked against
                                    // "商品预设售价" plus i - 3; for example, column 4 checks "商品预设售价1"
                                    // and column 13 checks "商品预设售价10".
                                    default:
                                        if (CommonUtils.isTrue(permissions.get(BillUtils.concatAll(new Serializable[]{"商品预设售价", i - 3})))) {
                                            valueStr = BillUtils.concatAll(new String[]{columns[i], ":", CommonUtils.formatMoneyScale(row.get(columns[i]), BillUtils.scale)});
                                            bundle.putString(columns[i], row.get(columns[i]));
                                            break;
                                        } else {
                                            valueStr = BillUtils.concatAll(new String[]{columns[i], ":***"});
                                            bundle.putString(columns[i], "0");
                                            break;
                                        }
                                }
                            } else if (CommonUtils.isTrue(permissions.get("商品最近含税进价")) && CommonUtils.isTrue(permissions.get("查看成本权限"))) {
                                valueStr = BillUtils.concatAll(new String[]{columns[i], ":", CommonUtils.formatMoneyScale(row.get(columns[i]), BillUtils.scale)});
                                bundle.putString(columns[i], row.get(columns[i]));
                            } else {
                                valueStr = BillUtils.concatAll(new String[]{columns[i], ":***"});
                                bundle.putString(columns[i], "0");
                            }
                        } else if (CommonUtils.isTrue(permissions.get("商品最近折后进价")) && CommonUtils.isTrue(permissions.get("查看成本权限"))) {
                            valueStr = BillUtils.concatAll(new String[]{columns[i], ":", CommonUtils.formatMoneyScale(row.get(columns[i]), BillUtils.scale)});
                            bundle.putString(columns[i], row.get(columns[i]));
                        } else {
                            valueStr = BillUtils.concatAll(new String[]{columns[i], ":***"});
                            bundle.putString(columns[i], "0");
                        }
						// no value set for this column: hide the price
						if (BillUtils.isEmptyValue(valueStr)) {
							valueStr = BillUtils.concatAll(new String[]{columns[i], ":***"});
							bundle.putString(columns[i], "0");
						}
						// In unit-switching mode the "客户最低售价" line is left out, so row positions
						// no longer match column + 2; onItemClick therefore ignores taps in that
						// mode.
						if (BillUtils.isEmptyValue(dwids) || !(valueStr.contains("客户最低售价"))) {
							adapter.add(valueStr);
						}
					}
				}
			}
			// Prints the exception if one is given and shows the message as a toast; the list
			// keeps whatever lines it already had.
			@Override public void onError(String message, Exception exception) {
				if (exception != null) exception.printStackTrace();
				DialogUtils.showToast(GoodsPriceChoose.this, message);
			}
		};
		// The loader receives the parameters in this fixed order: 66, goods ID, unit ID, user ID
		// and partner ID.
		List<Object> params = new ArrayList<>();
		params.add(66);
		params.add(sId);
		params.add(dwId);
		params.add(BaseApplication.getUserID());
		// A missing "partnerid" extra is sent as 0.
		params.add(getIntent().getIntExtra("partnerid", 0));
		loader.requestList(callback, params);
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		searchLayoutVisible = actionVisible = filterVisible = pullLoadEnabled = pullRefreshEnabled = false;
		titleText = "商品单价选择";
		// This local bundle holds the incoming extras and shadows the bundle field that stores
		// prices.
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			sId = bundle.getInt("s_ID");
			dwId = bundle.getInt("DWID");
			dwids = bundle.getIntArray("dwids");
		}
		loader = DataProviderFactory.createDataProvider(this, 1);
		new ConfigLoader(this, "ordergoods").load(new ConfigLoader.PermissionCallback() {
			@Override public void onLoaded(ConfigLoader.ConfigMap loadedPermissions) {
				permissions = loadedPermissions;
			}
		});
		// The popup reuses the popdate layout and relabels its three entries as the base unit and
		// two auxiliary units.
		if (!BillUtils.isEmptyValue(dwids)) {
			titleClickable = true;
			final View v = getLayoutInflater().inflate(R.layout.popdate,null);
			((TextView)v.findViewById(R.id.today)).setText("基本单位");
			((TextView)v.findViewById(R.id.week)).setText("辅助单位1");
			((TextView)v.findViewById(R.id.month)).setText("辅助单位2");
			popup.setContentView(v);
			// Finds the index of the tapped child view and uses it to pick from dwids; for
			// example, tapping the second child sets dwId to dwids[1], clears the list and reloads
			// it. The popup is dismissed even when no child matches.
			popup.setClickListener(popup.createDateClickListener((sDate, eDate, id) -> {
				for (int i = 0; i < ((ViewGroup)v).getChildCount(); ++i) {
					if (id == ((ViewGroup)v).getChildAt(i).getId()) {
						dwId = dwids[i];
						adapter.clear();
						loadPriceList();
						break;
					}
				}
				popup.dismiss();
				return null;
			}));
		}
		// The first load uses the DWID passed in the extras.
		loadPriceList();
	}

	@Override protected void loadContent()
	{
		// The load callback adds lines to this adapter, so it must exist before rows arrive.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1);
		listView.setDividerHeight(1);
		listView.setAdapter(adapter);
	}

	@Override protected void onItemClick(int position)
	{
		super.onItemClick(position);
		// Browse-only when unit IDs were passed, because the row-to-column mapping is broken
		// there.
		if (!BillUtils.isEmptyValue(dwids)) return;
		Intent intent = new Intent();
		// Row position maps back to its column; for example, row 0 is column 2. A hidden price
		// returns "0" rather than the real value.
		intent.putExtra("price", bundle.getString(columns[position + 2]));
		intent.putExtra("priceName", columns[position + 2]);
		// Returns result code 66 with the price string and its column name, then closes.
		setResult(66,intent);
		finish();
	}

	@Override protected void onTitleClick() {
		super.onTitleClick();
		popup.showAtAnchor(titleView);
	}
}
