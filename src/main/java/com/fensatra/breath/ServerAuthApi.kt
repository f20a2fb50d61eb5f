/*
 * Declares the server's Retrofit endpoints, each a GET under WebApi/ with its arguments sent as
 * query parameters and an RxJava Observable of a BaseServerResponse as its result. LoginManager
 * builds the implementation on its signing client, so every call carries the staff id, timestamp
 * and nonce headers.
 */
package com.fensatra.breath

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface ServerAuthApi {
	
	// 查找授权的ZT列表
	@GET("WebApi/GetZTList")
	fun getZtList() : Observable<BaseServerResponse<List<ZtInfo>>>
	
	// 获取Token
	@GET("WebApi/GetToken")
	fun getToken(@Query("staffId") staffId : Int) : Observable<BaseServerResponse<TokenData>>
	
	// 退出登录
	@GET("WebApi/LoginOut")
	fun logOut(@Query("szSession") szSession : String) : Observable<BaseServerResponse<BreathInfo>>
	
	// 登录获取Session
	@GET("WebApi/Login")
	fun login(
		@Query("ztid") ztid : String,
		@Query("username") username : String,
		@Query("pwd") pwd : String,
		@Query("Ip") ip : String,
		@Query("IsCheckRepeatLoginUser") isCheckRepeatLoginUser : Boolean,
		@Query("IsMergeRepeatLoginUser") isMergeRepeatLoginUser : Boolean
	) : Observable<BaseServerResponse<LoginInfo>>
	
	// 心跳包
	@GET("WebApi/DogHeart")
	fun watchDog(@Query("szSession") szSession : String) : Observable<BaseServerResponse<BreathInfo>>
	
}
