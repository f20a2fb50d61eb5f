/*
 * Lists contact rows from a data provider page by page, with search, pull-to-refresh, a tree menu
 * that narrows the list to one unit ID, and per-row buttons that text, dial or share a row's
 * numbers. Each list request goes through loadList, which packs the current fields (pageNum,
 * keyword, unitId and others) into a positional option list. Replies arrive in onDataLoaded, which
 * either replaces the head of the adapter on a refresh, or appends and advances pageNum. A boolean
 * intent extra switches the screen into a choose mode with its own request layout, column
 * positions and provider. In that mode a tapped row goes back to the caller instead of opening its
 * detail screen.
 */
package com.fensatra.t1fxzyb.activity;

import adapters.DataAdapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import app.calc.DecimalParser;
import app.calc.TreeNode;

import capture.DataCallback;

import com.fensatra.light.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ConfigLoader;
import utils.DataProviderFactory;
import utils.DateFilterPopup;
import utils.DialogUtils;

public class Customer_Manage extends BaseListActivity2 {
    /**
     * Next page to request; it starts at 1, and only onDataLoaded advances it, after an appended
     * page.
     */
    private int pageNum = 1;
    /**
     * Unit ID filter sent with every list request; it stays 0 until a menu item is picked.
     */
    private int unitId = 0;
    private String keyword = "";
    private int pageSize = 20;
    private int custType = 0;
    /**
     * Sent only in choose-mode requests; onMenuItemClick resets it to 0.
     */
    private int filterState = 0;
    /**
     * Every assignment shown sets this to 1, and it is sent only in choose-mode requests.
     */
    private int refreshFlag = 1;
    /**
     * Cached edit permission; onActionViewClick queries the provider only while the key is absent.
     */
    private ConfigLoader.ConfigMap permissionMap = new ConfigLoader.ConfigMap();
    private DataAdapter<Map<String, String>> adapter;
    private boolean chooseMode;
    /**
     * Shared by every row; each dial click installs a listener bound to its own row before showing
     * the popup.
     */
    private DateFilterPopup phonePopup;

