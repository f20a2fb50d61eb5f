/*
 * Shows one saved bill as tabs: its lines, its header details and a third page. It offers copy,
 * edit, print and delete for that bill. onCreate reads the launching intent's extras into the
 * shared extras bundle, derives a numeric billState and picks the tab titles and data provider; it
 * also loads the price-visibility and per-type permission maps asynchronously. loadAccounts merges
 * header fields into extras and queries the bill's account lines; print, edit and copy refuse to
 * run until that query has succeeded. Edit, copy and the Bluetooth printer picker hand their
 * bundle over through the static BillUtils.pendingBundle slot, which onDestroy clears.
 */
package com.fensatra.t1fxzyb.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import api.BundleRequestBody;
import api.ParamsRequestBody;

import app.bill.BillData;
import app.bill.GoodsItem;

import com.fensatra.light.R;

import fragments.BaseOrderListFragment;
import fragments.OrderDetailFragment;
import fragments.VendorDetailFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.orderprint.Printer;
import app.orderprint.PrinterProvider;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ConfigLoader;
import utils.DataProviderFactory;
import utils.DialogUtils;
import utils.ListParcelable;
import utils.PreferenceHelper;

public class Orders_Detail extends BaseActivity2 {
    /**
     * Shared, mutable bill state: onCreate adds billState, loadAccounts merges header fields, the
     * third tab adds its keys and onButtonClick adds 累计应收, so later copies of it carry all of
     * these.
     */
    Bundle extras;
    private int orderTypeId;
    /**
     * Filled only when the order_type_conf load in onCreate calls back; onDeleteClick and
     * openBillEditor read it from here.
     */
    private ConfigLoader.ConfigMap permissions;
    private int billId;
    private BaseOrderListFragment detailFragment;
    /**
     * From the ordergoods config; for type 5 it also needs the cost permission, and printBill
     * passes it into the print bundle.
     */
    private boolean isShownPrice;
    /**
     * Set only when the account query in loadAccounts succeeds; print, copy and edit each check it
     * first.
     */
    private boolean dataLoaded;

    /**
     * Posts the bill back with the delete flag, store -1 and a negated s_ID (s_ID "42" is sent as
     * -42), plus the current lines, a fresh UUID and the current time.
     */
    private void deleteBill() {
        BillData billArguments = BillData.create(extras);
        billArguments.setStoreid(-1);
        billArguments.getBundle2().putInt("s_ID", -CommonUtils.toInt(extras.getString("s_ID")));
        billArguments.setDelete(true);
        billArguments.setList1(detailFragment.getItems());
        billArguments.setUUID(UUID.randomUUID().toString());
        billArguments.setOrderdatetime(new Date());
        wrapDisposable(loadingCanceller.postBillData(
                BaseApplication.getUID() + "/" + BaseApplication.getBookName()
                , new BundleRequestBody(billArguments.getBundle2()))
                .subscribe(result -> {
                    // A Result without 成功 counts as failure only while BillID is zero or more; for
                    // example Result "x" with BillID -1 takes the success branch and closes the
                    // activity with RESULT_OK.
                    if (result.has("Result")) {
                        String resultString = result.get("Result").toString();
                        if (!resultString.contains("成功") && CommonUtils.toInt(result.get("BillID")) >= 0) {
                            DialogUtils.showToast(this, resultString);
                        } else {
                            DialogUtils.showToast(this, "删除成功！");
                            setResult(RESULT_OK, new Intent());
                            finish();
                        }
                    } else if (result.has("错误")) {
                        DialogUtils.showToast(this, result.get("错误").toString());
                    } else {
                        DialogUtils.showToast(this, "发生未知错误");
                    }
                }, error -> {
                    DialogUtils.showErrorToast(this, error);
                }));
    }

