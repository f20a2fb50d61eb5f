/*
 * A paged picker screen that loads records through the parameterized SQL query 142 and hands the
 * chosen rows back to the caller. loadContent attaches the adapter and requests the first page. A
 * successful append advances currentPage, while a result delivered in add-to-top mode replaces the
 * list head instead. In multi-choice mode, taps toggle a "choice" flag on each row and the action
 * button returns the flagged rows; otherwise a single tap returns that row.
 */
package com.fensatra.t1fxzyb.activity

import adapters.DataAdapter
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import api.ParamsRequestBody
import api.bindToLife
import com.fensatra.light.R
import utils.BillUtils
import utils.CommonUtils
import utils.DialogUtils
import utils.ListParcelable

class BranchGroupChoice : BaseListActivity2() {

    private var queryBranch = 0
    private var multiChoice = false
    private var filterType = 0
    private val pageSize = 20
    /**
     * Next page to request, starting at 1; it advances only after an appended load, never after a
     * head replacement.
     */
    private var currentPage = 1
    private var sortType = 1

    private val adapter: DataAdapter<Map<String, String>> by lazy {
        object : DataAdapter<Map<String, String>>(this) {
            override fun getLayoutId(): Int {
                return R.layout.edchoice
            }

            override fun bindHolder(holder: ViewHolder, position: Int) {
                getItem(position)?.apply {
                    val viewName = holder.findView(R.id.name) as TextView
                    val viewNumber = holder.findView(R.id.number) as TextView
                    val indicator = holder.findView(R.id.indicator) as ImageView

                    viewNumber.text = BillUtils.concatAll("编码", ':', this["编码"])
                    viewName.text = BillUtils.concatAll("名称", ':', this["名称"])

                    // The checkbox appears only in multi-choice mode, so single-choice rows show
                    // just code and name.
                    indicator.visibility = if (multiChoice) View.VISIBLE else View.GONE
                    indicator.setImageDrawable(resolveDrawable(if (CommonUtils.isTrue(this["choice"])) R.drawable.goods_cb_checked else R.drawable.goods_cb_default))
                    // The click goes through onItemClick to flip the flag, then rebinds this
                    // holder so the checkbox redraws at once.
                    indicator.setOnClickListener {
                        onItemClick(position)
                        bindHolder(holder, position)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        multiChoice = intent.getBooleanExtra("multiChoice", false)
        queryBranch = intent.getIntExtra("queryBranch", 910)
        actionVisible = multiChoice
        actionIconRes = R.drawable.editok
    }

    private fun loadData() {
        // The query reads these values by position, so their order must stay fixed; the search
        // text is captured when the request is built.
        val params = ArrayList<Any?>()
        params.add(pageSize)
        params.add(currentPage)
        params.add(queryBranch)
        params.add(filterType)
        params.add(searchText.text.toString())
        params.add(sortType)
        params.add(intent.getIntExtra("includestop", 1))
        params.add(intent.getIntExtra("ordertypeid", 150))
        params.add(0)
        params.add(0)
        params.add(intent.getIntExtra("report", 1))
        params.add(BaseApplication.getUserID())
        loadingCanceller.querySqlDataWithParams(sqlId = 142, params = ParamsRequestBody(params)).subscribe({
            // In add-to-top mode the rows replace the head and the page stays put; otherwise they
            // are appended and the page moves forward.
            if (adapter.isAddToTop()) {
                adapter.replaceHead(it.toMapList())
            } else {
                adapter.addAll(it.toMapList())
                currentPage++
            }
        }, {
            DialogUtils.showErrorToast(this, it)
        }).bindToLife(lifecycle)
    }

    override fun onRefresh() {
        val currPage = currentPage
        loadData()
        currentPage = currPage
        super.onRefresh()
    }

    override fun loadContent() {
        menuAdapter.setSelectMode(142)
        listView.setPadding(0, 0, 0, 0)
        listView.adapter = adapter
        loadData()
    }

    override fun onItemClick(position: Int) {
        super.onItemClick(position)
        // The row is cast to a mutable map so the "choice" flag can be written into the adapter's
        // own item.
        val item: MutableMap<String, String>? = adapter.getItem(position) as MutableMap<String, String>?
        if (item != null) {
            if (multiChoice) {
                // A missing or false flag becomes "true", and "true" becomes "false".
                item["choice"] = (!CommonUtils.isTrue(item["choice"])).toString()
                adapter.notifyDataSetChanged()
            } else {
                returnSelected(listOf(item))
            }
        }
    }

    override fun onMenuItemClick(position: Int) {
        super.onMenuItemClick(position)
        menuAdapter.getItem(position)?.apply {
            // Switching menu items clears the search, sort, page and list, so the reload starts
            // again from page 1.
            searchText.text = Editable.Factory.getInstance().newEditable("")
            currentPage = 1
            sortType = 1
            adapter.clear()
            loadData()
        }
    }

    override fun onActionViewClick() {
        super.onActionViewClick()
        // Only rows whose flag is true are kept, drawn from every page loaded so far.
        var selects = adapter.items.filter { CommonUtils.isTrue(it["choice"]) }
        returnSelected(selects)
    }

    private fun returnSelected(selections: List<Map<String, String>>) {
        // An empty selection shows a toast and leaves the screen open.
        if (selections.isEmpty()) {
            DialogUtils.showToast(this, "请选择机构")
        } else {
            setResult(142, Intent().putExtra("select", ListParcelable(selections)))
            finish()
        }
    }


}
