/*
 * Builds one bill's submission from a Bundle. BillData reads the bill. The first read of result,
 * whether through toJson or toString, runs partitionItems, which moves deleteList2 entries into
 * subItems or goodsItems and then runs buildReport, validate and buildReport again. Only after
 * that does the subclass's createResult build the JSON, and the version and user ID are added to
 * it. buildReport fills reportBuffer, the public totals and three Bundle keys,
 * checkDuplicateProducts rejects repeated goods, fieldWriter adds a fixed set of fields to a
 * RecordBuilder, and Factory.create picks the concrete Task from the Bundle.
 */
package app.calc

import android.os.Bundle
import app.bill.BillData
import app.bill.GoodsItem
import app.task.Task
import com.fensatra.t1fxzyb.activity.BaseApplication
import org.json.JSONObject
import utils.BillUtils
import utils.CommonUtils
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.absoluteValue

/**
 * The totals declared below stay zero until buildReport runs, and only this class can set them.
 */
abstract class OrderSummary(val bundle: Bundle) : Task {
    val dataSource = BillData(bundle)
    val orderTypeId = dataSource.orderType
    val isNegative = dataSource.getDelete2()
    val listId = dataSource.itemCount
    val shopId = dataSource.quantity
    val scale = dataSource.index
    var totalNumber = BigDecimal.ZERO
        private set
    var number = BigDecimal.ZERO
        private set
    var moneyCount = BigDecimal.ZERO
        private set
    var totalDisMoney = BigDecimal.ZERO
        private set
    var incTaxMoney = BigDecimal.ZERO
        private set
    var giftsMoney = BigDecimal.ZERO
        private set
    var goodsCount = BigDecimal.ZERO
        private set
    var totalCostMoney = BigDecimal.ZERO
        private set

    var totalPayMoney = BigDecimal.ZERO
        private set
    var costTotalMoney = BigDecimal.ZERO
        private set
    var freightTax = BigDecimal.ZERO
        private set

    /**
     * With isNegative true, 5 and -5 both become -5; otherwise the value passes through. The
     * second argument is ignored.
     */
    val idTransform: ValueMap<Int> = { value, _ ->
        if (isNegative) value.absoluteValue * -1 else value
    }
    /**
     * Keeps positive IDs; 0 or any negative value becomes -1.
     */
    val storeIdTransform: ValueMap<Int> = {
        value, _ ->
        if (value > 0) value else -1
    }

    /**
     * Holds the text written by buildReport, one segment per item.
     */
    val reportBuffer = StringBuilder()


    /**
     * Because this is lazy, partitionItems and its appends to the item lists run once per
     * instance, on the first read of result.
     */
    private val resultLazy = lazy {
        partitionItems()
        createResult().apply {
            addVersion { "ACME" }
            addUserId { BaseApplication.getUserID() }
        }
    }

    val result: JsonBuilder
        get() = resultLazy.value

    override fun toString() =
        result.toString()

    /**
     * Items with a negative ListID are skipped. The rest are grouped by the pair of 商品ID and 单位ID,
     * and only the first item of each group decides whether repeats are allowed.
     */
    protected fun checkDuplicateProducts(items: List<GoodsItem>, isOpen: Boolean) {
        val goods = items.filter { item -> CommonUtils.toInt(item["ListID"]) >= 0 }
        goods.groupBy {
            CommonUtils.toInt(it["商品ID"]) to
                    CommonUtils.toInt(it["单位ID"])
        }.forEach {
            // The last argument only matters for type 136, which never asks for open.
            val open = isOpen && it.value.first().isSelectable(
                orderTypeId, 0, false, 0
            )
            // For example, two items with 商品ID 7 and 单位ID 2, when open is false, make require
            // throw IllegalArgumentException with this message.
            require(
                open || it.value.size <= 1,
                { "当前设置不允许多条相同商品，请检查商品或修改设置" })
            //批号，商品ID相同时，生产日期，成本价，货位不能相同
            if (open) {
                // The key joins 批号, 出厂日期, 成本价, 货位ID and 批次单据编号_ID, with -1 standing in when either
                // ID is missing. Two items with an equal key fail the require below.
                val grouped =
                    it.value.groupBy { item ->
                        item["批号"].toString() + item["出厂日期"].toString() + item["成本价"].toString() +
                                CommonUtils.toIntOr(item["货位ID"], -1).toString() +
                                CommonUtils.toIntOr(item["批次单据编号_ID"], -1).toString()
                    }
                require(!grouped.values.any { group -> group.size > 1 }, {
                    "当前设置不允许多条相同商品，请检查商品或修改设置"
                })
            }
        }
    }

