/*
 * Lists a bill's money lines, which are either ordinary amount lines or write-off detail lines, on
 * the shared goods-line layout. toOrderItem rewrites each incoming map so the row counts as one
 * unit at its discounted amount. It also records whether any write-off detail line has arrived,
 * and isSelectable reports that record. The adapter picks a row's layout from the same marker
 * value and shows only the number of infoLayout children that row kind uses.
 */
package fragments.goods;

import adapters.DataAdapter;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.bill.GoodsItem;

import com.fensatra.light.R;

import fragments.BaseOrderListFragment;

import java.util.Map;

import utils.CommonUtils;
import utils.BillUtils;

/**
 * 金额明细列表，含核销明细时可选择
 */
public class WriteOffDetailFragment2 extends BaseOrderListFragment {
  /**
   * Set once any loaded row holds the value 核销明细. The shown code never resets it, so it stays true
   * for later loads.
   */
  private boolean writeOff = false;

  @Override
  public GoodsItem toOrderItem(Map<String, String> item) {
    // 每行按折后金额计为单件、无折扣
    item.put("单价", item.get("折后金额"));
    item.put("数量", "1");
    item.put("折扣", "100");
    // containsValue checks the map's values, not its keys, so any field equal to 核销明细 marks the
    // row.
    writeOff |= item.containsValue("核销明细");
    // The incoming map is changed in place before the base class converts it.
    return super.toOrderItem(item);
  }

  @Override
  public boolean isSelectable() {
    return writeOff;
  }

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
        no.setText(BillUtils.concatAll(pos + 1));
        // This uses the same value test as toOrderItem, so the rows counted for selectability are
        // the ones drawn in this branch.
        if (item.containsValue("核销明细")) {
          pro_bill_no.setText(BillUtils.concatAll("单据编号",':',item.getString("核销单据编号", "")));
          material_name.setText(BillUtils.concatAll("单据类型",':',item.getString("核销单据类型", "")));
          TextView spec = (TextView) holder.findView(R.id.spec);
          TextView model = (TextView) holder.findView(R.id.model);
          TextView material_code = (TextView) holder.findView(R.id.material_code);
          TextView material_barcode = (TextView) holder.findView(R.id.material_barcode);
          TextView cost_price = (TextView) holder.findView(R.id.cost_price);
          spec.setText(BillUtils.concatAll("单据日期",':',item.getString("核销单据日期", "")));
          // Money fields show *** when canViewAmount is false.
          model.setText(BillUtils.concatAll("金额",':',canViewAmount() ? CommonUtils.formatMoneyDefault(item.getString("金额", "")) : "***"));
          material_code.setText(BillUtils.concatAll("余额",':',canViewAmount() ? CommonUtils.formatMoneyDefault(item.getString("余额", "")) : "***"));
          material_barcode.setText(BillUtils.concatAll("结算金额",':',canViewAmount() ? CommonUtils.formatMoneyDefault(item.getString("结算金额", "")) : "***"));
          // On type 101, the cost_price slot shows 货单号 and one more child stays visible than on
          // other types.
          if (orderTypeId == 101) {
            cost_price.setText(BillUtils.concatAll("货单号",':',item.getString("货单号", "")));
            holder.findView(R.id.cost_money).setVisibility(View.GONE);
            ViewGroup layoutGroup = (ViewGroup) holder.findView(R.id.infoLayout);
            // Child 0 is left untouched. Children 1 through 5 are shown and higher indexes are
            // hidden. For example, with 10 children, indexes 6 through 9 are hidden.
            for (int i = layoutGroup.getChildCount() - 1; i > 0; i--) {
              layoutGroup.getChildAt(i).setVisibility(i > 5 ? View.GONE : View.VISIBLE);
            }
          } else {
            ViewGroup layoutGroup = (ViewGroup) holder.findView(R.id.infoLayout);
            // Children 1 through 4 are shown and index 5 and up are hidden. Views hidden by a
            // previous binding are shown again here.
            for (int i = layoutGroup.getChildCount() - 1; i > 0; i--) {
              layoutGroup.getChildAt(i).setVisibility(i > 4 ? View.GONE : View.VISIBLE);
            }
          }
        } else {
          pro_bill_no.setText(item.getString("商品名称", ""));
          pro_bill_no.setTextSize(16);
          pro_bill_no.setTypeface(null, Typeface.BOLD);
          material_name.setText(BillUtils.concatAll("金额",':',canViewAmount() ? CommonUtils.formatMoneyDefault(item.getString("金额", "")) : "***"));
          TextView spec = (TextView) holder.findView(R.id.spec);
          // Notes come from the notes key rather than 商品备注.
          spec.setText(BillUtils.concatAll("备注",':',item.getString("notes", "")));
          holder.findView(R.id.model).setVisibility(View.GONE);
          ViewGroup layoutGroup = (ViewGroup) holder.findView(R.id.infoLayout);
          // Children from index 4 up are hidden. Children 0 through 3 keep their current state.
          for (int i = layoutGroup.getChildCount() - 1; i > 3; i--) {
            layoutGroup.getChildAt(i).setVisibility(View.GONE);
          }
        }
      }
    };
  }
}
