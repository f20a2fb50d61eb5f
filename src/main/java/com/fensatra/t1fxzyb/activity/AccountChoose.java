/*
 * Lets the user pick one or more payment accounts, or expense subjects when started for an expense
 * bill, and returns them to the caller. loadAccounts queries rows using the intent extras, appends
 * them to allAccounts and copies the amounts of caller-supplied accounts onto matching rows.
 * onDataLoaded then shows them through refreshList, which filters for multi mode. In single mode a
 * row tap returns that row at once. In multi mode rows are checked and given amounts, and the
 * action button validates and returns every checked row. Each row map keeps its selection under
 * "clk" and its amount under "支付金额".
 */
package com.fensatra.t1fxzyb.activity;

import static utils.BillUtils.concatAll;
import static utils.BillUtils.isEmptyValue;
import static utils.CommonUtils.checkNumberLimitDefault;
import static utils.CommonUtils.formatMoneyDefault;
import static utils.CommonUtils.isTrue;
import static utils.CommonUtils.toBigDecimal;
import static utils.CommonUtils.toInt;

import adapters.DataAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fensatra.light.R;

import api.ParamsRequestBody;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import utils.ConfigLoader;
import utils.DialogUtils;
import utils.ListParcelable;

public class AccountChoose extends BaseListActivity2 {

    /**
     * The rows shown are the same map objects held in allAccounts, so checkbox and amount edits
     * write straight into them.
     */
    private DataAdapter<Map<String, String>> adapter;

    private int orderTypeId = 1;
    private int paymentType = 0;

    private int departId = 0;

    /**
     * Set from the "查看金额权限" config entry; when false the balance is shown as "***".
     */
    private boolean amountVisible = false;

    /**
     * multiChoice shows the row checkboxes; multiMode also shows amount inputs, filters the list
     * and stops row taps from returning. In multi-account mode the two are always toggled
     * together.
     */
    private boolean multiChoice = false;
    private boolean multiMode = false;

    /**
     * Whether the caller allows multi-account mode; only then is the mode toggle shown.
     */
    private boolean multiAccount = false;

    private boolean fyBill = false;


    /**
     * Next page to request; it is advanced only after a non-empty load.
     */
    private int pageIndex = 1;
    /**
     * Accounts passed in by the caller; their amounts and checked state are copied onto loaded
     * rows with the same account ID.
     */
    private List<Map<String, String>> selectedAccounts = new ArrayList<>();
    /**
     * Every row loaded so far, across all pages, in load order.
     */
    private List<Map<String, String>> allAccounts = new ArrayList<>();

    private void loadAccounts() {


        final List<Object> paramList = new ArrayList<>();

        // Expense subjects send 20, the current page, -1 and the user ID. Accounts send order
        // type, payment direction, department and the user ID.
        if (fyBill) {

            paramList.add(20);
            paramList.add(pageIndex);
            paramList.add(-1);
            paramList.add(BaseApplication.getUserID());
        } else {

            paramList.add(orderTypeId);
            paramList.add(paymentType);
            paramList.add(departId);
            paramList.add(BaseApplication.getUserID());
        }


        // Query 126 serves expense subjects and 75 serves accounts; both are scoped to the UID and
        // book name.
        loadingCanceller.querySqlDataWithParams(BaseApplication.getUID() + "/" + BaseApplication.getBookName(), fyBill ? 126 : 75, new ParamsRequestBody(paramList))
                .map(s -> {

                    final List<Map<String, String>> all = s.toMapList();

                    // Rows are appended before the empty check, so each page adds to the earlier
                    // ones.
                    allAccounts.addAll(all);
                    final List<Map<String, String>> selected = selectedAccounts;

                    if (isEmptyValue(selected))
                        return s;

                    // carry the amounts of the previously chosen accounts over to the loaded ones
                    for (Map<String, String> origin : selected) {

                        for (Map<String, String> currentItem : all) {

                            // IDs are compared as integers, and break stops at the first loaded
                            // row that matches.
                            final int originId = toInt(origin.get("账户ID"));

                            if (originId == toInt(currentItem.get("账户ID"))) {
                                currentItem.put("支付金额", origin.get("支付金额"));
                                currentItem.put("clk", "1");
                                break;
                            }
                        }
                    }
                    return s;
                })
                .subscribe(sqlDataResponse -> {

                    onDataLoaded(sqlDataResponse.toMapList(), sqlDataResponse.getKeywords(), sqlDataResponse.isEmpty());

                }, e -> DialogUtils.showErrorToast(this, e)).isDisposed();
    }

