/*
 * Connects the bill data to the master and goods-list views, and adds stock and warehouse handling
 * on top of BillPresenterBase. checkStock sends a positional parameter list to query 115 and maps
 * the result onto the item's available quantity. dismissDialogs resets the change handlers so that
 * a new own-warehouse choice clears the item locations and re-runs the tray checks.
 * onDefaultListLoaded takes the default warehouse from entry 5 of the default list.
 */
package app.bill

import api.ParamsRequestBody
import com.fensatra.t1fxzyb.activity.BaseApplication
import entry.SqlDataResponse
import io.reactivex.Observable
import io.reactivex.functions.Function
import utils.CommonUtils
import utils.DialogUtils

/**
 * 订单项详情的业务逻辑 Presenter。
 *
 * 继承 [BillPresenterBase]，负责处理账单项的业务操作：
 * - 余量查询（postStockCheck）
 * - 二维码搜索前的本方仓库检查
 * - 本方仓库变化时重置货位
 * - 单据数据加载后绑定本方仓库
 *
 * @param billData 账单数据实体。
 * @param masterView 主视图。
 * @param goodsList 商品列表视图。
 */
class BillDetailPresenter(billData: BillData, masterView:ShowItemsProvider, goodsList:OrderBillView)
    : BillPresenterBase<ValueEditable,ShowItemsProvider,OrderBillView>(
    billData, masterView, goodsList),ValueEditable {

    /**
     * Both views receive this presenter as soon as it is constructed.
     */
    init {
        masterView.setPresenter(this)
        goodsList.setPresenter(this)
    }

    /**
     * 设置单据信息。
     */
    override fun setBillListener(data: OrderInfo) {
        super.setBillListener(data)
        billData.setPricerate(15)
    }

    override fun setQuantity(status: Int) {
        billData.setStatus(status)
    }

    /**
     * 查询商品库存余量。
     *
     * 向后端接口 115 发送商品 ID、货位、批次、单位等参数，返回可用余量。
     * 通过 `AvailableQuantityMapper` 将 SqlDataResponse 解析为 Boolean。
     *
     * @param item 目标商品。
     * @return 请求 Observable，返回是否查询成功。
     */
    override fun checkStock(item: GoodsItem, quantity: Int): Observable<Boolean> {
        // The order of this list must match the query's parameters. The stock id comes from
        // getStockId with 1 minus billData.count, and 20 and 1 are passed as fixed values.
        val params = ArrayList<Int>()
        params.add(CommonUtils.toInt(item["商品ID"]))
        params.add(item.getStockId(billData, 1 - getCount()))
        params.add(CommonUtils.toInt(item["货位ID"]))
        params.add(CommonUtils.toInt(item["批次"]))
        params.add(20)
        params.add(1)
        params.add(CommonUtils.toInt(item["单位ID"]))
        params.add(BaseApplication.getUserID())
        params.add(CommonUtils.toInt(item["Ser_ID"]))
        return dataLoader.querySqlDataWithParams(sqlId = 115, params = ParamsRequestBody(params))
            .map(AvailableQuantityMapper(item))
    }

    override fun getCount(): Int = billData.count

    override fun dismissDialogs() {
        super.dismissDialogs()
        // Removed after super.dismissDialogs, so listeners registered so far for these keys no
        // longer fire. Only storeid gets a new handler below.
        billData.clearAfter("departid")
        billData.clearAfter("storeid")
        // 本方仓库变化时清空货位并重新检查各明细
        billData.addAfter("storeid") { _: Int?, _: Int ->
            removeFields(0, "货位ID1", "货位名称1")
            // Every group-0 item has both location pairs reset. Its checkTray observable is then
            // concatenated with the others, so the checks run one after another instead of at
            // once.
            runTasks(Observable.concat(getItems(0).map {
                it.locationId = 0
                it.locationName = ""
                it.locationId1 = 0
                it.locationName1 = ""
                checkTray(it, 1)
            }), mode = 0)
        }
        billData.clearAfter("outstockid")
    }

    /**
     * 搜索二维码。
     *
     * 在执行搜索前，检查本方仓库是否已选择。
     */
    override fun searchQRCode(code: String, where: Int, callback: Runnable?) {
        // When the limit for this position is not positive, the user only sees a toast. Neither
        // the search nor the callback runs.
        if(billData.getLimitFor(where)<=0){
            DialogUtils.showToast(context,"请先选择本方仓库")
        }else super.searchQRCode(code, where, callback)
    }

    /**
     * 单据重载完成回调。
     *
     * 在 BillPresenterBase.onDataLoaded 基础上，额外处理：
     * - 分组（map[5]）：提取入参-本方（基本信息ID + 名称）并绑定仓库信息
     * - inTray 标志绑定
     */
    override fun onDefaultListLoaded(defaultList: List<Map<String, String>>) {
        // defaultList needs at least six entries. The own warehouse is applied only for a positive
        // id while billData.index is not positive, and a missing name becomes an empty string.
        // inTray is set in every case.
        super.onDefaultListLoaded(defaultList)
        //入参-本方
        val outStockInfo=defaultList[5]
        val storeerpqjlid=CommonUtils.toInt(outStockInfo["基本信息ID"])
        if(storeerpqjlid>0 && billData.index<=0){
            billData.setStoreid(storeerpqjlid)
            billData.setStock(outStockInfo["名称"]?:"")
        }
        billData.setInTray(utils.CommonUtils.isTrue(defaultList[5]["inTray"]))
    }

    /**
     * 余量查询结果映射器。
     *
     * 将 SqlDataResponse 转换为 Boolean，同时更新本实例引用的 GoodsItem 的可用数量。
     */
    class AvailableQuantityMapper(
        private val quanItem: GoodsItem
    ) : Function<SqlDataResponse, Boolean> {
        /**
         * 解析查询结果，从 "可用数量" 字段提取可用数量。
         */
        override fun apply(it: SqlDataResponse): Boolean {
            // Only the first row is read. availableQty is assigned even when there is no row, and
            // the method returns true only if a row exists.
            val item=it.toMapList().firstOrNull()
            quanItem.availableQty=
                CommonUtils.toBigDecimal(item?.get("可用数量")).toDouble()
            return item!=null
        }
    }
}
