package app.bill

import android.os.Bundle

interface MasterView : BillView2<GoodsItem> {
    val bundle: Bundle
    fun setCount(count: Int)
    fun addItem(ruleClone: GoodsItem, mode: Int)
    fun clearInputs()
    fun setSummaryListener(listener: (total:Double,valid:Boolean)->Unit)
    fun setFieldValue(name: String, v: BillData)
    fun isSaving(): Boolean
    /** A line of list index was edited on a page; it is priced again. */
    fun onItemChanged(item: GoodsItem, index: Int)
    /** A line whose cost follows its stock was edited; stock is checked before it is priced. */
    fun onGoodsChanged(item: GoodsItem, index: Int)
    /**
     * done defaults to null, so callers with no follow-up step can leave it out.
     */
    fun searchQRCode(sn: String, mode: Int, done:Runnable?=null)
}
