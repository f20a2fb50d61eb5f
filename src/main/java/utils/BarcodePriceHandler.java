/*
 * Turns a scanned barcode into goods entries for a bill. The constructor asynchronously merges
 * three configuration sources into extraConfig. Each lookup first runs loadPriceRules, which
 * fetches the scale-barcode rule once and compiles it into pricePattern. queryGoodsByBarcode uses
 * that pattern to split a scanned code into a goods code, a middle price-or-count part and an
 * amount, queries the goods and lets the user choose when several rows remain. dispatchGoods then
 * sets quantities and units and either opens the batch chooser or passes the items to an
 * ItemsCallback. scanBarcode and scanBarcodeWithCallback refuse to run while ready is false.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.bill.GoodsItem;

import api.ParamsRequestBody;

import capture.DataLoader;

import com.fensatra.t1fxzyb.activity.BaseActivity;
import com.fensatra.t1fxzyb.activity.BaseApplication;
import com.fensatra.t1fxzyb.activity.BatchListChoose;
import com.fensatra.t1fxzyb.activity.BillActivity;

import entry.SqlDataResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 条码查询价格处理类
 */
public abstract class BarcodePriceHandler implements ItemsCallback {
    /**
     * Used for toasts, dialogs and starting activities, and cast to Activity, BaseActivity or
     * BillActivity where those are needed.
     */
    private Context context;
    private DataLoader service;
    /**
     * Stays null until loadPriceRules compiles it; group 1 is the goods code, group 2 the middle
     * part, group 3 the amount and group 4 one optional trailing character.
     */
    private Pattern pricePattern;
    /**
     * Quantity given to items without a positive total, and always to prepay order types;
     * setDefaultPrice forces it to 0 for order type 1002.
     */
    private double defaultPrice = 1;
    /**
     * When true, the middle group is read as the count and price is amount divided by count; when
     * false, it is read as the price and the count is derived.
     */
    private boolean unitPriceMode = false;
    private boolean useSystemPriceRule = true;
    /**
     * Starts true for every order type except 1, so only type 1 ever fetches the rule; for the
     * others pricePattern stays null and barcodes are never split.
     */
    private boolean loaded = false;
    /**
     * Filled asynchronously by the constructor, so a scan made before loading ends reads whatever
     * keys have arrived.
     */
    private ConfigLoader.ConfigMap extraConfig = new ConfigLoader.ConfigMap();
    protected boolean ready = true;
    /**
     * 单据类型ID
     */
    private int orderTypeId;

    /**
     * 从后台加载单据配置
     *
     * @param context     Activity Context
     * @param orderTypeId 当前业务单据类型ID
     */
    public BarcodePriceHandler(Context context, int orderTypeId) {
        this.context = context;
        this.orderTypeId = orderTypeId;
        service = DataProviderFactory.createDataProvider(context, 1);
        loaded = orderTypeId != 1;
        ConfigLoader loader = new ConfigLoader(context, "order_type_conf");
        loader.setTypeId(orderTypeId);
        // The three sources are merged into the same map in order, so a key from a later source
        // overwrites the same key from an earlier one; on error only a toast is shown and
        // extraConfig keeps its previous contents.
        Disposable disposable = loader.getPermissions()
                .flatMap(m -> //获取系统单据配置并合并
                        new ConfigLoader(context, "systemconfig", orderTypeId)
                                .getPermissions()
                                .map((Function<ConfigLoader.ConfigMap, ConfigLoader.ConfigMap>) p -> {
                                    m.putAll(p);
                                    return m;
                                })
                ).flatMap(m -> //获取订单商品参数配置并合并
                        new ConfigLoader(context, "ordergoods")
                                .getPermissions()
                                .map((Function<ConfigLoader.ConfigMap, ConfigLoader.ConfigMap>) p -> {
                                    m.putAll(p);
                                    return m;
                                })
                ).subscribe(p -> extraConfig.putAll(p),
                        throwable -> DialogUtils.showErrorToast(context, throwable));
        // 注册资源
        if (context instanceof BaseActivity)
            ((BaseActivity) context).wrapDisposable(disposable);
    }

