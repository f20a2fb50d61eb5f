/*
 * Runs the submission of a bill. It first picks a submit mode, either from a choice dialog or from
 * a stored per-order-type default. It then runs one RxJava chain that checks permissions, trims
 * list IDs, fetches a bill number and member info, applies the points and backup-account rules,
 * checks serial numbers, posts the bill and uploads its photos. The chosen option decides which
 * data provider initService builds, so it must be set before the chain runs. The shared idle flag
 * goes false when a chain starts and true again on every finishing path. Server error codes go to
 * handleErrorCode, which may change bundle flags and call submit again; every outcome reaches
 * subclasses through onSubmitFinished.
 */
package app.calc;

import adapters.TableAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import app.bill.BillData;
import app.bill.GoodsItem;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fensatra.light.R;
import com.fensatra.t1fxzyb.activity.BaseApplication;
import com.fensatra.t1fxzyb.activity.BaseActivity;

import api.ParamsRequestBody;
import api.BundleRequestBody;
import api.FileRequestBody;

import entry.BaseResponse;
import entry.BillImage;
import entry.BillResponse;
import entry.D1_Data;
import entry.FailedBillResponse;
import entry.NormalBillResp;
import entry.Result;
import entry.SqlDataResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import capture.DataLoader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.BillUtils;
import utils.CommonUtils;
import utils.DataProviderFactory;
import utils.PointsOrderSubmitter;
import utils.PriceWarningDialog;
import utils.PreferenceHelper;
import utils.DialogUtils;

/**
 * Subclasses receive every outcome through onSubmitFinished. The context is cast to Activity and
 * BaseActivity throughout, so it must be an activity extending BaseActivity.
 */
public abstract class BillSubmitter {

    /**
     * SAVE_CACHE and LOAD_CACHE never run the chain; they only forward a menu item to the
     * activity. LOCAL_DRAFT selects provider model 2, and every other mode selects model 3.
     * BILL_SUBMIT and SUBMIT_PRINT mark the bill as submitted before posting.
     */
    public enum SubmitMode {
        DRAFT, BILL_SUBMIT, SUBMIT_PRINT, LOCAL_DRAFT, SAVE_CACHE, LOAD_CACHE
    }

    private final Context context;
    /**
     * False from the start of a chain until finishSubmit, promptCostForIndex, a cancelled choice
     * dialog or an empty selection sets it back; callers poll it through isIdle.
     */
    private volatile boolean idle = true;
    /**
     * Null until a choice is made. isLocalDraft, initService and every resubmit read its owner, so
     * they need it set.
     */
    private LabeledItem selectedOption;
    /**
     * Rebuilt by initService whenever the selection changes. All server queries, the bill post and
     * the image uploads go through it.
     */
    private DataLoader service;
    /**
     * Built per order type in submit and filled asynchronously by loadConfig. Its config map
     * supplies the permission flags read across the class.
     */
    private PriceWarningDialog permissionChecker;
    /**
     * Taken from the bill at the start of each chain, or restored from a bundle. It appears only
     * in the cost prompt message.
     */
    private String orderNo = "";

    public BillSubmitter(Context act) {
        context = act;
    }

    private void initService() {
        // For example, picking the local-save option gives model 2, and picking post or draft
        // gives model 3.
        int model = selectedOption.owner == SubmitMode.LOCAL_DRAFT ? 2 : 3;
        service = DataProviderFactory.createDataProvider(context, model);
    }

    /**
     * 校验权限
     */
    private void validatePermissions(BillData bill) {
        boolean isTransfer = bill.isWeighed();
        // Passes when the config flag for posting is true, the bill is not weighed, or the mode is
        // a local draft. Otherwise it throws, and the chain's error consumer reports the message
        // through finishSubmit.
        if (!(CommonUtils.isTrue(permissionChecker.getConfigMap().get("过账")) || !bill.isWeighed() || isLocalDraft())) {
            throw new IllegalStateException("你没有过账权限");
        }
        // Applies only to bills with a positive count that are not local drafts. Here the audit
        // and bill status strings from the bundle decide whether a draft save is refused.
        if (bill.hasPositiveCount() & !isLocalDraft()) {
            String auditStat = bill.getBundle2().getString("审核状态", "");
            String billStat = bill.getBundle2().getString("单据状态", "");
            // Refuses when isWeighed is false, the audit status contains the unaudited marker, and
            // the bill is either already posted or of a prepay order type.
            if (!isTransfer && auditStat.contains("未审")
                && (billStat.contains("已过账") || BillUtils.isPrepayType(bill.getOrderType()))) {
                throw new IllegalStateException("此单据不允许提交为草稿");
            }
        }
    }