    /**
     * The provider reads the options by position, so the order in each branch must stay as is:
     * choose mode sends eleven values with pageSize before pageNum, the other mode sends six.
     * Example: page 2 of a search for "abc" outside choose mode sends 10, 20, 2, unitId, "abc",
     * user ID.
     */
    private void loadList() {
        List<Object> options = new ArrayList<>();
        if (chooseMode) {
            options.add(61);
            options.add(keyword);
            options.add(custType);
            options.add(filterState);
            options.add(unitId);
            options.add(refreshFlag);
            options.add(BaseApplication.getUserID());
            options.add(pageSize);
            options.add(pageNum);
            // Defaults to 1 when the caller passes no such extra.
            options.add(getIntent().getIntExtra("includestop", 1));
            options.add(0);
        } else {
            options.add(10);
            options.add(pageSize);
            options.add(pageNum);
            options.add(unitId);
            options.add(keyword);
            options.add(BaseApplication.getUserID());
        }
        // Results come back to this activity through onDataLoaded or onError.
        loadingCanceller.requestList(this, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Detail and add screens are started for result, and only an OK result reloads the list.
        if (resultCode == RESULT_OK) {
            onRefresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawerEnabled = true;
        actionVisible = true;
        titleText = getIntent().getStringExtra("title");
        actionIconRes = R.drawable.main_new;
        // permissionMap is replaced with the loaded map whenever the loader calls back.
        new ConfigLoader(this, "model").load(map -> permissionMap = map);
        chooseMode = getIntent().getBooleanExtra("Custchoice", false);
        pullLoadEnabled = true;
        // With pull-to-refresh off in choose mode, only search, menu picks and paging reload the
        // list there.
        pullRefreshEnabled = !chooseMode;
        custType = getIntent().getIntExtra("custtype", 0);
        // Choose mode uses provider type 0 and the normal mode type 3; onError can later swap in
        // type 2.
        loadingCanceller = DataProviderFactory.createDataProvider(
                this, chooseMode ? 0 : 3);
        setSearchHint("输入往来单位名称/编码查询");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The popup is rebuilt on each resume, so listeners set on the old popup are dropped with
        // it.
        phonePopup = DateFilterPopup.create();
        phonePopup.inflateLayout(this, R.layout.poptelphone);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // loadList reads pageNum while it builds the options, so page 1 is requested and the old
        // value is then put back. The reply goes to replaceHead, which does not advance pageNum,
        // so load-more continues where it stopped. Example: after two pages pageNum is 3, refresh
        // asks for page 1, and the next load-more still asks for page 3.
        int oldPageNum = pageNum;
        adapter.setAddToTop(true);
        pageNum = 1;
        loadList();
        pageNum = oldPageNum;
    }

    @Override
    protected void onSearch() {
        super.onSearch();
        // A new search clears the list and appends its first page, so onDataLoaded then moves
        // pageNum to 2.
        pageNum = 1;
        adapter.setAddToTop(false);
        adapter.clear();
        // The keyword stays in effect for later load-more and refresh requests until the next
        // search or menu pick.
        keyword = searchText.getText().toString();
        loadList();
    }

    @Override
    public void loadContent() {
        // The adapter is created here; onRefresh, onSearch, onMenuItemClick and onDataLoaded all
        // dereference it, so they rely on this method having run.
        adapter = new DataAdapter<Map<String, String>>(this) {
            @Override
            public void bindHolder(ViewHolder holder, int position) {
                final Map<String, String> item = getItem(position);
                // A position with no row binds nothing and sets no click listeners.
                if (item == null) return;
                TextView company = (TextView) holder.findView(R.id.comp);
                TextView name = (TextView) holder.findView(R.id.name);
                TextView tel = (TextView) holder.findView(R.id.tel);
                TextView phone = (TextView) holder.findView(R.id.phone);
                TextView mms = (TextView) holder.findView(R.id.mms);
                TextView tell = (TextView) holder.findView(R.id.tell);
                TextView address = (TextView) holder.findView(R.id.address);
                TextView share = (TextView) holder.findView(R.id.share);
                TextView type = (TextView) holder.findView(R.id.type);
                // Choose mode reads column positions 1, 2, 3, 6 and 7, while the other mode reads
                // 2 to 6, so the same view shows a different column in each mode.
                if (chooseMode) {
                    company.setText(item.get(getColumns()[1]));
                    address.setText(BillUtils.concatAll("地址", ':', item.get("联系人地址")));
                    type.setText(BillUtils.concatAll("类型", ':', item.get(getColumns()[6])));
                    name.setText(BillUtils.concatAll("联系人", ':', item.get(getColumns()[2])));
                    phone.setText(BillUtils.concatAll("电话", ':', item.get(getColumns()[3])));
                    tel.setText(BillUtils.concatAll("手机", ':', item.get(getColumns()[7])));
                    // 发送短信
                    mms.setOnClickListener(v -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Column 7 is used when it passes isMobileNumber or when column 3 does
                        // not; column 3 is picked only when it is a mobile number and column 7 is
                        // not.
                        if (CommonUtils.isMobileNumber(item.get(getColumns()[7])) || !CommonUtils.isMobileNumber(item.get(getColumns()[3]))) {
                            // Only the part of column 7 before the first ASCII comma is used,
                            // while column 3 below is split on a full-width comma.
                            intent.setData(Uri.parse(BillUtils.concatAll(
                                    "smsto", ':', item.get(getColumns()[7]).contains(",")
                                            ? item.get(getColumns()[7]).split(",")[0] : item.get(getColumns()[7]))));
                        } else {
                            intent.setData(Uri.parse(BillUtils.concatAll(
                                    "smsto", ':', item.get(getColumns()[3]).contains("，")
                                            ? item.get(getColumns()[3]).split("，")[0] : item.get(getColumns()[3]))));
                        }
                        // createChooser shows the app picker on every tap rather than a remembered
                        // default.
                        Intent chooser = Intent.createChooser(intent, "请选择");
                        if (chooser != null)
                            startActivity(chooser);
                    });
                    // 打电话
                    tell.setOnClickListener(v -> {
                        // This replaces any listener left by an earlier row, so the popup acts on
                        // the row whose button was tapped.
                        phonePopup.setClickListener(item1 -> {
                            Intent intent1 = new Intent(Intent.ACTION_VIEW);
                            // The phone layout dials column 3 and the tel layout dials column 7,
                            // each trimmed to its first number as on the SMS path.
                            if (item1.getId() == R.id.phone_layout) {
                                Intent tmp = Intent.createChooser(new Intent(Intent.ACTION_DIAL, Uri.parse(BillUtils.concatAll("tel", ':', item.get(getColumns()[3]).contains("，")
                                        ? item.get(getColumns()[3]).split("，")[0] : item.get(getColumns()[3])))), "请选择");
                                if (tmp != null)
                                    startActivity(tmp);
                            } else if (item1.getId() == R.id.tel_layout) {
                                Intent tmp = Intent.createChooser(new Intent(Intent.ACTION_DIAL, Uri.parse(BillUtils.concatAll("tel",
                                        ':', item.get(getColumns()[7]).contains(",")
                                                ? item.get(getColumns()[7]).split(",")[0] : item.get(getColumns()[7])))), "请选择");
                                if (tmp != null)
                                    startActivity(tmp);
                            }
                            // The popup closes after any click the listener receives, even one on
                            // neither layout.
                            phonePopup.dismiss();
                        });
                        phonePopup.showAtAnchor(tell);
                    });
                    // 分享
                    share.setOnClickListener(v -> {
                        Intent share_intent = new Intent();
                        share_intent.setAction(Intent.ACTION_SEND);
                        // The name and mobile lines read fixed keys, while the contact and phone
                        // lines read by column position.
                        share_intent.putExtra(Intent.EXTRA_TEXT,
                                BillUtils.concatAll("名称", ':', item.get("名称"), '\n',
                                        "姓名", ':', item.get(getColumns()[2]), '\n',
                                        "电话", ':', item.get(getColumns()[3]), '\n',
                                        "手机", ':', item.get("手机号码")));
                        share_intent.setType("text/plain");
                        //设置分享列表的标题，并且每次都显示分享列表
                        Intent chooser = Intent.createChooser(share_intent, "请选择");
                        if (chooser != null)
                            startActivity(chooser);
                    });
                } else {
                    // Outside choose mode the phone and tel labels are the column names themselves
                    // rather than fixed text.
                    company.setText(item.get(getColumns()[2]));
                    address.setText(BillUtils.concatAll("地址", ':', item.get("地址")));
                    type.setText(BillUtils.concatAll("类型", ':', item.get(getColumns()[3])));
                    name.setText(BillUtils.concatAll("联系人", ':', item.get(getColumns()[4])));
                    phone.setText(BillUtils.concatAll(getColumns()[5], ":", item.get(getColumns()[5])));
                    tel.setText(BillUtils.concatAll(getColumns()[6], ":", item.get(getColumns()[6])));
                    //发送短信
                    mms.setOnClickListener(v -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Same rule as in choose mode with columns 6 and 5: column 6 is used
                        // unless only column 5 is a mobile number.
                        if (CommonUtils.isMobileNumber(item.get(getColumns()[6])) || !CommonUtils.isMobileNumber(item.get(getColumns()[5]))) {
                            intent.setData(Uri.parse(BillUtils.concatAll(
                                    "smsto", ':', item.get(getColumns()[6]).contains(",")
                                            ? item.get(getColumns()[6]).split(",")[0] : item.get(getColumns()[6]))));
                        } else {
                            intent.setData(Uri.parse(BillUtils.concatAll(
                                    "smsto", ':', item.get(getColumns()[5]).contains("，")
                                            ? item.get(getColumns()[5]).split("，")[0] : item.get(getColumns()[5]))));
                        }
                        Intent chooser = Intent.createChooser(intent, "请选择");
                        if (chooser != null)
                            startActivity(chooser);
                    });
                    tell.setOnClickListener(v -> {
                        // As in choose mode, the phone layout dials column 5 and the tel layout
                        // dials column 6, each trimmed to its first number.
                        phonePopup.setClickListener(item12 -> {
                            if (item12.getId() == R.id.phone_layout) {
                                Intent tmp = Intent.createChooser(new Intent(Intent.ACTION_DIAL, Uri.parse(BillUtils.concatAll(
                                        "tel", ':', item.get(getColumns()[5]).contains("，")
                                                ? item.get(getColumns()[5]).split("，")[0] : item.get(getColumns()[5])))), "请选择");
                                if (tmp != null)
                                    startActivity(tmp);
                            } else if (item12.getId() == R.id.tel_layout) {
                                Intent tmp = Intent.createChooser(new Intent(Intent.ACTION_DIAL, Uri.parse(BillUtils.concatAll(
                                        "tel", ':', item.get(getColumns()[6]).contains(",")
                                                ? item.get(getColumns()[6]).split(",")[0] : item.get(getColumns()[6])))), "请选择");
                                if (tmp != null)
                                    startActivity(tmp);
                            }
                            phonePopup.dismiss();
                        });
                        phonePopup.showAtAnchor(tell);
                    });
                    // 分享
                    share.setOnClickListener(v -> {
                        Intent share_intent = new Intent();
                        share_intent.setAction(Intent.ACTION_SEND);
                        share_intent.putExtra(Intent.EXTRA_TEXT,
                                BillUtils.concatAll("名称", ':', item.get("名称"), '\n',
                                        "姓名", ':', item.get(getColumns()[4]), '\n',
                                        "电话", ':', item.get(getColumns()[5]), '\n',
                                        "手机", ':', item.get("手机")));
                        share_intent.setType("text/plain");
                        //设置分享列表的标题，并且每次都显示分享列表
                        Intent chooser = Intent.createChooser(share_intent, "请选择");
                        if (chooser != null)
                            startActivity(chooser);
                    });
                }
            }

            @Override
            public int getLayoutId() {
                return R.layout.custer_item;
            }
        };
        // The first page is requested as soon as the adapter is attached.
        listView.setAdapter(adapter);
        loadList();
    }