    /**
     * 设置商品默认数量
     *
     * @param defaultPrice 商品默认数量值
     */
    public void setDefaultPrice(double defaultPrice) {
        this.defaultPrice = defaultPrice;
        // Order type 1002 always gets 0, whatever value is passed in.
        if (orderTypeId == 1002) {
            this.defaultPrice = 0;
        }
    }

    /**
     * Each row is wrapped in a GoodsItem built on a HashMap copy, so edits do not reach the input
     * maps. The caller passes isScaned as multiBatch, so the batch chooser is only considered for
     * scanner input.
     */
    private void dispatchGoods(List<Map<String, String>> data, int wareId, boolean multiBatch, int ss_id, ItemsCallback callback) {
        List<GoodsItem> goods = new ArrayList<>();
        int multiChoose = 0;
        for (Map<String, String> goodsItem : data) {
            GoodsItem item = new GoodsItem(new HashMap<>(goodsItem));
            //序列号是否为空
            boolean isSnEmpty = BillUtils.isEmptyValue(item.getItem("\u5e8f\u5217\u53f7"));
            item.put("\u5e8f\u5217\u53f7\u7ba1\u7406ID", item.getItem("SN_Syb"));
            item.put("\u5355\u4f4d", item.getItem("\u5355\u4f4d\u540d\u79f0"));
            // Both tray flags come from the same field.
            item.setInTray(CommonUtils.isTrue(item.getItem("\u8d27\u4f4d\u7ba1\u7406")));
            item.setOutTray(CommonUtils.isTrue(item.getItem("\u8d27\u4f4d\u7ba1\u7406")));
            if (orderTypeId == 1002) {
                // For items needing strict serial handling, this gets "1" when a serial is present
                // and "" when it is not; otherwise it gets another field's value as a BigDecimal
                // string.
                item.put("\u6570\u91cf", BillUtils.requiresSerialStrict(item, orderTypeId) ? (isSnEmpty ? "" : "1") : CommonUtils.toBigDecimal(item.getItem("\u6362\u7b97\u7387")).toString());
                // When these two ID fields differ, the second ID and a name field are replaced by
                // the values of the first pair.
                if (CommonUtils.toInt(item.getItem("\u57fa\u672c\u5355\u4f4dID")) != CommonUtils.toInt(item.getItem("\u5355\u4f4dID"))) {
                    item.removeItem("\u5355\u4f4dID");
                    item.put("\u5355\u4f4d\u540d\u79f0", item.getItem("\u57fa\u672c\u5355\u4f4d\u540d\u79f0"));
                    item.put("\u5355\u4f4dID", item.getItem("\u57fa\u672c\u5355\u4f4dID"));
                }
            } else {
                //设置商品默认数量
                double retval = !BillUtils.requiresSerialStrict(item, orderTypeId) ? item.getTotal() > 0.0 ? item.getTotal() : defaultPrice : 0.0;
                if (BillUtils.isPrepayType(orderTypeId)) {
                    item.setQuantity(defaultPrice);
                } else {
                    item.setQuantity(retval);
                }
            }
            //可选批次
            if (multiBatch && item.isSelectable(orderTypeId, 0,
                    extraConfig.get("\u9500\u552e\u7acb\u8d26\u65b9\u5f0f").booleanValue(), orderTypeId)) {
                // A strict-serial item that already has a serial skips the chooser and is added
                // directly.
                if (isSnEmpty || !BillUtils.requiresSerialStrict(item, orderTypeId)) {
                    //调用仓库的批次选择窗口
                    Intent intent = new Intent(context, BatchListChoose.class);
                    intent.putExtra("goodsid", CommonUtils.toInt(item.getItem("\u5546\u54c1ID")));
                    intent.putExtra("storeid", wareId);
                    intent.putExtra("isPDD", orderTypeId == 1002);
                    intent.putExtra("ordertypeid", orderTypeId);
                    intent.putExtra("ss_ID", ss_id);
                    intent.putExtra("item", new MapParcelable<>(item.getMap()));
                    // Items sent to the chooser are not added to goods; the callback receives only
                    // this count for them.
                    multiChoose++;
                    // From a BillActivity the chooser is started from fragment 1, so the result
                    // arrives at that fragment instead of the activity.
                    if (context instanceof BillActivity)
                        ((BillActivity) context).getFragment(1).startActivityForResult(intent, 0);
                    else
                        ((Activity) context).startActivityForResult(intent, 0);
                } else {
                    goods.add(item);
                }
            } else {
                goods.add(new GoodsItem((Map) item));
            }
        }
        // Called even when goods is empty.
        callback.onItemsSelected(goods, multiChoose);
    }