    /**
     * 如果当前积分策略启用，则执行积分计算，否则返回原网络请求
     */
    private Observable<BillData> wrapWithPointsRule(BillData bill) {
        Observable<BillData> source;
        // The member-card check runs only for weighed bills with a card number. It sends the card,
        // the decimal places and the user ID as parameters of query 305.
        if (bill.isWeighed() && !bill.getMemberCardNo().isEmpty()) {
            source = service.querySqlDataWithParams(BaseApplication.getUID() + "/" + BaseApplication.getBookName(), 305,
                    new ParamsRequestBody(bill.getMemberCardNo(), bill.getDecimalPlaces(), BaseApplication.getUserID()))
                .map((Function<SqlDataResponse, BillData>) response -> {
                    // 结果编码不成立时以结果信息报错
                    List<Map<String, String>> mapList = response.toMapList();
                    // Reads only the first row, so an empty result throws
                    // IndexOutOfBoundsException. A false result code throws with the server's
                    // message; either error ends the chain.
                    if (!CommonUtils.isTrue(mapList.get(0).get("结果编码"))) {
                        throw new IllegalArgumentException(mapList.get(0).get("结果信息"));
                    }
                    return bill;
                });
        } else {
            source = Observable.just(bill);
        }
        // Local drafts and non-printable bills stop after the card check and never reach the
        // points step.
        if (isLocalDraft() || !bill.isPrintable()) {
            return source;
        }

        Map<String, String> map = bill.getAttributes();
        // The attributes are filled earlier by loadBillDetails. With no attributes, or a points
        // type that is not true, the points step is skipped.
        if (map.isEmpty() || !CommonUtils.isTrue(map.get("积分类型"))) {
            return source;
        }
        // Nothing is emitted until PointsCallback, which receives the emitter and this submitter,
        // signals it. Until then the rest of the chain waits on that callback.
        return source.flatMap((Function<BillData, ObservableSource<BillData>>) i -> Observable.create(emitter -> {
            PointsOrderSubmitter submitter = new PointsCallback(this, context, bill, emitter);
            Map<String, Object> param = new HashMap<>();
            param.put("memcardno", bill.getMemberCardNo());
            param.put("preferential", bill.getAmount());
            param.put("pointmoney", bill.getCostPrice());
            param.put("orderdate", bill.getBarcode());
            param.put("ordertypeid", bill.getOrderType());
            submitter.setMemberCard(param);
            submitter.setItems(bill.getSubItems());
            submitter.submit();
        }));
    }

    /**
     * 清楚list id
     */
    private void clearListIds(BillData bill) {
        // A row with a negative ListID is removed, and any other row only loses its ListID key.
        // For example, ListIDs of -1 and 3 leave one row with no ListID. The list iterator allows
        // removal while walking the list.
        Iterator<GoodsItem> iterator = bill.getSubItems().listIterator();
        while (iterator.hasNext()) {
            GoodsItem item = iterator.next();
            // ListID 小于0的行移除，其余行去掉ListID
            if (CommonUtils.toInt(item.get("ListID")) < 0) {
                iterator.remove();
            } else if (CommonUtils.toInt(item.get("ListID")) >= 0) {
                item.remove("ListID");
            }
        }
        // Goods items follow the same rule. Afterwards the edit marker is dropped from the bundle
        // and the order ID is reset to 0. submit calls this only for multi-unit bills that are not
        // local drafts.
        if (!bill.getGoodsItems().isEmpty()) {
            iterator = bill.getGoodsItems().listIterator();
            while (iterator.hasNext()) {
                GoodsItem item = iterator.next();
                if (CommonUtils.toInt(item.get("ListID")) < 0) {
                    iterator.remove();
                } else if (CommonUtils.toInt(item.get("ListID")) >= 0) {
                    item.remove("ListID");
                }
            }
        }
        bill.getBundle2().remove("s_checkEdit");
        bill.setOrderid(0);
    }

