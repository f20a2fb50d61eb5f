/*
 * Extends the base bill fragment with an import-source flow, cost and freight-tax allocation
 * totals, and four extra detail columns. Each total sits in an EditText bound to a billData key.
 * Editing it, or changing its paired spinner, calls presenter.update with the amount, whether it
 * is the cost total, and whether position 1 is chosen. Spinner positions are stored as position
 * minus one and restored on load. The cost views are inflated only in isValid, so setPermissions
 * and onDataLoaded find them through null-safe lookups.
 */
package app.bill

import utils.CommonUtils
import android.content.DialogInterface
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import adapters.BaseListAdapter
import androidx.appcompat.widget.AppCompatSpinner
import com.fensatra.light.R
import entry.BillShownItem
import java.math.BigDecimal
import kotlin.math.max
import kotlin.math.min
import utils.ConfigLoader
import utils.DialogUtils
import views.CompatSpinner

class BillDetailFragment4 : BaseBillFragment2<ValueListener>(), BillListContract<GoodsItem, ValueListener> {

    /**
     * With a nonzero unitCount and items already in list 0, this imports again with that same
     * type. Otherwise the user picks one of two types, and a negative choice index does nothing.
     */
    private fun showSourceDialog() {
        if (billData.unitCount != 0 && presenter.getItems(0)
                .isNotEmpty()
        ) {
            showImportBillDialog(billData.unitCount)
        } else {
            DialogUtils.showSingleChoiceDialogAt(
                requireContext(), "请选择调单单据类型",
                arrayOf("进货订单", "仓库入库单"), 0, false,
                object : DialogUtils.OnSingleChoiceConfirm {
                    override fun onItemChosen(s: String?, i: Int) {
                        if (i >= 0) {
                            // 5：进货订单，135：仓库入库单
                            showImportBillDialog(
                                if (i == 0) 5 else 135
                            )
                        }
                    }
                })
        }
    }

    override fun onClick(v: View?) {
        // A null view yields id 0, so it falls to the base handler like any other non-import
        // click.
        if ((v?.id ?: 0) != R.id.importDdLayout) {
            super.onClick(v)
        } else {
            // Without this permission the import always uses type 5, and existing items are not
            // checked.
            if (permissions["销售立账方式"] == true) {
                val list = presenter.getItems(0)
                // The user is asked to confirm only when some item has order 0. The filter then
                // runs with AcceptAllFilter, which matches every item, before the type dialog
                // opens.
                if (list.any { it.order == 0 }) {
                    DialogUtils.showConfirmDialogFlag(
                        context,
                        "是否确定更改并清除原有来源数据?",
                        DialogInterface.OnClickListener { _, _ ->
                            presenter.filterItems(0, AcceptAllFilter)
                            showSourceDialog()
                        }, null, false
                    )
                } else {
                    showSourceDialog()
                }
            } else {
                showImportBillDialog(5)
            }
        }
    }

    override fun setPermissions(permission: Map<String, Boolean>) {
        super.setPermissions(permission)
        // Re-evaluated on every permission change; until the extension is inflated these lookups
        // return null and nothing changes.
        view?.findViewById<EditText>(R.id.costTotal_et)?.isEnabled =
                hasCostPermission() && isAmountVisible()
        view?.findViewById<EditText>(R.id.taxTotal_et)?.isEnabled =
                hasCostPermission() && isAmountVisible()
    }

    override fun isValid(): Boolean {
        val valid = super.isValid()
        requireView().findViewById<LinearLayout>(R.id.importDdLayout).visibility =
                View.VISIBLE

        requireView().findViewById<TextView>(R.id.costMoney).visibility =
                View.VISIBLE

        // The extension is inflated into relativeLayout only while no costLayout view is found, so
        // the fields are bound once. The !! calls throw if the inflated layout lacks these ids.
        if (requireView().findViewById<LinearLayout>(R.id.costLayout) == null) {
            View.inflate(
                requireContext(),
                R.layout.detail_bottom_cost_extension,
                requireView().findViewById<LinearLayout>(R.id.relativeLayout)
            )
            val etCostAmount =
                requireView().findViewById<EditText>(R.id.costTotal_et)
            val costSpinner =
                requireView().findViewById<CompatSpinner>(R.id.costspinner)

            bindCostField(
                etCostAmount!!,
                "cost_tatalmoney",
                costSpinner!!,
                "成本费用分摊方式"
            )

            val etTaxAmount =
                requireView().findViewById<EditText>(R.id.taxTotal_et)
            val taxSpinner =
                requireView().findViewById<CompatSpinner>(R.id.taxspinner)

            bindCostField(
                etTaxAmount!!,
                "tax_tatalmoney",
                taxSpinner!!,
                "运费税金分摊方式"
            )
        }
        // When the base check fails, copies of the four system items with these keys are appended.
        // first throws if a key is absent from SYSTEM_DETAIL_ITEMS.
        if (!valid) {
            this.billShownItems.addAll(
                arrayOf(
                    "成本价",
                    "成本金额",
                    "应计成本费用",
                    "运费税金"
                ).map { k1 ->
                    BillShownItem.SYSTEM_DETAIL_ITEMS.first {
                        it.key == k1
                    }.copy()
                })
        }
        return valid
    }

