/*
 * Adds two bill-wide totals, cost fees and freight tax, to the base bill page. Each total has a
 * money field and a spinner that picks how the total is split. isValid inflates the extra bottom
 * layout and calls bindCostField for each pair. onDataLoaded later restores the spinner positions
 * and stores the loaded totals in billData. A split mode is stored as spinner position minus one,
 * and a positive total with a non-zero position is reported to presenter.onTotalChanged.
 */
package app.bill

import adapters.BaseListAdapter
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.fensatra.light.R
import entry.BillShownItem
import java.math.BigDecimal
import kotlin.math.max
import kotlin.math.min
import utils.CommonUtils
import views.CompatSpinner

/**
 * 带成本费用与运费税金分摊的单据页面。
 */
class BillCostFragment: BaseBillFragment2<BillTotalListener>(), BillObserver {

    /**
     * 单据汇总信息加载后，恢复分摊方式并保存成本费用、运费税金总额。
     */
    override fun onDataLoaded(info: Map<String,BigDecimal>) {
        super.onDataLoaded(info)
        val costSpinner=view?.findViewById<CompatSpinner>(R.id.costspinner)
        if(costSpinner!=null){
            // Adding one turns the stored mode back into a position: the default -1 gives 0, 0
            // gives 1, and any value of 2 or more is clamped to 2.
            costSpinner.setSelection(min(2,billData.getInt("成本费用分摊方式",-1)+1),false)
        }
        val taxspinner=view?.findViewById<CompatSpinner>(R.id.taxspinner)
        if(taxspinner!=null){
            taxspinner.setSelection(min(2,billData.getInt("运费税金分摊方式",-1)+1),false)
        }
        // The loaded total is formatted as money and parsed back to Double before it is saved
        // under the key that bindCostField binds to the field.
        billData.saveValue(null,"cost_tatalmoney",
            CommonUtils.formatMoneyDefault(info["cost_tatalmoney"]).toDouble())
        billData.saveValue(null,"tax_tatalmoney",
            CommonUtils.formatMoneyDefault(info["tax_tatalmoney"]).toDouble())
    }

    /**
     * 设置控件权限。
     * 该面需要设置单据的编辑权限。
     */
    override fun setPermissions(permission: Map<String, Boolean>) {
        super.setPermissions(permission)
        //设置成本金额字段
        view?.findViewById<EditText>(R.id.costTotal_et)?.
        isEnabled=hasCostPermission() && isAmountVisible()
        view?.findViewById<EditText>(R.id.taxTotal_et)?.
        isEnabled=hasCostPermission() && isAmountVisible()
    }
    //编辑权限
    override fun isEditable(): Boolean {
        // The permissions map must hold a Boolean under this key; when it is true, the bill is
        // editable whatever the base rule says.
        val buyIn=permissions["进货立账方式"] as Boolean
        return buyIn || super.isEditable()
    }

    //显示成本栏并补充系统明细项
    override fun isValid(): Boolean {
        requireView().findViewById<LinearLayout>(R.id.pointslayout).visibility=View.GONE
        requireView().findViewById<LinearLayout>(R.id.importDdLayout).visibility=View.GONE
        requireView().findViewById<TextView>(R.id.costMoney).visibility=View.VISIBLE
        // Inflation and binding happen only when no costLayout is found in the view.
        if(requireView().findViewById<LinearLayout>(R.id.costLayout)!=null){
        }else{
            View.inflate(requireContext(),com.fensatra.light.R.layout.detail_bottom_cost_extension, requireView().
                findViewById<LinearLayout>(R.id.relativeLayout) )
            val costView=requireView().findViewById<EditText>(R.id.costTotal_et)
            requireView().findViewById<CompatSpinner>(R.id.costspinner).let{
                bindCostField(costView,"cost_tatalmoney",it,"成本费用分摊方式")
            }
            val taxView=requireView().findViewById<EditText>(R.id.taxTotal_et)
            requireView().findViewById<CompatSpinner>(R.id.taxspinner).let{
                bindCostField(taxView,"tax_tatalmoney",it,"运费税金分摊方式")
            }
        }
        // The four cost-related system detail items are appended only when the base check fails.
        // Each is looked up by key with first, which throws if SYSTEM_DETAIL_ITEMS has no entry
        // for that key.
        val b=super.isValid()
        if (!b) {
            val shown=billShownItems
            //添加系统项到页面上
            shown.addAll(
                arrayOf("成本价","成本金额","应计成本费用","运费税金")
                    .map { k-> BillShownItem.SYSTEM_DETAIL_ITEMS.first { it.key==k }.copy() }
            )
        }
        return b
    }

    private fun bindCostField(eText:EditText,totalCode:String,costSpinner: Spinner,spinnerKey: String) {
        eText.isEnabled=hasCostPermission() && isAmountVisible()
        // The field shows the total through ReadOnlyTextBinder. The binder set next reports the
        // value to the presenter.
        billData.bindTextView(totalCode,eText,ReadOnlyTextBinder)
        billData.setTextBinder(totalCode,object :  ValueBinder<TextView>{
            override fun bind(textView: TextView, fieldName: String?, value: Any?) {
                val money=CommonUtils.toBigDecimal(value)
                 // A zero, negative or unparsed total sends nothing, and so does position 0.
                 // Otherwise the flags are whether this is the cost total and whether position 1
                 // is selected.
                 if(money >BigDecimal.ZERO &&
                     costSpinner.selectedItemPosition>0){
                     presenter.onTotalChanged(
                         money.toDouble(), fieldName=="cost_tatalmoney",
                         costSpinner.selectedItemPosition==1
                     )
                }
            }
        })
        // This uses max rather than the min in onDataLoaded: stored -1 or lower gives 0, 0 gives
        // 1, and there is no upper clamp.
        costSpinner.setSelection(
            max(0,billData.getInt(spinnerKey,-1)+1)
        )
        costSpinner.onItemSelectedListener=object :AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                val money=CommonUtils.toBigDecimal(eText.text.toString())
                // Saving position minus one mirrors the plus-one restore, so position 0 stores -1.
                billData.saveValue(null,spinnerKey,position-1)
                if(money > BigDecimal.ZERO && position>0){
                    // The total is read from the field's current text. refresh runs before the
                    // presenter hears of the new split.
                    refresh()
                    presenter.onTotalChanged(money.toDouble(),totalCode=="cost_tatalmoney",
                        position==1)
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }
    //运费税金、应计成本费用变化时通知 presenter
    override fun bindItemView(holder: ItemHolder,
                              adapter: BaseListAdapter<AbstractBillItemRule>,
                              position: Int, item: AbstractBillItemRule){
        super.bindItemView(holder, adapter, position, item)
        // One binder serves both per-item fields, so binding either one calls setItemValue with
        // this item and the current mode.
        val listener=object : ValueBinder<TextView> {
            override fun bind(textView: TextView, fieldName: String?, value: Any?) {
                presenter.setItemValue(item, mode)
            }
        }
        item.setTextBinder("运费税金",listener)
        item.setTextBinder("应计成本费用",listener)
    }

    /**
     * 将值格式化后显示为文本。
     */
    object  ReadOnlyTextBinder:ValueBinder<TextView>{
        override fun bind(view: TextView, fieldName: String?, value: Any?) {
            view.text= CommonUtils.formatMoneyDefault(value)
        }
    }
}
