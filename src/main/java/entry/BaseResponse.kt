package entry

/**
 * Fields every server answer carries: success and isSuccess are 1 when the call worked, and
 * Result holds the server's message (the failure text when they are 0).
 */
open class BaseResponse {
    @JvmField
    var success: Int = 0
    @JvmField
    var isSuccess: Int = 0
    @JvmField
    var Result: String? = ""

    /**
     * Throws the server's message when the answer is a failure; returns true otherwise.
     */
    fun requireSuccess(): Boolean {
        if (success != 1 && isSuccess != 1)
            throw IllegalArgumentException(if (Result.isNullOrEmpty()) "服务器返回失败" else Result)
        return true
    }
}
