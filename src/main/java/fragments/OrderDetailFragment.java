/*
 * Shows the header of one business document (bill) and lets the user dial or text its trading
 * partner. newInstance stores the arguments. onCreateView picks a data loader from the "offline"
 * flag and calls bindViews, which looks up the rows and starts an asynchronous permission load.
 * That callback takes detailBundle and orderType from the arguments. It then either fills the rows
 * straight away, when keywords is already set, or calls loadDetails, which queries the bill,
 * merges the first returned row into detailBundle, passes it to the host activity and then fills.
 * detailBundle, keywords and the two permission flags are the state that these steps share.
 */
package fragments;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.fensatra.light.R;
import com.fensatra.t1fxzyb.activity.BaseApplication;
import com.fensatra.t1fxzyb.activity.Orders_Detail;

import capture.DataCallback;
import capture.DataLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ConfigLoader;
import utils.DataProviderFactory;
import utils.DateFilterPopup;
import utils.DialogUtils;

/**
 * desc:单据详情
 */
public class OrderDetailFragment extends Fragment implements View.OnClickListener {

    private TextView outStoreNum;
    private TextView alreadyPrepaid;
    private TextView priceTracked;
    private TextView alreadyPaid;
    /**
     * Column keys from the last detail load, or restored in onCreate. Every load callback sets
     * them, even one with no rows, and onSaveInstanceState writes them back out.
     */
    private String[] keywords;
    /**
     * canViewAmount comes straight from the permission map. canViewCost is read only for types 5,
     * 0 and 3, and only when canViewAmount is true, so otherwise it stays false. Those three types
     * show their total and payment only when both flags are true.
     */
    private boolean canViewCost, canViewAmount;
    /**
     * Bill fields as strings keyed by their Chinese column names. After the config callback this
     * is the fragment's arguments object, so rows merged in by loadDetails and keys written for
     * type 119 end up in the arguments too.
     */
    private Bundle detailBundle;
    private TextView payAccount;
    /**
     * Bill type: it picks the branch in fillDetails, goes into the loadDetails query and the
     * attachment request, and decides whether the note is masked.
     */
    private int orderType;
    /**
     * A single popup instance, reinflated with a different layout for the customer menu and for
     * the phone menu, always anchored on customerCard.
     */
    private DateFilterPopup popupManager;
    private CardView customerCard;
    private TextView orderMoney;
    private TextView payMoney;
    private TextView additions;
    private TextView vendor;
    private TextView handIn;
    private TextView attachments;
    private TextView docNo;
    private TextView quantity;
    private TextView orderDiscount;
    private TextView orderTime;
    private TextView telephone;
    private TextView vendorName;
    private TextView vendorContact;
    private TextView vendorTel;
    private TextView deliveryAddress;
    private TextView orderDate;
    private TextView store;
    private TextView deliveryDate;
    private TextView vendorNote;
    private TextView docName;
    private TextView outStore;
    private TextView inStoreMoney;
    private TextView outStockMoney;
    private TextView deliveryContact;
    private TextView cardPay;
    /**
     * Read from the arguments in onCreateView. It chooses the provider type and, for type 1002,
     * which key fills the additions row.
     */
    private boolean offline;
    /**
     * Created only when null in onCreateView, so it survives view recreation within the same
     * fragment instance.
     */
    private DataLoader loader;

