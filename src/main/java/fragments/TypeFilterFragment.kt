/*
 * Base table fragment whose hook opens a multi-choice dialog for the visible columns. On confirm
 * it copies the choices into selectedColumns, rebuilds the header from the chosen titles,
 * refreshes the rows and recomputes the footer.
 */
package fragments

import adapters.TableAdapter
import utils.DialogUtils

/**
 * 固定样式的表格页，继承后可自定义列名称及字段数目
 */
open class TypeFilterFragment : BaseFragment3() {
    override fun onEmptyHook() {
        // The dialog gets a copy, so ticking boxes changes nothing until the choice is confirmed.
        DialogUtils.showMultiChoiceDialogMin(
            context,
            titles,
            selectedColumns.copyOf(),
            object : DialogUtils.OnMultiChoiceConfirm {
                override fun onChoicesConfirmed(selected: BooleanArray, withAll: Boolean) {
                    // When withAll is set the columns stay as they were, but the footer is still
                    // recomputed.
                    if (!withAll) {
                        for (i in selectedColumns.indices) {
                            selectedColumns[i] = selected[i]
                        }
                        val adapterVar = adapter as TableAdapter
                        adapterVar.updateHeader(
                            titles.filterIndexed { index, _ ->
                                selectedColumns[index]
                            }
                                .toTypedArray()
                        )
                        adapter.notifyDataSetChanged()
                    }
                    updateTotalLabel(summary)
                }
            },
            false,
            2
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
