/*
 * Marker interface extending BaseView with no members of its own.
 */
package unnamed

import app.bill.BaseView

interface Column : BaseView
