/*
 * Lists an order's goods lines, with prices and amounts masked by the viewer's permissions, and
 * can edit a line's notes on prepay order types. reloadPermissions loads the order-type
 * configuration and sets canEditNotes. The adapter reads that flag, together with the host
 * activity, to decide whether a row gets a tappable notes field. A confirmed edit goes to
 * saveNotes, which sends it through the data server and, on a success result, writes the notes
 * into the in-memory item and refreshes the list. Tapping a row opens Goods_Edit_Detail with
 * editing off, as in the read-only goods list.
 */
package fragments.goods;

import adapters.DataAdapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import app.bill.BillData;
import app.bill.GoodsItem;

import capture.DataCallback;

import com.fensatra.light.R;
import com.fensatra.goods.AppConfig;
import com.fensatra.t1fxzyb.activity.Goods_Edit_Detail;
import com.fensatra.t1fxzyb.activity.Orders_Detail;
import com.fensatra.t1fxzyb.activity.SerialNumChoose;

import entry.BillShownItem;

import fragments.BaseOrderListFragment;

import java.util.List;
import java.util.Map;

import utils.CommonUtils;
import utils.ConfigLoader;
import utils.ListParcelable;
import utils.DialogUtils;
import utils.BillUtils;

/**
 * 订单商品明细列表，可按配置修改商品备注
 */
public class OrderDetailFragment extends BaseOrderListFragment {
  /**
   * Stays false until the configuration callback in reloadPermissions sets it, so rows bound
   * before then get no notes editor.
   */
  private boolean canEditNotes = false;

