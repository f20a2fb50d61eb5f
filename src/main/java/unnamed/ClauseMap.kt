/*
 * Specializes BillView to GoodsItem and Clause, adding no members of its own.
 */
package unnamed

import app.bill.BillView
import app.bill.GoodsItem

interface ClauseMap : BillView<GoodsItem, Clause>
