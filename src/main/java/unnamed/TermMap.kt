package unnamed

import app.bill.BillView
import app.bill.GoodsItem

/**
 * Specializes BillView to GoodsItem and Term, adding no members of its own.
 */
interface TermMap : BillView<GoodsItem, Term>
