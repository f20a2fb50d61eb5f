/*
 * Builds a search form for order bills and opens the result list. onCreate wraps the fragment
 * arguments in a BundleEntity, which holds the filter values, and in a BillData. The rows from
 * getShowItems read and write that entity, and a date range bar plus a search/reset bottom bar sit
 * around them. Search copies the arguments, adds the date range and pushes BillAmountListFragment
 * once a permission check passes. The date range and the two state spinners are stored as JSON
 * when the view is destroyed and read back after the view is created, with the server date as the
 * fallback.
 */
package fragments

import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import app.bill.BillData
import app.bill.BillValueProvider
import app.bill.BundleEntity
import app.bill.startToStockChoice
import com.fensatra.light.R
import com.fensatra.goods.BuildConfig
import com.fensatra.t1fxzyb.activity.BaseActivity
import com.fensatra.t1fxzyb.activity.BaseApplication
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import com.fensatra.t1fxzyb.activity.BranchGroupChoice
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType
import java.text.ParseException
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.dialog_timefilter.*
import org.json.JSONException
import org.json.JSONObject
import unnamed.getIntOrZero
import unnamed.getStringOrNull
import utils.BillUtils
import utils.ConfigLoader
import utils.DateFilterPopup
import utils.DialogUtils
import utils.PreferenceHelper

open class BillReportSearchFragment :BaseBillFragment<BundleEntity>(), View.OnClickListener {

    /**
     * Each key is read from delegateItem as a plain object and then cast to the caller's type; the
     * type argument is ignored, and the result is null while delegateItem is unset.
     */
    private val dataProvider by lazy {
        object : BillValueProvider {

            @Suppress("UNCHECKED_CAST")
            override fun <T> getValue(key: String, type: Int): T? {
                return delegateItem?.readValue(Any::class.java, null, key) as? T
            }
        }
    }

    override val calcContext: BillValueProvider
        get() = dataProvider

    override fun onClick(view: View?) {
        val viewId = view?.id
        when (viewId) {
            R.id.search -> { //查询
                ConfigLoader(context, "ordergoods").load(object : ConfigLoader.PermissionCallback {
                    override fun onLoaded(item: ConfigLoader.ConfigMap) {
                        val canlist = item["订单查询"]!!
                        if (canlist) {
                            // The new bundle holds the same entries as the arguments, so the keys
                            // added below do not go into this fragment's own arguments; arguments
                            // must be present.
                            val bundle = Bundle(arguments!!)
                            bundle.putString(
                                "startdate", starttime?.text.toString()
                            )
                            bundle.putString(
                                "enddate", endtime?.text.toString()
                            )
                            // The list screen receives the bill name under a second key, or an
                            // empty string when "name" is absent.
                            bundle.putString("ordertypename", bundle.getString("name", ""))
                            bundle.putString("title", "订单查询")

                            val fragment = BillAmountListFragment()
                            fragment.arguments = bundle
                            (activity as BaseFragmentActivity).showFragment(fragment)
                        } else {
                            DialogUtils.showToast(context, "您尚未被授权执行该功能！")
                        }
                    }
                })
            }
            // Both date fields share one picker; the listener below tells them apart by view id.
            R.id.starttime, R.id.endtime -> {
                showDatePicker(view as TextView)
            }
            R.id.reset -> {
                // Reset uses the device clock, while the fallback in restoreFilterState uses the
                // server date.
                val sdf = BillUtils.dateFormat
                val date =  Date()
                starttime?.text = sdf.format(date)
                endtime?.text = sdf.format(date)
                // Both the value key and the display key of every row are blanked, then the rows
                // are redrawn to show the blanks.
                for (item in adapter.getItems()) {
                    // For spinner rows showKey is empty, so the second call writes under the empty
                    // key.
                    delegateItem?.saveValue(key = item.key, value = "")
                    delegateItem?.saveValue(key = item.showKey, value = "")
                }
                adapter.refresh()
            }
        }
    }

