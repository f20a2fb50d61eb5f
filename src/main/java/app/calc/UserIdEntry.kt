/*
 * Writes one integer user id into the JSON object, under the name given at construction.
 */
package app.calc

import android.os.Bundle
import org.json.JSONObject

class UserIdEntry(name: String, dataBundle: Bundle) : NamedSection(name, dataBundle) {
    /**
     * If setUserId is never called, 0 is written.
     */
    private var userId: Int = 0

    fun setUserId(userId: Int) {
        this.userId = userId
    }

    override fun fill(jsonObject: JSONObject) {
        jsonObject.put(name, userId)
    }
}
