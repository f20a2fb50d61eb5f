/*
 * Contract for a bill screen's presenter, covering its items, pages, save, print, dialogs and
 * editability. Its companion builds the presenter from a launch Bundle. It maps the bill's order
 * type to one presenter class and gives it a fields page from fragment manager slot 0 and a second
 * page from slot 1. When the manager already holds fragments of the expected class in those slots,
 * they are reused; otherwise new ones are made.
 */
package app.bill

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import java.math.BigDecimal

interface BillView2<G> {
    fun onDestroy()

    fun getBillState(): BaseBillInfo

    /**
     * The predicate sees each item as AbstractBillItemRule, while getItems hands back the item
     * type G.
     */
    fun filterItems(mode: Int, predicate: (AbstractBillItemRule) -> Boolean)

    fun getItems(mode: Int): List<G>

    /**
     * PrintResultHandler reads index 0 to decide whether to show its print toast.
     */
    fun getFragment2(index: Int): Fragment

    fun clearData()

    fun resetBill()

    fun saveBill()

    /**
     * The screen's save action: saveBill, then the choice of draft, post or post and print.
     */
    fun handleSave(clear: Boolean)

    fun exitActivity()

    fun showDialog()

    fun dismissDialog()

    fun showMessage(message: String)

    fun setTotalMoney(value: BigDecimal)

    fun setEditable(flag: Boolean)

    fun selectItem(item: G?, value: Int): Boolean

    fun handleActivityResult(requestCode: Int, resultCode: Int, mode: Int, extraData: Bundle): Boolean

    /**
     * Registers the presenter's listeners on the bill once the goods page is up.
     */
    fun dismissDialogs()

    /**
     * Applies the bill's edit permission to its pages.
     */
    fun lockView()

    fun printBill()

    fun openPage(type: Int): BillView3<*, BillView2<G>>

    fun setBillListener(info: OrderInfo)

    fun setItemValue(item: AbstractBillItemRule?, index: Int)

