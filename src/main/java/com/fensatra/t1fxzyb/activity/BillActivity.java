package com.fensatra.t1fxzyb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.fensatra.light.R;

import app.bill.BillData;
import app.bill.BillListPresenter;
import app.bill.BillPresenterBase;
import app.bill.BillView2;
import app.calc.OrderCache;
import fragments.BillSettingFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import utils.BillUtils;
import utils.ConfigLoader;
import utils.DialogUtils;
import utils.ListParcelable;

/**
 * The bill entry screen: new bills (ConfigLoader.launchBill), edits and copies (Orders_Detail,
 * OrderConfirmFragment). The bill comes from BillUtils.pendingBundle, or else from the extras
 * (ordertypeid, ordertypename and the defaults of call 99 under "defultset"). The presenter of the
 * bill type (BillView2's factory) owns the pages: page 0 is the header, the others hold the goods
 * lines. The toolbar action saves the bill; its menu saves the bill locally, loads the last one
 * saved locally, and opens the settings of the bill type.
 */
public class BillActivity extends BaseActivity2 {
    private BillView2<?> presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = BillUtils.pendingBundle != null ? BillUtils.pendingBundle : getIntent().getExtras();
        // The bundle is taken over here, so later screens do not read it again.
        BillUtils.pendingBundle = null;
        if (bundle == null) bundle = new Bundle();
        // A new bill is dated the server's day (call 86), at the time it is opened.
        if (!bundle.containsKey("orderdatetime")) {
            BillData bill = new BillData(bundle);
            bill.setOrderdatetime(new Date());
            if (bundle.getString("orderdate", "").isEmpty())
                bill.setOrderdate(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(BaseApplication.getServerDate()));
        }
        presenter = BillView2.BillViewFactory.createFragment(getSupportFragmentManager(), bundle);
        titleText = bundle.getString("ordertypename", "");
        actionVisible = true;
        actionIconRes = R.drawable.editok;
        actionButtonVisible = false;
        startPage = 0;
        // One header page and one page per goods list (two goods pages for exchange bills).
        int pages = presenter instanceof BillPresenterBase
                ? ((BillPresenterBase<?, ?, ?>) presenter).getDetailList().length + 1 : 2;
        titles = new String[pages];
        titles[0] = "单据信息";
        for (int i = 1; i < pages; i++) titles[i] = pages > 2 ? "商品明细" + i : "商品明细";
        if (presenter instanceof BillListPresenter) {
            BillListPresenter<?, ?, ?> listPresenter = (BillListPresenter<?, ?, ?>) presenter;
            ConfigLoader loader = new ConfigLoader(this, "order_type_conf");
            loader.setTypeId(bundle.getInt("ordertypeid"));
            ListParcelable<Map<String, String>> defaults = bundle.getParcelable("defultset");
            loader.load(permissions -> {
                listPresenter.setPermissions(permissions);
                // The defaults apply once the type's rights are in and the header page is up: the
                // types' rules read both and load from the server.
                if (defaults != null && defaults.getList() != null) {
                    ((BillPresenterBase<?, ?, ?>) presenter).onPage(presenter.getFragment2(0), () -> {
                        listPresenter.onDefaultListLoaded((List<Map<String, String>>) defaults.getList());
                        return kotlin.Unit.INSTANCE;
                    });
                }
            });
        }
    }

    @Override
    public Fragment createFragment(int position) {
        return presenter.getFragment2(position);
    }

    /**
     * Page 0 is the header page, page i the goods page i - 1.
     */
    public Fragment getFragment(int index) {
        return presenter.getFragment2(index);
    }

    @Override
    protected void onActionViewClick() {
        super.onActionViewClick();
        clearFocusAndHideKeyboard();
        presenter.handleSave(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bill_order, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        OrderCache cache = presenter instanceof BillPresenterBase ? ((BillPresenterBase<?, ?, ?>) presenter).getDraftStore() : null;
        switch (item.getItemId()) {
            case R.id.saveLocal:
                presenter.saveBill();
                DialogUtils.showToast(this, cache != null ? "已保存到本地" : "保存本地失败");
                return true;
            case R.id.loadLocal:
                String id = cache == null ? null : cache.queryFirstValue();
                if (id == null) {
                    DialogUtils.showToast(this, "没有本地保存的单据");
                    return true;
                }
                // The saved bill opens in a new bill screen in place of this one.
                BillUtils.pendingBundle = cache.getOrderById(id);
                startActivity(new Intent(this, BillActivity.class));
                finish();
                return true;
            case R.id.billSetting:
                Intent settings = new Intent(this, BaseFragmentActivity.class);
                settings.putExtra("className", BillSettingFragment.class.getName());
                settings.putExtra("ordertypeid", getIntent().getIntExtra("ordertypeid", presenter.getBillState().getOrderType()));
                settings.putExtra("ordertypename", titleText);
                settings.putExtra("title", titleText + "设置");
                startActivity(settings);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        DialogUtils.showMessageDialog(this, "单据尚未保存，是否退出?", (dialog, which) -> presenter.exitActivity());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) presenter.onDestroy();
    }
}