    /**
     * 校验序列号
     */
    private Observable<BillData> checkSerialNumbers(BillData bill) {
        // The check is skipped for bills that are not weighed, for bills where isNotTransfer is
        // false, and for order type 1002; those pass straight through.
        if (!bill.isWeighed() || !bill.isNotTransfer() || bill.getOrderType() == 1002) {
            return Observable.just(bill);
        }
        Function<BillData, ObservableSource<BillData>> func = bill1 -> {
            StringBuilder builder = new StringBuilder();
            // Builds "id,serials" pairs joined by ';' for serial-managed rows with a ListID of at
            // least 0. Commas inside a serial become ':'. For example, item 12 with "A,B" and item
            // 7 with "C" give "12,A:B;7,C".
            for (GoodsItem item : bill1.getSubItems()) {
                if (BillUtils.hasSerialManaged(item, bill1.getOrderType()) && CommonUtils.toInt(item.get("ListID")) >= 0) {
                    builder.append(CommonUtils.toInt(item.get("商品ID"))).append(",")
                        .append(BillUtils.toStringOrEmpty(item.get("序列号")).replace(',', ':')).append(';');
                }
            }
            if (builder.length() > 0) {
                // Drops the trailing ';' left by the last appended pair.
                builder.deleteCharAt(builder.length() - 1);
            }

            // A success response with no rows stands in when a list has no serial rows. This gives
            // zip a value that passes the emptiness check without a server call.
            SqlDataResponse resp =
                new SqlDataResponse(Collections.emptyList(), Collections.emptyList());
            resp.isSuccess = 1;
            resp.success = 1;
            resp.Result = "";
            // Sub items send 1 or 2 depending on isOutStock(0), while goods items below always
            // send 2.
            Observable<SqlDataResponse> req1 = builder.length() > 0 ?
                service.querySqlDataWithParams(BaseApplication.getUID() + "/" + BaseApplication.getBookName(), 114,
                    new ParamsRequestBody(builder.toString(), bill1.isOutStock(0) ? 1 : 2, 20, 0, BaseApplication.getUserID())) :
                Observable.just(resp);

            // Clears the shared builder so the goods-item string starts empty.
            builder.delete(0, builder.length());
            for (GoodsItem item : bill1.getGoodsItems()) {
                if (BillUtils.hasSerialManaged(item, bill1.getOrderType()) && CommonUtils.toInt(item.get("ListID")) >= 0) {
                    builder.append(CommonUtils.toInt(item.get("商品ID"))).append(",")
                        .append(BillUtils.toStringOrEmpty(item.get("序列号")).replace(',', ':')).append(';');
                }
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            Observable<SqlDataResponse> req2 = builder.length() > 0 ?
                service.querySqlDataWithParams(BaseApplication.getUID() + "/" + BaseApplication.getBookName(), 114,
                    new ParamsRequestBody(builder.toString(), 2, 20, 0, BaseApplication.getUserID())) :
                Observable.just(resp);

            // Both sources are moved to the main thread because the zipper can open a dialog. A
            // non-empty result means conflicting serials: a table is shown and the chain fails.
            // data1 is checked first, so at most one dialog appears.
            return Observable.zip(req1.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()),
                req2.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()), (data1, data2) -> {
                if (!data1.isEmpty()) {
                    showConflictDialog(data1.toMapList(), data1.getKeywords());
                    throw new IllegalStateException("请修改序列号后重试");
                }
                if (!data2.isEmpty()) {
                    showConflictDialog(data2.toMapList(), data2.getKeywords());
                    throw new IllegalStateException("请修改序列号后重试");
                }
                return bill1;
            });
        };
        // The -10015 branch of handleErrorCode also calls this, only to show the conflict table
        // again.
        return Observable.just(bill).flatMap(func).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private Observable<Pair<Boolean, Object>> submitBill(BillData bill) {
        // Flags written here travel in the posted bundle: ordersource is 2 for multi-unit bills
        // and 1 otherwise, and saveLocal mirrors the local-draft mode.
        bill.getBundle2().putInt("ordersource", bill.isMultiUnit()
            ? 2 : 1);
        bill.getBundle2().putBoolean("saveLocal", isLocalDraft());
        // Order types 0 and 1 each copy their own "must use order" permission into the bundle
        // under the same key as the config entry.
        if (bill.getOrderType() == 0 || bill.getOrderType() == 1) {
            String permissionKey;
            if (bill.getOrderType() == 0) {
                permissionKey = "必须使用订单进货";
            } else {
                permissionKey = "必须使用订单销售";
            }
            bill.getBundle2().putBoolean(permissionKey, CommonUtils.isTrue(permissionChecker.getConfigMap().get(permissionKey)));
        }
        // The strictly flag is sent only for refunds. mergeGoods is always sent; both come from
        // the book preferences of the bill's order type.
        if (bill.isRefund()) {
            bill.getBundle2()
                .putBoolean("strictly", PreferenceHelper.getBookValue(context, bill.getOrderType(), "strictly", false));
        }
        bill.getBundle2()
            .putBoolean("mergeGoods", PreferenceHelper.getBookValue(context, bill.getOrderType(), "mergeGoods", false));
        return service.postBillData(BaseApplication.getUID() + "/" + BaseApplication.getBookName(),
                new BundleRequestBody(bill.getBundle2()))
            .map((Function<JsonObject, Pair<Boolean, Object>>) responseObj -> {
                // A positive BillID or a Result object counts as saved. With a Result object the
                // body parses as BillResponse, otherwise as NormalBillResp.
                if (CommonUtils.toInt(responseObj.get("BillID")) > 0 || responseObj.get("Result")
                    .isJsonObject()) {
                    if (responseObj.get("Result")
                        .isJsonObject()) {
                        return new Pair<>(true, new Gson().fromJson(responseObj, BillResponse.class));
                    }
                    return new Pair<>(true, new Gson().fromJson(responseObj,
                        NormalBillResp.class));
                } else {
                    // On failure, a D1_Data field yields a false pair that the subscriber passes
                    // to handleErrorCode. Otherwise the Result string, the error field or the
                    // whole body becomes a thrown message.
                    if (responseObj.has("D1_Data")) {
                        return new Pair<>(false, new Gson().fromJson(responseObj,
                            FailedBillResponse.class));
                    }
                    if (responseObj.has("Result")) {
                        throw new IllegalStateException(responseObj.get("Result")
                            .getAsString());
                    }
                    if (responseObj.has("错误")) {
                        throw new IllegalStateException(responseObj.get("错误")
                            .getAsString());
                    }
                    throw new IllegalStateException("未知错误" + responseObj.toString());
                }
            });
    }

    /**
     * 加载营业信息
     */
    private Observable<BillData> loadBillDetails(BillData bill) {
        // The positional parameters of query 300 are the card number, two empty strings, the
        // server date, the user ID and the order type.
        List<Object> list = new ArrayList<>();
        list.add(bill.getMemberCardNo());
        list.add("");
        list.add("");
        list.add(BaseApplication.getServerDate());
        list.add(BaseApplication.getUserID());
        list.add(bill.getOrderType());
        Observable<SqlDataResponse> source = this.service.querySqlDataWithParams(BaseApplication.getUID() + "/" + BaseApplication.getBookName(),
            300, new ParamsRequestBody(list));
        return source.map((Function<SqlDataResponse, BillData>) response -> {
            List<Map<String, String>> mapList = response.toMapList();
            // Stores the first row as the VIP card only when s_Syb is 1. The bill continues either
            // way, and an empty result throws on get(0).
            if (CommonUtils.toInt(mapList.get(0).get("s_Syb")) == 1) {
                bill.setVipCard(mapList.get(0));
            }
            return bill;
        });
    }

