/*
 * Shows the details of one goods item. onCreate picks a data loader from the intent's isOff flag,
 * binds the views, requests the item by id and sets up a popup with edit and forward entries. When
 * the first row arrives, its columns are copied into the shared bundle, the labelled fields are
 * filled, and each price line appears only if its permission flag allows it. An image pager is
 * then built from the row's image serial list. A result code of 136 clears Glide's caches and
 * reloads the item, after which leaving the screen returns result 13.
 */
package com.fensatra.t1fxzyb.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.fensatra.light.R;

import capture.DataCallback;
import capture.DataLoader;

import fragments.ImagePagerFragment;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ConfigLoader;
import utils.DataProviderFactory;
import utils.DateFilterPopup;
import utils.DialogUtils;

import com.fensatra.goods.AppConfig;

/**
 * 类<code>GoodsDescription</code>商品详细信息界面
 */
public class GoodsDescription extends BaseActivity implements View.OnClickListener {
    /**
     * Starts as the launching intent's extras, or an empty bundle if there are none. It then
     * receives every column of the loaded row as strings and is read back for unit ids and image
     * serials. It is also passed whole to the edit screen.
     */
    private Bundle bundle;
    private TextView codeText, shelfLifeText, nameText, modelText, originText, brandText, specText, unit, recentPrice,
            recentPurchasePrice, recentSalePrice, memberPrice, retailPrice, description;
    private DataLoader loader;
    /**
     * Read from the "goodsid" extra in bindViews and stays 0 when that extra is missing.
     */
    private int goodsId = 0;
    /**
     * Becomes true only after a result of 136. It is then passed to the image pager and makes
     * onBackPressed report result 13.
     */
    private boolean skipCache = false;
    /**
     * Created with the activity. Its content and click listener are attached at the end of
     * onCreate, and onActionViewClick shows it.
     */
    private DateFilterPopup popup = DateFilterPopup.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText = "商品详情";
        actionVisible = true;
        titleClickable = false;
        filterVisible = false;
        bundle = getIntent().getExtras();
        // isOff is read before the null bundle is replaced, so a missing bundle or key both give 0
        // and select provider 3.
        int isOff = bundle != null ? bundle.getInt("isOff") : 0;
        // An empty bundle lets the load callback store row values without a null check.
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (isOff == 0) {
            loader = DataProviderFactory.createDataProvider(this, 3);
        } else {
            loader = DataProviderFactory.createDataProvider(this, 2);
        }
        // bindViews must run first because it sets goodsId; loading earlier would request id 0.
        bindViews();
        loadGoodsDetail();
        // 点击更多按钮的弹框
        View popView = LayoutInflater.from(this).inflate(R.layout.popcustomer, null);
        // The popup layout's mmslayout and tellayout entries are relabelled as edit and forward;
        // onClick dispatches on these two ids.
        TextView edit = (TextView) popView.findViewById(R.id.mmslayout);
        edit.setText("编辑");
        edit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.popup_icon_new_order, 0, 0, 0);
        TextView share = (TextView) popView.findViewById(R.id.tellayout);
        share.setText("转发");
        share.setCompoundDrawablesWithIntrinsicBounds(R.drawable.popup_icon_share, 0, 0, 0);
        popup.setContentView(popView);
        popup.setClickListener(this);
    }

    private void bindViews() {
        codeText = (TextView) findViewById(R.id.no);
        nameText = (TextView) findViewById(R.id.name);
        modelText = (TextView) findViewById(R.id.model);
        originText = (TextView) findViewById(R.id.origin);
        brandText = (TextView) findViewById(R.id.brand);
        specText = (TextView) findViewById(R.id.spec);
        shelfLifeText = (TextView) findViewById(R.id.shelflife);
        unit = (TextView) findViewById(R.id.unit);
        recentPrice = (TextView) findViewById(R.id.recentprice);

        recentPurchasePrice = (TextView) findViewById(R.id.recentpp);
        recentSalePrice = (TextView) findViewById(R.id.recentsp);
        memberPrice = (TextView) findViewById(R.id.memberprice);
        retailPrice = (TextView) findViewById(R.id.retailprice);

        description = (TextView) findViewById(R.id.description);
        TextView stock_search = (TextView) findViewById(R.id.stock_search);

        goodsId = getIntent().getIntExtra("goodsid", 0);

        // 给TextView添加下划线
        stock_search.getPaint().setFlags(stock_search.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        stock_search.setTextColor(Color.BLUE);
        // Passes the id as a string, so goodsId 42 is sent as "42", matching the stock_search case
        // in onClick.
        stock_search.setOnClickListener(v -> {
            Intent intent = new Intent(GoodsDescription.this, StockListDetal.class);
            intent.putExtra("goodsid", Integer.toString(goodsId));
            startActivity(intent);
        });
    }

    private void loadGoodsDetail() {
        DataCallback callback = new DataCallback() {
            @Override
            public void onDataLoaded(List<Map<String, String>> data, String[] columnNames, boolean isEmpty) {
                // Fields are filled only when isEmpty is false. Only the first row is used, so at
                // least one row is expected.
                if (!isEmpty) {
                    Map<String, String> item = data.get(0);
                    // Row values overwrite any intent extras with the same key. Later steps read
                    // them from the bundle, not from item.
                    for (Map.Entry<String, String> entry : item.entrySet()) {
                        bundle.putString(entry.getKey(), entry.getValue());
                    }
                    codeText.setText(BillUtils.concatAll("编码", ":", item.get("编码")));
                    nameText.setText(item.get("名称"));
                    modelText.setText(BillUtils.concatAll("规格", ':', item.get("规格")));
                    specText.setText(BillUtils.concatAll("型号:", item.get("型号")));
                    brandText.setText(BillUtils.concatAll("供应商", ':', item.get("供应商")));
                    originText.setText(BillUtils.concatAll("产地", ':', item.get("产地")));
                    shelfLifeText.setText(BillUtils.concatAll("保质期", ':', item.get("保质期")));
                    TextView customer1 = (TextView) findViewById(R.id.custom1);
                    TextView customer2 = (TextView) findViewById(R.id.custom2);
                    TextView customer3 = (TextView) findViewById(R.id.custom3);
                    // The three custom fields are filled only when AppConfig.demoMode is set;
                    // otherwise they are hidden.
                    if (AppConfig.demoMode) {
                        customer1.setText(BillUtils.concatAll(item.get("自定义1名称"), ":", item.get("自定义1")));
                        customer2.setText(BillUtils.concatAll(item.get("自定义2名称"), ":", item.get("自定义2")));
                        customer3.setText(BillUtils.concatAll(item.get("自定义3名称"), ":", item.get("自定义3")));
                    } else {
                        customer1.setVisibility(View.GONE);
                        customer2.setVisibility(View.GONE);
                        customer3.setVisibility(View.GONE);
                    }

                    // 查看商品最近售价/其他权限
                    new ConfigLoader(GoodsDescription.this, "ordergoods").load(data1 -> {
                        // Each price line is written only when its flag in the loaded map is true.
                        // Views whose flag is false keep whatever text the layout gave them.
                        if (data1.get("商品最近售价")) {
                            recentPrice.setText(BillUtils.concatAll("最近售价", ':',
                                    CommonUtils.formatMoneyScale(item.get("最近售价"), BillUtils.scale), "元"));
                        }
                        if (data1.get("商品会员价")) {
                            memberPrice.setText(BillUtils.concatAll("会员价", ':',
                                    CommonUtils.formatMoneyScale(item.get("会员价"), BillUtils.scale), "元"));
                        }
                        if (data1.get("商品零售价")) {
                            retailPrice.setText(BillUtils.concatAll("零售价", ':',
                                    CommonUtils.formatMoneyScale(item.get("零售价"), BillUtils.scale), "元"));
                        }
                        if (data1.get("商品最低售价")) {
                            recentSalePrice.setText(BillUtils.concatAll("最低售价", ':',
                                    CommonUtils.formatMoneyScale(item.get("最低售价"), BillUtils.scale), "元"));
                        }
                        // The purchase price needs two flags, the general cost permission and its
                        // own flag.
                        if (data1.get("查看成本权限") && data1.get("商品最近进价")) {
                            recentPurchasePrice.setText(BillUtils.concatAll("最近进价", ':',
                                    CommonUtils.formatMoneyScale(item.get("最近进价"), BillUtils.scale), "元"));
                        }
                    });
                    // Unit and description are set whatever the permission flags say.
                    unit.setText(BillUtils.concatAll("单位", ':', item.get("单位")));
                    description.setText(item.get("商品描述"));
                    // A new listener is set on each successful load, so after a reload it captures
                    // the latest row.
                    findViewById(R.id.morePrice).setOnClickListener(v -> {
                        Intent intent = new Intent(GoodsDescription.this, GoodsPriceChoose.class);
                        Bundle bundle2 = new Bundle();
                        bundle2.putInt("s_ID", goodsId);
                        bundle2.putInt("DWID", CommonUtils.toInt(bundle.getString("单位ID")));
                        // The array holds the base unit id followed by the two auxiliary unit ids,
                        // all parsed from the bundle strings copied out of the row.
                        bundle2.putIntArray("dwids", new int[]{CommonUtils.toInt(bundle.getString("单位ID")),
                                CommonUtils.toInt(bundle.getString("辅助单位1ID")),
                                CommonUtils.toInt(bundle.getString("辅助单位2ID"))});
                        // Store and partner ids are always sent as 0 from this screen.
                        bundle2.putInt("storeid", 0);
                        bundle2.putInt("partnerid", 0);
                        intent.putExtras(bundle2);
                        startActivityForResult(intent, 0);
                    });
                    // Runs after the row is copied into the bundle, because loadImages reads the
                    // image serial list from there.
                    loadImages();
                }
            }

            @Override
            public void onError(String msg, Exception e) {
                // e can be null; the message toast is shown in either case.
                if (e != null) {
                    e.printStackTrace();
                }
                DialogUtils.showToast(GoodsDescription.this, msg);
            }
        };
        // Asks the loader for request type 13 with the goods id and the current user id; the
        // answer comes back through callback.
        loader.requestObjects(callback, 13, goodsId, BaseApplication.getUserID());
    }

    /**
     * Builds one image URL per comma-separated serial. For example, "3,5" gives two URLs, each
     * combining goodsId with one serial. An empty or missing list gives a zero-length array, and
     * the pager is still replaced.
     */
    private void loadImages() {
        String[] urls;
        if (!bundle.getString("图片序号集合", "").isEmpty()) {
            String serialSet = bundle.getString("图片序号集合", "");
            String[] serialNum = serialSet.split(",");
            urls = new String[serialNum.length];
            for (int i = 0; i < urls.length; i++) {
                urls[i] = BillUtils.buildUrl("Imge.api", BillUtils.concatAll(goodsId, ',', serialNum[i]));
            }
        } else {
            urls = new String[0];
        }
        // This local bundle shadows the field and carries only the pager's arguments.
        Bundle bundle = new Bundle();
        bundle.putStringArray("urlPaths", urls);
        bundle.putBoolean("autoSwipe", true);
        bundle.putBoolean("skipCache", skipCache);
        Fragment fragment = new ImagePagerFragment();
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out the pager from an earlier load instead of stacking a second one.
        transaction.replace(R.id.imageLayout, fragment);
        transaction.commit();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.goodsdetail);
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onActionViewClick() {
        super.onActionViewClick();
        // The popup is anchored to the toolbar action button.
        popup.showAtAnchor(actionViewButton);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.mmslayout:
                // Editing first asks the loader for a permission row (request 83 with the user id,
                // "商品信息" and 2). GoodsAddActivity opens only when the first row's 权限 value is
                // true.
                loader.requestObjects(new DataCallback() {

                    @Override
                    public void onError(String msg, Exception e) {
                        DialogUtils.showToast(GoodsDescription.this, msg);
                    }

                    @Override
                    public void onDataLoaded(List<Map<String, String>> data, String[] columnNames,
                                             boolean isEmpty) {
                        if (!isEmpty && CommonUtils.isTrue(data.get(0).get("权限"))) {
                            Intent intent = new Intent(GoodsDescription.this, GoodsAddActivity.class);
                            intent.setClass(GoodsDescription.this, GoodsAddActivity.class);
                            // The edit screen receives every loaded column plus edit=true, because
                            // the whole field bundle is passed.
                            bundle.putBoolean("edit", true);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 0);
                        } else {
                            DialogUtils.showToastRes(GoodsDescription.this, R.string.author_forbidden);
                        }
                    }
                }, 83, BaseApplication.getUserID(), "商品信息", 2);

                break;
            case R.id.tellayout:
                // The shared text is taken from what the views show now. A price line hidden by
                // permissions is sent with whatever text its view holds.
                intent.setAction(android.content.Intent.ACTION_SEND);
                intent.putExtra(android.content.Intent.EXTRA_TEXT,
                        BillUtils.concatAll("名称", ':', nameText.getText().toString(), "\n",
                                specText.getText().toString(), "\n", recentPrice.getText().toString()));
                intent.setType("text/plain");
                startActivity(intent);
                break;
            case R.id.stock_search:
                intent.setClass(GoodsDescription.this, StockListDetal.class);
                intent.putExtra("goodsid", Integer.toString(goodsId));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both child screens are started with request code 0, so only the result code tells them
        // apart here.
        if (resultCode == 136) {
            // 返回码为136时清除图片缓存并重新加载商品信息
            skipCache = true;
            // The loader is rebuilt as provider 3 even if the screen first used provider 2.
            loader = DataProviderFactory.createDataProvider(this, 3);
            // Glide's disk cache must be cleared off the main thread, so it runs on the
            // computation scheduler. Clearing the memory cache and reloading then happen back on
            // the main thread.
            wrapDisposable(Observable.fromArray(new GoodsDescription[]{GoodsDescription.this}).doOnNext((Consumer<GoodsDescription>) t ->
                    Glide.get((Context) t).clearDiskCache()).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe((Consumer<GoodsDescription>) listenableI -> {
                        Glide.get((Context) listenableI).clearMemory();
                        loadGoodsDetail();
                    }, (Consumer<Throwable>) Throwable::printStackTrace));

        }
    }

    @Override
    public void onBackPressed() {
        // Result 13 is set only when an edit returned 136 during this visit, which tells the
        // caller the data changed.
        if (skipCache) {
            setResult(13, null);
        }
        super.onBackPressed();
    }
}
