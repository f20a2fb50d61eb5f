/*
 * Base fragment whose toolbar state is a set of observable properties. Each assignment is
 * forwarded to the hosting activity when it is a BaseActivity and is dropped otherwise. The
 * initial values are never pushed, only later changes. create builds the concrete subclass named
 * in the bundle and hands it that bundle as its arguments. The remaining open methods are hooks
 * with empty or false defaults for subclasses to override.
 */
package fragments

import android.os.Bundle
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseActivity
import kotlin.properties.Delegates

open class ToolbarFragment : DataCaptureSheet() {

    var fragmentTitle: String by Delegates.observable("") { _, _, newValue ->
        (activity as? BaseActivity)?.setTitleText(newValue)
    }

    var showActionView: Boolean by Delegates.observable(false) { _, _, newValue ->
        (activity as? BaseActivity)?.setSelectable(newValue)
    }

    var showVane: Boolean by Delegates.observable(false) { _, _, newValue ->
        (activity as? BaseActivity)?.setTitleClickable(newValue)
    }

    var actionResId: Int by Delegates.observable(R.drawable.main_new) { _, _, newValue ->
        (activity as? BaseActivity)?.setActionIcon(newValue)
    }

    var showSecAction: Boolean by Delegates.observable(false) { _, _, newValue ->
        (activity as? BaseActivity)?.setFilterVisible(newValue)
    }

    var secActionResId: Int by Delegates.observable(R.drawable.filter) { _, _, newValue ->
        (activity as? BaseActivity)?.setFilterIcon(newValue)
    }

    companion object {
        @JvmStatic
        fun create(context: BaseActivity, bundle: Bundle): ToolbarFragment {
            // The class name travels in the bundle under "className". Any class that is not a
            // ToolbarFragment fails at the cast below.
            val className = bundle.getString("className", "")
            val fragment = context.supportFragmentManager.fragmentFactory.instantiate(
                context.classLoader,
                className
            )
            fragment.arguments = bundle
            return fragment as ToolbarFragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    open fun onPrepare() {
        // 默认实现，子类可以重写
    }

    open fun onEmptyHook() {
        
    }

    /**
     * By default the extra action is not offered, so onExtraHook is left to subclasses that return
     * true here.
     */
    open fun shouldShowExtra(): Boolean {
        return false
    }

    open fun onExtraHook() {

    }

    open fun onQuery(query: String) {

    }

}
