package unnamed

import app.bill.BillFragmentContract

/**
 * Specializes BillFragmentContract to OperandItem, adding no members of its own.
 */
interface OperandList : BillFragmentContract<OperandItem>
