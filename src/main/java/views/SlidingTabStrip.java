/*
 * Tab strip linked to a ViewPager. setViewPager adds a horizontal RecyclerView of title views
 * built from the pager's adapter and listens to page scrolling. Each scroll callback moves the tab
 * list with the page fraction, stores position and offset, and invalidates. onDraw then paints a
 * bar along the bottom under the current tab, with its left edge and width blended toward the next
 * tab by the offset. Tapping a tab selects its page. Until a pager is linked, nothing is drawn.
 */
package views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class SlidingTabStrip extends LinearLayout {
    /**
     * Bar thickness: 4 dp converted to pixels in initAttributes.
     */
    private int indicatorHeight;
    private Paint indicatorPaint;

   
    /**
     * Page index and fraction toward the next page from the last onPageScrolled; onDraw reads
     * both.
     */
    private int selectedPosition;
    private float positionOffset;
    private ViewPager tabViewPager;
    private RecyclerView tabRecyclerView;

    public SlidingTabStrip(Context context) {
        super(context);
        initAttributes(context);
    }

    private void initAttributes(Context context) {

        // LinearLayout skips onDraw by default; this turns it on so the bar is painted.
        setWillNotDraw(false);

        float density = getResources().getDisplayMetrics().density;

        TypedValue colorForeground = new TypedValue();
        context.getTheme().resolveAttribute(
                android.R.attr.colorForeground, colorForeground, true);
        int baseColor = translucentColor(colorForeground.data);
        Paint baseDivisionPaint = new Paint();
        baseDivisionPaint.setColor(baseColor);

        indicatorHeight = (int) (4 * density);
        indicatorPaint = new Paint();

        Paint mDividerPaint=new Paint();
        mDividerPaint.setStrokeWidth((int) (1 * density));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int childCount = getChildCount();
        // tabRecyclerView is assigned only in setViewPager; until then no indicator is drawn.
        LinearLayoutManager rclManager = tabRecyclerView != null
                ? (LinearLayoutManager) tabRecyclerView.getLayoutManager() : null;
        if (childCount > 0 && tabRecyclerView != null && rclManager != null) {
            // Adapter position minus the first visible position gives the index among laid-out
            // children; if no child is found there, nothing is drawn.
            int indexPosition = selectedPosition - rclManager.findFirstVisibleItemPosition();
            View currentView = rclManager.getChildAt(indexPosition);
            if (currentView == null) {
                return;
            }
            int currentLeft = currentView.getLeft();
            int space = currentView.getPaddingLeft() / 2;
            int currentWidth = currentView.getMeasuredWidth();
            // Example: a 100-pixel tab at left 20 with offset 0.5 starts the bar at 70.
            float childLeft = currentLeft + positionOffset * currentWidth;
            childLeft = (int) childLeft;
            float childWidth = currentWidth;
            indexPosition++;
            View nextView = rclManager.getChildAt(indexPosition);
            if (nextView != null) {
                float nextWidth = nextView.getMeasuredWidth();
                // Blends toward the next tab's width: 100 and 140 at offset 0.5 give 120. Without
                // a next child, the current width is kept.
                childWidth = (int) (childWidth + ((nextWidth - currentWidth) * positionOffset));
            }
            if (childLeft < 0) {
                childLeft = 0;
            }
            indicatorPaint.setColor(0xFF0000FF);
            // Spans the bottom indicatorHeight pixels; only the left edge is inset, by half the
            // tab's left padding.
            canvas.drawRect((int) (childLeft) + space, height - indicatorHeight,
                    (int) (childWidth) + (int) (childLeft), height, indicatorPaint);
        }
    }

	/**
	 * Needs setViewPager to have run, since tabRecyclerView is created there.
	 */
	public void refreshTabs()
	{
		RecyclerView.Adapter adapter=tabRecyclerView.getAdapter();
		if (adapter!=null)
			adapter.notifyDataSetChanged();
	}
	/**
     * @param viewPager ViewPager to be linked with.
     */
    public void setViewPager(ViewPager viewPager) {
        // Each call inserts a new RecyclerView at child index 0 and registers another page
        // listener; the tab adapter keeps whatever adapter the pager holds at this moment.
        tabViewPager = viewPager;
        tabRecyclerView = new RecyclerView(getContext());
        addView(tabRecyclerView, 0, new LinearLayoutCompat.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        final LinearLayoutManager rclManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        tabRecyclerView.setLayoutManager(rclManager);
        tabRecyclerView.setAdapter(new TabAdapter(viewPager.getAdapter(), getContext()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // The shift uses the width of the first laid-out tab: width 100 at fraction 0.3
                // puts tab i 30 pixels past the left edge.
                View view = rclManager.getChildAt(0);
                float left = -(view != null ? view.getMeasuredWidth() : 0) * v;
                rclManager.scrollToPositionWithOffset(i, (int) left);
                SlidingTabStrip.this.setScrollPosition(i, v);
            }
            @Override
            public void onPageSelected(int i) { }
            @Override
            public void onPageScrollStateChanged(int i) { }
        });

    }

    /**
     * Called from the page listener; invalidate schedules onDraw with the new values.
     */
    void setScrollPosition(int position, float positionOffset) {
        this.selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    /**
     * Item count and titles come from the pager adapter, and each title view is a LimitTextView.
     */
    private final class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {
        PagerAdapter pagerAdapter;
        Context context;
        TabAdapter(PagerAdapter pagerAdapter, Context context) {
            this.pagerAdapter = pagerAdapter;
            this.context = context;
        }
        @Override
        public void onBindViewHolder(final TabViewHolder holder, int position) {
            holder.tabTitle.setText(pagerAdapter.getPageTitle(position));
            holder.tabTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not captured at bind time.
                    tabViewPager.setCurrentItem(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TabViewHolder(createTabView(context));
        }

        @Override
        public int getItemCount() {
            return pagerAdapter.getCount();
        }

        final class TabViewHolder extends RecyclerView.ViewHolder {
            TextView tabTitle;

            TabViewHolder(View itemView) {
                super(itemView);
                tabTitle = (TextView) itemView;
            }
        }

        private TextView createTabView(Context context) {
            // With the limit set to 1 and end ellipsizing, LimitTextView's long-press toast of the
            // full title applies; padding is 12 dp on every side.
            LimitTextView textView = new LimitTextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(
                    android.R.attr.selectableItemBackground, outValue, true);
            textView.setBackgroundResource(outValue.resourceId);
            textView.setAllCaps(true);

            textView.setMaxEms(25);
            textView.setMaxLines(1);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            return textView;
        }
    }


    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context);
    }

    /**
     * Keeps the RGB and sets alpha to 38 of 255, about 15% opacity.
     */
    private static int translucentColor(int base) {
        final int VALUE = 38;
        return Color.argb(VALUE, Color.red(base), Color.green(base), Color.blue(base));
    }
}
