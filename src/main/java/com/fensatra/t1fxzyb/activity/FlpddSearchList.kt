/*
 * Shows a paged list of bills from query 123, filtered by a date range and values taken from the
 * launching intent, and refreshed by pull-down, load-more or a pick in the date popup. Without
 * "select" the screen is for browsing: tapping a row loads its goods through query 122 and opens
 * Activity_Verification, and the row icon deletes the bill. With "select" the screen is for
 * picking: taps toggle ids in selectedIds, and ids in the intent's "picked" list can never be
 * chosen. The action button returns the chosen ids as "pick" and closes the screen.
 */
package com.fensatra.t1fxzyb.activity

import api.BundleRequestBody
import adapters.DataAdapter
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import api.ParamsRequestBody
import api.bindToLife
import app.bill.BillData
import app.bill.GoodsItem
import app.calc.DecimalParser
import com.fensatra.light.R
import entry.SqlDataResponse
import io.reactivex.Observable
import io.reactivex.functions.Function
import utils.BillUtils
import utils.CommonUtils
import utils.DataProviderFactory
import utils.DateFilterPopup
import utils.DialogUtils
import utils.ListParcelable
import views.XListView
import com.google.gson.JsonObject
import kotlin.math.abs

// 分量验货单列表
class FlpddSearchList : BaseListActivity2() {
    /**
     * Filter values set in onNewIntent or the date popup and passed to query 123 on every load.
     */
    private var startDate = ""
    private var endDate = ""
    private var orderNo = ""
    private var orgDocId:Int = 0
    private var orgDocNo = ""
    private var staffId = 0
    private var operaId = 0
    private var orderTypeId = 0
    /**
     * Rows asked for per request.
     */
    private val pageSize = 20
    /**
     * Next page to request; a successful append raises it by one, and each reset sets it back to
     * 1.
     */
    private var page = 1
    /**
     * Ids returned as the pick; cleared whenever the list is reloaded from page 1.
     */
    private var selectedIds = mutableListOf<Int>()

    /**
     * Read once, on first use, from the intent that started the screen, so later intents do not
     * change it; an absent extra gives an empty list.
     */
    private val importedIds: ArrayList<Int> by lazy {
        intent.getIntegerArrayListExtra("picked") ?: arrayListOf() }

    /**
     * Built on first title tap; picking a range stores the dates, empties the list and selection,
     * and reloads from page 1.
     */
    private val datePopup: DateFilterPopup by lazy {
        DateFilterPopup.create().apply {
            val view = View.inflate(this@FlpddSearchList,R.layout.popdate,null)
            view.findViewById<View>(R.id.custom).run {
                visibility = View.VISIBLE
            }
            setClickListener(createDateClickListener { startDate, endDate, category ->
                this@FlpddSearchList.startDate = startDate
                this@FlpddSearchList.endDate = endDate
                adapter.clear()
                selectedIds.clear()
                page = 1
                loadList()
            })
            setContentView(view)
        }
    }

    /**
     * Lazy so that loadContent and the first load share one instance.
     */
    val adapter:DataAdapter<Map<String,String>> by lazy { OrderListAdapter() }
    /**
     * Any OK result that carries extras goes back through onNewIntent, so the list reloads from
     * page 1 with the returned filters.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_OK && data != null && data.extras != null){
            onNewIntent(data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onNewIntent(intent)
    }

    /**
     * Sets up the screen and reloads from page 1; an intent with no extras is ignored and keeps
     * the current list.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if(intent == null)
            return
        val extras = intent.extras ?: return
        searchLayoutVisible = false
        titleClickable = true
        actionVisible = extras.getBoolean("select",false)
        startDate = extras.getString("startdate","")
        endDate = extras.getString("enddate","")
        orderTypeId = extras.getInt("ordertypeid",-1)
        orderNo = extras.getString("orderno","")
        staffId = extras.getInt("staffid",0)
        orgDocId =  extras.getInt("org_doc_id",0)
        orgDocNo = extras.getString("org_doc_no","")
        operaId = extras.getInt("opera_id",0)

        orderTypeId = 0
        actionIconRes = R.drawable.editok
        titleText = "分量验货单列表"
        pullRefreshEnabled = true
        page = 1
        pullLoadEnabled = true
        adapter.clear()
        selectedIds.clear()
        // Every query and post in this screen goes through this provider, including loads, goods,
        // deletes and posts.
        loadingCanceller = DataProviderFactory.createDataProvider(this, 3)
        loadList()
    }

    /**
     * Asks for page 1 and sets the adapter to put rows at the top. The saved value goes back into
     * page at once, so load-more continues where it was.
     */
    override fun onRefresh() {
        super.onRefresh()
        val saved = page
        adapter.isAddToTop = true
        page = 1
        loadList()
        page = saved
    }