  @Override
  public DataAdapter<GoodsItem> createAdapter() {
    return new DataAdapter<GoodsItem>(getContext()) {
      @Override
      public int getLayoutId() {return R.layout.item_goods_detail_list;}

      @Override
      public void bindHolder(ViewHolder holder, int pos) {
        GoodsItem item = getItem(pos);
        if (item == null) {return;}
        TextView no = (TextView) holder.findView(R.id.no);
        TextView pro_bill_no = (TextView) holder.findView(R.id.pro_bill_no);
        TextView material_name = (TextView) holder.findView(R.id.material_name);
        TextView spec = (TextView) holder.findView(R.id.spec);
        TextView model = (TextView) holder.findView(R.id.model);
        TextView material_code = (TextView) holder.findView(R.id.material_code);
        TextView material_batch = (TextView) holder.findView(R.id.material_barcode);
        TextView cost_price = (TextView) holder.findView(R.id.cost_price);
        TextView cost_money = (TextView) holder.findView(R.id.cost_money);

        TextView demand_num = (TextView) holder.findView(R.id.demand_num);
        TextView expected_num = (TextView) holder.findView(R.id.expected_num);
        TextView origin = (TextView) holder.findView(R.id.origin);
        TextView out_num = (TextView) holder.findView(R.id.out_num);
        TextView sec_rate = (TextView) holder.findView(R.id.sec_rate);//货位
        TextView sec_num = (TextView) holder.findView(R.id.sec_num);//库存数量
        TextView available_num = (TextView) holder.findView(R.id.available_num);//序列号
        TextView stock_num = (TextView) holder.findView(R.id.stock_num);

        TextView pro_code = (TextView) holder.findView(R.id.pro_code);
        TextView pro_name = (TextView) holder.findView(R.id.pro_name);

        TextView batchno = (TextView) holder.findView(R.id.batchno);
        TextView outfactory = (TextView) holder.findView(R.id.outfactory);
        TextView outdate = (TextView) holder.findView(R.id.outdate);
        TextView shelflife = (TextView) holder.findView(R.id.shelflife);
        TextView billID = (TextView) holder.findView(R.id.billID);
        no.setText(BillUtils.concatAll(pos + 1));

        {
          // Only order types 14 and 61 show the display type. It is red when it contains 出库 and
          // green otherwise. For example, 销售出库 shows in red.
          if ((orderTypeId == 14 || orderTypeId == 61)) {
            String displayType = item.getString("显示类型", "");
            pro_bill_no.setText(displayType);
            pro_bill_no.setTextColor(displayType.contains("出库") ? Color.RED : Color.GREEN);
          } else {
            pro_bill_no.setVisibility(View.GONE);
          }

          {
            // The bare name is used only when there is no unit and the row is not a gift.
            // Otherwise the unit is added in parentheses, plus 赠送 for gifts.
            if (item.getUnit().isEmpty() && !item.isGift()) {
              material_name.setText(item.getString("商品名称", ""));
            } else {
              // For example, name A with unit 箱 on a gift row gives A(箱赠送).
              String str = BillUtils.concatAll(item.getString("商品名称", ""), '(', item.getUnit(), item.isGift() ? "赠送" : "", ')');
              SpannableString span = new SpannableString(str);
              span.setSpan(new ForegroundColorSpan(Color.RED), item.getRemark().length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
              material_name.setText(span);
            }
            material_name.setTextSize(16);
            material_name.setTypeface(null, Typeface.BOLD);
            spec.setText(BillUtils.concatAll("规格",':',item.getString("规格", "")));
            model.setText(BillUtils.concatAll("型号",':',item.getString("型号", "")));
            material_code.setText(BillUtils.concatAll("编码",':',item.getString("商品编码", "")));
            material_batch.setText(BillUtils.concatAll("仓库",':',item.getString("仓库名称", "")));
            // Prices use BillUtils.scale, while quantities and stock use BillUtils.priceScale.
            // Each money field shows *** when canViewAmount is false.
            cost_price.setText(BillUtils.concatAll("单价",':',canViewAmount()? CommonUtils.formatMoneyScale(item.getString("单价", ""), BillUtils.scale):"***"));
            cost_money.setText(BillUtils.concatAll("数量", ':', CommonUtils.formatMoneyScale(item.getString("数量", ""), BillUtils.priceScale),'(',item.get第二计量单位(),')'));
            demand_num.setText(BillUtils.concatAll("折后单价",':', canViewAmount()?CommonUtils.formatMoneyScale(item.getString("折后单价", ""), BillUtils.scale):"***"));
            // Amounts use formatMoneyDefault rather than a fixed scale.
            expected_num.setText(BillUtils.concatAll("折后金额",':', canViewAmount()?CommonUtils.formatMoneyDefault(item.getString("折后金额", "")):"***"));
          }
          // The notes editor needs three things together: a prepay order type, the configuration
          // flag, and an Orders_Detail host activity.
          if ((BillUtils.isPrepayType(orderTypeId) && canEditNotes && getActivity() instanceof Orders_Detail)) {
            available_num.setText(BillUtils.concatAll("备注", ':', item.getString("商品备注", "")));
            available_num.setCompoundDrawablesWithIntrinsicBounds(R.drawable.edit_image, 0, 0, 0);
            available_num.setOnClickListener((v) -> {
              // The dialog is prefilled with the row's notes. Cancelling saves nothing. On confirm,
              // the row's ListID and adapter position go to saveNotes.
              DialogUtils.showTextInputDialogWithHint(OrderDetailFragment.this.getContext(), "备注信息", item.getNotes(), 1, true, (str, cancel)-> {
                if (!cancel) {
                  // ListID is converted with CommonUtils.toInt. pos is the adapter position that
                  // saveNotes later uses to find the row again.
                  saveNotes(CommonUtils.toInt(item.getItem("ListID")), str, pos);
                }
              });
            });
          } else {
            available_num.setVisibility(View.GONE);
          }

          pro_code.setVisibility(View.GONE);
          pro_name.setVisibility(View.GONE);
          origin.setText(BillUtils.concatAll("含税单价",':',canViewAmount()? CommonUtils.formatMoneyScale(item.getString("含税单价", ""), BillUtils.scale):"***"));
          out_num.setText(BillUtils.concatAll("含税金额",':',canViewAmount()? CommonUtils.formatMoneyDefault(item.getString("含税金额", "")):"***"));
          sec_rate.setText(BillUtils.concatAll("货位",':',item.getLocationName()));
          // Stock is masked separately from prices, through canViewStock.
          sec_num.setText(BillUtils.concatAll("库存数量",':', canViewStock() ? CommonUtils.formatMoneyScale(item.getString("库存数量", ""), BillUtils.priceScale):"***"));
          // The serial number is read once and captured by the click listener below.
          final String sNo = item.getSource();
          available_num.setText(BillUtils.concatAll("序列号",':', sNo));
          available_num.setVisibility(AppConfig.demoMode?View.VISIBLE:View.GONE);
          available_num.setOnClickListener(v -> {
            // The tap does nothing when BillUtils.isEmptyValue reports the serial number as empty.
            if (!BillUtils.isEmptyValue(sNo)) {
              Intent intent = new Intent(context, SerialNumChoose.class);
              intent.putExtra("serialNum", sNo);
              // The chooser is opened with zero ids, forbidden set and canAdd off, so it only
              // shows the given serial number.
              intent.putExtra("stockID", 0);
              intent.putExtra("forbidden", true);
              intent.putExtra("canAdd", false);
              intent.putExtra("isPick", false);
              intent.putExtra("prod_ID", 0);
              intent.putExtra("ss_ID", 0);
              intent.putExtra("Prod_Order", 0);
              startActivity(intent);
            }
          });
          // Outside demo mode, both the location and the serial-number views are hidden, whatever
          // was set above.
          if (!AppConfig.demoMode) {
            sec_rate.setVisibility(View.GONE);
            available_num.setVisibility(View.GONE);
          }
          // The stock_num view is hidden on every row.
          stock_num.setVisibility(View.GONE);

          batchno.setText(item.getString("批号", ""));
          outfactory.setText(item.getString("出厂日期", ""));
          outdate.setText(item.getString("保质期截止日期", ""));
          shelflife.setText(BillUtils.concatAll(item.getString("保质期", ""), item.getString("保质期单位", "")));
          billID.setText(BillUtils.concatAll("批次单据编号",':',item.getString("批次单据编号", "")));
        }
      }
    };
  }

  @Override
  public void reloadPermissions() {
    // The base permissions are reloaded first. Then the order-type configuration is read for this
    // order type.
    super.reloadPermissions();
    ConfigLoader mOrder = new ConfigLoader(getContext(), "order_type_conf");
    mOrder.setTypeId(orderTypeId);
    // Type 5 reads 允许修改进货订单备注 and every other type reads 允许修改销售订单备注. The flag is true only on a
    // prepay type whose value passes CommonUtils.isTrue.
    mOrder.load(config -> canEditNotes = BillUtils.isPrepayType(orderTypeId) && CommonUtils.isTrue(config.get((orderTypeId == 5? "允许修改进货订单备注" : "允许修改销售订单备注"))));
  }

  @Override
  public void onItemSelected(int position) {
    final Bundle bundle = new Bundle(getArguments());
    // Here the shown fields are built before ordertypeid and outorin are added to the bundle.
    final List<String> showDetails = (BillShownItem.getBillShowDetails(requireContext(), new BillData(bundle)));
    Intent intent = new Intent(getContext(), Goods_Edit_Detail.class);
    bundle.putInt("ordertypeid", orderTypeId);
    bundle.putInt("outorin", billArguments.getDisplayMode());
    // The array is presized to the list, so toArray fills it and returns the same array.
    bundle.putStringArray("showItems", showDetails.toArray(new String[showDetails.size()]));
    bundle.putInt("fmPov", 0);
    bundle.putInt("nowposition", position);
    bundle.putBoolean("editAble", false);
    bundle.putParcelable("goodslist", new ListParcelable<GoodsItem>(getItems()));
    // The intent carries no extras. The bundle goes through the shared static field, which must be
    // set before startActivity.
    BillUtils.pendingBundle = bundle;
    startActivity(intent);
  }

  /**
   * detailId is the row's ListID, notes is the confirmed text, and orderId is the adapter position
   * of the row. The request is sent as code 129 with the detail id, order type and notes.
   */
  private void saveNotes(int detailId, String notes, int orderId) {
    getDataServer().requestObjects(new DataCallback() {
      @Override
      public void onDataLoaded(List<Map<String, String>> items, String[] column, boolean isEmpty) {
        // The method returns without a toast or a local update when isEmpty is set or the first
        // row's Result is not 1.
        if (isEmpty || CommonUtils.toInt(items.get(0).get("Result")) != 1) {return;}
        DialogUtils.showToast(getContext(), "修改成功");
        // The row is looked up again by position when the reply arrives. A null result, such as a
        // position no longer in the list, skips the local update but the success toast has already
        // shown.
        GoodsItem goodsItem = adapter.getItem(orderId);
        if (goodsItem != null) {
          // Both keys are updated: 商品备注 is what the row's notes label reads, and notes is the
          // second copy kept on the item.
          goodsItem.put("商品备注", notes);
          goodsItem.put("notes", notes);
          adapter.notifyDataSetChanged();
        }
      }

      @Override
      public void onError(String err, Exception e) {DialogUtils.showToast(getContext(), err);}
    }, 129, detailId, orderTypeId, notes);
  }
}
