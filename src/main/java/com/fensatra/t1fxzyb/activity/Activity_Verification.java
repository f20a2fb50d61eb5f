/*
 * Drives a screen for checking the goods of a bill by scanning them. onCreate takes the bill
 * bundle from BillUtils.pendingBundle or the intent extras, builds the list and header views,
 * seeds the list from the bundle's "orders" parcel, and asks for the bill's data, which arrives in
 * onDataLoaded. Scans flow from the scanner fragment through setEditTextValue into orderLoader,
 * whose onItemsSelected merges hits into the adapter and walks the leftovers through
 * confirmMissingGoods. Bills imported by result code 123 add to pickedIds and nonOrderGoods, and
 * hasPickedSource decides whether submit offers a type choice or posts in mode 3. Submission runs
 * submit, then an optional checkZeroQuantity chain, then submitItems, then goToNextPage.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.FilterableArrayAdapter;
import adapters.VerificationAdapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.BundleRequestBody;
import api.ParamsRequestBody;

import app.bill.BillData;
import app.bill.GoodsItem;

import app.calc.BillSubmitter;
import app.calc.DecimalParser;
import app.calc.LabeledItem;

import app.orderprint.Printer;
import app.orderprint.PrinterProvider;

import capture.DataCallback;

import com.fensatra.light.R;

import entry.SqlDataResponse;

import fragments.OrderVerifyFragment;
import fragments.SerialScanSettingsFragment;

import io.reactivex.Observable;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import utils.BarcodePriceHandler;
import utils.BillUtils;
import utils.CommonUtils;
import utils.ConfigLoader;
import utils.DataProviderFactory;
import utils.DateFilterPopup;
import utils.DialogUtils;
import utils.ListParcelable;
import utils.PreferenceHelper;

/**
 * 扫码验货
 */
public class Activity_Verification extends BaseActivity implements View.OnClickListener {