    override fun isEditable(): Boolean {
        // This check overrides the other permissions: a toast is shown and editing is refused even
        // when 进货立账方式 is set.
        if (permissions["必须使用订单进货"] == true) {
            DialogUtils.showToast(
                activity, "系统设置为" +
                        "必须使用订单进货"
            )
            return false
        }
        return if (permissions["进货立账方式"] == true) {
            true
        } else {
            super.isEditable()
        }
    }

    override fun onDataLoaded(info: Map<String, BigDecimal>) {
        super.onDataLoaded(info)
        // Stored values are shifted up by one and capped at 2. The default -1 selects 0, a stored
        // 1 selects 2, and a stored 5 is clamped to 2.
        view?.findViewById<CompatSpinner>(R.id.costspinner)?.setSelection(
            min(
                2,
                billData.getInt("成本费用分摊方式", -1) + 1
            ), false
        )
        view?.findViewById<CompatSpinner>(R.id.taxspinner)?.setSelection(
            min(
                2,
                billData.getInt("运费税金分摊方式", -1) + 1
            ), false
        )
        billData.saveValue(
            null, "cost_tatalmoney",
            CommonUtils.formatMoneyDefault(
                info["cost_tatalmoney"]
            ).toDouble()
        )
        billData.saveValue(
            null, "tax_tatalmoney",
            CommonUtils.formatMoneyDefault(
                info["tax_tatalmoney"]
            ).toDouble()
        )
    }

    private fun bindCostField(
        et: EditText,
        key: String,
        spinner: AppCompatSpinner,
        bundleKey: String
    ) {
        et.isEnabled = hasCostPermission() && isAmountVisible()
        billData.bindTextView(key, et, TextSetter)
        // Reads the EditText rather than the bound value. Redistribution happens only for a
        // positive amount with a spinner position above 0, and the field name decides cost versus
        // freight tax.
        billData.setTextBinder(key, object : ValueBinder<TextView> {
            override fun bind(view: TextView, field: String?, value: Any?) {
                val amount = CommonUtils.parse(et.text.toString())
                if (amount.toDouble() > 0 && spinner.selectedItemPosition > 0) {
                    presenter.update(
                        amount.toDouble(), field == "cost_tatalmoney",
                        spinner.selectedItemPosition == 1
                    )
                }
            }
        })
        // Floors the position at 0, so a stored -1 or lower selects 0 and a stored 0 selects 1.
        spinner.setSelection(max(0, billData.getInt(bundleKey, -1) + 1), false)
        spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                val amount = CommonUtils.parse(et.text.toString())
                // Saved on every selection, even with a zero amount, so position 0 stores -1.
                billData.saveValue(null, bundleKey, position - 1)
                if (amount.toDouble() > 0 && position > 0) {
                    // refresh runs before the update, and both are skipped for a non-positive
                    // amount or position 0.
                    refresh()
                    presenter.update(
                        amount.toDouble(), key == "cost_tatalmoney",
                        position == 1
                    )
                }
            }
        })
    }

    override fun bindItemView(
        holder: ItemHolder, adapter: BaseListAdapter<AbstractBillItemRule>,
        position: Int, item: AbstractBillItemRule
    ) {
        super.bindItemView(holder, adapter, position, item)
        item.setTextBinder("单价", object : ValueBinder<TextView> {
            override fun bind(view: TextView, field: String?, value: Any?) {
                // The item is recomputed first. A configured index, looked up by a fixed prefix
                // plus orderType, then names the remark column that gets 手工录入: index 3 writes 备注3,
                // and 0 or less writes nothing.
                presenter.setItemValue(item, mode)
                val index = CommonUtils.parse(
                    ConfigLoader.getNumericValues()[
                        "将进货单、销售单的价格提取来源存入到" +
                                billData.orderType
                    ]
                ).toInt()
                if (index > 0) {
                    item.put("备注$index", "手工录入")
                }
            }
        })
        // One binder serves both cost columns, because either edit only needs the item recomputed
        // in the current mode.
        val costOrTaxBinder = object : ValueBinder<TextView> {
            override fun bind(view: TextView, field: String?, value: Any?) {
                presenter.setItemValue(item, mode)
            }
        }
        item.setTextBinder("运费税金", costOrTaxBinder)
        item.setTextBinder("应计成本费用", costOrTaxBinder)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
