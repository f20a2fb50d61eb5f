/*
 * Shows a grid of bill types with the number of bills held in the offline database. Tapping a type
 * opens an offline list when permissions allow. The sync button opens a dialog choosing draft or
 * posted upload, and confirming fills pendingBills with stored bill IDs. uploadNextBill takes one
 * ID and uploadCurrentBill submits it; the BillSubmitter callback logs the result and calls
 * uploadNextBill again, so bills go up one after another until the queue is empty. Counts are then
 * reloaded, and again on each resume.
 */
package fragments;

import adapters.WarningGridAdapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bill.BillData;

import app.calc.BillSubmitter;
import app.calc.LabeledItem;
import app.calc.OrderDbHelper;

import com.fensatra.light.R;
import com.fensatra.goods.AppConfig;
import com.fensatra.t1fxzyb.activity.BaseApplication;
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity;

import entry.ShowItemKeys;

import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ConfigLoader;
import utils.ConfigLoader.PermissionCallback;
import utils.DialogUtils;

import views.ScrollTextView;

public class OrderSyncFragment extends Fragment implements View.OnClickListener {

    private OrderDbHelper offlineStore;

    private BillSubmitter uploader;

    /**
     * totalCount and successCount are reset for each sync; the failed count in the summary is
     * their difference.
     */
    private int totalCount = 0;

    private int successCount = 0;
    /**
     * Index of the dialog choice (0 draft, 1 posted); it also indexes BillSubmitter.SubmitMode
     * values, so both orders must match.
     */
    private int selectedTypeIndex = 0;

    /**
     * Queue of stored bill IDs for the current sync; while it still holds IDs, onClick refuses to
     * start another sync.
     */
    private Deque<String> pendingBills;

    private RecyclerView orderList;

    private WarningGridAdapter adapter;

    /**
     * ID and number of the bill being uploaded, read by the submit callback for logging and
     * marking.
     */
    private String currentOrderNo;

    private String currentBillId;

    private ScrollTextView resultView;

    private Map<String, Boolean> permissions = new HashMap<>();


    /**
     * Stops repeated taps from stacking upload dialogs; reset when the dialog is dismissed.
     */
    private boolean dialogShowing = false;

    public static Fragment newInstance() {
        return new OrderSyncFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Its callback drives the upload chain; a failed bill is logged and the chain still moves
        // on to the next one.
        uploader = new BillSubmitter(getActivity()) {
            @Override
            public void onSubmitFinished(boolean succeeded, String state, boolean alertOnFailure, BillData orderData) {
                if (succeeded) {
                    // Marks the stored bill as submitted, passing its line count and identifiers.
                    offlineStore.markSubmitted(Integer.toString(orderData.getItemCount()), currentBillId, false, orderData.getPovName(), orderData.getUUID2());
                    resultView.append(String.format("单据:%s%s\n", currentOrderNo, state));
                    successCount++;
                } else {
                    // A failed bill with lines is reported as a posting failure, otherwise as an
                    // upload failure.
                    if (orderData != null && orderData.getItemCount() > 0) {
                        resultView.append(String.format("%s:因%s过账失败\n", currentOrderNo, state));
                    } else {
                        resultView.append(String.format("%s上传失败:%s\n", currentOrderNo, state));
                    }
                }
                uploadNextBill();
            }
        };
        // offlineStore is created only when there is an offline database file. Otherwise it stays
        // null, and the later null checks treat that as having no offline bills.
        if (!BillUtils.isEmptyValue(BaseApplication.getFile())) {
            offlineStore = new OrderDbHelper(requireContext(), BaseApplication.getFile());
        }
        view.findViewById(R.id.sync).setOnClickListener(this);
        orderList = view.findViewById(R.id.order_list);
        resultView = view.findViewById(R.id.scrolResult);
        resultView.setMovementMethod(ScrollingMovementMethod.getInstance());
        loadOrderTypes();
    }