    private void showSubmitDialog(BillData map) {
        // Once the bill status contains the posted marker, the draft option is left out.
        boolean draftStatus = map.getBundle2().getString("单据状态", "").contains("已过账");
        ArrayAdapter<LabeledItem> adapter = new ArrayAdapter<>(context, android.R.layout
            .simple_list_item_single_choice, android.R.id.text1);
        // Runs when the dialog is confirmed or a stored default applies. With no selection it only
        // resets idle; otherwise it starts submit in the selected mode.
        DialogInterface.OnClickListener handler = (dialog, which) -> {
            if (selectedOption == null) {
                idle = true;
                return;
            }
            submit(map, selectedOption.owner);
        };

        // Refunds get draft, save-order and optionally local options. Type 1002 gets submit and
        // optionally local. All other bills get draft, post, post-and-print and optionally local.
        // The local option appears only offline or for multi-unit bills; an unposted online
        // single-unit sale shows three options.
        if (map.isRefund() || map.getOrderType() == 1002) {
            if (map.isRefund()) {
                if (!draftStatus) {
                    adapter.add(new LabeledItem(SubmitMode.DRAFT, "保存草稿"));
                }
                adapter.add(new LabeledItem(SubmitMode.BILL_SUBMIT, "保存订单"));
                if (BaseApplication.isOffMode() || map.isMultiUnit()) {
                    adapter.add(new LabeledItem(SubmitMode.LOCAL_DRAFT, "保存本地"));
                }
            } else {
                adapter.add(new LabeledItem(SubmitMode.BILL_SUBMIT, "提交"));
                if (BaseApplication.isOffMode() || map.isMultiUnit()) {
                    adapter.add(new LabeledItem(SubmitMode.LOCAL_DRAFT, "保存本地"));
                }
            }
        } else {
            if (!draftStatus) {
                adapter.add(new LabeledItem(SubmitMode.DRAFT, "保存草稿"));
            }
            adapter.add(new LabeledItem(SubmitMode.BILL_SUBMIT, "过账"));
            adapter.add(new LabeledItem(SubmitMode.SUBMIT_PRINT, "过账打印"));
            if (BaseApplication.isOffMode() || map.isMultiUnit()) {
                adapter.add(new LabeledItem(SubmitMode.LOCAL_DRAFT, "保存本地"));
            }
        }
        // A single option is preselected so it shows as checked and the service is built.
        // Otherwise getPosition(null) gives -1 and no row starts checked.
        if (adapter.getCount() == 1) {
            selectedOption = adapter.getItem(0);
            initService();
        }
        showSubmitChoice(adapter, adapter.getPosition(selectedOption), handler, map);
    }

    /**
     * Fetches the bill number with query 96, using the order type, barcode and user ID.
     */
    private Observable<BillData> loadPriceCheck(BillData map) {
        List<Object> list = new ArrayList<>();
        list.add(map.getOrderType());
        list.add(map.getBarcode());
        list.add(BaseApplication.getUserID());
        Observable<SqlDataResponse> validator =
            service.querySqlDataWithParams(BaseApplication.getUID() + "/" + BaseApplication.getBookName(), 96, new ParamsRequestBody(list));
        return validator.map((Function<SqlDataResponse, BillData>) response -> {
            // The first row's bill number becomes the order number. An empty response is accepted
            // only when the bill already has a PovName; otherwise the chain fails.
            if (!response.isEmpty()) {
                List<Map<String, String>> mapList = response.toMapList();
                map.setOrderno(BillUtils.toStringOrEmpty(mapList.get(0).get("单据编号")));
            } else if (map.getPovName().isEmpty()) {
                throw new IllegalStateException("提取提取编号未能成功");
            }
            return map;
        });
    }

    public SubmitMode getSubmitMode() {
        // Null before any option has been chosen.
        return selectedOption == null ? null : selectedOption.owner;
    }

    public boolean isIdle() {
        return idle;
    }

    public boolean isLocalDraft() {
        // Throws NullPointerException when nothing has been selected yet.
        return selectedOption.owner == SubmitMode.LOCAL_DRAFT;
    }

    private Observable<BillData> syncBackupAccounts(BillData map) {
        return Observable.just(map)
            .flatMap((Function<BillData, ObservableSource<? extends BillData>>) bill -> {
                // Runs only for bills with a positive count that are not local drafts. Each backup
                // account is matched against the payment list.
                if (bill.hasPositiveCount() && !isLocalDraft()) {
                    List backupAccounts = bill.getBundleValue(List.class, bill.getBundle2(), "backUpAccount");
                    List<Map<String, String>> accountSet = bill.getPaymentList();
                    if (backupAccounts != null) {
                        for (Object fromAccountObj : backupAccounts) {
                            Map<String, String> fromAccount = (Map) fromAccountObj;
                            boolean reusePayment = false;
                            for (Map<String, String> toAccount : accountSet) {
                                // A match needs the same account ID, a payment ListID of at least
                                // 0, and the same PayType. The first match gets ListID "1" and the
                                // search stops.
                                if (BillUtils.toStringOrEmpty(fromAccount.get("Act_ID")).equals(toAccount.get("账户ID"))
                                    && CommonUtils.toInt(toAccount.get("ListID")) >= 0
                                    && CommonUtils.toInt(fromAccount.get("PayType")) == CommonUtils.toInt(toAccount.get("PayType"))) {
                                    reusePayment = true;
                                    toAccount.put("ListID", "1");
                                    break;
                                }
                            }
                            // An unmatched backup entry is given ListID "-1" and appended to the
                            // payment list. For example, a backup for account 5 with no payment
                            // row for account 5 is added as a new row marked -1.
                            if (!reusePayment) {
                                fromAccount.put("ListID", "-1");
                                accountSet.add(fromAccount);
                            }
                        }
                    }
                }
                return Observable.just(bill);
            });
    }

    public void setSelectedOption(LabeledItem selectedOption) {
        // Changing the option always rebuilds the data provider, so the next query uses the
        // matching model.
        this.selectedOption = selectedOption;
        initService();
    }

