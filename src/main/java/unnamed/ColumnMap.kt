/*
 * Specializes BillView to GoodsItem and Column, adding no members of its own.
 */
package unnamed

import app.bill.BillView
import app.bill.GoodsItem

interface ColumnMap : BillView<GoodsItem, Column>
