/*
 * Describes a bill's data, its line and goods fields, and a set of yes-or-no queries about the
 * kind of order. OrderInfoHelper holds the shared rules. Most of them test whether orderType is in
 * a fixed list, and some also use stateCode, status, a position or the result of isOutStock.
 * getCountForIndex, getNameForIndex and getDisplayOptions call back into the instance's isOutStock
 * or isPurchaseOrder, so an implementation of those changes the helpers' answers too.
 */
package app.bill

import android.os.Bundle
import app.calc.OrderCache
import java.math.BigDecimal
import utils.BillUtils

interface OrderInfo {
    val label: String

    val itemCount: Int
    val stateCode: Int
    val isLocked: Boolean
    /**
     * When no position is given, 0 is used, which is the position the restricted-order rules test
     * for.
     */
    fun isOutStock(position: Int = 0): Boolean
    val isMultiUnit: Boolean
    val averageCost: BigDecimal

    val statusText: String
    val extraInfo: String
    val amount: BigDecimal
    val taxAmount: BigDecimal
    val isRefund: Boolean
    val decimalPlaces: Int

    val goodsItems: MutableList<GoodsItem>
    val orderNo: String
    val billCount: Int
    val paymentList: List<Map<String, String>>

    fun isPurchaseOrder(): Boolean

    val storeId: Int
    fun setStatus(statue: Int)

    val isModified: Boolean

    val customerName: String

    val status: Int

    val remark: String
    val memberCardNo: String
    val orderType: Int

    val bundle: Bundle

    val weight: Double
    val payMode: Int
    val discountRate: Double
    val totalAmount: BigDecimal
    val discountAmount: BigDecimal
    val paidAmount: BigDecimal
    val isSpecial: Boolean
    val orderTypeName: String

    val displayMode: Int

    fun <V> getExtra(key: String, default: V): V

    fun hasPositiveCount(): Boolean
    fun getDisplayOptions(localPrinters: Int): String
    fun hasFlag(flag: Int): Boolean
    fun isRestrictedAt(position: Int): Boolean
    val isReturnType: Boolean
    val isExchangeType: Boolean
    fun isReturnable(): Boolean
    fun isCashierType(): Boolean
    fun isNotTransfer(): Boolean
    fun isPrintable(): Boolean
    fun getLimitFor(position: Int): Int
    val isEnabled: Boolean
    object OrderInfoHelper {
        /**
         * An itemCount of zero or less gives false.
         */
        fun hasPositiveCount(orderInfo: OrderInfo): Boolean {
            return orderInfo.itemCount > 0
        }

        fun getDisplayOptions(orderInfo: OrderInfo, localPrinters: Int): String {
            return when {
                // The first matching branch wins. A type in this list gets "0,2,3" even when
                // isPurchaseOrder() is true.
                orderInfo.orderType in intArrayOf(4, 3, 152, 153, 7, 119) -> "0,2,3"
                // Type 14 with 1 local printer gives "0,2,3". With 2 printers the checks go on and
                // end at isPurchaseOrder or "0,2".
                orderInfo.orderType == 14 && localPrinters == 1 -> "0,2,3"
                orderInfo.orderType == 136 && orderInfo.stateCode == 1 -> "0,2,3"
                orderInfo.orderType == 135 && orderInfo.stateCode == 2 -> "0,2,3"
                orderInfo.orderType == 1002 -> "0,1,2,3"
                orderInfo.isPurchaseOrder() -> "0,3"
                else -> "0,2"
            }
        }

        fun findOrderTypeKey(orderInfo: OrderInfo): String {
            val map = BillUtils.getBillTypeMap()
            val type = orderInfo.orderType
            // first throws NoSuchElementException when no entry maps to the type. If several keys
            // map to it, the first in the map's iteration order is returned.
            return map.entries.first { it.value == type }.key
        }

        fun hasFlag(orderInfo: OrderInfo, flag: Int): Boolean {
            // True when every bit of flag is set in the status. For example, status 0b101
            // with flag 0b011 gives false, and status 0b111 gives true. Flag 0 always gives true.
            return (orderInfo.status and flag) == flag
        }

