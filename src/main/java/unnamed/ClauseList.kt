/*
 * Specializes BillFragmentContract to Clause, adding no members of its own.
 */
package unnamed

import app.bill.BillFragmentContract

interface ClauseList : BillFragmentContract<Clause>
