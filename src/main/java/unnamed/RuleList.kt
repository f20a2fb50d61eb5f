package unnamed

import app.bill.BillFragmentContract

/**
 * Specializes BillFragmentContract to Rule, adding no members of its own.
 */
interface RuleList : BillFragmentContract<Rule>
