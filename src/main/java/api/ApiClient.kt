/*
 * Builds the Retrofit service used for network calls. One OkHttpClient with fixed timeouts and a
 * logging interceptor is shared by every NetApis instance this object creates. Assigning baseUrl
 * rebuilds the service through createApi and stores it. getNetApis returns that stored service, so
 * baseUrl must be set at least once first; before that the lateinit field throws when read.
 */
package api

import android.util.Log
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

internal object ApiClient {

    private val DEBUG = false

    private lateinit var netApis: NetApis

    @JvmField
    val client: OkHttpClient = OkHttpClient.Builder().apply {
        // 加载超时时间
        readTimeout(60, TimeUnit.SECONDS)
        // 链接超时
        connectTimeout(10, TimeUnit.SECONDS)
        // 写入超时
        writeTimeout(120, TimeUnit.SECONDS)

        addInterceptor(HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) {
                Log.e("http", message)
            }
        }).apply {
            // With DEBUG false the level is NONE, so the Logger above receives no request or
            // response lines.
            level =
                    if (DEBUG) HttpLoggingInterceptor.Level.BODY
                    else HttpLoggingInterceptor.Level.NONE
        })
    }.build()

    /**
     * The observable delegate runs on every assignment, even of the same value. Retrofit's baseUrl
     * throws for a string that does not parse as an HTTP URL or whose path does not end in "/",
     * and that happens before the colon check below.
     */
    var baseUrl: String by Delegates.observable("") { property, oldValue, newValue ->
        setNetApis(createApi(newValue))
        // split(":") yields a single piece only when the string has no colon. For example,
        // "host/path" gives size 1 and is rejected.
        if (newValue.split(":").size <= 1)
            throw IllegalStateException("不支持的网址")
    }

    fun getNetApis(): NetApis {
        return netApis
    }

    private fun setNetApis(netApis: NetApis) {
        this.netApis = netApis
    }

    /**
     * 对外提供的返回流请求
     */
    @JvmStatic
    fun createApi(baseUrl: String, setLog:Boolean = false): NetApis {
        // With setLog, createAsync makes each call run through OkHttp's asynchronous enqueue.
        // Otherwise create executes the call synchronously on the subscribing thread.
        val builder = Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addCallAdapterFactory(if(setLog) RxJava2CallAdapterFactory.createAsync()
                        else RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())

        return builder.build().create(NetApis::class.java)
    }
}
