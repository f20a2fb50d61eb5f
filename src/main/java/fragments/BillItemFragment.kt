/*
 * Edits one goods line of a bill as a list of field rows backed by goodsItem, and ties changes in
 * one field to updates in others. onCreate makes goodsItem the delegate item and builds billData
 * from the arguments. onViewCreated then reads the page position and edit flag, attaches drag
 * reordering and starts loadOrderConfig. Once the merged permission map has loaded,
 * bindFieldCallbacks registers the validators, interceptors and after-change hooks and fills the
 * adapter. Row clicks store pendingItem and open a chooser, and the chosen values come back
 * through onActivityResult, keyed by result code.
 */
package fragments

import utils.CommonUtils
import utils.BillUtils
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.bindToLife
import app.bill.BaseBillInfo
import app.bill.BaseBillPresenter
import app.bill.BillData
import app.bill.BillValueProvider
import app.bill.GoodsItem
import app.bill.fetchAvailable
import app.bill.fetchDefaultTray
import app.bill.fetchPrice
import app.bill.getStockId
import app.bill.needTrayID
import app.bill.startPriceChoice
import app.bill.startToChoiceSerial
import app.bill.startToTrayChoice
import app.bill.startToUnitChoice
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.Goods_Edit_Detail
import entry.BillShownItem
import entry.ClickType
import entry.Flag
import entry.ShowType
import entry.ViewType
import extensions.removeFlag
import extensions.toCalendar
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar
import org.json.JSONArray
import unnamed.format
import unnamed.toIterable
import utils.ConfigLoader
import utils.DialogUtils
import utils.PreferenceHelper
import utils.SwipeActionCallback
import utils.VibratorHelper

class BillItemFragment : BaseBillFragment<GoodsItem>() {

    /**
     * Page index from the "fmPov" argument; it is passed to getStockId, fetchPrice, fetchAvailable
     * and isOutStock, so the same item can act on a different stock side depending on the page.
     */
    private var fmPosition: Int = 0
    /**
     * Must be assigned before onCreate runs, because onCreate copies it into delegateItem;
     * otherwise the lateinit read throws.
     */
    lateinit var goodsItem: GoodsItem
    /**
     * From the "editAble" argument, default true; false turns most rows into text in getShowItems
     * and makes most rows read-only in isEditable.
     */
    private var editable: Boolean = true

    // Values for calculations: fragment arguments first, then permissions, then the goods item itself
    private val argsLazy by lazy {
        // Looks up a key in three places in order: fragment arguments, then the permission map,
        // then the item's own value; the Int parameter is not used.
        object : BillValueProvider {
            override fun <T> getValue(key: String, i: Int): T? =
                when {
                    // The !! follows a containsKey check on the same arguments bundle.
                    arguments?.containsKey(key) == true -> arguments!!.get(key) as? T
                    permission.containsKey(key) -> permission[key] as? T
                    else -> delegateItem.readValue(Any::class.java, null, key) as? T
                }
        }
    }

    /**
     * Returns the one lazily built provider, which reads arguments and permission on each call, so
     * permissions merged later are still seen.
     */
    override val calcContext: BillValueProvider
        get() = argsLazy