    abstract fun createResult(): JsonBuilder
    override fun toJson(): JSONObject =
        result.jsonObject

    /**
     * Clearing the buffer first lets this run repeatedly without doubling the text. Each item adds
     * "商品ID,gift flag,tax-inclusive amount,特价 flag,数量;".
     */
    open fun buildReport() {
        val existing = dataSource.subItems
        reportBuffer.clear()
        existing.forEach { item ->
            reportBuffer.append(BillUtils.toStringOrEmpty(item["商品ID"]))
            reportBuffer.append(",").append(
                if (CommonUtils.isTrue(item["赠品"])) "1" else "0"
            )
            // The tax rate is scaled, then divided by 100. With 折后金额 100, 税率 13 and a
            // discountScale of at least 2, this gives 100 × 1.13 = 113.
            reportBuffer.append(",")
                .append(
                    BillUtils.formatAmount((CommonUtils.toBigDecimal(item["折后金额"])
                        .multiply(BigDecimal.ONE + (CommonUtils.toBigDecimal(item["税率"])
                            .setScale(BillUtils.discountScale, RoundingMode.HALF_UP)
                            .divide(BillUtils.HUNDRED, BillUtils.discountScale,
                                RoundingMode.HALF_UP)))))
                )

            reportBuffer.append(",")
                .append(
                    BillUtils.toStringOrEmpty(if (item.unit.contains("特价")) "1" else "0")
                )

            reportBuffer.append(",").append(BillUtils.formatAmount(item["数量"]))
            reportBuffer.append(";")
        }
        // goodsItems entries are written in the same format, after all subItems entries.
        dataSource.goodsItems.forEach { item ->
            reportBuffer.append(BillUtils.toStringOrEmpty(item["商品ID"]))
            reportBuffer.append(",").append(
                if (CommonUtils.isTrue(item["赠品"])) "1" else "0"
            )
            reportBuffer.append(",")
                .append(
                    BillUtils.formatAmount((CommonUtils.toBigDecimal(item["折后金额"])
                        .multiply(BigDecimal.ONE + (CommonUtils.toBigDecimal(item["税率"])
                            .setScale(BillUtils.discountScale, RoundingMode.HALF_UP)
                            .divide(BillUtils.HUNDRED, BillUtils.discountScale,
                                RoundingMode.HALF_UP)))
                        )
                    )
                )


            reportBuffer.append(",")
                .append(
                    BillUtils.toStringOrEmpty(if (item.unit.contains("特价")) "1" else "0")
                )

            reportBuffer.append(",").append(BillUtils.formatAmount(item["数量"]))
            reportBuffer.append(";")
        }
        // The totals come from subItems only; goodsItems are handled below for type 14.
        val totals = CommonUtils.sumOrderTotals(dataSource.subItems)
        number = totals[
            "number"] ?: BigDecimal.ZERO
        moneyCount = totals[
            "totalmoney"] ?: BigDecimal.ZERO
        giftsMoney =
            totals["gifsmoney"] ?: BigDecimal.ZERO
        totalDisMoney =
            totals["totaldismoney"] ?: BigDecimal.ZERO
        incTaxMoney =
            totals["incTaxmoney"] ?: BigDecimal.ZERO
        goodsCount =
            totals["goodscount"] ?: BigDecimal.ZERO
        totalCostMoney =
            totals["cosmoney"] ?: BigDecimal.ZERO
        // totalNumber reads the same "number" key as number, so the two match unless changed
        // later.
        totalNumber =
            totals["number"] ?: BigDecimal.ZERO
        costTotalMoney =
            totals["costTotalMoney"] ?: BigDecimal.ZERO
        freightTax =
            totals["freightTax"] ?: BigDecimal.ZERO
        // For type 14 with goodsItems present, the money totals of goodsItems are subtracted,
        // while their goods count and quantity are added.
        if (orderTypeId == 14 && BillUtils.isEmptyValue(dataSource.goodsItems)
                .not()
        ) {
            val outItems = dataSource.goodsItems

            val mapx = CommonUtils.sumOrderTotals(outItems)
            this.moneyCount = this.moneyCount.subtract(mapx["totalmoney"]
            )
            this.totalDisMoney =
                this.totalDisMoney.subtract(mapx["totaldismoney"]
                )
            this.incTaxMoney =
                this.incTaxMoney.subtract(mapx["incTaxmoney"]
                )
            this.totalCostMoney =
                this.totalCostMoney.subtract(mapx["cosmoney"]
                )
            this.giftsMoney = this.giftsMoney.subtract(mapx["gifsmoney"]
            )
            this.goodsCount = this.goodsCount.add(mapx["goodscount"])
            this.number = this.number.add(mapx["number"])
            this.totalNumber = this.totalNumber.add(mapx["number"])
        }
        // Written as plain strings, so no exponent notation appears in the Bundle.
        bundle.putString("totaldismoney", this.totalDisMoney.toPlainString())
        bundle.putString("incTaxmoney", this.incTaxMoney.toPlainString())
        bundle.putString("totalNum", this.number.toPlainString())
        // Sums 支付金额 over payments whose ListID is zero or more. An empty list gives zero.
        this.totalPayMoney = dataSource.paymentList
            .filter { payment -> CommonUtils.toInt(payment["ListID"]) >= 0 }
            .fold(BigDecimal.ZERO) { sum, payment ->
                sum + CommonUtils.toBigDecimal(payment["支付金额"])
            }
        val req = dataSource.getUUID2()
        println(req)
    }