    /**
     * Rebuilds the adapter contents from allAccounts. In multi mode it keeps only rows flagged
     * "允许多账户支付" or with account ID 56 or 57. For example, rows with ID 12 (flag false), 56, and 80
     * (flag true) leave 56 and 80.
     */
    private void refreshList() {

        if (multiMode) {

            final List<Map<String, String>> list1 = new ArrayList<>();


            for (Map<String, String> account : allAccounts) {

                int type = toInt(account.get("账户ID"));

                if (isTrue(account.get("允许多账户支付"))) {
                    list1.add(account);
                    continue;
                }
                if (type == 56 || type == 57) {
                    list1.add(account);
                }
            }

            adapter.setItems(list1);
        } else
            adapter.setItems(allAccounts);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchLayoutVisible = false;
        titleClickable = false;
        pullRefreshEnabled = false;


        // Missing extras fall back to 0 or false, replacing the field defaults.
        orderTypeId = getIntent().getIntExtra("ordertypeid", 0);

        departId = getIntent().getIntExtra("departid", 0);

        paymentType = getIntent().getIntExtra("payorin", 0);

        multiAccount = getIntent().getBooleanExtra("multiAccount", false);



        multiChoice = getIntent().getBooleanExtra("multiChoice", false);

        fyBill = getIntent().getBooleanExtra("isFyBill", false);

        actionIconRes = R.drawable.editok;

        final ConfigLoader configLoader = new ConfigLoader(this, "ordergoods");

        // The callback sets amountVisible, which bindHolder reads for every row it binds.
        configLoader.load(c -> amountVisible = c.get("查看金额权限"));


        // expense subjects are loaded page by page
        pullLoadEnabled = fyBill;

        if (fyBill) {

            titleText = "费用科目选择";
        } else {
            titleText = "账户选择";
        }


        // Binds one row: the checkbox from "clk", the code and name labels, and in multi mode an
        // amount field that writes back when it loses focus.
        adapter = new DataAdapter<Map<String, String>>(this) {
            @Override
            public int getLayoutId() {
                return R.layout.accountitem;
            }

            @Override
            public void bindHolder(ViewHolder holder, int position) {

                final Map<String, String> account = getItem(position);

                if (account == null)
                    return;

                final CheckBox checkBox = holder.findView(R.id.checked);

                final EditText money = holder.findView(R.id.inputMoney);
                final TextView accountNo = holder.findView(R.id.accountno);
                final TextView accountName = holder.findView(R.id.accountname);
                final TextView custom = holder.findView(R.id.accountmoney);


                checkBox.setVisibility(multiChoice ? View.VISIBLE : View.GONE);

                checkBox.setChecked(isTrue(account.get("clk")));

                // Flips the stored flag of this row's map; the checkbox itself already shows the
                // new state.
                checkBox.setOnClickListener(view -> {

                    final boolean checked = isTrue(account.get("clk"));

                    account.put("clk", String.valueOf(!checked));
                });


                // Expense rows show only code and name; the balance and amount fields are hidden.
                if (fyBill) {

                    accountNo.setText(concatAll("费用编码", ':', account.get("账户编码")));
                    accountName.setText(concatAll("费用名称", ':', account.get("账户名称")));

                    custom.setVisibility(View.GONE);
                    money.setVisibility(View.GONE);
                } else {

                    accountNo.setText(concatAll("账户编码", ":", account.get("账户编码")));
                    accountName.setText(concatAll("账户名称", ":", account.get("账户名称")));
                    custom.setText(concatAll("金额", ":", (amountVisible ? account.get("金额") : "***")));
                }

                if (multiMode) {
                    money.setVisibility(View.VISIBLE);
                    money.setText(account.get("支付金额"));

                    // Only order type 14 accepts a minus sign, matching the negative amounts
                    // allowed for it on submit.
                    if (orderTypeId == 14)
                        money.setKeyListener(DigitsKeyListener.getInstance("0123456789.-"));

                    money.setOnFocusChangeListener((view, hasFocus) -> {


                        // On focus loss the text is parsed, checked against the number limit,
                        // formatted and stored. A non-zero value checks the row and writes the
                        // formatted text back; zero unchecks it. For example, typing 12.5 stores
                        // the formatted amount and checks the row.
                        if (!hasFocus) {

                            final String input = ((TextView) view).getText().toString();

                            final BigDecimal value = toBigDecimal(input);

                            checkNumberLimitDefault(value, view.getContext(), true);

                            final String formatted = formatMoneyDefault(value);

                            account.put("支付金额", formatted);

                            if (value.doubleValue() != 0) {
                                account.put("clk", "1");
                                checkBox.setChecked(true);
                                ((EditText) view).setText(formatted);
                            } else {
                                account.put("clk", "0");

                                checkBox.setChecked(false);
                            }
                            checkBox.setFocusable(true);

                        } else {
                            // While editing, the field keeps focus and the checkbox is made
                            // unfocusable until editing ends.
                            view.setFocusable(true);
                            view.setFocusableInTouchMode(true);
                            view.requestFocus();

                            checkBox.setFocusable(false);
                        }


                    });
                } else
                    money.setVisibility(View.GONE);
            }
        };


        // The totalcount view is reused as a toggle labelled "多账户模式"; its checkbox icon mirrors
        // multiMode.
        if (multiAccount) {
            final TextView accountControl = findViewById(R.id.totalcount);

            final ViewGroup.LayoutParams layoutParams = accountControl.getLayoutParams();

            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;


            final ListParcelable<Map<String, String>> listParcelable = getIntent().getParcelableExtra("accounts");

            if (!isEmptyValue(listParcelable))
                selectedAccounts = listParcelable.getList();

            // Starts in multi mode only if the caller passed more than one account: two accounts
            // give multi mode with the checked icon, one gives single mode.
            multiMode = selectedAccounts.size() > 1;
            multiChoice = multiMode;

            if (multiMode)
                accountControl.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_box_black_24dp, 0);
            else
                accountControl.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_box_outline_blank_black_24dp, 0);


