/*
 * Bill fragment whose import-layout click chooses an import document type before opening the
 * import dialog. When the bill's state code is positive and some item in list 0 has order 0, a
 * confirm dialog runs first; confirming filters that list, then picks the type. A non-positive
 * state code opens the dialog with type 6 at once, and other views fall through to the base click
 * handling.
 */
package app.bill

import unnamed.RowList
import unnamed.Row
import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import com.fensatra.light.R
import utils.DialogUtils

class ImportBillFragment : BaseBillFragment2<Row>(), RowList {

    override fun onClick(v: View?) {
        // A null view maps to id 0 and goes to the base handler.
        if (v?.id ?: 0 != R.id.importDdLayout) {
            super.onClick(v)
        } else if (billData.stateCode > 0) {
            val hasUnorderedItem = presenter.getItems(0).any { it.order == 0 }
            if (hasUnorderedItem) {
                DialogUtils.showConfirmDialogFlag(
                    context,
                    "是否确定更改并清除原有来源数据?",
                    DialogInterface.OnClickListener { _, _ ->
                        presenter.filterItems(
                            0,
                            fun(billItem: AbstractBillItemRule): Boolean {
                                // The predicate accepts every item in list 0.
                                return true
                            })
                        chooseImportType()
                    },
                    null,
                    false
                )
            } else {
                chooseImportType()
            }
        } else {
            showImportBillDialog(6)
        }
    }

    override fun isValid(): Boolean {
        (requireView().findViewById<View>(com.fensatra.light.R.id.importDdLayout) as LinearLayout).visibility = View.VISIBLE
        return super.isValid()
    }

    private fun chooseImportType() {
        // The choice dialog only appears for state code 1 when no sub-item has a positive order.
        if (billData.stateCode == 1 && billData.subItems
                .all { goodsItem -> goodsItem.order <= 0 }) {
            DialogUtils.showSingleChoiceDialogAt(requireContext(),
                "请选择调单单据类型",
                arrayOf("销售单", "销售订单"),
                0,
                false,
                object : DialogUtils.OnSingleChoiceConfirm {
                    override fun onItemChosen(dialogItems: String, itemIndex: Int) {
                        // A negative index means nothing was chosen, so no dialog opens.
                        if (itemIndex >= 0) {
                            showImportBillDialog(if (itemIndex == 0) 1 else 6)
                        }
                    }
                })
        } else {
            // A positive unit count is used as the import type, and otherwise type 3 is used; for
            // example, a unit count of 0 gives 3.
            showImportBillDialog(if (billData.unitCount > 0) billData.unitCount else 3)
        }

    }
}
