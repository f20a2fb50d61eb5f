/*
 * Loads per-key flag maps from server queries and uses them to open the bill screen.
 * loadPermissions picks a query by key, turns each returned row into a name-to-boolean entry of a
 * ConfigMap, and stores that map in a static cache under the full key, so later loaders with the
 * same key skip the query until clearCache. Rows whose value is a positive number are also put
 * into the static numericValues map. launchBill chains three steps (scale settings into BillUtils,
 * the order type's flags, then optional defaults from stored user settings) before building and
 * starting the intent.
 */
package utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fensatra.t1fxzyb.activity.BaseActivity;
import com.fensatra.t1fxzyb.activity.BaseApplication;
import com.fensatra.t1fxzyb.activity.BillActivity;

import api.ParamsRequestBody;

import capture.DataLoader;

import entry.SqlDataResponse;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {

    /**
     * Shared by every instance. Keys include any appended typeId, so "order_type_conf3" and
     * "order_type_conf4" are cached separately.
     */
    private static final Map<String, Map<String, Boolean>> cache = new HashMap<>();

    /**
     * Keyed by row name plus typeId. Only values above zero are kept, and clearCache is the only
     * place entries are removed.
     */
    private static final Map<String, Double> numericValues = new HashMap<>();

    private WeakReference<Context> contextRef;
    private String key;
    private DataLoader client;
    /**
     * Sent as a query parameter for the order_type_conf and systemconfig keys, and appended to row
     * names in numericValues.
     */
    private int typeId;
    private ErrorCallback errorCallback;
    /**
     * Branches are tried in order. order_type_conf and systemconfig match through contains, so an
     * appended typeId still matches; the other keys must match exactly. A key that matches none
     * throws IllegalArgumentException when this is called, before any Observable exists. A null
     * key gets past the equals checks and fails at contains with a NullPointerException.
     */
    private io.reactivex.Observable<ConfigMap> loadPermissions() {
        // The cache is checked when the Observable is built, not when it is subscribed. A hit
        // returns a copy, but the first load hands out the same map it stores in the cache.
        if (cache.get(key) != null) {
            return io.reactivex.Observable.just(new ConfigMap(cache.get(key)));
        }
        if ("model".equals(key)) {
            return client.querySqlDataWithParams(BaseApplication.getUID() +  "/" +
                    BaseApplication.getBookName(), 85, new ParamsRequestBody(BaseApplication.getUserID()))
                    .map(new Function<SqlDataResponse, ConfigMap>() {
                        @Override
                        public ConfigMap apply(SqlDataResponse sqlData) throws Exception {
                            ConfigMap permissions = new ConfigMap();
                            List<Map<String, String>> data = sqlData.toMapList();
                            for (Map map : data) {
                                permissions.put((String) map.get("QXCode"),
                                        CommonUtils.isTrue(map.get("QXValue")));
                            }
                            cache.put(key, permissions);
                            return permissions;
                        }
                    });
        } else if ("ordergoods".equals(key)) {
            return client.querySqlDataWithParams(BaseApplication.getUID() + "/" +
                    BaseApplication.getBookName(), 81, new ParamsRequestBody(BaseApplication.getUserID()))
                    .map(new Function<SqlDataResponse, ConfigMap>() {
                        @Override
                        public ConfigMap apply(SqlDataResponse sqlData) throws Exception {
                            ConfigMap permissions = new ConfigMap();
                            List<Map<String, String>> data = sqlData.toMapList();
                            for (Map map : data) {
                                permissions.put((String) map.get("权限项"),
                                        CommonUtils.isTrue(map.get("权限")));
                            }
                            cache.put(key, permissions);
                            return permissions;
                        }
                    });
        } else if ("price_tracked".equals(key)) {
            // Query 140 runs twice with the codes "00010" and "00017". zip waits for both
            // responses, and ResponseMerger combines them into one response before the rows are
            // mapped.
            io.reactivex.Observable<SqlDataResponse> observable1 = client.querySqlDataWithParams(BaseApplication.getUID()
                            + "/" + BaseApplication.getBookName(), 140,
                    new ParamsRequestBody(20, 0, "", "00010",
                            BaseApplication.getUserID()));

            io.reactivex.Observable<SqlDataResponse> observable2 = client.querySqlDataWithParams(BaseApplication.getUID()
                            + "/" + BaseApplication.getBookName(), 140,
                    new ParamsRequestBody(20, 0, "", "00017",
                            BaseApplication.getUserID()));
            return io.reactivex.Observable.zip(observable1, observable2, ResponseMerger.INSTANCE)
                    .map(new Function<SqlDataResponse, ConfigMap>() {
                        @Override
                        public ConfigMap apply(SqlDataResponse sqlData) throws Exception {
                            ConfigMap permissions = new ConfigMap();
                            List<Map<String, String>> data = sqlData.toMapList();
                            for (Map map : data) {
                                permissions.put((String) map.get("权限名称"),
                                        CommonUtils.isTrue(map.get("权限值")));
                            }
                            cache.put(key, permissions);
                            return permissions;
                        }
                    });
        } else if (key.contains("order_type_conf")) {
            return client.querySqlDataWithParams(BaseApplication.getUID() +  "/" +
                            BaseApplication.getBookName(), 95,
                    new ParamsRequestBody(typeId, BaseApplication.getUserID()))
                    .map(new Function<SqlDataResponse, ConfigMap>() {
                        @Override
                        public ConfigMap apply(SqlDataResponse sqlData) throws Exception {
                            ConfigMap permissions = new ConfigMap();
                            List<Map<String, String>> data = sqlData.toMapList();
                            for (Map map : data) {
                                permissions.put((String) map.get("权限项"), CommonUtils.isTrue(map.get("权限")));
                                // For a row named A with value "2" under typeId 5, numericValues
                                // gets "A5" → 2.0, and the same row also gets its boolean entry A.
                                if (CommonUtils.toBigDecimal(map.get("值")).doubleValue() > 0) {
                                    numericValues.put((String) map.get("权限项") + typeId, CommonUtils.toBigDecimal(map.get("值")).doubleValue());
                                }
                            }
                            cache.put(key, permissions);
                            return permissions;
                        }
                    });
        } else if (key.contains("systemconfig")) {
            return client.querySqlDataWithParams(BaseApplication.getUID() +  "/" +
                            BaseApplication.getBookName(), 97,
                    new ParamsRequestBody(BaseApplication.getUserID(), typeId))
                    .map(new Function<SqlDataResponse, ConfigMap>() {
                        @Override
                        public ConfigMap apply(SqlDataResponse sqlData) throws Exception {
                            ConfigMap permissions = new ConfigMap();
                            List<Map<String, String>> data = sqlData.toMapList();
                            for (Map map : data) {
                                // In this branch the name comes from 内容, and the single 值 column
                                // feeds both the boolean flag and the stored number.
                                permissions.put((String) map.get("内容"), CommonUtils.isTrue(map.get("值")));
                                if (CommonUtils.toBigDecimal(map.get("值")).doubleValue() > 0) {
                                    numericValues.put((String) map.get("内容") + typeId, CommonUtils.toBigDecimal(map.get("值")).doubleValue());
                                }
                            }
                            cache.put(key, permissions);
                            return permissions;
                        }
                    });
        } else if ("System_Demail".equals(key)) {
            return client.querySqlDataWithParams(BaseApplication.getUID() +  "/" +
                            BaseApplication.getBookName(), 78,
                    new ParamsRequestBody(BaseApplication.getUserID()))
                    .map(new Function<SqlDataResponse, ConfigMap>() {
                        @Override
                        public ConfigMap apply(SqlDataResponse sqlData) throws Exception {
                            // This key is never cached, so every load repeats the query. Rows are
                            // read by position, so fewer than six rows throws
                            // IndexOutOfBoundsException into the error path, and the last row
                            // always feeds amountScale. The result is an empty ConfigMap, so the
                            // useful output is the BillUtils fields.
                            List<Map<String, String>> data = sqlData.toMapList();
                            BillUtils.scale = CommonUtils.toInt(data.get(0).get("小数位数"));
                            BillUtils.pendingCounter = CommonUtils.toInt(data.get(1).get("小数位数"));
                            BillUtils.discountScale = CommonUtils.toInt(data.get(2).get("小数位数"));
                            BillUtils.decimalPlaces = CommonUtils.toInt(data.get(3).get("小数位数"));
                            BillUtils.priceScale = CommonUtils.toInt(data.get(4).get("小数位数"));
                            BillUtils.discountScale = CommonUtils.toInt(data.get(5).get("小数位数"));
                            BillUtils.amountScale = CommonUtils.toInt(data.get(data.size() - 1).get("小数位数"));
                            return new ConfigMap();
                        }
                    });
        }
        // Reached only when none of the key branches matched.
        throw new IllegalArgumentException("not support key " + key);
    }

    /**
     * After this call, the next load of any key queries the server again, and numericValues stays
     * empty until rows with positive values arrive.
     */
    public static void clearCache() {
        cache.clear();
        numericValues.clear();
    }

    /**
     * Returns the live static map, not a copy, so callers see later additions and clears.
     */
    public static Map<String, Double> getNumericValues() {
        return numericValues;
    }

    /**
     * The whole chain runs asynchronously. Any error (the missing 录入 permission, bad JSON in the
     * defaults, a failed query) ends in an error toast and no activity start.
     */
    public static void launchBill(Context context, int typeId, String typeName, Bundle params) {
        io.reactivex.disposables.Disposable disposable = new ConfigLoader(context, "System_Demail")
                .getPermissions()
                .flatMap((Function) ((Function<ConfigMap, ObservableSource>) permissions -> {
                    // 获取是否有该单的权限
                    ConfigLoader conf = new ConfigLoader(context, "order_type_conf");
                    // setTypeId appends to the key, so typeId 7 caches under "order_type_conf7",
                    // one entry per order type.
                    conf.setTypeId(typeId);
                    return conf.getPermissions().map(new CompositeFunction(permissions));
                }))
                .flatMap((Function) ((Function<ConfigMap, ObservableSource>) permissions -> {
                    // 和默认设置
                    Boolean hasPermission = permissions.get("录入");
                    if (!hasPermission) {
                        // 没有权限
                        throw new IllegalArgumentException("你没有权限执行该行为");
                    }
                    // The defaults are a JSON string stored under "defultset". An empty string
                    // skips the defaults query and passes an empty list downstream.
                    String defaultSetStr = PreferenceHelper.getUserValue(context, "defultset", "");
                    if (!defaultSetStr.isEmpty()) {
                        return io.reactivex.Observable.just(defaultSetStr)
                                .flatMap((Function) ((Function<String, ObservableSource>) defaultSet -> {
                                    JSONObject jsonObject = new JSONObject(defaultSet);
                                    List<Integer> args = new ArrayList<>();
                                    String[] ids = new String[] {"handin", "depart", "customer",
                                            "purchase", "outstore", "instore", "payaccount",
                                            "inaccount"};
                                    // Builds eight ids in this fixed order and then adds the user
                                    // id, as the parameters for query 99. With only
                                    // {"customer":"x","customerid":"12"}, args is
                                    // [-1,-1,12,-1,-1,-1,-1,-1,userId].
                                    for (int i = 0; i < ids.length; ++i) {
                                        String key = ids[i];
                                        if (!jsonObject.has(key)
                                                || CommonUtils.toInt(jsonObject.getString(key + "id")) <= 0) {
                                            args.add(-1);
                                            continue;
                                        }
                                        args.add(jsonObject.getInt(key
                                                + "id"));
                                    }
                                    args.add(BaseApplication.getUserID());
                                    // Uses provider type 0, while loaders built by the
                                    // constructors use type 1.
                                    DataLoader loader = DataProviderFactory.createDataProvider(context, 0);
                                    return loader.querySqlDataWithParams(BaseApplication.getUID() +  "/" +
                                                    BaseApplication.getBookName(), 99,
                                            new ParamsRequestBody(args))
                                            .map((Function<SqlDataResponse, List>) SqlDataResponse::toMapList);
                                }));
                    } else {
                        return io.reactivex.Observable.just(Collections.emptyList());
                    }
                }))
                .subscribe((Consumer<List>) list -> {
                    Intent intent = new Intent(context, BillActivity.class);
                    intent.putExtra("ordertypeid", typeId);
                    intent.putExtra("ordertypename", typeName);
                    // Rows 0 and 2 to 5 are read by position, so a non-empty result needs at least
                    // six rows. A missing JSON key throws JSONException, which is caught: later
                    // fields stay unset, but the list is still attached to the intent.
                    if (!list.isEmpty()) {
                        Map<String, Object> billCommon = (Map<String, Object>) list.get(0);
                        String defaultSetStr = PreferenceHelper.getUserValue(context, "defultset", "");
                        try {
                            JSONObject defaultSetVal = new JSONObject(defaultSetStr);
                            // The settlement goes first: "phone" is saved only with a default 经手人.
                            Map<String, Object> saleBase = (Map<String, Object>) list.get(2);
                            saleBase.put("settleid", defaultSetVal.optString("settleid"));
                            saleBase.put("settle", defaultSetVal.optString("settle"));
                            if (defaultSetVal.has("phone")) {
                                billCommon.put("phone", defaultSetVal.getString("phone"));
                                billCommon.put("tel", defaultSetVal.getString("tel"));
                            }
                            saleBase.put("add", defaultSetVal.getString("customeradd"));
                            saleBase.put("code", defaultSetVal.getString("customercode"));
                            Map<String, Object> consumerBase = (Map<String, Object>) list.get(3);
                            consumerBase.put("add", defaultSetVal.getString("purchaseadd"));
                            consumerBase.put("code", defaultSetVal.getString("purchasecode"));
                            Map<String, Object> inStore = (Map<String, Object>) list.get(4);
                            inStore.put("outTray", defaultSetVal.getString("out_hw"));
                            Map<String, Object> outStore = (Map<String, Object>) list.get(5);
                            outStore.put("inTray", defaultSetVal.getString("in_hw"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        intent.putExtra("defultset", new ListParcelable<Map<String, Object>>(list));
                    }
                    // These extras are added after the ones above, so a key in params replaces a
                    // same-named extra such as ordertypeid.
                    if (params != null) {
                        intent.putExtras(params);
                    }
                    // Keeps the final extras, including any from params, in BillUtils before the
                    // activity starts.
                    BillUtils.pendingBundle = intent.getExtras();
                    context.startActivity(intent);
                }, (Consumer<Throwable>) throwable -> DialogUtils.showErrorToast(context, throwable));
        // The subscription is handed to the activity only when context is a BaseActivity;
        // otherwise nothing else holds the disposable.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).wrapDisposable(disposable);
        }
    }

    /**
     * Holds the context weakly, so the toast in load may receive null once the context is gone.
     * The client uses provider type 1.
     */
    public ConfigLoader(Context context, String key) {
        contextRef = new WeakReference<>(context);
        this.key = key;
        client = DataProviderFactory.createDataProvider(context, 1);
    }

    /**
     * Appends typeId to a non-null key, so ("systemconfig", 2) gives "systemconfig2". A null key
     * stays null.
     */
    public ConfigLoader(Context context, String key, int typeId) {
        contextRef = new WeakReference<>(context);
        this.typeId = typeId;
        if (key != null) {
            this.key = key + typeId;
        }
        client = DataProviderFactory.createDataProvider(context, 1);
    }

    // Copies all entries of the source map into the target map.
    static ConfigMap access$1200(ConfigMap source, ConfigMap target) {
        target.putAll(source);
        return target;
    }

    // Appends the rows of the second response to the first one.
    static SqlDataResponse access$1300(SqlDataResponse response, SqlDataResponse other) {
        response.toMapList().addAll(other.toMapList());
        return response;
    }

    /**
     * Each call appends again: setTypeId(3) then setTypeId(4) on key "x" gives "x34", while typeId
     * keeps only 4. Returns this for chaining.
     */
    public ConfigLoader setTypeId(int typeId) {
        this.typeId = typeId;
        if (key != null) {
            this.key += typeId;
        }
        return this;
    }

    /**
     * Affects only Observables built after this call, so set it before getPermissions or load.
     */
    public void setClient(DataLoader client) {
        this.client = client;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Subscribes immediately. Errors go to errorCallback with only the message when one is set,
     * and to a toast otherwise.
     */
    public void load(PermissionCallback callback) {
        io.reactivex.disposables.Disposable disposable = loadPermissions()
                .subscribe((Consumer<ConfigMap>) callback::onLoaded, (Consumer<Throwable>) throwable -> {
                    ErrorCallback currentCallback = errorCallback;
                    if (currentCallback != null) {
                        currentCallback.onError(throwable.getMessage());
                    } else {
                        DialogUtils.showErrorToast(contextRef.get(), throwable);
                    }
                });
        Context context = contextRef.get();
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).wrapDisposable(disposable);
        }
    }

    /**
     * Returns the unsubscribed Observable from loadPermissions, so the caller must subscribe. An
     * unsupported key throws here, not in the stream.
     */
    public io.reactivex.Observable<ConfigMap> getPermissions() {
        return loadPermissions();
    }

    /**
     * get passes every lookup, including a missing key, through CommonUtils.isTrue, so the result
     * is whatever isTrue gives for the stored value or for null.
     */
    public static final class ConfigMap extends HashMap<String, Boolean> {
        public ConfigMap() {
            super();
        }

        /**
         * Used on cache hits; the HashMap copy constructor gives the caller its own map.
         */
        ConfigMap(Map<? extends String, ? extends Boolean> m) {
            super(m);
        }

        @Override
        public Boolean get(Object key) {
            return CommonUtils.isTrue(super.get(key));
        }
    }

    public interface PermissionCallback {
        void onLoaded(ConfigMap permissions);
    }

    public interface ErrorCallback {
        void onError(String message);
    }
}