    /**
     * 从数据库加载条码匹配规则
     *
     * @return 条码匹配规则是否已加载
     */
    private Observable<Boolean> loadPriceRules() {
        // Query 185 is run with the user ID, and only its first row is used; an empty result makes
        // get(0) throw, which ends the scan in queryGoodsByBarcode's error toast.
        return loaded ? Observable.just(true) : service.querySqlDataWithParams(BaseApplication.getUID() + "/" + BaseApplication.getBookName(), 185, new ParamsRequestBody(BaseApplication.getUserID())).map((Function<SqlDataResponse, Boolean>) result -> {
            List<Map<String, String>> item = result.toMapList();
            String[] keywords = result.getKeywords();
            Map<String, String> rules = item.get(0);
            StringBuilder builder = new StringBuilder();
            int barcodeDigits = CommonUtils.toInt(rules.get("\u5546\u54c1\u6761\u7801\u4f4d\u6570"));
            String flag = rules.get("\u8bc6\u522b\u7801");
            int priceDigits = CommonUtils.toInt(rules.get(keywords[5]));
            int amountDigits = CommonUtils.toInt(rules.get("\u91d1\u989d\u4f4d\u6570"));
            if (CommonUtils.isTrue(rules.get("\u5546\u54c1\u6761\u7801\u5305\u542b\u8bc6\u522b\u7801"))) {
                // With flag "2" and 5 barcode, price and amount digits, the full pattern becomes
                // "(2\w{5})(\d{5})(\d{5})(.?)" here, or "2(\w{5})(\d{5})(\d{5})(.?)" in the other
                // branch, where the flag is left out of group 1.
                builder.append(String.format(Locale.CHINA, "(%s\\w{%d})", flag, barcodeDigits));
            } else {
                builder.append(flag).append(String.format(Locale.CHINA, "(\\w{%d})", barcodeDigits));
            }
            unitPriceMode = "单价计算法".equals(rules.get(keywords[0]));
            pricePattern = Pattern.compile(builder.append(String.format(Locale.CHINA, "(\\d{%d})", priceDigits))
                    .append(String.format(Locale.CHINA, "(\\d{%d})(.?)", amountDigits))
                    .toString());
            useSystemPriceRule = CommonUtils.isTrue(rules.get("\u79f0\u91cd\u5546\u54c1\u6309\u7cfb\u7edf\u89c4\u5219\u63d0\u53d6\u4ef7\u683c"));
            // Once this is set, later scans skip the query and reuse pricePattern.
            loaded = true;
            return loaded;
        });
    }

    /**
     * 扫描商品条码
     *
     * @param params   商品条码相关参数
     * @param isScaned 是否使用扫码枪
     */
    public void scanBarcode(List<Object> params, boolean isScaned) {
        if (!ready) {
            DialogUtils.showToast(context, "条码正在查询处理中,请稍后再试！");
            return;
        }
        // This class acts as its own callback, so a subclass's onItemsSelected receives the
        // results.
        scanBarcodeWithCallback(params, isScaned, this);
    }