    /**
     * Prints from a copy of extras, so isShownPrice and the split lists go into the print bundle
     * without being added to extras.
     */
    final void printBill() {
        if (!dataLoaded) {
            DialogUtils.showToast(this, "请退出重进获取单据信息");
            return;
        }
        Bundle printBundle = new Bundle(extras);
        BillData billArguments = BillData.create(printBundle);
        printBundle.putBoolean("isShownPrice", isShownPrice);
        // Type 14 splits at the first line whose 显示类型 equals 入库商品: for lines [A, B, C(入库商品), D],
        // splitIndex is 2, list1 is [A, B] and list2 is [C, D]; with no such line, list2 is empty.
        if (orderTypeId == 14) {
            // 入库商品之前的明细放入列表1，其余放入列表2
            int splitIndex = 0;
            for (GoodsItem item : detailFragment.getItems()) {
                if ("入库商品".equals(item.getValue("显示类型"))) {
                    break;
                }
                splitIndex++;
            }
            billArguments.setList1(new ArrayList<>(detailFragment.getItems().subList(0, splitIndex)));
            billArguments.setList2(new ArrayList<>(detailFragment.getItems().subList(splitIndex, detailFragment.getItems().size())));
        } else {
            billArguments.setList1(detailFragment.getItems());
        }
        Printer printer = PrinterProvider.getPrinter(this, 6, printBundle.getString("modelKey", ""));
        final boolean offline = printBundle.getBoolean("offline", false);
        // When offline without a valid saved default Bluetooth address, or when no printer exists,
        // the bundle is parked and the picker opens with request 0; onActivityResult calls
        // printBill again on RESULT_OK.
        if ((offline & !BluetoothAdapter.checkBluetoothAddress(PreferenceHelper
                .getUserValue(Orders_Detail.this, "default_print", "")))
                || printer == null) {
            final Intent intent = new Intent(this, BluetoothMain.class);
            BillUtils.pendingBundle = printBundle;
            startActivityForResult(intent, 0);
            return;
        }
        wrapDisposable(printer.build(printBundle)
                .connect(this)
                .subscribe(aBoolean -> {
                    // The printer emits false for a failed print; only a thrown error reaches the
                    // second handler.
                    if (aBoolean) {
                        DialogUtils.showToast(Orders_Detail.this, "打印成功");
                    } else {
                        DialogUtils.showToast(Orders_Detail.this, "打印失败");
                    }
                }, error -> {
                    error.printStackTrace();
                    DialogUtils.showToast(Orders_Detail.this, "打印失败" + error.getMessage());
                }));
    }

