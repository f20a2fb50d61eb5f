/*
 * Predicate that is true when fieldValue fully matches DATE_PATTERN; s1 is ignored.
 */
package app.bill

object PatternMatchFunction : (String?, String) -> Boolean {
    override fun invoke(s1: String?, fieldValue: String): Boolean {
        return BaseBillPresenter.DATE_PATTERN.matcher(fieldValue).matches()
    }
}
