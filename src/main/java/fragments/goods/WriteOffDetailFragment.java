/*
 * Lists write-off lines on a reduced card showing name, amount and remark. toOrderItem rewrites
 * each raw detail map before the base class converts it. It also records whether any row contains
 * the value 核销明细, and isSelectable reports that record.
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

import utils.BillUtils;
import utils.CommonUtils;

/**
 * 核销
 */
public class WriteOffDetailFragment extends BaseOrderListFragment {

    /**
     * Starts false, and once any row sets it in toOrderItem it stays true for this fragment
     * instance.
     */
    private boolean writeOffChecked = false;

    @Override
    public GoodsItem toOrderItem(Map<String, String> detailFromXML) {
        // The map is changed in place. The unit price becomes the discounted amount, quantity
        // becomes 1 and discount becomes 100, so a row with 折后金额 25 becomes a price of 25 for 1
        // unit.
        detailFromXML.put("单价", detailFromXML.get("折后金额"));
        detailFromXML.put("数量", "1");
        detailFromXML.put("折扣", "100");
        // The |= makes the flag sticky, and containsValue checks every value of the row rather
        // than one key.
        writeOffChecked |= detailFromXML.containsValue("核销明细");
        return super.toOrderItem(detailFromXML);
    }

    @Override
    public DataAdapter<GoodsItem> createAdapter() {
        return new DataAdapter<GoodsItem>(getContext()) {

            @Override
            public int getLayoutId() {
                return R.layout.item_goods_detail_list;
            }

            @Override
            public void bindHolder(ViewHolder viewHolder, int position) {
                GoodsItem goodsItem = getItem(position);
                if (goodsItem == null) return;
                final TextView noText = (TextView) viewHolder.findView(R.id.no);
                final TextView billText = (TextView) viewHolder.findView(R.id.pro_bill_no);
                final TextView nameText = (TextView) viewHolder.findView(R.id.material_name);
                final TextView specText = (TextView) viewHolder.findView(R.id.spec);
                final TextView modelText = (TextView) viewHolder.findView(R.id.model);

                // The name goes into the pro_bill_no view, while nameText shows the amount, masked
                // unless canViewAmount() allows it.
                noText.setText(BillUtils.concatAll(position + 1));
                billText.setText(goodsItem.getString("商品名称", ""));
                billText.setTextSize(16);
                billText.setTypeface(null, Typeface.BOLD);

                nameText.setText(BillUtils.concatAll("金额", ':', canViewAmount() ? CommonUtils.formatMoneyDefault(goodsItem.getString("金额", "")) : "***"));

                specText.setText(BillUtils.concatAll("备注", ':', goodsItem.getString("商品备注", "")));
                modelText.setVisibility(View.GONE);

                ViewGroup group = (ViewGroup) viewHolder.findView(R.id.infoLayout);
                int childCount = group.getChildCount();
                // Keeps only the first four children of infoLayout, removing from the end so the
                // indices stay valid.
                for (int i = childCount - 1; i > 3; i--) {
                    group.removeViewAt(i);
                }
            }
        };
    }

    @Override
    public boolean isSelectable() {
        return writeOffChecked;
    }
}
