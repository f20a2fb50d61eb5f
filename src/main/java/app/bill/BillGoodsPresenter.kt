/*
 * Presents a goods bill whose item lists are billData.subItems at index 0 and billData.goodsItems
 * at any other index. getItems delegates to getItems2, so removal and filtering always act on
 * those same lists. When insertion ends, the bill is marked submitted and printed in SUBMIT_PRINT
 * mode; in any other mode it exits.
 */
package app.bill

import app.calc.BillSubmitter
import utils.CommonUtils

class BillGoodsPresenter(
    billData: BillData,
    masterView: BillDataSource<BillItemRule, GoodsItem>,
    goodsList: BillItemsView<BillItemRule, GoodsItem>,
) : BillFormPresenter<BillItemRule, GoodsItem, BillPageView2<GoodsItem>, BillDataSource<BillItemRule, GoodsItem>, BillItemsView<BillItemRule, GoodsItem>>(
    billData,
    masterView,
    goodsList
), BillPageView2<GoodsItem> {
    init {
        masterView.setPresenter(this)
        goodsList.setPresenter(this)
    }

    override fun onInsertEndChanged(isInsertEnd: Boolean) {
        // 判断是否是保存并打印
        if (submitter.getSubmitMode() == BillSubmitter.SubmitMode.SUBMIT_PRINT) {
            billData.setSubmit(true)
            checkAndPrint(isInsertEnd, true)
        } else {
            exitBill()
        }
    }

    override fun getItems(index: Int): MutableList<GoodsItem> {
        return getItems2(index)
    }

    /**
     * Any index other than 0, including a negative one, maps to goodsItems.
     */
    override fun getItems2(index: Int) =
        if (index == 0) billData.subItems else billData.goodsItems

    override fun removeGoods(index: Int, goods: GoodsItem) {
        // Lines with a positive limit stay listed, with listId set to -limit, and are queued in
        // deleteList2. Other lines are removed and their indexID is negated.
        if (goods.limit > 0) {
            goods.listId = -goods.limit
            billData.getDeleteList2().add(goods)
        } else {
            goods["indexID"] = -CommonUtils.toInt(goods["indexID"])
            getItems2(index).remove(goods)
        }
        // The view is notified in both branches, whether the line was kept or removed.
        setItemValue(goods, index)
    }

    override fun filterItems(index: Int, filter: (AbstractBillItemRule) -> Boolean) {
        // When hasPositiveCount holds, every line with a nonzero limit, positive or negative, is
        // queued in deleteList2 before filtering.
        if (billData.hasPositiveCount()) {
            billData.getDeleteList2().addAll(getItems2(index).filter { goods ->
                goods.limit != 0
            })
        }
        val items = getItems2(index)
        // Filtered copies go to setList1 or setList2 by index, and then the detail list at that
        // index gets onReset.
        if (index == 0) {
            billData.setList1(items.filter { goods ->
                filter(goods)
            })
        } else {
            billData.setList2(items.filter { goods ->
                filter(goods)
            })
        }
        detailList[index].onReset()
    }
}
