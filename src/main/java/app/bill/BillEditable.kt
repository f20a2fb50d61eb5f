/*
 * Extends BaseView and adds no members of its own.
 */
package app.bill

interface BillEditable: BaseView {
}