    override fun loadContent() {
        // AutoID serves as the row key for the adapter and is the id used for selection and delete
        // matching.
        adapter.keyName = "AutoID"
        listView.adapter = adapter
    }

    /**
     * In select mode a tap toggles the row's AutoID; otherwise it opens the detail screen.
     */
    override fun onItemClick(position: Int) {
        super.onItemClick(position)
        adapter.getItem(position)?.apply {
            if(!actionVisible)
                showDetail(this)
            else{
                toggleSelect(CommonUtils.toInt(get("AutoID")))
            }
        }
    }

    override fun onLoadMore() {
        super.onLoadMore()
        loadList()
    }

    override fun onTitleClick() {
        super.onTitleClick()
        datePopup.showAtAnchor(titleView)
    }

    /**
     * Returns result code 123 with the selected ids as an int array under "pick".
     */
    override fun onActionViewClick() {
        super.onActionViewClick()
        setResult(123,Intent().apply {
            putExtra("pick",selectedIds.toIntArray())
        })
        finish()
    }

    /**
     * Both the error and the completion callbacks stop the list's refresh and load-more
     * indicators. Errors are also shown as a toast.
     */
    private fun loadList(){
        loadingCanceller.querySqlDataWithParams(sqlId = 123, params = ParamsRequestBody(startDate,endDate,orderNo,orgDocId,orgDocNo,staffId,operaId,orderTypeId,"","",page,pageSize,1,
            BaseApplication.UserID))
            .map {
                it.toMapList()
            }
            .subscribe({
                // 新加载且未被导入的单据记为已选
                selectedIds.addAll(it
                    .map {item-> CommonUtils.toInt(item["AutoID"]) }
                    .filter { id -> !importedIds.contains(id) && !selectedIds.contains(id) &&
                        adapter.items.none { row -> CommonUtils.toInt(row["AutoID"]) == id } })
                // Only appends move page forward; a top refresh replaces the head rows and leaves
                // page as it is.
                if(!adapter.isAddToTop){
                    page++
                    adapter.addAll(it)
                }else
                    adapter.replaceHead(it)
            },{
                findViewById<XListView>(com.fensatra.light.R.id.containlist).stopRefresh()
                findViewById<XListView>(com.fensatra.light.R.id.containlist).stopLoadMore()
                DialogUtils.showErrorToast(this,it)
            },{
                findViewById<XListView>(com.fensatra.light.R.id.containlist).stopRefresh()
                findViewById<XListView>(com.fensatra.light.R.id.containlist).stopLoadMore()

            }).bindToLife(lifecycle)
    }

