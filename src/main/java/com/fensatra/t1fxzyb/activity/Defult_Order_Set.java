/*
 * Lets the user pick and keep default values for new orders: customer, trading partner, inbound
 * and outbound warehouse, staff member, department, pay and income accounts, and a default number.
 * Saved defaults are read from user preferences as one JSON string and shown on the screen in
 * bindViews. Each field opens a picker with startActivityForResult. onActivityResult then writes
 * the picked values into the shared orderJson and onto the matching label. orderJson and the
 * number are written back to preferences in onDestroy, so edits are only saved when the activity
 * is destroyed.
 */
package com.fensatra.t1fxzyb.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fensatra.light.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ListParcelable;
import utils.PreferenceHelper;

/**
 * 开单默认设置
 */

public class Defult_Order_Set extends BaseActivity implements View.OnClickListener {
    /**
     * Labels for the picked values; each shows "请选择" when its default is empty or has been reset.
     */
    private TextView outStoreText, inStoreText, departText,
            purchaseText, customerText, handinText, payAccountText, incomeAccText;
    private EditText defaultNum;
    /**
     * Holds every saved default and its ids under fixed keys. It stays null when no JSON was
     * stored or parsing failed, until onActivityResult or reset creates it.
     */
    private JSONObject orderJson;
    private SharedPreferences preferences;