    /**
     * 扫描商品
     *
     * @param params   商品条码相关参数
     * @param isScaned 是否使用扫码枪
     */
    public void scanBarcodeWithCallback(List<Object> params, boolean isScaned, ItemsCallback callback) {
        if (!ready) {
            DialogUtils.showToast(context, "条码正在查询处理中,请稍后再试！");
            return;
        }
        // params is positional: index 0 is the query ID, 1 the barcode, 3 the warehouse, 8 the
        // multi-ID flag and 9 ss_id.
        queryGoodsByBarcode(params, CommonUtils.toInt(params.get(3)), CommonUtils.toInt(params.get(9)), CommonUtils.isTrue(params.get(8)), isScaned, callback);
    }

    /**
     * Places a decimal point digits characters from the right: "00456" with 2 gives "004.56",
     * which is 4.56, and "5" with 2 gives ".5". A zero or negative result becomes "".
     */
    private String formatAmount(String parseAmount, int digits) {
        int validDigits = Math.min(digits, parseAmount.length());//小数位数不超过字符串长度
        String strAmount = String.format(Locale.CHINA, "%s.%s",
                parseAmount.substring(0, parseAmount.length() - validDigits),
                parseAmount.substring(parseAmount.length() - validDigits));
        BigDecimal itemData = CommonUtils.toScaledBigDecimal(strAmount, digits);
        return itemData.compareTo(BigDecimal.ZERO) <= 0 ? "" : itemData.toPlainString();
    }

