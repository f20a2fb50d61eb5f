/*
 * Marker interface extending MasterView and adding no members.
 */
package app.bill

interface BillPreferential : MasterView
