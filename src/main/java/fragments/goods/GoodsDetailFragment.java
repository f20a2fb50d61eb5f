/*
 * Shows a bill's goods lines as a list and opens a detail screen for the tapped line with editing
 * turned off. createAdapter fills each row of the shared item_goods_detail_list layout from the
 * GoodsItem's keyed strings and hides the parts of that layout this list does not use.
 * onItemSelected copies the fragment arguments, adds the order type, display mode, fields to show,
 * tapped position and the whole item list, then starts Goods_Edit_Detail.
 */
package fragments.goods;

import adapters.DataAdapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.bill.BillData;
import app.bill.GoodsItem;

import com.fensatra.light.R;
import com.fensatra.goods.AppConfig;
import com.fensatra.t1fxzyb.activity.Goods_Edit_Detail;

import entry.BillShownItem;

import fragments.BaseOrderListFragment;

import java.util.List;

import utils.CommonUtils;
import utils.ListParcelable;
import utils.BillUtils;

/**
 * 单据商品明细列表（只读）
 */
public class GoodsDetailFragment extends BaseOrderListFragment {
  @Override
  public void onItemSelected(int position) {
    Intent intent = new Intent(getContext(), Goods_Edit_Detail.class);
    // The arguments are copied, so the keys put below do not change the fragment's own arguments.
    final Bundle bundle = new Bundle(getArguments());
    bundle.putInt("ordertypeid", orderTypeId);
    bundle.putInt("outorin", billArguments.getDisplayMode());

    //处理 showitems
    final List<String> showDetails = BillShownItem.getBillShowDetails(requireContext(), new BillData(bundle));
    bundle.putStringArray("showItems", showDetails.toArray(new String[0]));

    bundle.putInt("fmPov", 0);
    bundle.putInt("nowposition", position);
    bundle.putBoolean("editAble", false);
    // The whole current item list travels with the position, not just the tapped item.
    bundle.putParcelable("goodslist", new ListParcelable<GoodsItem>(getItems()));
    // The intent carries no extras. The bundle is left in this shared static field instead, so it
    // has to be assigned before startActivity.
    BillUtils.pendingBundle = bundle;
    startActivity(intent);
  }

  @Override
  public DataAdapter<GoodsItem> createAdapter() {
    return new DataAdapter<GoodsItem>(getContext()) {
      @Override
      public int getLayoutId() {return R.layout.item_goods_detail_list;}

      @Override
      public void bindHolder(ViewHolder holder, int pos) {
        GoodsItem item = getItem(pos);
        // A null item returns early and leaves the holder's views as an earlier binding left them.
        if (item == null) {return;}
        TextView no = (TextView) holder.findView(R.id.no);
        TextView pro_bill_no = (TextView) holder.findView(R.id.pro_bill_no);
        TextView material_name = (TextView) holder.findView(R.id.material_name);
        TextView spec = (TextView) holder.findView(R.id.spec);
        TextView model = (TextView) holder.findView(R.id.model);
        TextView material_code = (TextView) holder.findView(R.id.material_code);
        TextView material_batch = (TextView) holder.findView(R.id.material_barcode);
        final TextView cost_price = (TextView) holder.findView(R.id.cost_price);
        TextView batchno = (TextView) holder.findView(R.id.batchno);
        TextView outfactory = (TextView) holder.findView(R.id.outfactory);
        TextView outdate = (TextView) holder.findView(R.id.outdate);
        TextView shelflife = (TextView) holder.findView(R.id.shelflife);
        TextView billID = (TextView) holder.findView(R.id.billID);
        // Numbering is 1-based, so position 0 shows 1.
        no.setText(BillUtils.concatAll(pos + 1));
        
        {
          pro_bill_no.setText(item.getString("商品名称", ""));
          pro_bill_no.setTextSize(16);
          pro_bill_no.setTypeface(null, Typeface.BOLD);
          // The quantity uses BillUtils.priceScale and is followed by the second unit of measure
          // in parentheses.
          material_name.setText(BillUtils.concatAll("数量",':',CommonUtils.formatMoneyScale(item.getString("数量", ""), BillUtils.priceScale),'(',item.get第二计量单位(),')'));
          spec.setText(BillUtils.concatAll("备注",':',item.getString("商品备注", "")));
          spec.setText(BillUtils.concatAll("规格",':',item.getString("规格", "")));
          model.setText(BillUtils.concatAll("型号",':',item.getString("型号", "")));
          material_code.setText(BillUtils.concatAll("编码",':',item.getString("商品编码", "")));
          material_batch.setText(BillUtils.concatAll("仓库",':',item.getString("仓库名称", "")));
          // The cost_price view holds the location name here. It stays visible only in demo mode,
          // as the check at the end of the method shows.
          cost_price.setText(BillUtils.concatAll("货位",':',item.getLocationName()));
          
          ViewGroup layoutGroup = (ViewGroup) holder.findView(R.id.infoLayout);
          holder.findView(R.id.cost_money).setVisibility(View.GONE);
          // Only children 6 through count-2 of infoLayout are hidden. The first six and the last
          // child keep their state. For example, with 10 children, indexes 6, 7 and 8 are hidden.
          for (int i = layoutGroup.getChildCount() - 2; i > 5; i--) {
            layoutGroup.getChildAt(i).setVisibility(View.GONE);
          }
          
          batchno.setText(item.getString("批号", ""));
          outfactory.setText(item.getString("出厂日期", ""));
          outdate.setText(item.getString("保质期截止日期", ""));
          // Shelf life and its unit are joined with no separator.
          shelflife.setText(BillUtils.concatAll(item.getString("保质期", ""),
            item.getString("保质期单位", "")));
          billID.setText(BillUtils.concatAll("批次单据编号",':',item.getString("批次单据编号", "")));
        }
        if (!AppConfig.demoMode) {
          cost_price.setVisibility(View.GONE);
        }
      }
    };
  }
}
