/*
 * Shows the goods lines of a bill as swipeable pages, one BillItemFragment per GoodsItem, with a
 * tab strip titled by each item's remark. The item list comes from BillUtils.pendingBundle if it
 * is set, otherwise from the intent extras. The activity and GoodsPagerAdapter share that same
 * list object, so any change to it reflects on both. openBatchList removes an item and opens a
 * batch picker, using the removed position as the request code. onActivityResult then inserts the
 * picked batch rows at that position and may offer to re-fetch their prices. On back, the edited
 * list is written into the bill data and left in BillUtils.pendingBundle for the caller.
 */
package com.fensatra.t1fxzyb.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.bill.BillData;
import app.bill.BillNavigator;
import app.bill.GoodsItem;

import com.fensatra.light.R;

import app.calc.OrderCache;

import fragments.BillItemFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ConfigLoader;
import utils.DialogUtils;
import utils.ListParcelable;
import utils.MapParcelable;

import views.SlidingTabStrip;

public class Goods_Edit_Detail extends BaseActivity {
    private BillData billData;
    private OrderCache cache;
    private List<GoodsItem> items;
    /**
     * Filled in place by the "systemconfig" loader callback; it starts as an empty map, so lookups
     * before that callback see no entries.
     */
    private ConfigLoader.ConfigMap permissions = new ConfigLoader.ConfigMap();
    private GoodsPagerAdapter pagerAdapter;
    private SlidingTabStrip tabStrip;
    /**
     * Remembered between openBatchList and onActivityResult to decide whether to offer re-pricing
     * of the inserted rows.
     */
    private boolean repriceOnChange = false;

    @Override
    protected void initLayout() {
        setContentView(R.layout.goods_edit_main);
    }

    @Override
    protected void initViews() {
        setSupportActionBar(toolbar = (Toolbar) findViewById(R.id.toolbar));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabStrip = (SlidingTabStrip) findViewById(R.id.tabStrip);
        titleClickable = false;
        actionVisible = false;

        ViewPager viewPager = (ViewPager) findViewById(R.id.view2);
        // restore bundle info
        Bundle bundle = BillUtils.pendingBundle != null ? BillUtils.pendingBundle : getIntent().getExtras();
        ListParcelable parcel = null;
        if (bundle != null) {
            billData = new BillData(bundle);
            parcel = (ListParcelable) billData.getBundle2().getParcelable("goodslist");
            // The title shows edit mode unless "editAble" is false.
            titleText = billData.getBundle2().getBoolean("editAble", true) ? "单据明细商品编辑" : "单据明细商品详情";
        }
        if (parcel != null && parcel.getList() != null)
            items = parcel.getList();

        ConfigLoader loader = new ConfigLoader(this, "systemconfig");
        loader.setTypeId(billData.getOrderType());
        loader.load(new ConfigLoader.PermissionCallback() {
            @Override
            public void onLoaded(ConfigLoader.ConfigMap permissions) {
                Goods_Edit_Detail.this.permissions.putAll(permissions);
            }
        });

        if (items != null && bundle != null) {
            // The cache database lives in the external files directory, or in internal storage
            // when that is unavailable, and is named after the current book plus "_cache.db".
            cache = new OrderCache(this,bundle, new File(getExternalFilesDir("") == null ? getFilesDir() : getExternalFilesDir(""), BaseApplication.getBookName()+"_cache.db"));
            // Uses "1" when no "cacheId" is stored.
            cache.setCachedValue(billData.getBundle2().getString(
                    "cacheId", String.valueOf(1)));
            pagerAdapter = new GoodsPagerAdapter(getSupportFragmentManager());

            viewPager.setAdapter(pagerAdapter);
            // Opens on the page given by "nowposition", or on page 0 if it is absent.
            viewPager.setCurrentItem(billData.getBundle2().getInt("nowposition", 0));
            tabStrip.setViewPager(viewPager);
        }
    }

