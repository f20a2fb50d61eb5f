/*
 * Presenter for a bill's goods list. It registers itself with both views and pushes totals from
 * draftStore to the controller at each position. addItem, buildGoodsPriceReq and fillResultItem
 * test the same selectability and cost check, comparing amount × weight with "成本金额", to choose
 * between their own handling and the base presenter's. Resets and some activity results empty
 * position 0 through filterItems.
 */
package app.bill

import android.content.DialogInterface
import android.os.Bundle
import app.calc.OrderCache
import entry.SqlDataResponse
import io.reactivex.Observable
import java.math.BigDecimal
import unnamed.formatDouble
import utils.CommonUtils
import utils.DialogUtils

class BillFragmentC(billData: BillData, private val masterView: BillGoodsListView2, private val goodsList: BillMasterView2) : BillPresenterBase<BillMasterView3, BillGoodsListView2, BillMasterView2>(billData, masterView, goodsList), BillMasterView3 {

    init {
        // Both views get this presenter at construction, before any other method here runs.
        masterView.setPresenter(this)
        goodsList.setPresenter(this)
    }

    fun onStockChanged(stock: Boolean) {
        // The stock flag plays no part; the totals for position 0 are recomputed with no item.
        setItemValue(null, 0)
    }

    override fun dismissDialogs() {
        super.dismissDialogs()
        // Both keys are cleared only after the base dismissal has finished, departid first.
        billData.clearAfter("departid")
        billData.clearAfter("outstockid")
    }

    override fun setItemValue(data: AbstractBillItemRule?, pos: Int) {
        super.setItemValue(data, pos)
        // The controller at pos gets the totals; an empty map is sent when pos has no items or
        // draftStore is null.
        val controller: BillMasterView2 = detailList[pos]
        val dataToSet: Map<String, BigDecimal>?
        if (getItems(pos).isEmpty()) {
            dataToSet = emptyMap<String, BigDecimal>()
        } else {
            val cache: OrderCache? = draftStore
            dataToSet = cache?.calculateTotals(pos)
        }
        controller.onDataLoaded(dataToSet.orEmpty())
    }

    fun resolveItemType(pos: Int, item: GoodsItem): Int {
        // Items without an "SN_Syb" key always get type -1; others get their serial mode.
        return if (!item.containsKey("SN_Syb")) -1 else item.costMode
    }

    override fun resetBill() {
        super.resetBill()
        // The predicate is always true, so every item at position 0 goes to filterItems before the
        // toast.
        filterItems(0) { true }
        DialogUtils.showToast(context, "仓库信息变动，清空商品明细")
    }

    override fun handleActivityResult(source: Int, requestCode: Int, resultCode: Int, extraData: Bundle): Boolean {
        return when (requestCode) {
            // Picking another warehouse clears the goods list once the user confirms
            62 -> {
                val iValue: Int = CommonUtils.toInt(extraData.getString("仓库ID"))
                // The dialog appears only for a positive id that differs from billData.quantity
                // while position 0 still has items. Otherwise the base handler runs at once.
                if (iValue > 0 && iValue != billData.quantity && getItems(0).isNotEmpty()) {
                    DialogUtils.showConfirmDialogFlag(context, "更换仓库将会清空商品明细，是否继续?", { dialogInterface: DialogInterface?, i: Int ->
                        filterItems(0) { true }
                        // The base handler is called only from the confirm callback, after
                        // filterItems, so it does not run while the dialog is open.
                        super@BillFragmentC.handleActivityResult(source, requestCode, resultCode, extraData)
                    }, null, false)
                } else {
                    super.handleActivityResult(source, requestCode, resultCode, extraData)
                }
                // True is returned for this request code even while the confirmation is still
                // pending.
                true
            }

            else -> super.handleActivityResult(source, requestCode, resultCode, extraData)
        }
    }

    override fun buildGoodsPriceReq(item: GoodsItem, pos: Int): Observable<SqlDataResponse> {
        val type = billData.orderType
        // The flag is true only when the permission value is exactly true; a missing key gives
        // false. For example, amount 2.5 and weight 4 give 10.0. That is formatted the same way as
        // "成本金额", so a stored 10 counts as a match.
        val payment = permissions["销售立账方式"] == true
        // Items that need no price check get an empty successful response
        return if (!item.isSelectable(
                type,
                pos,
                payment,
                billData.stateCode
            ) || item.containsKey("成本价") && formatDouble(item.amount * item.weight) ==
            formatDouble(CommonUtils.toBigDecimal(item["成本金额"]).toDouble())
        ) Observable.just(SqlDataResponse(
            emptyList(),
            emptyList()
        ).apply {
            // success is set on the empty response before it is emitted.
            success = 1
        }) else super.buildGoodsPriceReq(item, pos)
    }

    override fun addItem(pos: Int, item: GoodsItem, replaced: Int): Pair<Int, GoodsItem>? {
        // Only items without "基本单位ID" are built here; all others go to the base addItem.
        return if (!item.containsKey("基本单位ID")) {
            val conversionRate =
                if (item.discount > 0) item.discount else CommonUtils.toBigDecimal(
                    item["单位换算率"]
                ).toDouble()
            item.换算率 = conversionRate
            val items = getItems(pos)
            item.hostOrNull = draftStore
            item.pos = pos
            val context = context
            if (context != null) {
                item.bindBillFields(context, 10000.0, billData, permissions)
            }
            // Quantity is reset to 0 before the item is saved under pos as a string key.
            item.quantity = 0.0
            draftStore?.saveGoods(item, pos.toString())
            // The returned index follows the insert side: lastIndex for an append, 0 for a front
            // insert.
            if (isInsertEnd()) {
                items.add(item)
                items.lastIndex to item
            } else {
                items.add(0, item)
                0 to item
            }
        } else super.addItem(pos, item, replaced)
    }

    override fun addItem(item: GoodsItem, pos: Int) {
        val type = billData.orderType
        val payment = permissions["销售立账方式"] == true
        // The base add runs only when the item is not selectable and its cost amount does not
        // match "成本金额"; any other line (a typed count) is saved and its totals shown.
        if (!item.isSelectable(
                type,
                pos,
                payment,
                billData.stateCode
            ) && (!item.containsKey("成本价") || formatDouble(item.amount * item.weight) !=
                formatDouble(CommonUtils.toBigDecimal(item["成本金额"]).toDouble()))
        ) {
            super.addItem(item, pos)
        } else setItemValue(item, pos)
    }

    override fun fillResultItem(item: GoodsItem, resultItem: Map<String, String>, nestedIndex: Int) {
        val type = billData.orderType
        val payment = permissions["销售立账方式"] == true
        // This is the same test as addItem(item, pos). The base fill runs only when that test
        // passes; otherwise resultItem is ignored.
        if (!item.isSelectable(
                type,
                nestedIndex,
                payment,
                billData.stateCode
            ) && (!item.containsKey("成本价") || formatDouble(item.amount * item.weight) !=
                formatDouble(CommonUtils.toBigDecimal(item["成本金额"]).toDouble()))
        ) {
            super.fillResultItem(item, resultItem, nestedIndex)
        }
    }

    override fun setBillListener(data: OrderInfo) {
        super.setBillListener(data)
        // The cached value and the bill are printed only when position 0 has items.
        if (getItems(0).isNotEmpty()) {
            val cachedValue = draftStore?.loadCachedValue()
            println(cachedValue)
            billData.printBill()
        }
        // Totals for position 0 are refreshed every time, even with no items.
        setItemValue(null, 0)
    }
}
