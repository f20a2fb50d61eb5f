/*
 * Checks an order before it is submitted and builds its PDCJ request. validate checks the header
 * through dataSource, then validateItems walks the goods rows. Any failed check throws
 * IllegalArgumentException with a message for the user. createResult then maps bundle values
 * through JsonBuilders into a header section and one row section.
 */
package app.calc

import android.os.Bundle
import app.bill.GoodsItem
import com.fensatra.t1fxzyb.activity.BaseApplication
import java.text.SimpleDateFormat
import java.util.Locale
import utils.BillUtils
import utils.CommonUtils

/**
 * 调用 PDCJ，post 参数
 */
class OrderSubmitRequest(bundle: Bundle) : OrderSummary(bundle) {
    override fun validate() {
        val items = dataSource.subItems
        // Negative orders skip every check, including the per-item checks.
        if (isNegative) {
            return
        }
        // Only the "exist" total is used below, and a missing key counts as 0, which throws.
        val sumMaps = CommonUtils.sumOrderTotals(items)
        if (BillUtils.isEmptyValue(dataSource.povName)) {
            throw IllegalArgumentException("单据编号不能为空！")
        }
        if (dataSource.quantity <= 0) {
            throw IllegalArgumentException("请先选择仓库！")
        }
        if (dataSource.lineCount <= 0) {
            throw IllegalArgumentException("请先选择经手人信息！")
        }
        if ((sumMaps["exist"]?.toDouble() ?: 0.0) <= 0) {
            throw IllegalArgumentException("请先选择商品！")
        }
        validateItems(items, dataSource.isModified)
    }

    private fun validateItems(items: List<GoodsItem>, warehouseNotEmpty: Boolean) {
        // Rows with a negative ListID are left out, and the rest are grouped by 商品ID, so duplicate
        // serials are looked for only within one product.
        val repeatCheck = items.filter { CommonUtils.toInt(it["ListID"]) >= 0 }.groupBy { it["商品ID"] }
        for ((_, list) in repeatCheck) {
            val existedKey = arrayListOf<String>()
            for (listItem in list) {
                val source = BillUtils.toStringOrEmpty(listItem["序列号"]).split(',').filter { it.isNotEmpty() }

                // Serials are compared only with those of earlier rows of the same product. For
                // example, rows "A,B" then "B" throw on the second row, while a repeat inside a
                // single row passes.
                if (source.isNotEmpty() && source.any { it in existedKey }) {
                    throw IllegalArgumentException("商品" + listItem["名称"] + "的序列号重复！")
                }

                existedKey.addAll(source)

                val name = listItem["名称"] ?: listItem["商品名称"]
                val totalSource = listItem["数量"]
                if (CommonUtils.exceedsDefaultPrecision(CommonUtils.toBigDecimal(totalSource))) {
                    throw IllegalArgumentException("商品" + name + "的数量数值大于15位！")
                }

                val totalSourcePrice = listItem["单价"]
                if (CommonUtils.exceedsDefaultPrecision(CommonUtils.toBigDecimal(totalSourcePrice))) {
                    throw IllegalArgumentException("商品" + name + "的单价数值大于15位！")
                }

                // When a warehouse ID is set, a location ID is required only if the item is
                // enabled. Otherwise the isModified flag passed in from validate decides.
                if (CommonUtils.toInt(listItem["仓库ID"]) > 0) {
                    if (CommonUtils.isTrue(listItem.isEnabled) && CommonUtils.toInt(listItem["货位ID"]) <= 0) {
                        throw IllegalArgumentException("商品" + name + "仓库必须录入货位信息！")
                    }
                } else {
                    if (warehouseNotEmpty && CommonUtils.toInt(listItem["货位ID"]) <= 0) {
                        throw IllegalArgumentException("商品" + name + "仓库必须录入货位信息！")
                    }
                }
            }
        }
    }

    /**
     * Header fields go under addMData and item fields under addRows, and idTransform adjusts both
     * the order ID and the list ID.
     */
    override fun createResult() = JsonBuilders.build(bundle) {
        addCall { "PDCJ" }
        addMData {
            addInt("orderid", idTransform)

            addString("orderno")
            addString("orderdate")
            // The value must be something SimpleDateFormat can format, such as a Date or a Number,
            // or format throws; only the time of day is kept.
            addValue("orderdatetime") { it: Any, _: DataSupply<*> ->
                SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(it)
            }

            addInt("outstockid")
            addInt("staffid")
            addString("additional")
            addConstant(BaseApplication.getUserID())
            addString("UUID")
            addString("notes")
            addConstant(shopId)
            addConstant(scale)
            addConstant("Android")
        }
        addRows(1) {
            addInt("ListID", idTransform)

            addConstant(listId)

            addInt("商品ID")
            addString("批号")
            addString("出厂日期")
            addString("保质期截止日期")
            addString("成本价")
            addInt("批次")
            addDouble("数量", BillUtils.priceScale)
            addInt("批次单据编号_ID")
            addInt("货位ID")
            addString("notes")
            addString("序列号")
        }
    }

}