    /**
     * Shows the conflicting serial rows in a table. The keys give the column names, and at least
     * three are read.
     */
    private void showConflictDialog(List<Map<String, String>> mapList, String[] keys) {
        TableAdapter adapter = new TableAdapter(context) {
            @Override
            public void bindRow(RowHolder holder, int position) {
                Map<String, String> map = (Map) getItem(position);
                if (map == null) {
                    return;
                }
                // Key 1 goes to the first visible cell, key 0 to the second and key 2 to the
                // third. The remaining cells are hidden.
                holder.accountNo.setText(map.get(keys[1]));
                holder.comp.setText(map.get(keys[0]));
                holder.col1.setText(map.get(keys[2]));
                holder.col2.setVisibility(View.GONE);
                holder.col3.setVisibility(View.GONE);
                holder.accountName.setVisibility(View.GONE);
                holder.col4.setVisibility(View.GONE);
                holder.todaySales.setVisibility(View.GONE);
                holder.priceRate.setVisibility(View.GONE);
            }

            @Override
            public void updateHeader(String[] keys) {
                super.updateHeader(keys);
                headerCells[1].setText(keys[1]);
                headerCells[2].setText(keys[0]);
                headerCells[3].setText(keys[2]);
                // The first header cell is hidden to match the hidden row cell, and header cells 1
                // to 3 mirror the row order.
                headerCells[0].setVisibility(View.GONE);

            }
        };
        View content = LayoutInflater.from(context).inflate(R.layout.bluetoothlist, null);
        content.setPadding(0, 0, 0, 0);
        ListView listView = content.findViewById(R.id.listView);
        adapter.setColumnDivisor(4);
        adapter.attachListView(listView, false);
        listView.setAdapter(adapter);
        adapter.addAll(mapList);
        adapter.updateHeader(keys);

        ViewGroup listContainer = (ViewGroup) listView.getParent();
        View headerContainer = content.findViewById(R.id.relativeLayout);
        content.findViewById(R.id.progressBar).setVisibility(View.GONE);
        headerContainer.setBackgroundColor(Color.parseColor("#ff1ea1fd"));
        // Moves the header out of its original spot to the top of the list's parent, so it sits
        // above the rows.
        listContainer.removeView(headerContainer);
        listContainer.addView(headerContainer, 0);

        TextView title = content.findViewById(R.id.textView);
        title.setTextColor(Color.WHITE);
        title.setText("商品序列号冲突");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable; the only way out is the confirm button, whose null listener just closes
        // the dialog.
        builder.setCancelable(false);
        builder.setView(content);
        builder.setPositiveButton(context.getString(R.string.confirm), null);
        builder.show();
    }

    /**
     * Called once per finished attempt through finishSubmit. The bill is null on most failure
     * paths. In the success path the third argument carries the audit-complete result from a
     * BillResponse, or true otherwise.
     */
    abstract public void onSubmitFinished(boolean success, String message, boolean shouldRetry, BillData bill);

    private void finishSubmit(boolean success, String message, boolean shouldRetry, BillData bill) {
        // Idle is reset before the callback, so the subclass may start another submit from inside
        // it.
        idle = true;
        onSubmitFinished(success, message, shouldRetry, bill);
        ((BaseActivity) context).setAddToTop(true);
    }

