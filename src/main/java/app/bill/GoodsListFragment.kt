package app.bill

import android.os.Bundle

class GoodsListFragment : BillFragment<Column>(), ColumnList {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Zero directions disable swiping and drag reordering for every row.
        setSwipeDirs(0)
        setDragDirs(0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
