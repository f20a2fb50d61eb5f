/*
 * Presents the goods part of a bill. It registers itself with the master and item views and serves
 * two item lists chosen by tab tag: tag 0 maps to billData.subItems and any other tag to
 * billData.goodsItems. Removal and filtering both go through getItems2, so they change the same
 * list the views read. After dismissDialogs, changes to partnerid and staffid refresh the submit
 * message. A positive partnerid on order type 101 also requests data and copies an amount into the
 * cost fields of matching sub-items.
 */
package app.bill

import app.calc.BillSubmitter
import capture.DataCallback
import com.fensatra.t1fxzyb.activity.BaseApplication
import utils.CommonUtils
import utils.DialogUtils

class BillGoodsPresenter2(billData: BillData, masterView: BillDataSource<BillItemRule, GoodsItem>, goodsList: BillItemsView<BillItemRule, GoodsItem>)
    : BillFormPresenter<BillItemRule, GoodsItem, BillPageView2<GoodsItem>, BillDataSource<BillItemRule, GoodsItem>, BillItemsView<BillItemRule, GoodsItem>>(billData, masterView, goodsList), BillPageView2<GoodsItem> {
    /**
     * The superclass constructor has already stored both views, so this presenter is attached to
     * them before any of their callbacks can fire.
     */
    init {
        masterView.setPresenter(this)
        goodsList.setPresenter(this)
    }

    override fun onInsertEndChanged(isInsertAtEnd: Boolean) {
        // In print mode, the bill is flagged as submitted before printing; every other mode
        // leaves the bill.
        if (submitter.getSubmitMode() == BillSubmitter.SubmitMode.SUBMIT_PRINT) {
            billData.setSubmit(true)
            checkAndPrint(isInsertAtEnd, true)
        } else {
            exitBill()
        }
    }

    /**
     * Delegates to getItems2, so both accessors always return the same list for a tag.
     */
    override fun getItems(currTag: Int): MutableList<GoodsItem> =
            getItems2(currTag)

    override fun getItems2(currTag: Int): MutableList<GoodsItem> = if (currTag == 0) billData.subItems else billData.goodsItems

    override fun dismissDialogs() {
        super.dismissDialogs()
        val partnerid: BindingHelper = billData
        // The hook runs after partnerid changes; only a positive id does any work, so clearing it
        // to 0 or below changes nothing.
        partnerid.addAfter("partnerid") { oldValue: Int?, value: Int ->
            if (value > 0) {
                refreshSubmitMessage()
                if (billData.orderType == 101) {
                    val goodsItem = billData.subItems.firstOrNull { it.typeCode in 56..57 }
                    val context = this.context
                    if (context != null) {
                        // 按账户56、57的金额设置对应商品的成本金额和成本价
                        dataLoader.requestList(object : DataCallback {
                          override fun onDataLoaded(decimalList: List<Map<String, String>>, keys: Array<String>, isEmpty: Boolean) {
                            // Takes the first returned row whose 账户ID is 56 or 57; if there is
                            // none, no item is touched.
                            val decimalMap2 = decimalList.firstOrNull {
                                listOf(56, 57).contains(CommonUtils.toInt(it["账户ID"]))
                            }
                            if (decimalMap2 != null) {
                                val subItems = billData.subItems.filter {
                                    listOf(56, 57).contains(CommonUtils.toInt(it["商品ID"]))
                                }
                                subItems.forEach {
                                    // Both cost fields get the same 金额 value, or an empty string
                                    // when the row has no 金额.
                                    it["成本金额"] = decimalMap2["金额"] ?: ""
                                    it["成本价"] = decimalMap2["金额"] ?: ""
                                }
                            }
                          }

                          override fun onError(msg: String, e: Exception?) {
                            DialogUtils.showToast(context, msg)
                          }
                        }, listOf(75, billData.orderType, if (billData.orderType != 100) 0 else 1, billData.payMode, BaseApplication.getUserID()))

                    }
                }
            }
        }
        val staffid: BindingHelper = billData
        staffid.addAfter("staffid") { oldValue: Int?, value: Int ->
            if (value > 0) {
                refreshSubmitMessage()
            }
        }

    }

    override fun removeGoods(index: Int, goods: GoodsItem) {
        // An item with a positive limit stays in its list: listId becomes the negated limit (limit
        // 7 gives -7) and the item is queued for deletion. Any other item gets a negated indexID
        // and is taken out of the list.
        if (goods.limit > 0) {
            goods.listId = -goods.limit
            billData.getDeleteList2().add(goods)
        } else {
            goods["indexID"] = -CommonUtils.toInt(goods["indexID"])
            getItems2(index).remove(goods)
        }
        setItemValue(goods, index)
    }

    override fun filterItems(currTag: Int, filter: (AbstractBillItemRule) -> Boolean) {
        if (billData.hasPositiveCount()) {
            // When the bill has a positive count, each item in this list with a nonzero limit is
            // queued for deletion before the list is replaced by its filtered copy.
            billData.getDeleteList2().addAll(getItems2(currTag).filter { it.limit != 0 })
        }
        if (currTag == 0) {
            billData.setList1(getItems2(currTag).filter(filter))
        } else {
            billData.setList2(getItems2(currTag).filter(filter))
        }
        // Resets this tag's detail view so it shows the replaced list.
        detailList[currTag].onReset()
    }

}
