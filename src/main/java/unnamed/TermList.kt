package unnamed

import app.bill.BillFragmentContract

/**
 * Specializes BillFragmentContract to Term, adding no members of its own.
 */
interface TermList : BillFragmentContract<Term>