    private TextView totalNumView;
    private TextView checkedNumView;
    private TextView trayNameView;
    private TextView stockNameView;
    private VerificationAdapter goodsAdapter;
    private PopupWindow masterPopup;
    private TextView docDateView;
    private EditText docNoEdit;
    private TextView staffNameView;
    private EditText noteEdit;
    private SerialScanSettingsFragment scannerFragment;
    private BarcodePriceHandler orderLoader;
    /**
     * Items that come back from DecimalParser.selectItems when imported bills are matched against
     * the list. toggleNonOrderGoods(true) moves them to the top of the list. A non-empty set makes
     * onActionViewClick ask before submitting. Being a HashSet, it holds each item once as far as
     * GoodsItem equality goes.
     */
    private final Set<GoodsItem> nonOrderGoods = new HashSet<>();
    private BillSubmitter submitTask;
    /**
     * Set to the position picked in the submit dialog, or to 3 when the list comes from a picked
     * source. submitItems checks quantities only for 0 and 2, mode 2 also runs the zero-quantity
     * pass and the posting step, and mode 3 changes where goToNextPage goes.
     */
    private int inspectionMode = 0;
    /**
     * Refreshed from app preferences in every onResume, so a settings change made on another
     * screen applies to the next scan; sent as 1 or 0 in the scan request.
     */
    private boolean serialEnabled = false;
    /**
     * Filled without waiting by the three ConfigLoaders in onCreate; because each uses putAll, a
     * key loaded later replaces the same key loaded earlier. submit and submitItems read
     * permission flags from it.
     */
    private ConfigLoader.ConfigMap uConfigMap = new ConfigLoader.ConfigMap();
    /**
     * 是否允许更多
     */
    private int moreT1 = -1;
    /**
     * 是否允许更少
     */
    private int moreT2 = -1;
    /**
     * Read from "ordertypeid" with a default of 1, and sent with the scan, config, bill data,
     * account and member card requests.
     */
    private int orderTypeId;
    /**
     * 当前单据信息
     */
    private BillData sessionData;
    /**
     * Parsed from "单据ID" in initGoodsSearch, which runs before onCreate sends request 57 with it;
     * also used by requests 137 and 125 and stored as "orderid" on submit.
     */
    private int orderId;
    /**
     * stockId and trayId are set by the store and location pickers (result codes 62 and 113), and
     * picking a store resets trayId to 0; onDataLoaded also overwrites stockId from "库存2ID". Both,
     * with unitId, go out with every scan.
     */
    private int stockId;
    private int unitId;
    private int trayId;
    private int staffId;
    /**
     * Created in initGoodsSearch only when the bill has no "AutoID"; onClick dismisses it for the
     * newgoods and qrscan items and toggleNonOrderGoods rewrites its label.
     */
    private DateFilterPopup filterMenu;
    private AutoCompleteTextView searchEdit;
    /**
     * Ids of the source bills: the bill's own "AutoID" when positive, plus every bill imported
     * through result code 123. It is passed to the import picker as "picked" and joined into
     * request 125; clearNum empties it and adds the "AutoID" back.
     */
    private List<Integer> pickedIds=new ArrayList<>();
    /**
     * Snapshot of the whole list taken on the first search. A size different from the adapter's
     * count is read as "the list is filtered", and the snapshot is then put back before submitting
     * or when the search box is cleared.
     */
    private List<GoodsItem> searchSource=new ArrayList<>();
    /**
     * Computed once at the end of initGoodsSearch from pickedIds; imports made later do not change
     * it.
     */
    private boolean hasPickedSource =false;
    private boolean showNonOrderGoods=true;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_verification);
    }

    @Override
    protected void initViews() {
        setToolbar(toolbar = (Toolbar) findViewById(R.id.toolbar));
    }

    /**
     * Sends request 124 with the date text shown in the header and writes the first column of the
     * first row into the bill number field; an empty result leaves the field as it is. It runs
     * when the bill has no "BillSN" and after every date change.
     */
    private void loadDocNo() {
        loadingCanceller.requestObjects(new DataCallback() {
            @Override
            public void onDataLoaded(List<Map<String, String>> data, String[] mapKeys, boolean isEmpty) {
                if (!isEmpty) {
                    docNoEdit.setText(data.get(0).get(mapKeys[0]));
                }
            }

            @Override
            public void onError(String reason, Exception ex) {
                DialogUtils.showToast(Activity_Verification.this, reason);
            }
        }, 124, docDateView.getText().toString());
    }

    /**
     * Both branches hand the bundle over through BillUtils.pendingBundle before opening
     * BluetoothMain, so that the next screen can read it. The puts made at 162–163 still reach
     * that screen because the same Bundle object is stored.
     */
    private void printBill() {
        Bundle bundle = buildBundle();
        SharedPreferences sharedPreferences = PreferenceHelper.getUserPreferences(this);
        //判断是否设置了默认打印机
        if (!TextUtils.isEmpty(sharedPreferences.getString("default_print", ""))) {
            //添加累计应收应付
            if (!bundle.containsKey("累计应收")) {
                bundle.putString("累计应收", CommonUtils.formatMoneyDefault(bundle.getString("此前应收/付")));
            }
            Printer printer = PrinterProvider.getPrinter(this, 6, "");
            if(printer==null){
                Intent openBluetoothSettings = new Intent(this, BluetoothMain.class);
                BillUtils.pendingBundle = bundle;
                bundle.putString("modelKey", "xsdyh");
                bundle.putInt("defaultTab", 0);
                startActivityForResult(openBluetoothSettings, 0);
                return;
            }
            // The printer builds from the bundle and connects; the result shows as a toast, and an
            // error adds its message when there is one.
            wrapDisposable(printer.build(bundle).connect(this).subscribe(success -> {
                        if (success) {
                            DialogUtils.showToast(this, "打印成功");
                        } else {
                            DialogUtils.showToast(this, "打印失败");
                        }
                    }, e -> {
                        DialogUtils.showToast(this, "打印失败" + (e != null ? e.getMessage() : ""));
                    }
            ));
        } else {
            Intent openBluetoothSettings = new Intent(this, BluetoothMain.class);
            BillUtils.pendingBundle = bundle;
            bundle.putInt("defaultTab", 0);
            startActivityForResult(openBluetoothSettings, 0);
        }
    }

    /**
     * Must run after initViews2, because it uses goodsAdapter, searchEdit and trayNameView, and
     * before request 57 in onCreate, because it sets orderId. It seeds the list and search
     * suggestions, sets up the scan handler and decides hasPickedSource.
     */
    private void initGoodsSearch(){
        ArrayAdapter<String> searchSuggestions = new FilterableArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1);
        //获取单据的商品唯一标识集合
        ListParcelable<GoodsItem> orderParcelable = sessionData.getBundle2().getParcelable("orders");
        if(orderParcelable!=null&&orderParcelable.getList()!=null) {
            List<GoodsItem> goodsSource = orderParcelable.getList();
            // Each item's remark becomes one suggestion, and the search and jump below match on
            // the same remark text.
            for (GoodsItem word : goodsSource) {
                searchSuggestions.addAll(word.getRemark());
            }
            goodsAdapter.setItems(goodsSource);
            updateTotals();
            goodsAdapter.notifyDataSetChanged();
        }
        // 定义搜索框和适配器
        searchEdit.setAdapter(searchSuggestions);
        // 搜索框项目选择监听器
        searchEdit.setOnItemClickListener((parent, view, position, id) -> {
            // Scrolls to the first row whose remark contains the picked suggestion; if none
            // matches, targetPosition keeps the first visible row, so the list stays where it is.
            String selectedWord = searchEdit.getAdapter().getItem(position).toString();
            LinearLayoutManager layoutManager = (LinearLayoutManager) ((RecyclerView) findViewById(R.id.listView)).getLayoutManager();
            //获取当前显示区域的位置
            int targetPosition = layoutManager.findFirstVisibleItemPosition();
            for (int i = 0; i < goodsAdapter.getItems().size(); i++) {
                if (goodsAdapter.getItem(i).getRemark().contains(selectedWord)) {
                    //找到匹配的位置
                    targetPosition = i;
                    break;
                }
            }
            //清除焦点并隐藏键盘
            clearFocusAndHideKeyboard();
            layoutManager.scrollToPosition(targetPosition);
            int finalTargetPosition = targetPosition;
            // The 200 ms delay gives the scroll time to bind the target row before its number
            // field is focused.
            view.postDelayed(() -> goodsAdapter.focusNumberField(finalTargetPosition), 200L);
        });
        orderId = CommonUtils.toInt(sessionData.getBundle2().getString("单据ID"));
        trayNameView.setText("货位:");
        orderLoader = new BarcodePriceHandler(this, orderTypeId) {
            @Override
            public void onItemsSelected(List<GoodsItem> data, int kind) {
                if(!BillUtils.isEmptyValue(data)) {
                    //已在单据中的商品直接加入,剩余的为单据之外的商品
                    Iterator<GoodsItem> iterator = data.iterator();
                    while (iterator.hasNext()) {
                        GoodsItem item = iterator.next();
                        if (goodsAdapter.addProduct(item)) {
                            iterator.remove();
                        }
                    }
                    confirmMissingGoods(data.iterator());
                }
                if (scannerFragment.getUserVisibleHint()) {
                    scannerFragment.startScanning();
                }
                ready = true;
            }
        };
        orderLoader.setDefaultPrice(1.0);
        //判断是否是导入的单据
        int selectedId = CommonUtils.toInt(sessionData.getBundle2().get("AutoID"));
        if (selectedId > 0) {
            pickedIds.add(selectedId);
            findViewById(R.id.importComp).setVisibility(View.GONE);
        } else {
            View popView = View.inflate(this, R.layout.goodsmangeractionview, null);
            popView.findViewById(R.id.modeswitch).setVisibility(View.GONE);
            TextView newGoodsText = popView.findViewById(R.id.newgoods);
            newGoodsText.setText("隐藏非本单商品");
            newGoodsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.popup_icon_new_order, 0, 0, 0);
            //将二维码项改为帮助信息
            TextView qrScanText = popView.findViewById(R.id.qrscan);
            qrScanText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.popup_icon_msg, 0, 0, 0);
            qrScanText.setText("帮助信息");
            filterMenu = DateFilterPopup.create();
            filterMenu.setClickListener(this);
            filterMenu.setContentView(popView);
        }
        // filterMenu exists exactly when this is false, since pickedIds starts empty and only gets
        // the "AutoID" above; toggleNonOrderGoods relies on that.
        hasPickedSource=!pickedIds.isEmpty();
    }

    private void loadMemberCard(){
        // Runs only when "会员卡ID" is positive. Request 300 takes the card number, two empty
        // strings, the server date, the user and the order type. The first row sets the card
        // number from "卡号" and is kept whole as the member card; errors are ignored.
        int vipcardid = CommonUtils.toInt(sessionData.getBundle2().getString("会员卡ID"));
        if(vipcardid>0){
            List<Object> params=new ArrayList<>();
            params.add(300);
            params.add(sessionData.getBundle2().getString("会员卡"));
            params.add("");
            params.add("");
            params.add(BaseApplication.getServerDate());
            params.add(BaseApplication.getUserID());
            params.add(orderTypeId);
            loadingCanceller.requestListWithFlag(new DataCallback() {
                @Override
                public void onDataLoaded(List<Map<String, String>> data, String[] mapKeys, boolean isEmpty) {
                    if(!isEmpty){
                        Map<String, String> value = data.get(0);
                        sessionData.setMemcardno(value.get("卡号"));
                        sessionData.setVipCard(value);
                    }
                }
                @Override
                public void onError(String reason, Exception ex) {
                }
            }, params, false);
        }
    }

    /**
     * Must run before initGoodsSearch and initMasterView's users. It wires the click targets,
     * creates the adapter and its layout manager, reads the over and under limits, and builds the
     * header popup.
     */
    private void initViews2() {
        findViewById(R.id.scan).setOnClickListener(this);
        findViewById(R.id.print).setOnClickListener(this);
        totalNumView = findViewById(R.id.totalnum);
        checkedNumView = findViewById(R.id.yanhuonum);
        trayNameView = findViewById(R.id.tray_name);
        stockNameView = findViewById(R.id.stockname);
        searchEdit = findViewById(R.id.search_text);
        trayNameView.setOnClickListener(this);
        findViewById(R.id.clearNum).setOnClickListener(this);
        stockNameView.setOnClickListener(this);

        ((ImageView) findViewById(R.id.filter)).setImageDrawable(resolveDrawable(R.drawable.main_settings));
        findViewById(R.id.importComp).setOnClickListener(this);
        //商品列表
        RecyclerView goodsRecyclerView = findViewById(R.id.listView);
        goodsAdapter = new VerificationAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        goodsAdapter.setLayoutManager(linearLayoutManager);
        goodsRecyclerView.setLayoutManager(linearLayoutManager);
        goodsRecyclerView.setAdapter(goodsAdapter);

        SharedPreferences globalSettings = PreferenceHelper.getUserPreferences(this);
        // A limit stays -1 when its switch is off; otherwise the stored value is clamped at 0, so
        // -3 becomes 0. submitItems treats 1 as "adjust the bill quantity in mode 2" and 0 as
        // "reject", and any other value lets the difference pass.
        if (PreferenceHelper.getUserValue(this, "check_box_more_ctrl", false)) {
            moreT1 = PreferenceHelper.getValue(globalSettings, "check_box_more_ctrl_value", 0);
            moreT1 = moreT1 < 0 ? 0 : moreT1;
        }
        if (PreferenceHelper.getUserValue(this, "check_box_less_ctrl", false)) {
            moreT2 = PreferenceHelper.getValue(globalSettings, "check_box_less_ctrl_value", 0);
            moreT2 = moreT2 < 0 ? 0 : moreT2;
        }
        checkedNumView.setFocusable(false);
        findViewById(R.id.arrDown).setOnClickListener(this);
        initMasterView();
        // Only on the matching device model or display build are the store and location labels
        // made visible; elsewhere the layout's own visibility stands.
        boolean isHamsterDevice = "U+2000".equals(Build.MODEL) || Build.DISPLAY.contains("SQ27_");
        if (isHamsterDevice) {
            stockNameView.setVisibility(View.VISIBLE);
            trayNameView.setVisibility(View.VISIBLE);
        }
        ConfigLoader configLoader = new ConfigLoader(this, "ordergoods");
        // Whether the bill number and date can be edited comes from the "ordergoods" config once
        // it loads.
        configLoader.load(configData -> {
            //判断是否允许修改单据
            docNoEdit.setEnabled(CommonUtils.isTrue(configData.get("允许修改单据编号")));
            docDateView.setEnabled(CommonUtils.isTrue(configData.get("允许修改单据日期")));
        });
        ImageView deleteButton = findViewById(R.id.imageButton);
        deleteButton.setOnClickListener(this);
        View searchButton = findViewById(R.id.search_button);
        searchButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the text while the list is filtered runs the search again with an empty
                // keyword; contains("") is true for every remark, so the full snapshot comes back.
                if (BillUtils.isEmptyValue(s)) {
                    deleteButton.setVisibility(View.GONE);
                    searchButton.setVisibility(View.GONE);
                    if (!searchSource.isEmpty() && searchSource.size()!= goodsAdapter.getItemCount()) {
                        onClick(searchButton);
                    }
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Starts from a copy of the bill bundle and adds the current rows, which are the filtered rows
     * if a search is active. The header fields are added only for a picked source; "isYh" is the
     * opposite of hasPickedSource.
     */
    private Bundle buildBundle() {
        Bundle bundle = new Bundle(sessionData.getBundle2());
        //单据商品信息
        bundle.putParcelable("list1", new ListParcelable<>(goodsAdapter.getItems()));
        bundle.putString("ordertypename", titleText);
        bundle.putBoolean("isYh", !hasPickedSource);
        if(hasPickedSource){
            bundle.putString("orderdate", docDateView.getText().toString());
            bundle.putString("orderno", docNoEdit.getText().toString());
            bundle.putString("additional", noteEdit.getText().toString());
            bundle.putString("staff", staffNameView.getText().toString());
        }
        return bundle;
    }

    private void goToNextPage() {
        DialogUtils.showToast(this, "提交成功");
        // Mode 3 goes to the sales bill list (type 1) for the current date and bill number. With a
        // picked source the intent is returned as this screen's result instead of being started.
        if (inspectionMode == 3) {
            Intent intent = new Intent(this, FlpddSearchList.class);
            Bundle bundle = new Bundle();
            bundle.putString("startdate", "");
            bundle.putString("enddate", docDateView.getText().toString());
            bundle.putString("ordertypename", "销售单");
            bundle.putInt("ordertypeid", 1);
            bundle.putInt("staffid", staffId);
            bundle.putInt("org_doc_id", sessionData.getItemCount());
            bundle.putString("org_doc_no", sessionData.getPovName());
            bundle.putString("orderno", docNoEdit.getText().toString());
            bundle.putString("title", "分量销售单验货列表");
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if(!hasPickedSource){
                startActivity(intent);
            }else{
                setResult(RESULT_OK, intent);
            }
            finish();

        } else {
            // The verification list is opened in BaseFragmentActivity hosting OrderVerifyFragment,
            // filtered by the bill's "单据编号" and dated up to today.
            Runnable jumpList = () -> {
                Intent intent = new Intent(this, BaseFragmentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("startdate", "");
                bundle.putString("enddate", BillUtils.dateFormat.format(new Date()));
                bundle.putString("ordertypename", sessionData.getOrderTypeName());
                bundle.putInt("ordertypeid", orderTypeId);
                bundle.putString("BillSN", "");
                bundle.putInt("EmpID", 0);
                bundle.putInt("UnitID", 0);
                bundle.putInt("StorID", 0);
                bundle.putInt("BillState", 0);
                bundle.putInt("isAidit", 0);
                bundle.putString("filter", sessionData.getBundle2().getString("单据编号", ""));
                bundle.putString("notes", "");
                bundle.putString("additions", "");
                bundle.putString("title", sessionData.getOrderTypeName()+ "验货列表");
                bundle.putBoolean("inspector", true);
                bundle.putInt("inspectorState", 0);
                //noinspection ConstantConditions
                intent.putExtra("className", OrderVerifyFragment.class.getCanonicalName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(bundle);
                startActivity(intent);
            };
            // With source bills, request 125 first sends the user id, orderId and the joined
            // pickedIds; the list opens whether that request succeeds or fails.
            if(pickedIds.isEmpty()) {
                jumpList.run();
            }else{
                loadingCanceller.requestObjects(new DataCallback() {
                    @Override
                    public void onDataLoaded(List<Map<String, String>> data, String[] mapKeys, boolean isEmpty) {
                        jumpList.run();
                    }

                    @Override
                    public void onError(String reason, Exception ex) {
                        DialogUtils.showToast(Activity_Verification.this, reason);
                        jumpList.run();
                    }
                }, 125, BaseApplication.getID(), orderId,DecimalParser.joinIds(pickedIds,new StringBuilder()));
            }
        }
    }

    private void submit() {
       // Without a picked source the user picks a type from R.array.yh_submit, and its position
       // becomes inspectionMode. With a picked source, mode 3 is used and the adapter's own rows
       // are submitted.
       if(!hasPickedSource){
           DialogUtils.showSingleChoiceDialog(this, "选择类型", getResources().getStringArray(R.array.yh_submit), true, (title, position) -> {
               if (position >= 0) {
                   if (!searchSource.isEmpty() && searchSource.size()!= goodsAdapter.getItemCount()) {
                       //手动过滤了列表，提交前恢复为完整的商品列表
                       goodsAdapter.setItems(searchSource);
                   }
                   inspectionMode = position;
                   //下面将列表复制一份
                   List<GoodsItem> orderItems = new ArrayList<>(goodsAdapter.getItemCount());
                   for (GoodsItem item : goodsAdapter.getItems()) {
                       orderItems.add(new GoodsItem(item));
                   }
                   // Mode 2 needs both the "过账" permission and the module permission mapped for
                   // "销售单". An empty list skips checkZeroQuantity because that method calls next()
                   // without checking first.
                   if (inspectionMode == 2) {
                       if (CommonUtils.isTrue(uConfigMap.get("过账")) &&
                               CommonUtils.isTrue(uConfigMap.get(BillUtils.getModuleMap().get("销售单")))) {
                           if (orderItems.isEmpty()) {
                               submitItems(orderItems);
                           } else {
                               checkZeroQuantity(orderItems.iterator(), orderItems);
                           }
                       } else {
                           DialogUtils.showToast(this, "你没有权限执行该行为");
                       }
                   } else {
                       submitItems(orderItems);
                   }
               }
           });
       }else{
           inspectionMode = 3;
           if (!searchSource.isEmpty() && searchSource.size()!= goodsAdapter.getItemCount()) {
               //手动过滤了列表，提交前恢复为完整的商品列表
               goodsAdapter.setItems(searchSource);
           }
           submitItems(goodsAdapter.getItems());
       }
    }

    /**
     * Builds the header popup holding date, number, staff and note. The date falls back to today,
     * an empty number triggers loadDocNo, and an empty staff name shows a placeholder.
     */
    private void initMasterView() {
        View masterView = View.inflate(this, R.layout.flyhd_master, null);
        docDateView = masterView.findViewById(R.id.docdate);
        String billDate = sessionData.getBundle2().getString("BillDate", "");
        docDateView.setText(billDate);
        if(billDate.isEmpty()){
            docDateView.setText(BillUtils.dateFormat.format(new Date()));
        }
        docDateView.setOnClickListener(this);
        docNoEdit = (EditText) masterView.findViewById(R.id.docno);
        String billNo = sessionData.getBundle2().getString("BillSN", "");
        docNoEdit.setText(billNo);

        if(billNo.isEmpty()){
            loadDocNo();
        }

        staffNameView = masterView.findViewById(R.id.staffnaeme);
        String staffName = sessionData.getBundle2().getString("Emp_Name", "");
        staffNameView.setText(staffName);
        if(staffName.isEmpty()){
            staffNameView.setText("请选择");
        }
        staffId = CommonUtils.toInt(sessionData.getBundle2().get("Emp_ID"));
        staffNameView.setOnClickListener(this);
        docDateView.setOnClickListener(this);
        noteEdit = masterView.findViewById(R.id.note);
        noteEdit.setText(sessionData.getBundle2().getString("Remark"));
        // The filter button is meant to show only for bills without a positive "AutoID", which is
        // also the only case where filterMenu is created.
        filterVisible = CommonUtils.toInt(sessionData.getBundle2().get("AutoID")) == 0;
        // Measuring with 0, 0 (unspecified) gives the view's natural height, which becomes the
        // popup height; the width is the full screen width.
        masterView.measure(0, 0);
        masterPopup = new PopupWindow(
                masterView,
                getResources().getDisplayMetrics().widthPixels,
                masterView.getMeasuredHeight()
        );
        masterPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        masterPopup.setFocusable(true);
        masterPopup.setAnimationStyle(R.style.top_popView_animation);
        masterPopup.setOutsideTouchable(false);

        masterPopup.setOnDismissListener(() -> {
            View arrowView = findViewById(R.id.arrDown);
            float currentRotation = arrowView.getRotation();
            // Rounds the arrow up to the next multiple of 180 degrees: from 90 it goes to 90 + 180
            // - 90 = 180, and from 180 it goes to 360, so each toggle ends level.
            float targetRotation = currentRotation + 180f - currentRotation % 180f;
            arrowView.animate()
                    .rotation(targetRotation)
                    .setDuration(300)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // An Enter key press while the back action holds focus only clears that focus and is
        // consumed, so it does not reach the normal handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            View backFocus = getWindow().getCurrentFocus();
            if (backFocus != null && backFocus.getId() == R.id.action_back) {
                backFocus.clearFocus();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6) {
            if(resultCode==RESULT_OK){
                onClick(findViewById(R.id.print));
            }else if(resultCode==RESULT_CANCELED){
                DialogUtils.showToastRes(this, R.string.bluetoothopenmsg);
            }
        }
        // All pickers here are launched with request code 0, so the kind of result is told apart
        // by resultCode.
        if (data != null && data.getExtras() != null) {
            Bundle resultBundle = data.getExtras();
            switch (resultCode) {
                case 123: {
                    //导入单据
                    int[] orderIds = resultBundle.getIntArray("pick");
                    if (orderIds != null && orderIds.length > 0) {
                        List<Observable<SqlDataResponse>> fetchTasks = new ArrayList<>();
                        // Each imported id is remembered and gets its own query 122. Its map step
                        // adds to nonOrderGoods whatever DecimalParser.selectItems returns for the
                        // current rows against the bill's lines.
                        for (int orderId : orderIds) {
                            pickedIds.add(orderId);
                            fetchTasks.add(loadingCanceller.querySqlDataWithParams(BaseApplication.getUID() + "/" + BaseApplication.getBookName(), 122, new ParamsRequestBody(orderId)).map(response -> {
                                nonOrderGoods.addAll(DecimalParser.selectItems(goodsAdapter.getItems(), response.toMapList(), (left, right) -> {
                                    // A row and a line match when the line's "Former_GUIdentity"
                                    // contains the row's "GUIdentity" and both the product id and
                                    // the unit id are equal.
                                    return BillUtils.toStringOrEmpty(right.get("Former_GUIdentity")).contains(BillUtils.toStringOrEmpty(left.getValue("GUIdentity"))) && BillUtils.toStringOrEmpty(left.getValue("商品ID")).equals(right.get("Prod_ID")) && BillUtils.toStringOrEmpty(left.getValue("单位ID")).equals(right.get("Prod_ProdDw"));
                                }, true));
                                return response;
                            }));
                        }
                        int prevTotal = nonOrderGoods.size();
                        // The merged queries are reduced to the last response, so the success
                        // block runs once after all of them have finished. prevTotal is read
                        // before subscribing, so growth of the set shows the non-order goods.
                        wrapDisposable(Observable.merge(fetchTasks).reduce((previous, latest) -> latest).subscribe(unused -> {
                                    updateTotals();
                                    goodsAdapter.notifyDataSetChanged();
                                    if (prevTotal != nonOrderGoods.size()) {
                                        toggleNonOrderGoods(true);
                                    }
                                }, throwable -> {
                                    DialogUtils.showErrorToast(this, throwable);
                                }
                        ));
                    }
                    break;
                }
                case 110: {
                    String scanResult = data.getExtras().getString("result", "");
                    // In strict serial mode the quantity becomes the serial count. Otherwise it
                    // moves by the change in count: quantity 5, 2 serials before and 3 now gives 5
                    // + (3 - 2) = 6.
                    int totalSerialCount = BillUtils.countSerials(scanResult);
                    int index = requestCode;
                    GoodsItem item1 = goodsAdapter.getItems().get(index);
                    if (item1 != null) {
                        if (BillUtils.requiresSerialStrict(item1, 1)) {
                            item1.put("验货数量", String.valueOf(totalSerialCount));
                        } else {
                            BigDecimal qty = CommonUtils.toBigDecimal(item1.getValue("验货数量"));
                            int countBefore = BillUtils.countSerials(BillUtils.toStringOrEmpty(item1.getValue("已选序列号")));
                            qty = qty.add(BigDecimal.valueOf(totalSerialCount - countBefore));
                            item1.put("验货数量", String.valueOf(qty));
                        }
                        if (BillUtils.isEmptyValue(item1.getValue("pickedSerial"))) {
                            item1.put("已选序列号", scanResult);
                        } else {
                            String prev = BillUtils.concatAll(BillUtils.toStringOrEmpty(item1.getValue("已选序列号")), ",", scanResult);
                            item1.put("已选序列号", prev);
                        }
                        updateTotals();
                        goodsAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                case 9: {
                    // A bundle waiting in BillUtils.pendingBundle is read in place of the result
                    // extras.
                    if (BillUtils.pendingBundle!=null) {
                        resultBundle = BillUtils.pendingBundle;
                    }
                    // 处理返回结果，例如更新数据列表
                    ListParcelable<GoodsItem> resultParcelable = (ListParcelable<GoodsItem>) resultBundle.getParcelable("selectedList");
                    if (resultParcelable != null && resultParcelable.getList() != null) {
                        // Selected items that match rows are merged and removed; what is left goes
                        // one by one through confirmMissingGoods.
                        Iterator<GoodsItem> iterator = resultParcelable.getList().iterator();
                        while (iterator.hasNext()) {
                            GoodsItem item = iterator.next();
                            //因为先导入单据加载商品信息，可能加载出不在单据的非本单商品，所以需要过滤一次
                            if (goodsAdapter.addProduct(item)) {
                                iterator.remove();
                            }
                        }
                        confirmMissingGoods(resultParcelable.getList().iterator());
                    }
                    break;
                }
                case 62: {
                    // 处理返回结果，例如更新数据列表
                    String name = resultBundle.getString("名称", "");
                    CommonUtils.isTrue(resultBundle.getString("货位管理"));
                    stockNameView.setText(BillUtils.concatAll("仓库", ':', name));
                    stockId = CommonUtils.toInt(resultBundle.getString("仓库ID"));
                    trayId = 0;
                    // Pads the location placeholder to the width of the store label: for "仓库:主仓"
                    // the length is 5, the format is "%-5s", and the placeholder gets trailing
                    // spaces up to 5 characters.
                    String format = BillUtils.concatAll("%-", stockNameView.length(), "s");
                    trayNameView.setText(String.format(Locale.CHINA, format, "请选择"));
                    break;
                }
                case 113: {
                    trayId = CommonUtils.toInt(resultBundle.getString("编号"));
                    String trayName = resultBundle.getString("名称", "");
                    trayNameView.setText(BillUtils.concatAll("货位", ':', trayName));
                    break;
                }
                case 63: {
                    // 处理返回结果，例如更新数据列表
                    staffNameView.setText(resultBundle.getString("职员信息", ""));
                    staffId = CommonUtils.toInt(resultBundle.getString("职员ID"));
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The screen closes only through the dialog's positive action.
        DialogUtils.showMessageDialog(this, "单据尚未提交，是否确认退出?", (dialog, which) -> finish());
    }

    @Override
    public void onClick(View v) {
        // Every click first drops text focus and hides the keyboard.
        clearFocusAndHideKeyboard();
        Intent intent;
        Bundle data;
        switch (v.getId()) {
            case R.id.arrDown: {
                if (masterPopup.isShowing()) {
                    masterPopup.dismiss();
                } else {
                    float currentRotation = v.getRotation();
                    float targetRotation = currentRotation + 180f - currentRotation % 180f; // Keep rotation normalized
                    v.animate()
                            .rotation(targetRotation)
                            .setDuration(300)
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .start();
                    masterPopup.showAsDropDown(v);
                }
                break;
            }
            case R.id.search_button: {
                // The first search copies the whole list into searchSource. Later searches filter
                // that copy by remark and replace the adapter's contents in place, so the full
                // list survives any number of searches.
                if(searchSource.isEmpty()){
                    searchSource.addAll(goodsAdapter.getItems());
                }
                String queryKeyword = searchEdit.getText().toString();
                wrapDisposable(Observable.fromIterable(searchSource)
                        .filter(goodsItem -> goodsItem.getRemark().contains(queryKeyword))
                        .toList()
                        .subscribe(result -> {
                            goodsAdapter.getItems().clear();
                            goodsAdapter.getItems().addAll(result);
                            goodsAdapter.notifyDataSetChanged();
                        }, e -> {
                            DialogUtils.showErrorToast(this, e);
                        })
                );
                break;
            }
            case R.id.docdate:
                DialogUtils.showDatePickerDialog(this, docDateView.getText().toString(), calendar -> {
                    docDateView.setText(BillUtils.dateFormat.format(calendar.getTime()));
                    loadDocNo();
                });
                break;
            case R.id.staffnaeme:
                // 跳转到另一个 Activity，并接受返回结果
                intent = new Intent(this, EDchoiceActivility.class);
                intent.putExtra("callno", 63);
                intent.putExtra("title", "职员选择列表");
                intent.putExtra("includestop", 0);
                startActivityForResult(intent, 0);
                break;
            case R.id.clearNum:
                // 清空验货数量和已选序列号
                for (GoodsItem caItem : goodsAdapter.getItems()) {
                    caItem.put("验货数量", "");
                    caItem.put("已选序列号", "");
                }
                goodsAdapter.notifyDataSetChanged();
                pickedIds.clear();
                nonOrderGoods.clear();
                toggleNonOrderGoods(false);
                int selectedId = CommonUtils.toInt(sessionData.getBundle2().get("AutoID"));
                if (selectedId > 0) {
                    pickedIds.add(selectedId);
                }
                updateTotals();
                break;
            case R.id.stockname:
                Intent intent1 = new Intent(this, EDchoiceActivility.class);
                intent1.putExtra("callno", 62);
                intent1.putExtra("title", "仓库选择列表");
                startActivityForResult(intent1, 0);
                break;
            case R.id.imageButton:
                searchEdit.setText("");
                break;
            case R.id.importComp:
                intent = new Intent(this, FlpddSearchList.class);
                data = new Bundle();
                data.putString("startdate", "");
                // The cast holds because pickedIds is always the ArrayList created at its
                // declaration.
                data.putIntegerArrayList("picked",(ArrayList<Integer>)pickedIds);
                data.putBoolean("select",true);
                data.putString("enddate", BillUtils.dateFormat.format(BaseApplication.getServerDate()));
                data.putString("ordertypename", "销售单");
                data.putInt("ordertypeid", 1);

                data.putInt("staffid", 0);
                data.putInt("org_doc_id", sessionData.getItemCount());
                data.putString("org_doc_no", sessionData.getPovName());
                // With nothing imported yet, the list is reset before the picker opens.
                if (pickedIds.isEmpty()) {
                    onClick(findViewById(R.id.clearNum));
                }
                intent.putExtras(data);
                startActivityForResult(intent, 0);
                break;
            case R.id.newgoods:
                toggleNonOrderGoods(!showNonOrderGoods);
                filterMenu.dismiss();
                break;
            case R.id.print:
                // A missing status becomes "null" through String.valueOf and counts as not a
                // draft. For non-draft bills without a picked source, request 11 fetches balances
                // for the partner unit; receivable 500 minus payable 120 is stored as 380 before
                // printing.
                if (!String.valueOf(sessionData.getBundle2().getString("单据状态")).contains("草稿")&&!hasPickedSource) {
                    loadingCanceller.requestObjects(new DataCallback() {
                                                             @Override
                                                             public void onDataLoaded(List<Map<String, String>> data, String[] mapKeys, boolean isEmpty) {
                                                                 if (!isEmpty) {
                                                                     Map<String, String> value = data.get(0);
                                                                     sessionData.getBundle2().putString("累计应收", CommonUtils.formatMoneyDefault(CommonUtils.toBigDecimal(value.get("应收余额")).subtract(CommonUtils.toBigDecimal(value.get("应付余额")))));
                                                                     printBill();
                                                                 } else {
                                                                     DialogUtils.showToast(Activity_Verification.this, "获取累计应收付信息失败!");
                                                                 }
                                                             }

                                                             @Override
                                                             public void onError(String reason, Exception ex) {
                                                                 if (ex instanceof IOException) {
                                                                     DialogUtils.showToast(Activity_Verification.this, "获取累计应收付信息失败");
                                                                 } else {
                                                                     DialogUtils.showToast(Activity_Verification.this, reason);
                                                                 }
                                                             }
                                                         }, 11, CommonUtils.toInt(sessionData.getBundle2().getString("往来单位ID"))
                            , BaseApplication.getUserID());
                }else{
                    // Drafts and picked-source bills use the earlier receivable or payable stored
                    // in the bundle.
                    sessionData.getBundle2().putString("累计应收", CommonUtils.formatMoneyDefault(CommonUtils.toBigDecimal(sessionData.getBundle2().get("此前应收/付"))));
                    printBill();
                }
                break;
            case R.id.qrscan: {
                View alertView = View.inflate(this, R.layout.helpinfolayout, null);
                TextView textView = alertView.findViewById(R.id.textView2);
                textView.setTextSize(16);
                TextView textView1 = alertView.findViewById(R.id.textView);
                textView1.setText("帮助说明");
                textView.setText(R.string.yhd_help);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(alertView);
                builder.show();
                filterMenu.dismiss();
                break;
            }
            case R.id.scan:
                // Edit focus in the list is cleared before the scanner opens, so a scan does not
                // go into a half-edited quantity field.
                goodsAdapter.clearEditFocus();
                scannerFragment.show(getSupportFragmentManager(), "scanner");
                break;
            case R.id.tray_name:
                // 跳转到另一个 Activity，并接受返回结果
                intent = new Intent(this, EDchoiceActivility.class);
                intent.putExtra("callno", 113);
                intent.putExtra("title", "货位选择列表");
                intent.putExtra("stockid", stockId);
                // The location picker gets the current stockId along with its other options.
                intent.putExtra("isStop", 1);
                intent.putExtra("goodsid", 0);
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionIconRes = R.drawable.editok;
        // Chooses the pending bundle over the intent extras, so a bill handed over through the
        // shared slot wins.
        Bundle curBundle=BillUtils.pendingBundle==null?getIntent().getExtras():BillUtils.pendingBundle;
        // Taken over here, so the next screen that reads the slot does not get this bill.
        BillUtils.pendingBundle = null;
        if (curBundle != null) {
            titleText = curBundle.getString("ordertypename", "") + "验货";
            orderTypeId = curBundle.getInt("ordertypeid", 1);
            sessionData = new BillData(curBundle);
        }
        // initViews2 has to come first because initGoodsSearch uses the adapter and views it
        // creates.
        initViews2();
        initGoodsSearch();
        //设置扫码设置,是否扫码显示
        scannerFragment = new SerialScanSettingsFragment();
        scannerFragment.setHideSerial(!com.fensatra.goods.AppConfig.demoMode);
        // Each scanned code is handled like typed input. In single-scan mode the scanner closes
        // after one code.
        scannerFragment.setResultListener(code -> {
            setEditTextValue(code.getText());
            if (scannerFragment.isSingleScan()) {
                scannerFragment.dismiss();
            }
            return false;
        });
        loadingCanceller = DataProviderFactory.createDataProvider(this, 3);
        // Three config sources are merged into uConfigMap as each one arrives.
        new ConfigLoader(this, "ordergoods").load(data -> {
            uConfigMap.putAll(data);
        });

        ConfigLoader currentOrderConfigLoader=new ConfigLoader(this, "order_type_conf");
        currentOrderConfigLoader.setTypeId(orderTypeId);
        currentOrderConfigLoader.load(data -> {
            uConfigMap.putAll(data);
        });

        new ConfigLoader(this, "model").load(data -> {
            uConfigMap.putAll(data);
        });
        submitTask = new BillSubmitter(Activity_Verification.this) {
            @Override
            public void onSubmitFinished(boolean success, String message, boolean flag, BillData values) {
                if (success) {
                    goToNextPage();
                } else {
                    setAddToTop(true);
                    DialogUtils.createAlertDialog(Activity_Verification.this, message, null);
                }
            }
        };
        //加载验货单的数据
        loadingCanceller.requestObjects(this, 57, orderTypeId, 0, orderId, BaseApplication.getUserID());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a change made elsewhere applies to the next scan.
        serialEnabled = PreferenceHelper.getAppValue(this, "preferences_serial", false);
    }

    //更新显示
    public void updateTotals() {
        // CommonUtils.sumOrderTotals returns both sums, read under "number" for the bill
        // quantities and "yanhuonum" for the inspected ones, each formatted at
        // BillUtils.priceScale.
        Map totals = CommonUtils.sumOrderTotals(goodsAdapter.getItems());
        totalNumView.setText(String.format("商品总数:%s", CommonUtils.formatMoneyScale(totals.get("number"), BillUtils.priceScale)));
        checkedNumView.setText(String.format("验货总数:%s", CommonUtils.formatMoneyScale(totals.get("yanhuonum"), BillUtils.priceScale)));
    }

    @Override
    protected void onFilterClick() {
        // filterMenu is created only for bills without a positive "AutoID", and this is the only
        // place it is anchored to the filter button.
        filterMenu.showAtAnchor(findViewById(R.id.filter));
    }

    @Override
    protected void onActionViewClick() {
        super.onActionViewClick();
        clearFocusAndHideKeyboard();
        // Non-order goods are left out of the submitted data, so the user confirms before going
        // on.
        if(nonOrderGoods.isEmpty()){
            submit();
        }else{
            DialogUtils.showMessageDialog(this, "导入单据存在非本单商品,提交时不会提交这些非本单商品的信息,是否继续?",(dialog, which) -> submit());
        }
    }

    private void toggleNonOrderGoods(boolean show){
        // Returns early for a picked source, where filterMenu was never created.
        if (hasPickedSource) {
            return;
        }
        TextView newGoodsText = filterMenu.getContentView().findViewById(R.id.newgoods);
        newGoodsText.setText(show?"隐藏非本单商品":"显示非本单商品");
        showNonOrderGoods=show;
        if(show){
            // Removing before adding at index 0 moves the non-order goods to the top without
            // leaving a second copy of any of them.
            goodsAdapter.getItems().removeAll(nonOrderGoods);
            goodsAdapter.getItems().addAll(0, nonOrderGoods);
        }else{
            Iterator<GoodsItem> iterator=goodsAdapter.getItems().iterator();
            while (iterator.hasNext()){
                GoodsItem item=iterator.next();
                //非本单商品的ListID为0,也就是默认值
                if(CommonUtils.toInt(item.getValue("ListID"))==0){
                    iterator.remove();
                }
            }
        }
        updateTotals();
        goodsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setEditTextValue(String input) {
        goodsAdapter.clearEditFocus();
        // The server reads these parameters by position, so their order matters: query 80, the
        // code, unit, store, two 1 flags, user, 3, serial flag, location, order type and the order
        // limit.
        List<Object> params = new ArrayList<>();
        params.add(80);
        params.add(input);
        params.add(unitId);
        params.add(stockId);
        params.add(1);
        params.add(1);
        params.add(BaseApplication.getUserID());
        params.add(3);
        params.add(serialEnabled?1:0);
        params.add(trayId);
        params.add(orderTypeId);
        params.add(sessionData.getLimitFor(0));
        orderLoader.scanBarcode(params, false);
    }

    @Override
    public void showErrorMessage(String message) {
        DialogUtils.createAlertDialog(this, message, null);
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> data, String[] mapKeys, boolean isEmpty) {
        // Copies the first row into a Bundle, merges it into the bill and loads accounts and the
        // member card. The unit and store are then reread whether or not rows came back.
        super.onDataLoaded(data, mapKeys, isEmpty);
        if (!isEmpty) {
            //转换成Bundle
            Bundle result = new Bundle();
            for (Map.Entry<String, String> entry : data.get(0).entrySet()) {
                result.putString(entry.getKey(), entry.getValue());
            }
            BillData billArguments = BillData.create(result);
            stockNameView.setText(billArguments.getSecondaryName());
            sessionData.getBundle2().putAll(result);
            //设置需要的账户信息
            loadingCanceller.requestObjects(new DataCallback() {
                @Override
                public void onDataLoaded(List<Map<String, String>> data, String[] mapKeys, boolean isEmpty) {
                    for (Map<String,String> map:data){
                        // Each account row gets ListID "1" and the key names the bill uses, copied
                        // from "Act_ID", "Act_Name" and "PayMoney".
                        map.put("ListID","1");
                        map.put("账户ID",map.get("Act_ID"));
                        map.put("账户名称",map.get("Act_Name"));
                        map.put("支付金额",map.get("PayMoney"));
                    }
                    sessionData.setAccountList(data);
                }
                @Override
                public void onError(String reason, Exception ex) {
                    DialogUtils.showToast(Activity_Verification.this,reason);
                }
            },137,orderId,orderTypeId);
            loadMemberCard();
        }
        unitId = CommonUtils.toInt(sessionData.getBundle2().getString("往来单位ID"));

        String stockName = sessionData.getBundle2().getString("库房1");
        stockId = CommonUtils.toInt(sessionData.getBundle2().getString("库存2ID"));
        // Replaces the store label set from the loaded data above with the "库房1" name.
        stockNameView.setText(BillUtils.concatAll("仓库", ':', stockName));
        CommonUtils.isTrue(sessionData.getBundle2().getString("货位管理2"));
    }

    /**
     * 验证校验
     */
    private void submitItems(List<GoodsItem> orderGoods) {
        // Changing bill quantities needs both "草稿单据修改" and "允许修改数量".
        boolean uEditClient = CommonUtils.isTrue(uConfigMap.get("草稿单据修改"));
        boolean uEditNums = uEditClient && CommonUtils.isTrue(uConfigMap.get("允许修改数量"));
        // Only modes 0 and 2 run the per-row checks; mode 1 and mode 3 post the rows as they are.
        if (inspectionMode != 1 && inspectionMode < 3) {
            Iterator<GoodsItem> it = orderGoods.listIterator();
            while (it.hasNext()) {
                GoodsItem item = it.next();
                BigDecimal currentQty = CommonUtils.toBigDecimal(item.getValue("验货数量"));
                BigDecimal requiredQty = CommonUtils.toBigDecimal(item.getValue("数量"));
                // Example: a bill quantity of 10 with 12 inspected gives diff 1. With moreT1 0 the
                // submit stops; with moreT1 1 in mode 2 the row is rebound with quantity 12; with
                // moreT1 -1 the row passes as it is.
                int diff = currentQty.compareTo(requiredQty);
                //单据内存在非单据内商品
                int listId = CommonUtils.toInt(item.getValue("ListID"));
                // Automatic adjustment happens only in mode 2, and only in the direction whose
                // limit is 1.
                boolean autoUpdate = (inspectionMode == 2) &&
                        ((diff > 0 && moreT1 == 1) || (diff < 0 && moreT2 == 1));
                if (CommonUtils.toInt(item.getValue("ListID")) == 0 && inspectionMode == 2) {
                    // 如果需要单笔或者多笔的过账，排除非单据商品。
                    DialogUtils.createAlertDialog(this, "存在非单据列表商品", null);
                    return;
                }
                if (listId < 0) {
                    // 验货数量为0的已被剔除单据，不做处理。
                    continue;
                }
                if (autoUpdate){
                    if (uEditNums){
                        //修改数量
                        item.bindBillFields(this,10000.0, sessionData, uConfigMap);
                        item.setSerialNo(BillUtils.toStringOrEmpty(item.getValue("已选序列号")));
                        item.setQuantity(CommonUtils.toBigDecimal(item.getValue("验货数量")).doubleValue());
                    }else{
                        DialogUtils.createAlertDialog(this, "你没有权限修改单据数量", null);
                        return;
                    }
                } else {
                    //不进行强制修改,判断是验货数量是否大于原单数量
                    if (diff > 0 && moreT1 == 0) {
                        DialogUtils.createAlertDialog(this, "当前设置不允许验货数量大于本单数量", null);
                        return;
                    } else if (diff < 0 && moreT2 == 0) {
                        DialogUtils.createAlertDialog(this, "当前设置不允许验货数量小于本单数量", null);
                        return;
                    }
                }
                if (listId == 0 && inspectionMode == 2) {
                    DialogUtils.createAlertDialog(this, "存在非单据列表商品", null);
                    return;
                }
            }
        }
        // Maps the mode to the stored flag: 0 becomes 1, 1 becomes 2, and 2 and 3 both become 1.
        sessionData.getBundle2().putInt("inspecation", (inspectionMode + 1) > 2 ? 1 : inspectionMode + 1);
        sessionData.getBundle2().putInt("orderid", orderId);
        sessionData.setList1(orderGoods);
        System.out.println(sessionData.getUUID2());
        sessionData.getBundle2().putBoolean("yh", true);
        sessionData.getBundle2().putBoolean("component", inspectionMode == 3);
        showLoading();
        sessionData.getBundle2().putString("fl_BillSn", docNoEdit.getText().toString());
        sessionData.getBundle2().putString("fl_notes", noteEdit.getText().toString());
        sessionData.getBundle2().putInt("fl_staffid", staffId);
        sessionData.getBundle2().putString("fl_order_date", docDateView.getText().toString());
        // The time of the first submit is kept, so a retry after a confirmation reuses it.
        if (!sessionData.getBundle2().containsKey("orderdatetime")) {
            sessionData.getBundle2().putSerializable("orderdatetime", new Date());
        }
        // A positive BillID means saved. Modes other than 2 move to the next page, while mode 2
        // re-labels the bill as a sales bill and hands it to submitTask for posting.
        wrapDisposable(loadingCanceller.postBillData(BaseApplication.getUID() + "/" + BaseApplication.getBookName(), new BundleRequestBody(sessionData.getBundle())).subscribe(json -> {
            if (json.has("BillID") && json.getAsJsonPrimitive("BillID").getAsInt() > 0) {
                if (inspectionMode != 2) {
                    DialogUtils.showToast(this, "提交成功");
                    goToNextPage();
                } else {
                    showLoadingDialog(false);
                    DialogUtils.showToast(this, "提交成功,开始执行单据过账");
                    // The save result is stored under "s_checkEdit" for the posting step, and "yh"
                    // is removed so the posting is not sent as an inspection save.
                    sessionData.getBundle2().putLong("s_checkEdit", CommonUtils.toInt(json.getAsJsonPrimitive("Result").getAsString()));
                    sessionData.getBundle2().putBoolean("submit", true);
                    sessionData.getBundle2().remove("yh");
                    sessionData.getBundle2().putInt("ordertypeid", 1);
                    sessionData.getBundle2().putString("ordertypename", "销售单");
                    submitTask.setSelectedOption(new LabeledItem(BillSubmitter.SubmitMode.BILL_SUBMIT, ""));
                    submitTask.submit(new BillData(sessionData.getBundle()),BillSubmitter.SubmitMode.BILL_SUBMIT);
                }
            } else if (json.has("Result") && json.get("Result").isJsonObject() && json.getAsJsonObject("Result").getAsJsonPrimitive("Result").getAsInt() == -10163) {
                // Result -10163 asks for confirmation; accepting sets "confim" to 1 and submits
                // the same rows again.
                DialogUtils.showConfirmDialogFlag(this, json.getAsJsonObject("Result").get("Msg").getAsString() , (dialog, which)->{
                    sessionData.getBundle2().putInt("confim", 1);
                    submitItems(orderGoods);
                }, (dialog, which) ->{
                    DialogUtils.showToast(this, "提交保存取消");
                },false);
            }else {
                // RxJava routes an exception thrown in this consumer to the error handler below,
                // which shows it as a toast.
                throw new IllegalStateException(json.get("Result").toString());
            }
        },throwable -> {
            DialogUtils.showErrorToast(this,throwable);
        }));
    }

    /**
     * Walks the rows one by one before a mode 2 submit; the iterator must have at least one row.
     * Each step continues from the dialog's dismiss listener, and the last one calls submitItems.
     */
    private void checkZeroQuantity(final Iterator<GoodsItem> it, final List<GoodsItem> orderItems) {
        GoodsItem item = it.next();
        BigDecimal quantity = CommonUtils.toBigDecimal(item.getValue("验货数量"));
        int listId = CommonUtils.toInt(item.getValue("ListID"));
        // An on-bill row with zero inspected quantity can be dropped by negating its ListID (7
        // becomes -7), which submitItems then skips. The walk continues on dismiss whether or not
        // the user agreed.
        if (listId > 0 && quantity.doubleValue() == 0) {
            DialogUtils.showConfirmDialogFull(this, BillUtils.concatAll("商品'", item.getRemark(), "'验货数量为零或空,是否从列表中删除以进行过账"), (dialog, which) -> {
                item.put("ListID", String.valueOf(CommonUtils.toInt(item.getValue("ListID")) * -1));
            }, null, (dialog) -> {
                if (it.hasNext()) {
                    checkZeroQuantity(it, orderItems);
                } else {
                    submitItems(orderItems);
                }
            }, true);
        } else if (listId < 0 && quantity.doubleValue() > 0) {
            //验货数量为零的商品重新填入数量
            item.put("ListID", String.valueOf(Math.abs(listId)));
            if (it.hasNext()) {
                checkZeroQuantity(it, orderItems);
            } else {
                submitItems(orderItems);
            }
        } else {
            if (it.hasNext()) {
                checkZeroQuantity(it, orderItems);
            } else {
                submitItems(orderItems);
            }
        }
    }

    private void confirmMissingGoods(Iterator<GoodsItem> list){
        // Shows one dialog per leftover item with a prompt sound, moving to the next item when the
        // dialog is dismissed, so the dialogs never stack. Once the items run out, totals and the
        // list are refreshed.
        if(list.hasNext()){
            GoodsItem goods=list.next();
            playPromptSound();
            DialogUtils.showConfirmDialogFull(this,BillUtils.concatAll("单据未包含商品'",goods.getRemark(),"'单位(",goods.getUnitName(),')'),null,null,(dialog)->{
                confirmMissingGoods(list);
            },false);
        }else{
            updateTotals();
            goodsAdapter.notifyDataSetChanged();
        }
    }
}