    /**
     * SneakyThrows lets a JSONException from parsing the index payload escape without a throws
     * clause.
     */
    @SneakyThrows
    private void handleErrorCode(final String message, D1_Data item, BillData params) {
        // Maps a server error code to an action. -302 prompts for a cost price, -10015 shows
        // serial conflicts, and -5002/-5003 hand off to permissionChecker. Listed codes show a
        // table. Any other code ends with the message plus the code, so message "x" and code -1
        // give "x:code -1".
        int code = item.getCode();
        String indexJson = BillUtils.toStringOrEmpty(item.getIndex());
        DialogInterface.OnClickListener confirmHandler = null;
        String[] keys = null, titles = null;
        String title = "虚拟库存提示";
        // 按服务器返回的错误码整理提示内容
        switch (code) {
            case -302:
                if (!CommonUtils.isTrue(permissionChecker.getConfigMap().get("查看成本权限"))) {
                    finishSubmit(false, "需要录入成本价，但您没有成本查看权限， 操作中止！", false, null);
                    return;
                }
                // When the index is an Integer, that row is tried first, falling back to index1 -
                // 1. Otherwise only index1 - 1 is used, so index1 = 3 targets row 2.
                if (item.getIndex() instanceof Integer && params.hasPositiveCount() && params.getItemCount() > 0) {
                    if (!promptCostForIndex((Integer) item.getIndex(), params)) {
                        promptCostForIndex(item.getIndex1() - 1, params);
                    }
                } else {
                    promptCostForIndex(item.getIndex1() - 1, params);
                }
                return;
            case -10015:
                // Both outcomes end with the same serial-error message. The error path also shows
                // the conflict table first.
                Disposable disposable = checkSerialNumbers(params).subscribe(
                    (Consumer<BillData>) t -> finishSubmit(false, "序列号错误，请修改后重试", false, null),
                    (Consumer<Throwable>) t -> finishSubmit(false, "序列号错误，请修改后重试", false, null));
                ((BaseActivity) context).wrapDisposable(disposable);
                return;
            case -10241:
                // Keys are JSON field names in the index payload, and titles are their labels at
                // the same positions. Each key needs a title at its index. toArray allocates a
                // larger array when the list is longer than the array passed in.
                keys = Arrays.asList("Prod_Code", "Prod_Name", "DW_Name", "Prod_Price",
                    "Prod_Number", "FYMoney", "YFMoney").toArray(new String[5]);
                titles = Arrays.asList("商品编码", "商品名称", "单位", "单价", "数量", "应计成本费用", "运费税金").toArray(new String[5]);
                title = "提示:运费税金大于成本费用!";
                break;
            case -10215:
                keys = Arrays.asList("Prod_Name", "Stor_Name", "DisPrice", "pDW_Name", "Remark",
                    "CostPrice").toArray(new String[6]);
                titles = Arrays.asList("商品名称", "仓库", "单价", "单位", "备注", "历史最高价").toArray(new String[6]);
                title = "提示:高于历史最高进价";
                break;
            case -10205:
                keys = Arrays.asList("Prod_Name", "Stor_Name", "DisPrice", "CostPrice").toArray(new String[4]);
                titles = Arrays.asList("商品名称", "仓库", "折后单价", "最近进价").toArray(new String[4]);
                title = "提示:商品价格高于设定价格,不允许过账!";
                break;
            case -10188:
                keys = Arrays.asList("Prod_Name", "Stor_Name", "DisPrice", "Remark",
                    "CostPrice").toArray(new String[5]);
                titles = Arrays.asList("商品名称", "仓库", "单价", "备注", "最低售价").toArray(new String[5]);
                title = "提示:低于最低售价";
                break;
            case -10016:
                keys = Arrays.asList("Prod_Code", "Prod_Name", "ProdNumber", "SerialNOCount").toArray(new String[4]);
                titles = Arrays.asList("商品编码", "商品名称", "商品数量", "序列号数量").toArray(new String[4]);
                title = "提示:严格序列号管理商品数量必须等于序列号数量！";
                break;
            case -5005:
                keys = Arrays.asList("Prod_Code", "Prod_Name", "BillSN", "Prod_DDNum", "BillNum").toArray(new String[5]);
                titles = Arrays.asList("商品编码", "商品名称", "原单编号", "未执行数量", "单据数量").toArray(new String[5]);
                title = "提示:超过原单可执行数量!";
                break;
            case -5007:
                keys = Arrays.asList("Prod_Code", "Prod_Name", "Stor_Name", "Ss_Name", "DW_Name", "StorNum", "BillNum").toArray(new String[7]);
                titles = Arrays.asList("商品编码", "商品名称", "仓库", "货位", "单位", "虚拟库存数量", "单据数量").toArray(new String[7]);
                // The continue button is offered only when the virtual-stock control flag is true.
                // Pressing it sets stockNumConf to 1 and resubmits in the same mode; otherwise the
                // handler stays null.
                if (CommonUtils.isTrue(permissionChecker.getConfigMap().get("虚拟库存控制方式"))) {
                    confirmHandler = (dialog, which) -> {
                        params.getBundle2().putInt("stockNumConf", 1);
                        submit(params, selectedOption.owner);
                    };
                }
                break;
            case -5004:
                keys = Arrays.asList("Prod_Code", "Prod_Name", "SrcBillSN", "SrcProdNumber",
                    "ProdNumberUsable", "ProdNumber").toArray(new String[6]);
                titles = Arrays.asList("商品编码", "商品名称", "原单编号", "原单数量", "可执行数量", "单据数量").toArray(new String[6]);
                title = "提示:超过原单可执行数量!";
                break;
            case -5003:
            case -5002:
                // Status 1 sets TeamNo or DZSign to 1, depending on showSysCost, and resubmits.
                // Status 0 means cancelled. Any other status ends with a message chosen by
                // showSysCost and isWeighed.
                permissionChecker.setOnResult((status, showSysCost) -> {
                    if (status == 1) {
                        params.getBundle2().putInt(showSysCost ? "TeamNo" : "DZSign", 1);
                        submit(params, selectedOption.owner);
                    } else if (status == 0) {
                        finishSubmit(false, "提交流程已被取消！", false, null);
                    } else if (showSysCost) {
                        finishSubmit(false, params.isWeighed() ? "你没有低于最低售价过账权限"
                            : "销售单保存业务草稿时低于最低售价不允许保存", false, null);
                    } else {
                        finishSubmit(false, "提交未成功！", false, null);
                    }
                    return null;
                });
                // The second argument is true only for -5002, and the raw index JSON is passed on
                // for display.
                permissionChecker.checkInfo(params, code == -5002, indexJson);
                return;
            case -5001:
                keys = Arrays.asList("Prod_Code", "Prod_Name", "Stor_Name", "Ss_Name", "DW_Name", "StorNum", "BillNum").toArray(new String[7]);
                titles = Arrays.asList("商品编码", "商品名称", "仓库", "货位", "单位", "库存数量", "单据数量").toArray(new String[7]);
                title = "库存提示";
                break;
            default:
                finishSubmit(false, message + ":code " + code, false, null);
                return;
        }
        // Reached only by the table cases. The index JSON must be an array of objects, and
        // getString throws JSONException if a listed key is missing.
        if (!BillUtils.isEmptyValue(keys)) {
            List<Map<String, String>> mapList = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(indexJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                Map<String, String> map = new HashMap<>();
                JSONObject obj = jsonArray.getJSONObject(i);
                for (int j = 0; j < keys.length; j++) {
                    map.put(titles[j], obj.getString(keys[j]));
                }
                mapList.add(map);
            }
            // Cancelling finishes with a cancelled message. The confirm handler is null except in
            // the -5007 case.
            permissionChecker.showListDialog(titles, mapList, title, confirmHandler,
                (dialog, which) -> finishSubmit(false, "单据提交已取消", false, null));
        }
    }

    /**
     * 按行号提示录入成本价，找不到对应商品时返回false
     */
    private boolean promptCostForIndex(int id, BillData bill) {
        // The index counts sub items first and goods items after them. With 4 sub items and 2
        // goods items, id 5 prompts goods item 1 and id 6 returns false. Idle is reset in every
        // case.
        boolean injectedMode = false;
        if (bill.getSubItems()
            .size() > id) {
            DialogUtils.showToast(context, "请输入成本价");
            promptCost(bill.getSubItems()
                .get(id), bill);
            injectedMode = true;
        } else if (!bill.getGoodsItems().isEmpty()) {
            id = id - bill.getSubItems().size();
            if (id < bill.getGoodsItems().size()) {
                DialogUtils.showToast(context, "请输入成本价");
                promptCost(bill.getGoodsItems()
                    .get(id), bill);
                injectedMode = true;
            }
        }
        idle = true;
        return injectedMode;
    }

