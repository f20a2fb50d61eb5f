/*
 * Form screen for creating or editing one trading-partner record: a customer, a supplier, or both.
 * onCreate binds the views first, then sets up the spinners. In edit mode it fills the fields from
 * the launching intent's extras. In add mode it asks for the next free code once a category is
 * known, and picking a category through CustTypeChoose refreshes that code. The toolbar action
 * checks the input, builds an ordered parameter list and sends it through dataSubmitter. The
 * shared fields isNew, customerTypeId, selectedType and the two price indexes carry state from
 * setup and the listeners into that submit.
 */
package com.fensatra.t1fxzyb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fensatra.light.R;

import capture.DataCallback;
import capture.DataLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.text.Regex;

import utils.BillUtils;
import utils.PinyinHelper;
import utils.CommonUtils;
import utils.DataProviderFactory;
import utils.DialogUtils;

public class AddOrEditCustomer extends BaseActivity implements View.OnClickListener {

    /**
     * Decides whether the submit sends the existing record ID or -1, and whether the success toast
     * says add or edit.
     */
    private boolean isNew;

    private TextView categoryView;
    private EditText inStorePriceEdit;
    private EditText outStorePriceEdit;
    private EditText custNameEdit;
    private EditText custNoEdit;
    private EditText contactEdit;
    private EditText telEdit;
    private EditText addressEdit;
    private EditText goodsContact;
    private EditText goodsTel;
    private EditText postCode;
    private EditText goodsAddress;
    private EditText telPhone;
    private EditText shTel;
    private TextView outStorePriceText;
    private TextView inStoreLabel;
    private TextView priceRateLabel;
    private TextView outStoreLabel;
    private Spinner typeSpinner;
    private Spinner priceRateSpinner;
    private Spinner outPriceRateSpinner;

    /**
     * Category ID of the record. Edit mode reads it from the extras, and a category pick replaces
     * it. It is both the key for the next-code lookup and a submitted value.
     */
    private int customerTypeId;
    /**
     * Spinner positions, not rates. indexToPriceRate converts them to the rate codes that are
     * submitted.
     */
    private int inStorePriceIndex;
    private int outStorePriceIndex;
    private String selectedType;
    private Bundle extras;
    /**
     * Key names taken from the extras in edit mode only. The fixed positions, such as 0 for the ID
     * and 3 for the type, index into the extras, so the sender must keep that order.
     */
    private String[] keywords;
    private ArrayAdapter<String> typeAdapter;
    private Button moreInfoButton;
    private LinearLayout expandLayout;
    private DataLoader dataSubmitter;


