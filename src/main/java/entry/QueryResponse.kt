/*
 * Wraps a response payload of any type with a success flag that defaults to false.
 */
package entry

data class QueryResponse<T>(
    val data: T,
    val success: Boolean = false
) {
}
