/*
 * Logs a staff user into a server through Retrofit and RxJava, keeping the user, token and session
 * in the app's shared preferences. An OkHttp interceptor stamps every request with staff id,
 * timestamp and nonce, and adds an MD5 signature once a token is held. serverLogin runs the steps
 * in order: fetch and store a token, find the account-set ID matching the stored name, then log in
 * with the device's IPv4 address. After that it either saves the session or asks in a dialog
 * whether to replace a repeated login. The interceptor reads the token property on each request,
 * so calls made after getServerToken are signed.
 */
package com.fensatra.breath

import android.app.AlertDialog
import android.content.Context
import android.util.Log
import entry.User
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.NoSuchElementException
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class LoginManager(private val context : Context) {
	
	// 调试状态
	private var debug : Boolean = false
	
	// 存储库缓存
	private val preferences = context.getSharedPreferences("${context.packageName}_preferences", 0)
	
	// 用户信息
	private val user : User = UserStore.getUser(preferences)
	
	// 服务器Token
	private var token : String? = preferences.getString("token", "")
	
	// HTTP客户端
	private val httpClient : OkHttpClient = OkHttpClient.Builder().apply {
		connectTimeout(60, TimeUnit.SECONDS)
		readTimeout(10, TimeUnit.SECONDS)
		writeTimeout(120, TimeUnit.SECONDS)
		// Added before the logging interceptor, so the logged request already carries these
		// headers.
		addInterceptor {
			with(it.request()) {
				// 请求链接
				val url = this.url
				// 当前时间戳
				val now = System.currentTimeMillis()
				// 随机数
				val nonce = Random.nextLong(0L, Long.MAX_VALUE);
				this.newBuilder().apply {
					header("staffid", user.id.toString())
					header("timestamp", now.toString())
					header("nonce", nonce.toString())
					// Copies the property into a local so the check and the append see one value;
					// without a token only the three plain headers are sent.
					val token = token
					if(!token.isNullOrEmpty()){
						// The signed text is prefix, timestamp, nonce, staff id and token, then
						// each query name followed by all its values; e.g. ?a=1&a=2&b=x appends
						// "a12bx".
						val sb = StringBuffer("YOUR_SIGN_KEY")
						sb.append(now).append(nonce)
						sb.append(user.id).append(token)
						url.queryParameterNames.takeIf { queryParameterNames -> queryParameterNames.isNotEmpty() }?.apply {
							forEach { queryParameterName ->
								val values = url.queryParameterValues(queryParameterName)
								sb.append(queryParameterName)
								values.forEach { value ->
									sb.append(value)
								}
							}
						}
						val sign = sb.toString().apply {
							if(debug) Log.e("sign", this)
						}
						// md5 turns the text into lowercase hex, or an empty string if hashing
						// failed.
						header("signature", md5(sign))
					}
				}.run {
					it.proceed(this.build())
				}
			}
		}
		addInterceptor(HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message -> Log.v("http", message) }).setLevel(if(debug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE))
	}.build()
	
	// 服务器API
	val serverAuthApi : ServerAuthApi = Retrofit.Builder().apply {
		client(httpClient)
		baseUrl(("http://${preferences.getString("neturladd", "")?.let { address -> address.substring(0, address.length - address.split(":").last().length) }}7002"))
		addCallAdapterFactory(RxJava2CallAdapterFactory.create())
		addConverterFactory(GsonConverterFactory.create())
	}.build().create(ServerAuthApi::class.java)
	
	
	// MD5加密之后的HEX String
	fun md5(s : String) : String {
		try{
			return with(MessageDigest.getInstance("MD5")){
				this.update(s.toByteArray())
				this.digest().run {
					// 加密后的字节数组,不能直接打印,需要转化
					//  获取摘要
					val bytes = this
					//  将摘要对应的字节变成可读的16进制数组
					val sb = StringBuilder()
					// Masks each signed byte to 0..255 and pads it to two hex digits, e.g. -1
					// gives "ff" and 10 gives "0a", so the 16-byte digest becomes 32 characters.
					for(i in bytes){
						//  将值变成正数
						val value = i.toInt() and 0xff
						//  将值转成16进制
						if(value < 16) sb.append("0")
						val s = Integer.toHexString(value)
						//  拼接
						sb.append(s)
					}
					sb.toString()
				}
			}
		}catch(e : NoSuchElementException){
			e.printStackTrace()
		}catch(e : NoSuchAlgorithmException) {
			e.printStackTrace()
		}
		// Reached only after a caught exception.
		return ""
	}
	
	// 获取本地IP地址
	private fun getLocalIpAddress() : String? {
		try{
			// Returns the first non-loopback IPv4 address in enumeration order; IPv6 and loopback
			// addresses are skipped.
			NetworkInterface.getNetworkInterfaces().run {
				while(hasMoreElements()){
					val nextElement : NetworkInterface = nextElement()
					nextElement.inetAddresses.run {
						while(hasMoreElements()){
							val inetAddress : InetAddress = nextElement()
							if(inetAddress is Inet4Address && !inetAddress.isLoopbackAddress){
								return inetAddress.hostAddress
							}
						}
					}
				}
			}
		}catch (e : SocketException){
			e.printStackTrace()
			throw e
		}
		// No usable address was found, so this throws and serverLogin ends with an error.
		throw IllegalStateException("未找到设备网络连接地址")
	}
	
	/**
	* 获取API Token
	* @return true表示获取成功
	*/
	private fun getServerToken() : Observable<Boolean> {
		// Stores whatever SignToken came back, null included, and emits true only when it is
		// non-null.
		return with(serverAuthApi.getToken(user.id)){
			observeOn(AndroidSchedulers.mainThread())
				.map {
					this@LoginManager.token = it.Data?.SignToken
					preferences.edit().putString("token", this@LoginManager.token).apply()
					this@LoginManager.token != null
				}
		}
	}
	
	// 服务器登录
	fun serverLogin(IsCheckRepeatLoginUser : Boolean, IsMergeRepeatLoginUser : Boolean, password : String) : Observable<Boolean> {
		// 获取Token
		return getServerToken().run {
			// 获取平台账套ID
			flatMap {
				// The Boolean from the token step is not checked; the account-set list is fetched
				// either way.
				serverAuthApi.getZtList()
			}.observeOn(AndroidSchedulers.mainThread())
				.map {
					// Takes the first entry whose getDBName() equals the stored "Ztname"; no match
					// or an empty ID throws, and the chain ends with that error.
					val ztName = preferences.getString("Ztname","")
					ztName.let { name ->
						it.Data?.firstOrNull { info -> info.getDBName() == name }?.ID
					}?.apply {
						if(isEmpty())throw IllegalStateException("查找平台账套授权失败")
					}?: kotlin.run {
						throw IllegalStateException("查找平台账套授权失败")
					}
				}
			// 登录账号
			.flatMap { ztID -> run {
				val username = preferences.getString("username", "")!!
				// An exception thrown here, such as from getLocalIpAddress, reaches subscribers as
				// onError.
				serverAuthApi.login(ztID, username, password, getLocalIpAddress()!!, IsCheckRepeatLoginUser, IsMergeRepeatLoginUser)
			} }
			.observeOn(AndroidSchedulers.mainThread())
			// 检查重复登录账号
			.flatMap {
				// 登录信息
				val loginInfo = it.Data
				// A null LoginInfo or flag counts as not repeated and goes to the session branch.
				if(loginInfo?.onlineUserRepeart == true){
					// 存在重复登录账号
					Observable.create<Boolean> { source ->
						AlertDialog.Builder(context).run {
							this.setTitle("提示")
							this.setMessage("当前IP已存在相同的登录用户,登入时间${loginInfo?.ErrMessage},是否覆盖当前登录用户?")
							// 覆盖登录用户
							this.setPositiveButton("确定"){ _, _ ->
								val disposable = serverLogin(false, true, password).run {
									// Retries with the repeat check off and merge on, passing the
									// retry's result or error to this dialog's observable.
									this.subscribe({ result -> source.onNext(result!!); source.onComplete(); }, { error -> source.onError(error!!); })
								}
								disposable.dispose()
							}
							// 不覆盖登录用户
							this.setNegativeButton("取消"){ _, _ ->
								val disposable = serverLogin(false, false, password).run {
									// Same retry with merge off.
									this.subscribe({ result : Boolean -> source.onNext(result); source.onComplete(); }, { error -> source.onError(error!!); })
								}
								disposable.dispose()
							}
							// Not cancelable, so the dialog closes only through one of its two
							// buttons.
							this.setCancelable(false)
							this
						}.show()
					}
				}else{
					// 不重复登录账户，后续处理直接返回原始信息
					Observable.just(it)
						// SessionID 缓存
						.map {
							// 获取SessionID
							val szSession = it.Data?.szSession
							// A missing session throws with the server's ErrMessage; otherwise the
							// session is saved and requestSuccess() gives the emitted Boolean.
							if(szSession.isNullOrEmpty()){
								// 报错
								throw IllegalStateException(it.Data?.ErrMessage)
							}else{
								// 写入缓存
								preferences.edit().putString("session", szSession).apply()
								// 检测登录是否成功
								it.requestSuccess()
							}
						}
				}
			}
		}
	}
}
