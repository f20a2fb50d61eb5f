/*
 * Base ViewModel that wraps ApiClient calls in Observables, runs them on a worker scheduler,
 * delivers results on the main thread by default, and shows or hides the loading indicator when
 * context is a BaseActivity. SQL requests are keyed by params and sqlId. requestInternal stores
 * each running observer in a shared map, and when an identical request is still running it appends
 * the new callback to that observer instead of calling the API again. createCallback turns results
 * and errors into DataCallback calls, then disposes its own subscription, removes its entry and
 * calls releaseWhenIdle. context must be set before any request, and destroy (also run from
 * onCleared) disposes everything and makes later results be dropped.
 */
package api

import android.content.Context
import android.database.sqlite.SQLiteException
import androidx.lifecycle.ViewModel
import androidx.lifecycle.LifecycleObserver
import app.calc.OrderSummary
import capture.DataCallback
import capture.DataLoader
import com.google.gson.JsonObject
import com.google.gson.stream.MalformedJsonException
import com.umeng.analytics.MobclickAgent
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseActivity
import entry.Authorize
import entry.BaseResponse
import entry.BillImage
import entry.SqlDataResponse
import entry.Token
import okhttp3.ResponseBody
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONException
import utils.CommonUtils

/**
 * API的基类ViewModel
 * 注意Activity用context,是强引用
 */
open class ApiViewModel() : ViewModel(), DataLoader {
    /**
     * Maps a request key built by requestInternal to the observer of that request. Entries leave
     * when their request errors or completes, or when disposeAll or releaseWhenIdle clears the
     * map.
     */
    private val disposables = ConcurrentHashMap<String, Disposable>()
    /**
     * Volatile so result callbacks running on another thread see the flag that destroy sets.
     */
    @Volatile
    private var destroyed = false
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, and most
     * callbacks below read it.
     */
    lateinit var context: Context

    private fun disposeAll() {
        synchronized(this){
            // Each entry is disposed before the map is cleared, so no request keeps running after
            // its entry is gone.
            for ((_, it) in (disposables)) if (!it.isDisposed()) it.dispose()
            disposables.clear()
        }
    }


    override fun cancelRequest(key: Any?) {
        synchronized(this) {
            (key ?: disposables.keys.lastOrNull()).takeIf { it is String && disposables.containsKey(it) }?.let { disposables[it] }
                ?.dispose()
        }
    }

    override fun destroy() {
        synchronized(this) {
            // The flag is set before disposing, so a result already on its way into createCallback
            // sees it and is discarded.
            destroyed = true
            disposeAll()
        }
    }

    override fun onCleared() {
        super.onCleared()
        destroy()
    }

    protected open fun releaseWhenIdle() {
        synchronized(this) {
            // all returns true on an empty map, so an empty map also hides loading.
            val allDisposed = disposables.values.all { it.isDisposed() }
            val activity = context
            if (allDisposed && activity is BaseActivity) {
                activity.dismissLoading()
                disposables.clear()
            }
        }
    }

    protected fun getDisposables() = disposables

    protected fun <T : Any> dispatchThread(source: Observable<T>, observe: Scheduler = AndroidSchedulers.mainThread(),
                                     subscribe: Scheduler = Schedulers.computation()): Observable<T> {
        return Observable.create<T> { emitter ->
            var lifecycle: LifecycleObserver? = null
            // The outer subscribeOn(mainThread) means this subscription, and the onSubscribe
            // consumer that calls showLoading, run on the main thread. The source itself runs on
            // the subscribe scheduler, and events arrive on observe.
            source.subscribeOn(subscribe).subscribe(
                    EmitterConsumer(emitter),
                    Consumer<Throwable> { error ->
                        emitter.onError(error)
                        (context as? BaseActivity)?.dismissLoading()
                    },
                    Action {
                        emitter.onComplete()
                        (context as? BaseActivity)?.let { activity ->
                            activity.dismissLoading()
                            // The observer from wrapDisposable is added to the activity only on
                            // completion. The error path just hides loading.
                            lifecycle?.let { activity.addLifecycleObserver(it) }
                        }
                    }, Consumer<Disposable> { disposable ->
                emitter.setDisposable(disposable)
                (context as? BaseActivity)?.let {
                    // Kept so the completion handler above can register it.
                    lifecycle = it.wrapDisposable(disposable)
                    it.showLoading()
                }
            })
        }.subscribeOn(AndroidSchedulers.mainThread()).observeOn(observe)
    }

