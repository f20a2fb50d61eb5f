/*
 * Prints a bill through a print server rather than Bluetooth: build stores the bill and returns
 * this object, and connect then runs the job as an Rx chain. The chain checks for a saved template
 * id for the order type, queries a print id with SQL id 9996, fills a URL from the print_format
 * string resource, calls it over HTTP and passes the reply text to ResponseChecker. build must run
 * before connect, since billData is lateinit. close destroys the tasks loader and disposes any
 * subscription.
 */
package app.orderprint

import utils.PreferenceHelper
import utils.BillUtils
import android.content.Context
import android.os.Bundle
import api.ApiClient
import api.ParamsRequestBody
import app.bill.BillData
import capture.DataLoader
import com.renlalix.printer.PrinterConnection
import com.renlalix.printer.PrintData
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseApplication
import entry.SqlDataResponse
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import okhttp3.Request
import java.util.Locale
import utils.DataProviderFactory
import utils.DialogUtils
class RemotePrinter(private val context: Context) : Printer, PrinterConnection {

    /**
     * Created with the same factory arguments as the provider made inside connect; close destroys
     * this one.
     */
    private val tasks: DataLoader = DataProviderFactory.createDataProvider(context, 3)
    private var disposable: Disposable? = null
    private lateinit var billData: BillData
    /**
     * Holds the bill for the later connect(Context) call and acts as its own job.
     */
    override fun build(bundle: Bundle): PrinterConnection {
        billData = BillData(bundle)
        return this
    }

    override fun close() {
        tasks.destroy()
        disposable?.dispose()
    }

    override fun print(value: PrintData) {
        UnsupportedOperationException("UnsupportedOperation")
    }

    /**
     * The template id is stored under "remotePrint" plus orderType; zero or less counts as no
     * template, which shows the setup dialog and returns false.
     */
    private fun hasPrintTemplate(context: Context, billData: BillData): Boolean {
        val tpl = PreferenceHelper.getUserValue(context, "remotePrint" + billData.orderType, 0)
        if (tpl <= 0) {
            showSetupDialog("尚未设置打印样式，请在平台设置打印模板并选择样式", context, billData)
            return false
        }
        return true
    }

    /**
     * The first listener opens BluetoothMain through OpenBluetoothListener, and the second throws
     * through PrintFailListener.
     */
    private fun showSetupDialog(message: String, context: Context, billData: BillData) {
        DialogUtils.showConfirmDialogFlag(
            context,
            message,
            OpenBluetoothListener(context, billData),
            PrintFailListener,
            false
        )
    }

    override fun connect(context: Context): Observable<Boolean> {
        // checks the template, submits the print job to the print server, then validates its reply
        return Observable.just(0)
            .map(Function { hasPrintTemplate(context, billData) })
            // Without a template (its dialog is shown) nothing is printed.
            .filter { it }
            .flatMap(Function {
                // This re-reads the preference the template check used, so id is positive when
                // this block runs.
                val id = PreferenceHelper.getUserValue(context,
                    "remotePrint" + billData.orderType, 0)
                val dataProvider =
                    DataProviderFactory.createDataProvider(context, 3)
                val request =
                    ParamsRequestBody(billData.orderType, billData.itemCount,
                        id, BaseApplication.getUserID())
                val body: Observable<SqlDataResponse> =
                    dataProvider.querySqlDataWithParams(sqlId = 9996, params = request)
                // observeOn moves the following map onto the io scheduler, so the blocking execute
                // below runs off the main thread.
                body.observeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(Function { response: SqlDataResponse ->
                        val ip = PreferenceHelper.getUserValue(context, "printerAddress", "")
                        val tps =
                            PreferenceHelper.getUserValue(context, "serverAddress", "")
                        // Takes the first row of the result and its value under the first keyword;
                        // an empty result throws, and the chain reports that as an error.
                        val printId = (response.toMapList()[0] as Map<*, *>).get(response.getKeywords().get(0)) as String?
                        val print = context.getString(R.string.print_format)
                        // Fills print_format in this order: printer address, server address, "1",
                        // printId, timestamp in milliseconds, book name, user name, Ztcode,
                        // formatted server date and "3".
                        val format =
                            String.format(Locale.CHINA, print, ip, tps,
                                "1", printId, System.currentTimeMillis().toString(),
                                BaseApplication.getBookName(),
                                BaseApplication.getUsername(),
                                PreferenceHelper.getAppValue(context, "Ztcode", ""),
                                BillUtils.dateFormat.format(BaseApplication.getServerDate())
                                , "3")
                        val builder = Request.Builder()
                        builder.url(format)
                        val request2 = builder.build()
                        // Runs the HTTP call synchronously inside the chain; the body text goes to
                        // ResponseChecker.
                        val execute = ApiClient.client.newCall(request2).execute()
                        // body!! throws if the response has no body; string() reads the whole
                        // reply as text.
                        return@Function execute.body!!.string()
                    })
            })
            .map(ResponseChecker)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    }
}