    /**
     * The picker always opens on today, not on the date already shown in the field. The chosen day
     * replaces the calendar's date fields, and the time of day stays at the moment the picker was
     * built.
     */
    private fun showDatePicker(textView: TextView) {
        val cl = Calendar.getInstance()
        val context = context!!
        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            cl.set(Calendar.YEAR, year)
            cl.set(Calendar.MONTH, month)
            cl.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            var date = cl.time
            // Only the start field is checked. Picking a start two days after the shown end date
            // writes the end date instead. The end field takes any date, even one before the
            // start.
            when (textView.id) {
                R.id.starttime -> {
                    // the start date may not lie after the end date
                    try {
                        // If the end field cannot be parsed, the exception is swallowed and the
                        // chosen date is kept.
                        val endDate = BillUtils.dateFormat.parse(endtime.text.toString())!!
                        if(date.after(endDate)) {
                            date = endDate
                        }
                    } catch (e: ParseException) {

                    }

                }
            }
            textView.text = BillUtils.dateFormat.format(date)
        }
        //从日历组件获取年月日
        val year = cl.get(Calendar.YEAR)
        val month = cl.get(Calendar.MONTH)
        val day = cl.get(Calendar.DAY_OF_MONTH)
        // 创建一个日期选择对话框
        DatePickerDialog(context, dateSetListener, year, month, day).show()
    }

    /**
     * Built on first access, which is in onPrepare. A range picked in the popup is written into
     * both date fields, and the custom-range entry is made visible.
     */
    val popHelper by lazy {
        DateFilterPopup.create()!!.also {
            it.setClickListener(
                it.createDateClickListener { start, end, _ ->
                    starttime.text = start
                    endtime.text = end
                }
            )
            it.inflateLayout(context, R.layout.popdate)
            it.contentView.findViewById<View>(R.id.custom).visibility = View.VISIBLE
        }
    }

    /**
     * The popup is anchored to the activity's title view, so the host must be a BaseActivity that
     * has that view.
     */
    override fun onPrepare() {
        super.onPrepare()
        val title = (this.activity as BaseActivity).findViewById<View>(R.id.title)
        popHelper.showAtAnchor(title)
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        // Without arguments, delegateItem and billData stay unset, and bindSpinner and the stock
        // chooser depend on billData.
        if(bundle != null) {
            delegateItem = BundleEntity(bundle)
            billData = BillData(bundle)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base view must be a ViewGroup. The filter bar goes in at index 0, above the base
        // content, and the bottom bar is appended last.
        val view = super.onCreateView(inflater, container, savedInstanceState) as ViewGroup
        this.addFilterBar(view)
        view.addView(
            View.inflate(
                requireContext(),
                R.layout.exsition_bill_report_search_bottom,
                null
            )
        )
        return view
    }

    /**
     * Open so that a subclass can put in a different bar; onViewCreated tolerates a bar without
     * the date fields.
     */
    open fun addFilterBar(group: ViewGroup) {
        group.addView(View.inflate(requireContext(), R.layout.dialog_timefilter, null), 0)
    }

    /**
     * The file name joins book and user names, so each account keeps its own filters. Mode 0 keeps
     * the file private to the app.
     */
    override fun onDestroyView() {
        val sharedPreferences = context?.getSharedPreferences(
            BaseApplication.getBookName() + BaseApplication.getUsername(), 0
        )
        try {
            val editor = sharedPreferences?.edit()
            val obj = JSONObject()
            val text = starttime?.text
            obj.put("startdate", text.toString())
            obj.put("enddate", endtime?.text.toString())
            // When readValue returns null, JSONObject.put removes the key instead of storing null.
            obj.put("billState", delegateItem?.readValue(Int::class.java, null, "billState"))
            obj.put("auditstat", delegateItem?.readValue(Int::class.java, null, "auditStatus"))
            // The key is the runtime class name, so each subclass saves and restores its own
            // filter state. The write happens before super.onDestroyView while the views still
            // exist.
            editor?.putString(javaClass.name, obj.toString())
            editor?.apply()
        } catch (exc: JSONException) {

        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is the bill name from the arguments plus a suffix; "name" is required in
        // practice, or the text begins with "null".
        fragmentTitle = arguments!!.getString("name") + "查询"
        showVane = true
        view.findViewById<View>(R.id.starttime)?.setOnClickListener(this)
        view.findViewById<View>(R.id.endtime)?.setOnClickListener(this)
        view.findViewById<Button>(R.id.search).setOnClickListener(this)
        view.findViewById<Button>(R.id.reset).setOnClickListener(this)
        // This overrides the true set above. It stays true only when the inflated filter bar
        // contains a start date field.
        showVane = view.findViewById<TextView>(R.id.starttime) != null
        // Must run after the listeners and views exist, because it writes straight into the date
        // fields and delegateItem.
        restoreFilterState()
    }

    /**
     * 时间初始化为上次退出的值
     *
     */
    open fun restoreFilterState() {
        try {
            // When nothing valid is stored, the JSONObject constructor throws JSONException. The
            // catch then sets both dates to the server date, and the spinner values stay as they
            // are.
            val context = context ?: return
            val obj = JSONObject(
                PreferenceHelper.getUserValue(
                    context,
                    javaClass.name, ""
                )
            )
            starttime?.text = obj.getStringOrNull("startdate")
            endtime?.text = obj.getStringOrNull("enddate")
            // The saved ints are spinner positions, and bindSpinner later uses them as the
            // selection index.
            delegateItem?.saveValue(key = "auditStatus", value = obj.getIntOrZero("auditstat"))
            delegateItem?.saveValue(key = "billState", value = obj.getIntOrZero("billState"))
        } catch (exc: JSONException) {
            starttime?.text = BillUtils.dateFormat.format(
                BaseApplication.getServerDate()
            )
            endtime?.text = BillUtils.dateFormat.format(
                BaseApplication.getServerDate()
            )
        }

    }

    /**
     * key names the value that delegateItem stores for a row, and showKey names its display text.
     * Spinner rows keep only an int position, so their showKey is empty.
     */
    override fun getShowItems(): List<BillShownItem> {
            var showItems = mutableListOf<BillShownItem>(
                BillShownItem(
                    key = "dateType",
                    title = "日期类型",
                    showKey = "",
                    typeFlag = ViewType.Spinner.toFlag()
                ),
                BillShownItem(
                    key = "orderno",
                    title = "单据编号",
                    showKey = "orderno",
                    typeFlag = ViewType.InputText + ShowType.NORMAL_TEXT
                ),
                BillShownItem(
                    key = "staffid",
                    title = "经手人",
                    showKey = "staff",
                    typeFlag = ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STAFF
                ),
                BillShownItem(
                    key = "partnerid",
                    title = "往来单位",
                    showKey = "partner",
                    typeFlag = ViewType.Text + ShowType.NORMAL_TEXT + ClickType.PARTNER
                ),
                BillShownItem(
                    key = "stockid",
                    title = "仓库",
                    showKey = "stock",
                    typeFlag = ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STOCK
                ),
                BillShownItem(
                    key = "billState",
                    title = "单据状态",
                    showKey = "",
                    typeFlag = ViewType.Spinner.toFlag()
                ),

                BillShownItem(
                    key = "auditStatus",
                    title = "审核状态",
                    showKey = "",
                    typeFlag = ViewType.Spinner.toFlag()
                ),
                BillShownItem(
                    key = "additional",
                    title = "附加说明",
                    showKey = "additional",
                    typeFlag = ViewType.InputText + ShowType.NORMAL_TEXT
                )
            )
            // Builds that are not pro drop the audit row, matched by its title, so the audit
            // filter never shows there.
            if(!BuildConfig.isPro) {
                showItems.removeAll { it.title == "审核状态" }
            }
            return showItems
        }

    /**
     * After the base binding, values are right-aligned and any bold or italic style set by the
     * base is cleared.
     */
    override fun bindValue(value: TextView, showItem: BillShownItem) {
        super.bindValue(value, showItem)
        value.apply {
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
            this.typeface = Typeface.DEFAULT
        }
    }

    override fun bindSpinner(spinner: Spinner, showItem: BillShownItem) {
        // Each spinner selects the stored int position, or 0 when none is stored. A restored
        // billState of 2 selects the third entry of the order_status array.
        when(showItem.key) {
            "dateType" -> {
                val context = context!!
                val items = arrayListOf<String>().also {
                    it.add("单据日期")
                    // Order type 6 labels the second date choice as delivery date; every other
                    // type uses arrival date.
                    it.add(if(billData.orderType == 6) { "交货日期" } else "到货日期")
                }
                val adapter = ArrayAdapter<String>(
                    context,
                    R.layout.spinneritem, R.id.textView, items
                )
                spinner.adapter = adapter
                val value = delegateItem?.readValue(Int::class.java, null, showItem.key)
                spinner.setSelection(value ?: 0)
            }
            "billState" -> {
                val mContext = context!!
                val billStatueArr = resources.getStringArray(R.array.order_status)
                val arrayAdapter = ArrayAdapter<String>(
                    mContext,
                    R.layout.spinneritem, R.id.textView, billStatueArr
                )
                spinner.adapter = arrayAdapter
                val value = delegateItem?.readValue(Int::class.java, null, showItem.key)
                spinner.setSelection(value ?: 0)
            }
            "auditStatus" -> {
                val mContext = this.context!!
                val arrayId = R.array.bs_dd_audit_staus
                val billStatusarr = resources.getStringArray(arrayId)

                val arrayAdapter = ArrayAdapter<String>(
                    mContext,
                    R.layout.spinneritem, R.id.textView, billStatusarr
                )
                spinner.adapter = arrayAdapter
                val value =
                    (delegateItem?.readValue(Int::class.java, null, showItem.key))
                spinner.setSelection(value ?: 0)
            }
            else -> TODO()
        }

    }

    /**
     * The clicked row is recorded before any chooser opens. Keys not handled here go to the base
     * class.
     */
    override fun handleClick(view: View, showItem: BillShownItem) {
        pendingItem = showItem
        when(showItem.key) {
            "branchid" -> {
                // Request code 0, with the branch query parameters and title passed as extras to
                // the chooser.
                val intent = Intent(context, BranchGroupChoice::class.java)
                intent.putExtra("callno", 142)
                intent.putExtra("queryBranch", 91)
                intent.putExtra("title", "机构选择列表")
                startActivityForResult(intent, 0)
            }
            "stockid" -> {
                // Stock picking is single-choice for this filter.
                val singleChoice = 1
                startToStockChoice(billData, singleChoice, 1)
            }
            "filterBills" -> {
                // Pro builds offer seven bill types and the others three. The labels also serve as
                // lookup keys in BillUtils.getBillTypeMap.
                val items = if(BuildConfig.isPro) { arrayOf(
                    "销售单",
                    "销售退货单",
                    "销售发票",
                    "委托结算单",
                    "机构发货单",
                    "机构发货退货单",
                    "零售单"
                ) } else {
                    arrayOf("销售单", "销售退货单", "零售单")
                }
                DialogUtils.showMultiChoiceDialog(context, items, object :DialogUtils.OnMultiChoiceConfirm {
                    override fun onChoicesConfirmed(choice: BooleanArray, abort: Boolean) {
                        if(abort) {
                            return
                        }
                        // Two comma-joined lists are built in step: the chosen labels, and their
                        // mapped type codes. A label missing from the map adds the text "null" to
                        // the codes.
                        var billTypes: Pair<StringBuffer, StringBuffer> = StringBuffer() to StringBuffer()
                        for (i in choice.indices) {
                            if(choice[i]) {
                                val key = items[i]
                                billTypes.first.append(key).append(',')
                                billTypes.second.append(BillUtils.getBillTypeMap()[key]).append(',')
                            }
                        }
                        // Picking the first and third of three labels gives their names joined by
                        // a comma once the trailing comma is removed, plus the matching codes.
                        // When nothing is chosen, the earlier filter values are left unchanged.
                        if(billTypes.first.isNotEmpty()) {
                            billTypes.first.deleteCharAt(billTypes.first.lastIndex)
                            billTypes.second.deleteCharAt(billTypes.second.lastIndex)
                            // The codes go under the row's key as the query value, and the labels
                            // go under showKey for display.
                            delegateItem?.saveValue(key = showItem.key, value = billTypes.second.toString())
                            delegateItem?.saveValue(key = showItem.showKey, value = billTypes.first.toString())
                        }
                    }
                }, true)
            }
            else -> super.handleClick(view, showItem)
        }
    }


}
