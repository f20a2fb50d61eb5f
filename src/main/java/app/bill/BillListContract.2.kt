package app.bill

/**
 * This fixes the contract's listener type to ValueListener and declares nothing else.
 */
interface BillListContract : BillFragmentContract<ValueListener>
