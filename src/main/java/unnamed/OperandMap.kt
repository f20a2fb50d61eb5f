package unnamed

import app.bill.BillView
import app.bill.GoodsItem

/**
 * Specializes BillView to GoodsItem and OperandItem, adding no members of its own.
 */
interface OperandMap : BillView<GoodsItem, OperandItem>
