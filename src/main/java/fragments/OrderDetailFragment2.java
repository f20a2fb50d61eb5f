/*
 * Shows the line items of one document in a list with pull-to-load and pull-to-refresh turned off.
 * onCreateView reads the order type, draft flag and draft id from the fragment arguments and
 * builds the row adapter. It then either requests rows through the data loader or reuses the rows
 * and column names kept from earlier. Each row is bound by fixed indexes into the column array,
 * and the order type decides which fields are filled and shown. A permission lookup sets the
 * adapter's selectable flag, which decides whether money fields show values or asterisks. Rows and
 * columns are kept across view rebuilds by onStop and the saved-state bundle.
 */
package fragments;

import adapters.DataAdapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import capture.DataCallback;
import capture.DataLoader;

import com.fensatra.light.R;
import com.fensatra.t1fxzyb.activity.BaseApplication;
import com.fensatra.t1fxzyb.activity.SerialNumChoose;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import utils.CommonUtils;
import utils.ConfigLoader;
import utils.DataProviderFactory;
import utils.DialogUtils;
import utils.ListParcelable;

import views.XListView;

import static utils.BillUtils.concatAll;
import static utils.BillUtils.isEmptyValue;
import static utils.BillUtils.isPrepayType;
import static utils.BillUtils.priceScale;
import static utils.BillUtils.scale;

/**
 * 单据的商品明细，一个简单的带ListView的Fragment
 */

public class OrderDetailFragment2 extends Fragment {

    /**
     * Shared by the load callback, the permission callback and state saving; getItems reads
     * straight from it, so it must exist before onStop or onSaveInstanceState run.
     */
    private DataAdapter<Map<String, String>> adapter;
    private DataLoader dataLoader;
    /**
     * Both flags are passed to the list view in onCreateView; being protected and false, a
     * subclass can turn the gestures on.
     */
    protected boolean pullLoadEnabled = false;
    protected boolean pullRefreshEnabled = false;
    /**
     * isDraft and draftId come from the "isDraft" and "DraftID" arguments and are only forwarded
     * to the data request.
     */
    private int isDraft = 0;
    private int draftId = 0;
    /**
     * Column names from the last load or from saved state; bindHolder indexes into this order, so
     * a different column layout moves every field.
     */
    private String keywords[];
    /**
     * Rows kept by onStop or restored in onCreate; when both this and keywords are non-null,
     * onCreateView reuses them instead of sending a new request.
     */
    private List<Map<String, String>> items;
    /**
     * Stays 0 until the arguments are read; it selects the binding branch in bindHolder and the
     * extra cost-permission rule.
     */
    private int orderTypeId = 0;

    /**
     * 加载数据
     */
    private void loadData() {
        DataCallback callback = new DataCallback() {
            @Override
            public void onDataLoaded(List<Map<String, String>> items
                    , String[] columns, boolean isEmpty) {
                // An empty result leaves the adapter's columns and rows untouched and only shows a
                // toast.
                if (!isEmpty) {
                    keywords = columns;
                    adapter.setColumns(columns);

                    // Moves rows whose "显示类型" is "出库商品" to the front, keeping their relative
                    // order: n is the next front slot and i the current index. For [A, B, X, Y]
                    // with X and Y matching, i=2 swaps to [X, B, A, Y], n=1; i=3 swaps to [X, Y,
                    // A, B]. Swaps only touch indexes up to i, so later elements the iterator
                    // visits are unaffected.
                    int n = 0, i = 0;
                    Iterator<Map<String, String>> iter = items.iterator();
                    while (iter.hasNext()) {
                        Map<String, String> product = iter.next();
                        if ("出库商品".equals(product.get("显示类型"))) {
                            Collections.swap(items, n, i);
                            n++;
                        }
                        i++;
                    }

                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();

                } else {
                    DialogUtils.showToast(getActivity(), "没有找到符合的内容");
                }
            }

            @Override
            public void onError(String error, Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }
                DialogUtils.showToast(getActivity(), error);
            }
        };

