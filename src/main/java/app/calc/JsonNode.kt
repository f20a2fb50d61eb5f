/*
 * A piece of request data that writes its own keys into a shared JSONObject when the enclosing
 * builder is filled.
 */
package app.calc

import org.json.JSONObject

interface JsonNode {
    fun fill(jsonObject: JSONObject)
}
