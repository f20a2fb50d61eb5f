package app.bill

/**
 * Bill-add contract with BillItem rows and BillPreferential as the second type argument.
 */
interface BillAddView:BillListContract<BillItem,BillPreferential>
