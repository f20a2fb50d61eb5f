/*
 * Drives a RecyclerView grid of ShowItemKeys entries: type -1 entries use a header layout, and all
 * other types use a tile with an icon, a title and an optional count badge. Title entries span the
 * whole row when the layout manager is a GridLayoutManager. Badge counts are held in a map keyed
 * by title name; replaceItems resets them to "0", and applyWarningTitle or putCount update them
 * from warning rows. setKeyNames must be called before applyWarningTitle.
 */
package adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fensatra.light.R;

import entry.ShowItemKeys;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.CommonUtils;

public class WarningGridAdapter extends BaseListAdapter<ShowItemKeys> {
    /**
     * True when any item has a type above 2, meaning some tile can carry a badge; set by
     * updateBadgeFlag.
     */
    private boolean badgeEnabled;
    private String[] keyNames;

    /**
     * Badge counts as strings, keyed by tile title; a tile finds its count only if its title
     * matches a key exactly.
     */
    private Map<String, String> counts = new HashMap<>();

    public void replaceItems(List<ShowItemKeys> items) {
        setItems(items);
        // Matching keys are overwritten with "0", but keys from earlier items stay in the map.
        for (ShowItemKeys item : items) {
            counts.put(item.getTitleName(), "0");
        }
    }

    @Override
    public ViewHolder<ShowItemKeys> createItemViewHolder(final ViewGroup parent, int viewType) {
        // Only type -1 gets the header layout; every other type, title or not, uses the tile
        // layout.
        if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_layout, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyclerview, parent, false);
            return new ItemViewHolder(view);
        }
    }

    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    public void updateBadgeFlag() {
        badgeEnabled = false;
        for (ShowItemKeys key : getItems()) {
            // Stops at the first item with a type above 2; with no such item, or an empty list,
            // the flag stays false.
            if (key.getType() > 2) {
                badgeEnabled = true;
                return;
            }
        }
    }

    public void applyWarningTitle(Map<String, String> item) {
        // Checks every value in the row, not one field, and the first match in this order wins; a
        // row that matches none keeps its own keyNames[0] value.
        if (item.containsValue("负库存预警")) {
            item.put(keyNames[0], "负库存报警");
        } else if (item.containsValue("进货订单")) {
            item.put(keyNames[0], "进货订单报警");
        } else if (item.containsValue("销售订单")) {
            item.put(keyNames[0], "销售订单报警");
        } else if (item.containsValue("商品保质期报警")) {
            item.put(keyNames[0], "保质期报警");
        } else if (item.containsValue("库存上限报警")) {
            item.put(keyNames[0], "上限报警");
        } else if (item.containsValue("库存下限报警")) {
            item.put(keyNames[0], "下限报警");
        } else if (item.containsValue("过生日会员报警")) {
            item.put(keyNames[0], "生日会员报警");
        }
        // Stores keyNames[1] as the count under the resulting title; for example, a row containing
        // "销售订单" with count "5" sets the count for "销售订单报警" to "5", then the grid is redrawn.
        counts.put(item.get(keyNames[0]), item.get(keyNames[1]));
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return getItemOrNull(position).getType();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            //标题项占满整行
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemOrNull(position).isTitle() ? gridManager.getSpanCount() : 1;
                }
            });
        }

    }

    public void putCount(String warningName, String total) {
        // Does not redraw; the new count shows after the next notify or rebind.
        counts.put(warningName, total);
    }

    public void setKeyNames(String[] keyNames) {
        this.keyNames = keyNames;
    }

    private class ItemViewHolder extends ViewHolder<ShowItemKeys> {

        private TextView titleView;
        private ImageView iconView;
        private TextView numberView;

        ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            iconView = (ImageView) itemView.findViewById(R.id.item_image);
            numberView = (TextView) itemView.findViewById(R.id.number);
        }

        @Override
        public void bind(BaseListAdapter adapter, int position, ShowItemKeys key) {
            int type = key.getType();
            // Badges appear only on non-title tiles with a type above 2; a count of 0 or less
            // hides the badge and anything above 99 shows "99+", so "150" shows "99+".
            if (type > 2 && !key.isTitle()) {
                int num = CommonUtils.toInt(counts.get(key.getTitleName()));
                numberView.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
                numberView.setText(num > 99 ? "99+" : String.valueOf(num));
            } else {
                numberView.setVisibility(View.GONE);
            }
            titleView.setText(key.getTitleName());
            // The cast requires the icon's parent to be a ConstraintLayout.
            ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) iconView.getLayoutParams();
            Context context = numberView.getContext();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The icon side is 8% of the shorter screen side, so 1080 x 2340 gives 86 px; Glide is
            // asked for the same size.
            int size = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.08);
            layoutParams.width = size;
            layoutParams.height = size;
            iconView.setLayoutParams(layoutParams);

            int drawableId = key.getDrawableId(numberView.getContext());
            // An id of 0 or less means there is no drawable, and no image is loaded.
            if (drawableId > 0) {
                Glide.with(iconView)
                        .load(drawableId)
                        .apply(RequestOptions.overrideOf(size, size))
                        .into(iconView);
            }
        }
    }

    private static class HeaderViewHolder extends ViewHolder<ShowItemKeys> {
        private TextView headerTitle;

        HeaderViewHolder(View itemView) {
            super(itemView);
            headerTitle = (TextView) itemView.findViewById(R.id.head_title);
        }

        @Override
        public void bind(BaseListAdapter adapter, int position, ShowItemKeys key) {
            headerTitle.setText(key.getTitleName());
        }
    }
}
