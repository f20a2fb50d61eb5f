/*
 * Gives the BillDetailView over Operand values a name of its own and adds no members.
 */
package unnamed

import app.bill.BillDetailView

interface BooleanExpression : BillDetailView<Operand>
