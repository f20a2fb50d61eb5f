/*
 * Ties one bill's header view and goods lists to this presenter, seeds the store and in-tray flag
 * from the sixth default entry, and re-hooks store changes whenever dialogs close.
 */
package app.bill

import utils.CommonUtils

class BillPresenter3(
        billData: BillData,
        masterView: BillAddView,
        goodsLists: Array<BillListView>): BillPresenterBase<BillPreferential, BillAddView, BillListView>(billData, masterView, *goodsLists), BillPreferential {
    init {
        masterView.setPresenter(this)
        goodsLists.forEach { it.setPresenter(this) }
    }
    override fun onDefaultListLoaded(defaultList: List<Map<String, String>>) {
        super.onDefaultListLoaded(defaultList)
        val map = defaultList[5];
        val i = CommonUtils.toInt(map["基本信息ID"])
        // The store is set only when the entry's id is positive and billData.index is zero or
        // below: an id of 3 with index 0 sets it, but an id of 3 with index 7 leaves the bill's
        // store alone.
        if (i > 0 && billData.index <= 0) {
            billData.setStoreid(i)
            billData.setStock(map["名称"] ?: "")
        }
        billData.setInTray(CommonUtils.isTrue(map["inTray"]))
    }

    override fun dismissDialogs() {
        super.dismissDialogs()
        billData.clearAfter("storeid")
        billData.addAfter("storeid") { _: Int?, i: Int ->
            if(i > 0) {
                detailList[0].setFocusIndex(1) }
        }
    }

}
