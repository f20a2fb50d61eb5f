/*
 * Shows the home grid of shortcut items grouped into five categories, lets the user reorder or
 * remove them by drag and swipe, and saves the arrangement. onViewCreated calls initViews to build
 * the RecyclerView, adapter and touch handling, then loadSavedItems reads the stored category map,
 * or a default, and buildItems filters it into the items list. When the adapter reports badges,
 * loadExtraData sends warning and report requests whose callbacks fill the badge counts and end
 * the pull-to-refresh. onDestroy writes the adapter's current order back under homeStoreKey, and
 * the permissions map reaches each item when it launches.
 */
package fragments;

import adapters.WarningGridAdapter;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import capture.DataCallback;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.fensatra.light.R;
import com.fensatra.goods.AppConfig;
import com.fensatra.t1fxzyb.activity.BaseApplication;

import entry.ShowItemKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CategoryStore;
import utils.DataProviderFactory;
import utils.DialogUtils;
import utils.MapParcelable;
import utils.SwipeActionCallback;
import views.MyViewPager;
import views.SpacingDecoration;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment {
    /**
     * Created in loadSavedItems and used by onDestroy to save, so it is set only once the view has
     * been created.
     */
    protected CategoryStore store;
    /**
     * The list handed to the adapter in initViews; buildItems clears and refills this same
     * instance, then notifies the adapter.
     */
    protected List<ShowItemKeys> items = new ArrayList<>();
    /**
     * Passed to each item when it launches; restored from saved state in onCreate and replaced in
     * onViewCreated when the arguments carry a map.
     */
    protected Map<String, Boolean> permissions;
    protected WarningGridAdapter adapter;
    /**
     * Same key for loading and saving, so the map saved in onDestroy is the one the next
     * loadSavedItems reads.
     */
    protected String homeStoreKey = "savehome";
    protected GridLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    protected SmartRefreshLayout refreshLayout;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            Bundle b = data.getExtras();
            if (b != null) {
                if (requestCode == 1) {
                    MapParcelable parcelable = b.getParcelable("picked");
                    if (parcelable != null) {
                        buildItems(parcelable.getMap());
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            MapParcelable mapParcelable = savedInstanceState.getParcelable("permiss");
            if (mapParcelable != null)
                //noinspection unchecked
                permissions = mapParcelable.getMap();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_frag_home, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //save home items
        List<ShowItemKeys> itemKeys = adapter.getItems();
        // Regroups the adapter's current order by item type 0 to 4 so drag reordering is kept; an
        // item whose type is outside that range is not saved, and a type with no items gets no
        // entry. Example: items a(0), b(0), c(3) save as {"0":[a,b], "3":[c]}.
        Map<String, List<String>> data = new LinkedHashMap<>();
        for (int j = 0; j < 5; j++) {
            List<String> keys = new ArrayList<>();
            for (ShowItemKeys key : itemKeys) {
                if (key.getType() == j) {
                    keys.add(key.getModelKey());
                }
            }
            if (!keys.isEmpty()) {
                data.put(String.valueOf(j), keys);
            }
        }
        store.saveMap(homeStoreKey, data);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same "permiss" key that onCreate reads back.
        outState.putParcelable("permiss", new MapParcelable<>(permissions));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MapParcelable m = null;
        if (getArguments() != null) {
            m = getArguments().getParcelable("permiss");
        }
        if (m != null)
            //noinspection unchecked
            permissions = m.getMap();

        // initViews must run first because buildItems notifies the adapter and toggles
        // refreshLayout, both of which are created there.
        initViews(view);
        loadSavedItems();
    }

    protected void loadSavedItems() {
        store = new CategoryStore(getActivity());
        Map<Integer, Collection<String>> map = store.loadCategories(homeStoreKey);

        if (BillUtils.isEmptyValue(map)) {//set default data for first time
            map = new LinkedHashMap<>();
            // Categories 0 and 1 receive the same set instance, so filtering one in buildItems
            // also edits the other; both cases remove the same keys, so the result is the same.
            Collection<String> def_orders = new LinkedHashSet<>(Arrays.asList(getResources().getStringArray(R.array.default_order)));
            map.put(0, def_orders);
            map.put(1, def_orders);
        }
        buildItems(map);
    }

    /**
     * Scans the adapter once per badge kind, because the user may have moved items: any type 3
     * item triggers loadWarnData and any type 4 item triggers loadReportData, each at most once
     * per call.
     */
    protected void loadExtraData() {
        //位置可能改变，每个单独判断
        for (ShowItemKeys key : adapter.getItems()) {
            if (key.getType() == 3) {
                loadWarnData();
                break;
            }
        }
        for (ShowItemKeys key : adapter.getItems()) {
            if (key.getType() == 4) {
                loadReportData();
                break;
            }
        }
    }

    /**
     * Parameters are positional: a leading 0, the user id, the current date and the "dayOutTime"
     * user preference, which defaults to "5".
     */
    private void loadWarnData() {
        List<Object> list = new ArrayList<>();
        list.add(0);
        list.add(BaseApplication.getUserID());
        list.add(new Date());
        list.add(utils.PreferenceHelper.getUserPreferences(requireContext()).getString("dayOutTime", "5"));
        dataProvider.requestList(new DataCallback() {
            @Override
            public void onDataLoaded(List<Map<String, String>> dataList, String[] display, boolean isEmpty) {
                // Every warning column is reset to "0" before rows are applied, so a warning
                // missing from this response does not keep its old count; the server's display
                // names then replace the titles.
                resetColumns(getResources().getStringArray(R.array.warn_item));
                if (!isEmpty) {
                    setColumns(display);
                    for (Map<String, String> map : dataList) {
                        adapter.applyWarningTitle(map);
                    }
                }
                // The refresh is finished on both success and error so the pull header does not
                // stay spinning.
                refreshLayout.finishRefresh();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message, Exception e) {
                DialogUtils.showToast(getContext(), message);
                refreshLayout.finishRefresh();
            }
        }, list);
    }

    /**
     * The key collections are filtered in place, so the caller's map is changed. Each category 0
     * to 4 that has keys gets a header named from CATEGORIES, then one item per remaining key in
     * collection order; the header is added before filtering, so a category whose keys are all
     * removed still shows its header.
     */
    private void buildItems(Map<Integer, Collection<String>> data) {
        items.clear();
        String[] categories = ShowItemKeys.CATEGORIES;
        List<String> subcon_rpts = Arrays.asList(getResources().getStringArray(R.array.warn_item));
        // Copied into an ArrayList because the fixed-size list from Arrays.asList would throw on
        // addAll.
        List<String> audit_child = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.audit_list)));
        if (BaseApplication.isBranchSupport())
            audit_child.addAll(Arrays.asList(getResources().getStringArray(R.array.jg_audit_list)));

        for (int i = 0; i < 5; i++) {
            Collection<String> keys = data.get(i);
            if (!BillUtils.isEmptyValue(keys)) {
                items.add(new ShowItemKeys(-1, -1, categories[i]));//placeholder
                // Without branch support, branch-only entries are dropped, and outside demo mode
                // some fixed keys are dropped as well.
                switch (i) {
                    case 3:
                    case 4:
                        if (!BaseApplication.isBranchSupport()) {
                            keys.removeAll(Arrays.asList(getResources().getStringArray(R.array.jg_audit_list)));
                        }
                        if (!AppConfig.demoMode && i == 3) {
                            keys.remove("保质期报警");
                        }
                        break;
                    case 0:
                    case 1:
                        if (!BaseApplication.isBranchSupport()) {
                            List<String> tmp = Arrays.asList(getResources().getStringArray(R.array.jg_all_orders));
                            keys.removeAll(tmp);
                        }
                        if (!AppConfig.demoMode) {
                            List<String> tmp = Arrays.asList("ywxshh", "ckrkd", "ckckd", "xsddqcgzb", "lx");
                            keys.removeAll(tmp);
                        }
                        break;
                    case 2:
                        if (!BaseApplication.isBranchSupport()) {
                            keys.removeAll(Arrays.asList(getResources().getStringArray(R.array.jg_report_order)));
                        }
                        if (!AppConfig.demoMode) {
                            keys.remove("xlhztb");
                        }
                }
                // Categories 0 to 2 become plain items; warnings (3) also carry the warn_item
                // names, and audits (4) carry the audit list, extended with branch audits when
                // supported.
                for (String key : keys) {
                    if (i < 3) {//单据
                        items.add(new ShowItemKeys(i, key));
                    } else if (i == 3) {
                        items.add(new ShowItemKeys(subcon_rpts, i, key));
                    } else {
                        items.add(new ShowItemKeys(audit_child, i, key));
                    }
                }
            }
        }
        // updateBadgeFlag must run before isBadgeEnabled is read; pull-to-refresh is offered only
        // when badges are enabled, and offline mode skips the network loads.
        adapter.notifyDataSetChanged();
        adapter.updateBadgeFlag();
        refreshLayout.setEnabled(adapter.isBadgeEnabled());
        if (adapter.isBadgeEnabled() && !BaseApplication.isOffMode())
            loadExtraData();
    }

    /**
     * Returns the live list, so callers see every later rebuild.
     */
    public List<ShowItemKeys> getItems() {
        return items;
    }

    private void initViews(View view) {
        // Stored in the inherited dataProvider field that both badge loaders use.
        dataProvider = DataProviderFactory.createDataProvider(getActivity(), 3);
        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.refresh);
        refreshLayout.setRefreshHeader(new ClassicsHeader(requireContext()));
        recyclerView.addItemDecoration(new SpacingDecoration(new Rect(-1, -1, -1, -1)));
        layoutManager = new GridLayoutManager(getActivity(), 4);//column number
        onConfigurationChanged(getResources().getConfiguration());
        layoutManager.setUsingSpansToEstimateScrollbarDimensions(true);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new WarningGridAdapter();
        adapter.replaceItems(items);
        recyclerView.setAdapter(adapter);
        // Dragging is allowed in all four directions so an item can move to any neighbouring cell
        // of the grid; a swipe removes the item, and onDestroy later saves what is left.
        ItemTouchHelper helper = new ItemTouchHelper(new SwipeActionCallback(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean canSwapItems(@NonNull RecyclerView.ViewHolder holder1, @NonNull RecyclerView.ViewHolder holder2) {
                // Positions are read at swap time because earlier moves shift them; the adapter's
                // move result decides whether the swap happens.
                return adapter.move(holder1.getAdapterPosition(), holder2.getAdapterPosition());
            }

            @Override
            public void onItemSwiped(@NonNull RecyclerView.ViewHolder viewHolder) {
                adapter.removeAt(viewHolder.getAdapterPosition());
            }

            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // Any non-idle state, drag or swipe, vibrates and disables pull-to-refresh and
                // ViewPager paging so those do not capture the gesture; returning to idle
                // re-enables both.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    utils.VibratorHelper.vibrate2(requireActivity(), 2000L);
                }
                setPullEnabled(actionState == ItemTouchHelper.ACTION_STATE_IDLE);
            }
        });
        helper.attachToRecyclerView(recyclerView);
        adapter.setOnItemClickListener((itemView, position) -> {
            ShowItemKeys key = adapter.getItems().get(position);
            // The item is read from the adapter's list at the clicked position and launched with
            // the current permissions.
            key.startActivity(this, permissions);
        });
        // A pull reloads only the badge data; the grid itself is not rebuilt.
        refreshLayout.setOnRefreshListener(refreshLayout1 -> loadExtraData());
        refreshLayout.setEnableLoadMore(false);
    }

    public void setColumns(String[] titles) {
        adapter.setKeyNames(titles);
    }

    /**
     * Parameters are positional. Each row maps the value under display[1] to a column name and the
     * value under display[2] to its count, so display needs at least three entries when rows
     * arrive.
     */
    private void loadReportData() {
        List<Object> params = new ArrayList<>();
        params.add(74);
        params.add(-1);
        params.add(4);
        params.add("");
        params.add(BaseApplication.getUserID());
        params.add(1);
        params.add(0);
        params.add(20);
        dataProvider.requestList(new DataCallback() {
            @Override
            public void onDataLoaded(List<Map<String, String>> dataList, String[] display, boolean isEmpty) {
                resetColumns(getResources().getStringArray(R.array.audit_list));
                if (!isEmpty) {
                    for (Map<String, String> m : dataList) {
                        adapter.putCount(m.get(display[1]), m.get(display[2]));
                    }
                }
                refreshLayout.finishRefresh();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message, Exception e) {
                DialogUtils.showToast(getContext(), message);
                refreshLayout.finishRefresh();
            }
        }, params);
    }

    /**
     * Sets the names and gives each a count of "0"; for example, names [A, B] start as A=0, B=0
     * until the loaded rows overwrite the ones present.
     */
    private void resetColumns(String[] names) {
        adapter.setKeyNames(names);
        for (String name : names) {
            adapter.putCount(name, "0");
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Refresh stays off whenever badges are disabled, whatever enablePull is; paging is toggled on
     * the host's view_pager, which must be a MyViewPager.
     */
    private void setPullEnabled(boolean enablePull) {
        refreshLayout.setEnabled(adapter.isBadgeEnabled() && enablePull);
        ((MyViewPager) requireActivity().findViewById(R.id.view_pager)).setPagingEnabled(enablePull);
    }
}
