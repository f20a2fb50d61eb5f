package utils;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 侧滑删除控制类
 */
public abstract class SwipeActionCallback extends ItemTouchHelper.Callback {
    /**
     * Zero in either direction field turns that gesture off entirely.
     */
    private int swipeDirs;
    private int dragDirs;

    public SwipeActionCallback(int dragDirs, int swipeDirs) {
        this.dragDirs = dragDirs;
        this.swipeDirs = swipeDirs;
    }

    public abstract boolean canSwapItems(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target);

    public abstract void onItemSwiped(RecyclerView.ViewHolder vh);

    private void resetItemState(RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setTranslationX(0);
        viewHolder.itemView.setAlpha(1f);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any focused child of the item loses focus as soon as a drag or swipe starts.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            View view = viewHolder.itemView.findFocus();
            if (view != null) {
                view.clearFocus();
            }
        }
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeDirs != 0;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragDirs != 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Items of different view types are never swapped, whatever the subclass answers.
        return viewHolder.getItemViewType() == target.getItemViewType() && canSwapItems(viewHolder, target);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return ItemTouchHelper.Callback.makeMovementFlags(dragDirs, swipeDirs);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Alpha falls with distance, e.g. dX of -250 on a 1000-wide item gives 0.75, reaching 0 at
        // the full width.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            //透明度
            float alpha = 1f - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            //滑动过程中设置item的透明度
            viewHolder.itemView.setAlpha(alpha);
            //滑动过程中设置item的位移
            viewHolder.itemView.setTranslationX(dX);
        }
        // The base call still applies its default drawing after the fade and offset.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        onItemSwiped(viewHolder);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        //手指松开时需要将item状态设为默认
        resetItemState(viewHolder);
        // Item state is restored before the base cleanup runs.
        super.clearView(recyclerView, viewHolder);
        // RecyclerView throws if the adapter is notified during a layout pass, so the refresh is
        // skipped then.
        if (!recyclerView.isComputingLayout()) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
