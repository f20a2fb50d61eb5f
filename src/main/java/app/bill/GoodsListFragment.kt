/*
 * Shows a bill's column list with swipe and drag gestures turned off.
 */
package app.bill

import unnamed.ColumnList
import unnamed.Column
import android.os.Bundle

class GoodsListFragment : BaseBillFragment2<Column>(), ColumnList {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing 0 enables no swipe or drag directions.
        setSwipeDirs(0)
        setDragDirs(0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