    public void submit(BillData bill, SubmitMode value) {
        switch (value) {
            // The cache modes inflate the order menu only to get its MenuItem, then pass it to the
            // activity's onOptionsItemSelected. idle stays untouched.
            case SAVE_CACHE:
                PopupMenu menu = new PopupMenu(context, new TextView(context));
                menu.inflate(R.menu.menu_bill_order);
                ((Activity) context).onOptionsItemSelected(menu.getMenu()
                    .findItem(R.id.saveLocal));
                break;
            case LOAD_CACHE:
                PopupMenu menu2 = new PopupMenu(context, new TextView(context));
                menu2.inflate(R.menu.menu_bill_order);
                ((Activity) context).onOptionsItemSelected(menu2.getMenu()
                    .findItem(R.id.loadLocal));
                break;
            default:
                // The checker is rebuilt when it is missing or built for another order type. Once
                // its config loads, submit is entered again; a load failure finishes with an
                // error.
                if (permissionChecker == null || permissionChecker.getPriceGroup() != bill.getOrderType()) {
                    permissionChecker = new PriceWarningDialog(context, bill.getOrderType());
                    permissionChecker.loadConfig((done) -> {
                        if (done) {
                            submit(bill, value);
                        } else {
                            finishSubmit(false, "获取权限失败", false, null);
                        }
                        return null;
                    });
                    return;
                }
                // orderNo is captured before the chain because the cost prompt reads it later.
                idle = false;
                orderNo = bill.getPovName();
                ((BaseActivity) context).showLoading();
                bill.setSubmit(value == SubmitMode.BILL_SUBMIT
                    || value == SubmitMode.SUBMIT_PRINT);// 过账
                // Order of steps: validate and trim IDs on an io thread, then fetch the number,
                // member info, points, backup accounts and serial check. The bill is posted on io,
                // photos are uploaded, and the result is handled on the main thread. Each step
                // depends on bundle data set by the earlier ones.
                Disposable disposable = Observable.just(bill)
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .map((Function<BillData, BillData>) bill1 -> {// 检测权限,离线模式下clearlistId
                        validatePermissions(bill1);
                        if (bill1.isMultiUnit() && !isLocalDraft()) {
                            clearListIds(bill1);
                        }
                        return bill1;
                    })
                    .flatMap((Function<BillData, ObservableSource<BillData>>) bill1 -> {
                        ((BaseActivity) context).setFilterVisible(false);
                        // 需要时获取单据编号
                        if (value != SubmitMode.LOCAL_DRAFT && (bill1.getReGetNo2() || bill1.getPovName()
                            .isEmpty())) {
                            return loadPriceCheck(bill1);
                        } else {
                            return Observable.just(bill1);
                        }
                    })
                    .flatMap((Function<BillData, ObservableSource<BillData>>) bill1 -> {// 根据卡号查找营业信息
                        // Member info is loaded only once per bill, while the attributes are still
                        // empty. wrapWithPointsRule needs them.
                        if (!bill1.getMemberCardNo()
                            .isEmpty() && bill1.getAttributes()
                            .isEmpty()) {
                            return loadBillDetails(bill1);// 返回的是营业信息
                        } else {
                            return Observable.just(bill1);
                        }
                    })
                    .flatMap((Function<BillData, ObservableSource<BillData>>) map -> wrapWithPointsRule(map))// 积分计算
                    .flatMap((Function<BillData, ObservableSource<BillData>>) map -> syncBackupAccounts(map))
                    .flatMap((Function<BillData, ObservableSource<BillData>>) map -> checkSerialNumbers(map))// 序列号校验
                    .reduce((first, second) -> first)
                    .toObservable()
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .flatMap((Function<BillData, ObservableSource<Pair<Boolean, Object>>>) param -> submitBill(param))
                    .flatMap((Function<Pair<Boolean, Object>, ObservableSource<Pair<Boolean, Object>>>) responseI -> {
                        if (responseI.getFirst()) {
                            int billId;
                            if (responseI.getSecond() instanceof BillResponse) {
                                BillResponse result = (BillResponse) responseI.getSecond();
                                Result billStatus = result.getResult();
                                // A positive O_BillID inside Result wins; otherwise the top-level
                                // BillID is used. For example, O_BillID 0 and BillID 57 give 57.
                                if (billStatus.getO_BillID() <= 0) {
                                    billId = result.getBillID();
                                } else {
                                    billId = billStatus.getO_BillID();
                                }
                            } else {
                                NormalBillResp result = (NormalBillResp) responseI.getSecond();
                                billId = result.getBillID();
                            }
                            bill.setOrderid(billId);
                            // Photos upload only when a positive ID exists. reduce waits for every
                            // merged upload to complete, then the original response is passed on
                            // unchanged.
                            if (billId > 0 && !bill.getBillPhotos2().isEmpty()) {
                                List<Observable<Boolean>> uploaders = new ArrayList<>();
                                for (String path : bill.getBillPhotos2()) {
                                    File file = new File(path);
                                    Observable<Boolean> req = uploadImage(file, bill);
                                    uploaders.add(req);
                                }
                                return Observable.merge(uploaders)
                                    .reduce((first, second) -> first)
                                    .toObservable()
                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .flatMap((Function<Boolean, ObservableSource<Pair<Boolean, Object>>>) r -> Observable.just(responseI));
                            }
                        }
                        return Observable.just(responseI);
                    })
                    .reduce((first, second) -> first)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnEvent((r, e) -> ((BaseActivity) context).dismissLoading())
                    .subscribe(responseI -> {
                        // finishSubmit reports success when the bill ID is positive. A
                        // BillResponse also sets the order number from O_BillSN and passes the
                        // audit-complete flag.
                        if (responseI.getFirst()) {
                            int billId;
                            String mess;
                            boolean success = true;
                            if (responseI.getSecond() instanceof BillResponse) {
                                BillResponse result = (BillResponse) responseI.getSecond();
                                Result billStatus = result.getResult();
                                if (billStatus.getO_BillID() <= 0) {
                                    billId = result.getBillID();
                                } else {
                                    billId = billStatus.getO_BillID();
                                }
                                bill.setOrderno(billStatus.getO_BillSN());
                                mess = billStatus.getMess();
                                success = billStatus.get审核完成() == 1;
                            } else {
                                NormalBillResp result = (NormalBillResp) responseI.getSecond();
                                billId = result.getBillID();
                                mess = result.getResult();
                            }
                            bill.setOrderid(billId);
                            finishSubmit(billId > 0, mess, success, bill);
                        } else {
                            FailedBillResponse resp = (FailedBillResponse) responseI.getSecond();
                            // Only the first D1_Data entry is handled. Without one, the failure
                            // ends with the server's Result text.
                            if (resp.getD1_Data() != null) {
                                handleErrorCode(resp.getResult(), resp.getD1_Data()
                                    .get(0), bill);
                            } else {
                                finishSubmit(false, resp.getResult(), false, bill);
                            }
                        }
                    }, err -> {
                        // Any exception thrown earlier in the chain ends here, reporting its
                        // message with a null bill.
                        err.printStackTrace();
                        finishSubmit(false, err.getMessage(), false, null);
                    }, ((BaseActivity) context)::dismissLoading);
                ((BaseActivity) context).wrapDisposable(disposable);
        }
    }