    /**
     * This appends to the BillData lists, so each call adds the deleteList2 entries again.
     */
    protected open fun partitionItems() {
        val subItems = dataSource.subItems
        // Entries in deleteList2 with pos 0 join subItems and those with pos 1 join goodsItems.
        // Entries with any other pos are left out of both lists.
        subItems.addAll(dataSource.getDeleteList2().filter { item -> item.pos == 0 })
        val goodsItems = dataSource.goodsItems
        goodsItems.addAll(dataSource.getDeleteList2().filter { item -> item.pos == 1 })
        // buildReport runs before and after validate, so the report and totals are recomputed from
        // the state validate leaves.
        buildReport()
        validate()
        buildReport()
    }

    /**
     * When isNegative is true, ListID is written as -1 and 支付金额 as 0.0. The lambda's Int parameter
     * is not used.
     */
    val fieldWriter: RecordBuilder.(Int) -> Unit = {
        addInt("ListID") { value, _ ->
            if (isNegative) -1 else value
        }
        addConstant(listId, idTransform)
        addInt("账户ID", idTransform)
        addDouble(
            "支付金额"
        ) { value, _ ->
            (if (isNegative) 0.0 else value) }
        addConstant(BaseApplication.getUserID())

        if (orderTypeId !in IntArray(7) {
                // The array holds 5, 6, 158, 150, 102, 103 and, for index 6 through else, 105.
                when (it) {
                    0 -> 5
                    1 -> 6
                    2 -> 158
                    3 -> 150
                    4 -> 102
                    5 -> 103
                    else -> 105
                    }
            }) {
            // PayType is added only for order types outside that array; order type 150 gets none,
            // order type 1 gets it.
            addInt("PayType")
        }
    }

    companion object Factory {
        /**
         * A missing ordertypeid counts as 1. When yh is true, the component flag alone picks the
         * task, whatever the order type.
         */
        fun create(postData: Bundle): Task {
            val yh = postData.getBoolean("yh", false)
            val orderTypeId = postData.getInt("ordertypeid", 1)
            return if (yh) {
                if (postData.getBoolean("component", false))
                    ConfirmInspectionSubmit(postData)
                else
                    InspectionSubmit(postData)
            } else if (orderTypeId == 1002)
                OrderSubmitRequest(postData)
            else if (BillUtils.isPrepayType(orderTypeId))
                OrderTask(postData)
            else when {
                orderTypeId in intArrayOf(101, 100, 103, 154, 155) ->
                    PaymentOrderForm(postData)
                orderTypeId in intArrayOf(102, 105) ->
                    AccountSubmit(postData)
                else -> when (119) {
                    orderTypeId ->
                        OutStockOrderForm(postData)
                    else ->
                        OrderSubmitter(postData)
                }
            }
        }
    }
}
