package extensions

import java.util.Calendar
import utils.BillUtils

/**
 * The day this text names in BillUtils.dateFormat (yyyy-MM-dd), as a Calendar at its midnight.
 * Text that does not parse throws ParseException.
 */
fun String.toCalendar(): Calendar = Calendar.getInstance().apply {
    time = BillUtils.dateFormat.parse(this@toCalendar)!!
}
