/*
 * Lays list rows out as a table, with a fixed title column on the left and a horizontally
 * scrollable strip of cells. A header row is placed above the ListView and an optional totals
 * footer is added to it, and both use the same basic_item layout as the rows. Every row, header
 * and footer scroll view reports to onScrolled, which moves them all to the same offset so the
 * columns stay aligned. keys is shared by the header titles and the row map lookups.
 * attachListView must run before rows are drawn or updateHeader and updateFooter are called,
 * because it sets the list and fills the header and footer cells.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fensatra.light.R;

import java.util.Map;

import utils.CommonUtils;
import utils.ConfigLoader;
import utils.BillUtils;

import views.BothMovingScrollView;

/**
 * 支持锁定表头、表格的适配器。
 */
public abstract class TableAdapter extends DataAdapter<Map<String, String>> implements BothMovingScrollView.ScrollListener {

    protected View headerView;
    protected View footerView;
    private BothMovingScrollView headerScrollView, footerScrollView;
    /**
     * Column keys in display order. They serve both as the header titles and as the keys looked up
     * in each row map.
     */
    protected String[] keys;
    private Context appContext;
    private ListView listView;
    /**
     * headerCells holds the nine fixed header cells in layout order. footerCells holds the seven
     * scrollable footer cells, which match headerCells[2..8].
     */
    protected TextView[] footerCells,headerCells;
    /**
     * Set from the ordergoods permission config in the constructor. It stays false until that
     * callback runs, so money shows as *** until then.
     */
    protected boolean showAmount;
    protected int screenWidth;
    protected int category=0;
    /**
     * Each fixed-width cell is screenWidth / columnDivisor pixels wide; for example, 1080 / 5
     * gives 216. A change applies only to cells sized afterwards.
     */
    int columnDivisor=5;
    boolean showCost;
    /**
     * Index of the highlighted row, or -1 for none. It is kept separately from DataAdapter's
     * selectedPosition.
     */
    private int selectedRow = -1;

    /**
     * Passed as the layout weight of the title column, not as a Gravity constant.
     */
    private int gravity = 2;

    public TableAdapter(Context context) {
        super(context);
        screenWidth=context.getResources().getDisplayMetrics().widthPixels;
        this.appContext = context;
        headerCells=new TextView[9];
        footerCells=new TextView[7];
        ConfigLoader ld = new ConfigLoader(context, "ordergoods");
        ld.load(new ConfigLoader.PermissionCallback() {
            @Override
            public void onLoaded(ConfigLoader.ConfigMap buttons) {
                showAmount = CommonUtils.isTrue(buttons.get("查看金额权限"));
                showCost = CommonUtils.isTrue(buttons.get("查看成本权限"));
            }
        });
    }

