/*
 * Predicate that is true when fieldName fully matches DATE_PATTERN; p is ignored.
 */
package app.bill

object NamePatternMatchFunction : (String?, String) -> Boolean {
    override fun invoke(p: String?, fieldName: String): Boolean {
        return BaseBillPresenter.DATE_PATTERN.matcher(fieldName).matches()
    }
}