    /**
     * Writes every row from detailBundle: first the rows common to all types, then a switch on
     * orderType that relabels, masks, shows or hides rows. Case code overwrites the common values,
     * so a row ends with the last text written for that type. Amounts become "***" when the needed
     * permission is off. This must run after bindViews has assigned the views and detailBundle is
     * set. Types without a case keep only the common rows and the layout's default visibility.
     */
    private void fillDetails() {

        docNo.setText(BillUtils.concatAll("单据编号", ':', detailBundle.getString("单据编号")));
        orderDate.setText(BillUtils.concatAll("单据日期", ':', detailBundle.getString("单据日期")));
        orderTime.setText(BillUtils.concatAll("单据时间", ':', detailBundle.getString("单据时间")));
        handIn.setText(BillUtils.concatAll("经手人", ':', detailBundle.getString("经手人")));
        // Common amount row. Types 0, 3 and 5 rewrite it so that it also needs canViewCost, type
        // 14 relabels it as a difference, and type 119 reuses it for a quantity.
        orderMoney.setText(BillUtils.concatAll("金额", ':', canViewAmount ? CommonUtils.formatMoneyDefault(detailBundle.getString("金额")) : "***"));
        vendorContact.setText(BillUtils.concatAll("联系人", ':', detailBundle.getString("联系人")));
        vendorTel.setText(BillUtils.concatAll("联系电话", ':', detailBundle.getString("电话")));
        // Without the amount permission, the note of a cash-flow type is masked one character at a
        // time. The \r and \n alternatives are needed because '.' does not match line terminators.
        // For example, "ab\ncd" becomes "*****", which keeps the same length.
        String note = detailBundle.getString("摘要", "");
        if (!canViewAmount && BillUtils.isCashFlowType(orderType))
            note = note.replaceAll("(.|\\r|\\n)", "*");
        vendorNote.setText(BillUtils.concatAll("摘要", ':', note));
        telephone.setText(BillUtils.concatAll("手机号", ':', detailBundle.getString("往来单位手机")));
        quantity.setText(BillUtils.concatAll("数量", ':', CommonUtils.formatMoneyScale(detailBundle.getString("数量"), BillUtils.priceScale)));
        vendorName.setText(BillUtils.concatAll("名称", ':', detailBundle.getString("往来单位名称")));
        additions.setText(BillUtils.concatAll("附加说明", ':', detailBundle.getString("附加说明")));
        // The section title is the bill type name followed by 信息 (information).
        docName.setText(BillUtils.concatAll(detailBundle.getString("单据类型"), "信息"));

        // Hidden again on every fill. The click handler below is still attached, so the link works
        // as soon as something makes it visible.
        attachments.setVisibility(View.GONE);

        // Tapping asks the same loader for this bill's attachments. It passes request code 308,
        // the bill ID parsed to int, the bill type, then 20, 0 and the user ID, and the results go
        // to an AttachmentResultHandler that holds this fragment.
        attachments.setOnClickListener(l -> loader.requestObjects(new AttachmentResultHandler(this)
                , 308
                , CommonUtils.toInt(detailBundle.getString("单据ID"))
                , orderType
                , 20
                , 0
                , BaseApplication.getUserID()));

        switch (orderType) {
            // Type 1 uses receipt labels (收款), renames the partner header to customer info, and
            // shows the discount, prior receivable, prior prepayment, price tracking, delivery
            // address and contact, and stored-value card payment rows. Each money row is masked
            // when canViewAmount is off.
            case 1:
                payAccount.setText(BillUtils.concatAll("收款账户", ':', detailBundle.getString("收/付款账户")));
                if (canViewAmount) {
                    payMoney.setText(BillUtils.concatAll("收款金额", ':', CommonUtils.formatMoneyDefault(detailBundle.getString("收/付款金额"))));
                } else {
                    payMoney.setText(BillUtils.concatAll("收款金额", ':', "***"));
                }

                vendor.setText("客户信息");
                deliveryDate.setVisibility(View.GONE);
                alreadyPaid.setVisibility(View.VISIBLE);
                orderDiscount.setVisibility(View.VISIBLE);
                deliveryAddress.setVisibility(View.VISIBLE);
                deliveryAddress.setText(BillUtils.concatAll("送货地址", ':', detailBundle.getString("送货地址")));
                if (canViewAmount) {
                    payMoney.setText(BillUtils.concatAll("收款金额", ':', CommonUtils.formatMoneyDefault(detailBundle.getString("收/付款金额"))));
                    orderDiscount.setText(BillUtils.concatAll("整单优惠", ':', CommonUtils.formatMoneyDefault(detailBundle.getString("整单折让"))));
                    alreadyPaid.setText(BillUtils.concatAll("此前应收", ':', CommonUtils.formatMoneyDefault(detailBundle.getString("此前应收/付"))));
                    alreadyPrepaid.setText(BillUtils.concatAll("此前预收", ':', CommonUtils.formatMoneyDefault(detailBundle.getString("此前预收/付"))));
                } else {
                    payMoney.setText(BillUtils.concatAll("收款金额", ':', "***"));
                    orderDiscount.setText(BillUtils.concatAll("整单优惠", ':', "***"));
                    alreadyPaid.setText(BillUtils.concatAll("此前应收", ':', "***"));
                    alreadyPrepaid.setText(BillUtils.concatAll("此前预收", ':', "***"));
                }
                // 价格跟踪本单 is a flag string, shown as 是/否 (yes/no) through CommonUtils.isTrue. No
                // permission is needed to see it.
                priceTracked.setText(BillUtils.concatAll("价格跟踪本单", ':', CommonUtils.isTrue(detailBundle.getString("价格跟踪本单")) ? "是" : "否"));
                store.setText(BillUtils.concatAll("仓库", ':', detailBundle.getString("库房1")));
                alreadyPrepaid.setVisibility(View.VISIBLE);
                cardPay.setVisibility(View.VISIBLE);
                priceTracked.setVisibility(View.VISIBLE);
                deliveryContact.setText(BillUtils.concatAll("送货联系人", ':', detailBundle.getString("送货联系人")));
                deliveryContact.setVisibility(View.VISIBLE);
                cardPay.setText(String.format("储值支付:%s", canViewAmount ? CommonUtils.formatMoneyDefault(detailBundle.getString("储值卡支付")) : "***"));
                break;
            // Type 0 uses payment labels (付款). The total and payment amount need both permissions,
            // while the discount and prior payable/prepaid need only canViewAmount. The delivery
            // address text is set, but its visibility is left as the layout has it.
            case 0:
                orderMoney.setText(BillUtils.concatAll("金额", ':', canViewCost && canViewAmount ? CommonUtils.formatMoneyDefault(detailBundle.getString("金额")) : "***"));
                payAccount.setText(BillUtils.concatAll("付款账户", ':', detailBundle.getString("收/付款账户")));
                deliveryDate.setVisibility(View.GONE);
                alreadyPaid.setVisibility(View.VISIBLE);
                alreadyPrepaid.setVisibility(View.VISIBLE);
                orderDiscount.setVisibility(View.VISIBLE);
                deliveryAddress.setText(BillUtils.concatAll("送货地址", ':', detailBundle.getString("送货地址")));
                if (canViewAmount && canViewCost) {
                    payMoney.setText(BillUtils.concatAll("付款金额", ':', CommonUtils.formatMoneyDefault(detailBundle.getString("收/付款金额"))));
                } else {
                    payMoney.setText(BillUtils.concatAll("付款金额", ':', "***"));
                }
                orderDiscount.setText(BillUtils.concatAll("整单优惠", ':', canViewAmount ? CommonUtils.formatMoneyDefault(detailBundle.getString("整单折让")) : "***"));
                alreadyPaid.setText(BillUtils.concatAll("此前应付", ':', canViewAmount ? CommonUtils.formatMoneyDefault(detailBundle.getString("此前应收/付")) : "***"));
                alreadyPrepaid.setText(BillUtils.concatAll("此前预付", ':', canViewAmount ? CommonUtils.formatMoneyDefault(detailBundle.getString("此前预收/付")) : "***"));
                priceTracked.setText(BillUtils.concatAll("价格跟踪本单", ':', CommonUtils.isTrue(detailBundle.getString("价格跟踪本单")) ? "是" : "否"));
                store.setText(BillUtils.concatAll("仓库", ':', detailBundle.getString("库房1")));
                break;
            // Type 6 shows the shared 到货/取货日期 key labelled as 交货日期 (delivery date), a
            // prepayment-received account, the customer header, and visible delivery address and
            // contact rows.
            case 6:
                deliveryDate.setText(BillUtils.concatAll("交货日期", ':', detailBundle.getString("到货/取货日期")));
                payAccount.setText(BillUtils.concatAll("预收款账户", ':', detailBundle.getString("收/付款账户")));
                if (canViewAmount) {
                    payMoney.setText(BillUtils.concatAll("收款金额", ':', CommonUtils.formatMoneyDefault(detailBundle.getString("收/付款金额"))));
                } else {
                    payMoney.setText(BillUtils.concatAll("收款金额", ':', "***"));
                }

                vendor.setText("客户信息");
                store.setText(BillUtils.concatAll("仓库", ':', detailBundle.getString("库房1")));

                deliveryAddress.setVisibility(View.VISIBLE);
                deliveryAddress.setText(BillUtils.concatAll("送货地址", ':', detailBundle.getString("送货地址")));
                deliveryContact.setText(BillUtils.concatAll("送货联系人", ':', detailBundle.getString("送货联系人")));
                deliveryContact.setVisibility(View.VISIBLE);
                break;
            // Type 5 is the supplier-facing counterpart of type 6: it shows an arrival date and a
            // prepayment account, and the total and payment need both permissions.
            case 5:
                orderMoney.setText(BillUtils.concatAll("金额", ':', canViewCost && canViewAmount ? CommonUtils.formatMoneyDefault(detailBundle.getString("金额")) : "***"));
                deliveryDate.setText(BillUtils.concatAll("到货日期", ':', detailBundle.getString("到货/取货日期")));
                payAccount.setText(BillUtils.concatAll("预付款账户", ':', detailBundle.getString("收/付款账户")));
                if (canViewAmount && canViewCost) {
                    payMoney.setText(BillUtils.concatAll("付款金额", ':', CommonUtils.formatMoneyDefault(detailBundle.getString("收/付款金额"))));
                } else {
                    payMoney.setText(BillUtils.concatAll("付款金额", ':', "***"));
                }

                // 供应商信息
                vendor.setText("供应商信息");
                store.setText(BillUtils.concatAll("仓库", ':', detailBundle.getString("库房1")));
                break;
            // Types 100 and 101 hide the store, date, quantity, account and payment rows, and keep
            // only the discount under a trading-partner header.
            case 100:
            case 101:
                store.setVisibility(View.GONE);
                deliveryDate.setVisibility(View.GONE);
                quantity.setVisibility(View.GONE);
                payAccount.setVisibility(View.GONE);
                payMoney.setVisibility(View.GONE);
                orderDiscount.setText(BillUtils.concatAll("整单优惠", ':', canViewAmount ? CommonUtils.formatMoneyDefault(detailBundle.getString("整单折让")) : "***"));
                vendor.setText("往来单位信息");
                orderDiscount.setVisibility(View.VISIBLE);
                break;
            // Type 102 hides the whole partner card. It shows the payment account and hides the
            // payment amount.
            case 102:
                store.setVisibility(View.GONE);
                deliveryDate.setVisibility(View.GONE);
                quantity.setVisibility(View.GONE);
                customerCard.setVisibility(View.GONE);
                payAccount.setText(BillUtils.concatAll("付款账户", ':', detailBundle.getString("收/付款账户")));
                payMoney.setVisibility(View.GONE);
                break;
            // Type 105 is laid out like 102, but it keeps the payment amount row and masks it
            // without permission.
            case 105:
                store.setVisibility(View.GONE);
                deliveryDate.setVisibility(View.GONE);
                quantity.setVisibility(View.GONE);
                customerCard.setVisibility(View.GONE);
                payAccount.setText(BillUtils.concatAll("付款账户", ':', detailBundle.getString("收/付款账户")));
                if (canViewAmount) {
                    payMoney.setText(BillUtils.concatAll("付款金额", ':', CommonUtils.formatMoneyDefault(detailBundle.getString("收/付款金额"))));
                } else {
                    payMoney.setText(BillUtils.concatAll("付款金额", ':', "***"));
                }
                break;
            // Type 7 moves stock between two stores: 出库 (out) comes from 库房2 and 入库 (in) goes to
            // 库房1. The quantity view is removed before it is re-added because a view that still
            // has a parent cannot be added elsewhere. addView at index 9 needs the out-store row's
            // parent to hold at least nine children after the removal; otherwise ViewGroup throws
            // IndexOutOfBoundsException.
            case 7:
                outStore.setText(BillUtils.concatAll("出库仓库", ':', detailBundle.getString("库房2")));
                store.setText(BillUtils.concatAll("入库仓库", ':', detailBundle.getString("库房1")));
                outStore.setVisibility(View.VISIBLE);
                deliveryDate.setVisibility(View.GONE);
                payAccount.setVisibility(View.GONE);
                payMoney.setVisibility(View.GONE);
                // 把数量行移到出库仓库所在的布局中
                ((ViewGroup) quantity.getParent()).removeView(quantity);
                ((ViewGroup) outStore.getParent()).addView(quantity, 9);
                customerCard.setVisibility(View.GONE);
                priceTracked.setVisibility(View.GONE);
                break;
            // Type 1002 hides the amount, date, card, account and payment rows. Its store comes
            // from the 仓库 key instead of 库房1, and the note is written again without masking. The
            // additions row reads 附加说明 when offline and 备注 online.
            case 1002:
                orderMoney.setVisibility(View.GONE);
                deliveryDate.setVisibility(View.GONE);
                store.setText(BillUtils.concatAll("仓库", ':', detailBundle.getString("仓库")));
                customerCard.setVisibility(View.GONE);
                payAccount.setVisibility(View.GONE);
                vendorNote.setText(BillUtils.concatAll("摘要", ':', detailBundle.getString("摘要")));
                additions.setText(BillUtils.concatAll("附加说明", ':', detailBundle.getString(offline ? "附加说明" : "备注")));
                payMoney.setVisibility(View.GONE);
                break;
            // Type 3 gates the total and payment on both permissions, as type 0 does. It shows the
            // discount and prior rows, labelled 应付/预付 (payable/prepaid), only with canViewAmount,
            // and hides price tracking.
            case 3:
                orderMoney.setText(BillUtils.concatAll("金额", ':', canViewCost && canViewAmount ? CommonUtils.formatMoneyDefault(detailBundle.getString("金额")) : "***"));
                payAccount.setText(BillUtils.concatAll("收款账户", ':', detailBundle.getString("收/付款账户")));
                if (canViewAmount && canViewCost) {
                    payMoney.setText(BillUtils.concatAll("收款金额", ':', CommonUtils.formatMoneyDefault(detailBundle.getString("收/付款金额"))));
                } else {
                    payMoney.setText(BillUtils.concatAll("收款金额", ':', "***"));
                }
                deliveryDate.setVisibility(View.GONE);
                alreadyPaid.setVisibility(View.VISIBLE);
                alreadyPrepaid.setVisibility(View.VISIBLE);
                orderDiscount.setVisibility(View.VISIBLE);

                if (canViewAmount) {
                    orderDiscount.setText(BillUtils.concatAll("整单优惠", ':', CommonUtils.formatMoneyDefault(detailBundle.getString("整单折让"))));
                    alreadyPaid.setText(BillUtils.concatAll("此前应付", ':', CommonUtils.formatMoneyDefault(detailBundle.getString("此前应收/付"))));
                    alreadyPrepaid.setText(BillUtils.concatAll("此前预付", ':', CommonUtils.formatMoneyDefault(detailBundle.getString("此前预收/付"))));
                } else {

                    orderDiscount.setText(BillUtils.concatAll("整单优惠", ':', "***"));
                    alreadyPaid.setText(BillUtils.concatAll("此前应付", ':', "***"));
                    alreadyPrepaid.setText(BillUtils.concatAll("此前预付", ':', "***"));

                }
                priceTracked.setVisibility(View.GONE);
                store.setText(BillUtils.concatAll("仓库", ':', detailBundle.getString("库房1")));
                break;
            // Type 14 shows both store sides with their own quantities and money, and turns the
            // main amount row into 差额 (difference) taken from 含税金额. Without permission, orderMoney
            // keeps its masked common value and the discount row is left untouched.
            case 14:
                payAccount.setText(BillUtils.concatAll("收款账户", ':', detailBundle.getString("收/付款账户")));
                outStore.setText(BillUtils.concatAll("出库仓库", ':', detailBundle.getString("库房2")));
                outStoreNum.setText(BillUtils.concatAll("出库数量", ':', CommonUtils.formatMoneyScale(detailBundle.getString("出库数量"), BillUtils.priceScale)));
                store.setText(BillUtils.concatAll("入库仓库", ':', detailBundle.getString("库房1")));
                quantity.setText(BillUtils.concatAll("入库数量", ':', CommonUtils.formatMoneyScale(detailBundle.getString("入库数量"), BillUtils.priceScale)));
                vendor.setText("客户信息");

                deliveryDate.setVisibility(View.GONE);
                alreadyPaid.setVisibility(View.VISIBLE);
                alreadyPrepaid.setVisibility(View.VISIBLE);
                outStoreNum.setVisibility(View.VISIBLE);
                inStoreMoney.setVisibility(View.VISIBLE);
                outStore.setVisibility(View.VISIBLE);
                outStockMoney.setVisibility(View.VISIBLE);
                if (canViewAmount) {
                    orderMoney.setText(BillUtils.concatAll("差额", ':', CommonUtils.formatMoneyDefault(detailBundle.getString("含税金额"))));
                    inStoreMoney.setText(BillUtils.concatAll("入库金额", ':', CommonUtils.formatMoneyDefault(detailBundle.getString("入库金额"))));
                    outStockMoney.setText(BillUtils.concatAll("出库金额", ':', CommonUtils.formatMoneyDefault(detailBundle.getString("出库金额"))));
                    orderDiscount.setText(BillUtils.concatAll("整单优惠", ':', CommonUtils.formatMoneyDefault(detailBundle.getString("整单折让"))));
                    orderDiscount.setVisibility(View.VISIBLE);

                    alreadyPaid.setText(BillUtils.concatAll("此前应收", ':', CommonUtils.formatMoneyDefault(detailBundle.getString("此前应收/付"))));
                    alreadyPrepaid.setText(BillUtils.concatAll("此前预收", ':', CommonUtils.formatMoneyDefault(detailBundle.getString("此前预收/付"))));
                    payMoney.setText(BillUtils.concatAll("收款金额", ':', CommonUtils.formatMoneyDefault(detailBundle.getString("收/付款金额"))));
                } else {
                    inStoreMoney.setText(BillUtils.concatAll("入库金额", ':', "***"));
                    payMoney.setText(BillUtils.concatAll("收款金额", ':', "***"));
                    alreadyPaid.setText(BillUtils.concatAll("此前应收", ':', "***"));
                    alreadyPrepaid.setText(BillUtils.concatAll("此前预收", ':', "***"));
                    outStockMoney.setText(BillUtils.concatAll("出库金额", ':', "***"));
                }
                break;
            // Type 119 reuses rows: the time row shows the delivery date, the delivery-date row
            // shows the delivery address, and the amount and payment rows show quantities. That is
            // why nothing here is masked.
            case 119:
                customerCard.setVisibility(View.GONE);
                payAccount.setVisibility(View.GONE);

                outStore.setVisibility(View.VISIBLE);
                orderTime.setText(BillUtils.concatAll("交货日期", ':', detailBundle.getString("交货日期")));
                deliveryDate.setText(BillUtils.concatAll("交货地址", ':', detailBundle.getString("交货地址")));
                // Copies the delivery address and date into the key names that the other types
                // read, so the bundle, which is also the arguments, carries them under the common
                // names.
                detailBundle.putString("送货地址", detailBundle.getString("交货地址"));
                detailBundle.putString("到货/取货日期", detailBundle.getString("交货日期"));
                store.setText(BillUtils.concatAll("本方仓库", ':', detailBundle.getString("库房1")));
                outStore.setText(BillUtils.concatAll("对方仓库", ':', detailBundle.getString("库房2")));
                quantity.setText(BillUtils.concatAll("要货数量", ':', CommonUtils.formatMoneyScale(detailBundle.getString("要货数量"), BillUtils.priceScale)));
                orderMoney.setText(BillUtils.concatAll("累计出库数量", ':', CommonUtils.formatMoneyScale(detailBundle.getString("累计出库数量"), BillUtils.priceScale)));
                payMoney.setText(BillUtils.concatAll("未执行数量", ':', CommonUtils.formatMoneyScale(detailBundle.getString("未执行数量"), BillUtils.priceScale)));
                break;
            // Type 4 uses payment labels under a customer header. Its prior rows are labelled
            // 应收/预收, the stored-value row is shown and price tracking is hidden. In the permission
            // block, payMoney is given its final text.
            case 4:
                payAccount.setText(BillUtils.concatAll("付款账户", ':', detailBundle.getString("收/付款账户")));
                if (canViewAmount) {
                    payMoney.setText(BillUtils.concatAll("付款金额", ':', CommonUtils.formatMoneyDefault(detailBundle.getString("收/付款金额"))));
                } else {
                    payMoney.setText(BillUtils.concatAll("付款金额", ':', "***"));
                }

                vendor.setText("客户信息");
                deliveryDate.setVisibility(View.GONE);
                alreadyPaid.setVisibility(View.VISIBLE);
                orderDiscount.setVisibility(View.VISIBLE);

                if (canViewAmount) {
                    payMoney.setText(BillUtils.concatAll("付款金额", ':', CommonUtils.formatMoneyDefault(detailBundle.getString("收/付款金额"))));
                    orderDiscount.setText(BillUtils.concatAll("整单优惠", ':', CommonUtils.formatMoneyDefault(detailBundle.getString("整单折让"))));
                    alreadyPaid.setText(BillUtils.concatAll("此前应收", ':', CommonUtils.formatMoneyDefault(detailBundle.getString("此前应收/付"))));
                    alreadyPrepaid.setText(BillUtils.concatAll("此前预收", ':', CommonUtils.formatMoneyDefault(detailBundle.getString("此前预收/付"))));
                } else {
                    payMoney.setText(BillUtils.concatAll("付款金额", ':', "***"));
                    orderDiscount.setText(BillUtils.concatAll("整单优惠", ':', "***"));
                    alreadyPaid.setText(BillUtils.concatAll("此前应收", ':', "***"));
                    alreadyPrepaid.setText(BillUtils.concatAll("此前预收", ':', "***"));
                }

                priceTracked.setVisibility(View.GONE);
                store.setText(BillUtils.concatAll("仓库", ':', detailBundle.getString("库房1")));
                alreadyPrepaid.setVisibility(View.VISIBLE);
                cardPay.setVisibility(View.VISIBLE);
                cardPay.setText(String.format("储值支付:%s", canViewAmount ? CommonUtils.formatMoneyDefault(detailBundle.getString("储值卡支付")) : "***"));
                break;
            // Type 103 hides the store, date and quantity rows, and shows the payment account and
            // amount under a trading-partner header.
            case 103:
                store.setVisibility(View.GONE);
                deliveryDate.setVisibility(View.GONE);
                quantity.setVisibility(View.GONE);
                payAccount.setText(BillUtils.concatAll("付款账户", ':', detailBundle.getString("收/付款账户")));
                if (canViewAmount) {
                    payMoney.setText(BillUtils.concatAll("付款金额", ':', CommonUtils.formatMoneyDefault(detailBundle.getString("收/付款金额"))));
                } else {
                    payMoney.setText(BillUtils.concatAll("付款金额", ':', "***"));
                }
                vendor.setText("往来单位信息");
                break;
        }
    }

