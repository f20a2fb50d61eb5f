/*
 * Shows a bill's line items as accounts or fees instead of goods, and reuses the goods row layout
 * for them. The adapter inflates each row, hides the unit, code and more controls, and uses the
 * quantity field for notes and the price field for amount. Whether the notes and amount can be
 * edited is decided by permission entries whose keys include the bill type name. Edits to the
 * amount are sent to presenter.selectItem. A click on an add button opens AccountChoose for a
 * result, onDataLoaded fills the total and count labels, and isValid reshapes the surrounding
 * layout before returning true.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.AccountChoose
import utils.CommonUtils
import utils.BillUtils
import utils.DialogUtils
import java.math.BigDecimal

open class BillItemsFragment :
    BaseItemsFragment<AbstractBillItemRule, GoodsItem, BillPageView2<GoodsItem>>(),
    BillItemsView<BillItemRule, GoodsItem> {
  /**
   * No keys are declared, so the list is empty.
   */
  override fun getKeys(): List<String> {
    return listOf()
  }

  /**
   * Only delegates to the anonymous adapter built in createAdapter4.
   */
  override fun createAdapter(): BaseListAdapter<AbstractBillItemRule> {
    return createAdapter4()
  }

  private fun createAdapter4(): BaseListAdapter<AbstractBillItemRule> {
    return object : BaseListAdapter<AbstractBillItemRule>() {
      override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseListAdapter.ViewHolder<AbstractBillItemRule> {
        // Inflated with attachToRoot false, so the adapter attaches the row itself.
        val view: View =
            LayoutInflater.from(this@BillItemsFragment.getContext()).inflate(com.fensatra.light.R.layout.business_docadd_item,
                parent, false
            )
        // Picked once per view holder from summary.isReturnType: fee labels for return types,
        // account labels otherwise. Only index 0 and index 1 are used, as prefixes for the name
        // and the code.
        val labels: Array<String> =
            if ((this@BillItemsFragment.summary.isReturnType)) arrayOf<String>(
                "费用名称",
                "费用编码",
                "备注",
                "金额"
            )
            else arrayOf<String>("账户名称", "账户编码", "备注", "金额")
        return object : BaseListAdapter.ViewHolder<AbstractBillItemRule>(view) {
          private val number: EditText
          private val numbername: TextView
          private val price: EditText
          private val priceName: TextView
          private val unit: TextView
          private val more: ImageButton
          private val no: TextView
          private val goodsCode: TextView
          private val goodsname: TextView

          init {
            this.goodsname = view.findViewById<TextView>(com.fensatra.light.R.id.pro_name)
            this.goodsCode = view.findViewById<TextView>(com.fensatra.light.R.id.pro_code)
            this.number = view.findViewById<EditText>(com.fensatra.light.R.id.number_value)
            this.numbername = view.findViewById<TextView>(com.fensatra.light.R.id.number)
            this.price = view.findViewById<EditText>(com.fensatra.light.R.id.price)
            this.priceName = view.findViewById<TextView>(com.fensatra.light.R.id.priceName)
            this.unit = view.findViewById<TextView>(com.fensatra.light.R.id.unit)
            this.more = view.findViewById<ImageButton>(com.fensatra.light.R.id.more)
            this.no = view.findViewById<TextView>(com.fensatra.light.R.id.index)
            // The code view stays hidden even though bind still writes a labelled code into it.
            unit.setVisibility(View.GONE)
            goodsCode.setVisibility(View.GONE)
            numbername.setText("备注:")
            // The quantity field is used for notes here, so it takes free text instead of numbers.
            number.setInputType(InputType.TYPE_CLASS_TEXT)
            goodsCode.setText("")
            priceName.setText("金额:")
            more.setVisibility(View.GONE)
            // For order types 102 and 105 no digits listener is set. Other types accept only
            // digits, a dot and a minus sign, so "-12.5" can be typed but "12a" cannot.
            if (!arrayOf<Int>(102, 105).contains(this@BillItemsFragment.summary.orderType)) {
              price.setKeyListener(DigitsKeyListener.getInstance("0123456789.-"))
            }
            // The permission key is built from the bill type name, as "允许修改" + orderTypeName +
            // "备注". Notes are focusable only when that entry is true.
            number.setFocusable(
                CommonUtils.isTrue(
                    this@BillItemsFragment.permissions.get(
                        "允许修改" + this@BillItemsFragment.summary.orderTypeName + "备注"
                    )
                )
            )
            // The amount is editable only with the matching permissions and while amounts are
            // visible, so the masked "***" text can never be edited.
            val money: Boolean =
              this@BillItemsFragment.permissions.get(
                  "允许修改" + this@BillItemsFragment.summary.orderTypeName + "金额"
              ) == true
            price.setFocusable(money && this@BillItemsFragment.isAmountVisible())
          }

          public override fun bind(
            adapter: BaseListAdapter<AbstractBillItemRule>,
            position: Int,
            item: AbstractBillItemRule
          ) {
            // Row numbers are 1-based, so position 0 shows "1".
            no.setText((position + 1).toString())
            // Text is labels[0], then a colon, then the value, such as "账户名称:Cash". A null value
            // shows as "null".
            item.bindTextView(
                "名称",
                goodsname,
                object : ValueBinder<TextView> {
                  override fun bind(view: TextView, key: String?, value: Any?) {
                    view.setText(
                        BillUtils.concatAll(
                            *arrayOf<Any?>(
                                labels[0],
                                ":",
                                value.toString()
                            )
                        )
                    )
                  }
                })
            item.bindTextView(
                "商品编码",
                goodsCode,
                object : ValueBinder<TextView> {
                  override fun bind(view: TextView, key: String?, value: Any?) {
                    view.setText(
                        BillUtils.concatAll(
                            *arrayOf<Any?>(
                                labels[1],
                                ":",
                                value.toString()
                            )
                        )
                    )
                  }
                })
            item.bindTextView("notes", number)
            // Hidden amounts show "***", and empty values show an empty string. Any other value is
            // formatted as money.
            item.bindTextView(
                "单价",
                price,
                object : ValueBinder<TextView> {
                  override fun bind(view: TextView, key: String?, value: Any?) {
                    view.setText(
                        if (!this@BillItemsFragment.isAmountVisible()) "***"
                        else (if (BillUtils.isEmptyValue(value)) "" else CommonUtils.formatMoneyDefault(value))
                    )
                  }
                })
            // Edits to the amount call selectItem with index 0. An item that is not a GoodsItem is
            // passed as null.
            item.setTextBinder(
                "单价",
                object : ValueBinder<TextView> {
                  override fun bind(view: TextView, key: String?, value: Any?) {
                    this@BillItemsFragment.presenter.selectItem(
                        item as? GoodsItem, 0
                    )
                  }
                })
          }
        }
      }
    }
  }

  override fun onClick(v: View?) {
    super.onClick(v)
    // A null view gives id 0, which matches neither add button, so nothing happens.
    val id: Int = v?.getId() ?: 0
    when (id) {
      com.fensatra.light.R.id.multadd, com.fensatra.light.R.id.singleadd -> {
        // Bill types 102 and 105 skip the check. For other types, a payMode of 0 or less shows the
        // toast and stops. The payMode is then sent on as the "partnerid" extra.
        if (!arrayOf<Int>(102, 105)
                .contains(this@BillItemsFragment.summary.orderType) && this@BillItemsFragment.summary.payMode <= 0
        ) {
          DialogUtils.showToast(getContext(), "请先选择往来单位!")
          return
        } else {
          val intent: Intent = Intent(getActivity(), AccountChoose::class.java)
          intent.putExtra("ordertypeid", summary.orderType)
          intent.putExtra("partnerid", summary.payMode)
          // True only for the multiple-add button.
          intent.putExtra("multiChoice", v!!.getId() == com.fensatra.light.R.id.multadd)
          intent.putExtra(
              "isFyBill", arrayOf<Int>(102, 103)
                .contains(this@BillItemsFragment.summary.orderType)
          )
          // 1 only for order type 100, and 0 for every other type.
          intent.putExtra("payorin", if (summary.orderType == 100) 1 else 0)
          // Request code 0 marks a single add and 2 marks a multiple add, so the result handler
          // can tell them apart.
          this.startActivityForResult(intent, if (v.getId() == com.fensatra.light.R.id.singleadd) 0 else 2)
        }
      }

      else -> {}
    }
  }

  /**
   * The total is totaldismoney plus summary.amount, e.g. 80 + 20 shows 100. If totaldismoney is
   * absent, the add is skipped and null is formatted.
   */
  public override fun onDataLoaded(info: Map<String, BigDecimal>) {
    // The total is skipped if the view is gone. The count below uses requireView, which throws
    // IllegalStateException in that case.
    var textView: TextView? = view?.findViewById<TextView>(R.id.total)
    if (textView != null) {
      textView.setText(
          if (isAmountVisible())
            "金额合计:" + CommonUtils.formatMoneyDefault(
                info.get("totaldismoney")?.add(summary.amount)
            )
          else BillUtils.concatAll(
              *arrayOf<Any?>(
                  "金额合计",
                  ':',
                  "***"
              )
          )
      )
    }
    textView = requireView().findViewById<TextView>(R.id.countNum)
    // A missing goodscount entry passes null to CommonUtils.formatMoney.
    textView!!.setText("条目数量:" + CommonUtils.formatMoney(info["goodscount"], 0, true))
  }

  public override fun isValid(): Boolean {
    // Every call hides the scan bar and renames the header to "科目" before returning.
    requireView().findViewById<LinearLayout>(R.id.scan).setVisibility(View.GONE)
    requireView().findViewById<TextView>(R.id.textView21).setText("科目")
    // Each call removes the child at index 1 while exlayout has more than one child.
    if (requireView().findViewById<LinearLayout>(R.id.exlayout).getChildCount() > 1) {
      requireView().findViewById<LinearLayout>(R.id.exlayout).removeViewAt(1)
    }
    // The preferential row is shown only for order types 100 and 101. Other types also hide its
    // arrow.
    if (summary.orderType == 100 || summary.orderType == 101) {
      requireView().findViewById<LinearLayout>(R.id.preferentialLayout).setVisibility(View.VISIBLE)
    } else {
      requireView().findViewById<LinearLayout>(R.id.preferentialLayout).setVisibility(View.GONE)
      requireView().findViewById<ImageView>(R.id.arrow).setVisibility(View.GONE)
    }
    // Called for every order type, including those whose preferential row was just hidden.
    presenter.showMessage("preferential")
    requireView().findViewById<LinearLayout>(R.id.relativeLayout)
        .removeView(requireView().findViewById<View>(R.id.moreinfo))

    // Always true, so validation never blocks here.
    return true
  }
}