    companion object BillViewFactory {
        /**
         * Picks the presenter for the bill's order type, reusing fragments the manager already holds.
         */
        fun createFragment(
            fragmentManager: FragmentManager,
            bundle: Bundle
        ): BillView2<*> {
            // Fields come from the bundle. Only orderType and, for unmatched types, the exchange
            // and refund flags choose the presenter.
            val mData = BillData(bundle)
            // mType drives the when below and is tested again for 3 only after both flags fail.
            val mType = mData.orderType

            // Slots are read with getOrNull, so an empty or short list yields new fragments. A
            // fragment of another class fails the as? cast and is replaced. For example, after
            // recreation with [SalesBillFieldsFragment, OrgOrderFragment] and type 150, both are
            // reused.
            val currentFragment = fragmentManager.fragments

            return when (mType) {
                // Each numbered branch expects its own page classes. Reopening type 0 over
                // fragments left by type 153 fails both casts, so both pages are rebuilt.
                0 -> BillEditPresenter(mData,
                    currentFragment.getOrNull(0) as? PurchaseBillFieldsFragment ?: PurchaseBillFieldsFragment(),
                    currentFragment.getOrNull(1) as? BillDetailFragment4 ?: BillDetailFragment4())
                150 -> BillPresenter(mData,
                    currentFragment.getOrNull(0) as? SalesBillFieldsFragment ?: SalesBillFieldsFragment(),
                    currentFragment.getOrNull(1) as? OrgOrderFragment ?: OrgOrderFragment())
                158 -> ReturnBillPresenter(mData,
                    currentFragment.getOrNull(0) as? BillFieldsFragment5 ?: BillFieldsFragment5(),
                    currentFragment.getOrNull(1) as? DeliveryOrgFragment ?: DeliveryOrgFragment())
                1002 -> BillFragmentC(mData,
                    currentFragment.getOrNull(0) as? OrderFormFragment ?: OrderFormFragment(),
                    currentFragment.getOrNull(1) as? GoodsListFragment2 ?: GoodsListFragment2())
                4 -> BillPresenter4(mData,
                    currentFragment.getOrNull(0) as? BillFieldsFragment4 ?: BillFieldsFragment4(),
                    currentFragment.getOrNull(1) as? BillMenuFragment ?: BillMenuFragment())
                // Type 14 has two preferential pages, taken from manager slots 1 and 2. New ones
                // get mode 0 and mode 1, while reused ones keep the mode they already
                // had.
                14 -> BillPresenter3(mData,
                    currentFragment.getOrNull(0) as? BillFormFragment2 ?: BillFormFragment2(),
                    Array(2) { i ->
                            currentFragment.getOrNull(i + 1) as? BillPreferentialFragment
                                ?: BillPreferentialFragment().also { fragment->fragment.mode = i } })
                152 -> BillDetailPresenterAlt(mData,
                    currentFragment.getOrNull(0) as? BillFieldsFragment ?: BillFieldsFragment(),
                    currentFragment.getOrNull(1) as? OrderReturnFragment ?: OrderReturnFragment())
                // Five order types share one presenter and page pair; mData still carries which
                // one it is.
                100, 101, 102, 103, 105 -> BillGoodsPresenter2(mData,
                    currentFragment.getOrNull(0) as? TypedBillFieldsFragment
                        ?: TypedBillFieldsFragment(),
                    currentFragment.getOrNull(1) as? BillItemsFragment ?: BillItemsFragment())
                135 -> BillPresenter6(mData,
                    currentFragment.getOrNull(0) as? BillOrderFragment ?: BillOrderFragment(),
                    currentFragment.getOrNull(1) as? ImportBillFragment2 ?: ImportBillFragment2())
                154, 155 -> BillGoodsPresenter(mData,
                    currentFragment.getOrNull(0) as? BillInfoFragment ?: BillInfoFragment(),
                    currentFragment.getOrNull(1) as? DocAddFragment ?: DocAddFragment())
                151 -> BillDatePresenter(mData,
                    currentFragment.getOrNull(0) as? PaymentBillFragment ?: PaymentBillFragment(),
                    currentFragment.getOrNull(1) as? BranchOrderFragment ?: BranchOrderFragment())
                136 -> BillMasterPresenter2(mData,
                    currentFragment.getOrNull(0) as? BillMasterFragment2 ?: BillMasterFragment2(),
                    currentFragment.getOrNull(1) as? ImportBillFragment ?: ImportBillFragment())
                1 -> BillPresenter2(mData,
                    currentFragment.getOrNull(0) as? BillEditFragment ?: BillEditFragment(),
                    currentFragment.getOrNull(1) as? OrderImportFragment ?: OrderImportFragment())
                153 -> BillMasterPresenter(mData,
                    currentFragment.getOrNull(0) as? BillDetailFragment ?: BillDetailFragment(),
                    currentFragment.getOrNull(1) as? BillImportFragment ?: BillImportFragment())
                119 -> BillDetailPresenter(mData,
                    currentFragment.getOrNull(0) as? BillFormFragment ?: BillFormFragment(),
                    currentFragment.getOrNull(1) as? BillGoodsFragment ?: BillGoodsFragment())
                159 -> BillMasterPresenter3(mData,
                    currentFragment.getOrNull(0) as? BillDetailFragment2 ?: BillDetailFragment2(),
                    currentFragment.getOrNull(1) as? GoodsListFragment ?: GoodsListFragment())
                else -> when {
                    // Reached only for types without a numbered branch. Exchange is tested first,
                    // so a bill flagged both exchange and refund gets OrderBillPresenter.
                    mData.isExchangeType -> OrderBillPresenter(mData,
                        currentFragment.getOrNull(0) as? OrderBillFragment ?: OrderBillFragment(),
                        currentFragment.getOrNull(1) as? BillGoodsFragment2 ?: BillGoodsFragment2())
                    mData.isRefund -> BillPresenter5(mData,
                        currentFragment.getOrNull(0) as? BillFieldsFragment3 ?: BillFieldsFragment3(),
                        currentFragment.getOrNull(1) as? BillTotalFragment ?: BillTotalFragment())
                    // Type 3 is tested after both flags, so a type 3 bill flagged as exchange or
                    // refund takes one of those presenters instead.
                    mType == 3 -> BillDistributor(mData,
                        currentFragment.getOrNull(0) as? BillFieldsFragment2 ?: BillFieldsFragment2(),
                        currentFragment.getOrNull(1) as? BillCostFragment ?: BillCostFragment())
                    else -> TODO()
                }
            }
        }
    }


}
