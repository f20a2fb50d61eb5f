/*
 * Lets the user enter a print-component host and port and a server host and port, test both, and
 * remember them. initViews builds one tab per bill type. Picking a tab loads that type's print
 * styles from the server as radio buttons, and picking a style saves its id for that bill type.
 * Saving first validates the fields. checkConnection then probes both URLs on an IO thread and, if
 * both pass, stores the addresses and adds the pair to a history list. That list is shown in a
 * drop-down popup, where entries can be reapplied or deleted.
 */
package fragments

import utils.PreferenceHelper
import adapters.DataAdapter
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import capture.DataCallback
import com.fensatra.light.R
import com.fensatra.goods.BuildConfig
import com.fensatra.t1fxzyb.activity.BaseActivity
import com.fensatra.t1fxzyb.activity.BaseApplication
import api.bindToLife
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import utils.BillUtils
import utils.CommonUtils
import utils.DialogUtils
import java.util.Collections
import java.util.Locale
import com.fensatra.light.R as AppR

class RemotePrinterSetFragment : BaseFragment() {

    /**
     * Holds the saved address pairs. It is assigned at the end of initViews, so the popup must not
     * be built before then.
     */
    private lateinit var addAdapter: DataAdapter<String>

    /**
     * Built on the first showPopup call. It loads the stored history set into the adapter and
     * takes the droplist's measured width at that moment, so later layout changes do not resize
     * it.
     */
    private val popupWindow: PopupWindow by lazy {
        addAdapter.setItems(ArrayList(PreferenceHelper.getUserValue(requireContext(), "removePrintList", Collections.EMPTY_SET as Set<String>)))
        addAdapter.isAddToTop = true
        val listView = ListView(context).apply {
            adapter = addAdapter
            setBackgroundResource(R.drawable.lineboxnofocus)
        }
        val droplist = requireView().findViewById<LinearLayout>(AppR.id.droplist)
        val width = droplist.measuredWidth
        // Created focusable, then switched to non-focusable, with touches outside the popup
        // allowed to reach it.
        PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            isFocusable = false
            isOutsideTouchable = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_remote_printer_set, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        val tabsLayout = requireView().findViewById<RadioGroup>(AppR.id.tabsLayout)
        val radiosLayout = requireView().findViewById<RadioGroup>(AppR.id.radiosLayout)
        val tabLabelArray = resources.getStringArray(R.array.all_orders)
        // LinkedHashSet keeps the array's order and drops duplicates. One label is removed in
        // every build, and four more unless BuildConfig.isPro.
        val tabLabels = LinkedHashSet((tabLabelArray.toList())).apply {
            remove("pdcjd")
            if (!BuildConfig.isPro) {
                removeAll(listOf("ywxshh", "ckrkd", "ckckd", "xsddqcgzb"))
            }
        }
        // Each tab's view id is the bill type looked up from its module label, so checkedId in the
        // tab listener is that bill type.
        tabLabels.forEach { key ->
            val labelKey = BillUtils.getModuleMap()[key]
            val billType = CommonUtils.toInt(BillUtils.getBillTypeMap()[labelKey])
            createRadioButton(labelKey, billType, tabsLayout)
        }
        requireView().findViewById<LinearLayout>(AppR.id.droplist).setOnClickListener {
            showPopup()
        }
        val printerET = requireView().findViewById<EditText>(AppR.id.address)
        val serverET = requireView().findViewById<EditText>(AppR.id.server_address)
        val portET = requireView().findViewById<EditText>(AppR.id.portnum)
        val serverPortET = requireView().findViewById<EditText>(AppR.id.server_portnum)
        serverET.setHint(R.string.input_server_add)
        printerET.setHint(R.string.input_print_add)
        // These defaults stay in the fields unless a stored address below overrides them.
        portET.setText(R.string.default_port)
        serverPortET.setText(if (BuildConfig.isPro) "6980" else "7002")
        val printAdd = PreferenceHelper.getUserValue(requireContext(), "printerAddress", "")
        if (printAdd.isNotEmpty()) {
            printAdd.split(":").let {
                if (it.size > 1) {
                    printerET.setText(it[0])
                    portET.setText(it[1])
                }
            }
        }
        val serverAddress = PreferenceHelper.getUserValue(requireContext(), "serverAddress", "")
        if (serverAddress.isNotEmpty()) {
            serverAddress.split(":").let {
                if (it.size > 1) {
                    serverET.setText(it[0])
                    serverPortET.setText(it[1])
                }
            }
        }
        // Checks run in order and stop at the first failure with a toast. Each port must parse to
        // a value from 2 to 65534 to pass.
        requireView().findViewById<Button>(AppR.id.saveadd).setOnClickListener {
            val serverIP = printerET.text.toString()
            val serverPort = CommonUtils.toInt(portET.text.toString().trim { it <= ' ' })
            val serverWebAdd = serverET.text.toString()
            val serverWebPort = CommonUtils.toInt(serverPortET.text.toString().trim { it <= ' ' })
            if (serverIP.isEmpty()) {
                DialogUtils.showToast(context, "请先设置打印组件连接地址")
                return@setOnClickListener
            }
            if (serverPort <= 1 || serverPort >= 65535) {
                DialogUtils.showToast(context, "打印组件端口必须大于0并小于65535")
                return@setOnClickListener
            }
            if (serverWebAdd.isEmpty()) {
                DialogUtils.showToast(context, "请先设置分销网址连接地址")
                return@setOnClickListener
            }
            if (serverWebPort <= 1 || serverWebPort >= 65535) {
                DialogUtils.showToast(context, "分销网址端口必须大于0并小于65535")
                return@setOnClickListener
            }
            checkConnection(serverIP, serverPort, serverWebAdd, serverWebPort)
        }
        // Saves the chosen style id under remotePrint plus the current tab's bill type. clearCheck
        // reports -1, which the checkedId > 0 test ignores. The check call in the load callback
        // also lands here, so a fallback style is saved as well.
        radiosLayout.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId > 0) {
                val selectedRadioId = tabsLayout.checkedRadioButtonId
                val checked = tabsLayout.findViewById<RadioButton>(selectedRadioId)
                val tabText = checked.text.toString()
                val tabID = CommonUtils.toInt(BillUtils.getBillTypeMap()[tabText])
                PreferenceHelper.putUserValue(requireContext(), "remotePrint$tabID", checkedId)
            }
        }
        // Switching tabs reads the saved style id for that bill type (0 when none), empties the
        // style list and requests the styles. The response callback then rebuilds the radios.
        tabsLayout.setOnCheckedChangeListener { group, checkedId ->
            val clickedTab = group.findViewById<RadioButton>(checkedId)
            if (checkedId >= 0 && clickedTab != null) {
                val tabText = clickedTab.text.toString()
                val tabID = CommonUtils.toInt(BillUtils.getBillTypeMap()[tabText])
                val savedId = PreferenceHelper.getUserValue(requireContext(), "remotePrint$tabID", 0)
                radiosLayout.removeAllViews()
                radiosLayout.clearCheck()
                getDataServer().requestObjects(object : DataCallback {
                    override fun onDataLoaded(resultList: List<Map<String, String>>, keyword: Array<String>, isEmpty: Boolean) {
                        if (isEmpty) {
                            DialogUtils.showToast(context, "尚未设置打印样式，请在平台进行设置")
                            return
                        }
                        // Cleared again because another tab's response may have filled the group
                        // between the request and this callback.
                        radiosLayout.removeAllViews()
                        radiosLayout.clearCheck()
                        var useId = savedId
                        var hasChecked = false
                        resultList.forEach {
                            val listId = CommonUtils.toInt(it["List_ID"])
                            // Each style radio uses its List_ID as its view id, so
                            // radiosLayout.check(useId) selects by that id.
                            val newRadio = createRadioButton(it["ShowName"], listId, radiosLayout) as AppCompatRadioButton
                            val layoutParams = newRadio.layoutParams.apply {
                                width = ViewGroup.LayoutParams.MATCH_PARENT
                                height = ViewGroup.LayoutParams.WRAP_CONTENT
                            }
                            // Records whether the saved id is among the returned styles.
                            hasChecked = hasChecked or (useId == listId)
                            newRadio.layoutParams = layoutParams
                        }
                        // Fall back to the first style when nothing was saved or the saved one is gone
                        if (useId <= 0 || !hasChecked) {
                            // For example, a saved id of 5 with returned styles 3 and 7 selects 3.
                            useId = CommonUtils.toInt(resultList[0]["List_ID"])
                        }
                        radiosLayout.check(useId)
                    }

                    override fun onError(message: String, e: java.lang.Exception?) {
                        DialogUtils.showToast(context, message)
                    }
                }, 127, tabID, BaseApplication.getUserID())
            }
        }
        // Assigned after the listeners are set, and before any click can open the popup that reads
        // it.
        addAdapter = ServerAddressAdapter(printerET, portET, serverET, serverPortET, context)
    }

    private fun showPopup() {
        val rightLayout = requireView().findViewById<LinearLayout>(AppR.id.droplist)
        // The first call here triggers the lazy creation of the popup.
        popupWindow.showAsDropDown(rightLayout)
    }

    /**
     * Inflates one radio from item_radiobutton without attaching it, gives it the supplied id and
     * text, adds it to the group and returns it so callers can change its layout.
     */
    private fun createRadioButton(text: String?, id: Int, radiosLayout: RadioGroup): RadioButton {
        val newRadio = LayoutInflater.from(context).inflate(R.layout.item_radiobutton, radiosLayout, false) as RadioButton
        newRadio.id = id
        newRadio.text = text
        radiosLayout.addView(newRadio)
        return newRadio
    }

    private fun checkConnection(serverIP: String, serverPort: Int, serverWebAdd: String, serverWebPort: Int) {
        // The server probe comes first and the printer probe second. toList keeps that order, so
        // index 0 in the result belongs to the server.
        val printServiceURL = String.format(Locale.CHINA, "http://%s:%d/ReportDocking/PrintCheck", serverWebAdd, serverWebPort)
        // The timestamp makes every probe URL different.
        val printURL = "http://$serverIP:$serverPort/test.api?call=1&t=${System.currentTimeMillis()}"
        (activity as? BaseActivity)?.showLoading()
        // ConnectionTester runs each blocking request on the IO scheduler, and results and errors
        // are handled on the main thread. An exception from either request goes to the error
        // consumer instead of the per-address toast.
        val disposable = Observable.fromArray(printServiceURL, printURL).map(ConnectionTester).toList()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<List<Boolean>> { result ->
                var connect = true
                // Stops at the first false and names the address that failed. connect stays true
                // only when every result is true.
                for (i in result.indices) {
                    connect = result[i]
                    if (!connect) {
                        val name = if (i == 0) "分销地址" else "打印组件地址"
                        DialogUtils.showToast(context, String.format(Locale.CHINA, "检测%s连接失败，请检查录入后重试", name))
                        break
                    }
                }
                if (connect) {
                    val printerURL = String.format(Locale.CHINA, "%s:%d", serverIP, serverPort)
                    val serverURL = String.format(Locale.CHINA, "%s:%d", serverWebAdd, serverWebPort)
                    PreferenceHelper.putUserValue(requireContext(), "printerAddress", printerURL)
                    PreferenceHelper.putUserValue(requireContext(), "serverAddress", serverURL)
                    // The history entry has the form printerHost:port/serverHost:port, which the
                    // adapter's click handler splits apart. The whole list is then written under
                    // removePrintList.
                    addAdapter.add(String.format(Locale.CHINA, "%s/%s", printerURL, serverURL))
                    val urlArray = addAdapter.items.toTypedArray()
                    PreferenceHelper.putUserValue(requireContext(), "removePrintList", urlArray)
                    DialogUtils.showToast(requireContext(), "默认打印机已设置为远程打印")
                }
                (activity as? BaseActivity)?.dismissLoading()
            }, Consumer<Throwable> {
                // Shown for any exception from either probe, for example a refused connection or a
                // response body that is not valid JSON.
                DialogUtils.showToast(context, "网络连接失败，请检查录入地址")
                (activity as? BaseActivity)?.dismissLoading()
            })
        // The subscription is passed to bindToLife along with the fragment's lifecycle.
        disposable.bindToLife(lifecycle)
    }

    /**
     * Inner class, so clicks can reach popupWindow.
     */
    inner class ServerAddressAdapter(
        private val addressView: TextView,
        private val portView: TextView,
        private val serverAddressView: EditText,
        private val serverPortView: EditText,
        context: Context?
    ) : DataAdapter<String>(context) {

        override fun getLayoutId(): Int {
            return R.layout.serversadditem
        }

        /**
         * Binds one history row. Tapping the row refills the four address fields and closes the
         * popup, and the delete icon removes the entry.
         */
        override fun bindHolder(holder: DataAdapter<String>.ViewHolder, position: Int) {
            val name = holder.findView<TextView>(R.id.address)
            val delProBtn = holder.findView<ImageView>(R.id.delbtn)
            val layout = holder.findView<LinearLayout>(R.id.layout)
            name.text = getItem(position)
            // Each entry is stored as "printerHost:port/serverHost:port"
            layout.setOnClickListener {
                val serverURL = getItem(position)?.split("/") ?: emptyList()
                if (serverURL.size > 1) {
                    val printerURL = serverURL[0].split(":")
                    if (printerURL.size > 1) {
                        addressView.text = printerURL[0]
                        portView.text = printerURL[1]
                    }
                    val localURL = serverURL[1].split(":")
                    if (localURL.size > 1) {
                        serverAddressView.setText(localURL[0])
                        serverPortView.setText(localURL[1])
                    }
                }
                popupWindow.dismiss()
            }
            // The position is captured when the row is bound. After removal, the remaining list is
            // written back to removePrintList, and the popup closes once no entries are left.
            delProBtn.setOnClickListener {
                removeAt(position)
                PreferenceHelper.putUserValue(context, "removePrintList", items.toTypedArray())
                if (count == 0) {
                    popupWindow.dismiss()
                }
            }
        }
    }
}