    /**
     * Must run after bindViews, because it uses the bound views and extras. The type listener also
     * reaches into expandLayout, which stays usable after onCreate detaches it because the
     * reference is kept.
     */
    private void initSpinnersAndListeners() {
        typeAdapter = new ArrayAdapter<>(this,
                R.layout.spinneritem, R.id.textView,
                getResources().getStringArray(R.array.customer_type));
        ArrayAdapter<String> priceRateAdapter = new ArrayAdapter<>(this,
                R.layout.spinneritem, R.id.textView,
                getResources().getStringArray(R.array.price_rate));
        ArrayAdapter<String> outPriceRateAdapter = new ArrayAdapter<>(this,
                R.layout.spinneritem, R.id.textView,
                getResources().getStringArray(R.array.price_rate));

        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(
                    AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // selectedType holds the spinner's display text, and that text is what gets
                // submitted as the type.
                selectedType = typeAdapter.getItem(arg2);
                if (arg2 == 0) {// 客户
                    setStoreVisibility(View.GONE, View.VISIBLE);
                    expandLayout.findViewById(R.id.goodsaddres).setVisibility(View.VISIBLE);
                } else if (arg2 == 1) {// 供应商
                    setStoreVisibility(View.VISIBLE, View.GONE);
                    expandLayout.findViewById(R.id.goodsaddres).setVisibility(View.GONE);
                } else {// 两者
                    setStoreVisibility(View.VISIBLE, View.VISIBLE);
                    expandLayout.findViewById(R.id.goodsaddres).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        priceRateSpinner.setAdapter(priceRateAdapter);

        outPriceRateSpinner.setAdapter(outPriceRateAdapter);

        // The two rate listeners only record positions. Setting a selection during edit pre-fill
        // fires them, so the pre-filled rate reaches the submit.
        priceRateSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {
                        inStorePriceIndex = arg2;

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
        outPriceRateSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {
                        outStorePriceIndex = arg2;

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });

        moreInfoButton.setOnClickListener(this);
        // Only add mode lets the category be tapped. In edit mode the category text comes from the
        // extras and cannot be changed.
        if (getIntent().getBooleanExtra("isaddnew", false)) {
            isNew = true;
            categoryView.setOnClickListener(this);
            loadMaxCustomerCode();
        } else {
            isNew = false;
            // In edit mode both extras and the "keyword" array must be present, or the lookups
            // below fail.
            keywords = extras.getStringArray("keyword");
            custNameEdit.setText(extras.getString("名称"));
            custNoEdit.setText(extras.getString("编码"));
            categoryView.setText(extras.getString(keywords[17]));
            contactEdit.setText(extras.getString(keywords[4]));
            telEdit.setText(extras.getString(keywords[5]));
            addressEdit.setText(extras.getString(keywords[7]));

            goodsAddress.setText(extras.getString(keywords[12]));
            postCode.setText(extras.getString(keywords[15]));
            goodsContact.setText(extras.getString(keywords[11]));
            goodsTel.setText(extras.getString(keywords[13]));
            telPhone.setText(extras.getString(keywords[6]));
            shTel.setText(extras.getString(keywords[14]));
            if (!"".equals(extras.getString(keywords[16])) && !isNew) {
                customerTypeId = CommonUtils.toInt(extras.getString(keywords[16]));
            }
            // The stored type text picks the spinner position, and the type listener then shows
            // the matching price controls. An exact "供应商" match selects supplier, any text
            // containing "两者" selects both, and everything else falls to customer.
            if ("供应商".equals(extras.getString(keywords[3]))) {
                typeSpinner.setSelection(1);
                int inPriceRate_int = CommonUtils.toInt(extras.getString(keywords[20]));
                inStorePriceEdit.setText(extras.getString(keywords[22]));
                priceRateSpinner.setSelection(priceRateToIndex(inPriceRate_int));
            } else if (String.valueOf(extras.getString(keywords[3])).contains("两者")) {//两者
                typeSpinner.setSelection(2);
                outStorePriceEdit.setText(extras.getString(keywords[23]));
                int outPriceRate_int = CommonUtils.toInt(extras.getString(keywords[21]));
                outPriceRateSpinner.setSelection(priceRateToIndex(outPriceRate_int));

                inStorePriceEdit.setText(extras.getString(keywords[22]));
                int inPriceRate_int = CommonUtils.toInt(extras.getString(keywords[20]));
                priceRateSpinner.setSelection(priceRateToIndex(inPriceRate_int));
            } else {
                //客户
                outStorePriceEdit.setText(extras.getString(keywords[23]));
                int outPriceRate_int = CommonUtils.toInt(extras.getString(keywords[21]));
                outPriceRateSpinner.setSelection(priceRateToIndex(outPriceRate_int));
            }
        }

    }

    /**
     * Relies on the content view already being set when super.onCreate returns. goodsaddres is
     * looked up here while expandLayout is still attached, before onCreate removes it.
     */
    private void bindViews() {
        outStorePriceText = (TextView) findViewById(R.id.outstorepricetext);
        inStoreLabel = (TextView) findViewById(R.id.textView6);
        priceRateLabel = (TextView) findViewById(R.id.textView5);
        outStoreLabel = (TextView) findViewById(R.id.textView15);
        custNameEdit = (EditText) findViewById(R.id.custname);
        custNoEdit = (EditText) findViewById(R.id.custno);
        contactEdit = (EditText) findViewById(R.id.contact);
        telEdit = (EditText) findViewById(R.id.tel);
        addressEdit = (EditText) findViewById(R.id.address);
        typeSpinner = (Spinner) findViewById(R.id.type);
        categoryView = (TextView) findViewById(R.id.category);
        priceRateSpinner = (Spinner) findViewById(R.id.pricerate);
        inStorePriceEdit = (EditText) findViewById(R.id.instoreprice);
        outStorePriceEdit = (EditText) findViewById(R.id.outstoreprice);
        telPhone = (EditText) findViewById(R.id.telphone);
        shTel = (EditText) findViewById(R.id.shtel);
        moreInfoButton = (Button) findViewById(R.id.moreinfo);
        goodsContact = (EditText) findViewById(R.id.goodscontact);
        goodsTel = (EditText) findViewById(R.id.goodstel);
        postCode = (EditText) findViewById(R.id.postcode);
        goodsAddress = (EditText) findViewById(R.id.goodsaddress);
        outPriceRateSpinner = (Spinner) findViewById(R.id.outpricerate);
        expandLayout = (LinearLayout) findViewById(R.id.expandlayout);
        extras = getIntent().getExtras();

        // Posted so it runs after layout, when the spinner's measured height is known, which makes
        // the category box as tall as the type spinner.
        categoryView.post(() -> categoryView.setHeight(typeSpinner.getHeight()));
        // When focus leaves the field, an empty or over-10000 value is replaced with the
        // ten_thousands string. Both price fields use the same rule, which keeps most input within
        // the limit checked again on submit.
        inStorePriceEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (inStorePriceEdit.getText().toString().isEmpty() ||
                        CommonUtils.toBigDecimal(inStorePriceEdit.getText().toString()).doubleValue() > 10000) {
                    inStorePriceEdit.setText(R.string.ten_thousands);
                }
            }
        });
        outStorePriceEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (outStorePriceEdit.getText().toString().isEmpty() ||
                        CommonUtils.toBigDecimal(outStorePriceEdit.getText().toString()).doubleValue() > 10000) {
                    outStorePriceEdit.setText(R.string.ten_thousands);
                }
            }
        });
        // The two-argument getString returns "" when the key is missing. That keeps contains from
        // failing in add mode when no "类型" extra is sent.
        if (extras.getString("类型", "").contains("客户")) {
            findViewById(R.id.goodsaddres).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Requests the highest existing code under customerTypeId and writes the next one into the
     * code field. It runs when add mode starts and again after each category pick, so changing the
     * category regenerates the code.
     */
    private void loadMaxCustomerCode() {
        DataCallback callback = new DataCallback() {

            @Override
            public void onDataLoaded(List<Map<String, String>> data,
                                     String[] keyword, boolean isEmpty) {
                // A row is present only when isEmpty is false. With no max code yet, the code is
                // the parent code plus "001", so "01" gives "01001". Otherwise the next code
                // follows the current maximum.
                if (!isEmpty) {
                    String Result = data.get(0).get("最大编码");
                    if (BillUtils.isEmptyValue(Result)) {
                        String parentCode = data.get(0).get("父类编码");
                        custNoEdit.setText(String.format("%s001", parentCode));
                    } else {
                        // The maximum is passed as the fallback too, so a code whose last
                        // character is not a letter or digit is shown unchanged.
                        custNoEdit.setText(nextCode(Result, Result));
                    }
                }
            }

            @Override
            public void onError(String message, Exception e) {
                DialogUtils.showToast(AddOrEditCustomer.this, message);
            }
        };
        // loadingCanceller is inherited. The 1 and customerTypeId are passed along with request
        // 156 unchanged.
        loadingCanceller.requestObjects(callback,
                156,
                1,
                customerTypeId);
    }

    /**
     * resultCode 77 matches the "callno" extra given to CustTypeChoose in onClick. Any other
     * result, including a cancel, leaves the category and code as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 77) {
            categoryView.setText(data.getStringExtra("名称"));
            customerTypeId = CommonUtils.toInt(data.getStringExtra("往来单位ID"));
            loadMaxCustomerCode();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly. It closes only when the confirm dialog's button
        // is pressed.
        DialogUtils.showMessageDialog(this, "信息尚未提交，是否退出当前往来编辑页面?", (dialog, which) -> finish());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.category:
                Intent intent = new Intent(this, CustTypeChoose.class);
                intent.putExtra("title", "往来单位分类列表");
                intent.putExtra("callno", 77);
                startActivityForResult(intent, 0);
                break;
            case R.id.moreinfo:
                // Having a parent means the extra section is currently shown, so this toggle
                // removes it and puts it back. The view and its contents survive detachment, so
                // typed values are kept.
                if (expandLayout.getParent() != null) {
                    ((ViewGroup) expandLayout.getParent()).removeView(expandLayout);
                    moreInfoButton.setText("显示更多");
                } else {
                    ((ViewGroup) moreInfoButton.getParent()).addView(expandLayout, 2);
                    moreInfoButton.setText("收起");
                }

                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionIconRes = R.drawable.editok;
        filterVisible = false;
        titleText = getIntent().getStringExtra("title");
        titleClickable = false;
        actionVisible = true;

        // The submitter is created before bindViews, so it is ready before any action click.
        dataSubmitter = DataProviderFactory.createDataProvider(this, 1);

        bindViews();
        // After setup, the extra section is detached, so the screen opens collapsed and the first
        // moreinfo tap adds it back.
        initSpinnersAndListeners();

        ((ViewGroup) expandLayout.getParent()).removeView(expandLayout);

    }


    @Override
    protected void initLayout() {
        setContentView(R.layout.addnewcustomer);
    }

    @Override
    protected void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(toolbar);
    }

    /**
     * Checks run in a fixed order and the first failure shows a toast and returns without sending:
     * name, category, delivery address, then the two price limits. The server reads the parameter
     * list by position, so the order of add calls is part of the request format.
     */
    @Override
    protected void onActionViewClick() {

        String custno = custNoEdit.getText().toString().trim();
        String custname = custNameEdit.getText().toString().trim();
        String contact = contactEdit.getText().toString();
        String tel = telEdit.getText().toString();
        String address = addressEdit.getText().toString();
        if (TextUtils.isEmpty(custname)) {
            DialogUtils.showToast(this, "名称不能为空！");
            return;
        }
        if (TextUtils.isEmpty(categoryView.getText().toString())) {
            DialogUtils.showToast(this, "请先选择所属分类！");
            return;
        }

        // 收货信息已填写一部分但地址为空
        boolean addressMissing = BillUtils.isEmptyValue(goodsAddress.getText().toString()) &&
                !(BillUtils.isEmptyValue(goodsTel.getText().toString()) &&
                        BillUtils.isEmptyValue(postCode.getText().toString()) &&
                        BillUtils.isEmptyValue(goodsContact.getText().toString()));

        // Example: a delivery phone with an empty address fails, while all four delivery fields
        // left empty pass.
        if (addressMissing) {
            DialogUtils.showToast(this, "请先填写送/收货地址！");
            return;
        }
        List<Object> parameter = new ArrayList<>();
        parameter.add(73);
        parameter.add(custno);
        parameter.add(custname);
        parameter.add(selectedType);
        parameter.add(customerTypeId);
        parameter.add(indexToPriceRate(inStorePriceIndex));
        // The in-price limit is checked only after the rate has been added. The return discards
        // the partly built list, so nothing is sent.
        if (CommonUtils.toInt(inStorePriceEdit.getText().toString()) > 10000) {
            DialogUtils.showToast(this, "入库比率不能超过10000");
            return;
        }
        // An empty price field is sent as 100, not as an empty value.
        if (!TextUtils.isEmpty(inStorePriceEdit.getText().toString())) {
            parameter.add(CommonUtils.toBigDecimal(inStorePriceEdit.getText()
                    .toString()));
        } else {
            parameter.add(100);
        }
        parameter.add(indexToPriceRate(outStorePriceIndex));
        if (CommonUtils.toInt(outStorePriceEdit.getText().toString()) > 10000) {
            DialogUtils.showToast(this, "出库比率不能超过10000");
            return;
        }
        if (!TextUtils.isEmpty(outStorePriceEdit.getText().toString())) {
            parameter.add(CommonUtils.toBigDecimal(outStorePriceEdit
                    .getText().toString()));
        } else {
            parameter.add(100);
        }

        parameter.add(contact);
        parameter.add(tel);
        parameter.add(address);
        parameter.add(goodsAddress.getText().toString());
        parameter.add(postCode.getText().toString());
        parameter.add(goodsContact.getText().toString());
        parameter.add(goodsTel.getText().toString());
        // Edit mode sends the record ID read through keywords[0]. Add mode sends -1 in the same
        // slot.
        if (!isNew)
            parameter.add(CommonUtils.toInt((extras.getString(keywords[0]))));
        else
            parameter.add(-1);

        parameter.add(telPhone.getText().toString());
        parameter.add(shTel.getText().toString());
        // The name is upper-cased with the China locale before PinyinHelper converts it, and the
        // result is sent as its own parameter.
        parameter.add(new PinyinHelper(this).convert(custNameEdit
                .getText().toString().toUpperCase(Locale.CHINA)));
        parameter.add(BaseApplication.getUserID());
        parameter.add("Android");

        // The reply's first row holds a message under keyword[1]. It is always shown, prefixed
        // with "添加" or "编辑", but the screen closes with RESULT_OK only when the message contains
        // "成功". A reply with isEmpty set does nothing.
        DataCallback submitCallback = new DataCallback() {

            @Override
            public void onDataLoaded(List<Map<String, String>> data, String[] keyword,
                                     boolean isEmpty) {
                if (!isEmpty) {
                    Map<String, String> result = data.get(0);
                    DialogUtils.showToast(AddOrEditCustomer.this, (isNew ? "添加" : "编辑")
                            + result.get(keyword[1]));
                    if (result.get(keyword[1]).contains("成功")) {
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }

            @Override
            public void onError(String message, Exception e) {
                if (null != e)
                    e.printStackTrace();
                DialogUtils.showToast(AddOrEditCustomer.this, message);
            }
        };
        dataSubmitter.requestList(submitCallback, parameter);

    }

    /**
     * The first argument drives the four in-store controls and the second the four out-store
     * controls, so customer shows only out-store, supplier only in-store, and both shows all.
     */
    private void setStoreVisibility(int inVisibility, int outVisibility) {
        outStorePriceEdit.setVisibility(outVisibility);
        outStorePriceText.setVisibility(outVisibility);
        outStoreLabel.setVisibility(outVisibility);
        outPriceRateSpinner.setVisibility(outVisibility);
        inStorePriceEdit.setVisibility(inVisibility);
        inStoreLabel.setVisibility(inVisibility);
        priceRateLabel.setVisibility(inVisibility);
        priceRateSpinner.setVisibility(inVisibility);
    }

    // 末位字符加一，溢出时向前进位
    private String nextCode(String originCode, String originResult) {
        // A recursive carry. An empty code uses '>', which matches neither test, so the fallback
        // is returned. That is how a carry past the first character gets a new leading part: "1"
        // for digits, or the trimmed text for letters.
        char charAt;
        if (originCode.isEmpty()) {
            charAt = '>';
        } else {
            charAt = originCode.charAt(originCode.length() - 1);
        }
        // Used with Character.isDigit to decide whether the last character can be stepped.
        Regex regex = new Regex("[a-z||A-Z]");
        if (!Character.isDigit(charAt) && !regex.matches(String.valueOf(charAt))) {
            return originResult;
        } else {
            // Stepping past '9' or 'Z' gives a character that is not a digit or letter, which
            // starts the carry. For "0109", '9' becomes ':', so the prefix "010" steps to "011"
            // and '0' is appended, giving "0110". For "99", the fallback "1" ends up first, giving
            // "100".
            char addedOne = (char) (charAt + 1);
            if (!Character.isDigit(addedOne) && !regex.matches(String.valueOf(addedOne))) {
                return BillUtils.concatAll(new Serializable[]{
                        nextCode(originCode.substring(0, originCode.length() - 1), Character.isDigit(charAt) ? "1" :
                                originCode.substring(0, originCode.length() - 1)),
                        Character.valueOf(Character.isDigit(charAt) ? '0' :
                                Character.isUpperCase(charAt) ? 'A' : 'a')});
            } else {
                return originCode.substring(0, originCode.length() - 1) + addedOne;
            }

        }
    }

    /**
     * Maps a stored rate code to a spinner position. Codes up to 10 map to themselves, 21, 24 and
     * 25 map to positions 11 to 13, and any other code falls back to position 0.
     */
    private int priceRateToIndex(int priceRate) {
        if (priceRate <= 10) {
            return priceRate;
        } else if (priceRate == 21) {
            return 11;
        } else if (priceRate == 24) {
            return 12;
        } else if (priceRate == 25) {
            return 13;
        } else {
            return 0;
        }
    }

    /**
     * Inverse of priceRateToIndex for positions 0 to 13. For example, position 12 returns 24, so a
     * rate code survives the round trip from extras to spinner to submit.
     */
    private int indexToPriceRate(int index) {
        if (index <= 10) {
            return index;
        } else if (index == 11) {
            return 21;
        } else if (index == 12) {
            return 24;
        } else if (index == 13) {
            return 25;
        } else {
            return 0;
        }
    }

}
