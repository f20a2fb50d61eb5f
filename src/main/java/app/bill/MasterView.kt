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
    /**
     * done defaults to null, so callers with no follow-up step can leave it out.
     */
    fun searchQRCode(sn: String, mode: Int, done:Runnable?=null)
}
