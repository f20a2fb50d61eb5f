/*
 * Builds the ordered list of header fields for a bill form and binds their value views. Each field
 * is a BillShownItem built from a key, a Chinese label, a data name and a flag combined from
 * ViewType, ShowType and optionally ClickType. Points and stored-value rows are added only when
 * the app is online, the numeric config flags from ConfigLoader are true and the inherited
 * permission map allows them. A pro build inserts two spinner rows near the top, while other
 * builds write fixed bussType and invoice values into delegateItem. bindValue right-aligns every
 * value and gives the two points fields their own input types and binders, passing all other
 * fields to the base class.
 */
package app.bill

import android.text.InputType
import android.view.Gravity
import android.widget.TextView
import com.fensatra.goods.BuildConfig
import com.fensatra.t1fxzyb.activity.BaseApplication
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType
import utils.CommonUtils
import utils.ConfigLoader

class BillFieldsFragment4 : BaseBillFieldsFragment<BillSettingsView>(), BillFieldsView {
  override fun getShowItems(): MutableList<BillShownItem> {
    // List order is display order, and the pro-build inserts at indexes 2 and 3 below depend on
    // the first entries added here.
    val shownItems: MutableList<BillShownItem> = ArrayList<BillShownItem>()
    shownItems.add(
        BillShownItem(
            "orderdate",
            "单据日期",
            "orderdate",
            ViewType.Text.plus(ShowType.DATA)
                .plus(ClickType.DATE),
            "",
            "[允许修改单据日期]"
        )
    )
    shownItems.add(
        BillShownItem(
            "orderno",
            "单据编号",
            "orderno",
            ViewType.InputText.plus(ShowType.NORMAL_TEXT),
            "",
            "[允许修改单据编号]"
        )
    )
    shownItems.add(
        BillShownItem(
            "partnerid",
            "往来单位",
            "partner",
            ViewType.Text.plus(ShowType.NORMAL_TEXT)
                .plus(ClickType.PARTNER)
        )
    )
    shownItems.add(BillShownItem("staffid", "经手人", "staff", ViewType.Text
        .plus(ShowType.NORMAL_TEXT).plus(ClickType.STAFF)))

    shownItems.add(BillShownItem("storeid", "入库仓库", "stock", ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(
        ClickType.STOCK)))
    // Uses the same ClickType.PARTNER as partnerid, so both rows are handled with the same click
    // type.
    shownItems.add(
        BillShownItem(
            "settleid",
            "结算单位",
            "settle",
            ViewType.Text.plus(ShowType.NORMAL_TEXT)
                .plus(ClickType.PARTNER)
        )
    )
    shownItems.add(
        BillShownItem(
            "departid",
            "部门",
            "depart",
            ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.DEPART)
        )
    )
    shownItems.add(
        BillShownItem(
            "alreadypay",
            "此前应收",
            "alreadypay",
            ViewType.Text.plus(ShowType.MONEY)
        )
    )
    shownItems.add(
        BillShownItem(
            "alreadyprepay",
            "此前预收",
            "alreadyprepay",
            ViewType.Text.plus(ShowType.MONEY)
        )
    )
    shownItems.add(
        BillShownItem(
            "accountid",
            "付款账户",
            "account",
            ViewType.Text.plus(ShowType.NORMAL_TEXT)
                .plus(ClickType.ACCOUNT)
        )
    )
    shownItems.add(
        BillShownItem(
            "paymoney",
            "付款金额",
            "paymoney",
            ViewType.InputText.plus(ShowType.MONEY)
        )
    )
    shownItems.add(
        BillShownItem(
            "vipCard",
            "会员卡",
            "memcardno",
            ViewType.Text.plus(ShowType.NORMAL_TEXT).plus(ClickType.VIP)
        )
    )
    // Fetched once and used by both the points check and the stored-value check.
    val typeMap: Map<String, Double> = ConfigLoader.getNumericValues()
    // Points fields need online mode, a true 积分类型 setting, and the 销售立账类型 permission false. Both
    // the exchange and offset permission must also be granted.
    val pointEnable: Boolean =
      !BaseApplication.isOffMode() && CommonUtils.isTrue(typeMap.get("积分类型")) && permission.get(
          "销售立账类型"
      ) != true && permission.get("允许兑换积分") == true && permission.get("允许积分抵现") == true
    // When enabled, the two points rows follow vipCard in the list.
    if (pointEnable) {
      shownItems.add(
          BillShownItem(
              "pointmoney",
              "积分抵现",
              "pointmoney",
              ViewType.InputText.plus(ShowType.MONEY)
          )
      )
      shownItems.add(
          BillShownItem(
              "pointvalue",
              "积分兑换",
              "pointvalue",
              ViewType.InputText.plus(ShowType.INT)
          )
      )
    }
    // Stored-value payment uses the same conditions as points, minus the two points permission.
    if (!BaseApplication.isOffMode() && CommonUtils.isTrue(typeMap.get("储值类型")) && permission.get(
            "销售立账类型"
        ) != true
    ) shownItems.add(
        BillShownItem(
            "cardpayvalue",
            "储值支付",
            "cardpayvalue",
            ViewType.InputText.plus(ShowType.MONEY)
        )
    )
    // Audit, notes and additional are always the last three rows, after any points or stored-value
    // rows.
    shownItems.addAll(
        mutableListOf<BillShownItem>(
            BillShownItem(
                "auditid",
                "审核人",
                "audit",
                ViewType.Text.plus(ShowType.NORMAL_TEXT),
                "",
                "[操作员可以选择审核人]"
            ),
            BillShownItem(
                "notes",
                "摘要",
                "notes",
                ViewType.InputText.plus(ShowType.NORMAL_TEXT)
            ),
            BillShownItem(
                "additional", "附加说明", "additional",
                ViewType.InputText.plus(ShowType.NORMAL_TEXT)
            )
        )
    )
    // Inserting at 2 and then at 3 pushes partnerid down: the order becomes orderdate, orderno,
    // invoicePos, bussTypePos, partnerid and so on.
    if (BuildConfig.isPro) {
      shownItems.add(
          2,
          BillShownItem(
              "invoicePos",
              "发票类型",
              "invoiceName",
              ViewType.Spinner.toFlag()
          )
      )
      shownItems.add(
          3,
          BillShownItem(
              "bussTypePos",
              "业务类型",
              "bussTypeName",
              ViewType.Spinner.toFlag()
          )
      )
    } else {
      // Without the spinners, fixed values are written through delegateItem, with null as the
      // first argument: bussType 3 and invoice 1.
      delegateItem.writeValue(null, "bussType", 3)
      delegateItem.writeValue(null, "invoice", 1)
    }
    return shownItems
  }

  override fun bindValue(value: TextView, showItem: BillShownItem) {
    // This gravity is set before the key check, so it also applies to fields handled by
    // super.bindValue.
    value.setGravity(Gravity.END or Gravity.CENTER_VERTICAL)
    // The !! throws a NullPointerException if a shown item has a null key.
    when (showItem.key!!) {
      "pointmoney" -> {
        // Allows unsigned decimals, such as 12.5, for the money offset from points.
        value.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        val pointMoney: ValueBinder<TextView> = MoneyValueSetter()
        // The same binder instance is registered for this key through both bindTextView and
        // setTextBinder.
        delegateItem.bindTextView(showItem.key, value, pointMoney)
        delegateItem.setTextBinder(showItem.key, pointMoney)
        // Returning here means super.bindValue is not called for this key.
        return
      }

      "pointvalue" -> {
        // Allows signed whole numbers, such as -30, for the points exchanged.
        value.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED)
        val pointValue: ValueBinder<TextView> = PlainValueSetter()
        delegateItem.bindTextView(showItem.key, value, pointValue)
        delegateItem.setTextBinder(showItem.key, pointValue)
        return
      }
    }
    super.bindValue(value, showItem)
  }

  /**
   * Writes value.toString() as is, so a null value shows as the text "null".
   */
  private class PlainValueSetter : ValueBinder<TextView> {
    public override fun bind(view: TextView, key: String?, value: Any?) {
      view.setText(value.toString())
    }
  }

  /**
   * Formatting is delegated to CommonUtils.formatMoneyDefault, the same call used for the amount
   * column of the item list.
   */
  private class MoneyValueSetter : ValueBinder<TextView> {
    public override fun bind(view: TextView, key: String?, value: Any?) {
      view.setText(CommonUtils.formatMoneyDefault(value))
    }
  }
}