    override fun createLayoutManager(): LinearLayoutManager {
        // context!! throws if the fragment is not attached.
        return LinearLayoutManager(context!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        delegateItem = goodsItem
        // arguments!! makes fragment arguments a precondition for creating this page.
        billData = BillData(arguments!!)
    }

    private fun bindFieldCallbacks() {
        // Runs only after loadOrderConfig has filled permission, so the item fields are bound
        // against the loaded permissions.
        goodsItem.bindBillFields(requireContext(), 10000.0, billData as BaseBillInfo, permission)

        // A new date string is accepted only when it differs from the old one and matches
        // DATE_PATTERN.
        goodsItem.regBeforeJudge<String>("出厂日期") { old, n ->
            old != n && BaseBillPresenter.DATE_PATTERN.matcher(n).matches()
        }
        // Production date changed: derive the expiry date from the shelf life
        goodsItem.addAfter<String>("出厂日期") { _, n ->
            if (CommonUtils.toInt(goodsItem.保质期) > 0) {
                // Example: 保质期 30 with a unit other than 年 or 个月 adds 30 days and then removes
                // one, so the production day counts as day 1 and the result is day 30.
                val cal = n.toCalendar()
                // Any unit other than "年" or "个月", including an empty one, is counted in days.
                val fieldAdd = when (goodsItem.保质期单位) {
                    "年" -> Calendar.YEAR
                    "个月" -> Calendar.MONTH
                    else -> Calendar.DAY_OF_YEAR
                }
                cal.add(fieldAdd, CommonUtils.toInt(goodsItem.保质期))
                cal.add(Calendar.DAY_OF_YEAR, -1)
                // The derived date is written with BillUtils.dateFormat, and notifyListener then
                // pushes the change to observers.
                goodsItem.saveValue(null, "保质期截止日期", BillUtils.dateFormat.format(cal.time))
                goodsItem.notifyListener()
            }
        }

        goodsItem.regBeforeJudge<String>("保质期截止日期") { old, n ->
            old != n && BaseBillPresenter.DATE_PATTERN.matcher(n).matches()
        }
        // Expiry date changed: derive the production date from the shelf life
        goodsItem.addAfter<String>("保质期截止日期") { _, n ->
            if (CommonUtils.toInt(goodsItem.保质期) > 0) {
                val cal = n.toCalendar()
                val fieldAdd = when (goodsItem.保质期单位) {
                    "年" -> Calendar.YEAR
                    "个月" -> Calendar.MONTH
                    else -> Calendar.DAY_OF_YEAR
                }
                // Inverse of the 出厂日期 hook: subtract the shelf life and add one day, so with 30
                // days the expiry day is day 30 counted from the result.
                cal.add(fieldAdd, -CommonUtils.toInt(goodsItem.保质期))
                cal.add(Calendar.DAY_OF_YEAR, 1)
                goodsItem.saveValue(null, "出厂日期", BillUtils.dateFormat.format(cal.time))
                goodsItem.notifyListener()
            }
        }

        // isEditable locks price, money and discount rows while 特价 is non-empty, so the rows are
        // refreshed to re-evaluate that.
        goodsItem.addAfter<String>("特价") { _, _ ->
            adapter.refresh()
        }

        // When the item is marked as a gift and the clearing permission is set, 单价, 金额 and 折后金额
        // are zeroed. When it is unmarked and order <= 0, the price is fetched again.
        goodsItem.addAfter<Boolean>("赠品") { _, selected ->
            if (selected) {
                // The permission map must hold these keys as Booleans; a missing key makes the
                // cast throw.
                if (permission["选赠品时将单价和金额清零"] as Boolean) {
                    goodsItem.unitPrice = 0.0
                    goodsItem.金额 = 0.0
                    goodsItem.折后金额 = 0.0
                }
                goodsItem.notifyListener()
            } else if (goodsItem.order <= 0) {
                fetchPrice(billData, goodsItem, fmPosition, permission["销售立账方式"] as Boolean)
            }
            // && binds tighter than ||, so this is: type in the list, or type 3 with cost
            // algorithm 手工指定 or 先进先出.
            if (intArrayOf(0, 151, 135, 14, 5).contains(billData.orderType) ||
                billData.orderType == 3 && ("手工指定" == delegateItem["成本算法"]
                        || "先进先出" == delegateItem["成本算法"])) {
                // Evaluates as (permission flag) && selected, so unmarking a gift always clears
                // 批次赠送标识 for these types.
                goodsItem.批次赠送标识 = permission["批次条件增加赠品标示"] as Boolean && selected
            }
            // Refresh because gift state changes which rows isEditable allows.
            adapter.refresh()
        }

        // Same handling as 赠品, but only unitPrice is cleared, not the amounts.
        goodsItem.addAfter<Boolean>("批次赠送标识") { _, selected ->
            if (selected) {
                if (permission["选赠品时将单价和金额清零"] as Boolean) {
                    goodsItem.unitPrice = 0.0
                }
                goodsItem.notifyListener()
            } else if (goodsItem.order <= 0) {
                fetchPrice(billData, goodsItem, fmPosition, permission["销售立账方式"] as Boolean)
            }
        }

        // The quantity may not drop below the number of entered serial numbers
        goodsItem.setIntercept<Any>("数量") { _, n ->
            val doubleValue: BigDecimal = CommonUtils.parse(n)
            // The returned value is what gets stored. Example: with 3 serials, input 2 becomes 3
            // and input 5 stays 5; for an exclusive item the result is always the serial count.
            val serialCount = BillUtils.countSerials(goodsItem.序列号)
            if (!(doubleValue.toDouble() < serialCount) && !goodsItem.isExclusive(billData.orderType)) {
                doubleValue.toDouble()
            } else {
                serialCount
            }
        }

        // For order type 7 with 先进先出, each quantity change re-fetches the price.
        goodsItem.addAfter<Any>("数量") { _, _ ->
            if (billData.orderType == 7 && "先进先出" == goodsItem.成本算法) {
                fetchPrice(billData, goodsItem, fmPosition, permission["销售立账方式"] as Boolean)
            }
        }

        // A new warehouse resets the location. For an active item, the quantity drops by the
        // serial count and the serials are cleared, for example 数量 5 with 3 serials becomes 2.
        goodsItem.addAfter<Int>("仓库ID") { _, _ ->
            goodsItem.locationId = 0
            goodsItem.locationName = ""
            if (goodsItem.isActive(billData.orderType)) {
                goodsItem.quantity = (CommonUtils.parse(goodsItem.数量) - CommonUtils.parse(BillUtils.countSerials(goodsItem.序列号))).toDouble()
                goodsItem.serialNo = ""
                goodsItem.notifyListener()
            }
            // Selectable items go to the batch list instead of the price prompt and availability
            // fetch.
            if (goodsItem.isSelectable(billData.orderType, fmPosition, permission["销售立账方式"] as Boolean, billData.stateCode)) {
                (activity as Goods_Edit_Detail).openBatchList(goodsItem, true)
            } else {
                // locationId was reset to 0 above, so the price-refetch prompt shows unless
                // something sets it again in between.
                if (goodsItem.locationId <= 0) {
                    DialogUtils.showConfirmDialogFlag(this.context, "仓库改变，是否重新提价?",
                        DialogInterface.OnClickListener { _, _ ->
                            fetchPrice(billData, goodsItem, fmPosition, permission["销售立账方式"] as Boolean)
                        }, null, false
                    )
                }
                // The default tray is fetched first and availability only after it; errors show a
                // dialog, and the subscription ends with the lifecycle.
                fetchDefaultTray(billData, goodsItem, fmPosition)
                    .flatMap { fetchAvailable(billData, goodsItem, fmPosition) }
                    .subscribe(Functions.emptyConsumer(), Consumer { e -> DialogUtils.showThrowableMessage(context, e) })
                    .bindToLife(lifecycle)
            }
        }

        // The serial reset runs only when moving away from an existing tray (old > 0), not on the
        // first tray assignment.
        goodsItem.addAfter<Int?>("货位ID") { old, _ ->
            if (goodsItem.isActive(billData.orderType) && (old ?: 0) > 0) {
                goodsItem.quantity = (CommonUtils.parse(goodsItem.数量) - CommonUtils.parse(BillUtils.countSerials(goodsItem.序列号))).toDouble()
                goodsItem.serialNo = ""
                goodsItem.notifyListener()
            }
            if (goodsItem.isSelectable(billData.orderType, fmPosition, permission["销售立账方式"] as Boolean, billData.stateCode)) {
                (activity as Goods_Edit_Detail).openBatchList(goodsItem, true)
            } else {
                fetchAvailable(billData, goodsItem, fmPosition)
                    .subscribe(Functions.emptyConsumer(), Consumer { e -> DialogUtils.showThrowableMessage(context, e) })
                    .bindToLife(lifecycle)
            }
            // Order type 7 re-fetches the price on every tray change, whichever branch ran above.
            if (billData.orderType == 7) {
                fetchPrice(billData, goodsItem, fmPosition, permission["销售立账方式"] as Boolean)
            }
        }

        // The rows are set only here, so the list stays empty until the config loads; if loading
        // fails, no hooks or rows are set up.
        adapter.setItems(getShowItems().toMutableList())
    }

    private fun loadOrderConfig() {
        // Three permission maps are chained, and each later step puts the earlier map over the new
        // one. For a shared key the order of priority is therefore order_type_conf, then
        // systemconfig, then ordergoods; only the first two are filtered by order type.
        val listUtil = ConfigLoader(activity, "order_type_conf")
        listUtil.setTypeId(billData.orderType)
        listUtil.getPermissions()
            .flatMap {
                val systemConfig = ConfigLoader(activity, "systemconfig")
                systemConfig.setTypeId(billData.orderType)
                systemConfig.getPermissions().map { per ->
                    per.putAll(it)
                    per
                }
            }
            .flatMap {
                ConfigLoader(activity, "ordergoods").getPermissions().map { per ->
                    per.putAll(it)
                    per
                }
            }
            .subscribe({ po ->
                permission.putAll(po)
                // Order types 5, 0 and 3 also need 查看成本权限 on top of 查看金额权限. Type 119 uses 商品零售价
                // alone.
                amountVisible = po["查看金额权限"] as Boolean
                if (intArrayOf(5, 0, 3).contains(billData.orderType) && amountVisible) {
                    amountVisible = po["查看成本权限"] as Boolean
                } else if (billData.orderType == 119) {
                    amountVisible = po["商品零售价"] as Boolean
                }
                bindFieldCallbacks()
            }, { DialogUtils.showThrowableMessage(context, it) })
            .bindToLife(lifecycle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result without data or extras returns here without reaching super.
        val extras = data?.extras ?: return
        when (resultCode) {
            // warehouse chosen
            62 -> {
                // Result 62: nothing happens when the chosen warehouse equals the current one.
                val item = goodsItem
                // A positive item stock takes priority; otherwise the bill's warehouse for this
                // page's direction (in-stock or out-stock) is the current one.
                val currentStock = item.getStockId(billData, fmPosition)
                if (currentStock != CommonUtils.toInt(extras.getString("仓库ID", ""))) {
                    DialogUtils.showChoiceDialog(
                        context,
                        context?.getString(com.fensatra.light.R.string.stockDialogMsg),
                        "关闭",
                        DialogInterface.OnClickListener { _, _ ->
                            goodsItem.saveValue(null, "仓库名称", extras.getString("名称", ""))
                            goodsItem.saveValue(null, "货位管理名称", "")
                            // The ID is saved last, after the name, under the clicked row's key;
                            // pendingItem comes from handleClick, and !! throws if no row was
                            // clicked.
                            goodsItem.saveValue(null, pendingItem!!.key, CommonUtils.toInt(extras.getString("仓库ID", "")))
                        },
                        DialogInterface.OnClickListener { _, _ ->
                            super.onActivityResult(requestCode, resultCode, data)
                            // This choice passes the result to the base class and then only
                            // fetches the default tray.
                            fetchDefaultTray(billData, item, fmPosition)
                                .subscribe(Functions.emptyConsumer(), Consumer { e -> DialogUtils.showThrowableMessage(context, e) })
                                .bindToLife(lifecycle)
                        },
                        null, null, false
                    )
                }
            }
            // unit chosen: convert available quantity and price to the new unit
            65 -> {
                // Result 65: nothing changes when the chosen unit equals the current 单位ID.
                val unitId = CommonUtils.toInt(extras.getString("DWID"))
                if (unitId != goodsItem.readValue(Int::class.java, null, "单位ID")) {
                    // The rate is new 换算率 / old 换算率, taken before 换算率 is overwritten below. The
                    // old rate must be non-zero. Example: old 1, new 12 gives a rate of 12.
                    val rate = CommonUtils.parse(extras.getString("换算率", ""))
                        .divide(goodsItem.readValue(BigDecimal::class.java, null, "换算率"), 8, RoundingMode.HALF_UP)
                    goodsItem.saveValue(null, "单位名称", extras.getString("单位名称", ""))
                    goodsItem.saveValue(null, "条码", extras.getString("条码", ""))
                    goodsItem.saveValue(null, "单位ID", CommonUtils.toInt(extras.getString("DWID", "")))
                    goodsItem.saveValue(null, "换算率", CommonUtils.parse(extras.getString("换算率", "")).toDouble())
                    // Availability is divided by the rate, so with a rate of 12, 36 becomes 3 at
                    // BillUtils.scale.
                    val available = (CommonUtils.parse(goodsItem.readValue(BigDecimal::class.java, null, "可用数量"))
                        .divide(rate, BillUtils.scale, RoundingMode.HALF_UP))
                        .format(BillUtils.scale).toDouble()
                    goodsItem.saveValue(null, "可用数量", available)
                    // A gift under the clearing permission keeps its price unchanged.
                    if (permission["选赠品时将单价和金额清零"] as Boolean && goodsItem.赠品) {
                        return
                    }
                    val billId = goodsItem.readValue(Int::class.java, null, "Bill_ID") ?: 0
                    // Items with a Bill_ID scale the stored price by the rate (2.5 becomes 30 at
                    // rate 12). Other items are zeroed and fetch a fresh price.
                    if (billId > 0) {
                        goodsItem.saveValue(
                            null, "单价",
                            goodsItem.readValue(BigDecimal::class.java, null, "单价")
                                ?.multiply(rate)
                                ?.format(BillUtils.priceScale)
                                ?.toDouble() ?: 0.0
                        )
                    } else {
                        goodsItem.saveValue(null, "单价", 0.0)
                        fetchPrice(billData, goodsItem, fmPosition, permission["销售立账方式"] as Boolean)
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Observers get a final notification when this page's view goes away.
        goodsItem.notifyListener()
    }

    override fun handleClick(view: View, item: BillShownItem) {
        // Kept so onActivityResult knows which row key the chooser result belongs to.
        pendingItem = item
        when (item.clickType()) {
            ClickType.TRAY ->
                startToTrayChoice(goodsItem.typeCode, goodsItem.getStockId(billData, fmPosition))
            ClickType.SERIAL ->
                startToChoiceSerial(billData, goodsItem, fmPosition)
            ClickType.PRICE ->
                startPriceChoice(billData, goodsItem)
            ClickType.UNIT ->
                startToUnitChoice(billData, goodsItem, fmPosition)
            else ->
                super.handleClick(view, item)
        }
    }

    /**
     * Editability starts from the base rule combined with the editable flag, then applies per-row
     * rules; the tray row is the exception and depends only on needTrayID.
     */
    override fun isEditable(showItem: BillShownItem): Boolean {
        val editAble = super.isEditable(showItem) && editable
        if ("赠品" == showItem.key) {
            if (!editAble) {
                return false
            }
            // For order types 1, 14, 4 and 6, items flagged 不允许赠送 cannot be marked as gifts.
            if (arrayOf(1, 14, 4, 6).contains(billData.orderType)) {
                if (CommonUtils.isTrue(goodsItem["不允许赠送"])) {
                    return false
                }
            }
        } else {
            if ("notes" != showItem.key) {
                if (showItem.viewType() == ViewType.InputText) {
                    // Price, money and discount inputs are locked for a gift under the clearing
                    // permission, and otherwise while 特价 is set.
                    if (arrayOf(ShowType.PRICE, ShowType.MONEY, ShowType.DISCOUNT).contains(showItem.showType())) {
                        if (editAble) {
                            if (goodsItem.赠品 && permission["选赠品时将单价和金额清零"] as Boolean) {
                                return false
                            }
                            return goodsItem.特价.isEmpty()
                        }
                        return false
                    }
                    if (showItem.showType() == ShowType.TAX) {
                        return editAble && !goodsItem.赠品
                    }
                } else {
                    // The serial row is editable only for active items.
                    if ("序列号" == showItem.key) {
                        return editAble && goodsItem.isActive(billData.orderType)
                    }
                    if (showItem.isClickAble && showItem.clickType() == ClickType.TRAY) {
                        return goodsItem.needTrayID(billData)
                    }
                }
                return editAble
            }
            if (!editAble) {
                return false
            }
            // The notes row also needs the permission 允许修改<orderTypeName>备注; a missing key makes
            // the cast throw.
            if (!(permission["允许修改${billData.orderTypeName}备注"] as Boolean)) {
                return false
            }
        }
        return true
    }

    override fun getShowItems(): List<BillShownItem> {
        // A row order saved per order type takes priority over the argument order.
        val saveString = PreferenceHelper.getBookValue(requireContext(), billData.orderType, "showItems", "")
        val userChoose: List<String> = if (saveString.isNotEmpty()) {
            JSONArray(saveString).toIterable<Any>().map { it as String }
        } else {
            emptyList()
        }
        val arguments = arguments ?: return emptyList()
        // Saved names are kept in their saved order but filtered to those in the "showItems"
        // argument. Example: arguments [A, B, C] with saved [C, A] give [C, A], and B is dropped.
        val names: List<String> = if (userChoose.isEmpty()) {
            arguments.getStringArray("showItems")?.toList() ?: emptyList()
        } else {
            val allowed: Collection<String> = arguments.getStringArray("showItems")?.toSet() ?: userChoose
            userChoose.filter { it in allowed }
        }

        // Each name must match a SYSTEM_DETAIL_ITEMS title or showKey, otherwise an
        // IllegalArgumentException is thrown. Rows are copies, so flag changes do not touch the
        // shared entries.
        var list: MutableList<BillShownItem> = names.mapTo(ArrayList()) { show ->
            BillShownItem.SYSTEM_DETAIL_ITEMS.find {
                it.title == show || it.showKey == show
            }?.copy() ?: throw IllegalArgumentException("$show not found")
        }
        if (!editable) {
            list = list.mapTo(ArrayList()) {
                // Check boxes keep their type; every other row becomes text with its show type.
                if (ViewType.CheckedBox == it.viewType()) it else it.copy(typeFlag = ViewType.Text.plus(it.showType()))
            }
        }
        // Order type 1002 always shows 仓库 as text, and shows batch fields as text once a 批号
        // exists. Out-stock pages always show batch fields as text.
        if (billData.orderType == 1002) {
            list.markAsTextItems("仓库")
            if (goodsItem.批号.isNotEmpty()) {
                list.markAsTextItems("批号", "出厂日期", "截止日期")
            }
        } else if (billData.isOutStock(fmPosition)) {
            list.markAsTextItems("批号", "出厂日期", "截止日期")
        }
        return list
    }

    /**
     * Only the first row whose title matches each key is changed; keys with no row are skipped.
     */
    private fun MutableList<BillShownItem>.markAsTextItems(vararg keys: String) {
        keys.forEach { key ->
            val index = indexOfFirst {
                it.title == key
            }

            if (index >= 0) {
                // The row is removed and reinserted at the same index so its position is kept.
                val temp = removeAt(index)
                // drop input and click behaviour so the row is shown as plain text
                val flag = ClickType.values().fold(temp.typeFlag.flag.removeFlag(ViewType.InputText.flag)) { acc, clickType ->
                    acc.removeFlag(clickType.flag)
                }
                add(
                    index,
                    temp.copy(
                        typeFlag = Flag(flag or ViewType.Text.flag.toLong())
                    )
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = arguments ?: return
        fmPosition = arguments.getInt("fmPov", 0)
        editable = arguments.getBoolean("editAble", true)
        object : SwipeActionCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            // The adapter decides whether a drag swap is allowed.
            override fun canSwapItems(h: RecyclerView.ViewHolder, t: RecyclerView.ViewHolder): Boolean {
                return adapter.move(h.adapterPosition, t.adapterPosition)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return canSwapItems(viewHolder, target)
            }

            override fun onItemSwiped(viewHolder: RecyclerView.ViewHolder) {
                adapter.removeAt(viewHolder.adapterPosition)
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                // Skipped while the RecyclerView is computing layout.
                if (!recyclerView.isComputingLayout) {
                    view.findFocus()?.clearFocus()
                    VibratorHelper.vibrate2(requireActivity(), 70L)

                    // remember the new row order
                    PreferenceHelper.putBookValue(
                        requireContext(),
                        billData.orderType,
                        "showItems",
                        JSONArray(adapter.getItems().map { it.title }).toString()
                    )
                }
            }
        }
            .let { ItemTouchHelper(it) }
            .attachToRecyclerView(view.findViewById<RecyclerView>(R.id.recyclerView))

        // Runs last, so fmPosition and editable are set before bindFieldCallbacks builds the rows.
        loadOrderConfig()
    }
}
