/*
 * Receives column names and replaces the shared SqlDataResponse in the ref with a copy. In that
 * copy, fields holds each name as a one-element list, e.g. ["a","b"] becomes [["a"],["b"]].
 */
package api

import entry.SqlDataResponse
import kotlin.jvm.internal.Ref

internal class ColumnsCallback(private val responseRef : Ref.ObjectRef<SqlDataResponse>) : (Array<String>) -> Unit {

    override fun invoke(columns: Array<String>) {
        setColumns(columns)
    }

    fun setColumns(columns: Array<String>) {
        val response = responseRef.element
        responseRef.element = response.copy(fields = columns.map { listOf(it) })
    }

}