    /**
     * 更新表头
     */
    public void updateHeader(String[] keys) {
        // keys is stored even when null. A null array then returns without touching the header.
        this.keys = keys;
        if(keys==null){
            return;
        }
        //动态表头
        LinearLayout scrollLayout = (LinearLayout) headerView.findViewById(R.id.scrolllayout);
        // The first nine keys fill the fixed header cells. Later keys go to scroll child i - 2,
        // because keys 0 and 1 sit in the title column. When that child does not exist yet, a new
        // cell styled like header cell 3 is created. For example, with eleven keys, keys 9 and 10
        // use scroll children 7 and 8.
        for(int i=0;i<keys.length;i++){
            if (i < 9) {
                headerCells[i].setText(keys[i]);
                headerCells[i].setVisibility(View.VISIBLE);
            } else {
                TextView text = (TextView) scrollLayout.getChildAt(i - 2);
                text = text == null ? addLimitTextView(scrollLayout, headerCells[3]) : text;
                text.setVisibility(View.VISIBLE);

                text.setText(keys[i]);
                text.setWidth(screenWidth / columnDivisor);
            }
        }
        // Header cells past the key count are hidden, and so are scroll children from keys.length
        // - 2 on, so a shorter key set after a longer one leaves no stale columns. With five keys,
        // cells 5 to 8 and scroll children 3 onward are hidden.
        for(int i=keys.length;i<headerCells.length;i++){
            headerCells[i].setVisibility(View.GONE);
        }
        if((keys.length-2)<scrollLayout.getChildCount()){
            for(int i=Math.max(0,keys.length-2);i<scrollLayout.getChildCount();i++){
                scrollLayout.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setColumnDivisor(int columnDivisor) {
        this.columnDivisor = columnDivisor;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Returns the same value as getScreenWidth; both report the full display width.
     */
    public int getViewportWidth() {
        return screenWidth;
    }

    @Override
    public void onScrolled(BothMovingScrollView horizontalScrollView, int x, int y, int oldX, int oldY) {
        // Walks only the attached child views, which are the visible rows, and moves each row's
        // scroll view to the new offset. The footer was inflated without a holder tag, so it is
        // skipped here and moved below.
        for (int i = 0; i <= listView.getLastVisiblePosition() - listView.getFirstVisiblePosition(); i++) {
            View v = listView.getChildAt(i);
            if (v == null || v.getTag() == null) {
                continue;
            }
            ViewHolder holder = (ViewHolder) v.getTag();
            BothMovingScrollView scrollView = holder.findView(R.id.horizontalScrollView);
            if (scrollView != null) {
                scrollView.scrollTo(x, y);
            }
        }
        // The header is always moved. The footer scroll view exists only when attachListView was
        // asked for a footer.
        headerScrollView.scrollTo(x, y);
        if (footerScrollView != null) {
            footerScrollView.scrollTo(x, y);
        }
    }

    /**
     * The footer reuses the row layout as a totals row, with the account number hidden and the
     * name "合计" in blue. Its seven cells use the same ids as headerCells[2..8] and are sized to
     * screenWidth / columnDivisor. This must run after listView is set, because the footer
     * is added to it.
     */
    protected void initFooter(View footerView) {
        this.footerView = footerView;
        footerView.findViewById(R.id.accountno).setVisibility(View.GONE);
        TextView accountNameView = (TextView) footerView.findViewById(R.id.accountname);
        accountNameView.setText("合计");
        accountNameView.setTextColor(Color.BLUE);
        LinearLayout comLayout = ((LinearLayout) footerView.findViewById(R.id.titlecolum));
        comLayout.setBackgroundResource(R.drawable.head);
        // The title column gets the same weight as in the header and rows, so it keeps the same
        // share of the width.
        comLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, this.gravity));
        footerCells[0] = (TextView) footerView.findViewById(R.id.comp);
        footerCells[1] = (TextView) footerView.findViewById(R.id.textView1);
        footerCells[2] = (TextView) footerView.findViewById(R.id.textView2);
        footerCells[3] = (TextView) footerView.findViewById(R.id.textview);
        footerCells[4] = (TextView) footerView.findViewById(R.id.textView4);
        footerCells[5] = (TextView) footerView.findViewById(R.id.today_sales);
        footerCells[6] = (TextView) footerView.findViewById(R.id.pricerate);
        footerCells[0].setWidth(screenWidth / columnDivisor);
        footerCells[1].setWidth(screenWidth / columnDivisor);
        footerCells[2].setWidth(screenWidth / columnDivisor);
        footerCells[3].setWidth(screenWidth / columnDivisor);
        footerCells[4].setWidth(screenWidth / columnDivisor);
        footerCells[5].setWidth(screenWidth / columnDivisor);
        footerCells[6].setWidth(screenWidth / columnDivisor);
        // Registering the footer's scroll view means dragging the totals row also scrolls the
        // whole table.
        footerScrollView = (BothMovingScrollView) footerView.findViewById(R.id.horizontalScrollView);
        footerScrollView.setViewChangeCallBack(this);
        listView.addFooterView(footerView);
    }

    private void initHeader(View headerView) {
        this.headerView = headerView;
        headerView.setBackgroundColor(0xffeeeeee);
        ((LinearLayout) headerView.findViewById(R.id.titlecolum)).setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, this.gravity));
        headerCells[0] = (TextView) headerView.findViewById(R.id.accountno);
        headerCells[1] = (TextView) headerView.findViewById(R.id.accountname);
        headerCells[2] = (TextView) headerView.findViewById(R.id.comp);
        headerCells[3] = (TextView) headerView.findViewById(R.id.textView1);
        headerCells[4] = (TextView) headerView.findViewById(R.id.textView2);
        headerCells[5] = (TextView) headerView.findViewById(R.id.textview);
        headerCells[6] = (TextView) headerView.findViewById(R.id.textView4);
        headerCells[7] = (TextView) headerView.findViewById(R.id.today_sales);
        headerCells[8] = (TextView) headerView.findViewById(R.id.pricerate);


        // Only cells 2 to 8 get fixed widths. The account number and name cells keep their layout
        // size in the title column.
        headerCells[2].setWidth(screenWidth / columnDivisor);
        headerCells[3].setWidth(screenWidth / columnDivisor);
        headerCells[4].setWidth(screenWidth / columnDivisor);
        headerCells[5].setWidth(screenWidth / columnDivisor);
        headerCells[6].setWidth(screenWidth / columnDivisor);
        headerCells[7].setWidth(screenWidth / columnDivisor);
        headerCells[8].setWidth(screenWidth / columnDivisor);
        headerScrollView = (BothMovingScrollView) headerView.findViewById(R.id.horizontalScrollView);
        // Dragging the header scrolls every row through onScrolled.
        headerScrollView.setViewChangeCallBack(this);

    }