        // Must run after onCreateView has created dataLoader and read the arguments; the user id
        // comes from the application object.
        dataLoader.requestObjects(callback, 58, orderTypeId, isDraft, draftId, BaseApplication.getUserID());
    }

    private void initAdapter() {
        adapter = new DataAdapter<Map<String, String>>(getActivity()) {
            @Override
            public void bindHolder(DataAdapter<Map<String, String>>.ViewHolder holder, int position) {
                Map<String, String> product = (Map<String, String>) getItem(position);
                if (product == null) {
                    return;
                }
                TextView productName = (TextView) holder.findView(R.id.product_name);
                TextView unit = (TextView) holder.findView(R.id.unit);
                TextView orderType = (TextView) holder.findView(R.id.ordertype);
                TextView spec = (TextView) holder.findView(R.id.spec);
                TextView type = (TextView) holder.findView(R.id.type);
                TextView number = (TextView) holder.findView(R.id.number);
                TextView price = (TextView) holder.findView(R.id.price);
                TextView totalMoney = (TextView) holder.findView(R.id.total_money);
                TextView no = (TextView) holder.findView(R.id.no);
                TextView serialNum = (TextView) holder.findView(R.id.serialNum);

                // Mask text shown in place of amounts when the adapter is not selectable.
                String serialnumber = "***";

                // For these four types only rows holding a value "账户明细" or "核销明细" are filled; any
                // other row in these types returns with nothing set.
                if (orderTypeId == 100 || orderTypeId == 101 || orderTypeId == 128 || orderTypeId == 129) {
                    // containsValue matches that text in any column, not in one particular field.
                    if (product.containsValue("账户明细")) {//账户明细
                        productName.setText(concatAll("账户名称", ':', product.get(getColumns()[3])));
                        if (isSelectable()) {
                            type.setText(concatAll("金额", ':', CommonUtils.formatMoneyDefault(product.get(getColumns()[13]))));
                        } else {
                            type.setText("金额:***");
                        }
                        productName.setVisibility(View.VISIBLE);
                        totalMoney.setVisibility(View.GONE);
                        spec.setVisibility(View.GONE);
                        unit.setVisibility(View.GONE);
                        number.setVisibility(View.GONE);
                        price.setVisibility(View.GONE);
                        holder.findView(R.id.goodsbasic).setVisibility(View.GONE);
                    } else if (product.containsValue("核销明细")) {//核销明细
                        productName.setText(concatAll("单据编号", ':', product.get(getColumns()[17])));
                        type.setText(concatAll("单据类型", ':', product.get(getColumns()[18])));
                        spec.setText(concatAll("单据日期", ':', product.get(getColumns()[19])));

                        // The label is the column name itself, and the value is masked unless the
                        // adapter is selectable.
                        price.setText(concatAll(getColumns()[21], ":", isSelectable() ? CommonUtils.formatMoneyDefault(product.get(getColumns()[21])) : "***"));
                        number.setText(concatAll(getColumns()[20], ":", isSelectable() ? CommonUtils.formatMoneyDefault(product.get(getColumns()[20])) : "***"));

                        if (isSelectable()) {
                            if (isSelectable()) {
                                unit.setText(concatAll("金额", ':', CommonUtils.formatMoneyDefault(product.get(getColumns()[13]))));
                            } else {
                                unit.setText(concatAll("金额", ':', "***"));
                            }
                        } else {
                            unit.setText(concatAll("金额", ':', "***"));
                        }
                        totalMoney.setText(concatAll(getColumns()[26], ":", isSelectable() ? CommonUtils.formatMoneyDefault(product.get(getColumns()[26])) : serialnumber));

                        // Within this group, only types 100 and 101 are below 128, so only they
                        // show this field.
                        totalMoney.setVisibility(orderTypeId < 128 ? View.VISIBLE : View.GONE);

                        unit.setVisibility(View.VISIBLE);
                        spec.setVisibility(View.VISIBLE);
                        price.setVisibility(View.VISIBLE);
                        number.setVisibility(View.VISIBLE);
                        holder.findView(R.id.goodsbasic).setVisibility(View.GONE);
                    }
                    // Returning here skips all goods-row binding below.
                    return;
                } else if (orderTypeId == 102 || orderTypeId == 103 || orderTypeId == 104 || orderTypeId == 105
                        || orderTypeId == 113 || orderTypeId == 114) {
                    // Account-style rows show only a name and an amount; every other field is
                    // hidden.
                    productName.setText(concatAll("科目名称", product.get(getColumns()[3])));
                    type.setText(concatAll("金额", isSelectable() ? CommonUtils.formatMoneyDefault(product.get(getColumns()[13])) : serialnumber));
                    totalMoney.setVisibility(View.GONE);
                    spec.setVisibility(View.GONE);
                    unit.setVisibility(View.GONE);
                    number.setVisibility(View.GONE);
                    price.setVisibility(View.GONE);
                    return;
                }
                // A column-14 value of "是" becomes "(赠品)", so the suffix marks gift items.
                String productNameText = concatAll(product.get(getColumns()[3])
                        , product.get(getColumns()[14]).replace("是", "(赠品)"));
                SpannableString string = new SpannableString(productNameText);
                // The red span starts where the name ends: a name "A" followed by "(赠品)" gives
                // text of length 5, so characters 1 to 5 are red and the name keeps its colour.
                string.setSpan(new ForegroundColorSpan(Color.RED), product.get(getColumns()[3]).length(), productNameText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                productName.setText(string);
                no.setText(concatAll("商品编码", ':', product.get("商品编码")));
                no.setVisibility(View.VISIBLE);
                // Only type 14 reveals the display-type field; for other types it keeps the
                // visibility set by the layout.
                if (orderTypeId == 14) {
                    orderType.setVisibility(View.VISIBLE);
                    orderType.setText(product.get("显示类型"));
                }

                //单位、规格、型号、数量、价格、金额
                unit.setText(concatAll(getColumns()[5], ":", product.get(getColumns()[5])));
                spec.setText(concatAll(getColumns()[7], ":", product.get(getColumns()[7])));
                type.setText(concatAll(getColumns()[8], ":", product.get(getColumns()[8])));
                // Quantity is formatted with priceScale while unit price uses scale.
                number.setText(concatAll(getColumns()[9], ":", CommonUtils.formatMoneyScale(product.get(getColumns()[9]), priceScale)));

                // Unit price and amount depend on the permission flag; the descriptive fields
                // above are always shown.
                if (isSelectable()) {
                    price.setText(concatAll("单价", ':', CommonUtils.formatMoneyScale(product.get(getColumns()[12]), scale)));
                    totalMoney.setText(concatAll("金额", ':', CommonUtils.formatMoneyDefault(product.get(getColumns()[13]))));
                } else {
                    price.setText(concatAll("单价", ':', serialnumber));
                    totalMoney.setText(concatAll("金额", ':', serialnumber));
                }

                // The serial-number link is shown except for prepay types and type 119; type 119
                // reuses the amount field for the storage location instead.
                if (!isPrepayType(orderTypeId) && orderTypeId != 119) {
                    serialNum.setVisibility(View.VISIBLE);
                }
                if (orderTypeId == 119) {
                    totalMoney.setText(concatAll("货位", ':', product.get("货位名称")));
                }
                String code = product.get("序列号");
                SpannableString underline = new SpannableString(concatAll("序列号", ':', code));
                // Offset 4 skips the three-character label and the colon, so only the serial code
                // is underlined.
                underline.setSpan(new UnderlineSpan(), 4, underline.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                serialNum.setText(underline);

                // A blank code ignores the click; otherwise the chooser opens read-only, with
                // adding, picking and editing turned off and every id set to 0.
                serialNum.setOnClickListener(v -> {
                    if (!isEmptyValue(code)) {
                        Intent intent = new Intent(context, SerialNumChoose.class);
                        intent.putExtra("serialNum", code);
                        intent.putExtra("stockID", 0);
                        intent.putExtra("forbidden", true);
                        intent.putExtra("canAdd", false);
                        intent.putExtra("isPick", false);
                        intent.putExtra("prod_ID", 0);
                        intent.putExtra("ss_ID", 0);
                        intent.putExtra("Prod_Order", 0);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public int getLayoutId() {
                return R.layout.product_detail;
            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the columns and rows written by onSaveInstanceState so that onCreateView can
        // show them without a new request.
        if (savedInstanceState != null) {
            keywords = savedInstanceState.getStringArray("keyword");
            ListParcelable<Map<String, String>> parcelable = savedInstanceState.getParcelable("list");
            if (parcelable != null) {
                items = parcelable.getList();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.single_listview, container, false);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, no loader, type or adapter is set up and the inflated list is
            // returned empty; 3 is passed to the factory as is.
            dataLoader = DataProviderFactory.createDataProvider(getActivity(), 3);
            isDraft = args.getInt("isDraft");
            orderTypeId = args.getInt("ordertypeid");
            draftId = args.getInt("DraftID");

            XListView listView = (XListView) view.findViewById(R.id.listView);
            listView.setPullLoadEnable(pullLoadEnabled);
            listView.setPullRefreshEnable(pullRefreshEnabled);
            // A fresh fragment loads from the server; a rebuilt view reuses the kept data and
            // creates an adapter only if none survived.
            if (keywords == null || items == null) {
                initAdapter();
                loadData();
            } else {
                if (adapter == null) {
                    initAdapter();
                }
                adapter.setColumns(keywords);
                adapter.setItems(items);
            }
            listView.setAdapter(adapter);
            // The adapter is attached first and the permission result arrives later, after which
            // notifyDataSetChanged rebinds rows with or without masked amounts.
            new ConfigLoader(getActivity(), "ordergoods").load(permission -> {
                boolean goodsPermission = permission.get("查看金额权限");
                // For these six types the amount permission alone is not enough; the cost
                // permission is also required.
                if (orderTypeId == 0 || orderTypeId == 3 || orderTypeId == 5 || orderTypeId == 61 || orderTypeId == 8 || orderTypeId == 17) {
                    goodsPermission = goodsPermission && permission.get("查看成本权限");
                }
                adapter.setSelectable(goodsPermission);
                adapter.notifyDataSetChanged();
            });
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies kept data on return so the adapter shows the same columns and rows.
        if (keywords != null && items != null) {
            adapter.setColumns(keywords);
            adapter.setItems(items);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Rows are wrapped in a parcelable wrapper under "list" and columns stored under
        // "keyword", the keys read back in onCreate.
        outState.putParcelable("list", new ListParcelable<>(getItems()));
        outState.putStringArray("keyword", keywords);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Snapshot taken when the fragment stops so a view rebuilt from the back stack reuses the
        // rows instead of reloading.
        items = getItems();
    }

    public List<Map<String, String>> getItems() {
        return adapter.getItems();
    }

    /**
     * Expected argument keys are "isDraft", "ordertypeid" and "DraftID", read as ints in
     * onCreateView.
     */
    public static OrderDetailFragment2 newInstance(Bundle args) {
        OrderDetailFragment2 fragment = new OrderDetailFragment2();
        fragment.setArguments(args);
        return fragment;
    }
}
