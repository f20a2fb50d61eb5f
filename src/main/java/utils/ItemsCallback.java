/*
 * Receives chosen goods items together with the repertory id they belong to.
 */
package utils;

import app.bill.GoodsItem;

import java.util.List;

public interface ItemsCallback {
    void onItemsSelected(List<GoodsItem> goodsItems, int repertoryId);
}