    override fun uploadBillFile(uid: String, params: String, file: FileRequestBody): Observable<BaseResponse> {
        // Schedulers.single runs uploads one at a time on one thread, in the order they were
        // subscribed.
        return dispatchThread(ApiClient.getNetApis().addGoodsImage(uid, params, file), subscribe = Schedulers.single())
    }


    override fun uploadBillImage(uid: String, params: BillImage, file: FileRequestBody): Observable<BaseResponse> {
        return dispatchThread(ApiClient.getNetApis().addBillImage(uid, params, file), subscribe = Schedulers.single())
    }

    override fun uploadFile(uid: String, params: String, file: FileRequestBody): Observable<BaseResponse> {
        return dispatchThread(ApiClient.getNetApis().addMobPhotos(uid, params, file), subscribe = Schedulers.single())
    }

    override fun postBillData(uid: String, params: BundleRequestBody): Observable<JsonObject> {
        return dispatchThread(ApiClient.getNetApis().postBillData(uid, params)).map {
            // Runs for each emitted item on the observe thread. It sends a "submitBill" event
            // built from the request bundle and passes the item on unchanged.
            MobclickAgent.onEvent(context, "submitBill", OrderSummary.create(params.bundle).toString())
            it
        }
    }

    override fun getAuthorize(uid: String): Observable<Authorize> =
            dispatchThread(ApiClient.getNetApis().getInfo(uid))

    override fun login(tel: String, key: String): Observable<Token> =
            dispatchThread(ApiClient.getNetApis().getKeyByTel(tel, key))

    override fun register(uid: String, pwd: String, pcd: String, id: String): Observable<BaseResponse> =
            dispatchThread(ApiClient.getNetApis().changePassword(uid, pwd, pcd, id))


    override fun downloadFile(uid: String, id: Int, path: String): Observable<ResponseBody> =
            dispatchThread(ApiClient.getNetApis().getFileData(uid, id, path))

    override fun checkStatus(): Observable<BaseResponse> =
            dispatchThread(ApiClient.getNetApis().getTest())


