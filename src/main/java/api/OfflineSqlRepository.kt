/*
 * Serves the app's data requests from a local SQLite file whenever a matching string resource
 * exists, and otherwise hands them to the inherited ApiViewModel behaviour. A request id selects a
 * SQL text from a resource named "bs<id>" or "menu<id>". buildSqlArgs turns the request's indexed
 * params into the positional arguments that text expects. queryLocalData then runs it through
 * querySql, or through queryPrices for price ids, and checkLoginResult adjusts id 71 results. Bill
 * writes go through postBillData to helper's updateBill or markSubmitted. initialize must run
 * first because helper is lateinit, and the download broadcast can replace helper at any time.
 */
package api

import utils.BillUtils
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.calc.OrderDbHelper
import app.calc.OrderSummary
import capture.DataCallback
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseApplication
import entry.BaseResponse
import entry.BillResponse
import entry.Result
import entry.SqlDataResponse
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import unnamed.toWarp
import utils.CommonUtils
import utils.PriceResolver
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * View-model whose overrides answer queries, bill posts and login lookups from the offline
 * database; ids without a matching SQL resource fall back to the superclass.
 */
class OfflineSqlRepository : ApiViewModel() {
    /**
     * Helper bound to the file BaseApplication.getFile() returns. It is set by initialize and
     * replaced by downloadReceiver, so every method reads the property at call time instead of
     * keeping its own reference.
     */
    lateinit var helper : OrderDbHelper

