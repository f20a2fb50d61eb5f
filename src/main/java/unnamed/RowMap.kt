package unnamed

import app.bill.BillView
import app.bill.GoodsItem

/**
 * Specializes BillView to GoodsItem and Row, adding no members of its own.
 */
interface RowMap : BillView<GoodsItem, Row>
