/*
 * Shows one member card's details from the MapParcelable passed as the iteminfo extra, each as a
 * label, a colon and the map value. Filling waits for the ordergoods config to load, because its
 * 查看金额权限 flag decides whether the stored balance and total spent are shown as formatted money or
 * masked as ***.
 */
package com.fensatra.t1fxzyb.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.widget.TextView;

import com.fensatra.light.R;

import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ConfigLoader;
import utils.MapParcelable;

public class MemberShipDetail extends BaseActivity {

    /**
     * Looked up in onCreate but written only inside the config callback, so they keep the layout's
     * text until that callback runs.
     */
    TextView storedBalanceView;
    TextView totalTimesView;
    TextView totalAmountView;
    TextView cardNoView;
    TextView discountView;
    TextView cardNameView;
    TextView cardTypeView;
    TextView validityView;
    TextView holderView;
    TextView pointsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionVisible = false;
        titleClickable = false;
        titleText = "会员卡详情";

        cardNoView = findViewById(R.id.cardno);
        cardNameView = findViewById(R.id.cardtypeid);
        cardTypeView = findViewById(R.id.cardtype);
        validityView = findViewById(R.id.time);
        holderView = findViewById(R.id.cardhost);
        discountView = findViewById(R.id.discount);
        pointsView = findViewById(R.id.point);
        storedBalanceView = findViewById(R.id.cardmoney);//储值余额
        totalTimesView = findViewById(R.id.shoptime);//累计消费次数
        totalAmountView = findViewById(R.id.shopmoney);//累计消费金额

        new ConfigLoader(this,"ordergoods").load(config -> {
            // If the extra is missing or is not a MapParcelable, nothing is set and the layout
            // text stays. Keys absent from the map reach concatAll as null.
            Parcelable raw = getIntent().getParcelableExtra("iteminfo");
            if(raw instanceof MapParcelable){
                Map<String,String> item = ((MapParcelable) raw).getMap();
                cardNoView.setText(BillUtils.concatAll("会员卡卡号",':',item.get("卡号")));
                cardNameView.setText(BillUtils.concatAll("会员卡名称",':',item.get("名称")));
                cardTypeView.setText(BillUtils.concatAll("会员卡类型",':',item.get("会员卡类型")));
                validityView.setText(BillUtils.concatAll("有效期",':', item.get("有效期")));
                holderView.setText(BillUtils.concatAll("持卡人",':',item.get("持卡人")));
                discountView.setText(BillUtils.concatAll("有效折扣",':',item.get("有效折扣")));
                pointsView.setText(BillUtils.concatAll("有效积分",':',item.get("有效积分")));
                // Only this line and the total spent line depend on the permission flag. Other
                // values, including discount and points, are shown as they appear in the map, and
                // formatMoneyDefault runs only when the flag is true.
                storedBalanceView.setText(BillUtils.concatAll("储值余额",':',config.get("查看金额权限")?CommonUtils.formatMoneyDefault(item.get("储值余额")):"***"));
                totalTimesView.setText(BillUtils.concatAll("累计消费次数",':', item.get("累计消费次数")));
                totalAmountView.setText(BillUtils.concatAll("累计消费金额",':', config.get("查看金额权限")?CommonUtils.formatMoneyDefault(item.get("累计消费金额")):"***"));
            }
        });

    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_membership_detail);
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setToolbar(toolbar);
    }
}
