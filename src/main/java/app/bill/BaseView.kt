package app.bill

/**
 * Root of the presenter types the bill pages are bound to; every one of them is a master
 * presenter over goods items.
 */
interface BaseView : MasterView
