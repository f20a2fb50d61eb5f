/*
 * Declares the bill contract as a list contract over goods items and total listeners.
 */
package app.bill

interface BillContract : BillListContract<GoodsItem, BillTotalListener>
