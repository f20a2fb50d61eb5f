/*
 * Represents one tappable menu entry, identified by a category type and a module key. It lazily
 * resolves its icon and display name and caches both. It also keeps a selection state that rolls
 * up into a parent title entry. When tapped, it routes to the matching screen after checking
 * permissions. Title entries get setChildSize, children link to them through setParent, and
 * bindCheckBox keeps a CheckBox in step with the state. startActivity checks the passed permission
 * map and asynchronously loaded configuration maps before building and firing an Intent. Parceling
 * carries only the type and key, so the icon, index, title and selection are rebuilt or lost on
 * the receiving side.
 */
package entry;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.fensatra.light.R;
import com.fensatra.t1fxzyb.activity.ActivityOfflineManage;
import com.fensatra.t1fxzyb.activity.BaseApplication;
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity;
import com.fensatra.t1fxzyb.activity.CommonAuditList;

import fragments.PartnerCostList;
import fragments.GoodsStatQueryFragment;
import fragments.BranchOrderQueryFragment;
import fragments.SalesReceiptSummaryFragment;
import fragments.BillFilterFragment2;
import fragments.OrganizeQueryFragment;
import fragments.ExecutionQueryFragment;
import fragments.DeliveryStatisticsFragment;
import fragments.BillSearchFragment;
import fragments.DemandListFragment;
import fragments.DemandStatusFragment;
import fragments.StaffPurchaseFragment;
import fragments.OrderListFragment3;
import fragments.BillFilterFragment3;
import fragments.BillReportSearchFragment;
import fragments.BranchSalesQueryFragment;
import fragments.BranchLedgerFilterFragment;
import fragments.BranchReceiptStatFragment;
import fragments.OrderGoodsFilterFragment;
import fragments.BillSearchFragment2;
import fragments.BillSearchFragment3;
import fragments.BillSearchFragment4;
import fragments.ShipmentStatFragment;
import fragments.BranchStockFragment;
import fragments.BillFilterFragment5;
import fragments.SerialQueryFragment;
import fragments.SalesSummaryFilterFragment;
import fragments.SalesOrderTraceFragment;
import fragments.StockRequestQueryFragment;
import fragments.ProductDetailFragment;
import fragments.ShipRankFilterFragment;
import fragments.OrderDocFilterFragment;
import fragments.OrderConfirmFilterFragment;
import fragments.BillQueryFragment;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import model.DisposableWrap;

import utils.BillUtils;
import utils.CommonUtils;
import utils.ConfigLoader;
import utils.DialogUtils;

/**
 * Equality depends only on type and modelKey, so two entries for the same module compare equal
 * even if their icons, titles or selection differ.
 */
public class ShowItemKeys implements Parcelable, Serializable {
    /**
     * The type constants double as positions in CATEGORIES: NEW_ORDER 0, ORDER_QUERY 1, REPORT 2,
     * WARNING 3, AUDIT 4.
     */
    public static final int AUDIT = 4;
    public static final int ORDER_QUERY = 1;
    public static final int REPORT = 2;
    public static final int WARNING = 3;
    /**
     * Category headings indexed by type value, for example CATEGORIES[WARNING] is the warning
     * heading "预警" and CATEGORIES[AUDIT] the audit heading "审核".
     */
    public static final String[] CATEGORIES = {
            "单据新增", "业务查询", "其它信息", "预警", "审核"
    };
    /**
     * isTitle tests type < 0, so any negative type marks a heading row that startActivity ignores.
     */
    public static final int TITLE = -1;
    public static final int NEW_ORDER = 0;
    /**
     * Zero means the icon is not resolved yet; getDrawableId fills it on first use and returns the
     * cached value afterwards.
     */
    private int resId;
    private String modelKey;

