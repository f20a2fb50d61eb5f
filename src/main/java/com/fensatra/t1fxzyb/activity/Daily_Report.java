/*
 * Hosts the daily report screen: a list of report names, each backed by a dashboard, bar chart,
 * pie chart, statistics or ledger fragment shown in R.id.frame. Permissions arrive asynchronously
 * from ConfigLoader. Once they do, the first permitted report is selected, and later list taps are
 * allowed only for permitted rows. selectItem turns the list position into selectedMode, swaps the
 * visible fragment and shows that fragment's date in the title. Tapping the title opens a date
 * picker that pushes the chosen date into the current fragment. The action button opens a detail
 * list built from the current fragment's loaded rows for the active mode.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.DataAdapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fensatra.light.R;

import fragments.BarGraphFragment;
import fragments.DashboardFragment;
import fragments.LedgerFragment;
import fragments.LineGraphFragment;
import fragments.PieChartFragment;
import fragments.StatsFragment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ConfigLoader;
import utils.DialogUtils;

public class Daily_Report extends BaseActivity {
    // 模式索引到权限键的映射
    private static final String[] MODE_KEYS = {
        "rbzj", "rbys", "rbyf", "rbxx", "rbcg", "rbfy", "rbsr", "rbzb", "brsx"
    };
    /**
     * Fragment now shown in R.id.frame; the date, title and action handlers all cast it by type,
     * so for the action modes it has to match the kind of fragment that selectItem created for
     * selectedMode.
     */
    private Fragment currentFragment;
    private DataAdapter<String> reportAdapter;
    /**
     * Drawable base names indexed by list position; bindHolder appends "_selected" for the
     * highlighted row, and rows at or beyond this array's length get no image set here.
     */
    private final String[] modeImageNames={"daily_money","daily_in","daily_pay","daily_sales","daily_purchase","daily_cost","daily_income","daily_vanes","daily_self"};
    /**
     * Mode code chosen by setModeByPosition and read by onActionViewClick and by
     * setChartType/setTabType; e.g. position 3 gives 8, which makes the action open
     * Daily_Sales_List.
     */
    private int selectedMode;
    private String currentTitle = "";
    /**
     * Null until the ConfigLoader callback runs; the item click handler ignores taps while it is
     * null.
     */
    private ConfigLoader.ConfigMap permissions;
    /**
     * Positions 1 to 4 (bar charts) give modes 6 to 9 and positions 5 and 6 (pie charts) give
     * modes 5 and 3, each with the action button shown. Any other position only hides the action
     * and leaves selectedMode at its previous value.
     */
    private void setModeByPosition(int position) {
        switch (position) {
            case 1: selectedMode = 6; actionVisible = true; break;
            case 2: selectedMode = 7; actionVisible = true; break;
            case 3: selectedMode = 8; actionVisible = true; break;
            case 4: selectedMode = 9; actionVisible = true; break;
            case 5: selectedMode = 5; actionVisible = true; break;
            case 6: selectedMode = 3; actionVisible = true; break;
            default: actionVisible = false;
        }
        updateActionButton();
    }
    /**
     * Fragments are cached under the report title as their tag. All fragments are hidden in one
     * transaction, then the tagged one is shown or, on first use, created and added, so returning
     * to a report keeps its state. setModeByPosition runs before this so that selectedMode is
     * ready for setChartType/setTabType after the commit.
     */
    private void selectItem(int position) {
        reportAdapter.setSelectedPosition(position);
        // Provisional title; it is replaced at the end of this method by the title with the date.
        setTitleText(reportAdapter.getItem(position));
        reportAdapter.notifyDataSetChanged();
        setModeByPosition(position);
        var fm = getSupportFragmentManager();
        var ft = fm.beginTransaction();
        // Hiding every fragment first leaves only the chosen one visible once the transaction
        // commits.
        if (!BillUtils.isEmptyValue(fm.getFragments())) {
            for (var f : fm.getFragments()) {
                ft.hide(f);
            }
        }
        currentTitle = reportAdapter.getItem(position);
        // A fragment with this tag exists only if this report was opened earlier through this
        // fragment manager.
        currentFragment = getSupportFragmentManager().findFragmentByTag(currentTitle);
        if (currentFragment == null) {
            switch (position) {
                case 0:
                    currentFragment = new DashboardFragment();
                    break;
                case 1: case 2: case 3: case 4:
                    // Positions 1 to 4 share the BarGraphFragment class, but each gets its own
                    // instance under its own tag; the mode applied after the commit decides which
                    // chart it draws.
                    currentFragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), BarGraphFragment.class.getName());
                    break;
                case 5: case 6:
                    currentFragment = new PieChartFragment();
                    break;
                case 7:
                    currentFragment = new StatsFragment();
                    break;
                default:
                    currentFragment = new LedgerFragment();
                    // Ledger reports get an empty argument Bundle.
                    currentFragment.setArguments(new Bundle());
            }
            ft.add(R.id.frame, currentFragment, currentTitle);
        } else {
            ft.show(currentFragment);
        }
        // commit() only schedules the transaction, so the setters below act on the fragment object
        // before the transaction is necessarily executed.
        ft.commit();
        // Only position 3 turns on the bar chart's controls; the cast relies on positions 1 to 4
        // creating a BarGraphFragment.
        if(position==3){
            ((BarGraphFragment)currentFragment).setShowControls(true);
        }
        if(currentFragment instanceof BarGraphFragment)
        {
            ((BarGraphFragment) currentFragment).setChartType(selectedMode);
        }
        else if(currentFragment instanceof PieChartFragment)
        {
            ((PieChartFragment) currentFragment).setTabType(selectedMode);
        }
        // Each fragment type exposes its current date through a different getter. When none
        // matches, the server date formatted with BillUtils.dateFormat is used. onTitleClick
        // repeats this same chain.
        String date;
        if (currentFragment instanceof DashboardFragment) {
            date = ((DashboardFragment) currentFragment).getDate();
        }
        else if(currentFragment instanceof BarGraphFragment)
        {
            date = ((BarGraphFragment) currentFragment).getDate();
        }
        else if(currentFragment instanceof PieChartFragment)
        {
            date = ((PieChartFragment) currentFragment).getDateText();
        }
        else if(currentFragment instanceof StatsFragment)
        {
            date = ((StatsFragment) currentFragment).getDate();
        }
        else if(currentFragment instanceof LineGraphFragment)
        {
            date = ((LineGraphFragment) currentFragment).getDate();
        }
        else if(currentFragment instanceof LedgerFragment)
        {
            date = ((LedgerFragment) currentFragment).getQueryDate();
        }
        else
        {
            date = BillUtils.dateFormat.format(BaseApplication.getServerDate());
        }
        // The title reads as the report name followed by the date in parentheses.
        setTitleText(BillUtils.concatAll(new String[]{currentTitle, "(", date, ")"}));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These base-class flags are set after super.onCreate: no action button until a bar or pie
        // report is chosen, a clickable title, and the icon used for the action.
        actionVisible=false;
        titleClickable=true;
        // Initial title before permissions load; selectItem replaces it with the chosen report's
        // name.
        currentTitle="资金日报";
        actionIconRes=R.drawable.stock_capital_occupy_list;
        ListView listView = (ListView) findViewById(R.id.listView);
        // The selected row gets a light grey background, black text and the "_selected" icon
        // variant. Every other row gets a blue background, white text and the plain icon.
        reportAdapter = new DataAdapter<String>(this) {
            @Override
            public void bindHolder(ViewHolder holder, int position) {
                var imageView = (ImageView)holder.findView(R.id.imageView);
                var layout=(LinearLayout)holder.findView(R.id.layout);
                var textView=(TextView)holder.findView(R.id.comp);
                if(position==getSelectedPosition()) {
                    layout.setBackgroundColor(0xFFEEEEEE);
                    textView.setTextColor(Color.BLACK);
                    if(position<modeImageNames.length) {
                        // getIdentifier returns 0 when no drawable has that name, so the image is
                        // set only for a positive id.
                        int imageId = getResources().getIdentifier(modeImageNames[position] + "_selected", "drawable", getPackageName());
                        if (imageId > 0) {
                            imageView.setImageResource(imageId);
                        }
                    }
                }
                else
                {
                    layout.setBackgroundColor(0xFF1EA1FD);
                    textView.setTextColor(Color.WHITE);
                    if(position<modeImageNames.length) {
                        int imageId = getResources().getIdentifier(modeImageNames[position], "drawable", getPackageName());
                        if (imageId > 0) {
                            imageView.setImageResource(imageId);
                        }
                    }
                }
                textView.setText(getItem(position));
            }

            @Override
            public int getLayoutId() {
                return R.layout.daily_item; // 自定义布局
            }
        };
        // The order of this array must line up with MODE_KEYS, modeImageNames and the position
        // switches in this class, because all of them are indexed by the same list position.
        List<String> reportNames = Arrays.asList(getResources().getStringArray(R.array.dayly_reports));
        reportAdapter.setItems(reportNames);
        if (permissions == null) {
            // Selects the first report whose MODE_KEYS entry is granted; e.g. if only rbys and
            // rbcg are granted, index 1 is selected.
            new ConfigLoader(this, "model").load(map -> {
                permissions = map;
                int selectedIndex = -1;
                for (int i = 0; i < MODE_KEYS.length; i++) {
                    if (permissions.get(MODE_KEYS[i])) {
                        selectedIndex = i;
                        break;
                    }
                }
                // 没有任何权限时不选中
                if (selectedIndex < 0) {
                    return;
                }
                reportAdapter.setSelectedPosition(selectedIndex); // 动态设置选中项
                reportAdapter.notifyDataSetChanged();
                selectItem(selectedIndex);
            });
        }
        listView.setAdapter(reportAdapter);
        // MODE_KEYS is indexed directly by the tapped position. A row whose key is not granted
        // only shows a toast.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (permissions == null) {
                return;
            }
            if (permissions.get(MODE_KEYS[position])) {
                currentTitle = reportAdapter.getItem(position);
                selectItem(position);
            } else {
                DialogUtils.showToast(this, "你没有权限执行该动作");
            }
        });
    }
    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_daily_report);
    }
    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }
    /**
     * Opens a date picker seeded with the current fragment's date. A picked date is accepted only
     * if it is not after the server date: either an earlier year, or the same year with a
     * day-of-year not past today's. For example, with the server on day 120, day 121 of the same
     * year shows the limit toast, while day 120 is accepted. An accepted date that differs from
     * the old one is pushed into the fragment through its own setter, and the title is rebuilt.
     */
    @Override
    protected void onTitleClick() {
        super.onTitleClick();
        String cdate;
        if (currentFragment instanceof DashboardFragment) {
            cdate= ((DashboardFragment) currentFragment).getDate();
        }
        else if(currentFragment instanceof BarGraphFragment)
        {
            cdate = ((BarGraphFragment) currentFragment).getDate();
        }
        else if(currentFragment instanceof PieChartFragment)
        {
            cdate = ((PieChartFragment) currentFragment).getDateText();
        }
        else if(currentFragment instanceof StatsFragment)
        {
            cdate = ((StatsFragment) currentFragment).getDate();
        }
        else if(currentFragment instanceof LineGraphFragment)
        {
            cdate = ((LineGraphFragment) currentFragment).getDate();
        }
        else if(currentFragment instanceof LedgerFragment)
        {
            cdate = ((LedgerFragment) currentFragment).getQueryDate();
        }
        else
        {
            cdate = BillUtils.dateFormat.format(BaseApplication.getServerDate());
        }
        // Final copy so the picker callback can compare against the date shown before the dialog
        // opened.
        final String oldDate=cdate;
        DialogUtils.showDatePickerDialog(this, cdate,pickedDate->{
            String newDate=BillUtils.dateFormat.format(pickedDate.getTime());
            var today= Calendar.getInstance(Locale.CHINA);
            today.setTime(BaseApplication.getServerDate());
            if(pickedDate.get(Calendar.YEAR)<today.get(Calendar.YEAR) || (pickedDate.get(Calendar.YEAR)==today.get(Calendar.YEAR) && pickedDate.get(Calendar.DAY_OF_YEAR)<=today.get(Calendar.DAY_OF_YEAR))) {
                if (!oldDate.equals(newDate)) {
                    if (currentFragment instanceof DashboardFragment) {
                        ((DashboardFragment) currentFragment).setDate(newDate);
                    } else if (currentFragment instanceof BarGraphFragment) {
                        ((BarGraphFragment) currentFragment).setDate(newDate);
                    } else if (currentFragment instanceof PieChartFragment) {
                        ((PieChartFragment) currentFragment).setDateText(newDate);
                    } else if (currentFragment instanceof StatsFragment) {
                        ((StatsFragment) currentFragment).setDate(newDate);
                    } else if (currentFragment instanceof LineGraphFragment) {
                        ((LineGraphFragment) currentFragment).setDate(newDate);
                    } else if (currentFragment instanceof LedgerFragment) {
                        ((LedgerFragment) currentFragment).setQueryDate(newDate);
                    }
                    setTitleText(BillUtils.concatAll(new String[]{currentTitle, "(", newDate, ")"}));
                }
            }
            else
            {
                DialogUtils.showToast(this,"超过允许最大时间");
            }
        });
    }
    @Override
    public void onActionViewClick() {
        super.onActionViewClick();
        switch (selectedMode) {
            case 3: {
                var pieSales = (PieChartFragment) currentFragment;
                var sales = pieSales.getDataRows();
                if (sales != null) {
                    Intent salesIntent = new Intent(this, Income_List.class);
                    int[] sids=new int[sales.size()];
                    for(int i=0;i<sales.size();i++)
                    {
                        // CommonUtils.toInt converts each row's s_ID, and the array keeps the
                        // rows' order.
                        sids[i]= CommonUtils.toInt(sales.get(i).get("s_ID"));
                    }
                    salesIntent.putExtra("date", pieSales.getDateText());
                    salesIntent.putExtra("sids", sids);
                    startActivity(salesIntent);
                }
                break;
            }
            case 5: {
                var pieCost = (PieChartFragment) currentFragment;
                var costs = pieCost.getDataRows();
                if (costs != null) {
                    Intent costIntent = new Intent(this, Cost_Daily_List.class);
                    int[] sids=new int[costs.size()];
                    for(int i=0;i<costs.size();i++)
                    {
                        sids[i]= CommonUtils.toInt(costs.get(i).get("s_ID"));
                    }
                    costIntent.putExtra("date", pieCost.getDateText());
                    costIntent.putExtra("sids", sids);
                    startActivity(costIntent);
                }
                break;
            }
            case 6: {
                var barDebt = (BarGraphFragment) currentFragment;
                var debts = barDebt.getRawData();
                if (debts != null) {
                    Intent debtIntent = new Intent(this, Daily_Income.class);
                    String[] customers=new String[debts.size()];
                    for(int i=0;i<debts.size();i++)
                    {
                        // Customer names are passed in row order, the same order the bar chart's
                        // raw data holds.
                        customers[i]=debts.get(i).get("客户名称");
                    }
                    debtIntent.putExtra("date", barDebt.getDate());
                    debtIntent.putExtra("custs", customers);
                    startActivity(debtIntent);
                }
                break;
            }
            case 7: {
                var barPayable = (BarGraphFragment) currentFragment;
                var payables = barPayable.getRawData();
                if (payables != null) {
                    Intent pIntent = new Intent(this, Daily_pay_List.class);
                    String[] customers= new String[payables.size()];
                    for(int i=0;i<payables.size();i++)
                    {
                        customers[i]=payables.get(i).get("客户名称");
                    }
                    pIntent.putExtra("date", barPayable.getDate());
                    pIntent.putExtra("custs", customers);
                    startActivity(pIntent);
                }
                break;
            }

            case 8: {
                var barSales = (BarGraphFragment) currentFragment;
                Intent sIntent = new Intent(this, Daily_Sales_List.class);
                // Daily_Sales_List reads type, GetType and date from these extras; GetType carries
                // the bar chart's selected index.
                sIntent.putExtra("type", 8);
                sIntent.putExtra("GetType", barSales.getSelectedIndex());
                sIntent.putExtra("date", barSales.getDate());
                startActivity(sIntent);
                break;
            }
            case 9: {
                var barPurchase = (BarGraphFragment) currentFragment;
                var purchases = barPurchase.getRawData();
                if (purchases != null) {
                    Intent pIntent = new Intent(this, Purchase_Daily.class);
                    int[] sids=new int[purchases.size()];
                    for(int i=0;i<purchases.size();i++)
                    {
                        sids[i]= CommonUtils.toInt(purchases.get(i).get("s_ID"));
                    }
                    pIntent.putExtra("date", barPurchase.getDate());
                    pIntent.putExtra("sids", sids);
                    startActivity(pIntent);
                }
                break;
            }
        }

    }
}
