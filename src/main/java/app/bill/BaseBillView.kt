/*
 * Marker interface that extends BaseView and declares no members of its own.
 */
package app.bill

interface BaseBillView : BaseView
