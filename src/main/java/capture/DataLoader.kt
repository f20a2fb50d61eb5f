package capture

import api.BundleRequestBody
import api.FileRequestBody
import api.ParamsRequestBody
import com.fensatra.t1fxzyb.activity.BaseApplication
import com.google.gson.JsonObject
import entry.Authorize
import entry.BaseResponse
import entry.BillImage
import entry.SqlDataResponse
import entry.Token
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody

/**
 * The data service the screens call: the ERP server online (api.ApiViewModel) or the downloaded
 * database offline (api.OfflineSqlRepository). uid is "<uid>/<book>" unless said otherwise.
 */
interface DataLoader {
    /** Cancels the running request with this key, or the last one when key is null. */
    fun cancelRequest(key: Any?)

    fun destroy()

    fun uploadBillFile(uid: String, params: String, file: FileRequestBody): Observable<BaseResponse>

    fun uploadBillImage(uid: String, params: BillImage, file: FileRequestBody): Observable<BaseResponse>

    fun uploadFile(uid: String, params: String, file: FileRequestBody): Observable<BaseResponse>

    fun postBillData(uid: String, params: BundleRequestBody): Observable<JsonObject>

    /** The licence period of this uid (Info.api). */
    fun getAuthorize(uid: String): Observable<Authorize>

    /** Exchanges an auth code for a session key (GETKEYBYTEL.API). */
    fun login(tel: String, key: String): Observable<Token>

    fun register(uid: String, pwd: String, pcd: String, id: String): Observable<BaseResponse>

    fun downloadFile(uid: String, id: Int, path: String): Observable<ResponseBody>

    /** Whether the server answers (Test.api). */
    fun checkStatus(): Observable<BaseResponse>

    /** Runs numbered call sqlId with the given arguments (PostData.api). */
    fun querySqlDataWithParams(uid: String = "${BaseApplication.getUID()}/${BaseApplication.getBookName()}",
                               sqlId: Int, params: ParamsRequestBody): Observable<SqlDataResponse>

    /** The account books (ZTlist.api); uid is the bare uid, tel the auth code. */
    fun querySqlData(uid: String, tel: String): Observable<SqlDataResponse>

    /** Runs call param[0] with the other values as arguments; the result goes to listener. */
    fun requestObjects(listener: DataCallback, vararg param: Any): Disposable

    fun requestList(listener: DataCallback, params: List<Any>): Disposable

    fun requestListWithFlag(listener: DataCallback, params: List<Any>, withLoading: Boolean): Disposable
}