            accountControl.setLayoutParams(layoutParams);

            accountControl.setText("多账户模式");

            accountControl.setVisibility(View.VISIBLE);

            accountControl.setOnClickListener(view -> {


                // Each tap flips multi mode, syncs checkbox and action-button visibility,
                // refilters the list and redraws every row so amount fields appear or hide.
                multiMode = !multiMode;

                multiChoice = multiMode;
                actionVisible = multiMode;

                refreshList();
                updateActionButton();

                if (multiMode)
                    ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_box_black_24dp, 0);
                else
                    ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_box_outline_blank_black_24dp, 0);


                adapter.notifyDataSetChanged();
            });

        }

        // The submit button is shown only when rows can be checked.
        actionVisible = multiChoice;

        loadAccounts();
    }

    @Override
    public void loadContent() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void onItemClick(int position) {

        super.onItemClick(position);

        final Map<String, String> target = adapter.getItem(position);

        if (target == null)
            return;

        // In multi mode a tap does not return; rows are submitted through the action button
        // instead.
        if (multiMode)
            return;

        final List<Map<String, String>> list = new ArrayList<>();

        list.add(target);

        returnResult(list);
    }

    @Override
    protected void onLoadMore() {
        // Requests the page at pageIndex; its rows are appended to allAccounts.
        loadAccounts();
    }

    @Override
    protected void onActionViewClick() {

        super.onActionViewClick();

        clearFocusAndHideKeyboard();


        BigDecimal tatol = BigDecimal.ZERO;

        final List<Map<String, String>> list = new ArrayList<>();


        // Only rows currently in the adapter are read, so in multi mode filtered-out rows are
        // never returned, even if checked.
        final List<Map<String, String>> all = adapter.getItems();

        for (Map<String, String> item : all) {

            final boolean select = isTrue(item.get("clk"));

            if (!isTrue(select))
                continue;

            if (multiMode) {
                final double account = toBigDecimal(item.get("支付金额")).doubleValue();

                // Every chosen row needs a non-zero amount, positive unless the order type is 14.
                // The message names the row by its third column.
                if (account == 0 || (account < 0 && orderTypeId != 14)) {
                    DialogUtils.showToast(this, concatAll("请录入", item.get(adapter.getColumns()[2]), "的金额"));
                    return;
                }

                tatol = tatol.add(toBigDecimal(item.get("支付金额")));
                list.add(item);
            } else
                list.add(item);
        }

        // For order type 105 with a non-empty caller, the sum must equal "calculate" exactly, as
        // decimals. For example, 30.5 + 19.5 = 50.0 passes only if calculate is 50.0.
        if (orderTypeId == 105 && !(getIntent().getBooleanExtra("isEmpty", true)))
            if (tatol.compareTo(BigDecimal.valueOf(getIntent().getDoubleExtra("calculate", 0))) != 0) {
                DialogUtils.showToast(this, String.format(Locale.CHINA, "合计金额%s不等于%s", tatol, getIntent().getDoubleExtra("calculate", 0)));
                return;
            }

        returnResult(list);
    }

    /**
     * Sends the list as a ListParcelable under "accounts", plus the "multi" flag, with result code
     * 75, then closes. An empty list only shows a toast and keeps the screen open.
     */
    private void returnResult(final List<Map<String, String>> list) {

        if (list.isEmpty()) {
            DialogUtils.showToast(this, "请先选择账户");
            return;
        }


        final Intent intent = new Intent();
        final Bundle bundle = new Bundle();

        bundle.putParcelable("accounts", new ListParcelable<>(list));
        intent.putExtras(bundle);
        intent.putExtra("multi", multiMode);
        setResult(75, intent);
        finish();
    }


    @Override
    public void onDataLoaded(List<Map<String, String>> list, final String[] columns, boolean isEmpty) {
        super.onDataLoaded(list, columns, isEmpty);

        // An empty page leaves the list and pageIndex unchanged.
        if (isEmpty)
            return;

        adapter.setColumns(columns);
        refreshList();
        pageIndex++;
    }


}