    /**
     * Binds each row, with bill number, former bill number and id, operator and remark, plus an
     * icon. The icon shows delete in browse mode and checked or unchecked in select mode.
     */
    private inner class OrderListAdapter: DataAdapter<Map<String,String>>(this) {
        override fun bindHolder(holder: ViewHolder,position:Int) {
            getItem(position)?.run {
                val customName = holder.findView<TextView>(R.id.cust_comp)
                val date = holder.findView<TextView>(R.id.date)
                val orderNo = holder.findView<TextView>(R.id.no)
                val money = holder.findView<TextView>(R.id.money)
                val orderTypeName = holder.findView<TextView>(R.id.order_type)
                val auditStat = holder.findView<TextView>(R.id.audit_stat)
                val orderStat = holder.findView<TextView>(R.id.orderstat)
                val imageView = holder.findView<ImageView>(R.id.imageView)

                holder.findView<TextView>(R.id.custNO).text = BillUtils.concatAll("制单人",':',get("Oper_Name"))
                orderTypeName.text = "分量验货单"
                date.text = get("BillDate")
                customName.text = get("BillSN")
                orderNo.text = BillUtils.concatAll(get("Former_BillSN"),'(',get("Former_BID"),')')
                auditStat.text = ""
                money.text = BillUtils.concatAll("附加说明",':',get("Remark"))
                orderStat.text = ""

                val id = CommonUtils.toInt(get("AutoID"))
                // Imported ids are drawn as checked even though they cannot be toggled.
                if(!actionVisible)
                    imageView.setImageDrawable(resolveDrawable(R.drawable.ic_goodsdel))
                else
                    if(importedIds.contains(id) || selectedIds.contains(id))
                        imageView.setImageDrawable(resolveDrawable(R.drawable.clked))
                    else
                        imageView.setImageDrawable(resolveDrawable(R.drawable.noclk))

                // In browse mode the icon asks for confirmation before deleting; in select mode it
                // toggles the row like a tap.
                imageView.setOnClickListener {
                    if(!actionVisible)
                        DialogUtils.showMessageDialog(this@FlpddSearchList,"确认删除该分量验货单?",
                            DialogInterface.OnClickListener { _, _ ->
                                deleteBill(this)
                            })
                    else
                        toggleSelect(id)
                }
            }
        }

        override fun getLayoutId(): Int = R.layout.oreder_results
    }

