/*
 * Shows the header of one business document: an order, transfer, payment or similar, chosen by a
 * numeric type. onCreateView reads the type, draft flag, draft id and title from the fragment
 * arguments and binds the views. It then loads permissions from a ConfigLoader, and only inside
 * that callback either requests the detail row through a DataLoader or redraws a row restored from
 * saved state. showInfo builds each label from the keywords column-name array and the single row
 * map, then relabels, hides or inserts rows per document type. Taps on the contact card or the
 * clerk row open a popup whose items start SMS or dial intents for the customer or clerk numbers.
 * The row and the column names are saved in onSaveInstanceState and restored in onCreate, so a
 * recreated fragment redraws without fetching again.
 */
package fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.fensatra.light.R;
import com.fensatra.t1fxzyb.activity.BaseApplication;

import capture.DataLoader;
import capture.DataCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ConfigLoader;
import utils.DataProviderFactory;
import utils.DateFilterPopup;
import utils.DialogUtils;

/**
 * Acts as its own click listener, both for the two rows registered in bindViews and for the items
 * of the popup, which gets this fragment as listener in onResume.
 */
public class AuditFragment extends Fragment implements View.OnClickListener{
    private TextView docNo;
    private TextView docDate;
    private TextView deliveryDate;
    private TextView docAmount;
    private TextView storeName;
    private TextView payAccount;
    private TextView payMoney;
    private CardView custCard;
    private TextView vendorName;
    private TextView vendorNo;
    private TextView maker;
    private TextView vendorContact;
    private TextView vendorTel;
    private TextView salesName;
    private TextView salesTel;
    private TextView discount;
    private TextView company;
    private TextView vendorTelphone;
    private TextView salesTelphone;
    private TextView grossProfit;
    private TextView notes;
    private TextView additions;
    /**
     * Created in onCreateView only when arguments exist; fetchOrderDetail relies on that, since it
     * is called only from that branch.
     */
    private DataLoader dataLoader;
    /**
     * Selects both the branch of showInfo and, in the permission callback, whether cost permission
     * also applies; it keeps 0 when no arguments were given.
     */
    private int orderTypeId =0;
    /**
     * This default and the one on draftId are overwritten in onCreateView by Bundle.getInt, which
     * yields 0 for a missing key, so neither default survives once arguments exist.
     */
    private int isDraft = 0;
    private int draftId = 4;
    private String orderInfo;
    /**
     * Column names returned with the data; showInfo and onClick index them directly up to 27, so
     * the loader must supply at least 28 names or those reads throw.
     */
    protected String[] keywords;
    /**
     * Written only in the permission callback, before showInfo runs; when false, amount and price
     * values are replaced by "***".
     */
    private boolean canViewAmount;
    /**
     * Records which party the open popup belongs to: true after a tap on the contact card, false
     * after a tap on the clerk row. The phone and SMS branches read it to pick column 26 or 7
     * versus 27 or 11.
     */
    private boolean isCustomer = true;
    /**
     * Container into which the type 61 and type 14 branches insert extra rows by child index.
     */
    private LinearLayout orderLayout;
    /**
     * The single row being shown, keyed by column name; null until data arrives or is restored,
     * which the SMS and dial branches check before building intents.
     */
    private Map<String, String> info;
    /**
     * Recreated on every onResume, so a reference held from an earlier resume is not the one that
     * receives later clicks.
     */
    private DateFilterPopup popupManager;



    /**
     * 查询订单明细数据
     */
    private void fetchOrderDetail(){
        // Results arrive through this callback rather than as a return value, so everything that
        // depends on the row happens inside onDataLoaded.
        DataCallback callback = new DataCallback() {
            @Override
            public void onDataLoaded(List<Map<String, String>> data, String[] keywords, boolean isEmpty) {
                // With an empty result nothing is drawn and info stays null, which leaves the dial
                // and SMS branches doing nothing but closing the popup.
                if (!isEmpty){
                    AuditFragment.this.keywords = keywords;
                    // Only the first row is used even if the loader returns several.
                    info=data.get(0);
                    showInfo(info);
                    // Copies every column of the row into the fragment's own arguments as strings;
                    // the bundle is non-null here because this path is reached only from the
                    // arguments != null branch of onCreateView.
                    Bundle extra =AuditFragment.this.getArguments();
                    for (Map.Entry<String ,String> entry:info.entrySet()) {
                        extra.putString(entry.getKey(),entry.getValue());
                    }
                }
            }

            @Override
            public void onError(String message, Exception e) {

                // Loader failures are only reported as a toast; the views keep their layout
                // defaults.
                DialogUtils.showToast(getActivity(),message);
            }

        };
        // The request parameters are positional: the constant 57 first, then document type, draft
        // flag, draft id and the current user id, in this order.
        List<Object> params = new ArrayList<>();
        params.add(57);
        params.add(orderTypeId);
        params.add(isDraft);
        params.add(draftId);
        params.add(BaseApplication.getUserID());
        dataLoader.requestList(callback,params);
    }

