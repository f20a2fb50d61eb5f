/*
 * Turns a parameter list into a form-typed request body. toString builds the text with
 * BillUtils.buildSqlValues, and the bytes are computed once at construction so contentLength and
 * writeTo agree. An empty list sends a single space.
 */
package api

import utils.BillUtils
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
class ParamsRequestBody(val params: List<Any?>) : RequestBody() {

    /**
     * Encoded as UTF-8 during construction. The list is read only here, so later changes to a
     * mutable list are not sent.
     */
    private val bytes = toString().toByteArray()

    private val length = bytes.size

    /**
     * Copies the varargs into an ArrayList. Since param is typed Any, nulls cannot be passed
     * through this constructor.
     */
    constructor(vararg param: Any) : this(
            ArrayList<Any>().apply {
                addAll(param)
            })

    override fun toString(): String {
        return if (params.isNotEmpty()) BillUtils.buildSqlValues(0, params.toTypedArray()) else " "
    }

    override fun contentLength(): Long {
        return length.toLong()
    }

    override fun contentType(): MediaType? {
        return "application/x-www-form-urlencoded".toMediaTypeOrNull()
    }

    override fun writeTo(sink: BufferedSink) {
        sink.write(bytes)
    }

    fun formatParams(short: Boolean): String {
        return if (short)
            toString()
        else
            params.joinToString(",") {
                // Numbers stay bare and everything else is quoted. For example, (1, "a", null)
                // gives 1,'a','null'.
                if (it is Number) "$it" else "'$it'"
            }
    }

    operator fun get(index: Int) = params[index]

}
