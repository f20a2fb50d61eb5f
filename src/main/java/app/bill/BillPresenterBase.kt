package app.bill

import utils.CommonUtils
import utils.BillUtils
import android.os.Bundle
import app.calc.DecimalParser
import entry.SqlDataResponse
import fragments.GoodsItemListDialog
import utils.DialogUtils
import utils.ItemsCallback
import utils.ListParcelable
import utils.MapParcelable
import utils.PreferenceHelper

abstract class BillPresenterBase<P, MASTER, DETAIL> :
    BillListPresenter<P, MASTER, DETAIL> {

// ── Inner classes ────────────────────────────────────────────────────────────

    /**
     * Prepares the picked items, loads their stock data and focuses the first
     * result in the detail list of the given position.
     */
    inner class BatchCallback(
        private val pos: Int,
        private val onDone: Runnable?
    ) : ItemsCallback {

        override fun onItemsSelected(list: MutableList<GoodsItem>?, type: Int) {
            val requests = list?.map { item ->
                item.pos = pos
                val effectivePkid = if (isReverse()) -1 else 0
                val h = ensureItem(pos, item, effectivePkid).subscribe()
                h.pos = pos
                // When status is above zero the stock check is skipped, and ConditionalLoader
                // receives true.
                val stockRequest = if (h.status <= 0) checkStock(h, pos) else io.reactivex.Observable.just(true)
                stockRequest.flatMap(ConditionalLoader(h)).map(ItemReturner(h))
            }
            if (!BillUtils.isEmptyValue(requests)) {
                io.reactivex.Observable.merge(requests!!)
                    .collectInto(ArrayList(), ListAccumulator)
                    .subscribe(SelectionHandler(list), ErrorHandler())
            }
            // onDone runs even when list is null or empty.
            onDone?.run()
        }

        // ── Inner class ConditionalLoader ────────────────────────────────────
        /** Loads the stock row only when the item has neither a unit price nor an order set. */
        inner class ConditionalLoader(private val item: GoodsItem) : io.reactivex.functions.Function<Boolean, io.reactivex.Observable<Any>> {
            override fun apply(requireStock: Boolean): io.reactivex.Observable<Any> {
                // If a unit price or an order is already set, the stock row is not queried and
                // requireStock is passed through unchanged.
                return if (item.unitPriceValue > 0 || item.order > 0) {
                    io.reactivex.Observable.just(requireStock as Any)
                } else {
                    queryStock(item, pos).map(object : io.reactivex.functions.Function<SqlDataResponse, Any> {
                        override fun apply(response: SqlDataResponse): Any {
                            val row = response.toMapList().firstOrNull()
                            // With no row this emits false; a row that was applied emits Unit, so
                            // downstream values mix Boolean and Unit.
                            return if (row == null) false else {
                                applyRow(item, row, pos)
                                Unit
                            }
                        }
                    })
                }
            }
        }

        // ── Inner class ItemReturner ─────────────────────────────────────────
        inner class ItemReturner(private val item: GoodsItem) : io.reactivex.functions.Function<Any, GoodsItem> {
            override fun apply(t: Any): GoodsItem = item
        }

        // ── Inner class SelectionHandler ─────────────────────────────────────
        inner class SelectionHandler(private val selected: MutableList<GoodsItem>?) : io.reactivex.functions.Consumer<List<GoodsItem>> {
            override fun accept(results: List<GoodsItem>) {
                val first = results.first()
                // In reverse mode outside return mode, the last matching entry gets focus;
                // otherwise the first one does. Nothing is focused when there is no match.
                val index = if (!isReturnMode() && isReverse()) {
                    itemsAt(pos).lastIndexOf(first)
                } else {
                    itemsAt(pos).indexOf(first)
                }
                if (index >= 0) {
                    val detailView = detailViews()[pos]
                    detailView.setFocusIndex(index)
                }
                // selected cannot be null here, because this handler is only attached when
                // requests was non-empty, and requests is null whenever list is null.
                if (selected!!.size == 1) {
                    val ctx = view.getContext2()
                    // The scanEdit preference is read for the current order type and defaults to
                    // false. It only applies when exactly one item was picked.
                    if (ctx != null && PreferenceHelper.getBookValue(ctx, orderInfo.orderType, "scanEdit", false) as Boolean? == true) {
                        handleSelectedItems(
                            pos,
                            results
                        )
                    }
                }
                // The selection is reset on both the success and error paths, so a finished batch
                // always ends with nothing selected.
                selectItem(null, pos)
            }
        }

        // ── Inner class ErrorHandler ─────────────────────────────────────────
        inner class ErrorHandler : io.reactivex.functions.Consumer<Throwable> {
            override fun accept(e: Throwable) {
                DialogUtils.showErrorToast(view.getContext2(), e)
                selectItem(null, pos)
            }
        }
    }

    // ── Inner class ListAccumulator ──────────────────────────────────────────
    object ListAccumulator : io.reactivex.functions.BiConsumer<MutableList<GoodsItem>, GoodsItem> {
        override fun accept(list: MutableList<GoodsItem>, item: GoodsItem) {
            list.add(item)
        }
    }

    // ── Inner class ItemPrepareFunction ─────────────────────────────────────
    inner class ItemPrepareFunction(private val pos: Int) : Function1<GoodsItem, io.reactivex.Observable<Boolean>> {
        override fun invoke(item: GoodsItem): io.reactivex.Observable<Boolean> {
            item.quantity = orderInfo.getLimitFor(pos)
            // Outbound positions take orderInfo.count as the warehouse name; all other positions
            // take secondaryName.
            item.setWarehouseName(if (isOutbound(pos)) orderInfo.count else orderInfo.secondaryName)
            item.locationName = ""
            item.locationId = 0

            // Only items with typeCode above 0, limit at least 0 and no billId are stock-checked
            // and posted. Every other item yields true straight away.
            return if (item.typeCode > 0 && item.limit >= 0 && item.billId <= 0) {
                if (item.isTypeMatch(orderInfo.orderType)) {
                    item.serialNo = ""
                }
                checkStock(item, pos).flatMap(SaveAfterCheck(item))
            } else {
                io.reactivex.Observable.just(true)
            }
        }

        // ── Inner class SaveAfterCheck ───────────────────────────────────────
        inner class SaveAfterCheck(private val item: GoodsItem) : io.reactivex.functions.Function<Boolean, io.reactivex.Observable<Boolean>> {
            override fun apply(saveOk: Boolean): io.reactivex.Observable<Boolean> {
                return buildPostRequest(item, pos)
            }
        }
    }

    // ── Inner class QuantityUpdater ──────────────────────────────────────────
    class QuantityUpdater(private val item: GoodsItem) : io.reactivex.functions.Function<SqlDataResponse, Boolean> {
        override fun apply(response: SqlDataResponse): Boolean {
            val row = response.toMapList().firstOrNull()
            // availableQty is assigned before the row is checked, so with no row it gets whatever
            // CommonUtils.toBigDecimal returns for null. The return value tells whether a row existed.
            item.availableQty = CommonUtils.toBigDecimal(row?.get("可用数量")).toDouble()
            return row != null
        }
    }

    // ── Inner class TopItemUpdater ───────────────────────────────────────────
    class TopItemUpdater(private val item: GoodsItem) : io.reactivex.functions.Function<SqlDataResponse, Boolean> {
        override fun apply(response: SqlDataResponse): Boolean {
            // Location fields are copied only when isTop is 1. The result is still true for any
            // first row, top or not.
            return response.toMapList().firstOrNull()?.also { row ->
                if (CommonUtils.toInt(row["isTop"]) == 1) {
                    item.locationName = row["名称"] as String? ?: ""
                    item.locationId = CommonUtils.toInt(row["编号"])
                    item.notifyListener()
                }
            } != null
        }
    }

    // ── Inner class MapListExtractor ─────────────────────────────────────────
    object MapListExtractor : io.reactivex.functions.Function<SqlDataResponse, MutableList<Map<String, String>>> {
        override fun apply(response: SqlDataResponse): MutableList<Map<String, String>> {
            return response.toMapList()
        }
    }

    // ── Companion ────────────────────────────────────────────────────────────────
    companion object {
        @JvmField
        val PayTypeZeroFilter = object : Function1<Map<String, String>, Boolean> {
            override fun invoke(map: Map<String, String>): Boolean {
                return CommonUtils.toInt(map["PayType"]) == 0
            }
        }

        @JvmField
        val CardPayTypePredicate = object : Function1<Map<String, String>, Boolean> {
            override fun invoke(map: Map<String, String>) = CommonUtils.toInt(map["PayType"]) == 2
        }

        @JvmField
        val ListMerger = object : io.reactivex.functions.BiConsumer<MutableList<GoodsItem>, MutableList<GoodsItem>> {
            override fun accept(dest: MutableList<GoodsItem>, src: MutableList<GoodsItem>) {
                dest.addAll(src)
            }
        }

        @JvmField
        val ValidItemPredicate = object : Function1<GoodsItem, Boolean> {
            override fun invoke(item: GoodsItem): Boolean {
                // This is the reverse of the billId condition in ItemPrepareFunction: billId must
                // be above 0, referenceNo must be non-empty and limit must be at least 0.
                return CommonUtils.toInt(item.billId) > 0 && item.referenceNo.length > 0 && CommonUtils.toInt(item.limit) >= 0
            }
        }

        @JvmField
        val AcceptAllPredicate = object : Function1<AbstractBillItemRule, Boolean> {
            override fun invoke(entry: AbstractBillItemRule) = true
        }

        @JvmField
        val ItemQuantityMapper = object : Function1<GoodsItem, Int> {
            // This returns billId as an Int, not a quantity.
            override fun invoke(item: GoodsItem): Int = CommonUtils.toInt(item.billId)
        }

        @JvmField
        val PairAccumulator = object : io.reactivex.functions.BiConsumer<ArrayList<Pair<Int, GoodsItem>>, Pair<Int, GoodsItem>> {
            override fun accept(list: ArrayList<Pair<Int, GoodsItem>>, pair: Pair<Int, GoodsItem>) {
                list.add(pair)
            }
        }

        @JvmField
        val AcceptAllEntryPredicate = object : Function1<AbstractBillItemRule, Boolean> {
            override fun invoke(entry: AbstractBillItemRule) = true
        }

        @JvmField
        val CardAuthChecker = object : io.reactivex.functions.Function<SqlDataResponse, Boolean> {
            override fun apply(response: SqlDataResponse): Boolean {
                // An empty response throws NoSuchElementException here, before the result code is
                // read.
                val row = response.toMapList().first()
                if (CommonUtils.isTrue(row["结果编码"])) return true
                // A failed authorisation surfaces as an exception carrying the row's message, or
                // the fixed text when the row has none.
                throw IllegalArgumentException(row["结果信息"] as String? ?: "获取会员卡授权失败")
            }
        }

        @JvmField
        val PayTypeZeroPredicate = object : Function1<Map<String, String>, Boolean> {
            override fun invoke(map: Map<String, String>): Boolean {
                return CommonUtils.toInt(map["PayType"]) == 0
            }
        }

        @JvmField
        val EmptyListOnError = object : io.reactivex.functions.Function<Throwable, List<Map<String, String>>> {
            // Any error becomes an empty row list, so downstream sees no matches rather than a
            // failure.
            override fun apply(t: Throwable): List<Map<String, String>> {
                return emptyList()
            }
        }
    }

    // ── Inner class DefaultNumSupplier ───────────────────────────────────────
    /** Reads the saved default quantity, formatted to the quantity decimals; 0 when unset. */
    class DefaultNumSupplier(private val view: BillListContract<*, *>) : Function0<Double> {
        override fun invoke(): Double {
            val ctx = view.getContext2()
            val saved = if (ctx != null) PreferenceHelper.getUserValue(ctx, "defaultnum", "") ?: "" else ""
            val parsed = DecimalParser.parse(saved).toDouble()
            // A zero value returns 0.0 directly. Any other value is formatted to
            // BillUtils.scale places before conversion.
            return if (parsed == 0.0) 0.0 else CommonUtils.formatMoneyScale(saved, BillUtils.scale).toDouble()
        }
    }

// ── Inner class ItemListMapper ───────────────────────────────────────────────
    /**
     * Maps a list of stock query result rows to GoodsItem entries.
     * Shows an item-selection dialog when multiple matches are found.
     */
    inner class ItemListMapper(private val item: GoodsItem) :
        io.reactivex.functions.Function<List<Map<String, String>>, io.reactivex.ObservableSource<List<GoodsItem>>> {

        override fun apply(rows: List<Map<String,String>>): io.reactivex.ObservableSource<List<GoodsItem>> {
            // Zero rows give a copy of the item with one key cleared, one row gives the item
            // merged with that row, and more rows open a picker dialog. item.params must be
            // non-null on every path.
            return when (rows.size) {
                0 -> {
                    val newItem = GoodsItem(HashMap(item.params!!))
                    newItem["\u6279\u53f7"] = ""
                    io.reactivex.Observable.just(listOf(newItem))
                }
                1 -> {
                    val row = rows.first()
                    val newItem = GoodsItem(HashMap(item.params!!))
                    val rateKey = if (item.containsKey("\u6362\u7b97\u7387")) "\u6362\u7b97\u7387" else "\u5355\u4f4d\u6362\u7b97\u7387"
                    CommonUtils.toBigDecimal(item[rateKey])
                    // Row values overwrite the values copied from item for any shared keys.
                    newItem.putAll(row)
                    newItem["\u53ef\u7528\u6570\u91cf"] = CommonUtils.formatMoneyScale(CommonUtils.toBigDecimal(row["\u53ef\u7528\u6570\u91cf"]), BillUtils.scale)
                    newItem["\u5e93\u5b58\u6570\u91cf"] = CommonUtils.formatMoneyScale(CommonUtils.toBigDecimal(row["\u5b9e\u9645\u6570\u91cf"]), BillUtils.scale)
                    // These two keys are removed after the merge, so neither the item's value nor
                    // the row's value survives.
                    newItem.remove("\u4ed3\u5e93\u540d\u79f0")
                    newItem.remove("\u4ed3\u5e93ID")
                    io.reactivex.Observable.just(listOf(newItem))
                }
                else -> InputFragmentOpener(rows)
            }
        }

        // ── Inner class InputFragmentOpener ──────────────────────────────────
        internal inner class InputFragmentOpener(private val rows: List<Map<String, String>>) : io.reactivex.ObservableSource<List<GoodsItem>> {
            override fun subscribe(observer: io.reactivex.Observer<in List<GoodsItem>>) {
                val dialog = GoodsItemListDialog()
                dialog.setOnItemClickListener(ItemSelectCallback(observer))
                // Several rows can be picked; the choice reaches observer through
                // ItemSelectCallback.
                dialog.setSingleSelect(false)
                val args = Bundle()
                args.putInt("goodsid", item.typeCode)
                args.putParcelable("item", MapParcelable(item.params!!))
                args.putParcelable("select", ListParcelable(rows))
                args.putInt("stockid", BillNavigator.getStockId(item, orderInfo, 0))
                args.putInt("ordertypeid", orderInfo.orderType)
                dialog.arguments = args
                // The dialog is attached to fragment 0's child fragment manager under the tag
                // "input".
                dialog.show(getFragment(0).childFragmentManager, "input")
            }
        }
    }

// ── Inner class ReloadFunction ───────────────────────────────────────────────
    /**
     * Reloads the stock row of an item at position 0.
     */
    inner class ReloadFunction(private val item: GoodsItem) : io.reactivex.functions.Function<Boolean, io.reactivex.Observable<Unit>> {
        override fun apply(t: Boolean): io.reactivex.Observable<Unit> {
            // Position 0 is used whatever position the item came from.
            return queryStock(item, 0).map(FirstRowLoader())
        }

        inner class FirstRowLoader : io.reactivex.functions.Function<SqlDataResponse, Unit> {
            /**
             * An empty response throws IndexOutOfBoundsException.
             */
            override  fun apply(response: SqlDataResponse) = applyRow(item, response.toMapList()[0], 0)
        }
    }

    // ── Inner class StockRowApplier ──────────────────────────────────────────
    /**
     * Applies the first row to the item; false when there is no row.
     */
    inner class StockRowApplier(private val item: GoodsItem, private val pos: Int) :
        io.reactivex.functions.Function<SqlDataResponse, Boolean> {

        override fun apply(resp: SqlDataResponse): Boolean {
            val row = resp.toMapList().firstOrNull() ?: return false
            applyRow(item, row, pos)
            // The row is applied before requireSuccess runs, so the item keeps the row's values
            // whatever that call returns.
            return resp.requireSuccess()
        }
    }

    // ── Inner class MapListSaver ─────────────────────────────────────────────
    /**
     * Applies the first row's "序列号" to the item and returns the list.
     */
    class MapListSaver(private val item: GoodsItem) :
        io.reactivex.functions.Function<SqlDataResponse, MutableList<Map<String, String>>> {

        override fun apply(response: SqlDataResponse): MutableList<Map<String, String>> {
            val list = response.toMapList()
            // first() throws on an empty response. serialNo falls back to the default when the row
            // lacks the key.
            item.serialNo = DecimalParser.getOrDefault(response.toMapList().first(), "\u5e8f\u5217\u53f7", "")
            return list
        }
    }
}