    @Override
    public void onBackPressed() {
        // saveAndClose already calls finish and sets result 2 before the default back handling
        // runs.
        saveAndClose();
        super.onBackPressed();
    }

    /**
     * 保存并关闭当前页面
     */
    private void saveAndClose() {
        clearFocusAndHideKeyboard();

        Intent intent = new Intent();
        // Cleared first, so pendingBundle stays null when there is no item list to hand back.
        BillUtils.pendingBundle = null;
        if (items != null) {
            billData.saveValue((View) null, "goodslist", (Object) items);
            BillUtils.pendingBundle = billData.getBundle2();
        }
        intent.putExtra("result", 0);
        setResult(2, intent);
        finish();
    }

    /**
     * Removes the item from the pager before opening BatchListChoose; its former index becomes the
     * request code, so onActivityResult can insert the chosen batches in the same slot.
     */
    public void openBatchList(GoodsItem item, boolean repriceOnChange) {
        this.repriceOnChange = repriceOnChange;
        int position = pagerAdapter.removeItem(item);
        Intent intent = new Intent(this, BatchListChoose.class);
        intent.putExtra("goodsid", CommonUtils.toInt(item.getItem("商品ID")));
        // 仓库ID
        int storeId = BillNavigator.getStockId(item, billData, 0);
        intent.putExtra("storeid", storeId);
        int typeId = billData.getOrderType();
        intent.putExtra("ordertypeid", typeId);
        intent.putExtra("orderdate", billData.getBarcode());
        intent.putExtra("ss_ID", CommonUtils.toInt(item.getItem("货位ID")));
        intent.putExtra("item", new MapParcelable(item));
        startActivityForResult(intent, position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) return;
        Bundle bundle = data.getExtras();
        if (bundle == null) return;
        // Result code 9 carries the batch rows chosen in BatchListChoose.
        if (resultCode == 9) {
            ListParcelable selectedList = bundle.getParcelable("selectedList");
            if (selectedList != null && !BillUtils.isEmptyValue(selectedList.getList())) {
                List<Map<String, String>> resultList = selectedList.getList();
                for (Map<String, String> map : resultList) {
                    // Each row is inserted at the same index, so the rows end up in reverse order;
                    // for example, rows A and B inserted at 3 leave B at 3 and A at 4. Together
                    // they still fill positions requestCode to requestCode + size - 1.
                    pagerAdapter.insertItem(requestCode, new GoodsItem(new java.util.HashMap<>(map)));
                }
                pagerAdapter.notifyDataSetChanged();
                // Re-pricing is only offered when the order type is not 1002, openBatchList
                // requested it, and the first returned row has a Bill_ID of 0 or less.
                if (billData.getOrderType() != 1002 && repriceOnChange && CommonUtils.toInt(resultList.get(0).get("Bill_ID")) <= 0)
                    DialogUtils.showConfirmDialogFlag(this, "仓库改变，是否重新提价?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // For each inserted position, finds the attached fragment that holds
                            // that exact GoodsItem object and fetches its price. Fragments that
                            // are not attached are skipped.
                            for (int position = requestCode; position < resultList.size() + requestCode; ++position) {
                                for (Fragment attached : getSupportFragmentManager().getFragments()) {
                                    if (!(attached instanceof BillItemFragment)) continue;
                                    BillItemFragment fragment = (BillItemFragment) attached;
                                    if (fragment.goodsItem == items.get(position) && fragment.getActivity() != null)
                                        BillNavigator.fetchPrice(fragment, billData, fragment.goodsItem, 0, permissions.get("销售立账方式"));
                                }
                            }
                        }
                    }, null, false);
            } else {
                // An empty selection after the removal can leave no pages; in that case the user
                // is told and the screen saves and closes.
                if (pagerAdapter.getCount() <= 0) {
                    DialogUtils.showToast(this, "商品列表已空，请重新选择");
                    saveAndClose();
                }
            }
        }
    }

    /********************************* item adapter *****************************************/

    private class GoodsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Points at the superclass's private saved-state list once findSavedStates locates it.
         */
        List<Fragment.SavedState> savedStates;// FragmentStatePagerAdapter
        /**
         * The same list object as the activity's items, so inserts and removals here change the
         * activity's list.
         */
        List<GoodsItem> items;
        private boolean reloading = false;

        GoodsPagerAdapter(FragmentManager fm) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            items = Goods_Edit_Detail.this.items;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE is only returned during notifyDataSetChanged, which forces every page
            // to be rebuilt after an insert or removal instead of keeping fragments at shifted
            // positions.
            return reloading ? POSITION_NONE : POSITION_UNCHANGED;
        }

        @Override
        public void notifyDataSetChanged() {
            reloading = true;
            // Saved states are cleared first, so rebuilt pages do not restore the state of
            // whatever item used to sit at that index.
            if (findSavedStates() != null) {
                for (int i = 0; i < savedStates.size(); i++) {
                    savedStates.set(i, null);
                }
            }
            super.notifyDataSetChanged();
            tabStrip.refreshTabs();
            reloading = false;
        }

        // reads the superclass's private saved-state list via reflection
        List<Fragment.SavedState> findSavedStates(){
            // Scans the superclass's declared ArrayList fields and takes the first non-empty one
            // whose first element is a Fragment.SavedState. While that list is empty nothing
            // matches, null is returned and the scan runs again on the next call.
            if(savedStates == null) {
                try {
                    Class superClass = this.getClass().getSuperclass();
                    Field[] fields = superClass.getDeclaredFields();
                    for (Field field : fields) {
                        if (field.getType() == ArrayList.class) {
                            field.setAccessible(true);
                            ArrayList result = (ArrayList) field.get(this);
                            if (!result.isEmpty() && result.get(0) instanceof Fragment.SavedState) {
                                savedStates = result;
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
                return savedStates;

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items.get(position).getRemark();
        }

        @Override
        public BillItemFragment getItem(int position) {
            BillItemFragment fragment = new BillItemFragment();
            fragment.setArguments(billData.getBundle2());
            fragment.setGoodsItem(items.get(position));
            return fragment;
        }

        void insertItem(int position, GoodsItem item) {
            BillItemFragment fragment = new BillItemFragment();
            fragment.setArguments(billData.getBundle2());
            // Binds the bill fields with 10000.0 as the first numeric argument and sets the
            // quantity to the item's total before inserting it; this does not refresh the pager,
            // so the caller must call notifyDataSetChanged.
            item.bindBillFields(Goods_Edit_Detail.this, 10000.0, billData, permissions);
            item.setQuantity(item.getTotal());// 系统自动设置新增条目的数量
            fragment.setGoodsItem(item);
            items.add(position,item);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Drops the state the superclass just saved for this page, so a page that comes back
            // is always built fresh from its GoodsItem.
            if (findSavedStates() != null && position < savedStates.size()) {
                savedStates.set(position, null);
            }
        }

        /**
         * Returns the index the item had before removal, or -1 if it is not in the list.
         */
        public int removeItem(GoodsItem item) {
            int position = items.indexOf(item);
            // A saved line (non-zero ListID) gets its ListID made negative and is queued in the
            // bill's delete list; for example, 42 becomes "-42", while -42 stays -42.
            if (CommonUtils.toInt(item.getItem("ListID")) != 0) {
                item.put("ListID", String.valueOf(-Math.abs(CommonUtils.toInt(item.getItem("ListID")))));
                // 将删除的条目放入删除列表
                billData.getDeleteList2().add(item);
            }
            if(item.containsKey("indexID")){
                item.put("indexID", String.valueOf(-Math.abs(CommonUtils.toInt(item.getItem("indexID")))));
            }
            // Writes the item, with its negated IDs, to the order cache with flag "0" before it
            // leaves the list.
            cache.saveGoods(item, "0");

            // 从items列表中移除条目
            items.remove(item);
            notifyDataSetChanged();

            return position;
        }

    }

}