    public void updateFooter(SparseArray<String> sumResult, int colCount) {
        // No footer was attached, so there is nothing to fill.
        if (this.footerView == null)
            return;

        TextView footerNameText = (TextView) footerView.findViewById(R.id.accountname);
        LinearLayout scrollLayout = ((LinearLayout) footerView.findViewById(R.id.scrolllayout));
        // With no rows, every footer text is cleared and the first cell shows "没有数据显示" in red.
        // Scroll children from index 1 on are hidden, which leaves only that message showing.
        if (getCount() == 0) {
            footerNameText.setText("");
            for (int i = 1; i < footerCells.length; i++) {
                footerCells[i].setText("");
            }
            footerCells[0].setText("没有数据显示");
            footerCells[0].setTextColor(Color.RED);
            for (int i = 1; i < scrollLayout.getChildCount(); i++) {
                scrollLayout.getChildAt(i).setVisibility(View.GONE);
            }
        } else {
            footerNameText.setText("合计");
            // Each of the first colCount scroll children shows the sum with the same index. An
            // existing child is reused, or a new one styled like footerCells[0] is created. Empty
            // sums show blank, and other sums show in blue, masked as *** when the amount
            // permission is missing. Only newly created cells are given a width here.
            for (int i = 0; i < colCount; i++) {
                TextView text = (TextView) scrollLayout.getChildAt(i);
                boolean created = text == null;
                text = created ? addLimitTextView(scrollLayout, footerCells[0]) : text;

                if (BillUtils.isEmptyValue(sumResult.get(i))) {
                    text.setText("");
                } else {
                    text.setText(showAmount ? sumResult.get(i) : "***");
                    text.setTextColor(Color.BLUE);
                }
                if (created) {
                    text.setWidth(screenWidth / columnDivisor);
                }

                text.setVisibility(View.VISIBLE);
            }
        }
        //隐藏其他表格单元
        for (int i = colCount; i < scrollLayout.getChildCount(); i++) {
            scrollLayout.getChildAt(i).setVisibility(View.GONE);
        }
    }


