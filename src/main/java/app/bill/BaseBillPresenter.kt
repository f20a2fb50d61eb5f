package app.bill

import java.util.regex.Pattern

/**
 * Presenter base of the bills whose goods pages are BaseItemsFragment lists (cash and fee bills,
 * the branch receipts and payments 154 and 155). G is their line type; the lists are given by getItems2.
 */
abstract class BaseBillPresenter<G, P, MASTER : BillListContract<*, *>, DETAIL : BillDetailView<*>>(
    billData: BillData,
    master: MASTER,
    vararg detailList: DETAIL
) : BillPresenterBase<P, MASTER, DETAIL>(billData, master, *detailList) {

    /** The lines of list index. */
    abstract fun getItems2(index: Int): MutableList<G>

    /**
     * A line removed on its page: saved lines are kept for the delete list, others dropped.
     */
    open fun removeGoods(index: Int, goods: GoodsItem) {
        super.selectItem(goods, index)
    }

    /**
     * The account pages report with selectItem a line whose amount changed (null: the list): its
     * totals are recomputed. Lines are removed through removeGoods, never here.
     */
    override fun selectItem(item: GoodsItem?, value: Int): Boolean {
        setItemValue(item, value)
        return false
    }

    /** Lines added to or dropped from the list (item null) are shown at once. */
    override fun setItemValue(item: AbstractBillItemRule?, index: Int) {
        if (item == null) detailList.getOrNull(index)?.onRefresh()
        super.setItemValue(item, index)
    }

    companion object {
        /** A date as the bills store it, e.g. 2024-05-01 or 2024-05-01 08:30:00. */
        @JvmField
        val DATE_PATTERN: Pattern = Pattern.compile("^\\d{4}-\\d{1,2}-\\d{1,2}( \\d{1,2}:\\d{1,2}(:\\d{1,2})?)?$")
    }
}
