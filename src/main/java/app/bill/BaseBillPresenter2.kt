/*
 * Builds the bill header from the first goods line before pricing, and asks the server for each
 * line's available quantity. submitBill copies that line into a Bundle and fills the handler,
 * department and store fields by order type. It then creates a new BillData with order id 0 and
 * passes it to updateBillArgs, and only after that calls applyPricing. buildPostRequest runs query
 * 164, and AvailableQtyMapper writes the result back onto the line.
 */
package app.bill

import android.os.Bundle
import com.fensatra.t1fxzyb.activity.BaseApplication
import entry.SqlDataResponse
import io.reactivex.Observable
import io.reactivex.functions.Function
import api.ParamsRequestBody
import utils.CommonUtils

abstract class BaseBillPresenter2<P : MasterView, MASTER : BillListContract<GoodsItem, in P>, DETAIL : BillDetailView<in P>>(billData: BillData,
                                                                                                                           master: MASTER, vararg detailList: DETAIL) : BillPresenterBase<P, MASTER, DETAIL>(billData, master, *detailList), MasterView {

    override fun submitBill(listData: List<GoodsItem>, canModifyDept: Boolean, modified: Boolean) {
        // first() throws on an empty list, so at least one line must be passed; the header is read
        // from that line alone.
        val map = listData.first()
        val bundle = Bundle()
        map.forEach { bundle.putString(it.key, it.value.toString()) }
        bundle.putString("经手人", map.getString("经手人名称", ""))

        // The handler name set above stays only for types 150 and 153; every other type overwrites
        // handler and department from BaseApplication.
        if (billData.orderType == 153) {
            bundle.putString("库房2", map.code)
            bundle.putString("库存2ID", map.seq.toString())
        } else if (billData.orderType != 150) {
            bundle.putString("经手人", BaseApplication.getEmpName())
            bundle.putString("经手人ID", BaseApplication.getID().toString())
            bundle.putString("部门名称", BaseApplication.getUser_2().departName)
            bundle.putString("部门ID", BaseApplication.getUser_2().departId.toString())
        }
        billData.setStaff(map.getString("经手人", ""))
        val j = BillData.create(bundle)
        j.setOrderid(0)
        // Store fields come from billData only when the department may change and the new bill has
        // no positive index; otherwise the outstock fields are filled if its quantity is not
        // positive.
        if (canModifyDept && j.index <= 0) {
            j.setStoreid(billData.index)
            j.setStock(billData.secondaryName)
        } else if (j.quantity <= 0) {
            j.setOutstockid(billData.quantity)
            j.setOutstock(billData.title)
        }
        updateBillArgs(j)

        applyPricing(listData, canModifyDept, modified)
    }

    class AvailableQtyMapper(private val item: GoodsItem) : Function<SqlDataResponse, Boolean> {
        override fun apply(t: SqlDataResponse) = applyAvailableQty(t)

        private fun applyAvailableQty(it: SqlDataResponse): Boolean {
            val map = it.toMapList().firstOrNull()
            // The value must be a String or null, or the cast throws; availableQty is written even
            // when no row came back.
            item.availableQty = CommonUtils.toBigDecimal(map?.get("可用数量") as String?).toDouble()
            // True only when the query returned at least one row.
            return map != null
        }
    }

    override fun buildPostRequest(item: GoodsItem, size: Int): Observable<Boolean> {
        // Parameters are positional for query 164, so their order must not change; flags are sent
        // as 1 or 0.
        val list = mutableListOf<Any>()
        list.add(CommonUtils.toInt(item["商品ID"]))
        list.add(CommonUtils.toInt(item["单位ID"]))
        list.add(item.getStockId(billData, size))
        list.add(CommonUtils.toInt(item["货位ID"]))
        list.add(CommonUtils.toInt(item["批次"]))
        list.add(if (billData.unitCount == 151) 1 else 0)
        list.add(item.name)
        list.add(item.label)
        list.add(item.expiryDate)
        list.add(item.amount)
        list.add(CommonUtils.toInt(item["批次单据ID"]))
        list.add(if (CommonUtils.isTrue(item["批次赠送标识"])) 1 else 0)
        list.add(BaseApplication.getUserID())
        val h2 = dataLoader.querySqlDataWithParams(sqlId = 164, params = ParamsRequestBody(list))
            .map(AvailableQtyMapper(item))
        return h2
    }

}
