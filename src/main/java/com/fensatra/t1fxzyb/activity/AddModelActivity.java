/*
 * Lets the user choose modules from a grid grouped by category and returns the choices. loadItems
 * turns string arrays into a flat list in which each category's title entry is followed by its
 * modules, then marks entries matching the "picked" extra. initRecyclerView must run after
 * loadItems, because it hands that list to the adapter. The action button collects chosen
 * non-title entries, grouped by category index, into a MapParcelable sent back with result code 1.
 */
package com.fensatra.t1fxzyb.activity;

import static utils.BillUtils.isEmptyValue;
import static utils.CommonUtils.toInt;

import adapters.ShowItemsAdapter;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fensatra.light.R;
import com.fensatra.goods.AppConfig;

import entry.ShowItemKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import utils.ListParcelable;
import utils.MapParcelable;

import views.SpacingDecoration;

public class AddModelActivity extends BaseActivity {


    /**
     * Flat list of title and module entries, built by loadItems and read by both the adapter and
     * onActionViewClick.
     */
    private List<ShowItemKeys> items;

    private int resultCode = 1;


    private ShowItemsAdapter adapter;

    private void initActionBar() {

        setSelectable(true);

        actionIconRes = R.drawable.editok;
        updateActionButton();
    }

    private void initRecyclerView() {

        final RecyclerView recyclerView = findViewById(R.id.list);

        recyclerView.addItemDecoration(new SpacingDecoration(new Rect(-1, -1, -1, -1)));

        // Uses three columns below 1080 px of screen width and four from 1080 up; for example, 720
        // px gives 3.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        if (screenWidth < 1080)
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        else
            recyclerView.setLayoutManager(new GridLayoutManager(this, 4));

        recyclerView.setHasFixedSize(true);
        adapter = new ShowItemsAdapter(this);


        adapter.setItems(items);


        recyclerView.setAdapter(adapter);


    }

    private void loadItems() {
        items = new ArrayList<>();

        // Keys 0 to 3, and 4 in demo mode, index ShowItemKeys.CATEGORIES for title names;
        // LinkedHashMap keeps the categories in insertion order.
        Map<Integer, List<String>> all = new LinkedHashMap<>();

        final List<String> procList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.warn_item)));


        final List<String> auditOrders = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.audit_list)));

        final List<String> allTypes = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.all_orders)));
        final List<String> allTypes2 = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.orders_serach)));
        final List<String> reports = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.report_order)));


        // With branch support the groups get extra entries, and the second group is extended with
        // the branch audit list.
        if (BaseApplication.isBranchSupport()) {

            auditOrders.addAll(Arrays.asList(getResources().getStringArray(R.array.jg_audit_list)));

            allTypes.addAll(Arrays.asList(getResources().getStringArray(R.array.jg_all_orders)));
            allTypes2.addAll(Arrays.asList(getResources().getStringArray(R.array.jg_audit_list)));
            reports.addAll(Arrays.asList(getResources().getStringArray(R.array.jg_report_order)));
        }

        all.put(0, allTypes);
        all.put(1, allTypes2);
        all.put(2, reports);
        all.put(3, procList);

        // Unless demo mode is on, the listed keys are removed from the first four groups and audit
        // group 4 is not added.
        if (!AppConfig.demoMode) {


            all.get(0).removeAll(Arrays.asList("ywxshh", "ckrkd", "ckckd", "xsddqcgzb"));
            all.get(1).removeAll(Arrays.asList("ywxshh", "ckrkd", "ckckd", "xsddqcgzb", "lx"));

            all.get(2).remove("xlhztb");
            all.get(3).remove("保质期报警");

        } else
            all.put(4, auditOrders);


        // one title entry per category, followed by its modules
        for (Map.Entry<Integer, List<String>> entry : all.entrySet()) {


            String[] groupNames = ShowItemKeys.CATEGORIES;
            int type = toInt(entry.getKey());

            // Title entries use -1 for both leading arguments; setChildSize records how many
            // module entries follow.
            final ShowItemKeys item = new ShowItemKeys(-1, -1, groupNames[type]);

            items.add(item);

            List<String> orders = entry.getValue();
            item.setChildSize(orders.size());
            for (String order : orders) {

                items.add(new ShowItemKeys(orders, type, order).setParent(item));
            }
        }
        final ListParcelable<ShowItemKeys> picked = getIntent().getParcelableExtra("picked");


        if (!isEmptyValue(picked)) {

            final List<ShowItemKeys> pickList = picked.getList();

            for (ShowItemKeys itemKeys : pickList) {

                // Picked entries are located with indexOf, so matching goes through
                // ShowItemKeys.equals; entries that are not found are skipped.
                final int index = items.indexOf(itemKeys);

                if (index >= 0) {
                    final ShowItemKeys i = items.get(index);
                    i.setChoice(true);
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText("模块选择");
        initActionBar();

        loadItems();

        initRecyclerView();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_add_model);
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.toolbar);

        setToolbar(toolbar);
    }

    @Override
    protected void onActionViewClick() {

        // Groups module keys by category index in first-seen order. For example, modules a and b
        // of category 0 and c of category 2 give {0=[a, b], 2=[c]}.
        final Map<Integer, List<String>> picked = new LinkedHashMap<>();

        for (ShowItemKeys keys : items) {

            if (keys.isChoice() && !keys.isTitle()) {


                int type = keys.getType();

                List<String> list = picked.get(type);

                if (list == null) {
                    list = new ArrayList<>();
                    picked.put(type, list);
                }


                list.add(keys.getModelKey());

            }
        }


        final Intent intent = new Intent();

        intent.putExtra("picked", new MapParcelable(picked));

        setResult(resultCode, intent);

        finish();
    }


    @Override
    public void setColumns(String[] keywords) {

    }

}
