/*
 * Lists ShowItemKeys in a RecyclerView as group header rows and content tiles, each with a
 * checkbox. An item of type -1 is a header, and under a GridLayoutManager it spans the full row.
 * Selection is kept in each item's choice flag. A header checkbox sets every item that shares the
 * type of the row right after it, while a content tile flips only its own flag. setItems must be
 * called before the list is shown, because getItemCount reads items.size().
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fensatra.light.R;

import entry.ShowItemKeys;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * setItems stores the caller's list by reference, and clicks change the choice flags on those
     * same objects.
     */
    private List<ShowItemKeys> items;
    private Context context;

    /**
     * The ordinals are the view type ints: ITEM_TYPE_TILE is 0 and ITEM_TYPE_CONTENT is 1.
     */
    public enum ViewType2 {
        ITEM_TYPE_TILE,
        ITEM_TYPE_CONTENT
    }

    public ShowItemsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only replaces the list and does not notify, so the caller refreshes the view.
     */
    public void setItems(List<ShowItemKeys> items) {
        this.items = items;
        Map<String, List<ShowItemKeys>> ims = new HashMap<>();
    }

    /**
     * getItemViewType returns only the two ordinals, so the IllegalStateException at the end is
     * reached only for some other view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ViewType2.ITEM_TYPE_TILE.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.model_header_layout, parent, false);
            return new HeaderHolder(view);
        } else if (viewType == ViewType2.ITEM_TYPE_CONTENT.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
            return new ContentHolder(view);
        }

        throw new IllegalStateException();
    }

    /**
     * Does a full refresh and does nothing when given null.
     */
    private void refreshAdapter(ShowItemsAdapter adapter) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ShowItemKeys item = items.get(position);
        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.title.setText(item.getTitleName());
            item.bindCheckBox(headerHolder.checkAll);
            // toggling a header applies its new state to every item of the following group's type
            headerHolder.checkAll.setOnClickListener(v -> {
                // The position is read when the click happens, not captured at bind time, so it
                // stays right after items move. getAdapterPosition returns -1
                // (RecyclerView.NO_POSITION) while the holder is detached.
                int p = holder.getAdapterPosition();
                ShowItemKeys header = items.get(p);
                boolean nextChecked = !header.isChoice();
                header.setChoice(nextChecked);
                // The group is the type of the row after the header, and every item with that type
                // anywhere in the list is set. For example, a header at 3 with a type 2 item at 4
                // sets every type 2 item. If the next row is also a header, every header (type -1)
                // gets the new state. A header in the last position flips only itself, with no
                // refresh.
                int nextPos = p + 1;
                if (nextPos < items.size()) {
                    ShowItemKeys tmp = items.get(nextPos);
                    for (ShowItemKeys ik:items) {
                        if (ik.getType() == tmp.getType()){
                            ik.setChoice(nextChecked);
                        }
                    }
                    // Inside the lambda, this refers to the ShowItemsAdapter, so every visible
                    // checkbox is redrawn with its new state.
                    refreshAdapter(this);
                }
            });
        } else if (holder instanceof ContentHolder) {
            ContentHolder contentHolder = (ContentHolder) holder;
            contentHolder.title.setText(item.getTitleName());
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) contentHolder.icon.getLayoutParams();
            // The icon's side is 8% of the smaller screen dimension, truncated; for example,
            // 1080×2340 gives 86 px.
            int size = (int) (Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels) * 0.08D);
            layoutParams.height = layoutParams.width = size;
            contentHolder.icon.setLayoutParams(layoutParams);
            int drawableId = item.getDrawableId(context);
            // A positive id is loaded through Glide. Otherwise any pending load is cleared and the
            // image blanked, so a reused view does not keep an earlier icon.
            if (drawableId > 0) {
                Glide.with(context).load(drawableId).into(contentHolder.icon);
            } else {
                Glide.with(context).clear(contentHolder.icon);
                contentHolder.icon.setImageDrawable(null);
            }

            item.bindCheckBox(contentHolder.checkBox);
            // The checkbox and the whole tile flip the same flag, but neither refreshes, so the
            // group's header checkbox is not updated.
            contentHolder.checkBox.setOnClickListener(v -> {
                ShowItemKeys tmp = items.get(holder.getAdapterPosition());
                boolean choice = tmp.isChoice();
                items.get(holder.getAdapterPosition()).setChoice(!choice);
            });

            contentHolder.itemView.setOnClickListener(v -> {
                ShowItemKeys tmp = items.get(holder.getAdapterPosition());
                boolean choice = tmp.isChoice();
                items.get(holder.getAdapterPosition()).setChoice(!choice);
            });
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The span lookup is set only if a GridLayoutManager is already set when the adapter attaches;
     * other layout managers keep their default spans.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {//grid layout
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header rows take gridLayoutManager.getSpanCount() spans and content rows take one.
                    return ShowItemsAdapter.this.getItemViewType(position) == ShowItemsAdapter.ViewType2.ITEM_TYPE_TILE.ordinal() ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }

    }

    /**
     * The type -1 marks a header row, and every other type is content.
     */
    @Override
    public int getItemViewType(int position) {
        ShowItemKeys item = items.get(position);
        if (item.getType() == -1) {
            return ViewType2.ITEM_TYPE_TILE.ordinal();
        }else{
            return ViewType2.ITEM_TYPE_CONTENT.ordinal();
        }
    }

    /**
     * Holds the group title and the checkbox that sets the whole group.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private CheckBox checkAll;

        HeaderHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.head_title);
            this.checkAll = (CheckBox) view.findViewById(R.id.cb_all);
        }
    }

    /**
     * Holds a tile's title, checkbox, icon and root view; the root view takes the tile-wide click.
     */
    class ContentHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private CheckBox checkBox;
        private View itemView;
        private ImageView icon;

        ContentHolder(View view) {
            super(view);
            this.itemView = view;
            this.title = (TextView) view.findViewById(R.id.tv);
            this.checkBox = (CheckBox) view.findViewById(R.id.cb);
            this.icon = (ImageView) view.findViewById(R.id.img);
        }
    }
}
