/*
 * Collects a card number, card holder and phone number, checks the card number with the server,
 * and on success opens the member card result screen with all three values. A RESULT_OK reply from
 * that screen is passed up to this screen's caller with result code 300, and then this screen
 * closes.
 */
package com.fensatra.t1fxzyb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fensatra.light.R;

import capture.DataCallback;

import java.util.List;
import java.util.Map;

import utils.CommonUtils;
import utils.DialogUtils;

public class MemberShipCheck extends BaseActivity implements View.OnClickListener {

    private EditText cardHostInput;//持卡人
    private EditText cardNoInput;//卡号
    private EditText telephoneInput;//手机号

    /**
     * Routes both button clicks to this activity's onClick. The three inputs are read later by
     * onClick and by the request callback.
     */
    private void bindViews(){
        cardNoInput = findViewById(R.id.cardno);
        cardHostInput = findViewById(R.id.cardhost);
        telephoneInput = findViewById(R.id.telphone);
        Button confirm = findViewById(R.id.confirm);
        Button cancel = findViewById(R.id.cancle);

        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any child result that is RESULT_OK and carries extras is
        // forwarded with code 300. A RESULT_OK reply without extras leaves this screen open.
        if(resultCode == RESULT_OK){
            if(data.getExtras()== null){
                return;
            }
            this.setResult(300,data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancle:
                finish();
                break;
            case R.id.confirm:
                // Passes if any one field has text, for example only a phone number. When all
                // three are empty, the toast shows and no request is sent.
                if(cardNoInput.length() == 0 && cardHostInput.length() == 0 && telephoneInput.length() == 0){
                    DialogUtils.showToast(this,"必须输入卡号，持卡人，手机号中的其中一项");
                    return;
                }
                // Only the card number is sent, together with the departid extra (0 if absent) and
                // the current user id. Holder and phone are used only as extras for the next
                // screen.
                loadingCanceller.requestObjects(new DataCallback() {
                    @Override
                    public void onDataLoaded(List<Map<String, String>> data, String[] requestedColumns, boolean isEmpty) {
                        // Only the first row's result code is read. 1 opens the result screen and
                        // -1 shows that row's result message. Any other code, or an empty result,
                        // gives no visible response.
                        if(!isEmpty){
                            if(CommonUtils.toInt(data.get(0).get("结果编码")) == 1) {
                                Intent it = new Intent(MemberShipCheck.this, MemberShipResult.class);
                                it.putExtra("unit", "");
                                it.putExtra("cardno", cardNoInput.getText().toString());
                                it.putExtra("cardhost", cardHostInput.getText().toString());
                                it.putExtra("telphone", telephoneInput.getText().toString());
                                it.putExtra("ischoose", true);
                                // Order date and order type (default 1) are copied from the intent
                                // that started this screen.
                                it.putExtra("orderdate", getIntent().getStringExtra("orderdate"));
                                it.putExtra("ordertypeid", getIntent().getIntExtra("ordertypeid", 1));
                                startActivityForResult(it, 0);
                            }else if(CommonUtils.toInt(data.get(0).get("结果编码")) == -1){
                                DialogUtils.showToast(MemberShipCheck.this,data.get(0).get("结果信息"));
                            }
                        }
                    }

                    @Override
                    public void onError(String msg, Exception e) {
                        DialogUtils.showToast(MemberShipCheck.this,msg);
                    }
                },305, cardNoInput.getText().toString(), getIntent().getIntExtra("departid", 0),BaseApplication.getUserID());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText = "会员卡选择";
        actionVisible = false;
        bindViews();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_membership_check);
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setToolbar(toolbar);
    }
}