    @Override
    public void onClick(View v) {
        // The card and clerk ids are registered in bindViews; the remaining ids belong to the
        // popup layouts and reach this method through popupManager.setClickListener.
        switch (v.getId()){
            case R.id.custcard:
                // The popcustomer layout is inflated before showing, so the popup always opens on
                // its first page regardless of what it showed last.
                popupManager.inflateLayout(getContext(),R.layout.popcustomer);
                isCustomer = true;
                popupManager.showAtAnchor(custCard);
                break;
            case R.id.clerklayout:
                popupManager.inflateLayout(getContext(),R.layout.popcustomer);
                isCustomer = false;
                // The clerk popup is anchored to the gross-profit view rather than to the tapped
                // row.
                popupManager.showAtAnchor(grossProfit);
                break;
            case R.id.tellayout:
                // Dismisses before inflating the phone layout, then reopens at the same anchor the
                // first page used, chosen again from isCustomer.
                popupManager.dismiss();
                popupManager.inflateLayout(getContext(),R.layout.poptelphone);
                if (isCustomer){
                    popupManager.showAtAnchor(custCard);
                }else {
                    popupManager.showAtAnchor(grossProfit);
                }
                break;
            case R.id.mmslayout:
                Intent intent_sms = null;
                if (info!=null){//发短信
                    intent_sms =  new Intent(Intent.ACTION_VIEW);
                    if (isCustomer){
                        // getFirstSegmentOr gets the mobile column first (26 for the customer) and
                        // the telephone column second (7) as fallback; the clerk branch below uses
                        // 27 and 11 the same way.
                        intent_sms.setData(Uri.parse(BillUtils.concatAll("smsto",':',CommonUtils.getFirstSegmentOr(info.get(keywords[26]),info.get(keywords[7])))));
                    }else {
                        intent_sms.setData(Uri.parse(BillUtils.concatAll("smsto",':',CommonUtils.getFirstSegmentOr(info.get(keywords[27]),info.get(keywords[11])))));

                    }
                    // Wrapping the intent in a chooser titled "请选择" lets the user pick the
                    // messaging app each time.
                    intent_sms = Intent.createChooser(intent_sms,"请选择");
                    if(null!=intent_sms)
                        startActivity(intent_sms);

                }
                // The popup is closed on this branch whether or not a message was started.
                popupManager.dismiss();
                break;
            case R.id.tel_layout:
                Intent intent = null;
                // Without a loaded row there is no number to dial, so the popup only closes;
                // keywords is also unset in that state.
                if (info == null) { popupManager.dismiss(); break; }
                if (isCustomer){//拨号
                    // ACTION_DIAL only opens the dialer with the number filled in; the tel_layout
                    // item uses the mobile columns, 26 for the customer and 27 for the clerk.
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse(BillUtils.concatAll("tel", ':', CommonUtils.getFirstSegment(info.get(keywords[26])))));
                }else {
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse(BillUtils.concatAll("tel", ':', CommonUtils.getFirstSegment(info.get(keywords[27])))));
                }
                intent = Intent.createChooser(intent,"请选择");
                if(null!=intent)
                    startActivity(intent);
                popupManager.dismiss();
                break;
            case R.id.phone_layout:
                Intent intent_Tel = null;
                if (info == null) { popupManager.dismiss(); break; }
                if (isCustomer){//拨号
                    // The phone_layout item dials the telephone columns instead, 7 for the
                    // customer and 11 for the clerk, again taking the first segment of the stored
                    // value.
                    intent_Tel = new Intent(Intent.ACTION_DIAL, Uri.parse(BillUtils.concatAll("tel", ':', CommonUtils.getFirstSegment(info.get(keywords[7])))));
                }else {
                    intent_Tel = new Intent(Intent.ACTION_DIAL, Uri.parse(BillUtils.concatAll("tel", ':', CommonUtils.getFirstSegment(info.get(keywords[11])))));
                }
                intent_Tel = Intent.createChooser(intent_Tel,"请选择");
                if(null!=intent_Tel)
                    startActivity(intent_Tel);
                popupManager.dismiss();
                break;
            default://占位
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring takes place before onCreateView, so a restored info makes the permission
        // callback redraw instead of fetching again.
        if (savedInstanceState!=null){
            keywords = savedInstanceState.getStringArray("keyword");
            // Without saved column names the saved row cannot be shown, so info is left null and a
            // fresh fetch follows.
            if (keywords == null)
                return;
            Serializable serializable = savedInstanceState.getSerializable("info");
            if (serializable != null)
                info = (Map<String, String>) serializable;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.auditfmmain, container, false);
        Bundle arguments = getArguments();
        // Without arguments no loader is created, no views are bound and nothing is loaded; the
        // bare inflated layout is returned.
        if (arguments!=null){
            // Argument keys are case-sensitive and must match the bundle passed to newInstance:
            // "isDraft", "ordertypeid", "DraftID", "Orderinfo".
            dataLoader = DataProviderFactory.createDataProvider(getActivity(),3);
            isDraft = arguments.getInt("isDraft");
            orderTypeId = arguments.getInt("ordertypeid");
            draftId = arguments.getInt("DraftID");
            orderInfo = arguments.getString("Orderinfo");
            // Views are bound before the permission load starts because the callback calls
            // showInfo, which writes into them.
            bindViews(root);
            ConfigLoader.PermissionCallback callback = permissions -> {
                // Amount permission decides first. For types 0, 3, 5, 61, 8 and 17 a granted
                // amount permission is then replaced by the cost permission. Example: type 3 with
                // amount true and cost false ends false, while type 1 with amount true stays true
                // whatever cost says.
                canViewAmount = permissions.get("查看金额权限");
                if ((orderTypeId == 0 || orderTypeId == 3 || orderTypeId == 5 || orderTypeId == 61 || orderTypeId == 8 || orderTypeId == 17) && canViewAmount) {
                    canViewAmount = permissions.get("查看成本权限");
                }
                // A row restored in onCreate is redrawn directly; otherwise the detail request is
                // made only after permissions are known, so masking is decided before anything is
                // shown.
                if (info ==null)
                    fetchOrderDetail();
                else
                    showInfo(info);
            };
            // Permissions come from the "ordergoods" configuration whatever the document type.
            ConfigLoader configLoader = new ConfigLoader(getActivity(), "ordergoods");
            configLoader.load(callback);
        }


        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new popup is created on each resume and given this fragment as listener, which is how
        // the popup's item ids reach onClick.
        popupManager = DateFilterPopup.create();
        popupManager.setClickListener(this);

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved together with the column names, since onCreate discards the row when the names are
        // missing.
        outState.putSerializable("info", (HashMap<String, String>) info);
        outState.putStringArray("keyword",keywords);
    }

    public void showInfo(Map<String,String> map){
        // Stores the map so onClick can read the phone columns later from the same row.
        this.info = map;
        // Most common rows use the column name itself as the label (keywords[3], [2], [8], [12],
        // [6], [7], [10]); others use fixed Chinese labels with values looked up by index.
        docNo.setText(BillUtils.concatAll(keywords[3], ":",map.get(keywords[3])));
        docDate.setText(BillUtils.concatAll(keywords[2], ":",map.get(keywords[2])));
        deliveryDate.setText(BillUtils.concatAll("到货日期",":",map.get(keywords[17])));
        // Amount masking: formatMoneyDefault is applied only when canViewAmount is true, otherwise
        // the literal "***" is shown.
        docAmount.setText(BillUtils.concatAll(keywords[8], ":",canViewAmount? CommonUtils.formatMoneyDefault(map.get(keywords[8])):"***"));
        storeName.setText(BillUtils.concatAll("仓库", ':',map.get(keywords[13])));
        maker.setText(BillUtils.concatAll(keywords[12],":",map.get(keywords[12])));
        discount.setText(BillUtils.concatAll("整单优惠", ':',canViewAmount?CommonUtils.formatMoneyDefault(map.get(keywords[18])):"***"));
        vendorContact.setText(BillUtils.concatAll(keywords[6], ":",map.get(keywords[6])));
        vendorTel.setText(BillUtils.concatAll(keywords[7], ":",map.get(keywords[7])));
        salesName.setText(BillUtils.concatAll(keywords[10], ":",map.get(keywords[10])));
        salesTel.setText(BillUtils.concatAll("电话", ':',map.get(keywords[11])));
        vendorTelphone.setText(BillUtils.concatAll("手机", ':',map.get(keywords[26])));
        salesTelphone.setText(BillUtils.concatAll("手机", ':',map.get(keywords[27])));
        notes.setText(BillUtils.concatAll("单据摘要", ':',map.get(keywords[15])));
        additions.setText(BillUtils.concatAll("附加说明", ':',map.get(keywords[16])));

        // The common text above is written first and each branch then overrides labels or
        // visibility for its type. Rows hidden here are not made visible again by this method,
        // except discount and custCard in some branches.
        switch (orderTypeId){
            case 0:
                // Type 0 takes account and amount from columns 24 and 25 with payment labels,
                // shows discount and hides the delivery date.
                payAccount.setText(BillUtils.concatAll("付款账户",':',map.get(keywords[24])));
                if (canViewAmount){
                    payMoney.setText(BillUtils.concatAll("付款金额",':', CommonUtils.formatMoneyDefault(map.get(keywords[25]))));
                }else{
                    payMoney.setText(BillUtils.concatAll("付款金额",':',"***"));
                }
                vendorName.setText(BillUtils.concatAll("供应商名称",':',map.get(keywords[5])));
                vendorNo.setText(BillUtils.concatAll("供应商编号",':',map.get(keywords[4])));
                discount.setVisibility(View.VISIBLE);
                deliveryDate.setVisibility(View.GONE);
                break;
            case 1:
                // Type 1 uses receipt and customer labels; the delivery-date row receives a text
                // but is then hidden.
                payAccount.setText(BillUtils.concatAll("收款账户",':',map.get(keywords[24])));
                if (canViewAmount){
                    payMoney.setText(BillUtils.concatAll("收款金额",':', CommonUtils.formatMoneyDefault(map.get(keywords[25]))));
                }else{
                    payMoney.setText(BillUtils.concatAll("收款金额",':',"***"));
                }
                vendorName.setText(BillUtils.concatAll("客户名称",':',map.get(keywords[5])));
                vendorNo.setText(BillUtils.concatAll("客户编号",':',map.get(keywords[4])));
                company.setText("客户信息");
                deliveryDate.setText(BillUtils.concatAll("交货日期",":",map.get(keywords[17])));
                discount.setVisibility(View.VISIBLE);
                deliveryDate.setVisibility(View.GONE);
                break;
            case 3:
                payAccount.setText(BillUtils.concatAll("收款账户",':',map.get(keywords[24])));
                if (canViewAmount){
                    payMoney.setText(BillUtils.concatAll("收款金额",':', CommonUtils.formatMoneyDefault(map.get(keywords[25]))));
                }else{
                    payMoney.setText(BillUtils.concatAll("收款金额",':',"***"));
                }
                vendorName.setText(BillUtils.concatAll("供应商名称",':',map.get(keywords[5])));
                vendorNo.setText(BillUtils.concatAll("供应商编号",':',map.get(keywords[4])));
                discount.setVisibility(View.VISIBLE);
                // Type 3 overrides the store with column 14 instead of column 13, which the common
                // part used.
                storeName.setText(BillUtils.concatAll("仓库",':',map.get(keywords[14])));
                deliveryDate.setVisibility(View.GONE);
                break;
            case 4:
                payAccount.setText(BillUtils.concatAll("付款账户",':',map.get(keywords[24])));
                if (canViewAmount){
                    payMoney.setText(BillUtils.concatAll("付款金额",':', CommonUtils.formatMoneyDefault(map.get(keywords[25]))));
                }else{
                    payMoney.setText(BillUtils.concatAll("付款金额",':',"***"));
                }
                vendorName.setText(BillUtils.concatAll("客户名称",':',map.get(keywords[5])));
                vendorNo.setText(BillUtils.concatAll("客户编号",':',map.get(keywords[4])));
                company.setText("客户信息");
                discount.setVisibility(View.VISIBLE);
                deliveryDate.setVisibility(View.GONE);
                break;
            case 5:
                // Types 5 and 6 leave the delivery date visible, type 6 relabelling it as 交货日期.
                payAccount.setText(BillUtils.concatAll("预付款账户",':',map.get(keywords[24])));
                if (canViewAmount){
                    payMoney.setText(BillUtils.concatAll("预付款金额",':', CommonUtils.formatMoneyDefault(map.get(keywords[25]))));
                }else{
                    payMoney.setText(BillUtils.concatAll("预付款金额",':',"***"));
                }
                vendorName.setText(BillUtils.concatAll("供应商名称",':',map.get(keywords[5])));
                vendorNo.setText(BillUtils.concatAll("供应商编号",':',map.get(keywords[4])));
                break;
            case 6:
                payAccount.setText(BillUtils.concatAll("预收款账户",':',map.get(keywords[24])));
                if (canViewAmount){
                    payMoney.setText(BillUtils.concatAll("预收款金额",':', CommonUtils.formatMoneyDefault(map.get(keywords[25]))));
                }else{
                    payMoney.setText(BillUtils.concatAll("预收款金额",':',"***"));
                }
                vendorName.setText(BillUtils.concatAll("客户名称",':',map.get(keywords[5])));
                vendorNo.setText(BillUtils.concatAll("客户编号",':',map.get(keywords[4])));
                deliveryDate.setText(BillUtils.concatAll("交货日期",":",map.get(keywords[17])));
                company.setText("客户信息");
                break;
            case 7:
                // Types 7 and 8 reuse the delivery-date row for column 9, formatted at
                // BillUtils.priceScale, and the maker row for column 0.
                deliveryDate.setText(BillUtils.concatAll(keywords[9], ":", CommonUtils.formatMoneyScale(map.get(keywords[9]), BillUtils.priceScale)));
                maker.setText(BillUtils.concatAll(keywords[0],":",map.get(keywords[0])));
                // The two store rows swap between types 7 and 8: here storeName shows column 14 as
                // 出库仓库, in type 8 it shows column 13 as 入库仓库.
                storeName.setText(BillUtils.concatAll("出库仓库", ':',map.get(keywords[14])));
                payAccount.setText(BillUtils.concatAll("入库仓库", ':',map.get(keywords[13])));
                payMoney.setVisibility(View.GONE);
                custCard.setVisibility(View.GONE);
                break;
            case 8:
                deliveryDate.setText(BillUtils.concatAll(keywords[9], ":", CommonUtils.formatMoneyScale(map.get(keywords[9]), BillUtils.priceScale)));
                maker.setText(BillUtils.concatAll(keywords[0],":",map.get(keywords[0])));
                storeName.setText(BillUtils.concatAll("入库仓库", ':',map.get(keywords[13])));
                payAccount.setText(BillUtils.concatAll("出库仓库", ':',map.get(keywords[14])));
                payMoney.setVisibility(View.GONE);
                custCard.setVisibility(View.GONE);
                break;
            case 9:
                // Types 9 and 10 only hide the party card, payment rows and delivery date, leaving
                // the common rows as drawn.
                custCard.setVisibility(View.GONE);
                payAccount.setVisibility(View.GONE);
                payMoney.setVisibility(View.GONE);
                deliveryDate.setVisibility(View.GONE);
                break;
            case 10:
                custCard.setVisibility(View.GONE);
                payAccount.setVisibility(View.GONE);
                payMoney.setVisibility(View.GONE);
                deliveryDate.setVisibility(View.GONE);
                break;
            case 61:
                // Type 61 shows the document amount from column 21 instead of column 8 and inserts
                // four extra rows into orderLayout.
                discount.setVisibility(View.VISIBLE);
                deliveryDate.setVisibility(View.GONE);
                storeName.setText(BillUtils.concatAll("入库仓库",':',map.get(keywords[13])));
                // These TextViews are created in code with default styling; only the shared layout
                // params position them.
                TextView nonDelivery = new TextView(getActivity());
                nonDelivery.setText(BillUtils.concatAll(keywords[22],":",CommonUtils.formatMoneyScale(map.get(keywords[22]), BillUtils.priceScale)));
                if (canViewAmount){
                    docAmount.setText(BillUtils.concatAll(keywords[21],":",CommonUtils.formatMoneyDefault(map.get(keywords[21]))));
                    payMoney.setText(BillUtils.concatAll("付款金额",':',CommonUtils.formatMoneyDefault(map.get(keywords[25]))));
                }else {
                    docAmount.setText(BillUtils.concatAll(keywords[21],":***"));
                    payMoney.setText(BillUtils.concatAll("付款金额",':',"***"));
                }
                payAccount.setText(BillUtils.concatAll("付款账户",':',map.get(keywords[24])));
                TextView returnStore = new TextView(getActivity());
                returnStore.setText(BillUtils.concatAll("出库仓库",':',map.get(keywords[14])));
                TextView deliveryAmount = new TextView(getActivity());
                deliveryAmount.setText(BillUtils.concatAll(keywords[20],":",CommonUtils.formatMoneyScale(map.get(keywords[20]),BillUtils.priceScale)));
                TextView price =  new TextView(getActivity());
                price.setText(BillUtils.concatAll(keywords[19],":",canViewAmount?CommonUtils.formatMoneyDefault(map.get(keywords[19])):"***"));
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) storeName.getLayoutParams();
                // The int cast applies to the product, so at a density of 2.75
                // this gives 33 px. This params object is storeName's own,
                // so storeName's margins change too.
                params.leftMargin = (int) (getResources().getDisplayMetrics().density * 12);
                params.topMargin = (int) (getResources().getDisplayMetrics().density * 3);
                // Inserting at an index requires orderLayout to already hold at least that many
                // children. The three inserts at 8 push each other down: after all four, position
                // 8 holds price, 9 deliveryAmount and 10 returnStore.
                orderLayout.addView(nonDelivery,6,params);
                orderLayout.addView(returnStore,8,params);
                orderLayout.addView(deliveryAmount,8,params);
                orderLayout.addView(price,8,params);
                // Type 61 keeps supplier labels for the party rows.
                vendorName.setText(BillUtils.concatAll("供应商名称",':',map.get(keywords[5])));
                vendorNo.setText(BillUtils.concatAll("供应商编号",':',map.get(keywords[4])));
                break;
            case 100:
                // Types 100 and 101 hide the payment, delivery and store rows, show discount and
                // title the party card 往来单位信息.
                payAccount.setVisibility(View.GONE);
                payMoney.setVisibility(View.GONE);
                deliveryDate.setVisibility(View.GONE);
                storeName.setVisibility(View.GONE);
                discount.setVisibility(View.VISIBLE);
                vendorName.setText(BillUtils.concatAll("供应商名称",':',map.get(keywords[5])));
                vendorNo.setText(BillUtils.concatAll("供应商编号",':',map.get(keywords[4])));
                company.setText("往来单位信息");
                break;
            case 101:
                payAccount.setVisibility(View.GONE);
                payMoney.setVisibility(View.GONE);
                deliveryDate.setVisibility(View.GONE);
                storeName.setVisibility(View.GONE);
                vendorName.setText(BillUtils.concatAll("客户名称",':',map.get(keywords[5])));
                vendorNo.setText(BillUtils.concatAll("客户编号",':',map.get(keywords[4])));
                discount.setVisibility(View.VISIBLE);
                company.setText("往来单位信息");
                break;
            case 102:
                // Type 102 also hides the party name row and the whole party card, leaving mainly
                // the document rows.
                vendorName.setVisibility(View.GONE);
                payAccount.setVisibility(View.GONE);
                payMoney.setVisibility(View.GONE);
                deliveryDate.setVisibility(View.GONE);
                storeName.setVisibility(View.GONE);
                custCard.setVisibility(View.GONE);
                break;
            case 103:
                payAccount.setText(BillUtils.concatAll("付款账户",':',map.get(keywords[24])));
                if (canViewAmount){
                    // Type 103 labels the amount 支付金额 and the party rows with the generic 往来单位
                    // labels.
                    payMoney.setText(BillUtils.concatAll("支付金额",':',CommonUtils.formatMoneyDefault(map.get(keywords[25]))));
                }else{
                    payMoney.setText(BillUtils.concatAll("支付金额",':',"***"));
                }
                vendorName.setText(BillUtils.concatAll("往来单位名称",':',map.get(keywords[5])));
                vendorNo.setText(BillUtils.concatAll("往来单位编号",':',map.get(keywords[4])));
                company.setText("往来单位信息");
                deliveryDate.setVisibility(View.GONE);
                storeName.setVisibility(View.GONE);
                break;
            case 104:
                payAccount.setText(BillUtils.concatAll("收款账户",':',map.get(keywords[24])));
                if (canViewAmount){
                    payMoney.setText(BillUtils.concatAll("收款金额",':', CommonUtils.formatMoneyDefault(map.get(keywords[25]))));
                }else{
                    payMoney.setText(BillUtils.concatAll("收款金额",':',"***"));
                }
                vendorName.setText(BillUtils.concatAll("客户名称",':',map.get(keywords[5])));
                vendorNo.setText(BillUtils.concatAll("客户编号",':',map.get(keywords[4])));
                company.setText("往来单位信息");
                deliveryDate.setVisibility(View.GONE);
                storeName.setVisibility(View.GONE);
                break;
            case 105:
                payAccount.setText(BillUtils.concatAll("付款账户",':',map.get(keywords[24])));
                if (canViewAmount){
                    payMoney.setText(BillUtils.concatAll("付款金额",':', CommonUtils.formatMoneyDefault(map.get(keywords[25]))));
                }else{
                    payMoney.setText(BillUtils.concatAll("付款金额",':',"***"));
                }
                // Types 105, 113 and 114 show only payment account and amount among the optional
                // rows, hiding the party card, delivery date and store.
                deliveryDate.setVisibility(View.GONE);
                storeName.setVisibility(View.GONE);
                custCard.setVisibility(View.GONE);
                break;
            case 113:
                payAccount.setText(BillUtils.concatAll("收款账户",':',map.get(keywords[24])));
                if (canViewAmount){
                    payMoney.setText(BillUtils.concatAll("收款金额",':', CommonUtils.formatMoneyDefault(map.get(keywords[25]))));
                }else{
                    payMoney.setText(BillUtils.concatAll("收款金额",':',"***"));
                }
                custCard.setVisibility(View.GONE);
                deliveryDate.setVisibility(View.GONE);
                storeName.setVisibility(View.GONE);
                break;
            case 114:
                payAccount.setText(BillUtils.concatAll("付款账户",':',map.get(keywords[24])));
                if (canViewAmount){
                    payMoney.setText(BillUtils.concatAll("付款金额",':', CommonUtils.formatMoneyDefault(map.get(keywords[25]))));
                }else{
                    payMoney.setText(BillUtils.concatAll("付款金额",':',"***"));
                }
                custCard.setVisibility(View.GONE);
                deliveryDate.setVisibility(View.GONE);
                storeName.setVisibility(View.GONE);
                break;
            case 119:
                custCard.setVisibility(View.GONE);
                // Type 119 reads columns by literal name rather than through keywords, so those
                // names must appear in the returned row.
                deliveryDate.setText(BillUtils.concatAll("交货日期",':',map.get("交货日期")));
                deliveryDate.setText(BillUtils.concatAll("交货地址",':',map.get("交货地址")));
                storeName.setText(BillUtils.concatAll("本方仓库",':',map.get("库房1")));
                // The requested quantity is computed as 累计出库数量 plus 未执行数量 via BigDecimal and
                // formatted at priceScale; for 3 and 2 this row shows 5 at that scale.
                payAccount.setText(BillUtils.concatAll("要货数量",':',CommonUtils.formatMoneyScale(CommonUtils.toBigDecimal(map.get("累计出库数量")).add(CommonUtils.toBigDecimal(map.get("未执行数量"))),BillUtils.priceScale)));
                discount.setVisibility(View.VISIBLE);
                // The discount row is repurposed here to show the other party's store from column
                // 14.
                discount.setText(BillUtils.concatAll("对方仓库",':',map.get(keywords[14])));
                docAmount.setText(BillUtils.concatAll("累计出库数量", ':',CommonUtils.formatMoneyScale(map.get("累计出库数量"), BillUtils.priceScale)));
                payMoney.setText(BillUtils.concatAll("未执行数量", ':',CommonUtils.formatMoneyScale(map.get("未执行数量"), BillUtils.priceScale)));
                break;
            case 128:
                deliveryDate.setVisibility(View.GONE);
                storeName.setVisibility(View.GONE);
                payAccount.setVisibility(View.GONE);
                payMoney.setVisibility(View.GONE);
                // Types 128 and 129 differ only in customer versus supplier labels; both hide
                // payment, delivery and store rows.
                vendorName.setText(BillUtils.concatAll("客户名称",':',map.get(keywords[5])));
                vendorNo.setText(BillUtils.concatAll("客户编号",':',map.get(keywords[4])));
                company.setText("往来单位信息");
                break;
            case 129:
                deliveryDate.setVisibility(View.GONE);
                storeName.setVisibility(View.GONE);
                payAccount.setVisibility(View.GONE);
                payMoney.setVisibility(View.GONE);
                vendorName.setText(BillUtils.concatAll("供应商名称",':',map.get(keywords[5])));
                vendorNo.setText(BillUtils.concatAll("供应商编号",':',map.get(keywords[4])));
                company.setText("往来单位信息");
                break;
            case 13:
                storeName.setText(BillUtils.concatAll("入库仓库",':',map.get(keywords[13])));
                payAccount.setText(BillUtils.concatAll("出库仓库",':',map.get(keywords[14])));
                // Type 13 relabels the column 8 amount as 差额, still masked by canViewAmount.
                docAmount.setText(BillUtils.concatAll("差额",':',canViewAmount?CommonUtils.formatMoneyDefault(map.get(keywords[8])):"***"));
                custCard.setVisibility(View.GONE);
                payMoney.setVisibility(View.GONE);
                deliveryDate.setVisibility(View.GONE);
                break;
            case 14:
                deliveryDate.setVisibility(View.GONE);
                // Type 14 inserts four rows like type 61, but at different positions and with
                // receipt labels.
                payAccount.setText(BillUtils.concatAll("收款账户",':',map.get(keywords[24])));
                storeName.setText(BillUtils.concatAll("出库仓库",':',map.get(keywords[14])));
                TextView docDiff = new TextView(getActivity());
                // docDiff is masked by canViewAmount, like docAmount and payMoney in this
                // case.
                docDiff.setText(BillUtils.concatAll(keywords[21],":",canViewAmount?CommonUtils.formatMoneyDefault(map.get(keywords[21])):"***"));
                if (canViewAmount){
                    payMoney.setText(BillUtils.concatAll("收款金额",':', CommonUtils.formatMoneyDefault(map.get(keywords[25]))));
                    // Here docAmount shows column 22 at priceScale instead of the column 8 amount,
                    // and it is masked when amounts are hidden.
                    docAmount.setText(BillUtils.concatAll(keywords[22],":",CommonUtils.formatMoneyScale(map.get(keywords[22]), BillUtils.priceScale)));
                }else {
                    payMoney.setText(BillUtils.concatAll("收款金额",':',"***"));
                    docAmount.setText(BillUtils.concatAll(keywords[22],":***"));
                }

                TextView enterStore = new TextView(getActivity());
                enterStore.setText(BillUtils.concatAll("入库仓库",':',map.get(keywords[13])));
                TextView deliveryQuantity = new TextView(getActivity());
                deliveryQuantity.setText(BillUtils.concatAll(keywords[20],":",CommonUtils.formatMoneyScale(map.get(keywords[20]),BillUtils.priceScale)));
                TextView vendorPrice =  new TextView(getActivity());
                vendorPrice.setText(BillUtils.concatAll(keywords[19],":",canViewAmount?CommonUtils.formatMoneyDefault(map.get(keywords[19])):"***"));
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) storeName.getLayoutParams();
                lp.leftMargin = (int) (getResources().getDisplayMetrics().density * 12);
                lp.topMargin = (int) (getResources().getDisplayMetrics().density * 3);
                // Traced order: enterStore goes in at 6, then docDiff at 5 shifts it to 7, then
                // vendorPrice lands at 8 and deliveryQuantity at 9.
                orderLayout.addView(enterStore,6,lp);
                orderLayout.addView(docDiff,5,lp);
                orderLayout.addView(vendorPrice,8,lp);
                orderLayout.addView(deliveryQuantity,9,lp);
                vendorName.setText(BillUtils.concatAll("客户名称",':',map.get(keywords[5])));
                vendorNo.setText(BillUtils.concatAll("客户编号",':',map.get(keywords[4])));
                company.setText("客户信息");
                // The card and discount are made visible explicitly for type 14.
                custCard.setVisibility(View.VISIBLE);
                discount.setVisibility(View.VISIBLE);
                break;
            case 17:
                deliveryDate.setVisibility(View.GONE);
                // Types 17 and 18 put the "出/入库类型" column into the store row, labelled 入库类型 or
                // 出库类型 respectively.
                storeName.setText(BillUtils.concatAll("入库类型",':',map.get("出/入库类型")));
                payAccount.setVisibility(View.GONE);
                payMoney.setVisibility(View.GONE);
                company.setText("往来单位信息");
                vendorName.setText(BillUtils.concatAll("往来单位名称",':',map.get(keywords[5])));
                vendorNo.setText(BillUtils.concatAll("往来单位编号",':',map.get(keywords[4])));
                break;
            case 18:
                deliveryDate.setVisibility(View.GONE);
                storeName.setText(BillUtils.concatAll("出库类型",':',map.get("出/入库类型")));
                payAccount.setVisibility(View.GONE);
                payMoney.setVisibility(View.GONE);
                company.setText("往来单位信息");
                vendorName.setText(BillUtils.concatAll("往来单位名称",':',map.get(keywords[5])));
                vendorNo.setText(BillUtils.concatAll("往来单位编号",':',map.get(keywords[4])));
                break;
            // Unlisted types keep only the common rows drawn before the switch, with
            // layout-default visibility.
            default:
                break;
        }
    }

    /**
     * 实例化一个 AuditFragment
     */
    public static AuditFragment newInstance(Bundle bundle){
        // The bundle becomes the fragment's arguments and must carry the keys onCreateView reads;
        // without it the fragment shows an empty layout.
        AuditFragment fragment = new AuditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * 初始化视图
     */
    private void bindViews(View root){
        // Only the views kept in fields are looked up here; the title view is used once below and
        // not stored.
        custCard = (CardView)root.findViewById(R.id.custcard);
        orderLayout = (LinearLayout) root.findViewById(R.id.orderlayout);
        docNo = (TextView)root.findViewById(R.id.docno);
        docDate =(TextView) root.findViewById(R.id.docdate);
        deliveryDate = (TextView) root.findViewById(R.id.delivery_date);
        docAmount =(TextView) root.findViewById(R.id.doc_amont);
        storeName = (TextView)root.findViewById(R.id.store_name);
        payAccount =(TextView) root.findViewById(R.id.pay_account);
        payMoney = (TextView) root.findViewById(R.id.pay_money);
        maker = (TextView) root.findViewById(R.id.maker);
        vendorName =(TextView) root.findViewById(R.id.vendor_name);
        vendorNo = (TextView) root.findViewById(R.id.vendor_no);
        vendorContact =(TextView) root.findViewById(R.id.vendor_contact);
        vendorTel = (TextView) root.findViewById(R.id.vendor_tel);
        salesName =(TextView) root.findViewById(R.id.sales_name);
        salesTel = (TextView) root.findViewById(R.id.sales_tel);
        discount =(TextView) root.findViewById(R.id.discount);
        TextView docName = (TextView) root.findViewById(R.id.docname);
        company = (TextView) root.findViewById(R.id.comp);
        vendorTelphone = (TextView) root.findViewById(R.id.vendor_telphone);
        salesTelphone = (TextView) root.findViewById(R.id.sales_telphone);
        grossProfit = (TextView) root.findViewById(R.id.gp);
        notes = (TextView) root.findViewById(R.id.notes);
        additions =(TextView) root.findViewById(R.id.additions);
        // Only the contact card and the clerk row are wired here; the phone and SMS items are
        // handled through the popup's listener.
        custCard.setOnClickListener(this);
        root.findViewById(R.id.clerklayout).setOnClickListener(this);
        // The title joins the Orderinfo argument with the suffix 信息.
        docName.setText(BillUtils.concatAll(orderInfo,"信息"));
    }


}
