/*
 * One GET sends the app's version name, version code and APK MD5 as query parameters. It returns
 * an Observable of QueryResponse wrapping a Patch.
 */
package api

import entry.Patch
import entry.QueryResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 获取热更新补丁
 */
interface PatchApi {
    @GET("query_patch.api")
    fun queryPatch(@Query("versionName") name: String,
                   @Query("versionCode") code: Int,
                   @Query("apkMd5") md5: String)
    : Observable<QueryResponse<Patch>>
}
