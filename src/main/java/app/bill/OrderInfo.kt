package app.bill

import android.os.Bundle
import app.calc.OrderCache
import java.math.BigDecimal
import utils.BillUtils

/**
 * Describes an order and its goods. The rule-based members have shared implementations in
 * OrderInfoHelper.
 */
interface OrderInfo {
    fun getLabel(): String?

    fun getItemCount(): Int
    fun getStateCode(): Int
    fun isLocked(): Boolean
    fun isOutStock(position: Int = 0): Boolean
    fun isMultiUnit(): Boolean
    fun getAverageCost(): BigDecimal

    fun getStatusText(): String
    fun getExtraInfo(): String
    fun getAmount(): BigDecimal
    fun getTaxAmount(): BigDecimal
    fun isRefund(): Boolean
    fun getDecimalPlaces(): Int

    fun getGoodsItems(): List<BillItem>
    fun getOrderNo(): String
    fun getBillCount(): Int
    fun getPaymentList(): List<Map<String, String>>

    fun isGiftOrder(): Boolean

    fun getStoreId(): Int
    fun setStatus(statue: Int)

    fun isModified(): Boolean

    fun getCustomerName(): String?

    fun getStatus(): Int

    fun getRemark(): String?
    fun getMemberCardNo(): String?
    fun getOrderType(): Int

    fun getBundle(): Bundle

    fun getWeight(): Double
    fun getPayMode(): Int
    fun getDiscountRate(): Double
    fun getTotalAmount(): BigDecimal
    fun getDiscountAmount(): BigDecimal
    fun getPaidAmount(): BigDecimal
    fun isSpecial(): Boolean
    fun getOrderTypeName(): String?

    fun getDisplayMode(): Int

    fun <V> getExtra(key: String, default: V): V

    fun hasPositiveCount(): Boolean
    fun getDisplayOptions(localPrinters: Int): String
    fun hasFlag(flag: Int): Boolean
    fun isRestrictedAt(position: Int): Boolean
    fun isReturnType(): Boolean
    fun isExchangeType(): Boolean
    fun isReturnable(): Boolean
    fun isCashierType(): Boolean
    fun isNotTransfer(): Boolean
    fun isPrintable(): Boolean
    fun getLimitFor(position: Int): Int
    fun isEnabled(): Boolean
    /**
     * Every rule here is keyed on the numeric getOrderType() code, plus the state code or status
     * where used. A new order type must be added to each list it belongs in.
     */
    object OrderInfoHelper {
        fun hasPositiveCount(orderInfo: OrderInfo): Boolean {
            return orderInfo.getItemCount() > 0
        }

        fun getDisplayOptions(orderInfo: OrderInfo, localPrinters: Int): String {
            return when {
                // The first matching branch wins. A type in this list gets "0,2,3" even when
                // isGiftOrder() is true.
                orderInfo.getOrderType() in intArrayOf(4, 3, 152, 153, 7, 119) -> "0,2,3"
                // Type 14 gets this only with exactly one local printer.
                orderInfo.getOrderType() == 14 && localPrinters == 1 -> "0,2,3"
                orderInfo.getOrderType() == 136 && orderInfo.getStateCode() == 1 -> "0,2,3"
                orderInfo.getOrderType() == 135 && orderInfo.getStateCode() == 2 -> "0,2,3"
                // Type 1002 is the only case that includes option 1.
                orderInfo.getOrderType() == 1002 -> "0,1,2,3"
                orderInfo.isGiftOrder() -> "0,3"
                else -> "0,2"
            }
        }

        fun findOrderTypeKey(orderInfo: OrderInfo): String {
            val map = BillUtils.getBillTypeMap()
            val type = orderInfo.getOrderType()
            // first throws NoSuchElementException when no map entry has this type as its value.
            // With duplicate values, the first in iteration order wins.
            return map.entries.first { it.value == type }.key
        }

        fun hasFlag(orderInfo: OrderInfo, flag: Int): Boolean {
            // True when at least one bit of flag is clear in the status. For example, status 0b101
            // with flag 0b011 gives true, and status 0b111 gives false. Flag 0 always gives false.
            return (orderInfo.getStatus() and flag) != flag
        }

