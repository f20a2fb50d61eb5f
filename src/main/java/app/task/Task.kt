package app.task

import org.json.JSONObject

/**
 * A bill prepared for posting (see app.calc.OrderSummary): validate checks and completes its
 * lists, toJson gives the body that is sent.
 */
interface Task {
    fun validate()

    fun toJson(): JSONObject
}
