/*
 * Shows a list of history rows for one document, fetched through a DataLoader and rendered by an
 * anonymous DataAdapter. The arguments given to newInstance choose the loader through the offline
 * flag and supply the order type and draft id. onCreateView builds the loader and adapter, then
 * refreshView either rebinds rows restored in onCreate or starts loadData. The load callback
 * stores the returned rows and column names in items and keywords, which onSaveInstanceState
 * writes out and onCreate reads back, so a recreated fragment can show the list without another
 * request. When the loader reports no data, emptyText shows a status string taken from the
 * arguments instead.
 */
package fragments;

import adapters.DataAdapter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fensatra.light.R;
import com.fensatra.t1fxzyb.activity.BaseApplication;

import capture.DataCallback;
import capture.DataLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.DataProviderFactory;
import utils.DialogUtils;
import utils.ListParcelable;

/**
 * 单据审核历史列表
 */

public class VendorDetailFragment extends Fragment {

    private TextView emptyText;
    private DataLoader loader;
    private DataAdapter<Map<String, String>> adapter;
    /**
     * Rows keyed by column name; null until restored or loaded, and this is the value saved with
     * the instance state.
     */
    private List<Map<String,String >> items;
    /**
     * Column names that came with the rows; bindHolder reads entries 0, 1, 2 and 5 of them through
     * the adapter.
     */
    private String[] keywords;
    private int orderType ;
    private int draftId;

    /**
     * Restored rows are bound directly with their saved columns; otherwise the text is hidden,
     * items becomes an empty list, and a fresh request is made whose callback replaces items
     * again.
     */
    private void refreshView(){
        if (BillUtils.isEmptyValue(items)) {
            emptyText.setVisibility(View.GONE);
            items = new ArrayList<>();
            loadData();
        } else {
            adapter.setColumns(keywords);
            adapter.addAll((Collection) items);
            if(items.isEmpty()){
                emptyText.setText("审核历史为空");
                // The same colour value as Color.RED, which loadData uses.
                emptyText.setTextColor(-65536);
            }else{
                emptyText.setVisibility(View.GONE);
            }
        }
    }

    private void loadData(){
        final DataCallback callback = new DataCallback() {
            @Override
            public void onDataLoaded(List<Map<String, String>> data, String[] colums, boolean isEmpty) {
                // The callback can arrive after the fragment has left its activity; returning here
                // keeps it from touching the arguments or views then.
                if (getActivity() == null) {
                    return;
                }
                if (!isEmpty) {
                    keywords=colums;
                    items = data;
                    adapter.setColumns(colums);
                    adapter.addAll((Collection) data);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    // Prefers the "审核状态" argument and falls back to "单据状态" when it is absent; a
                    // missing or empty value is replaced with the default empty-history message.
                    String key = !getArguments().containsKey("审核状态") ? "单据状态" : "审核状态";
                    String content = getArguments().getString(key, "");
                    if (BillUtils.isEmptyValue(content)) {
                        content = "审核历史为空";
                    }
                    emptyText.setText(content);
                    // Only a status text containing "未审核" is coloured red; any other text keeps
                    // the layout's colour.
                    if (content.contains("未审核")) {
                        emptyText.setTextColor(Color.RED);
                    }
                }
            }
            @Override
            public void onError(String info, Exception exception) {
                DialogUtils.showToast(getActivity(), info);
            }
        };
        // The request key goes to requestList in this order: the fixed 88, the order type, the
        // draft id and the current user id, so orderType and draftId must already be set by
        // onCreateView.
        List<Object> keys = new ArrayList<>();
        keys.add(88);
        keys.add(orderType);
        keys.add(draftId);
        keys.add(BaseApplication.getUserID());
        loader.requestList(callback, keys);
    }

    /**
     * Arguments read later are "offline", "orderTypeId", "DraftID" and the status keys used when
     * the list is empty.
     */
    public static VendorDetailFragment newInstance(Bundle arguments) {
        VendorDetailFragment fragment=new VendorDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            // Restores the columns and rows saved by onSaveInstanceState; a missing parcel leaves
            // items null, so refreshView will load again.
            if (savedInstanceState!=null){
                keywords= savedInstanceState.getStringArray("keyword");
                ListParcelable listParcelable = (ListParcelable) savedInstanceState.getParcelable("list");
                if (listParcelable != null) {
                    items = listParcelable.getList();
                }
            }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vendor_detai, container, false);
        emptyText = (TextView) view.findViewById(R.id.textView);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        if (getArguments() != null) {
            // The loader is created once per instance and kept when the view is rebuilt; the
            // "offline" flag chooses provider type 2, otherwise 3.
            if (loader == null) {
                if (getArguments().getBoolean("offline", false)) {
                    loader = DataProviderFactory.createDataProvider(getActivity(), 2);
                } else {
                    loader = DataProviderFactory.createDataProvider(getActivity(), 3);
                }
            }
            // A new adapter is made for each view; each row shows the columns at indexes 0, 1, 2
            // and 5, so the loaded column array needs at least six names.
            adapter = new DataAdapter<Map<String, String>>(getActivity()) {
                @Override
                public void bindHolder(ViewHolder holder, int position) {
                    Map<String, String> map = (Map<String, String>) getItem(position);
                    if (map== null) {
                        return;
                    }
                    TextView title = (TextView) holder.findView(R.id.product_name);
                    TextView multi = (TextView) holder.findView(R.id.ordertype);
                    TextView cost = (TextView) holder.findView(R.id.unit);
                    TextView price = (TextView) holder.findView(R.id.number);
                    TextView totalPrice = (TextView) holder.findView(R.id.price);
                    TextView totalMoney= (TextView) holder.findView(R.id.total_money);
                    LinearLayout linearLayout= (LinearLayout) holder.findView(R.id.goodsinfo);
                    // Example: with columns a to f, the ordertype view is built from a, a colon
                    // and the row's value for a, product_name from b, unit from c and number from
                    // f.
                    String[] columns = getColumns();
                    title.setText(BillUtils.concatAll(columns[1], ":", map.get(columns[1])));
                    cost.setText(BillUtils.concatAll(columns[2], ":", map.get(columns[2])));
                    price.setText(BillUtils.concatAll(columns[5], ":", map.get(columns[5])));
                    multi.setVisibility(View.VISIBLE);
                    multi.setText(BillUtils.concatAll(columns[0],":", map.get(columns[0])) );
                    // The price, total and goods-info views of the shared row layout are hidden
                    // here.
                    totalPrice.setVisibility(View.GONE);
                    totalMoney.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.GONE);
                }
                @Override
                public int getLayoutId() {
                    return R.layout.product_detail;
                }
            };
            // orderTypeId defaults to 1 and DraftID to 0 when absent; both are set before
            // refreshView may call loadData.
            orderType = getArguments().getInt("orderTypeId",1);
            draftId = getArguments().getInt("DraftID");
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(adapter);
            refreshView();
                }
            return view;
        }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current rows and columns so onCreate can restore them and skip reloading after
        // recreation.
        outState.putParcelable("list", new ListParcelable<>(items));
        outState.putStringArray("keyword",keywords);
    }
}
