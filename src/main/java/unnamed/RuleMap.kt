package unnamed

import app.bill.BillView
import app.bill.GoodsItem

/**
 * Specializes BillView to GoodsItem and Rule, adding no members of its own.
 */
interface RuleMap : BillView<GoodsItem, Rule>
