/*
 * A Bundle-backed bill that fills in the derived parts of OrderInfo by passing itself to
 * OrderInfo.OrderInfoHelper. The helpers read orderType, stateCode, status and similar members,
 * which must come from a subclass or BundleEntity. Those members therefore decide every value
 * overridden here. The helpers also call back into isOutStock and isPurchaseOrder, which this
 * class routes to isRestrictedOrder and isPurchaseType.
 */
package app.bill

import android.os.Bundle

abstract class BaseBillInfo(bundle: Bundle) : BundleEntity(bundle), OrderInfo {
    /**
     * isRefund is true only for order types 6 and 5, through isTransferType.
     */
    override val isRefund: Boolean get() =  OrderInfo.OrderInfoHelper.isTransferType(this)
    override fun isPurchaseOrder(): Boolean = OrderInfo.OrderInfoHelper.isPurchaseType(this)
    override fun isOutStock(position: Int): Boolean =  OrderInfo.OrderInfoHelper.isRestrictedOrder(this, position)
    /**
     * isSpecial is true for order types 101, 100, 103, 102 and 105, through isRefundable.
     */
    override val isSpecial: Boolean get() =  OrderInfo.OrderInfoHelper.isRefundable(this)
    override fun getLabelAt(process: Int): String?  =  OrderInfo.OrderInfoHelper.getNameForIndex(this, process)
    override fun hasPositiveCount(): Boolean     =  OrderInfo.OrderInfoHelper.hasPositiveCount(this)

    override val isReturnType: Boolean get() =  OrderInfo.OrderInfoHelper.isReturnType(this)

    override val isExchangeType: Boolean get() = OrderInfo.OrderInfoHelper.isExchangeType(this)

    override fun isReturnable(): Boolean   =  OrderInfo.OrderInfoHelper.isReturnable(this)

    override fun isCashierType(): Boolean = OrderInfo.OrderInfoHelper.isCashierType(this)
    override fun isNotTransfer(): Boolean = OrderInfo.OrderInfoHelper.isNotTransfer(this)
    override fun isPrintable(): Boolean = OrderInfo.OrderInfoHelper.isPrintable(this)
    override fun getLimitFor(position: Int): Int = OrderInfo.OrderInfoHelper.getCountForIndex(this, position)
    /**
     * isEnabled depends only on BillUtils.isAgencyShipType for the order type.
     */
    override val isEnabled: Boolean get() = OrderInfo.OrderInfoHelper.isKnownOrderType(this)

    override fun getDisplayOptions(localPrinters: Int): String = OrderInfo.OrderInfoHelper.getDisplayOptions(this, localPrinters)
    override fun hasFlag(flag: Int): Boolean = OrderInfo.OrderInfoHelper.hasFlag(this, flag)
    override fun isRestrictedAt(position: Int): Boolean   = OrderInfo.OrderInfoHelper.isRestrictedWithIndex(this, position)
    override val orderTypeName: String get() = OrderInfo.OrderInfoHelper.findOrderTypeKey(this)

    override val displayMode: Int get() = OrderInfo.OrderInfoHelper.getPriceMode(this)
}