    @Override
    protected void onItemClick(int position) {
        super.onItemClick(position);
        refreshFlag = 1;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        Map<String, String> item = adapter.getItem(position);
        // The row is copied into the bundle, and the column array is sent under the "keyword"
        // extra so the receiver can read the row by position.
        if (item == null) return;
        DecimalParser.fillBundle(bundle, item);
        intent.putExtra("keyword", adapter.getColumns());
        intent.putExtras(bundle);
        // In choose mode the row goes back to the caller with result code 1
        // (Activity.RESULT_FIRST_USER), and the screen closes.
        if (chooseMode) {
            setResult(1, intent);
            finish();
        } else {
            intent.setClass(this, CustomerDetail.class);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onMenuItemClick(int position) {
        super.onMenuItemClick(position);
        // The menu row's unit ID becomes the list filter. Paging, keyword and filterState are
        // reset and the list is cleared, so the first page for that unit appends from scratch.
        if (menuAdapter.getItem(position) == null) return;
        Map<String, String> item = menuAdapter.getItem(position).getValue();
        if (item == null) return;
        pageNum = 1;
        refreshFlag = 1;
        filterState = 0;
        keyword = "";
        unitId = CommonUtils.toInt(item.get("往来单位ID"));
        adapter.setAddToTop(false);
        adapter.clear();
        loadList();
    }

    @Override
    protected void onLoadMore() {
        // Requests the page held in pageNum, which onDataLoaded advanced after the last append.
        super.onLoadMore();
        loadList();
    }

    @Override
    protected void onActionViewClick() {
        super.onActionViewClick();
        // A cached true opens the add screen, and a cached false shows a toast without querying
        // again.
        if (permissionMap.containsKey("往来单位编辑")) {
            if (permissionMap.get("往来单位编辑")) {
                Intent intent = new Intent(this, AddOrEditCustomer.class);
                intent.putExtra("isaddnew", true);
                intent.putExtra("title", "新增往来单位");
                startActivityForResult(intent, 0);
            } else
                DialogUtils.showToast(this, "未被授权执行该动作功能");
        } else {
            // This runs only while no answer is cached. A value of "1" caches true and opens the
            // add screen, and "-1" or "-2" show parameter messages without caching anything. Any
            // other value caches false, and an empty result does nothing.
            final DataCallback callback = new DataCallback() {
                @Override
                public void onDataLoaded(List<Map<String, String>> rows, String[] columns, boolean isEmpty) {
                    if (!isEmpty) {
                        final String value = rows.get(0).get("权限");
                        if ("1".equals(value)) {
                            permissionMap.put("往来单位编辑", true);
                            Intent intent = new Intent(Customer_Manage.this, AddOrEditCustomer.class);
                            intent.putExtra("isaddnew", true);
                            intent.putExtra("title", "新增往来单位");
                            startActivityForResult(intent, 0);
                        } else if ("-1".equals(value)) {
                            Toast.makeText(Customer_Manage.this,
                                    "明细权限项参数不正确", Toast.LENGTH_SHORT).show();
                        } else if ("-2".equals(value)) {
                            Toast.makeText(Customer_Manage.this,
                                    "基本信息类型参数不正确", Toast.LENGTH_SHORT).show();
                        } else {
                            permissionMap.put("往来单位编辑", false);
                            Toast.makeText(Customer_Manage.this,
                                    "你没有权限执行该动作",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onError(String message, Exception e) {
                    if (e != null)
                        e.printStackTrace();
                    DialogUtils.showToast(Customer_Manage.this, message);
                }
            };
            // Sent as request 83 with the user ID, the fixed item name and 2; the reply goes to
            // the callback above, not to this activity.
            loadingCanceller.requestObjects(callback, 83, BaseApplication.getUserID(), "往来单位", 2);
        }
    }

    @Override
    public void onError(String message, Exception e) {
        super.onError(message, e);
        // The offer appears only for an IOException while BaseApplication.isOffMode() is true.
        // Confirming replaces the provider with type 2 and repeats the current request, and later
        // requests keep using that provider.
        if (BaseApplication.isOffMode() && (e instanceof IOException)) {
            DialogUtils.showMessageDialog(this, "网络连接出现故障,是否使用离线数据", (dialog, which) -> {
                loadingCanceller = DataProviderFactory.createDataProvider(Customer_Manage.this, 2);
                loadList();
            });
        }
    }

    @Override
    public void showErrorMessage(String message) {
        super.showErrorMessage(message);
        refreshFlag = 1;
    }

    @Override
    protected void onMenuSelected(final TreeNode<Map<String, String>> node) {
        super.onMenuSelected(node);
        // Loads a tree node's children on demand and attaches them to it; the reply goes to this
        // callback rather than onDataLoaded, so the main list is untouched.
        final DataCallback loadCallback = new DataCallback() {
            @Override
            public void onDataLoaded(List<Map<String, String>> rows, String[] columns, boolean isEmpty) {
                menuAdapter.setColumns(columns);
                List<TreeNode<Map<String, String>>> children = new ArrayList<>();
                for (Map<String, String> row : rows) {
                    children.add(new TreeNode<>(row));
                }
                node.addChildren(children);
            }

            @Override
            public void onError(String message, Exception e) {
                if (e != null)
                    e.printStackTrace();
                DialogUtils.showToast(Customer_Manage.this, message);
            }
        };
        List<Object> options = new ArrayList<>();
        options.add(61);
        options.add("");
        options.add(custType);
        // Same eleven-slot layout as choose mode in loadList, with an empty keyword, filterState
        // 2, the node's unit ID and page 0.
        options.add(2);
        options.add(CommonUtils.toInt(node.getValue().get("往来单位ID")));
        options.add(0);
        options.add(BaseApplication.getUserID());
        options.add(pageSize);
        options.add(0);
        options.add(getIntent().getIntExtra("includestop", 1));
        options.add(0);
        loadingCanceller.requestList(loadCallback, options);
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> rows, String[] columns, boolean isEmpty) {
        super.onDataLoaded(rows, columns, isEmpty);
        // The key column is set even for an empty reply; a non-empty refresh then sets it again to
        // column 4 in choose mode.
        adapter.setKeyName(columns[0]);
        if (!isEmpty) {
            // A refresh reply replaces the head rows, and any other non-empty reply appends and
            // moves pageNum on, so an empty page leaves pageNum unchanged.
            if (adapter.isAddToTop()) {
                listView.setRefreshTime(new Date());
                if (chooseMode)
                    adapter.setKeyName(columns[4]);
                else
                    adapter.setKeyName(columns[0]);
                adapter.replaceHead(rows);
            } else {
                pageNum++;
                adapter.addAll(rows);
            }
        }
        refreshFlag = 1;
        // Cleared after every reply so that a later load-more appends, unless onRefresh sets it
        // again.
        adapter.setAddToTop(false);
    }


    @Override
    public void setKeyName(String keyName) {
        super.setKeyName(keyName);
        refreshFlag = 1;
        // The given text is shown as a toast only when the list has no rows; the footer text is
        // set either way.
        if (adapter.getCount() <= 0) {
            DialogUtils.showToast(this, keyName);
        }
        listView.setFootText("下面已经没有了");
    }

    @Override
    public void setColumns(String[] columns) {
        super.setColumns(columns);
        // Keeps the row adapter's columns in step with the activity's, since bindHolder and
        // onItemClick read rows by column position.
        adapter.setColumns(columns);
    }
}
