/*
 * Shows today's and this month's rankings of business units from call 43 in two layouts, under a
 * header whose button opens a filter screen. onCreateView starts an asynchronous permissions load,
 * and its callback records whether amounts may be shown, marks the fragment loaded and then either
 * queries call 43 the first time or reattaches the row views kept in rankViews. addRankItem
 * inflates each returned row, puts it under today or this month by its period column, and caches
 * it. A recreated view therefore reuses the rows instead of querying again, and onDestroyView
 * detaches them first.
 */
package fragments;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 往来单位排行 (the customer tab of Ranking): today's and this month's rankings of business units
 * (call 43), built like GoodsRankFragment2. Row views are cached in rankViews, so a recreated view
 * reattaches them without querying again.
 */
public class GoodsRankFragment extends Fragment {

    private LinearLayout todayLayout;
    /**
     * Holds every row whose period is not 今日; the view id is R.id.cust.
     */
    private LinearLayout monthLayout;
    /**
     * keys[0] is the period, keys[1] the ranking type, keys[2] the unit name, keys[3] the amount
     * and keys[4] the quantity, as RankingAdapter reads them for category 43.
     */
    private String[] keys;
    private boolean canViewAmount;
    /**
     * Set only in the permissions callback and cleared in onDestroyView. addRankItem attaches a
     * row to a layout only while this is set, but caches the row either way.
     */
    private boolean isLoaded = false;
    /**
     * Each map holds one row under its period key, 今日 or 本月. The list outlives onDestroyView, so
     * it is the cache that carries rows from one view to the next.
     */
    private List<Map<String, View>> rankViews;
    private DataLoader dataLoader;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.rank_goods, container, false);

        todayLayout = view.findViewById(R.id.todaylayout);
        monthLayout = view.findViewById(R.id.cust);

        dataLoader = DataProviderFactory.createDataProvider(getActivity(), 0);

        new ConfigLoader(getActivity(), "ordergoods").load(permissions -> {
            // Assigned before isLoaded and addCachedViews, so rows built afterwards already know
            // whether to mask amounts.
            canViewAmount = permissions.get("查看金额权限");
            // Rows are attached to the layouts only once isLoaded is set.
            isLoaded = true;
            addCachedViews();
        });

        // 往来单位排行榜 header; its button opens the ranking filter.
        LinearLayout rankLayout = view.findViewById(R.id.rank_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // A one-pixel top margin leaves a thin gap between the header and the rows below it.
        params.topMargin = 1;
        View header = View.inflate(getActivity(), R.layout.ranking_item, null);
        TextView typename = header.findViewById(R.id.typename);
        LinearLayout.LayoutParams typeParams = (LinearLayout.LayoutParams) typename.getLayoutParams();
        typeParams.weight = 1f;
        typename.setLayoutParams(typeParams);
        typename.setText("往来单位排行榜");
        header.findViewById(R.id.imageButton).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
            intent.putExtra("name", "往来单位排行榜");
            intent.putExtra("className", BillFilterFragment.class.getCanonicalName());
            startActivity(intent);
        });
        // Index 0 places the header above whatever rank_layout already contains.
        rankLayout.addView(header, 0, params);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The cached rows must lose their parent before the next view can take them.
        monthLayout.removeAllViews();
        todayLayout.removeAllViews();
        isLoaded = false;
        super.onDestroyView();
    }

    private void addCachedViews() {
        // A null or empty cache means no rows have arrived yet, so the query is made. The list is
        // created before the request so that addRankItem has somewhere to store rows.
        if (BillUtils.isEmptyValue(rankViews)) {
            rankViews = new ArrayList<>();
            loadRankData();
        } else {
            for (Map<String, View> item : rankViews) {
                // Each cached map has only one key, so exactly one of the two branches matches.
                if (item.get("今日") != null) {
                    todayLayout.addView(item.get("今日"));
                } else if (item.get("本月") != null) {
                    monthLayout.addView(item.get("本月"));
                }
            }
        }
    }

    private void addRankItem(final Map<String, String> item) {
        if (getActivity() == null) {
            return;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        params.topMargin = 1;
        View row = View.inflate(getActivity(), R.layout.ranking_item, null);
        TextView typename = row.findViewById(R.id.typename);
        TextView name = row.findViewById(R.id.name);
        TextView number = row.findViewById(R.id.number);
        TextView money = row.findViewById(R.id.money);
        // Read once per row; it sets the label, the detail title and whether the quantity is
        // hidden.
        final String rankType = BillUtils.toStringOrEmpty(item.get(keys[1]));
        row.findViewById(R.id.imageButton).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), RankingMore.class);
            intent.putExtra("typename", rankType);
            intent.putExtra("datelimit", item.get(keys[0]));
            // Period 今日 with type 欠款最多 gives the title 今日欠款排行.
            intent.putExtra("title", item.get(keys[0]) + rankType.replace("最大", "").replace("最多", "") + "排行");
            intent.putExtra("callno", 43);
            startActivity(intent);
        });
        typename.setText(rankType);
        name.setText(item.get(keys[2]));
        // Debt rankings have no quantity.
        if (rankType.contains("欠款")) {
            number.setVisibility(View.GONE);
        } else {
            // Quantities are formatted with BillUtils.priceScale rather than the default money
            // format.
            number.setText(String.format("数量:%s", CommonUtils.formatMoneyScale(item.get(keys[4]), BillUtils.priceScale)));
        }
        money.setText(String.format("金额:%s", canViewAmount ? CommonUtils.formatMoneyDefault(item.get(keys[3])) : "***"));

        Map<String, View> cached = new HashMap<>();
        // Any period other than 今日, including a missing one, goes to the month layout and is
        // cached under 本月.
        if ("今日".equals(item.get(keys[0]))) {
            if (isLoaded) {
                todayLayout.addView(row, params);
            }
            cached.put("今日", row);
        } else {
            if (isLoaded) {
                monthLayout.addView(row, params);
            }
            cached.put("本月", row);
        }
        // Rows are cached in arrival order, which addCachedViews replays when it reattaches them.
        rankViews.add(cached);
    }

    private void loadRankData() {
        rankViews.clear();
        DataCallback callback = new DataCallback() {
            @Override
            public void onDataLoaded(List<Map<String, String>> data, String[] columns, boolean isEmpty) {
                // keys is updated before the checks below, so a later response still refreshes the
                // column names.
                keys = columns;
                // If rankViews already holds rows, the response is ignored, which keeps a second
                // response from adding every row twice.
                if (getActivity() == null || isEmpty || !BillUtils.isEmptyValue(rankViews)) {
                    return;
                }
                for (Map<String, String> item : data) {
                    addRankItem(item);
                }
            }

            @Override
            public void onError(String message, Exception e) {
                DialogUtils.showToast(getActivity(), message);
            }
        };
        //加载往来单位排行
        dataLoader.requestObjects(callback, 43, 1, new Date(), BaseApplication.getUserID());
    }
}
