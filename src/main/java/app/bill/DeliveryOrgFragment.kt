package app.bill

import unnamed.Rule
import unnamed.RuleList
import utils.DialogUtils

class DeliveryOrgFragment : BaseBillFragment2<Rule>(), RuleList {
  /**
   * Editing is refused, with a toast, while rule's count is zero.
   */
  override fun isEditable(): Boolean {
    val count: Boolean = rule.getCount() != 0
    if (!count) {
      DialogUtils.showToast(activity, "请选择发货机构!")
    }
    return count
  }
}
