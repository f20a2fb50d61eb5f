/*
 * Bill fragment that adds an import action on the importDdLayout row, which isValid makes visible
 * before delegating. A click there checks two permission flags and may ask for confirmation and
 * call presenter.filterItems on list 0. It then picks a bill type code for showImportBillDialog.
 */
package app.bill

import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import com.fensatra.light.R
import utils.BillUtils
import utils.DialogUtils

class ImportBillFragment2 : BaseBillFragment2<BillView4>(), GoodsDetailView {

    /**
     * If list 0 is empty or has no item with order above 0, the user picks from two labels chosen
     * by billData.stateCode; otherwise billData.unitCount is used as the type.
     */
    private fun chooseBillType() {
        if (presenter.getItems(0).none { it.order > 0 }) {
            DialogUtils.showSingleChoiceDialogAt(requireContext(), "请选择调单单据类型",
                if (billData.stateCode == 1)
                    arrayOf("销售退货单", "仓库出库单")
                else
                    arrayOf("进货单", "进货订单"),0, false,
                object : DialogUtils.OnSingleChoiceConfirm {
                    override fun onItemChosen(choice: String, index: Int) {
                        if (index >= 0) {
                            // The label must be a key of getBillTypeMap(), or the !! throws; a
                            // negative index does nothing.
                            val chosenBillType = BillUtils.getBillTypeMap().get(choice)!!.toInt()
                            showImportBillDialog(chosenBillType)
                        }
                    }
                })
        } else {
            showImportBillDialog(billData.unitCount)
        }

    }

    override fun onClick(v: View?) {
        when (v?.id ?: 0) {
            R.id.importDdLayout -> {
                if (permissions["销售立账方式"] as Boolean || permissions["进货立账方式"] as Boolean) {
                    // An empty list skips the confirmation.
                    if (presenter.getItems(0).none { it.order == 0 })
                        chooseBillType()
                    else
                        DialogUtils.showConfirmDialogFlag(context, "是否确定更改并清除原有来源数据?",
                            DialogInterface.OnClickListener { _, _ ->
                                presenter.filterItems(0){true}
                                chooseBillType()
                            }, null, false)
                } else {
                    // Without either permission, import opens directly with type 6.
                    showImportBillDialog(6)
                }
            }
            else -> {
                super.onClick(v)
            }
        }
    }

  override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun isValid(): Boolean{
        requireView().findViewById<LinearLayout>(R.id.importDdLayout).visibility=View.VISIBLE
        return super.isValid()
    }

}