    /**
     * Handles the partner card and the rows inside its popups. The card opens the customer popup,
     * the telephone row swaps it for the phone popup, and the dial and SMS rows start a chooser
     * and then close the popup. Both numbers are recomputed from detailBundle on every click.
     */
    @Override
    public void onClick(View v) {

        String phone = ""; // 电话
        String mobile = ""; // 手机

        if (null != detailBundle) {
            mobile = detailBundle.getString("电话", "");
            // The landline field is split on the full-width comma and the mobile field on the
            // ASCII comma, and only the first entry is kept, so "A，B" gives "A". mobile briefly
            // holds the landline text before it is replaced.
            phone = mobile.contains("，") ? mobile.split("，")[0] : mobile;
            mobile = detailBundle.getString("往来单位手机", "");
            mobile = mobile.contains(",") ? mobile.split(",")[0] : mobile;
        }
        switch (v.getId()) {
            case R.id.custlayout:
                popupManager.inflateLayout(getActivity(), R.layout.popcustomer);
                popupManager.showAtAnchor(customerCard);
                break;

            case R.id.tellayout: // 打电话
                // The customer popup is dismissed before the phone layout is inflated and shown at
                // the same anchor.
                popupManager.dismiss();
                popupManager.inflateLayout(getActivity(), R.layout.poptelphone);
                popupManager.showAtAnchor(customerCard);
                break;
            case R.id.tel_layout:
                // ACTION_DIAL only fills the dialer with the number, and the user still places the
                // call. An empty mobile gives "tel:" with no number.
                Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)), "请选择");
                if (null != chooser) {
                    startActivity(chooser);
                }
                popupManager.dismiss();
                break;
            case R.id.phone_layout:
                chooser = Intent.createChooser(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)), "请选择");
                if (null != chooser) {
                    startActivity(chooser);
                }
                popupManager.dismiss();
                break;
            case R.id.mmslayout: // 发短信
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The SMS goes to the landline only when the raw mobile field fails the
                // mobile-number check and the raw landline passes it. In every other case,
                // including when both fail, the split mobile is used. The checks run on the
                // unsplit strings.
                if (!CommonUtils.isMobileNumber(detailBundle.getString("往来单位手机")) && CommonUtils.isMobileNumber(detailBundle.getString("电话"))) {
                    intent.setData(Uri.parse("smsto:" + phone));
                } else {
                    intent.setData(Uri.parse("smsto:" + mobile));
                }
                chooser = Intent.createChooser(intent, "请选择");
                if (null != chooser) {
                    startActivity(chooser);
                }
                popupManager.dismiss();
                break;

            default:
                break;
        }
    }


    /**
     * Restores what onSaveInstanceState wrote. The saved bundle is read only when keywords were
     * saved, and orderType comes from its ordertypeid entry, defaulting to 0. The config callback
     * in bindViews later sets both again from the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != savedInstanceState) {
            if ((keywords = savedInstanceState.getStringArray("keyword")) != null)
                detailBundle = savedInstanceState.getBundle("bundle");
            if (null != detailBundle)
                orderType = detailBundle.getInt("ordertypeid", 0);
        }
    }

    /**
     * onCreateView reads "offline" from args without a null check, so args must not be null. The
     * config callback reads ordertypeid, and loadDetails reads 单据ID and billState.
     */
    public static OrderDetailFragment newInstance(Bundle args) {

        OrderDetailFragment fragment = new OrderDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated each time, but the loader is built only once. bindViews then
        // starts the permission load that leads to the first fill.
        View v = inflater.inflate(R.layout.orderdetailmain, container, false);
        if (null == loader) {
            // Provider type 2 is used when offline, and 3 otherwise.
            offline = getArguments().getBoolean("offline", false);
            if (offline)
                loader = DataProviderFactory.createDataProvider(getActivity(), 2);
            else
                loader = DataProviderFactory.createDataProvider(getActivity(), 3);
        }
        bindViews(v);
        return v;
    }

    /**
     * Saves the bundle and keys under the names that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("bundle", detailBundle);
        outState.putStringArray("keyword", keywords);
    }

    /**
     * Queries the bill's header fields. On success, every column of the first row is copied into
     * detailBundle, overwriting any existing key of the same name. The merged bundle goes to the
     * host activity through loadAccounts, and then fillDetails draws it. Failure or an empty
     * result only shows a toast.
     */
    public void loadDetails() {
        DataCallback callback = new DataCallback() {
            @Override
            public void onDataLoaded(List<Map<String, String>> rows, String[] k, boolean isEmpty) {
                // Set before the empty check, so even an empty result makes keywords non-null, and
                // a recreated fragment with saved state fills from the bundle without querying
                // again.
                keywords = k;
                // The activity check skips all UI work once the fragment is detached. Rows after
                // the first are ignored.
                if (!isEmpty && getActivity() != null) {
                    // The host activity must be Orders_Detail because of the cast below. It
                    // receives the bundle after the merge and before the rows are drawn.
                    Map<String, String> data = rows.get(0);
                    for (String key : data.keySet())
                        detailBundle.putString(key, data.get(key));

                    ((Orders_Detail) getActivity()).loadAccounts(detailBundle);
                    fillDetails();
                } else {
                    // Also shown when the fragment has been detached, because both conditions
                    // share this branch.
                    DialogUtils.showToast(getActivity(), "没有找到单据的明细数据");
                }
            }

            @Override
            public void onError(String reason, Exception error) {
                // Only the loader's reason text reaches the user.
                DialogUtils.showToast(getActivity(), reason);
            }
        };

        // The loader takes the values in this order: request code 57, bill type, billState (2 when
        // absent), bill ID parsed to int, and user ID.
        List<Object> fetchQuery = new ArrayList<>();
        fetchQuery.add(57);
        fetchQuery.add(orderType);
        fetchQuery.add(detailBundle.getInt("billState", 2));
        fetchQuery.add(CommonUtils.toInt(detailBundle.getString("单据ID")));
        fetchQuery.add(BaseApplication.getUserID());
        loader.requestList(callback, fetchQuery);
    }

    /**
     * Looks up every row view, wires up the click handling, then starts the asynchronous
     * permission load. Nothing is filled until that callback runs, and the callback sets
     * detailBundle, orderType and the permission flags.
     */
    private void bindViews(View v) {
        customerCard = (CardView) v.findViewById(R.id.custlayout);
        docName = (TextView) v.findViewById(R.id.docname);
        vendor = (TextView) v.findViewById(R.id.vendor);
        docNo = (TextView) v.findViewById(R.id.docno);
        orderTime = (TextView) v.findViewById(R.id.order_time);
        orderDate = (TextView) v.findViewById(R.id.order_date);
        deliveryDate = (TextView) v.findViewById(R.id.delivery_date);
        orderMoney = (TextView) v.findViewById(R.id.order_money);
        store = (TextView) v.findViewById(R.id.store);
        payAccount = (TextView) v.findViewById(R.id.pay_account);
        payMoney = (TextView) v.findViewById(R.id.pay_money);
        handIn = (TextView) v.findViewById(R.id.handin);
        vendorName = (TextView) v.findViewById(R.id.v_name);
        vendorContact = (TextView) v.findViewById(R.id.v_contact);
        vendorTel = (TextView) v.findViewById(R.id.v_tel);
        vendorNote = (TextView) v.findViewById(R.id.v_note);
        telephone = (TextView) v.findViewById(R.id.telphone);
        quantity = (TextView) v.findViewById(R.id.number);
        additions = (TextView) v.findViewById(R.id.additions);
        orderDiscount = (TextView) v.findViewById(R.id.orderdiscount);
        alreadyPaid = (TextView) v.findViewById(R.id.alreadypay);
        alreadyPrepaid = (TextView) v.findViewById(R.id.alreadyprepay);
        priceTracked = (TextView) v.findViewById(R.id.pricetracked);
        outStore = (TextView) v.findViewById(R.id.outstore);
        outStoreNum = (TextView) v.findViewById(R.id.outstorenum);
        inStoreMoney = (TextView) v.findViewById(R.id.instoremoney);
        outStockMoney = (TextView) v.findViewById(R.id.outstockmoney);
        deliveryAddress = (TextView) v.findViewById(R.id.deliveryadd);
        cardPay = (TextView) v.findViewById(R.id.cardpay);
        deliveryContact = (TextView) v.findViewById(R.id.deliverymen);
        attachments = (TextView) v.findViewById(R.id.attachments);

        customerCard.setOnClickListener(this);
        // A new popup is created on each view binding and is given this fragment as its listener
        // as well as the card.
        popupManager = DateFilterPopup.create();
        popupManager.setClickListener(this);
        // Adds the underline flag to the flags already set on this text's paint.
        attachments.getPaint().setFlags(attachments.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        attachments.setGravity(8);


        // Loads the "ordergoods" permission set. The result arrives in the lambda below.
        ConfigLoader mConfigLoader = new ConfigLoader(getActivity(), "ordergoods");
        mConfigLoader.load(permissions -> {
            // Replaces any bundle restored in onCreate with the arguments. getInt without a
            // default gives 0 when ordertypeid is missing.
            detailBundle = getArguments();
            if (null != detailBundle)
                orderType = detailBundle.getInt("ordertypeid");
            // 查看金额权限 is the view-amount permission. It gates every money row in fillDetails.
            canViewAmount = permissions.get("查看金额权限");

            // 查看成本权限 (view cost) is consulted only here. For example, type 1 with both permissions
            // keeps canViewCost false, which has no effect because type 1 never reads it.
            if ((orderType == 5 || orderType == 0 || orderType == 3) && canViewAmount)
                canViewCost = permissions.get("查看成本权限");

            // keywords is non-null only after a load has returned or been restored, so this path
            // refills from the bundle without querying again.
            if (null != keywords)
                fillDetails();
            else {
                // First display for this bundle: fetch the bill, and fillDetails runs from the
                // result callback.
                loadDetails();
            }
        });

    }
}
