/*
 * Declares the service's Retrofit endpoints, each returning an Observable created through
 * ApiClient's RxJava adapter. Several calls default UID to the application's UID and book name
 * joined by "/". These use encoded = true, so Retrofit puts the value into the URL without
 * percent-encoding it. SQL-style requests carry a ParamsRequestBody, and uploads carry a
 * FileRequestBody that streams Base64 text.
 */
package api

import com.fensatra.t1fxzyb.activity.BaseApplication
import entry.Authorize
import entry.BaseResponse
import entry.BillImage
import entry.SqlDataResponse
import entry.Token
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface NetApis {
    /**
     * Paths are relative and resolve against the baseUrl that ApiClient was built with.
     */
    @GET("Test.api")
    fun getTest(): Observable<BaseResponse>

    /**
     * UID here is not marked encoded, so Retrofit percent-encodes it, unlike the encoded UID
     * queries elsewhere.
     */
    @GET("Info.api")
    fun getInfo(@Query("UID") uid: String): Observable<Authorize>

    /**
     * 提交Sql语句查询
     */
    @POST("PostData.api")
    fun postData(@Query("UID", encoded = true) uid: String = "${BaseApplication.getUID()}/${BaseApplication.getBookName()}",
                 @Query("Call") isFullResults: Int,
                 @Body params: ParamsRequestBody)
        : Observable<SqlDataResponse>

    /**
     * Returns the raw ResponseBody without Gson conversion. param is percent-encoded by Retrofit
     * because encoded is not set.
     */
    @GET("GetFileData.api")
    fun getFileData(@Query("UID", encoded = true) uid: String,
                    @Query("Call") isFullResults: Int,
                    @Query("Param") param: String)
        : Observable<ResponseBody>

    /**
     * 提交账单
     */
    @POST("Bill2.api")
    @Headers("Content-Type: application/json; charset=gb2312")
    fun postBillData(@Query("UID", encoded = true) uid: String = "${BaseApplication.getUID()}/${BaseApplication.getBookName()}",
                 @Body body: BundleRequestBody): Observable<com.google.gson.JsonObject>

    /**
     * 上传图片
     */
    @POST("addBSImageBill.api")
    fun addBillImage(@Query("UID", encoded = true) uid: String,
                     @Query("Param") param: BillImage,
                     @Body body: FileRequestBody): Observable<BaseResponse>

    /**
     * Both tel and key are percent-encoded by Retrofit before being added to the URL.
     */
    @GET("GETKEYBYTEL.API")
    fun getKeyByTel(@Query("TEL") tel: String,
                             @Query("Key") key: String): Observable<Token>

    /**
     * param is marked encoded, so callers must pass it already URL-encoded, as with the default
     * UID.
     */
    @POST("addBSimage2.api")
    fun addGoodsImage(
            @Query("UID", encoded = true) uid: String = "${BaseApplication.getUID()}/${BaseApplication.getBookName()}",
            @Query("Param", encoded = true) param: String,
            @Body body: FileRequestBody
    ): Observable<BaseResponse>

    /**
     * passWord, passCode and id are percent-encoded by Retrofit, while uid is passed as given.
     */
    @GET("PassWord.api")
    fun changePassword(
            @Query("UID", encoded = true) uid: String,
            @Query("PassWord") passWord: String,
            @Query("PassCode") passCode: String,
            @Query("id") id: String
    ): Observable<BaseResponse>

    /**
     * 获取账套列表
     */
    @GET("ZTlist.api")
    fun getZtList(@Query("UID") uid: String, @Query("TEL") phone: String): Observable<SqlDataResponse>

    /**
     * As in addGoodsImage, uid and param go into the URL unchanged, and the file streams as
     * Base64.
     */
    @POST("AddMobPhotos.api")
    fun addMobPhotos(
            @Query("UID", encoded = true) uid: String,
            @Query("Param", encoded = true) param: String,
            @Body file: FileRequestBody
    ): Observable<BaseResponse>
}
