/*
 * Checks whether a URL answers with a success flag, for use as an RxJava mapping step. Each call
 * makes a blocking HTTP GET through ApiClient's client, so it must run off the main thread, and
 * errors from the request are thrown to the caller.
 */
package fragments

import api.ApiClient
import io.reactivex.functions.Function
import okhttp3.Request
import org.json.JSONObject
import java.util.regex.Pattern

object ConnectionTester : Function<String, Boolean> {

    override fun apply(t: String): Boolean {
        return testConnection(t)
    }

    // True when the response contains a JSON object whose "success" or "Call" equals 1
    private fun testConnection(URL: String): Boolean {
        val request = Request.Builder().apply {
            url(URL)
        }.build()
        val call = ApiClient.client.newCall(request)
        val body = call.execute().body
        return if (body != null) {
            val resultStr = body.string()
            // A greedy match from the first '{' to the last '}' on one line, so cb({"success":1})
            // yields {"success":1}.
            val pattern = Pattern.compile("\\{.+\\}")
            val matcher = pattern.matcher(resultStr)
            matcher.find() && with(matcher.group(0)) {
                val jsonObj = JSONObject(this)
                (jsonObj.has("success") && jsonObj.getInt("success") == 1) ||
                        (jsonObj.has("Call") && jsonObj.getInt("Call") == 1)
            }
        } else {
            false
        }
    }
}