    /**
     * Imported ids only raise a toast. Other ids flip in or out of selectedIds, and the whole list
     * is redrawn so every icon matches.
     */
    private fun toggleSelect(id:Int){
        if(importedIds.contains(id)){
            DialogUtils.showToast(this@FlpddSearchList,"本单已被导入，请选择其它单据")
        }

        else if(selectedIds.contains(id)) {
            selectedIds.remove(id)
            adapter.notifyDataSetChanged()
        }else {
            selectedIds.add(id)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Fills the bundle from the row's fields plus the goods from query 122, and starts the
     * verification screen with request code 0. Its result reaches onActivityResult.
     */
    private fun showDetail(item:Map<String,String>){
        getGoodsData(item).subscribe({
            it.run {
                val bundle = Bundle()
                DecimalParser.fillBundle(bundle,item)
                bundle.putString("ordertypename","分量销售单")
                bundle.putInt("ordertypeid",1)
                bundle.putString("单据ID", item["Former_BID"])
                // Each goods row is cast to a mutable map and wrapped as a GoodsItem.
                bundle.putParcelable("orders",ListParcelable(it.toMapList().map { row -> GoodsItem(row as MutableMap<String, Any>) }))
                startActivityForResult(Intent(this@FlpddSearchList, Activity_Verification::class.java).apply {
                    putExtras(bundle) },0)
            }
        },{
            DialogUtils.showErrorToast(this@FlpddSearchList,it)
        }).bindToLife(lifecycle)
    }

    /**
     * Queries goods by the row's AutoID, with key names already normalized.
     */
    private fun getGoodsData(item:Map<String,String>):Observable<SqlDataResponse>{
            return loadingCanceller.querySqlDataWithParams(sqlId = 122, params = ParamsRequestBody(CommonUtils.toInt(item["AutoID"]))).map(FieldNameNormalizer)
    }

    private object FieldNameNormalizer: Function<SqlDataResponse,SqlDataResponse> {

        /**
         * Rows are edited in place and the same response is returned. Renaming uses nameMap; for
         * example "Prod_Number" becomes "数量".
         */
        override fun apply(t: SqlDataResponse): SqlDataResponse {
            val nameMap = mapOf("Former_List_ID" to "ListID",
                "Prod_Name" to "名称",
                "Prod_Code" to "商品编码",
                "Prod_ID" to "商品ID",
                "_Prod_ProdDw" to "单位",
                "Prod_ProdDw" to "单位ID",
                "ProdSpec" to "规格",
                "ProdType" to "型号",
                "BarCode" to "条码",
                "Prod_Number" to "数量",
                "CheckNumber" to "验货数量",
                "_Stor_ID" to "仓库名称",
                "Stor_ID" to "仓库ID",
                "_Ss_ID" to "货位名称",
                "Ss_ID" to "货位ID",
                "SerialNOList" to "序列号",
                "YHSerialNOList" to "已选序列号")
            t.toMapList().map { it as MutableMap<String, String> }.forEach {
                DecimalParser.renameKeys(it,nameMap)
                val nums = "[\\w|-]+".toRegex()
                // Keeps the first run of word characters, '-' or '|' from Former_GUIdentity;
                // "{ab-12}" gives "ab-12". A missing value or no match gives "".
                it["GUIdentity"] = nums.find(it["Former_GUIdentity"]?:"")?.value?:""
            }
            return t
        }

    }

    /**
     * Loads the bill header by Former_BID through query 57, attaches its goods, marks the bill as
     * deleted and posts it. The server reply goes to handleDeleteResult, and any error in the
     * chain shows a toast.
     */
    private fun deleteBill(item:Map<String,String>){
        loadingCanceller.querySqlDataWithParams(sqlId = 57, params = ParamsRequestBody(1,0,CommonUtils.toInt(item["Former_BID"]),
                BaseApplication.UserID)).map (BundleMapper)
            .flatMap {
                getGoodsData(item).map(BillMerger( it))
            }
            .flatMap {
                it.setDelete(true)
                // The post path is the user id and book name joined by '/'.
                loadingCanceller.postBillData("${BaseApplication.getUID()}/${BaseApplication.getBookName()}", BundleRequestBody(it.getBundle2()))
            }
            .subscribe({

                handleDeleteResult(it)

            },{
                DialogUtils.showErrorToast(this@FlpddSearchList,it)
            }).bindToLife(lifecycle)
    }

    private object BundleMapper: Function<SqlDataResponse,BillData> {
        /**
         * Builds the bill from the first row only; an empty response throws in map, which RxJava
         * routes to the error callback.
         */
        override fun apply(t: SqlDataResponse): BillData {
            val list = t.toMapList()
            val bundle = Bundle()
            DecimalParser.fillBundle(bundle,list[0])
            return BillData.create(bundle)
        }

    }

    /**
     * Puts the goods rows of call 122 into the bill as its lines (list1), so that the bill is
     * posted together with its goods.
     */
    private class BillMerger(private val bill: BillData) : Function<SqlDataResponse, BillData> {
        override fun apply(t: SqlDataResponse): BillData {
            // Each row is copied into a new HashMap before it becomes a goods line.
            bill.setList1(t.toMapList().map { GoodsItem(HashMap<String, Any>(it)) })
            return bill
        }
    }

    /**
     * The reply counts as a failure only when Result lacks "成功" and BillID is zero or more. On
     * failure the Result text is shown, or the "错误" field if Result is empty.
     */
    private fun handleDeleteResult(jsonObject:JsonObject){
        val message = jsonObject["Result"].toString()
        if(!message.contains("成功") && CommonUtils.toInt(jsonObject["BillID"]) >= 0) {
            if(message.isNotEmpty())
                DialogUtils.showToast(this@FlpddSearchList, message)
            else
                DialogUtils.showToast(this@FlpddSearchList, jsonObject["错误"]?.toString())
        }
        else{
            // 单据ID为负数时也视为删除成功
            DialogUtils.showToast(this@FlpddSearchList,"删除成功")
            // The row removed is the one whose AutoID equals the absolute BillID; BillID -57
            // removes AutoID 57, and if no row matches nothing is removed.
            val billId = abs(CommonUtils.toInt(jsonObject["BillID"]))
            val index = adapter.items.indexOfFirst { CommonUtils.toInt(it["AutoID"]) == billId }
            if(index >= 0)
                adapter.tryRemoveAt(index)
        }

    }
}
