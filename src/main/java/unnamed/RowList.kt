package unnamed

import app.bill.BillFragmentContract

/**
 * Specializes BillFragmentContract to Row, adding no members of its own.
 */
interface RowList : BillFragmentContract<Row>
