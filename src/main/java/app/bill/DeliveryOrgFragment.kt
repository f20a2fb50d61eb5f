package app.bill

import unnamed.Rule
import unnamed.RuleList
import utils.DialogUtils

class DeliveryOrgFragment : BaseBillFragment2<Rule>(), RuleList {
  /**
   * Editing is refused, with a toast, while no delivering branch is chosen (count zero).
   */
  override fun isEditable(): Boolean {
    val count: Boolean = billData.count != 0
    if (!count) {
      DialogUtils.showToast(activity, "请选择发货机构!")
    }
    return count
  }
}
