/*
 * Builds a list screen around a RecyclerView: onViewCreated installs the subclass's linear layout
 * manager, a divider matching its orientation and the lazily built adapter, then applies the
 * stored refresh flags. Pull-to-refresh calls onRefresh, which subclasses may override.
 */
package fragments

import adapters.BaseListAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.fensatra.light.R
import kotlinx.android.synthetic.main.fragment_recyclerview_list.*

abstract class BaseRecyclerFragment<T> : ToolbarFragment() {

    // Built on first access by createAdapter, so one instance per fragment is reattached each time
    // the view is created.
    protected val adapter by lazy {
        createAdapter()
    }

    private var refreshEnabled = false

    private var loadMoreEnabled = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_recyclerview_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.layoutManager = createLayoutManager()
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                context,
                (recyclerView.layoutManager as LinearLayoutManager).orientation
            )
        )
        recyclerView.adapter = adapter
        refresh.setEnableRefresh(refreshEnabled)
        refresh.setEnableLoadMore(loadMoreEnabled)
        refresh.setOnRefreshListener {
            onRefresh()
        }
    }

    protected open fun onRefresh() {

    }

    // Only stores the flag, which reaches the refresh view in onViewCreated; calling this later
    // changes nothing until the view is created again.
    protected fun setRefreshEnabled(enabled: Boolean) {
        refreshEnabled = enabled
    }

    override fun onDestroyView() {
        recyclerView.adapter = null
        super.onDestroyView()
    }

    abstract fun createLayoutManager(): LinearLayoutManager

    abstract fun createAdapter(): BaseListAdapter<T>
}
