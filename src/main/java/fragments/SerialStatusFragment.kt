/*
 * Table of serial number statuses with fifteen columns, loaded page by page through a positional
 * list request filtered by a serial taken from the arguments. onCreate sets the titles and marks
 * every column selected, and loadData appends each returned page to the adapter and advances
 * pageNo. bindRowDetails fills a row's cells from the item map keyed by column title, masking the
 * cost column unless cost may be viewed.
 */
package fragments

import adapters.TableAdapter
import adapters.DataAdapter
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.fensatra.t1fxzyb.activity.BaseApplication
import utils.BillUtils
import utils.CommonUtils

internal class SerialStatusFragment : BaseFragment3() {
    private var serial: String = ""

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        // Set before super.onViewCreated, so the value is already in place when the base class's
        // view setup runs.
        scrollEnabled = false
        super.onViewCreated(v, savedInstanceState)
    }

    override fun showTotalCount() {
        super.showTotalCount()
        // These flags are cleared after super.showTotalCount runs, so they override whatever it
        // set.
        showVane = false
        showActionView = false
        showSecAction = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titles = arrayOf(
                "商品编码",
                "商品名称",
                "规格",
                "型号",
                "仓库",
                "货位",
                "最近经手人",
                "客户",
                "供应商",
                "序列号",
                "当前状态",
                "入库时间",
                "出库时间",
                "在库天数",
                "成本单价"
            )
        // One flag per title, all true, so every column starts visible.
        val array = BooleanArray(titles.size)
        for (i in array.indices) {
            array[i] = true
        }
        selectedColumns = array
    }


    override fun <T : DataAdapter<Map<String, String>>.ViewHolder> bindRowDetails(holder: T, position: Int, flag: Boolean) {
        // Positions with no item leave the row untouched.
        val item = adapter.getItem(position)?:return
        val rowHolder = holder as TableAdapter.RowHolder
        // The first cell's TextView serves as the template for any cell that has to be added.
        val ref = (rowHolder.cellLayout.getChildAt(0) as TextView)
        // Each column gets a fifth of the screen width, e.g. 1080 px gives 216 px.
        val width = (adapter as TableAdapter).screenWidth / 5
        var offset = 0
        // offset counts the visible columns written so far, and it chooses the target view for
        // each.
        for (i in 0..titles.lastIndex) {
            if (!selectedColumns[i]) {
                continue
            }
            // The first two visible columns live in the title column, the rest in the cell layout
            val viewAt = if (offset < 2) rowHolder.titleColumn.getChildAt(offset) else rowHolder.cellLayout.getChildAt(offset - 2)

            // If the slot holds no TextView, one is created in the cell layout through
            // addLimitTextView with ref.
            val v1 = viewAt as? TextView ?: adapter.addLimitTextView(rowHolder.cellLayout, ref)
            v1.visibility = View.VISIBLE
            // Title index 14 is the cost column. It is formatted to BillUtils.scale only when
            // isCanViewCost allows it and otherwise shows "***". Other columns show the map value
            // stored under their title.
            v1.text = if (i != 14)  item[ titles[i]] else if(isCanViewCost()) CommonUtils.formatMoneyScale(item[ titles[i]], BillUtils.scale) else "***"

            offset += 1
            // Width is assigned only when it differs, because setWidth requests a new layout.
            if (v1.width != width) v1.width = width
        }
        val views: Collection<View?>
        // Cells from offset-2 through titles.lastIndex are hidden. With all 15 columns shown,
        // offset is 15, so cells 13 and 14 are hidden. Out-of-range indices return null and are
        // skipped by the safe call.
        val fromIndex = offset - 2
        val toIndex = titles.lastIndex
        val destination = ArrayList<View?>()
        for (item in fromIndex..toIndex) {
            destination.add(rowHolder.cellLayout.getChildAt(item))
        }
        views = destination
        for (element in views) {
            element?.visibility = View.GONE
        }
    }

    override fun setAdapterTitles(adapter: TableAdapter) {
        // The header uses the same titles array that bindRowDetails uses as map keys.
        adapter.updateHeader(titles)
    }

    override fun loadData() {
        val dataLoader = dataCapture
        // Each response is appended to the list, and pageNo is advanced for the next load.
        val listener = buildResponseListener { l: List<Map<String, String>>, _: Array<String> ->
            this@SerialStatusFragment.adapter.addAll(l)
            pageNo++
        }
        // The parameters are positional, so their order must not change. pageNo, the dates, the
        // filters and the user id fill fixed slots.
        val values = arrayOfNulls<Any>(16)
        values[0] = 178
        values[1] = 20
        values[2] = pageNo
        values[3] = startDate
        values[4] = endDate
        values[5] = serial
        values[6] = goodsId
        values[7] = stockId
        values[8] = 0
        values[9] = partnerId
        values[10] = staffId
        values[11] = 0
        values[12] = 0
        values[13] = 0
        values[14] = 0
        values[15] = BaseApplication.getUserID()
        // requireNoNulls throws if any slot is null, for example a null date or id property. The
        // spread keeps slot order in the list.
        dataLoader.requestList(listener, listOf(*values.requireNoNulls()))
    }

    override fun loadArguments(arguments: Bundle) {
        super.loadArguments(arguments)
        // A missing "serial" key gives an empty serial, which is sent in slot 5 of the request.
        serial = arguments.getString("serial", "")
    }
}