    protected fun createCallback(listener: DataCallback, withLoading: Boolean, singer: String): LinkedLambdaObserver<SqlDataResponse> {
        var current: Disposable? = null
        return LinkedLambdaObserver<SqlDataResponse>({
            // When the activity is finishing or destroy has run, the result is not delivered. The
            // subscription is disposed and releaseWhenIdle may clear the map.
            if ((context as? BaseActivity)?.isFinishing == true || destroyed) {
                current?.dispose()
                if (current?.isDisposed() ?: false) releaseWhenIdle()
                return@LinkedLambdaObserver
            }
            listener.onDataLoaded(it.toMapList(), it.getKeywords(), it.isEmpty())
        }, {
            // Order matters: SocketTimeoutException, ConnectException and gson's
            // MalformedJsonException are all IOException subclasses, so they must be tested before
            // the general IOException branch.
            when (it) {
                is SocketTimeoutException -> listener.onError("连接超时，请检查地址或网络后重试!", it)
                is ConnectException -> listener.onError("找不到网络，请检查网络设置后重试!", it)
                is MalformedJsonException -> listener.onError("反序列号失败!${it.message}", it)
                is IOException -> listener.onError("网络连接失败，请检查设置后重试!", it)
                is SQLiteException -> {
                    // Null if this is not an OfflineSqlRepository, if it has no helper, or if
                    // getLastUpdate returns null. Any of these selects the R.string.sqldatalost
                    // message.
                    var lastUpdate = (this as? OfflineSqlRepository)?.helper?.getLastUpdate()
                    if (lastUpdate == null) listener.onError(context.getString(R.string.sqldatalost)  , it) 
                            else listener.onError("执行SQL语句时出错", it) 
                    MobclickAgent.reportError(context, it)
                }
                is JSONException -> listener.onError("数据解析失败"  , it)
                is IllegalArgumentException -> listener.onError(it.message ?: "未知错误!", it) 
                is Exception -> {
                    listener.onError("发生预料外的错误! 消息"+it.message, it) 
                    it.printStackTrace()
                    MobclickAgent.reportError(context, it)
                }
                else -> {
                    // Reached only for Throwables that are not Exceptions, such as Errors, which
                    // are passed to the listener with a null cause.
                    listener.onError(it.message ?: "发生预料外的错误!", null)
                    MobclickAgent.reportError(context, it)
                    it.printStackTrace()
                }
            }
            current?.dispose()
            // Removing the entry by the singer key before releaseWhenIdle lets the loading
            // indicator hide once no other stored request is still live.
            if (current?.isDisposed() ?: false) disposables.remove(singer).also {
                releaseWhenIdle()
            }
        }, {
            current?.dispose()
            if (current?.isDisposed() ?: false) disposables.remove(singer).also {
                releaseWhenIdle()
            }
        }, {
            // Captures the subscription so the handlers above can dispose it. Loading is shown
            // only when withLoading is true.
            current = it
            if (context is BaseActivity && withLoading) (context as BaseActivity).showLoading()
        }, singer)
    }

    protected open fun requestInternal(listener: DataCallback, withLoading: Boolean, sqlId: Int, params: ParamsRequestBody): Disposable {
        // For example, params text "a" with sqlId 12 gives key "a#12".
        val key = "$params#$sqlId"
        val disposable = disposables[key]
        val createCallback = createCallback(listener, withLoading, key)
        // 相同请求仍在进行时合并到已有的观察者
        if (disposable is LinkedLambdaObserver<*> && !disposable.isDisposed() && disposable.getSigner() == key) {
            (disposable as LinkedLambdaObserver<SqlDataResponse>).append(createCallback)
            return disposable
        }
        querySqlDataWithParams(sqlId = sqlId, params = params).subscribe(createCallback)
        // Stored after subscribing, so later identical requests can find and join this observer.
        disposables.put(key, createCallback)
        return createCallback
    }

    override fun querySqlDataWithParams(uid: String, sqlId: Int, params: ParamsRequestBody): Observable<SqlDataResponse> {
        return dispatchThread(ApiClient.getNetApis().postData(uid, sqlId, params))
    }

    override fun querySqlData(uid: String, tel: String): Observable<SqlDataResponse> {
        return dispatchThread(ApiClient.getNetApis().getZtList(uid, tel))
    }

    override fun requestObjects(listener: DataCallback, vararg param: Any): Disposable {
        // param[0] becomes the sqlId through CommonUtils.toInt, and the rest becomes the body. For
        // example, (listener, 12, "a", "b") uses CommonUtils.toInt(12) and a body from "a" and
        // "b". An empty param throws at param[0].
        val map = param.sliceArray(1..param.lastIndex)
        return requestInternal(listener, true, CommonUtils.toInt(param[0]), ParamsRequestBody(*map))
    }

    override fun requestList(listener: DataCallback, params: List<Any>): Disposable {
        // Same split as requestObjects for a List, with loading always shown.
        return requestInternal(listener, true, CommonUtils.toInt(params[0]), ParamsRequestBody(params.subList(1, params.size)))
    }

    override fun requestListWithFlag(listener: DataCallback, params: List<Any>, withLoading: Boolean): Disposable {
        // Like requestList, but the caller decides whether loading is shown.
        return requestInternal(listener, withLoading, CommonUtils.toInt(params[0]), ParamsRequestBody(params.subList(1, params.size)))
    }
}
