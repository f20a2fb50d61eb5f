package unnamed

import bill.BillFragmentContract

/**
 * Binds BillFragmentContract to Column and declares nothing of its own.
 */
interface ColumnList : BillFragmentContract<Column>