    /**
     * Position of modelKey in the list passed to the list constructor, set only for types above 2;
     * it stays -1 when the key is missing from that list.
     */
    private int index;
    private int type;
    private String title;
    /**
     * For a title entry this flag alone is not the reported state; isChoice also requires count to
     * have reached childSize.
     */
    private boolean isChoice;
    /**
     * Number of currently selected children, adjusted by each child's setChoice and clamped at
     * childSize when it reaches it.
     */
    private int count;
    /**
     * View mirrored on every setChoice so the on-screen tick follows changes that come through
     * parent propagation.
     */
    private CheckBox box;
    private ShowItemKeys parent = null;
    private int childSize;

    /**
     * Supplying a nonzero resId skips the resource-name lookup in getDrawableId entirely.
     */
    public ShowItemKeys(int resId, int type, String modelKey) {
        this.resId = resId;
        this.type = type;
        this.modelKey = modelKey;
    }

    /**
     * resId stays 0 here, so the icon is looked up by name on the first getDrawableId call.
     */
    public ShowItemKeys(int type, String modelKey) {
        this.type = type;
        this.modelKey = modelKey;
    }

    public ShowItemKeys(List<String> warning, int type, String modelKey) {
        this.type = type;
        this.modelKey = modelKey;
        // Only WARNING and AUDIT use index, for raw icon names; with the key at position 2, a
        // warning resolves concatAll("warn", 2) and an audit falls back to concatAll("audit", 3).
        if (type > 2) this.index = warning.indexOf(modelKey);
    }

    /**
     * Reads in the same order writeToParcel writes, type then modelKey; resId, index, title and
     * selection start at defaults, so the icon lookup runs again.
     */
    public ShowItemKeys(Parcel in) {
        type = in.readInt();
        modelKey = in.readString();
    }

    public static final Creator<ShowItemKeys> CREATOR = new Creator<ShowItemKeys>() {
        @Override
        public ShowItemKeys createFromParcel(Parcel in) {
            return new ShowItemKeys(in);
        }

        @Override
        public ShowItemKeys[] newArray(int size) {
            return new ShowItemKeys[size];
        }
    };

    /**
     * Sets the box from isChoice() at bind time, so a title's box is ticked only when every child
     * is selected.
     */
    public void bindCheckBox(CheckBox box) {
        this.box = box;
        box.setChecked(isChoice());
    }

    @Override
    public boolean equals(Object obj) {
        boolean res = false;
        if (obj instanceof ShowItemKeys) {
            ShowItemKeys temp = (ShowItemKeys) obj;
            // A null modelKey on the other entry would throw here, since equals is called on it.
            res = temp.getType() == type && temp.getModelKey().equals(modelKey);
        }
        return res;
    }

    public int getDrawableId(Context context) {
        // getIdentifier returns 0 when no resource matches, so a miss leaves resId at 0 and the
        // lookup repeats on the next call.
        if (resId == 0) {
            if (type < 3)
                resId = context.getResources().getIdentifier(modelKey.toLowerCase(Locale.CHINA), "drawable", context.getPackageName());
            else {
                String key = type == AUDIT ? "audit" : "warn";
                if (type == AUDIT) {
                    // Reverse lookup: finds the module-map key whose display name equals this
                    // audit key; the loop has no break, so the last matching entry wins.
                    for (Map.Entry<String, String> entry : BillUtils.getModuleMap().entrySet()) {
                        if (modelKey.equals(entry.getValue()))
                            resId = context.getResources().getIdentifier(entry.getKey(), "drawable", context.getPackageName());
                    }
                    // Audit entries with no module drawable fall back to a numbered raw resource,
                    // one past their list index.
                    if (resId <= 0)
                        resId = context.getResources().getIdentifier(BillUtils.concatAll(key, index + 1), "raw", context.getPackageName());
                } else {
                    // Warnings always use a raw resource numbered by their list index, with no
                    // module-map lookup.
                    resId = context.getResources().getIdentifier(BillUtils.concatAll(key, index), "raw", context.getPackageName());
                }
            }
        }
        return resId;
    }

