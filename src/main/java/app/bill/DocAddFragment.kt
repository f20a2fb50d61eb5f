/*
 * Shows a bill's fee or account lines as a list and opens the account picker that adds them.
 * onClick starts AccountChoose with the bill's order type and a single- or multi-choice flag. The
 * adapter from createAdapter3 lays out each row as an index, a name, notes and an amount. Whether
 * a row can be edited comes from the permissions map, and the amount is masked when
 * isAmountVisible is false.
 */
package app.bill

import adapters.BaseListAdapter
import android.content.Intent
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.AccountChoose
import utils.BillUtils
import utils.CommonUtils

/***
 *<desc>
 *     表单添加费用对应的Fragment
 *</desc>
 */
class DocAddFragment:BaseItemsFragment<AbstractBillItemRule,GoodsItem,BillPageView2<GoodsItem>>(),BillItemsView<BillItemRule,GoodsItem>{
     override fun onDestroyView() {
        super.onDestroyView()
     }

    /** The add buttons pick the accounts (result 75, turned into lines by BillFormPresenter). */
    override fun onClick(v: View?) {
        super.onClick(v)
        // Any other click stops here after the base handling. A null view also returns here,
        // because both comparisons are then true.
        if (v?.id != R.id.multadd && v?.id != R.id.singleadd) return
        val intent = Intent(activity, AccountChoose::class.java)
        intent.putExtra("ordertypeid", summary.orderType)
        intent.putExtra("partnerid", summary.payMode)
        intent.putExtra("multiChoice", v.id == R.id.multadd)
        // payorin is 1 only for order type 155 and 0 for every other type. The request code is 0
        // for a single pick and 2 for a multiple pick.
        intent.putExtra("payorin", if (summary.orderType == 155) 1 else 0)
        startActivityForResult(intent, if (v.id == R.id.singleadd) 0 else 2)
    }

    /**
     * Always returns true, so this fragment never reports its lines as invalid.
     */
    override fun isValid(): Boolean {
        return true
    }

    override fun getKeys(): List<String> = listOf()

  private fun createAdapter3(): BaseListAdapter<AbstractBillItemRule> = object : BaseListAdapter<AbstractBillItemRule>() {
      override fun createItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<AbstractBillItemRule> {

 // Column labels depend on summary.isReturnType; bind reads names[0] for the name line and
 // names[1] for the code line, so both arrays must keep this order.
 val names = if (summary.isReturnType) {
        arrayOf("费用名称", "费用编码", "备注", "金额")
      } else {
        arrayOf("账户名称", "账户编码", "备注", "金额")
      }
          val view = LayoutInflater.from(context).inflate(R.layout.business_docadd_item, parent, false)
          return object : ViewHolder<AbstractBillItemRule>(view) {
              private val tvName = view.findViewById<TextView>(R.id.pro_name)

              private val edName = view.findViewById<TextView>(R.id.pro_code)

              private val number_value = view.findViewById<EditText>(R.id.number_value)

              private val number_name = view.findViewById<TextView>(R.id.number)

              private val item_price = view.findViewById<EditText>(R.id.price)

              private val price_name = view.findViewById<TextView>(R.id.priceName)


              private val item_unit = view.findViewById<TextView>(R.id.unit)

              private val imgDetail = view.findViewById<ImageButton>(R.id.more)

              private val index = view.findViewById<TextView>(R.id.index)

              // The unit, code and detail views are hidden, so each row shows only the index,
              // name, notes and amount. The code line is still bound in bind but stays hidden.
              init {

                  item_unit.visibility = View.GONE

                  edName.visibility = View.GONE

                  number_name.text = "备注:"

                  number_value.inputType = InputType.TYPE_CLASS_TEXT

                  edName.text = ""

                  price_name.text = "金额:"

                  imgDetail.visibility = View.GONE
                  // 除102、105类型外,金额可输入数字、小数点和负号
                  if (!intArrayOf(102, 105).contains(summary.orderType)) {
                      item_price.keyListener = DigitsKeyListener.getInstance("0123456789.-")
                  }
                  // 根据权限决定备注和金额是否可编辑
                  val cs = permissions[("允许修改${summary.orderTypeName}备注")]
                  number_value.isFocusable = CommonUtils.isTrue(cs)
                  val cs1 = permissions[("允许修改${summary.orderTypeName}金额")]
                  item_price.isFocusable=CommonUtils.isTrue(cs1)

              }


              override fun bind(adapter: BaseListAdapter<AbstractBillItemRule>, i: Int, item: AbstractBillItemRule) {
                  // Rows are numbered from 1, so position 0 shows 1.
                  index.text=((i+1).toString())
                  item.bindTextView("名称", tvName, object : ValueBinder<TextView> {
                      override fun bind(view: TextView, name: String?, value: Any?) {
                          // Kotlin's toString on a null value yields the text null, so a missing
                          // name shows as the label, a colon and null.
                          view.text = (BillUtils.concatAll(names[0], ":", value.toString()))
                      }
                  })
                  item.bindTextView("商品编码", edName, object : ValueBinder<TextView> {
                      override fun bind(view: TextView, name: String?, value: Any?) {
                          view.text = (BillUtils.concatAll(names[1], ":", value.toString()))
                      }
                  })
                  item.bindTextView("notes", number_value)

                  item.bindTextView("单价", item_price, object : ValueBinder<TextView> {
                      override fun bind(view: TextView, name: String?, value: Any?) {
                          // Masking is checked first, so when amounts are hidden even an empty
                          // value shows ***. When amounts are visible, an empty value shows
                          // nothing and any other value goes through formatMoneyDefault.
                          view.text = when {
                              !isAmountVisible() -> "***"
                              BillUtils.isEmptyValue(value) -> ""
                              else -> CommonUtils.formatMoneyDefault(value)
                          }
                      }
                  })
                  // This binder ignores the view and value and selects the row's item through the
                  // presenter with 0; an item that is not a GoodsItem is passed as null.
                  item.setTextBinder("单价", object : ValueBinder<TextView> {
                      override fun bind(view: TextView, field: String?, value: Any?) {
                          this@DocAddFragment.presenter.selectItem(item as? GoodsItem, 0)
                      }
                  })


              }
          }

      }
  }


  /**
   * summary and permissions are read each time a row holder is created, so the labels and
   * editability follow the state at that moment.
   */
  override fun createAdapter(): BaseListAdapter<AbstractBillItemRule> = createAdapter3()
}
