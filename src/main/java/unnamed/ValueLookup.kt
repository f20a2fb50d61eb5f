/*
 * Gives the BillView over GoodsItem and Operand a name of its own and adds no members.
 */
package unnamed

import app.bill.BillView
import app.bill.GoodsItem

interface ValueLookup : BillView<GoodsItem, Operand>