    public String getModelKey() {
        return modelKey;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleName() {
        // The result is cached in title; if the module map has no entry, title stays null and the
        // lookup is repeated on later calls.
        if (title == null) {
            // Only types 0–2 are translated through the module map; warnings, audits and titles
            // use modelKey itself as the display name.
            if (type < 3 && !isTitle())
                title = BillUtils.getModuleMap().get(modelKey);
            else title = modelKey;
        }
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isChoice() {
        // For leaf entries count stays 0 unless something names them as parent, so with childSize
        // 0 the flag alone decides.
        return isChoice && count == childSize;
    }

    public boolean isTitle() {
        return type < 0;
    }

    public void setChildSize(int childSize) {
        this.childSize = childSize;
    }

    /**
     * setChildSize must be called on the title before children are selected; with childSize 0, the
     * first selected child already meets count >= childSize.
     */
    public void setChoice(boolean choice) {
        isChoice = choice;
        if (parent != null) {
            // The parent's previous effective state is read before the counter changes, so a
            // transition from fully selected back down can be detected.
            boolean theChoice = parent.isChoice();
            // Each call counts once with no check for repeats; calling setChoice(true) twice on
            // one child adds 2, and the clamp below caps the total at childSize.
            parent.count += choice ? 1 : -1;
            // Example: childSize 3, count 2, third child selected gives count 3, so the parent
            // becomes chosen and propagates one level further up; deselecting one then gives count
            // 2 and, since it was chosen, unticks the parent.
            if (parent.count >= parent.childSize) {
                parent.count = parent.childSize;
                parent.setChoice(true);
            } else if (theChoice) parent.setChoice(false);
        }
        if (box != null) box.setChecked(choice);
    }

    /**
     * Returns this so construction and parent linking can be chained in one expression.
     */
    public ShowItemKeys setParent(ShowItemKeys parent) {
        this.parent = parent;
        return this;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * @param fragment 跳转页面的Fragment
     * @param params   跳转页面需要的权限参数
     */
    public void startActivity(Fragment fragment, Map<String, Boolean> params) {
        // Heading rows are not navigable, so a tap on one does nothing.
        if (isTitle()) return;
        // Every branch below reads permissions from params, so an empty map stops here with a
        // toast asking the user to log in again.
        if (BillUtils.isEmptyValue(params)) {
            DialogUtils.showToast(fragment.getContext(), "权限失败，请退出重登陆");
            return;
        }
        String actionkey = modelKey;
        Intent intent = new Intent();
        // Types 0–2 turn the key into its display name (empty when unmapped); warnings and audits
        // already use the name as their key.
        final String name = type < WARNING ? BillUtils.toStringOrEmpty(BillUtils.getModuleMap().get(actionkey)) : actionkey;
        // The bill type id comes from the display name, not the key, so every later numeric check
        // depends on the module map resolving first.
        final int ORDER_TYPE_ID = CommonUtils.toInt(BillUtils.getBillTypeMap().get(name));
        switch (type) {
            case NEW_ORDER:
                // The module's own permission is the first gate; without it control falls through
                // to the forbidden toast below.
                if (CommonUtils.isTrue(params.get(actionkey))) {
                    // && binds tighter than ||: prepay bill types need the "dd" permission and all
                    // others need "yw".
                    boolean canMake = BillUtils.isPrepayType(ORDER_TYPE_ID) && CommonUtils.isTrue(params.get("dd"))
                            || !BillUtils.isPrepayType(ORDER_TYPE_ID) && CommonUtils.isTrue(params.get("yw"));
                    // Bill type 119 is blocked in offline mode before the make permission is even
                    // considered.
                    if (ORDER_TYPE_ID == 119 && BaseApplication.isOffMode()) {
                        DialogUtils.showToast(fragment.getContext(), "仓库要货单暂不支持离线功能");
                        return;
                    }
                    if (canMake) {
                        ConfigLoader loader = new ConfigLoader(fragment.getActivity(), "systemconfig");
                        loader.setTypeId(ORDER_TYPE_ID);
                        // The system config arrives asynchronously, so the final decision and any
                        // toast happen inside this callback.
                        loader.load(systemMap -> {
                            // 135/136 单据需启用业务与仓库分开管理
                            if (ORDER_TYPE_ID != 136 && ORDER_TYPE_ID != 135
                                    || CommonUtils.isTrue(systemMap.get("销售立账方式"))
                                    || CommonUtils.isTrue(systemMap.get("进货立账方式"))) {
                                // Even after the 135/136 gate, type 14 is refused when either
                                // sales posting setting is on, and the two settings give different
                                // messages.
                                if (ORDER_TYPE_ID == 14 && CommonUtils.isTrue(systemMap.get("销售立账方式")))
                                    DialogUtils.showToast(fragment.getContext(), "已启用销售业务与仓库分开管理，不能使用此单据");
                                else if (ORDER_TYPE_ID == 14 && CommonUtils.isTrue(systemMap.get("销售立账类型")))
                                    DialogUtils.showToast(fragment.getContext(), "已启用发票立账，不能使用此单据");
                                else
                                    ConfigLoader.launchBill(fragment.getContext(), ORDER_TYPE_ID, name, null);
                            } else
                                DialogUtils.showToast(fragment.getContext(), "未启用销售业务和进货业务与仓库分开管理，不能使用此单据");
                        });
                        // Returning here stops the forbidden toast at the end of this case, which
                        // is only for the synchronous failure paths.
                        return;
                    }
                }
                DialogUtils.showToast(fragment.getContext(), fragment.getString(R.string.author_forbidden));
                break;
            case ORDER_QUERY:
                intent.putExtra("name", name);
                intent.putExtra("ordertypeid", ORDER_TYPE_ID);
                // The inspection flag is true when the display name contains "验货".
                intent.putExtra("inspector", name.contains("验货"));
                ConfigLoader typeLoader = new ConfigLoader(fragment.requireContext(), "order_type_conf");
                typeLoader.setTypeId(ORDER_TYPE_ID);
                // 合并单据类型配置与系统配置
                io.reactivex.Observable<ConfigLoader.ConfigMap> request = typeLoader.getPermissions().flatMap(typeMap -> {
                    ConfigLoader systemLoader = new ConfigLoader(fragment.getActivity(), "systemconfig");
                    systemLoader.setTypeId(ORDER_TYPE_ID);
                    return systemLoader.getPermissions().map(systemMap -> {
                        typeMap.putAll(systemMap);
                        return typeMap;
                    });
                });
                // The offline-bill key opens the offline manager directly; the merged request
                // built above is never subscribed on this path, and no permission is checked.
                if ("lx".equals(actionkey)) {//离线单据
                    intent.setClass(fragment.requireContext(), ActivityOfflineManage.class);
                    intent.putExtra("pos", 1);
                    fragment.startActivity(intent);
                } else {
                    // Prepay types and names containing "销售订单" also merge the order-goods map; the
                    // exception thrown there reaches the error callback and is shown as an error
                    // toast.
                    if (BillUtils.isPrepayType(ORDER_TYPE_ID) || name.contains("销售订单"))
                        request = request.flatMap(o_j -> new ConfigLoader(fragment.getContext(), "ordergoods").getPermissions()
                                .map(goodsMap -> {
                                    o_j.putAll(goodsMap);
                                    if (!o_j.get("订单查询"))
                                        throw new IllegalAccessException(fragment.getString(R.string.author_forbidden));
                                    return o_j;
                                }));//合并订单配置，无订单查询权限时报错
                    // The subscription is handed to DisposableWrap together with the fragment's
                    // Lifecycle.
                    new DisposableWrap(request.subscribe(singleMap -> {
                        // Keys missing from the route map open the generic fragment host, with the
                        // "className" extra naming which fragment to show.
                        Class<?> clazz = CommonUtils.getActivityRouteMap().get(actionkey);
                        if (clazz == null) clazz = BaseFragmentActivity.class;
                        intent.setClass(fragment.requireContext(), clazz);
                        boolean canMake = CommonUtils.isTrue(params.get(actionkey));
                        switch (actionkey) {
                            case "xsddqcgzb":
                                intent.putExtra("className", SalesOrderTraceFragment.class.getCanonicalName());
                                break;
                            case "xsddzxqk":
                                intent.putExtra("className", BillFilterFragment5.class.getCanonicalName());
                                break;
                            case "flyhd":
                                intent.putExtra("className", OrderDocFilterFragment.class.getCanonicalName());
                                break;
                            case "xsdyh":
                                // This overwrites the ordertypeid extra set earlier: 136 when
                                // sales posting is separated from the warehouse, otherwise 1.
                                if (CommonUtils.isTrue(singleMap.get("销售立账方式")))
                                    intent.putExtra("ordertypeid", 136);
                                else
                                    intent.putExtra("ordertypeid", 1);
                                intent.putExtra("className", BillSearchFragment.class.getCanonicalName());
                                break;
                            case "pdcjd":
                                intent.putExtra("className", OrderListFragment3.class.getCanonicalName());
                                break;
                            case "ckyhd":
                                intent.putExtra("className", StockRequestQueryFragment.class.getCanonicalName());
                                break;
                            default:
                                // These exceptions also end in the error callback, so the user
                                // sees the message as an error toast and no screen opens.
                                if (singleMap.get("销售立账方式") && ORDER_TYPE_ID == 14)
                                    throw new IllegalAccessException("已启用销售业务与仓库分开管理，不能使用此单据");
                                if (!CommonUtils.isTrue(singleMap.get("销售立账方式")) && !CommonUtils.isTrue(singleMap.get("进货立账方式")) && ORDER_TYPE_ID == 136)
                                    throw new IllegalAccessException("未启用销售业务与仓库分开管理，不能使用此单据");
                                if (!CommonUtils.isTrue(singleMap.get("销售立账方式")) && !CommonUtils.isTrue(singleMap.get("进货立账方式")) && ORDER_TYPE_ID == 135)
                                    throw new IllegalAccessException("未启用进货业务与仓库分开管理，不能使用此单据");
                                // The type checks run in order and the first match picks the
                                // fragment; types matching none get BillSearchFragment4.
                                if (BillUtils.isCashFlowType(ORDER_TYPE_ID))
                                    intent.putExtra("className", BillFilterFragment2.class.getCanonicalName());
                                else if (BillUtils.isPrepayType(ORDER_TYPE_ID))
                                    intent.putExtra("className", BillReportSearchFragment.class.getCanonicalName());
                                else if (BillUtils.isAgencyShipType(ORDER_TYPE_ID))
                                    intent.putExtra("className", BillSearchFragment3.class.getCanonicalName());
                                else if (BillUtils.isAgencyPayType(ORDER_TYPE_ID))
                                    intent.putExtra("className", OrderGoodsFilterFragment.class.getCanonicalName());
                                else
                                    intent.putExtra("className", BillSearchFragment4.class.getCanonicalName());
                                break;
                        }
                        // The make permission is checked only after all configs have loaded, so a
                        // config error is reported even to users who lack the permission.
                        if (canMake)
                            fragment.startActivity(intent);
                        else
                            DialogUtils.showToast(fragment.getContext(), fragment.getString(R.string.author_forbidden));
                    }, e -> DialogUtils.showErrorToast(fragment.getContext(), e)), fragment.getLifecycle());
                }
                break;
            case REPORT:
                // Reports need the order-goods map because some keys add a second permission on
                // top of the module permission.
                new ConfigLoader(fragment.getContext(), "ordergoods").load(orderMap -> {
                    Class<?> clazz = CommonUtils.getActivityRouteMap().get(actionkey);
                    if (clazz == null) clazz = BaseFragmentActivity.class;
                    intent.putExtra("name", this.getTitleName());
                    intent.setClass(fragment.requireContext(), clazz);
                    // allMake starts from the module permission and is only narrowed by the cases
                    // below; keys without a case keep the routed class and need only this.
                    boolean allMake = CommonUtils.isTrue(params.get(actionkey));
                    switch (actionkey) {
                        case "kh":
                            intent.putExtra("title", "往来单位列表");
                            allMake &= CommonUtils.isTrue(orderMap.get("往来单位"));
                            break;
                        case "sp":
                            intent.putExtra("title", "商品信息列表");
                            allMake &= CommonUtils.isTrue(orderMap.get("商品信息查看")) || CommonUtils.isTrue(orderMap.get("商品信息"));
                            break;
                        case "xs":
                            intent.putExtra("className", BillSearchFragment2.class.getCanonicalName());
                            intent.putExtra("title", "销售明细");
                            // "xs" replaces the display name put earlier with a fixed name,
                            // because later putExtra calls with the same key win.
                            intent.putExtra("name", "销售明细");
                            break;
                        case "wldwfytj":
                            intent.putExtra("className", PartnerCostList.class.getCanonicalName());
                            intent.putExtra("title", "往来单位费用统计");
                            break;
                        case "dwysyf":
                            intent.putExtra("className", BillQueryFragment.class.getCanonicalName());
                            allMake &= orderMap.get("单位应收应付");
                            break;
                        case "xlhztb":
                            intent.putExtra("className", SerialQueryFragment.class.getCanonicalName());
                            allMake &= orderMap.get("序列号状态表");
                            break;
                        case "xsskhz":
                            intent.putExtra("className", SalesReceiptSummaryFragment.class.getCanonicalName());
                            break;
                        case "zycgjh":
                            intent.putExtra("className", StaffPurchaseFragment.class.getCanonicalName());
                            allMake &= orderMap.get("职员进货统计");
                            break;
                        case "xsdzcx":
                            intent.putExtra("className", BillFilterFragment3.class.getCanonicalName());
                            intent.putExtra("title", getTitleName());
                            allMake &= orderMap.get("销售对账查询");
                            break;
                        case "jgyhdcx":
                            intent.putExtra("className", DemandListFragment.class.getCanonicalName());
                            break;
                        case "spjgyhtj":
                            intent.putExtra("className", GoodsStatQueryFragment.class.getCanonicalName());
                            break;
                        case "jgfhmxtj":
                            intent.putExtra("className", ShipmentStatFragment.class.getCanonicalName());
                            break;
                        case "jgshmxtj":
                            intent.putExtra("className", BranchReceiptStatFragment.class.getCanonicalName());
                            break;
                        case "jgkcfb":
                            intent.putExtra("className", BranchStockFragment.class.getCanonicalName());
                            break;
                        case "jgxsfb":
                            intent.putExtra("className", BranchSalesQueryFragment.class.getCanonicalName());
                            break;
                        case "jgwldz":
                            intent.putExtra("className", BranchLedgerFilterFragment.class.getCanonicalName());
                            break;
                        case "jgfhphb":
                            intent.putExtra("className", ShipRankFilterFragment.class.getCanonicalName());
                            break;
                        case "jgzdxshzb":
                            intent.putExtra("className", SalesSummaryFilterFragment.class.getCanonicalName());
                            break;
                        case "jgysyfcx":
                            intent.putExtra("className", OrganizeQueryFragment.class.getCanonicalName());
                            break;
                        case "jgyhqrdcx":
                            intent.putExtra("className", BranchOrderQueryFragment.class.getCanonicalName());
                            break;
                        case "jgyhzxqk":
                            intent.putExtra("className", DemandStatusFragment.class.getCanonicalName());
                            break;
                        case "jgyhqrdzxqk":
                            intent.putExtra("className", ExecutionQueryFragment.class.getCanonicalName());
                            break;
                        case "jgyhqrdcl":
                            intent.putExtra("className", OrderConfirmFilterFragment.class.getCanonicalName());
                            break;
                    }
                    if (allMake)
                        fragment.startActivity(intent);
                    else
                        DialogUtils.showToast(fragment.getContext(), fragment.getString(R.string.author_forbidden));
                });
                break;
            case WARNING:
                String warningName = name;
                new ConfigLoader(fragment.getContext(), "ordergoods").load(orderMap -> {
                    Class<?> clazz = CommonUtils.getActivityRouteMap().get(actionkey);
                    if (clazz == null) clazz = BaseFragmentActivity.class;
                    intent.setClass(fragment.requireContext(), clazz);
                    intent.putExtra("title", warningName);
                    // Warnings default to forbidden, so an unknown key with no matching permission
                    // in the map is refused.
                    boolean canWarn = false;
                    switch (actionkey) {
                        case "客户无交易预警":
                            intent.putExtra("className", ProductDetailFragment.class.getCanonicalName());
                            canWarn = orderMap.get("客户无交易提醒");
                            break;
                        case "进货订单报警":
                            intent.putExtra("ordertypeid", 5);
                            intent.putExtra("isorder", 2);
                            intent.putExtra("callno", 5);
                            canWarn = orderMap.get(actionkey);
                            break;
                        case "销售订单报警":
                            intent.putExtra("ordertypeid", 6);
                            intent.putExtra("isorder", 2);
                            intent.putExtra("callno", 6);
                            canWarn = orderMap.get(actionkey);
                            break;
                        case "交货日期报警":
                            // 还需订单查询权限
                            new ConfigLoader(fragment.getContext(), "ordergoods").load(orderMap1 -> {
                                if (orderMap.get("交货日期报警") && CommonUtils.isTrue(orderMap1.get("订单查询")) && CommonUtils.isTrue(params.get("yj"))) {
                                    intent.putExtra("className", DeliveryStatisticsFragment.class.getCanonicalName());
                                    fragment.startActivity(intent);
                                } else
                                    DialogUtils.showToast(fragment.getContext(), fragment.getString(R.string.author_forbidden));
                            });
                            // Returns from the outer callback so the shared check below does not
                            // also run and show a second toast.
                            return;
                        default://取第一个名称包含该预警的权限
                            // Uses the first permission whose name contains the warning key, in
                            // the map's iteration order, and stops there.
                            for (Map.Entry<String, Boolean> entry : orderMap.entrySet())
                                if (entry.getKey().contains(actionkey)) {
                                    canWarn = entry.getValue();
                                    break;
                                }
                    }
                    // Every warning also needs the general "yj" warning permission on top of its
                    // own.
                    if (canWarn && CommonUtils.isTrue(params.get("yj"))) {
                        fragment.startActivity(intent);
                    } else
                        DialogUtils.showToast(fragment.getContext(), fragment.getString(R.string.author_forbidden));
                });
                break;
            case AUDIT:
                // Audit needs only the "sh" permission, with no config load, so the list opens
                // synchronously.
                if (CommonUtils.isTrue(params.get("sh"))) {
                    intent.setClass(fragment.requireContext(), CommonAuditList.class);
                    intent.putExtra("title", name);
                    intent.putExtra("ordertypeid", ORDER_TYPE_ID);
                    // Started for a result with request code 0, so the fragment's onActivityResult
                    // receives the outcome.
                    fragment.startActivityForResult(intent, 0);
                } else
                    DialogUtils.showToast(fragment.getContext(), fragment.getString(R.string.author_forbidden));
                break;
        }
    }

    @Override
    public String toString() {
        // Only resId, type and modelKey are printed; title, index and selection are left out.
        return "ShowItemKeys{" +
                "resId=" + resId +
                ", type=" + type +
                ", modelKey='" + modelKey + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these two fields travel, and the order must match the Parcel constructor; adding a
        // field means changing both places.
        dest.writeInt(type);
        dest.writeString(modelKey);
    }
}
