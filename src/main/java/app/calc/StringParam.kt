/*
 * Holds one string, empty until setValue is called, and writes it into the JSON object under the
 * section name.
 */
package app.calc

import android.os.Bundle
import org.json.JSONObject

class StringParam(name: String, dataBundle: Bundle) : NamedSection(name, dataBundle) {

    private var value = ""

    fun setValue(s: String) {
        value = s
    }

    override fun fill(jsonObject: JSONObject) {
        jsonObject.put(name, value)
    }
}