    /**
     * Decides whether the bill may be edited and shows a toast for each refusal. Type 1002 needs
     * 未引用 in 采集记录状态 plus 录入 permission. Type 119 looks only at 单据状态. Other types are blocked by
     * the listed audit states. Otherwise a draft needs draft-edit permission, and a posted,
     * unaudited bill needs audit-center edit permission.
     */
    private boolean checkEditPermission(ConfigLoader.ConfigMap permissions2) {
        boolean permitted = false;
        if (orderTypeId == 1002) {
            if (!extras.getString("采集记录状态", "").contains("未引用")) {
                DialogUtils.showToast(this, "此单据状态已被引用不允许编辑");
                return false;
            }
            if (!CommonUtils.isTrue(permissions2.get("录入"))) {
                DialogUtils.showToast(this, "无权限执行该动作");
                return false;
            }
            return true;
        }
        // String.valueOf turns a missing state into "null", so the contains checks below do not
        // throw.
        String auditState = String.valueOf(extras.getString("审核状态"));
        String billState = String.valueOf(extras.getString("单据状态"));

        if (orderTypeId == 119) {
            final String auditStatus = extras.getString("单据状态", "");
            if ((auditStatus.contains("草稿") && permissions2.get("草稿单据修改"))
                    || (auditStatus.contains("未审核") && permissions2.get("审核中心单据修改"))) {
                permitted = true;
            }
        } else if (auditState.contains("已审") || auditState.contains("完成")
                || auditState.contains("审核中") || auditState.contains("不通过")) {
            DialogUtils.showToast(this, "此单据状态不允许编辑");
            return false;
        } else {
            if ((billState.contains("草稿") && permissions2.get("草稿单据修改"))
                    || (billState.contains("已过账")
                    && auditState.contains("未审核") && permissions2.get("审核中心单据修改"))) {
                permitted = true;
            }
        }

        if (!permitted) {
            DialogUtils.showToast(this, "无权限执行该动作");
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode2, int resultCode, Intent intent) {
        // Request codes carrying the 0x100 or 0x200 flag belong to the base class; any other code
        // here is the Bluetooth picker started by printBill.
        if (CommonUtils.hasFlag(requestCode2, 0x100) || CommonUtils.hasFlag(requestCode2, 0x200)) {
            super.onActivityResult(requestCode2, resultCode, intent);
            return;
        }
        if (resultCode == RESULT_OK) {
            printBill();
        } else if (resultCode == RESULT_CANCELED) {
            DialogUtils.showToastRes(this, R.string.bluetoothopenmsg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // The edit icon shows only when the intent explicitly passes complete=false; a missing
        // extra defaults to true and hides it.
        actionVisible = !intent.getBooleanExtra("complete", true);
        actionIconRes = R.drawable.order_editbtn;
        titleText = getIntent().getStringExtra("title");
        actionButtonVisible = true;
        actionButtonText = "复制";
        extraButtonsVisible = true;
        extras = getIntent().getExtras();
        // Without extras, setup stops here. The type, the tabs and loadingCanceller are then never
        // set.
        if (extras == null) {
            return;
        }
        orderTypeId = extras.getInt("ordertypeid");
        billId = CommonUtils.toInt(extras.get("单据ID"));
        // Offline bills and type 1002 use the purchasecs tabs, cash-flow types use ql tabs, and
        // all others use orders tabs; some types then rename the first tab.
        if (extras.getBoolean("offline", false) || orderTypeId == 1002) {
            titles = getResources().getStringArray(R.array.purchasecs_tabs);
        } else {
            if (BillUtils.isCashFlowType(orderTypeId)) {
                titles = getResources().getStringArray(R.array.ql_tabs);
            } else {
                titles = getResources().getStringArray(R.array.orders_tabs);
            }
        }
        if (orderTypeId == 102
                || orderTypeId == 103) {
            titles[0] = "费用明细";
        }
        if (orderTypeId == 101
                || orderTypeId == 100
                || orderTypeId == 105) {
            titles[0] = "账户明细";
        }

        // Maps status to a number: types 5 and 6 give 2, type 1002 gives -1, and otherwise 草稿
        // gives 0, 已过账 gives 1 and anything else gives 3 (for example an empty status).
        if (orderTypeId == 5
                || orderTypeId == 6) {
            extras.putInt("billState", 2);
        } else if (orderTypeId == 1002) {
            extras.putInt("billState", -1);
        } else {
            final String billStateString = extras.getString("单据状态", "");
            switch (billStateString) {
                case "草稿":
                    extras.putInt("billState", 0);
                    break;
                case "已过账":
                    extras.putInt("billState", 1);
                    break;
                default:
                    extras.putInt("billState", 3);
                    break;
            }
        }

        // Asynchronous; until the callback runs, isShownPrice stays false.
        new ConfigLoader(this, "ordergoods").load(map -> {
            isShownPrice = map.get("查看金额权限");
            if (orderTypeId == 5) {
                isShownPrice = isShownPrice && map.get("查看成本权限");
            }
        });
        // Offline bills use provider kind 2 and online bills use kind 3; deleteBill, loadAccounts
        // and the balance request all go through this provider.
        if (extras.getBoolean("offline", false)) {
            loadingCanceller = DataProviderFactory
                    .createDataProvider(this, 2);
        } else {
            loadingCanceller = DataProviderFactory
                    .createDataProvider(this, 3);
        }
        // Type 1002 records cannot be copied, so the copy button is hidden for them.
        actionButtonVisible = orderTypeId != 1002;

        ConfigLoader loader = new ConfigLoader(this, "order_type_conf");
        loader.setTypeId(orderTypeId);
        loader.load(permissionMap -> {
            permissions = permissionMap;
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any bundle parked for the printer picker or the bill editor.
        BillUtils.pendingBundle = null;
    }

    @Override
    public void onDeleteClick() {
        super.onDeleteClick();
        // A non-prepay bill that is posted and voided (作废) needs audit-center delete permission.
        // Type 1002 is deleted without a check. Every other bill must be a draft and needs
        // draft-delete permission.
        DialogUtils.showConfirmDialog(this, "是否删除单据?", (DialogInterface.OnClickListener) (dialogInterface, i) -> {
            final String auditState = String.valueOf(extras
                    .getString("审核状态"));
            final String billState = String.valueOf(extras
                    .getString("单据状态"));
            if (!BillUtils.isPrepayType(orderTypeId)
                    && billState.contains("已过账")
                    && auditState.contains("作废")) {
                if (permissions.get("审核中心单据删除")) {
                    deleteBill();
                } else {
                    DialogUtils.showToast(this, "未被授权执行该动作功能");
                }
            } else if (orderTypeId == 1002) {
                deleteBill();
            } else {
                if (billState.contains("草稿")) {
                    if (permissions.get("草稿单据删除")) {
                        deleteBill();
                    } else {
                        DialogUtils.showToast(this, "未被授权执行该动作功能");
                    }
                } else {
                    DialogUtils.showToast(this, "非草稿单据不能删除");
                }
            }
        }, null);
    }

    @Override
    public Fragment createFragment(int position) {
        // Page 0's fragment is kept in detailFragment because print, delete, copy and edit read
        // its lines.
        if (position == 0) {
            detailFragment = BaseOrderListFragment.createForOrderType(new Bundle(extras));
            return detailFragment;
        } else if (position == 1) {
            return OrderDetailFragment.newInstance(new Bundle(extras));
        } else {
            // The third page receives extras itself rather than a copy, so these three keys stay
            // in extras and reach later edit and print bundles.
            extras.putString("auditstat", extras.getString("审核状态"));
            extras.putInt("orderTypeId", orderTypeId);
            extras.putInt("DraftID", CommonUtils.toInt(extras.getString("单据ID")));
            return VendorDetailFragment.newInstance(extras);
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Returning to the lines tab refreshes that fragment's permissions, but only while it is
        // attached.
        if (position == 0) {
            if (detailFragment != null) {
                if (detailFragment.isAdded() && !detailFragment.isDetached()) {
                    detailFragment.reloadPermissions();
                }
            }
        }
    }

    @Override
    public void onButtonClick() {
        super.onButtonClick();
        ConfigLoader loader = new ConfigLoader(this, "order_type_conf");
        loader.setTypeId(orderTypeId);
        loader.load(map -> {
            if (!dataLoaded) {
                DialogUtils.showToast(this, "请退出重进获取单据信息");
                return;
            }

            final String auditState = BillUtils.toStringOrEmpty(extras.getString("审核状态"));
            final String billState = BillUtils.toStringOrEmpty(extras.getString("单据状态"));

            // The ternary's condition is the whole chain of ORs: a bill that is audited-complete
            // and posted, or complete, or 已引用 needs 打印过账单据; any other bill needs 打印未过账单据.
            final boolean canPrint = (auditState.contains("完成") && billState.contains("已过账"))
                    || billState.contains("完成")
                    || extras.getString("采集记录状态", "").equals("已引用")
                    ? map.get("打印过账单据") : map.get("打印未过账单据");

            if (canPrint) {
                // Non-draft bills of types 0 and 1 first request data 11 for the settlement unit,
                // falling back to the partner ID when that ID is zero or less;
                // OrdersDetailCallback handles the reply.
                if ((orderTypeId == 1
                        || orderTypeId == 0)
                        && !billState.contains("草稿")) {
                    int clearid = CommonUtils.toInt(extras.get("结算单位ID"));
                    if (clearid <= 0) {
                        clearid = CommonUtils.toInt(extras.get("往来单位ID"));
                    }
                    loadingCanceller.requestObjects(new OrdersDetailCallback(Orders_Detail.this),
                            11,
                            clearid,
                            BaseApplication.getUserID());
                } else {
                    // Other bills print at once, with 累计应收 stored in extras as the formatted
                    // 此前应收/付 so that printBill's copy includes it.
                    extras.putString("累计应收",
                            CommonUtils.formatMoneyDefault(CommonUtils.toBigDecimal(
                                    extras.get("此前应收/付"))));
                    printBill();
                }
            } else {
                DialogUtils.showToast(this, "未被授权执行该动作功能");
            }
        });
    }

    @Override
    public void onActionButtonClick() {
        super.onActionButtonClick();
        ConfigLoader loader = new ConfigLoader(this, "order_type_conf");
        loader.setTypeId(orderTypeId);
        loader.load(permissionMap -> {
            // Copying needs both the 单据复制 and the 录入 permission.
            if (permissionMap.get("单据复制") && permissionMap.get("录入")) {
                openBillEditor(false);
            } else {
                DialogUtils.showToast(this, "未被授权执行该动作功能");
            }
        });
    }

    @Override
    protected void onActionViewClick() {
        super.onActionViewClick();
        ConfigLoader loader = new ConfigLoader(this, "order_type_conf");
        loader.setTypeId(orderTypeId);
        loader.load(permissionMap -> {
            if (!dataLoaded) {
                DialogUtils.showToast(this, "请退出重进获取单据信息");
                return;
            }
            // checkEditPermission already shows its own toast on refusal, so this second message
            // appears as well.
            if (checkEditPermission(permissionMap)) {
                openBillEditor(true);
            } else {
                DialogUtils.showToast(this, "当前单据状态不允许编辑");
            }
        });
    }

    /**
     * 合并单据信息并加载单据的账户明细
     *
     * @param extrasIn 额外信息
     */
    public void loadAccounts(Bundle extrasIn) {
        // ordertypename is set before the merge, so it is stored in extras together with the
        // header fields.
        extrasIn.putString("ordertypename", extrasIn.getString("单据类型"));
        extras.putAll(extrasIn);
        final BillData billArguments = BillData.create(extras);
        // Query 137 fetches the account lines for this billId and type; each row gets the
        // Act_Name, PayMoney and Act_ID values copied under the Chinese keys the bill screens use.
        wrapDisposable(loadingCanceller.querySqlDataWithParams(BaseApplication.getUID() + "/" + BaseApplication.getBookName(),
                137, new ParamsRequestBody(billId, orderTypeId))
                .subscribe(response -> {
                    List<Map<String, String>> tempList1 = response.toMapList();
                    for (Map<String, String> item : tempList1) {
                        item.put("账户名称", item.get("Act_Name"));
                        item.put("支付金额", item.get("PayMoney"));
                        item.put("账户ID", item.get("Act_ID"));
                    }
                    billArguments.setAccountList(tempList1);
                    // A separate list copy is stored as backUpAccount alongside the account list.
                    billArguments.getBundle2().putParcelable("backUpAccount", new ListParcelable<>(new ArrayList<>(tempList1)));
                    dataLoaded = true;
                }, error -> {
                    // On failure, dataLoaded stays false, so print, edit and copy keep asking the
                    // user to reopen.
                    DialogUtils.showErrorToast(this, error);
                }));
    }

    @SuppressLint("CheckResult")
    private void openBillEditor(boolean toEdit) {
        if (!dataLoaded) {
            DialogUtils.showToast(this, "请退出重进获取单据信息");
            return;
        }
        setAddToTop(false);
        wrapDisposable(io.reactivex.Observable.just(new Bundle(extras))
                .map(readerOutput -> {
                    BillData billArguments2 = BillData.create(readerOutput);

                    final boolean isCashType = BillUtils.isCashFlowType(orderTypeId);
                    List<GoodsItem> tempList = detailFragment.getItems();
                    final List<GoodsItem> processedList = new ArrayList<>(tempList.size());
                    final List<GoodsItem> processedList2 = new ArrayList<>();
                    // 复制单据时清除原单据的标识和状态
                    if (!toEdit) {
                        billArguments2.setOrderid(0);
                        billArguments2.getBundle2().remove("s_ID");
                        billArguments2.getBundle2().remove("单据状态");
                        billArguments2.getBundle2().remove("审核状态");
                        billArguments2.setAuditid(-1);
                        billArguments2.setUUID(UUID.randomUUID().toString());
                        billArguments2.getBundle2().remove("可用积分");
                        billArguments2.getBundle2().remove("s_checkEdit");
                        billArguments2.getBundle2().remove("累计出库数量");
                        billArguments2.getBundle2().remove("未执行数量");
                        // A copy is a new bill: its number comes with the post, its date is today.
                        billArguments2.setOrderno("");
                        billArguments2.getBundle2().remove("orderdatetime");
                        billArguments2.setOrderdate("");
                    }
                    // Only cash-flow verification lines add to the total, and only when editing:
                    // lines with 本次结算金额 30 and 20 give totalVer "50", while a copy always sends
                    // "0". Those lines go into neither list.
                    BigDecimal totalBillMoney = BigDecimal.ZERO;
                    for (GoodsItem item1 : tempList) {
                        GoodsItem tempMap = new GoodsItem(item1);
                        // Every line follows its quantity and price in the bill (amounts, discounts).
                        tempMap.bindBillFields(this, 10000.0, billArguments2, permissions);
                        if (!toEdit) {
                            tempMap.setListId(0);
                            tempMap.remove("g_ID");
                            // For types 0 and 4, a copy also drops the batch fields.
                            if (orderTypeId == 0
                                    || orderTypeId == 4) {
                                tempMap.remove("批次");
                                tempMap.remove("批次单据编号_ID");
                                tempMap.remove("批次单据编号_Code");
                            }
                            // Lines with a barcode clear the serial number.
                            if (!BillUtils.isEmptyValue(tempMap.get条码())) {
                                tempMap.setSerialNo("");
                                if (CommonUtils.toInt(tempMap.getValue("序列号管理ID")) == 2) {
                                    tempMap.setQuantity(0.0);
                                }
                            }
                            tempMap.remove("List_ID");
                            tempMap.remove("Bill_ID");
                        }
                        if (isCashType && tempMap.containsValue("核销明细")) {
                            if (toEdit) {
                                totalBillMoney = totalBillMoney.add(CommonUtils.toBigDecimal(tempMap.getValue("本次结算金额")));
                            }
                        } else if (orderTypeId == 14
                                && BillUtils.toStringOrEmpty(tempMap.getValue("显示类型")).contains("入库")) {
                            processedList2.add(tempMap);
                        } else {
                            processedList.add(tempMap);
                        }
                    }
                    billArguments2.getBundle2().putString("totalVer", totalBillMoney.toPlainString());
                    billArguments2.setList1(processedList);
                    billArguments2.setList2(processedList2);
                    // Each launch gets a fresh UUID here, replacing the one set for a copy above;
                    // edits get a new one too.
                    billArguments2.setUUID(UUID.randomUUID().toString());
                    return billArguments2;
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((bil -> {
                    setButtonsEnabled(true);
                    Intent intent = new Intent();
                    intent.setClass(this, BillActivity.class);

                    BillUtils.pendingBundle = bil.getBundle2();
                    // When the lines tab is in selection mode, an edit only shows the forbidden
                    // message, while a copy asks for confirmation before opening the editor.
                    if (detailFragment.isSelectable()) {
                        DialogUtils.showMessageDialog(this,
                                getString(toEdit ? R.string.forbidden_edit : R.string.confirm_copy),
                                toEdit ? null : (dialog, which) -> startActivity(intent));
                    } else {
                        startActivity(intent);
                    }
                }), error -> {
                    // A failed build disables the bottom buttons; the next successful build
                    // enables them again.
                    setButtonsEnabled(false);
                    DialogUtils.showToast(this, error.getMessage());
                }));
    }

    @Override
    public void onError(String message, Exception e) {
        super.onError(message, e);
        DialogUtils.showToast(this, message);
    }

    /**
     * Enables or disables the bottom buttons: copy (actionbtn), print (button) and delete (delbtn).
     */
    private void setButtonsEnabled(boolean enabled) {
        findViewById(R.id.actionbtn).setEnabled(enabled);
        findViewById(R.id.button).setEnabled(enabled);
        findViewById(R.id.delbtn).setEnabled(enabled);
    }
}
