/*
 * Turns the print server's reply text into a result. Only a reply that contains "isSuccess:1"
 * returns true. Any other reply throws IllegalArgumentException: one message for "isSuccess:-1",
 * and another that includes the raw reply.
 */
package app.orderprint

import io.reactivex.functions.Function

object ResponseChecker : Function<String, Boolean> {
    override fun apply(resp: String): Boolean {
        var hasError = false
        val msg = if (resp.contains("isSuccess:1")) {
            hasError = true
            "打印任务已提交成功"
        } else if (resp.contains("isSuccess:-1")) {
            "打印组件正在使用中，请稍后再试!"
        } else {
            "打印失败,信息$resp"
        }
        if (!hasError) {
            throw IllegalArgumentException(msg)
        }
        return true
    }
}