    private Observable<Boolean> uploadImage(File file, BillData bill) {
        // The image name is the file name up to its first dot. The second field is the item count,
        // negated when the file is missing, so 3 items with an existing file give "3".
        int lenIndex = file.getName()
            .indexOf(".");
        BillImage image = new BillImage(String.valueOf(BaseApplication.getUserID()),
            BillUtils.toStringOrEmpty(bill.getItemCount() * (file.exists() ? 1 : -1)),
            BillUtils.toStringOrEmpty(bill.getOrderType()),
            file.getName()
                .substring(0, lenIndex), String.valueOf(file.length()),
            "", "Android");
        return service.uploadBillImage(BaseApplication.getUID() + "/" + BaseApplication.getBookName(), image, new FileRequestBody(file))
            .map((Function<BaseResponse, Boolean>) BaseResponse::requireSuccess)
            .map((Function<Boolean, Boolean>) b -> file.delete())
            .onErrorResumeNext((Function<Throwable, ObservableSource<Boolean>>) throwable -> Observable.create(emitter -> {
                // On failure a dialog asks whether to retry. Retry calls uploadImage again and
                // forwards its outcome. The other button emits true, letting the merged uploads
                // finish.
                DialogUtils.showConfirmDialogFlag(context,
                    BillUtils.concatAll(new Serializable[]{"图片", lenIndex, throwable.getMessage(), "上传失败,是否重试?"}),
                    (dialog, button) -> {
                        Disposable disposable = uploadImage(file, bill).subscribe((Consumer<Boolean>) b -> {
                            emitter.onNext(b);
                            emitter.onComplete();
                        }, (Consumer<Throwable>) emitter::onError);
                        ((BaseActivity) context).wrapDisposable(disposable);
                    }, (dialog, button) -> {
                        emitter.onNext(true);
                        emitter.onComplete();
                    }, false);
            }));
    }

    private void promptCost(GoodsItem item, BillData bill) {
        // The prompt names the current order number and the item's remark.
        String msg = BillUtils.concatAll(new String[]{"请输入", orderNo, "的商品成本价(基本单位)\":", item.getRemark(), "”"});
        DialogUtils.showTextInputDialog(context, msg, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, false, (string, isCancel) -> {
            if (isCancel) {
                finishSubmit(false, "单据需要录入成本价，提交失败", false, null);
            } else {
                // A true result from the check means the input was rejected, so the same prompt
                // opens again.
                if (CommonUtils.checkNumberLimitDefault(string, context, true)) {
                    promptCost(item, bill);
                } else {
                    // A valid value is scaled to BillUtils.scale and marked with iscost "1". The
                    // bill is then resubmitted in the selected mode.
                    item.set成本价(CommonUtils.toScaledBigDecimal(string, BillUtils.scale)
                        .doubleValue());
                    item.put("iscost", "1");
                    submit(bill, selectedOption.owner);
                }
            }
        });
    }

    public void restoreFromBundle(Bundle outState) {
        // Restores the order number and rebuilds the bill from a copy of the bundle, then offers
        // the submit choice again.
        orderNo = outState.getString("orderno");
        showSubmitDialog(new BillData(new Bundle(outState)));
    }

    private void showSubmitChoice(ArrayAdapter<LabeledItem> adapter, int selected, DialogInterface.OnClickListener onDone, BillData map) {
        // The defaultSubmit preference is 1-based per order type; 0 means always ask. A value of 2
        // picks the option at index 1 and confirms it without showing a dialog, passing a null
        // dialog to the handler.
        int defaultOption = PreferenceHelper.getBookPreferences(context, map.getOrderType())
            .getInt("defaultSubmit", 0);
        if (defaultOption > 0) {
            selectedOption = adapter.getItem(defaultOption - 1);
            initService();
            onDone.onClick(null, defaultOption - 1);
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setSingleChoiceItems(adapter, selected, (dialog1, which) -> {
                selectedOption = adapter.getItem(which);
                initService();
            });
            dialog.setPositiveButton("确定", onDone);
            // Both the cancel button and cancelling the dialog reset idle, since no chain starts.
            dialog.setNegativeButton("取消", (dialog1, which) -> idle = true);
            dialog.setOnCancelListener(dialog1 -> idle = true);
            dialog.show();
        }
    }

}
