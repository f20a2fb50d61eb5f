/*
 * Shows today's and this month's sales ranking rows, each opening a detail screen, under a header
 * that opens the goods sales report when the user has that permission. onCreateView starts a
 * permission load, and its callback sets the flags, marks the fragment loaded and calls
 * addCachedViews. addCachedViews either re-adds the row views kept in rankViews or, when none are
 * kept, calls loadRankData. The data callback turns each record into a row through addRankItem,
 * which files the row under today or month by the record's first column. Column names from the
 * result are kept in keys and used for every later field lookup.
 */
package fragments;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import capture.DataCallback;
import capture.DataLoader;

import com.fensatra.light.R;
import com.fensatra.t1fxzyb.activity.BaseApplication;
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity;
import com.fensatra.t1fxzyb.activity.RankingMore;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ConfigLoader;
import utils.DataProviderFactory;
import utils.DialogUtils;

public class GoodsRankFragment2 extends Fragment {

    private LinearLayout todayLayout;
    private LinearLayout monthLayout;
    /**
     * Column names from the latest result; rows read fields by position in it: 0 period, 1 type, 3
     * name, 4 quantity, 5 amount.
     */
    private String[] keys;
    private boolean canViewAmount;
    private boolean canViewCost;
    /**
     * Set only after the permissions load and cleared in onDestroyView; while false, addRankItem
     * builds and caches rows without adding them to a layout.
     */
    private boolean isLoaded = false;
    /**
     * Row views kept across view recreation, each wrapped in a one-entry map whose key names the
     * layout it belongs to.
     */
    private List<Map<String, View>> rankViews;
    private DataLoader dataLoader;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.rank_goods, container, false);

        LinearLayout l;
        LinearLayout.LayoutParams params;
        View temp;

        todayLayout = view.findViewById(R.id.todaylayout);

        monthLayout = view.findViewById(R.id.cust);

        //初始化数据加载器
        dataLoader = DataProviderFactory.createDataProvider(getActivity(), 0);

        // 设置权限
        final ConfigLoader cl = new ConfigLoader(getActivity(), "ordergoods");
        // Rows are added only from this callback, so they are built with the permission flags
        // already set.
        cl.load(new ConfigLoader.PermissionCallback() {
            @Override
            public void onLoaded(ConfigLoader.ConfigMap permissionMap) {
                canViewAmount = permissionMap.get("查看金额权限");
                canViewCost = permissionMap.get("查看成本权限");
                isLoaded = true;
                addCachedViews();
            }
        });

        l = view.findViewById(R.id.rank_layout);
        params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        params.topMargin = 1;
        temp = View.inflate(getActivity(), R.layout.ranking_item, null);
        final TextView typename = (TextView) temp.findViewById(R.id.typename);

        // Weight 1 lets the header title take the free width of its row.
        LinearLayout.LayoutParams ttypeparams = (LinearLayout.LayoutParams) typename.getLayoutParams();
        ttypeparams.weight = 1f;
        typename.setLayoutParams(ttypeparams);

        typename.setText("商品销售排行榜");
        // The permission is checked again on each tap; without the ranking permission a toast is
        // shown and no screen opens.
        temp.findViewById(R.id.imageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigLoader cl = new ConfigLoader(getContext(), "ordergoods");
                cl.load(new ConfigLoader.PermissionCallback() {
                    @Override
                    public void onLoaded(ConfigLoader.ConfigMap permissionMap) {
                        if (!CommonUtils.isTrue(permissionMap.get("商品销售排行榜"))) {
                            DialogUtils.showToastRes(getActivity(), R.string.author_forbidden);
                            return;
                        }

                        Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
                        intent.putExtra("name", "商品销售排行榜");
                        intent.putExtra("className", SalesReportFragment.class.getCanonicalName());
                        startActivity(intent);
                    }
                });

            }
        });
        // Inserted at position 0, so the header sits above the rank layout's other children.
        l.addView(temp, 0, params);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Rows are detached so the cached views in rankViews can be added to the next view's
        // layouts; resetting isLoaded stops addRankItem from adding rows to the old layouts.
        monthLayout.removeAllViews();
        todayLayout.removeAllViews();
        isLoaded = false;
        super.onDestroyView();
    }

    private void addCachedViews() {
        // With no cached rows a fresh load starts; otherwise each cached view is re-added to the
        // layout its key names.
        if (BillUtils.isEmptyValue(rankViews)) {
            rankViews = new ArrayList<Map<String, View>>();
            loadRankData();
        } else {
            for (final Map<String, View> item : rankViews) {
                //加入排行榜
                if (item.get("今日") != null) {
                    todayLayout.addView(item.get("今日"));
                } else if (item.get("本月") != null) {
                    monthLayout.addView(item.get("本月"));
                }
            }
        }
    }

    /**
     * Needs keys to be set and rankViews to be non-null; loadRankData's callback ensures both
     * before calling this.
     */
    public void addRankItem(final Map<String, String> item) {
        if(getActivity() == null){
            return;
        }
        LinearLayout.LayoutParams params;
        View temp;
        TextView typename;
        TextView name;
        TextView number;
        TextView money;
        params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        params.topMargin = 1;
        temp = View.inflate(getActivity(), R.layout.ranking_item, null);
        typename = (TextView) temp.findViewById(R.id.typename);
        name = (TextView) temp.findViewById(R.id.name);
        number = (TextView) temp.findViewById(R.id.number);
        money = (TextView) temp.findViewById(R.id.money);
        ImageButton imgBtn = (ImageButton) temp.findViewById(R.id.imageButton);
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RankingMore.class);
                intent.putExtra("typename", item.get(keys[1]));
                intent.putExtra("datelimit", item.get(keys[0]));
                // The title drops 最大 and 最多 from the type, e.g. period 今日 with type 最大销售 gives
                // 今日销售排行.
                intent.putExtra("title", item.get(keys[0]) + item.get(keys[1]).replace("最大", "").replace("最多", "") + "排行");
                intent.putExtra("callno", 42);
                startActivity(intent);
            }
        });
        typename.setText(item.get(keys[1]));
        name.setText(item.get(keys[3]));
        number.setText(String.format("数量:%s", CommonUtils.formatMoneyScale(item.get(keys[4]), BillUtils.priceScale)));
        // Types containing 毛利 need both the amount and the cost permission, other types need only
        // the amount permission; without them *** is shown.
        if (item.get(keys[1]).contains("毛利")) {
            money.setText(String.format("毛利:%s", canViewAmount && canViewCost ? CommonUtils.formatMoneyDefault(item.get(keys[5])) : "***"));
        } else {
            money.setText(String.format("折后金额:%s", canViewAmount ? CommonUtils.formatMoneyDefault(item.get(keys[5])) : "***"));
        }

        //加入排行榜
        if ("今日".equals(item.get(keys[0]))) {
            if (isLoaded) {
                todayLayout.addView(temp, params);
            }

            // Cached even when not added to a layout, so addCachedViews can place it later.
            final Map<String, View> todayItem = new HashMap<String, View>();
            todayItem.put("今日", temp);
            rankViews.add(todayItem);
        } else {
            if (isLoaded) {
                monthLayout.addView(temp, params);
            }

            final Map<String, View> monthItem = new HashMap<String, View>();
            monthItem.put("本月", temp);
            rankViews.add(monthItem);
        }
    }

    public void loadRankData() {
        // Cleared before the request so this load's callback passes its non-empty check; a
        // response that arrives once rows exist is dropped, so rows are not doubled.
        rankViews.clear();

        DataCallback callback = new DataCallback() {
            @Override
            public void onDataLoaded(List<Map<String, String>> data, String[] columns, boolean isEmpty) {
                // Set before the checks, so keys always matches the columns of the latest result.
                keys = columns;
                if (getActivity() == null || isEmpty || !BillUtils.isEmptyValue(rankViews)) {
                    return;
                }

                for (final Map<String, String> item : data) {
                    addRankItem(item);
                }
            }

            @Override
            public void onError(String message, Exception e) {
                DialogUtils.showToast(getActivity(), message);
            }
        };

        //加载商品销售排行
        dataLoader.requestObjects(callback, 42, 1, new Date(), BaseApplication.getUserID());
    }
}