        fun isRestrictedOrder(orderInfo: OrderInfo, position: Int): Boolean {
            // True only at position 0; type 6 at position 1 gives false.
            return orderInfo.orderType in intArrayOf(6, 1, 7, 136, 150, 153, 3, 14, 1002) && position == 0
        }

        fun getPriceMode(orderInfo: OrderInfo): Int {
            // Gives 2 for the listed order types and 1 for every other type.
            return if (orderInfo.orderType in intArrayOf(5, 0, 119, 3, 135, 158, 151, 152)) 2 else 1
        }

        fun isReturnType(orderInfo: OrderInfo): Boolean {
            return orderInfo.orderType in intArrayOf(103, 102)
        }

        fun isExchangeType(orderInfo: OrderInfo): Boolean {
            return orderInfo.orderType in intArrayOf(7)
        }

        fun isTransferType(orderInfo: OrderInfo): Boolean {
            return orderInfo.orderType in intArrayOf(6, 5)
        }

        fun isPurchaseType(orderInfo: OrderInfo): Boolean {
            return orderInfo.orderType in intArrayOf(0, 3, 5, 135, 158, 151, 153, 119)
        }

        fun isKnownOrderType(orderInfo: OrderInfo): Boolean {
            return BillUtils.isAgencyShipType(orderInfo.orderType)
        }

        fun isReturnable(orderInfo: OrderInfo): Boolean {
            return orderInfo.orderType in intArrayOf(0, 5, 103, 102, 4, 105)
        }

        fun isRefundable(orderInfo: OrderInfo): Boolean {
            return orderInfo.orderType in intArrayOf(101, 100, 103, 102, 105)
        }

        fun isCashierType(orderInfo: OrderInfo): Boolean {
            return orderInfo.orderType in intArrayOf(1, 6, 7, 14, 1002, 3)
        }

        fun isNotTransfer(orderInfo: OrderInfo): Boolean {
            // The list also includes 119, so this differs from !isTransferType: type 119 gives
            // false here, and false from isTransferType too.
            return orderInfo.orderType !in intArrayOf(6, 5, 119)
        }

        fun isPrintable(orderInfo: OrderInfo): Boolean {
            return orderInfo.orderType in intArrayOf(1, 4)
        }

        fun isRestrictedWithIndex(orderInfo: OrderInfo, position: Int): Boolean {
            // Uses the same list as isRestrictedOrder but without 6, so type 6 at position 0 is
            // out of stock yet not restricted.
            return orderInfo.orderType in intArrayOf(1, 7, 136, 150, 153, 3, 14, 1002) && position == 0
        }

        fun getCountForIndex(orderInfo: OrderInfo, position: Int): Int {
            // With BaseBillInfo's isOutStock, type 1 at position 0 gives quantity and at position
            // 1 gives index.
            return if (orderInfo.isOutStock(position)) orderInfo.quantity else orderInfo.index
        }

        fun getNameForIndex(orderInfo: OrderInfo, position: Int): String? {
            // Uses the same choice as getCountForIndex: title when isOutStock holds for the
            // position, otherwise secondaryName.
            return if (orderInfo.isOutStock(position)) orderInfo.title else orderInfo.secondaryName
        }
    }

    val name: String
    val description: String
    val goodsId: Int
    val code: String
    val unit: String
    val spec: String
    val category: String

    val stockCount: Int
    val minQuantity: Int
    val unitCount: Int

    val retailPrice: BigDecimal
    val costPrice: BigDecimal
    val priceRate: Int
    val price: Double

    val barcode: String
    val sku: String

    val isWeighed: Boolean

    val priceRule: OrderCache?

    val serial: String
    val level: Int
    val subItems: MutableList<GoodsItem>
    val saleMode: Int
    val isVisible: Boolean

    val lineCount: Int
    fun getLabelAt(process: Int): String?
    val pageSize: Int
    val title: String
    val index: Int
    val quantity: Int
    val povCode: String
    val povName: String
    val secondaryName: String
    val storeType: Int
    val attributes: Map<String, String>
    val goodsName: String
    val count: Int
    val flag2: Int
    val note: String

}
