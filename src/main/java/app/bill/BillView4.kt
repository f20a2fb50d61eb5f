/*
 * Marker view interface extending BaseView that adds no members.
 */
package app.bill

interface BillView4 : BaseView{
}