    public void attachListView(ListView listView, boolean footer) {
        this.listView = listView;
        // The header lives in the list's parent rather than in the list, so it stays fixed while
        // the rows scroll. An existing view with id headView is reused; otherwise a basic_item is
        // inflated and inserted as the parent's first child.
        if (listView.getParent() instanceof ViewGroup) {
            View header = ((ViewGroup) listView.getParent()).findViewById(R.id.headView);
            if (header == null) {
                header = View.inflate(appContext, R.layout.basic_item, null);
                ((ViewGroup) listView.getParent()).addView(header, 0);
            }
            initHeader(header);
        }


        if (footer) {
            // The footer is built only on request. It is added to the list itself, so it scrolls
            // with the rows.
            View footView = View.inflate(appContext, R.layout.basic_item, null);
            initFooter(footView);
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // Rows that come into view during vertical scrolling may be recycled with an old
                // horizontal offset. Re-applying the header's offset realigns them.
                TableAdapter.this.onScrolled(headerScrollView, headerScrollView.getScrollX(), headerScrollView.getScrollY(), 0, 0);
            }
        });
    }

    @Override
    public void bindHolder(ViewHolder holder, final int position) {
        // A new RowHolder is built on every bind, which walks the row's view tree again; the
        // passed holder is used only to look up the views.
        RowHolder rowHolder = new RowHolder(holder.itemView);
        rowHolder.accountName = holder.findView(R.id.accountname);
        rowHolder.accountNo = holder.findView(R.id.accountno);
        rowHolder.comp = holder.findView(R.id.comp);
        rowHolder.col1 = holder.findView(R.id.textView1);
        rowHolder.col2 = holder.findView(R.id.textView2);
        rowHolder.col3 = holder.findView(R.id.textview);
        rowHolder.col4 = holder.findView(R.id.textView4);
        rowHolder.todaySales = holder.findView(R.id.today_sales);
        rowHolder.priceRate = holder.findView(R.id.pricerate);
        rowHolder.scrollView = holder.findView(R.id.horizontalScrollView);
        rowHolder.cellLayout = holder.findView(R.id.scrolllayout);
        rowHolder.cellLayout.setTag(rowHolder);
        rowHolder.titleColumn = holder.findView(R.id.titlecolum);

        // These fixed widths match the header and footer cells, so the columns line up.
        rowHolder.comp.setWidth(screenWidth / columnDivisor);
        rowHolder.col1.setWidth(screenWidth / columnDivisor);
        rowHolder.col2.setWidth(screenWidth / columnDivisor);
        rowHolder.col3.setWidth(screenWidth / columnDivisor);
        rowHolder.col4.setWidth(screenWidth / columnDivisor);
        rowHolder.todaySales.setWidth(screenWidth / columnDivisor);
        rowHolder.priceRate.setWidth(screenWidth / columnDivisor);
        rowHolder.titleColumn.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, this.gravity));
        rowHolder.fillCells();
        rowHolder.scrollView.setViewChangeCallBack(this);

        // Both the cell strip and the title column select the row and then call onRowClick. The
        // listeners are set again on each bind, so position always matches the row's current
        // content. Changing the selection redraws the list, so the previously selected row loses
        // its highlight.
        rowHolder.cellLayout.setOnClickListener(view -> {
            if (selectedRow != position) {
                selectedRow = position;
                TableAdapter.this.notifyDataSetChanged();
            }
            onRowClick(position);
        });

        rowHolder.titleColumn.setOnClickListener(view -> {
            if (selectedRow != position) {
                selectedRow = position;
                TableAdapter.this.notifyDataSetChanged();
            }
            onRowClick(position);
        });
        // The selected row gets a blue background on both parts. Other rows return to a grey title
        // and transparent cells, which recycled views need after being selected.
        if (selectedRow == position) {
            rowHolder.titleColumn.setBackgroundColor(0xff62acff);
            rowHolder.cellLayout.setBackgroundColor(0xff62acff);
        } else {
            rowHolder.titleColumn.setBackgroundColor(0xffeeeeee);
            rowHolder.cellLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        bindRow(rowHolder, position);
    }

    /**
     * Hook for subclasses. It does nothing here and runs after the selection has been updated.
     */
    public void onRowClick(int position) {

    }

    /**
     * Fills the row's cells from getItem(position). It is called last in bindHolder, after widths,
     * listeners and highlight are set.
     */
    public abstract void bindRow(RowHolder holder, int position);

    @Override
    public int getLayoutId() {
        // Rows, header and footer all use this layout, so their cells share ids and widths.
        return R.layout.basic_item;
    }


    /**
     * Typed access to a row's cells. cells mirrors the header order, from accountNo at index 0
     * through priceRate at index 8.
     */
    public final class RowHolder extends ViewHolder {
        public TextView accountNo, accountName, comp, col1, col2, col3, col4, todaySales, priceRate;
        public TextView[] cells;
        public BothMovingScrollView scrollView;
        public LinearLayout cellLayout;
        public LinearLayout titleColumn;


        public RowHolder(View view) {
            super(view);
            cells = new TextView[9];
        }

        /**
         * Must run after the named fields are assigned, because it copies their current
         * references.
         */
        void fillCells() {
            cells[0] = accountNo;
            cells[1] = accountName;
            cells[2] = comp;
            cells[3] = col1;
            cells[4] = col2;
            cells[5] = col3;
            cells[6] = col4;
            cells[7] = todaySales;
            cells[8] = priceRate;
        }
    }
}