    /**
     * Wires click handlers and fills the labels from saved preferences. It also installs the focus
     * listener that normalizes the default number. It must run after the layout is set, which
     * onCreate does by calling it last.
     */
    private void bindViews() {
        handinText = findViewById(R.id.handin);
        departText = findViewById(R.id.depart);
        customerText = findViewById(R.id.customertext);
        purchaseText = findViewById(R.id.puchasetext);
        inStoreText = findViewById(R.id.comestock);
        outStoreText = findViewById(R.id.outstoretext);
        payAccountText = findViewById(R.id.payaccounttext);
        incomeAccText = findViewById(R.id.incomeacctext);
        defaultNum = findViewById(R.id.defaultnum);
        findViewById(R.id.reset).setOnClickListener(this);
        handinText.setOnClickListener(this);
        departText.setOnClickListener(this);
        customerText.setOnClickListener(this);
        purchaseText.setOnClickListener(this);
        inStoreText.setOnClickListener(this);
        outStoreText.setOnClickListener(this);
        incomeAccText.setOnClickListener(this);
        payAccountText.setOnClickListener(this);
        preferences = PreferenceHelper.getUserPreferences(this);
        String orderInfo = preferences.getString("defultset", null);
        // A key is only shown when it is present. Absent keys keep the layout's own label text,
        // and present but empty values show the placeholder.
        if (!TextUtils.isEmpty(orderInfo)) {
            JSONTokener tokener = new JSONTokener(orderInfo);
            try {
                orderJson = new JSONObject(tokener);
                if (orderJson.has("payaccount"))
                    payAccountText.setText(BillUtils.isEmptyValue(orderJson
                            .getString("payaccount")) ? "请选择" : orderJson
                            .getString("payaccount"));
                if (orderJson.has("inaccount"))
                    incomeAccText.setText(BillUtils.isEmptyValue(orderJson
                            .getString("inaccount")) ? "请选择" : orderJson
                            .getString("inaccount"));
                if (orderJson.has("instore"))
                    inStoreText.setText(BillUtils.isEmptyValue(orderJson
                            .getString("instore")) ? "请选择" : orderJson
                            .getString("instore"));
                if (orderJson.has("outstore"))
                    outStoreText.setText(BillUtils.isEmptyValue(orderJson
                            .getString("outstore")) ? "请选择" : orderJson
                            .getString("outstore"));
                if (orderJson.has("handin"))
                    handinText.setText(BillUtils.isEmptyValue(orderJson
                            .getString("handin")) ? "请选择" : orderJson
                            .getString("handin"));
                // A stored department equal to "其他部门" is shown as the placeholder, but the stored
                // value itself is kept unchanged.
                if (orderJson.has("depart"))
                    departText.setText(BillUtils.isEmptyValue(orderJson
                            .getString("depart")) ? "请选择" : orderJson
                            .getString("depart").replace("其他部门", "请选择"));
                if (orderJson.has("customer"))
                    customerText.setText(BillUtils.isEmptyValue(orderJson
                            .getString("customer")) ? "请选择" : orderJson
                            .getString("customer"));
                if (orderJson.has("purchase"))
                    purchaseText.setText(BillUtils.isEmptyValue(orderJson
                            .getString("purchase")) ? "请选择" : orderJson
                            .getString("purchase"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This local shadows the field of the same name, so the field is reached through
        // this.defaultNum below.
        String defaultNum = preferences.getString("defaultnum", null);
        if (!TextUtils.isEmpty(defaultNum)) {
            this.defaultNum.setText(defaultNum);
        }
        // Normalizes the number when the field loses focus. If checkNumberLimitDefault returns
        // true, the text is cleared. Otherwise the value is cut to 15 characters and at most 8
        // decimals when its precision exceeds 14, or is formatted to scale 8. Example:
        // "1.23456789012345678" has precision 18, the first 15 characters are "1.2345678901234"
        // with scale 13, and cutting at indexOf('.') + 9 = 10 gives "1.23456789".
        this.defaultNum.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                if (CommonUtils.checkNumberLimitDefault(this.defaultNum.getText().toString(), Defult_Order_Set.this, true)) {
                    this.defaultNum.setText("");
                } else {
                    if (CommonUtils.toBigDecimal(this.defaultNum.getText().toString()).precision() > 14) {
                        String str = this.defaultNum.getText().toString().substring(0, 15);
                        if (CommonUtils.toBigDecimal(str).scale() > 8) {
                            // Keeps the dot plus 8 digits after it.
                            str = str.substring(0, str.indexOf('.') + 9);
                        }
                        this.defaultNum.setText(str);
                    } else {
                        this.defaultNum.setText(CommonUtils.formatMoneyScale(this.defaultNum.getText().toString(), 8));
                    }
                }
            }
        });
    }

    /**
     * Routes each picker result by result code, then by request code, into orderJson and the
     * matching label. Request codes come from onClick: 2 customer, 3 partner, 4 inbound store, 5
     * outbound store, 6 pay account, 7 income account, 0 staff and department.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Created before checking data, so even a cancelled pick leaves a non-null object that
        // onDestroy will save.
        if (orderJson == null)
            orderJson = new JSONObject();
        if (null != data) {
            Bundle extras = data.getExtras();
            if (null != extras)
                switch (resultCode) {
                    // Request code 2 writes the customer keys, including settlement unit. Any
                    // other request code with result 1 writes the partner keys.
                    case 1:
                        try {
                            if (requestCode == 2) {
                                orderJson.put("customer", extras.getString("名称"));
                                orderJson.put("customerid", extras.getString("往来单位ID"));
                                orderJson.put("customercode", extras.getString("往来单位编码"));
                                orderJson.put("settleid", extras.getString("结算单位ID"));
                                orderJson.put("settle", extras.getString("结算单位名称"));
                                customerText.setText(extras.getString("名称"));
                                // The address falls back to an empty string when the extra is
                                // absent, unlike the other keys.
                                orderJson.put("customeradd", extras.getString("联系人地址", ""));
                            } else {
                                orderJson.put("purchase", extras.getString("名称"));
                                orderJson.put("purchaseid", extras.getString("往来单位ID"));
                                orderJson.put("purchasecode", extras.getString("往来单位编码"));
                                purchaseText.setText(extras.getString("名称"));
                                orderJson.put("purchaseadd", extras.getString("联系人地址", ""));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Request code 4 sets the inbound warehouse; any other code sets the outbound
                    // one. The location flag is stored as a boolean via CommonUtils.isTrue.
                    case 62:
                        try {
                            if (requestCode == 4) {
                                orderJson.put("instore", extras.getString("名称"));
                                orderJson.put("instoreid", extras.getString("仓库ID"));
                                orderJson.put("in_hw", CommonUtils.isTrue(extras.get("货位管理")));
                                inStoreText.setText(extras.getString("名称"));
                            } else {
                                orderJson.put("outstore", extras.getString("名称"));
                                orderJson.put("outstoreid", extras.getString("仓库ID"));
                                orderJson.put("out_hw", CommonUtils.isTrue(extras.get("货位管理")));
                                outStoreText.setText(extras.getString("名称"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Picking a staff member also sets the department, but only when the returned
                    // department id parses to a number above zero. Otherwise the earlier
                    // department stays.
                    case 63:
                        try {
                            orderJson.put("handin", extras.getString("职员信息"));
                            orderJson.put("handinid", extras.getString("职员ID"));
                            orderJson.put("phone", extras.getString("联系电话"));
                            orderJson.put("tel", extras.getString("手机号"));
                            handinText.setText(extras.getString("职员信息"));
                            int did = CommonUtils.toInt(extras.getString("部门ID"));
                            if (did > 0) {
                                orderJson.put("depart", extras.getString("部门名称"));
                                orderJson.put("departid", extras.getString("部门ID"));
                                departText.setText(extras.getString("部门名称"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // The department id comes from the "s_ID" extra here, not from "部门ID" as in
                    // the staff case.
                    case 64:
                        try {
                            orderJson.put("depart", extras.getString("部门名称"));
                            orderJson.put("departid", extras.getString("s_ID"));
                            departText.setText(extras.getString("部门名称"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Only the first account in the returned list is used. Request code 6 fills
                    // the pay account; any other code fills the income account.
                    case 75:
                        try {
                            ListParcelable parcelable = (ListParcelable) data.getParcelableExtra("accounts");
                            if (!BillUtils.isEmptyValue(parcelable)) {
                                Map account = (Map) parcelable.getList().get(0);
                                if (requestCode == 6) {
                                    orderJson.put("payaccount", account.get("账户名称"));
                                    orderJson.put("payaccountid", account.get("账户ID"));
                                    payAccountText.setText((CharSequence) account.get("账户名称"));
                                } else {
                                    orderJson.put("inaccount", account.get("账户名称"));
                                    orderJson.put("inaccountid", account.get("账户ID"));
                                    incomeAccText.setText((CharSequence) account.get("账户名称"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
        }
    }

    /**
     * Clearing focus first makes the number field's focus listener run its normalization before
     * the activity closes and onDestroy saves the text.
     */
    @Override
    public void onBackPressed() {
        if (defaultNum.findFocus() != null) {
            defaultNum.findFocus().clearFocus();
        }
        super.onBackPressed();
    }

    /**
     * Starts the picker for the clicked field with the request code that onActivityResult uses to
     * tell same-typed results apart. Reset only clears the in-memory state and labels; it is saved
     * on destroy.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.customertext:
                intent = new Intent(this, Customer_Manage.class);
                intent.putExtra("Custchoice", true);
                intent.putExtra("title", "客户列表");
                // Customers and partners open the same list, told apart by custtype 3 and 4 and by
                // request codes 2 and 3.
                intent.putExtra("custtype", 3);
                intent.putExtra("includestop", 0);
                startActivityForResult(intent, 2);
                break;
            case R.id.puchasetext:
                intent = new Intent(this, Customer_Manage.class);
                intent.putExtra("Custchoice", true);
                intent.putExtra("title", "往来单位列表");
                intent.putExtra("custtype", 4);
                intent.putExtra("includestop", 0);
                startActivityForResult(intent, 3);
                break;
            case R.id.handin:
                intent = new Intent(this, EDchoiceActivility.class);
                intent.putExtra("callno", 63);
                intent.putExtra("title", "职员选择列表");
                intent.putExtra("includestop", 0);
                // Staff and department both use request code 0. Their results are told apart by
                // result codes 63 and 64.
                startActivityForResult(intent, 0);
                break;
            case R.id.depart:
                intent = new Intent(this, EDchoiceActivility.class);
                intent.putExtra("callno", 64);
                intent.putExtra("title", "部门选择列表");
                intent.putExtra("includestop", 0);
                startActivityForResult(intent, 0);
                break;
            case R.id.comestock:
                intent = new Intent(this, EDchoiceActivility.class);
                intent.putExtra("callno", 62);
                intent.putExtra("title", "入库仓库选择");
                intent.putExtra("includestop", 0);
                startActivityForResult(intent, 4);
                break;
            case R.id.outstoretext:
                intent = new Intent(this, EDchoiceActivility.class);
                intent.putExtra("callno", 62);
                intent.putExtra("title", "出库仓库选择");
                intent.putExtra("includestop", 0);
                startActivityForResult(intent, 5);
                break;
            case R.id.payaccounttext:
                intent = new Intent(this, AccountChoose.class);
                // Pay and income accounts differ by ordertypeid and payorin, and return on request
                // codes 6 and 7.
                intent.putExtra("ordertypeid", 100);
                intent.putExtra("departid", 0);
                intent.putExtra("payorin", 1);
                startActivityForResult(intent, 6);
                break;
            case R.id.incomeacctext:
                intent = new Intent(this, AccountChoose.class);
                intent.putExtra("ordertypeid", 101);
                intent.putExtra("departid", 0);
                intent.putExtra("payorin", 0);
                startActivityForResult(intent, 7);
                break;
            case R.id.reset:
                // A fresh object means every key is gone, so onDestroy saves "{}" instead of
                // leaving old values.
                orderJson = new JSONObject();
                payAccountText.setText("请选择");
                incomeAccText.setText("请选择");
                inStoreText.setText("请选择");
                outStoreText.setText("请选择");
                customerText.setText("请选择");
                purchaseText.setText("请选择");
                handinText.setText("请选择");
                departText.setText("请选择");
                defaultNum.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These base-class flags are set before bindViews and presumably read by BaseActivity;
        // their effect is not shown here.
        titleText = "开单默认";
        actionVisible = false;
        titleClickable = false;
        bindViews();
    }

    /**
     * Saving here means nothing is written if the process is killed before destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences.Editor edit = preferences.edit();
        if (orderJson != null)
            edit.putString("defultset", orderJson.toString());
        // A value equal to zero, including one CommonUtils.toBigDecimal gives for empty text, is
        // saved as an empty string. Any other value is saved formatted to 8 decimal places.
        edit.putString("defaultnum", CommonUtils.toBigDecimal(defaultNum.getText().toString()).doubleValue() == 0 ? "" : CommonUtils.formatMoneyScale(CommonUtils.toBigDecimal(defaultNum.getText().toString()), 8));
        edit.apply();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.defult_order);
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setToolbar(toolbar);
    }
}
