/*
 * Shows a side list of report names and, in a frame beside it, the chart or ledger fragment for
 * the chosen row, gated by per-row permissions. Permissions arrive asynchronously through
 * ConfigLoader; only then is the first permitted row selected and the click listener installed.
 * loadFragment maps the row to reportMode via setMode, keeps only the selected fragment in
 * R.id.frame and creates it on first use. reportMode then decides what the toolbar action does:
 * animate a line graph, animate a pie chart, or open a name search for the ledger. permissionMap
 * and currentFragment are shared across these steps, so permissions must be loaded before any
 * fragment is shown.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.DataAdapter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fensatra.light.R;

import fragments.LedgerFragment;
import fragments.LineGraphFragment;
import fragments.PieChartFragment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.ConfigLoader;
import utils.DialogUtils;

public class Report extends BaseActivity {
    private DataAdapter<String> listAdapter;
    /**
     * Stays 0 until setMode runs, then holds 2, 4, 1 or 13 for rows 0 to 3; while it is 0 the
     * action switch matches no case.
     */
    private int reportMode = 0;
    /**
     * onActionViewClick casts this by reportMode, so it must be the fragment type that
     * loadFragment made for the same row.
     */
    private Fragment currentFragment;
    /**
     * Permission keys indexed like the list rows: row i is allowed only when permissionMap maps
     * menuKeys[i] to true.
     */
    private static final String[] menuKeys = {
            "bblr",
            "bbkc",
            "bbqs",
            "bbzz"
    };
    /**
     * Drawable base names by row position; a selected row looks up the name plus "_selected", and
     * rows past the end keep their current image.
     */
    private static final String[] reportImageNames = {
            "daily_money",
            "daily_in",
            "daily_pay",
            "daily_sales",
            "daily_purchase"
    };
    
    /**
     * Null until the ConfigLoader callback fills it; loadFragment and the click listener read it.
     */
    private Map<String, Boolean> permissionMap;
    // 根据选中项设置报表模式
    private void setMode(int selectedIndex) {
        // Row index to mode, e.g. row 1 (pie chart) gives 4 and row 3 (ledger) gives 13; any other
        // index leaves the previous mode.
        switch (selectedIndex) {
            case 0: 
                reportMode = 2;
                break;
            case 1: 
                reportMode = 4;
                break;
            case 2:
                reportMode = 1;
                break;
            case 3:
                reportMode = 13;
                break;
        }
    }
    
       
    /**
     * Reached only from the action button in mode 13, which setMode sets only for row 3, where
     * loadFragment places a LedgerFragment.
     */
    private void showQueryDialog() {
        View queryView = View.inflate(this, R.layout.listfilter, null);
        TextView companyText = queryView.findViewById(R.id.textView);
        final EditText accountNo = queryView.findViewById(R.id.accountno);
        companyText.setText("客户名称");
        accountNo.setHint("输入名称查询");
        LinearLayout yewuy = queryView.findViewById(R.id.ordername);

        // The shared filter layout also has an order-name section; hiding it leaves only the name
        // field.
        yewuy.setVisibility(View.GONE);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(queryView);
        builder.setTitle("选择查询");
        // The entered text is passed as is, so an empty field searches with "".
        builder.setPositiveButton("确定", (dialogInterface, i) -> ((LedgerFragment) currentFragment).search(accountNo.getText().toString()));
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionVisible = true;
        titleClickable = false;
        titleText = "利润变动分析";
        actionIconRes = R.drawable.stock_capital_occupy_list;

        final ListView listView = findViewById(R.id.listView);
        listAdapter = new DataAdapter<String>(this) {
            @Override
            public int getLayoutId() {
                return R.layout.report_llist_item;
            }

            @Override
            public void bindHolder(ViewHolder holder, int position) {
                ImageView imageView = (ImageView) holder.findView(R.id.imageView);
                LinearLayout rowBg = (LinearLayout) holder.findView(R.id.layout);
                TextView tv = (TextView) holder.findView(R.id.comp);

                // The selected row is drawn light grey with black text; every other row is blue
                // with white text.
                if (position == getSelectedPosition()) {
                    rowBg.setBackgroundColor(0xffeeeeee);
                    tv.setTextColor(Color.BLACK);
                    // 设置选中状态的图片
                    if (position < reportImageNames.length) {
                        // getIdentifier returns 0 when no drawable has that name, so the resId
                        // check leaves the image untouched instead of setting an invalid resource.
                        int resId = getResources().getIdentifier(
                            reportImageNames[position] + "_selected", 
                            "drawable", 
                            getPackageName()
                        );
                        if (resId > 0) {
                            imageView.setImageResource(resId);
                        }
                    }
                } else {
                    rowBg.setBackgroundColor(0xff1ea1fd);
                    tv.setTextColor(Color.WHITE);
                    // 设置未选中状态的图片
                    if (position < reportImageNames.length) {
                        int resId = getResources().getIdentifier(
                            reportImageNames[position], 
                            "drawable", 
                            getPackageName()
                        );
                        if (resId > 0) {
                            imageView.setImageResource(resId);
                        }
                    }
                }
                tv.setText(getItem(position));
            }
        };

        // Row order here must match menuKeys and the index switch in loadFragment.
        final List<String> items = Arrays.asList(getResources().getStringArray(R.array.report_listname));
        listAdapter.setItems(items);
        listView.setAdapter(listAdapter);
        if (permissionMap == null) {
            ConfigLoader.PermissionCallback callback = permissions -> {
                permissionMap = permissions;

                // 查找第一个有权限的项并选中
                for (int i = 0; i < menuKeys.length; i++) {
                    if (permissionMap.get(menuKeys[i])) {
                        setTitleText(listAdapter.getItem(i));
                        listAdapter.setSelectedPosition(i);
                        listAdapter.notifyDataSetChanged();
                        loadFragment(i, titleText);
                        break;
                    }
                }

                // 设置点击事件
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    if (permissionMap.get(menuKeys[position])) {
                        setTitleText(listAdapter.getItem(position));
                        listAdapter.setSelectedPosition(position);
                        listAdapter.notifyDataSetChanged();
                        loadFragment(position, titleText);
                    } else {
                        DialogUtils.showToast(this, "未被授权执行该动作");
                    }
                });
            };

            ConfigLoader loader = new ConfigLoader(this, "model");
            loader.load((ConfigLoader.PermissionCallback) callback);
        }
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_report);
    }

    @Override
    protected void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }


    @Override
    public void updateActionButton() {
        super.updateActionButton();
    }

    @Override
    protected void onActionViewClick() {
        super.onActionViewClick();
        switch (reportMode) {
            case 1:
                ((LineGraphFragment) currentFragment).animateSwitch();
                break;
            case 2:
                ((LineGraphFragment) currentFragment).animateSwitch();
                break;
            case 4:
                ((PieChartFragment) currentFragment).animateChart();
                break;
            case 13:
                showQueryDialog();
                break;
        }
    }

    private void loadFragment(int selectedIndex, String selectedText) {
        // Rechecks permission here too, so every caller is guarded, not just the click listener.
        if (!permissionMap.get(menuKeys[selectedIndex])) {
            DialogUtils.showToast(this, "你未被授权执行该动作");
            return;
        }

        // Must come before fragment creation, because new chart fragments take reportMode as their
        // chart or tab type.
        setMode(selectedIndex);
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // 清理其他fragment
        if (!BillUtils.isEmptyValue(getSupportFragmentManager().getFragments())) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (!selectedText.equals(f.getTag())) {
                    ft.remove(f);
                }
            }
        }

        // Reselecting the row already shown finds it by its tag and attaches it again instead of
        // building a new one.
        currentFragment = getSupportFragmentManager().findFragmentByTag(selectedText);
        if (currentFragment == null) {
            switch (selectedIndex) {
                case 0:
                    currentFragment = new LineGraphFragment();
                    ((LineGraphFragment) currentFragment).setChartType(reportMode);
                    ft.add(R.id.frame, currentFragment, selectedText);
                    break;
                case 1:
                    currentFragment = new PieChartFragment();
                    ((PieChartFragment) currentFragment).setTabType(reportMode);
                    ft.add(R.id.frame, currentFragment, selectedText);
                    break;
                case 2:
                    currentFragment = new LineGraphFragment();
                    ((LineGraphFragment) currentFragment).setChartType(reportMode);
                    ft.add(R.id.frame, currentFragment, selectedText);
                    break;
                case 3:
                    Bundle b = new Bundle();
                    // The "isleger" flag is the only argument passed to the ledger fragment.
                    b.putBoolean("isleger", true);
                    currentFragment = new LedgerFragment();
                    currentFragment.setArguments(b);
                    ft.add(R.id.frame, currentFragment, selectedText);
                    break;
            }
        } else {
            ft.attach(currentFragment);
        }
        // commit only schedules the transaction, so findFragmentByTag sees the new fragment only
        // after it has run.
        ft.commit();
    }
}