        fun isRestrictedOrder(orderInfo: OrderInfo, position: Int): Boolean {
            // Only position 0 can be restricted. This list differs from isRestrictedWithIndex only
            // by including type 6.
            return orderInfo.getOrderType() in intArrayOf(6, 1, 7, 136, 150, 153, 3, 14, 1002) && position == 0
        }

        fun getPriceMode(orderInfo: OrderInfo): Int {
            // Returns 2 for these types and 1 for all others.
            return if (orderInfo.getOrderType() in intArrayOf(5, 0, 119, 3, 135, 158, 151, 152)) 2 else 1
        }

        fun isReturnType(orderInfo: OrderInfo): Boolean {
            return orderInfo.getOrderType() in intArrayOf(103, 102)
        }

        fun isExchangeType(orderInfo: OrderInfo): Boolean {
            return orderInfo.getOrderType() in intArrayOf(7)
        }

        fun isTransferType(orderInfo: OrderInfo): Boolean {
            return orderInfo.getOrderType() in intArrayOf(6, 5)
        }

        fun isPurchaseType(orderInfo: OrderInfo): Boolean {
            return orderInfo.getOrderType() in intArrayOf(0, 3, 5, 135, 158, 151, 153, 119)
        }

        fun isKnownOrderType(orderInfo: OrderInfo): Boolean {
            return BillUtils.isAgencyShipType(orderInfo.getOrderType())
        }

        fun isReturnable(orderInfo: OrderInfo): Boolean {
            return orderInfo.getOrderType() in intArrayOf(0, 5, 103, 102, 4, 105)
        }

        fun isRefundable(orderInfo: OrderInfo): Boolean {
            return orderInfo.getOrderType() in intArrayOf(101, 100, 103, 102, 105)
        }

        fun isCashierType(orderInfo: OrderInfo): Boolean {
            return orderInfo.getOrderType() in intArrayOf(1, 6, 7, 14, 1002, 3)
        }

        fun isNotTransfer(orderInfo: OrderInfo): Boolean {
            // Type 119 counts as a transfer here, though isTransferType lists only 6 and 5.
            return orderInfo.getOrderType() !in intArrayOf(6, 5, 119)
        }

        fun isPrintable(orderInfo: OrderInfo): Boolean {
            return orderInfo.getOrderType() in intArrayOf(1, 4)
        }

        fun isRestrictedWithIndex(orderInfo: OrderInfo, position: Int): Boolean {
            return orderInfo.getOrderType() in intArrayOf(1, 7, 136, 150, 153, 3, 14, 1002) && position == 0
        }

        fun getCountForIndex(orderInfo: OrderInfo, position: Int): Int {
            // Both counts are read from the order itself. The position only selects which one is
            // used.
            return if (orderInfo.isOutStock(position)) orderInfo.getQuantity() else orderInfo.getIndex()
        }

        fun getNameForIndex(orderInfo: OrderInfo, position: Int): String? {
            return if (orderInfo.isOutStock(position)) orderInfo.getTitle() else orderInfo.getSecondaryName()
        }
    }

    fun getName(): String?
    fun getDescription(): String?
    fun getGoodsId(): Int
    fun getCode(): String?
    fun getUnit(): String?
    fun getSpec(): String?
    fun getCategory(): String?

    fun getStockCount(): Int
    fun getMinQuantity(): Int
    fun getUnitCount(): Int

    fun getRetailPrice(): BigDecimal
    fun getCostPrice(): BigDecimal
    fun getPriceRate(): Int
    fun getPrice(): Double

    fun getBarcode(): String?
    fun getSku(): String?

    fun isWeighed(): Boolean

    fun getPriceRule(): OrderCache

    fun getSerial(): String?
    fun getLevel(): Int
    fun getFlags(): Int
    fun getSubItems(): List<BillItem>?
    fun getSaleMode(): Int
    fun isVisible(): Boolean

    fun getLineCount(): Int
    fun getLabelAt(process: Int): String?
    fun getPageSize(): Int
    fun getTitle(): String?
    fun getIndex(): Int
    fun getQuantity(): Int
    fun getPovCode(): String?
    fun getPovName(): String?
    fun getSecondaryName(): String?
    fun getStoreType(): Int

    fun getOrderDate(): String?
    fun getStoreName(): String?
    fun getPrintCount(): Int
    fun getExtraFields(): Map<String, String>
}