    private void loadOrderTypes() {
        adapter = new WarningGridAdapter();
        // Both permission groups go into one map, read later by the grid click handler.
        new ConfigLoader(getContext(), "model").load((PermissionCallback) perms -> permissions.putAll(perms));
        new ConfigLoader(getContext(), "ordergoods").load((PermissionCallback) perms -> permissions.putAll(perms));
        String[] orders = getResources().getStringArray(R.array.all_orders);
        // The set drops duplicate titles and keeps resource order; outside demo mode four bill
        // codes are removed.
        LinkedHashSet<String> all = new LinkedHashSet<>(Arrays.asList(orders));
        SparseIntArray orderCounts = offlineStore != null ? offlineStore.getOrdersCount() : null;
        if (!AppConfig.demoMode) {
            all.removeAll(Arrays.asList(new String[]{"ywxshh", "ckrkd", "ckckd", "xsddqcgzb"}));
        }
        for (String title : all) {
            String moduleName = BillUtils.getModuleMap().get(title);
            Integer typeId = BillUtils.getBillTypeMap().get(moduleName);
            // A title with no type ID looks up key 0; a type with no stored bills shows 0.
            int count = orderCounts == null ? 0 : orderCounts.get(typeId == null ? 0 : typeId, 0);
            adapter.add(new ShowItemKeys(4, moduleName));
            adapter.putCount(moduleName, String.valueOf(count));
        }
        orderList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        orderList.setAdapter(adapter);
        adapter.setOnItemClickListener((view1, position) -> {
            ShowItemKeys item = adapter.getItemOrNull(position);
            if (item == null) {
                return;
            }
            Intent intent = new Intent();
            String title = item.getTitleName();
            Map<String, Integer> billTypeMap = BillUtils.getBillTypeMap();
            // Types 5 and 6 need the module, dd and order-query permissions; other types need the
            // module and yw permissions.
            int orderType = CommonUtils.toInt(BillUtils.getBillTypeMap().get(title));
            boolean allow;
            if (orderType == 5 || orderType == 6) {
                allow = CommonUtils.isTrue(permissions.get(BillUtils.getModuleMap().get(title))) && CommonUtils.isTrue(permissions.get("dd")) && CommonUtils.isTrue(permissions.get("订单查询"));
            } else {
                allow = CommonUtils.isTrue(permissions.get(BillUtils.getModuleMap().get(title))) && CommonUtils.isTrue(permissions.get("yw"));
            }
            if (allow) {
                intent.setClass(getActivity(), BaseFragmentActivity.class);
                Bundle args = new Bundle();
                // Filters start empty and the offline flag is set.
                args.putString("startdate", "");
                args.putString("enddate", "");
                args.putString("ordertypename", item.getTitleName());
                args.putInt("ordertypeid", billTypeMap.get(item.getTitleName()));
                args.putString("orderno", "");
                args.putInt("staffid", 0);
                args.putInt("partnerid", 0);
                args.putInt("stockid", 0);
                args.putInt("isAidit", 0);
                args.putString("remark", "");
                args.putBoolean("offline", true);
                args.putString("title", BillUtils.concatAll(new String[]{item.getTitleName(), "列表"}));
                // Type 1002 opens OrderListFragment2, prepay types open BillAmountListFragment
                // with billState 0, and the rest open BaseListFragment2 with billState 2.
                if (orderType == 1002) {
                    intent.putExtra("className", OrderListFragment2.class.getCanonicalName());
                } else if (!BillUtils.isPrepayType(orderType)) {
                    args.putInt("billState", 2);
                    intent.putExtra("className", BaseListFragment2.class.getCanonicalName());
                } else {
                    args.putInt("billState", 0);
                    intent.putExtra("className", BillAmountListFragment.class.getCanonicalName());
                }
                intent.putExtras(args);
                startActivity(intent);
            } else {
                DialogUtils.showToast(getContext(), getString(R.string.author_forbidden));
            }
        });
    }

    private void uploadCurrentBill() {
        // The stored bundle is reused as bill data and a missing type counts as 1; submit is true
        // for type 1002 or when posted upload was chosen.
        Bundle order = offlineStore.getOrderById(currentBillId);
        int orderType = order.getInt("ordertypeid", 1);
        currentOrderNo = String.valueOf(order.get("orderno"));
        order.putBoolean("submit", orderType == 1002 || selectedTypeIndex != 0);
        resultView.append(String.format("开始上传单据:%s\n", currentOrderNo));
        BillData bill = new BillData(order);
        BillSubmitter.SubmitMode submitMode;
        // Prepay types always use BILL_SUBMIT, whatever was chosen in the dialog.
        if (BillUtils.isPrepayType(bill.getOrderType())) {
            submitMode = BillSubmitter.SubmitMode.BILL_SUBMIT;
        } else {
            submitMode = BillSubmitter.SubmitMode.values()[selectedTypeIndex];
        }
        uploader.submit(bill, submitMode);
    }

    private void uploadNextBill() {
        // Each call takes the next ID off the front; an empty queue ends the chain with a summary,
        // e.g. 成功8张,失败2张 for 10 bills with 8 successes.
        if (!pendingBills.isEmpty() && (currentBillId = pendingBills.pollFirst()) != null) {
            uploadCurrentBill();
        } else {
            resultView.append(String.format(Locale.CHINA, "同步完成:成功%d张,失败%d张\n", successCount, totalCount - successCount));
            refreshCounts();
        }
    }

    private void showUploadDialog() {
        if (dialogShowing)
            return;
        dialogShowing = true;
        String[] types = new String[]{"草稿", "过账单"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("选择上传单据类型");
        builder.setSingleChoiceItems(types, selectedTypeIndex, (dialog, which) -> {
            selectedTypeIndex = which;
        });
        builder.setPositiveButton("确定", (dialog, which) -> {
            // A missing offline store or an empty ID list ends here with a toast and nothing
            // uploaded.
            if (offlineStore == null || (pendingBills = offlineStore.getOrderIds()).isEmpty()) {
                DialogUtils.showToast(getActivity(), "暂时没有离线单据");
                return;
            }
            if (!pendingBills.isEmpty()) {
                totalCount = pendingBills.size();
                successCount = 0;
                // The chosen mode is handed to the uploader before the first bill starts.
                uploader.setSelectedOption(new LabeledItem(BillSubmitter.SubmitMode.values()[selectedTypeIndex], ""));
                uploadNextBill();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.setOnDismissListener(dialog -> dialogShowing = false);
        builder.show();
    }

    private void refreshCounts() {
        // offlineStore must not be null here; onResume checks it, and an upload chain starts only
        // after the store returned IDs.
        SparseIntArray orderCounts = offlineStore.getOrdersCount();
        for (String title : getResources().getStringArray(R.array.all_orders)) {
            String moduleName = BillUtils.getModuleMap().get(title);
            Integer typeId = BillUtils.getBillTypeMap().get(moduleName);
            int count = orderCounts.get(typeId == null ? 0 : typeId, 0);
            adapter.putCount(moduleName, String.valueOf(count));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sync) {
            if (BillUtils.isEmptyValue(pendingBills)) {
                showUploadDialog();
            } else {
                DialogUtils.createAlertDialog(getContext(), "单据已在上传处理中!", (DialogInterface.OnClickListener) null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_update, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts are read again each time the fragment resumes, e.g. after returning from an
        // opened list.
        if (offlineStore != null) {
            refreshCounts();
        }
    }
}