    /**
     * Reacts to the local "com.t1fx.download" broadcast by closing the current helper and building
     * a new one on whatever file BaseApplication.getFile() returns at that moment.
     */
    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.t1fx.download") {
                // The swap is queued on Schedulers.single(), which is also the subscribe scheduler
                // that every query and post method below hands to dispatchThread.
                Schedulers.single().scheduleDirect {
                    // use closes the old helper after the block, even if the block throws; the
                    // block itself only logs.
                    helper.use {
                        Log.e("sqlite", "db file release")
                    }
                    // The replacement is built from the view-model's context, not from the
                    // receiver's context parameter.
                    helper = OrderDbHelper(this@OfflineSqlRepository.context, BaseApplication.getFile())
                }
            }
        }
    }

    /**
     * Must run before any query or post, since helper is lateinit and reading it earlier throws;
     * the receiver registered here is removed again in onCleared.
     */
    fun initialize(context: Context) {
        helper = OrderDbHelper(context, BaseApplication.getFile())
        LocalBroadcastManager.getInstance(context).registerReceiver(downloadReceiver, IntentFilter("com.t1fx.download"))
    }

    override fun onCleared() {
        super.onCleared()
        // Pairs with the registration in initialize so that the receiver stops swapping helper
        // once the view-model is cleared.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadReceiver)
    }

    /**
     * 分页查询离线数据固定返回20条
     * @param page 页数 从1开始
     */
    private fun pageOffset(page : Any?) : String {
        // Pages are 1-based with 20 rows each. Page 3 gives (3 - 1) * 20 = 40 and page 1 gives 0.
        // Page 0 gives -20, which the check below clamps to "0".
        val res = (CommonUtils.toInt(page) - 1) * 20
        return if (res < 0) {
            "0"
        } else {
            res.toString()
        }
    }

    /**
     * Runs the R.string.ztlist SQL with no arguments; resID -1 keeps queryLocalData out of the
     * price and login branches, and uid and tel are not used.
     */
    override fun querySqlData(uid: String, tel: String): Observable<SqlDataResponse> {
        return dispatchThread(Observable.just(uid).map { _ : String ->
            val sql = context.getString(R.string.ztlist)
            val args = ParamsRequestBody()
            queryLocalData(sql, -1, args, emptyList())
        }, subscribe = Schedulers.single())
    }

    override fun querySqlDataWithParams(uid: String, callNo: Int, params: ParamsRequestBody):
        Observable<SqlDataResponse> {
        // The SQL is resolved before the stream is built, so ids without a resource are passed to
        // the superclass unchanged.
        val (sql, isGroupRequest) = resolveStringResource(callNo, params)
        if (sql == null) {
            return super.querySqlDataWithParams(uid, callNo, params)
        }
        return dispatchThread(Observable.just(callNo).map { _ : Int ->
            if (BaseApplication.getFile() == null || !BaseApplication.getFile().exists()) {
                throw IllegalStateException("未发现离线数据，请重新下载!")
            }
            // Arguments are built from the same isGroupRequest flag that chose the bs or menu
            // text, so their count matches that text's placeholders.
            val args = buildSqlArgs(callNo, params, isGroupRequest)
            queryLocalData(sql, callNo, params, args)
        }, subscribe = Schedulers.single())
    }

    override fun requestInternal(callback: DataCallback, silent: Boolean,
                                  id: Int, params: ParamsRequestBody): Disposable {
        // The key joins params' string form with the id, so two requests count as the same only
        // when both parts match.
        val subject = "$params#$id"
        val req = getDisposables()[subject]
        val dataCallback = createCallback(callback, silent, subject)

        // If an earlier request with this key is still running and carries this signature, the new
        // callback is appended to that observer and no second query starts; every caller then gets
        // the one result.
        req?.let {
            if (req is LinkedLambdaObserver<*> && !(req as LinkedLambdaObserver<SqlDataResponse>).isDisposed() // 本次请求未结束
            && (req as LinkedLambdaObserver<SqlDataResponse>).getSigner() == subject) { // 符合签名
                (req as LinkedLambdaObserver<SqlDataResponse>).append(dataCallback) // 追加回调
                return req as Disposable
            }
        }

        // Otherwise a fresh query is subscribed and stored under the key, replacing any finished
        // entry left there.
        querySqlDataWithParams(callNo = id, params = params).subscribe(dataCallback)
        getDisposables().put(subject, dataCallback)
        return dataCallback
    }

    private fun executeSqlOperator(bundle: Bundle) : JsonObject {
        // Every write carries the current user id, whichever branch runs.
        bundle.putInt("userid", BaseApplication.getUserID())
        val res : JsonObject
        // A truthy "delete" entry turns the call into markSubmitted for the order; anything else
        // saves the whole bundle through updateBill.
        if (CommonUtils.isTrue(bundle.get("delete"))) {
            // When s_ID is absent it is filled with the negated value CommonUtils.toInt returns
            // for the 单据ID string.
            if (bundle.get("s_ID") == null) {
                bundle.putInt("s_ID", -CommonUtils.toInt(bundle.getString("单据ID")))
            }
            val resCode = helper.markSubmitted(BillUtils.toStringOrEmpty(bundle["orderid"]), BillUtils.toStringOrEmpty(bundle["s_ID"]), true,
                "", "")
            val resp = run {
                var res = 0
                // success becomes 1 only when markSubmitted returned true and s_ID parses to a
                // positive number; every other outcome gives 0, while the Result text is set the
                // same way in both cases.
                if (resCode) {
                    val s_ID = BillUtils.toStringOrEmpty(bundle["s_ID"])
                    res = if (s_ID.toInt() > 0) {
                        1
                    } else {
                        0
                    }
                }
                val successStatus = res
                BaseResponse().also {
                    it.success = successStatus
                    it.isSuccess = successStatus
                    it.Result = "删除成功"
                }
            }
            // Gson serialises the response and JsonParser reads it back, giving the JsonObject
            // that postBillData emits.
            res = JsonParser().parse(Gson().toJson(resp)).asJsonObject
        } else {
            Log.i("data operator", OrderSummary.create(bundle).toString())
            // updateBill's return value, converted with toInt, becomes the response code; missing
            // orderno or GUID entries fall back to empty strings through getString's default.
            val result = helper.updateBill(bundle).toInt()
            val resp = buildBillResponse(
                result,
                bundle.getString("orderno", ""),
                bundle.getString("GUID", ""))
            res = JsonParser().parse(Gson().toJson(resp)).asJsonObject
        }
        return res
    }

    /**
     * Packs one saved bill into a BillResponse. result fills both the outer code and a field
     * inside Result, guid and orderNo identify the bill, and the remaining numbers and the message
     * are fixed.
     */
    private fun buildBillResponse(result: Int, orderNo : String, guid : String) : BillResponse {
        return BillResponse(result, Result(guid, "单据保存成功", 1, result, 0, orderNo, 0), 1, null)
    }

    /**
     * executeSqlOperator runs inside map, so any exception it throws reaches subscribers as a
     * stream error instead of escaping the caller.
     */
    override fun postBillData(uid : String, params : BundleRequestBody) : Observable<JsonObject> {
        return dispatchThread(Observable.just(params.bundle).map { bundle : Bundle ->
            executeSqlOperator(bundle)
        }, subscribe = Schedulers.single())
    }

    /**
     * Looks the account up with the R.string.password SQL, binding id and pcd in that order; resID
     * -1 means checkLoginResult returns the result as is, uid only seeds the stream, and pwd is
     * not used.
     */
    override fun register(uid: String, pwd: String, pcd: String, id: String): Observable<BaseResponse> {
        val req =
            Observable.just(uid).map { _ : String ->
                queryLocalData(
                    context.getString(R.string.password),
                    -1, ParamsRequestBody(),
                    listOf(id, pcd.normalizeValue())
                )
            }.map<BaseResponse> { it }
        return dispatchThread(req, subscribe = Schedulers.single())
    }

    private fun queryLocalData(sql : String, resID: Int,
                               paramsRequestBody: ParamsRequestBody, args : List<String>) : SqlDataResponse {
        val json : SqlDataResponse
        // Ids 94, 186 and 141 ignore sql and args and go to queryPrices with the raw request
        // params, nulls replaced by empty strings; all other ids run sql with args.
        if (resID in intArrayOf(94, 186, 141)) {
            json = queryPrices(resID, paramsRequestBody.params.map { it ?: "" }.toTypedArray())
        } else {
            json = querySql(sql, args)
        }
        // Every result passes through checkLoginResult, which changes only id 71.
        return checkLoginResult(resID, json, paramsRequestBody)
    }

    /**
     * Turns the id 71 lookup into a login verdict. If a row came back and its column 1 equals
     * params[1], column 6 of that row is replaced and both success flags are set to 1. Otherwise
     * Result carries a wrong-password message, or an unknown-user message when no row came back.
     */
    private fun checkLoginResult(resID: Int, json : SqlDataResponse, paramsRequestBody: ParamsRequestBody) : SqlDataResponse {
        var res = json
        if (71 == resID) {
            if (res.data.isNotEmpty()) {
                // Compares string forms exactly, after normalizeValue; a null params[1] becomes
                // "null" and matches only that text.
                val pwd = paramsRequestBody[1].toString().normalizeValue()
                if (pwd == res.data[0][1]) {
                    // The data list and the first row are rebuilt as mutable copies, so the lists
                    // inside json are not written to. The row needs at least 7 columns or the
                    // write throws IndexOutOfBoundsException.
                    res = res.copy(data = res.data.toMutableList().also {
                        it[0] = (it[0]).toMutableList().also {
                            it[6] = "登录成功"
                        }
                    })
                    res.success = 1
                    res.isSuccess = 1
                } else {
                    // On a mismatch only Result changes, and it is set on the response passed in
                    // rather than on a copy.
                    res.Result = "密码错误"
                }
            } else {
                // An empty result is copied before Result is set, so the object from querySql
                // keeps its own Result.
                res = res.copy()
                res.Result = "用户不存在"
            }
        }
        return res
    }

    /**
     * Maps a request's indexed params to the positional arguments of the SQL text for resID. Each
     * case must add exactly as many values, in the same order, as that text has placeholders,
     * which is why one param is often added several times. Some values are lowercased with
     * Locale.CHINA, some are passed to concatAll between two '%' characters, and paged queries end
     * with pageOffset of their page param.
     */
    private fun buildSqlArgs(resID: Int, args: ParamsRequestBody, isGroupRequest: Boolean): List<String> {
        // 60 61 62 63 64 特殊处理 根据不同的参数0或2切换不同id获取字符串内容
        val params = ArrayList<String>(16)
        // Initial capacity only; several cases add more than 16 values.
        when (resID) {
            57 -> {
                params.add(BillUtils.toStringOrEmpty(args[2]))
            }
            // params[0] is bound four times, then params[2], for 5 arguments.
            58 -> {
                params.add(BillUtils.toStringOrEmpty(args[0]))
                params.add(BillUtils.toStringOrEmpty(args[0]))
                params.add(BillUtils.toStringOrEmpty(args[0]))
                params.add(BillUtils.toStringOrEmpty(args[0]))
                params.add(BillUtils.toStringOrEmpty(args[2]))
            }
            // Binds only params[0], lowercased; the password is compared afterwards by
            // checkLoginResult, not in SQL.
            71 ->
                params.add(BillUtils.toStringOrEmpty(args[0]).lowercase(Locale.CHINA))
            // 21 arguments in all; the last is the row offset for the page number in params[11].
            72 -> {
                params.add(BillUtils.toStringOrEmpty(args[2]))
                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[9]), '%')))
                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[9]), '%')))
                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[9]), '%')))
                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[12]), '%')))
                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[12]), '%')))

                params.add(BillUtils.toStringOrEmpty(args[0]))
                params.add(BillUtils.toStringOrEmpty(args[0]))

                params.add(BillUtils.toStringOrEmpty(args[1]))
                params.add(BillUtils.toStringOrEmpty(args[1]))

                params.add(BillUtils.toStringOrEmpty(args[6]))
                params.add(BillUtils.toStringOrEmpty(args[6]))
                params.add(BillUtils.toStringOrEmpty(args[6]))

                params.add(BillUtils.toStringOrEmpty(args[5]))
                params.add(BillUtils.toStringOrEmpty(args[5]))

                params.add(BillUtils.toStringOrEmpty(args[4]))
                params.add(BillUtils.toStringOrEmpty(args[4]))

                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[3]), '%')))

                params.add(BillUtils.toStringOrEmpty(args[8]))

                params.add(BillUtils.toStringOrEmpty(args[15]).lowercase(Locale.CHINA))

                params.add(pageOffset(args[11]))
            }
            // 14 arguments: lowercased pairs, two '%'-wrapped copies of params[8], and the offset
            // for the page in params[1] last.
            109 -> {
                params.add(BillUtils.toStringOrEmpty(args[2]).lowercase(Locale.CHINA))
                params.add(BillUtils.toStringOrEmpty(args[2]).lowercase(Locale.CHINA))

                params.add(BillUtils.toStringOrEmpty(args[3]).lowercase(Locale.CHINA))
                params.add(BillUtils.toStringOrEmpty(args[3]).lowercase(Locale.CHINA))

                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[4]), '%')))

                params.add(BillUtils.toStringOrEmpty(args[5]).lowercase(Locale.CHINA))
                params.add(BillUtils.toStringOrEmpty(args[5]).lowercase(Locale.CHINA))

                params.add(BillUtils.toStringOrEmpty(args[6]).lowercase(Locale.CHINA))
                params.add(BillUtils.toStringOrEmpty(args[6]).lowercase(Locale.CHINA))

                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[8]), '%')))
                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[8]), '%')))

                params.add(BillUtils.toStringOrEmpty(args[9]).lowercase(Locale.CHINA))

                params.add(BillUtils.toStringOrEmpty(args[11]).lowercase(Locale.CHINA))

                params.add(pageOffset(args[1]))
            }
            110 -> {
                params.add(BillUtils.toStringOrEmpty(args[0]))

                params.add(BillUtils.toStringOrEmpty(args[2]))

                params.add(BillUtils.toStringOrEmpty(args[1]))
                params.add(BillUtils.toStringOrEmpty(args[1]))

                params.add(BillUtils.toStringOrEmpty(args[6]))
                params.add(BillUtils.toStringOrEmpty(args[6]))

                params.add(BillUtils.toStringOrEmpty(args[7]))

                params.add(pageOffset(args[4]))
            }
            // 8 arguments: params[3] four times in '%' form, params[4] twice, then the offset for
            // the page in params[1].
            10 -> {
                params.add(BillUtils.toStringOrEmpty(args[2]))

                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[3]), '%')))
                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[3]), '%')))
                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[3]), '%')))
                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[3]), '%')))

                params.add(BillUtils.toStringOrEmpty(args[4]))
                params.add(BillUtils.toStringOrEmpty(args[4]))

                params.add(pageOffset(args[1]))
            }
            // The same layout as case 10 without the params[4] pair, giving 6 arguments.
            12 -> {
                params.add(BillUtils.toStringOrEmpty(args[2]))

                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[3]), '%')))
                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[3]), '%')))
                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[3]), '%')))
                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[3]), '%')))

                params.add(pageOffset(args[1]))
            }
            // 15 arguments with no page offset; params[2], params[7] and params[0] each appear
            // more than once.
            80 -> {
                params.add(BillUtils.toStringOrEmpty(args[2]))
                params.add(BillUtils.toStringOrEmpty(args[2]))

                params.add(BillUtils.toStringOrEmpty(args[9]))

                params.add(BillUtils.toStringOrEmpty(args[7]))

                params.add(BillUtils.toStringOrEmpty(args[0]))

                params.add(BillUtils.toStringOrEmpty(args[8]))
                params.add(BillUtils.toStringOrEmpty(args[8]))

                params.add(BillUtils.toStringOrEmpty(args[2]))
                params.add(BillUtils.toStringOrEmpty(args[2]))

                params.add(BillUtils.toStringOrEmpty(args[7]))

                params.add(BillUtils.toStringOrEmpty(args[0]))

                params.add(BillUtils.toStringOrEmpty(args[5]))
                params.add(BillUtils.toStringOrEmpty(args[5]))

                params.add(BillUtils.toStringOrEmpty(args[6]))

                params.add(BillUtils.toStringOrEmpty(args[7]))
            }
            83 -> {
                params.add(BillUtils.toStringOrEmpty(args[0]).lowercase(Locale.CHINA))
                params.add(BillUtils.toStringOrEmpty(args[1]).lowercase(Locale.CHINA))
                params.add(BillUtils.toStringOrEmpty(args[2]).lowercase(Locale.CHINA))
            }
            104 -> {
                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[0]), '%')))
            }
            107 -> {
                params.add(BillUtils.toStringOrEmpty(args[2]).lowercase(Locale.CHINA))
                params.add(BillUtils.toStringOrEmpty(args[3]).lowercase(Locale.CHINA))

                params.add(pageOffset(args[1]))
            }
            // 13 arguments; params[5] is bound before params[4], and params[1] comes last.
            164 -> {
                params.add(BillUtils.toStringOrEmpty(args[0]))

                params.add(BillUtils.toStringOrEmpty(args[2]))
                params.add(BillUtils.toStringOrEmpty(args[2]))

                params.add(BillUtils.toStringOrEmpty(args[3]))
                params.add(BillUtils.toStringOrEmpty(args[3]))

                params.add(BillUtils.toStringOrEmpty(args[5]))
                params.add(BillUtils.toStringOrEmpty(args[4]))

                params.add(BillUtils.toStringOrEmpty(args[6]))
                params.add(BillUtils.toStringOrEmpty(args[7]))
                params.add(BillUtils.toStringOrEmpty(args[8]))
                params.add(BillUtils.toStringOrEmpty(args[9]))
                params.add(BillUtils.toStringOrEmpty(args[10]))
                params.add(BillUtils.toStringOrEmpty(args[11]))

                params.add(BillUtils.toStringOrEmpty(args[1]))
            }
            // Eight rounds of eight values, one round for each params index 0 through 7, each
            // paired with params[8]: 64 arguments in all.
            99 -> {
                for (index in 0..7) {
                    params.add(BillUtils.toStringOrEmpty(args[index]))
                    params.add(BillUtils.toStringOrEmpty(args[8]))
                    params.add(BillUtils.toStringOrEmpty(args[8]))
                    params.add(BillUtils.toStringOrEmpty(args[index]))

                    params.add(BillUtils.toStringOrEmpty(args[index]))
                    params.add(BillUtils.toStringOrEmpty(args[8]))
                    params.add(BillUtils.toStringOrEmpty(args[8]))
                    params.add(BillUtils.toStringOrEmpty(args[index]))
                }
            }
            // params[4] is bound twelve times before the remaining seven values, 19 arguments in
            // total.
            300 -> {
                params.add(BillUtils.toStringOrEmpty(args[4]))
                params.add(BillUtils.toStringOrEmpty(args[4]))
                params.add(BillUtils.toStringOrEmpty(args[4]))
                params.add(BillUtils.toStringOrEmpty(args[4]))
                params.add(BillUtils.toStringOrEmpty(args[4]))
                params.add(BillUtils.toStringOrEmpty(args[4]))
                params.add(BillUtils.toStringOrEmpty(args[4]))
                params.add(BillUtils.toStringOrEmpty(args[4]))
                params.add(BillUtils.toStringOrEmpty(args[4]))
                params.add(BillUtils.toStringOrEmpty(args[4]))
                params.add(BillUtils.toStringOrEmpty(args[4]))
                params.add(BillUtils.toStringOrEmpty(args[4]))

                params.add(BillUtils.toStringOrEmpty(args[0]))

                params.add(BillUtils.toStringOrEmpty(args[1]))

                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[2]), '%')))
                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[2]), '%')))
                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[1]), '%')))

                params.add(BillUtils.toStringOrEmpty(args[0]))
            }
            60 -> {
                // Group requests (params[4] == "2", see resolveStringResource) use the menu60 text
                // and bind only params[6]; the other branch binds 17 values.
                if (isGroupRequest) {
                    params.add(BillUtils.toStringOrEmpty(args[6]))
                } else {
                    params.add(BillUtils.toStringOrEmpty(args[6]))

                    params.add(BillUtils.toStringOrEmpty(args[6]))
                    params.add(BillUtils.toStringOrEmpty(args[9]))
                    params.add(BillUtils.toStringOrEmpty(args[9]))
                    params.add(BillUtils.toStringOrEmpty(args[13]))
                    params.add(BillUtils.toStringOrEmpty(args[13]))
                    params.add(BillUtils.toStringOrEmpty(args[8]))

                    params.add(BillUtils.toStringOrEmpty(args[2]))

                    params.add(BillUtils.toStringOrEmpty(args[0]))
                    params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[0]), '%')))
                    params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[0]), '%')))
                    params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[0]), '%')))
                    params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[0]), '%')))

                    params.add(BillUtils.toStringOrEmpty(args[8]))
                    params.add(BillUtils.toStringOrEmpty(args[16]))
                    params.add(BillUtils.toStringOrEmpty(args[11]))

                    params.add(pageOffset(args[11]))
                }
            }
            61 -> {
                // Group requests (params[1] == "2") bind only params[3]; the other branch binds 22
                // values, with the offset for the page in params[7] last.
                if (isGroupRequest) {
                    params.add(BillUtils.toStringOrEmpty(args[3]))
                } else {
                    params.add(BillUtils.toStringOrEmpty(args[5]))
                    params.add(BillUtils.toStringOrEmpty(args[5]))
                    params.add(BillUtils.toStringOrEmpty(args[5]))
                    params.add(BillUtils.toStringOrEmpty(args[5]))
                    params.add(BillUtils.toStringOrEmpty(args[5]))
                    params.add(BillUtils.toStringOrEmpty(args[5]))
                    params.add(BillUtils.toStringOrEmpty(args[5]))
                    params.add(BillUtils.toStringOrEmpty(args[5]))
                    params.add(BillUtils.toStringOrEmpty(args[5]))
                    params.add(BillUtils.toStringOrEmpty(args[5]))

                    params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[0]), '%')))
                    params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[0]), '%')))
                    params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[0]), '%')))
                    params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[0]), '%')))

                    params.add(BillUtils.toStringOrEmpty(args[3]))
                    params.add(BillUtils.toStringOrEmpty(args[3]))
                    params.add(BillUtils.toStringOrEmpty(args[1]))

                    params.add(BillUtils.toStringOrEmpty(args[5]))
                    params.add(BillUtils.toStringOrEmpty(args[5]))
                    params.add(BillUtils.toStringOrEmpty(args[9]))
                    params.add(BillUtils.toStringOrEmpty(args[9]))
                    params.add(pageOffset(args[7]))
                }
            }
            62 -> {
                // Group requests (params[0] == "2") bind only params[2]; the other branch binds 12
                // values, with the offset for the page in params[6] last.
                if (isGroupRequest) {
                    params.add(BillUtils.toStringOrEmpty(args[2]))
                } else {
                    params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[0]), '%')))
                    params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[0]), '%')))
                    params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[0]), '%')))
                    params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[0]), '%')))

                    params.add(BillUtils.toStringOrEmpty(args[2]))
                    params.add(BillUtils.toStringOrEmpty(args[2]))

                    params.add(BillUtils.toStringOrEmpty(args[8]))
                    params.add(BillUtils.toStringOrEmpty(args[9]))

                    params.add(BillUtils.toStringOrEmpty(args[4]))
                    params.add(BillUtils.toStringOrEmpty(args[4]))

                    params.add(BillUtils.toStringOrEmpty(args[7]))

                    params.add(pageOffset(args[6]))
                }
            }
            63 ->{
                // Group requests (params[0] == "2") bind only params[2]; the other branch binds 15
                // values, with params[4] eight times.
                if (isGroupRequest) {
                    params.add(BillUtils.toStringOrEmpty(args[2]))
                } else {
                    params.add(BillUtils.toStringOrEmpty(args[4]))
                    params.add(BillUtils.toStringOrEmpty(args[4]))
                    params.add(BillUtils.toStringOrEmpty(args[4]))
                    params.add(BillUtils.toStringOrEmpty(args[4]))

                    params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[0]), '%')))
                    params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[0]), '%')))
                    params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[0]), '%')))
                    params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[0]), '%')))

                    params.add(BillUtils.toStringOrEmpty(args[2]))
                    params.add(BillUtils.toStringOrEmpty(args[2]))

                    params.add(BillUtils.toStringOrEmpty(args[4]))
                    params.add(BillUtils.toStringOrEmpty(args[4]))
                    params.add(BillUtils.toStringOrEmpty(args[4]))
                    params.add(BillUtils.toStringOrEmpty(args[4]))

                    params.add(pageOffset(args[6]))
                }
            }
            64 -> {
                // Group requests (params[1] == "2") bind only params[1]; the other branch binds 9
                // values.
                if (isGroupRequest) {
                    params.add(BillUtils.toStringOrEmpty(args[1]))
                } else {
                    params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[0]), '%')))
                    params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[0]), '%')))
                    params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[0]), '%')))
                    params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[0]), '%')))

                    params.add(BillUtils.toStringOrEmpty(args[1]))
                    params.add(BillUtils.toStringOrEmpty(args[1]))

                    params.add(BillUtils.toStringOrEmpty(args[4]))
                    params.add(BillUtils.toStringOrEmpty(args[4]))

                    params.add(pageOffset(args[6]))
                }
            }
            // Two identical runs of seven values, then params[0]: 15 arguments, with no page
            // offset.
            65 -> {
                params.add(BillUtils.toStringOrEmpty(args[2]))
                params.add(BillUtils.toStringOrEmpty(args[7]))
                params.add(BillUtils.toStringOrEmpty(args[8]))
                params.add(BillUtils.toStringOrEmpty(args[9]))
                params.add(BillUtils.toStringOrEmpty(args[10]))
                params.add(BillUtils.toStringOrEmpty(args[11]))
                params.add(BillUtils.toStringOrEmpty(args[11]))

                params.add(BillUtils.toStringOrEmpty(args[2]))
                params.add(BillUtils.toStringOrEmpty(args[7]))
                params.add(BillUtils.toStringOrEmpty(args[8]))
                params.add(BillUtils.toStringOrEmpty(args[9]))
                params.add(BillUtils.toStringOrEmpty(args[10]))
                params.add(BillUtils.toStringOrEmpty(args[11]))
                params.add(BillUtils.toStringOrEmpty(args[11]))

                params.add(BillUtils.toStringOrEmpty(args[0]))
            }
            66 -> {
                params.add(BillUtils.toStringOrEmpty(args[0]))
                params.add(BillUtils.toStringOrEmpty(args[1]))
            }
            75 -> {
                params.add(BillUtils.toStringOrEmpty(args[3]))
                params.add(BillUtils.toStringOrEmpty(args[3]))
                params.add(BillUtils.toStringOrEmpty(args[1]))
                params.add(BillUtils.toStringOrEmpty(args[0]))
                params.add(BillUtils.toStringOrEmpty(args[2]))
            }
            // 20 arguments, ending with params[15] lowercased and the offset for the page in
            // params[1].
            89 -> {
                params.add(BillUtils.toStringOrEmpty(args[4]))
                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[13]), '%')))
                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[13]), '%')))
                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[11]), '%')))
                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[12]), '%')))

                params.add(BillUtils.toStringOrEmpty(args[2]))
                params.add(BillUtils.toStringOrEmpty(args[2]))

                params.add(BillUtils.toStringOrEmpty(args[3]))
                params.add(BillUtils.toStringOrEmpty(args[3]))

                params.add(BillUtils.toStringOrEmpty(args[8]))
                params.add(BillUtils.toStringOrEmpty(args[8]))
                params.add(BillUtils.toStringOrEmpty(args[8]))

                params.add(BillUtils.toStringOrEmpty(args[7]))
                params.add(BillUtils.toStringOrEmpty(args[7]))

                params.add(BillUtils.toStringOrEmpty(args[6]))
                params.add(BillUtils.toStringOrEmpty(args[6]))

                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[5]), '%')))

                params.add(BillUtils.toStringOrEmpty(args[14]))

                params.add(BillUtils.toStringOrEmpty(args[15]).lowercase(Locale.CHINA))

                params.add(pageOffset(args[1]))
            }
            90 -> {
                params.add(BillUtils.toStringOrEmpty(args[0]))
                params.add(BillUtils.toStringOrEmpty(args[1]))
                params.add(BillUtils.toStringOrEmpty(args[6]))
                params.add(BillUtils.toStringOrEmpty(args[8]))
                params.add(BillUtils.toStringOrEmpty(args[7]))
                params.add(BillUtils.toStringOrEmpty(args[7]))
                params.add(BillUtils.toStringOrEmpty(args[8]))

                params.add(pageOffset(args[5]))
            }
            95 -> {
                params.add(BillUtils.toStringOrEmpty(args[0]))
                params.add(BillUtils.toStringOrEmpty(args[1]))
            }
            96 -> {
                params.add(BillUtils.toStringOrEmpty(args[0]))
                params.add(BillUtils.toStringOrEmpty(args[1]))
                params.add(BillUtils.toStringOrEmpty(args[0]))
                params.add(BillUtils.toStringOrEmpty(args[1]))
            }
            97 -> {
                params.add(BillUtils.toStringOrEmpty(args[1]))
            }
            98 -> {
                params.add(BillUtils.toStringOrEmpty(args[2]))
                params.add(BillUtils.toStringOrEmpty(args[3]))
                params.add(BillUtils.toStringOrEmpty(args[3]))
                params.add(BillUtils.toStringOrEmpty(args[3]))
                params.add(BillUtils.toStringOrEmpty(args[3]))

                params.add(pageOffset(args[1]))
            }
            // Two runs over params[2] to params[5] in different orders, then the page offset: 10
            // arguments.
            113 -> {
                params.add(BillUtils.toStringOrEmpty(args[3]))
                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[4]), '%')))
                params.add(BillUtils.toStringOrEmpty(args[2]))
                params.add(BillUtils.toStringOrEmpty(args[5]))
                params.add(BillUtils.toStringOrEmpty(args[2]))

                params.add(BillUtils.toStringOrEmpty(args[2]))
                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[4]), '%')))
                params.add(BillUtils.toStringOrEmpty(args[5]))
                params.add(BillUtils.toStringOrEmpty(args[3]))

                params.add(pageOffset(args[1]))
            }
            115 -> {
                params.add(BillUtils.toStringOrEmpty(args[0]))
                params.add(BillUtils.toStringOrEmpty(args[1]))
                params.add(BillUtils.toStringOrEmpty(args[2]))
                params.add(BillUtils.toStringOrEmpty(args[2]))
                params.add(BillUtils.toStringOrEmpty(args[3]))
                params.add(BillUtils.toStringOrEmpty(args[3]))
                params.add(BillUtils.toStringOrEmpty(args[6]))
            }
            126 -> {
                params.add(BillUtils.toStringOrEmpty(args[3]))
                params.add(BillUtils.toStringOrEmpty(args[3]))

                params.add(pageOffset(args[1]))
            }
            129 -> {
                params.add(BillUtils.toStringOrEmpty(args[2]))
                params.add(BillUtils.toStringOrEmpty(args[0]))
            }
            137 -> {
                params.add(BillUtils.toStringOrEmpty(args[0]))
            }
            140 -> {
                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[2]), '%')))
                params.add(BillUtils.toStringOrEmpty(args[3]))
                params.add(BillUtils.toStringOrEmpty(args[1]))
            }
            76 -> {
                params.add(BillUtils.toStringOrEmpty(args[3]).lowercase(Locale.CHINA))
            }
            77 -> {
                params.add(BillUtils.toStringOrEmpty(args[2]).lowercase(Locale.CHINA))
            }
            182 -> {
                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[2]), '%')))
                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[2]), '%')))
                params.add(BillUtils.concatAll(*arrayOf('%',BillUtils.toStringOrEmpty(args[2]), '%')))

                params.add(BillUtils.toStringOrEmpty(args[4]))

                params.add(BillUtils.toStringOrEmpty(args[3]))

                params.add(pageOffset(args[1]))
            }
            // These ids bind no arguments; 94 and 186 are sent to queryPrices by queryLocalData,
            // which never reads them.
            78, 88, 94, 179, 185, 186 -> {

            }
            else -> {
                // Any other id binds every param in request order.
                for (index in 0 until args.params.size) {
                    params.add(BillUtils.toStringOrEmpty(args[index]))
                }
            }
        }
        return params
    }

    /**
     * Chooses the SQL text for resID. Ids 60 to 64 count as group requests when one chosen param
     * reads "2", and a group request uses the string resource "menu<id>"; every other request uses
     * "bs<id>". For example, id 62 with params[0] == "2" looks up menu62. getIdentifier returns 0
     * for an unknown name, so the SQL comes back null and the caller falls back to the superclass.
     */
    private fun resolveStringResource(resID : Int, params: ParamsRequestBody) : Pair<String?, Boolean> {
        val isGroupRequest = when (resID) {
            // A null param converts to "null", so it never selects the group text.
            60 -> "2" == params[4].toString()
            61 -> "2" == params[1].toString()
            62 -> "2" == params[0].toString()
            63 -> "2" == params[0].toString()
            64 -> "2" == params[1].toString()
            else -> false
        }
        val resources = context.resources
        val id = when {
            isGroupRequest -> {
                resources?.getIdentifier("menu$resID", "string", context.packageName) ?: 0
            }
            else -> {
                resources?.getIdentifier("bs$resID", "string", context.packageName) ?: 0
            }
        }

        if (id > 0) {
            return Pair(context.getString(id), isGroupRequest)
        }
        return Pair(null, isGroupRequest)
    }

    /**
     * Returns the receiver unchanged; both password values pass through it before use.
     */
    private fun String.normalizeValue() = this

    /**
     * Waits up to 400 ms for helper's write lock, opens the database, runs the price lookup inside
     * a transaction and closes the database again. The result lists each field name as a
     * one-element list and holds one data row with the matching values.
     */
    fun queryPrices(callNo : Int, args : Array<Any>) : SqlDataResponse {
        // Both readers take helper.getWriteLock() before opening the database.
        val lock = helper.getWriteLock()
        val onError = Consumer<Throwable> { }
        var database: SQLiteDatabase? = null
        val response: SqlDataResponse? = try {
            // A timeout is raised as SQLiteException, so the catch below handles it like any
            // database error.
            if (!lock.tryLock(400, TimeUnit.MILLISECONDS)) {
                throw SQLiteException("db is locked")
            }
            database = helper.writableDatabase
            database!!.let {
                it.enableWriteAheadLogging()
                it.beginTransaction()
                val pricePick = PriceResolver(context)
                // Every id other than 141 calls getGoodsPrice once, passing true as the third
                // argument only for 186. The 141 branch removes indexes 5 and 4, so args needs at
                // least six entries there.
                val map: MutableMap<String, String> = if (callNo != 141) {
                    pricePick.getGoodsPrice(args.map { s -> s.toString() }.toTypedArray(), it, callNo == 186)
                } else {
                    // 141: 分别去掉第6个和第5个参数各查询一次，第二次结果的键名加 _1 后缀合并
                    pricePick.getGoodsPrice(args.map { s -> s.toString() }.toMutableList().also { list ->
                        list.removeAt(5)
                    }.toTypedArray(), it, false).also { map ->
                        val outPrice = pricePick.getGoodsPrice(args.map { s -> s.toString() }.toMutableList().also { list ->
                            list.removeAt(4)
                        }.toTypedArray(), it, false)
                        outPrice.forEach { entry ->
                            map["${entry.key}_1"] = entry.value
                        }
                    }
                }

                // The keys and values of the same map are iterated in matching order, so field i
                // names value i in the single data row.
                val result = SqlDataResponse(map.keys.map { key ->
                    listOf(key)
                }, listOf(map.values.toList())).also { res ->
                    res.success = 1
                    res.isSuccess = 1
                }
                // On success the transaction is committed and ended here. On an exception it is
                // ended in finally without being marked successful, so its work is rolled back.
                it.setTransactionSuccessful()
                it.endTransaction()
                result
            }
        } catch (e: Resources.NotFoundException) {
            // Each caught failure is logged and leaves response null.
            Log.e("sqlite", "exception", e)
            onError.accept(e)
            null
        } catch (e: SQLiteException) {
            Log.e("sqlite", "exception", e)
            onError.accept(e)
            null
        } catch (e: IllegalStateException) {
            Log.e("sqlite", "exception", e)
            onError.accept(e)
            null
        } finally {
            // Runs on success and on failure. It ends a transaction left open by an exception and
            // closes the database opened above; a null database means the failure came before
            // writableDatabase.
            database?.let {
                if (it.isOpen && it.inTransaction()) {
                    it.endTransaction()
                }
                it.close()
            }
            // runCatching keeps an exception from unlock, as when tryLock timed out and the lock
            // was never taken, from replacing the result or the original error.
            runCatching { lock.unlock() }
        }
        // After a caught failure response is null, so this throws NullPointerException; inside the
        // callers' map it surfaces as a stream error.
        return response!!
    }

    /**
     * Runs one SQL text with positional string args. Column names come back as one-element field
     * lists, as in queryPrices, and each row comes back as a list of strings with null cells
     * turned into empty strings. Locking, transactions, closing and failure handling follow
     * queryPrices.
     */
    fun querySql(sql : String, args: List<String>) : SqlDataResponse {
        val lock = helper.getWriteLock()
        val onError = Consumer<Throwable> { }
        var database: SQLiteDatabase? = null
        val response: SqlDataResponse? = try {
            if (!lock.tryLock(400, TimeUnit.MILLISECONDS)) {
                throw SQLiteException("db is locked")
            }
            database = helper.writableDatabase
            database!!.let {
                it.enableWriteAheadLogging()
                it.beginTransaction()

                // Starts empty, so a statement that returns no rows still yields a response with
                // an empty data list.
                var json = SqlDataResponse(emptyList(), emptyList())
                val setFieldNames = { names: Array<String> ->
                    json = json.copy(fields = names.map { name -> listOf(name) })
                }
                // use closes the cursor before the transaction ends. Field names are read even
                // when no rows match, so an empty result still reports its columns.
                it.rawQuery(sql, args.toTypedArray()).use { c ->
                    setFieldNames(c.columnNames)
                    if (c.moveToFirst()) {
                        // moveToFirst detects an empty result and places the cursor on the first
                        // row before toWarp is applied; each value is read from c by column index,
                        // and the row supplies only the column count.
                        json = json.copy(data = c.toWarp().map { row ->
                            row.columnNames.mapIndexed { index, _ ->
                                c.getString(index) ?: ""
                            }
                        })
                    }
                }
                // success is set even when no row matched; checkLoginResult distinguishes empty
                // results by their data instead.
                json.success = 1
                json.isSuccess = 1
                it.setTransactionSuccessful()
                it.endTransaction()
                json
            }
        } catch (e: Resources.NotFoundException) {
            Log.e("sqlite", "exception", e)
            onError.accept(e)
            null
        } catch (e: SQLiteException) {
            Log.e("sqlite", "exception", e)
            onError.accept(e)
            null
        } catch (e: IllegalStateException) {
            Log.e("sqlite", "exception", e)
            onError.accept(e)
            null
        } finally {
            database?.let {
                if (it.isOpen && it.inTransaction()) {
                    it.endTransaction()
                }
                it.close()
            }
            runCatching { lock.unlock() }
        }
        // As in queryPrices, a caught failure leaves response null and this line throws.
        return response!!
    }
}