    /**
     * 查询商品数据
     *
     * @param params   条码对应的查询参数
     * @param wareId   仓库ID
     * @param isScaned 是否是扫码枪录入数据
     */
    public void queryGoodsByBarcode(List<Object> params, final int wareId, int ss_id, boolean multiIds, boolean isScaned, ItemsCallback callback) {
        Disposable disposable = loadPriceRules().flatMap(c -> {
                    String itemData = null, price = null, amount = null;
                    Matcher matcher;
                    Object barItem = params.get(1);
                    // matches() needs the whole trimmed code to fit, e.g. "2123450012300456" gives
                    // 12345, 00123 and 00456 under the rule above.
                    if (pricePattern != null && barItem instanceof String
                            && (matcher = pricePattern.matcher(((String) barItem).trim())).matches()) {
                        // Mutates the caller's list, so the query sends the goods code in place of
                        // the full barcode.
                        params.set(1, matcher.group(1));
                        amount = formatAmount(matcher.group(3), BillUtils.decimalPlaces);
                        // A zero amount only warns; the lookup still runs, and with an empty
                        // amount no values are written to the rows.
                        if (amount.isEmpty()) DialogUtils.showToast(context, "电子秤金额不能为零！");
                        String formatStr = matcher.group(2);
                        // A zero or empty middle part gives count 1 and price equal to the amount
                        // only when the system rule is off; otherwise count and price stay null.
                        if (formatStr.isEmpty() || formatAmount(formatStr, unitPriceMode ? BillUtils.priceScale : BillUtils.scale).isEmpty()) {
                            if (!useSystemPriceRule) {//单价乘以数量等于金额，数量默认取一
                                itemData = "1";
                                price = amount;
                            }
                        } else {
                            if (unitPriceMode) {//单价计算法
                                itemData = formatAmount(formatStr, BillUtils.priceScale);
                                price = CommonUtils.formatMoneyDefault(CommonUtils.toBigDecimal(amount).divide(CommonUtils.toBigDecimal(itemData), BillUtils.scale, RoundingMode.HALF_UP));
                            } else {
                                price = formatAmount(formatStr, BillUtils.scale);
                                // E.g. amount 4.56 and price 1.23 with priceScale 3 give a count
                                // of 3.707.
                                itemData = CommonUtils.formatMoneyDefault(CommonUtils.toBigDecimal(amount).divide(CommonUtils.toBigDecimal(price), BillUtils.priceScale, RoundingMode.HALF_UP));
                            }
                        }
                    }
                    final String retAmount = amount, retNum = itemData, retPrice = price;
                    return service.querySqlDataWithParams(BaseApplication.getUID() + "/" + BaseApplication.getBookName(), CommonUtils.toInt(params.get(0)),
                            new ParamsRequestBody(params.subList(1, params.size()))).observeOn(Schedulers.io()).map((Function<SqlDataResponse, List<Map<String, String>>>) r -> {
                        List<Map<String, String>> data = new ArrayList<>();//存放顶级商品
                        final boolean isEmpty = BillUtils.isEmptyValue(retAmount);
                        List<Map<String, String>> item = r.toMapList();
                        for (Map<String, String> map : item) {
                            if (!isEmpty) {//电子秤条码写入金额、数量、单价
                                map.put("\u6761\u7801\u91d1\u989d", retAmount);
                                map.put("\u91d1\u989d", retAmount);
                                map.put("\u6570\u91cf", retNum);
                                // With the system rule on, no unit price is written; rows are
                                // flagged to use their retail price instead.
                                if (useSystemPriceRule) {
                                    map.put("useRetailPrice", "true");
                                } else {
                                    map.put("\u5355\u4ef7", retPrice);
                                }
                            }
                            if (CommonUtils.isTrue(map.get("IsTop"))) {
                                data.add(map);
                            }
                        }
                        // Rows flagged IsTop are preferred; if none are flagged, every row is
                        // returned.
                        return data.isEmpty() ? item : data;
                    });
                }).concatMap(Observable::fromIterable)
                .filter((Predicate<Map<String, String>>) t -> !Arrays.asList(7, 1002, 119).contains(orderTypeId) || !CommonUtils.isTrue(t.get("\u5546\u54c1\u5c5e\u6027")))
                .collectInto(new ArrayList<Map<String, String>>(), List::add)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (!data.isEmpty()) {
                        if (data.size() == 1)
                            dispatchGoods(data, wareId, isScaned, ss_id, callback);
                        else {//多商品选择
                            String[] item = new String[data.size()];
                            for (int index = 0; index < item.length; index++)
                                item[index] = BillUtils.concatAll(new Serializable[]{data.get(index).get("\u540d\u79f0"), '(', data.get(index).get("\u5355\u4f4d\u540d\u79f0"), ')'});
                            DialogUtils.showMultiChoiceDialog(context, item, (selected, confirmed) -> {
                                ListIterator<Map<String, String>> iterator = data.listIterator();
                                // Flags are walked in step with the rows; rows past the end of
                                // selected are kept, and if nothing is selected an empty list
                                // still goes to dispatchGoods.
                                for (int index = 0; index < selected.length && iterator.hasNext(); index++) {
                                    iterator.next();
                                    if (!selected[index]) iterator.remove();//删除未选择项
                                }
                                dispatchGoods(data, wareId, isScaned, ss_id, callback);
                            }, true);
                        }
                    } else {//没有找到商品
                        DialogUtils.showToast(context, "未找到符合的商品");
                        // The sound is skipped when multiIds is set; context is cast to
                        // BaseActivity without a check.
                        if (!multiIds) ((BaseActivity) context).playAudioSound();
                        // Callbacks must accept a null list here, whereas dispatchGoods always
                        // passes a list.
                        callback.onItemsSelected(null, 0);
                    }
                }, throwable -> DialogUtils.showErrorToast(context, throwable));
        // Registered only for a BaseActivity context; otherwise the subscription is not tracked
        // here.
        if (context instanceof BaseActivity)//注册资源
            ((BaseActivity) context).wrapDisposable(disposable);
    }
}
