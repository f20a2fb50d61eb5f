package app.bill

import fragments.GoodsItemListDialog
import io.reactivex.Observer

/**
 * Hands the batches picked in GoodsItemListDialog to observer as lines, then completes it.
 */
class ItemSelectCallback(private val observer: Observer<in List<GoodsItem>>) :
    GoodsItemListDialog.OnInputFinishListener {
    override fun onInputFinish(mutableLists: List<Map<String, String>>) {
        observer.onNext(mutableLists.map { GoodsItem(HashMap<String, Any>(it)) })
        observer.onComplete()
    }
}
