/*
 * Specializes BillFragmentContract to Column, adding no members of its own.
 */
package unnamed

import app.bill.BillFragmentContract

interface ColumnList : BillFragmentContract<Column>
