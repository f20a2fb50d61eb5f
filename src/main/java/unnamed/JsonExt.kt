/*
 * Extensions on org.json objects and arrays that read a value and return a fallback when the
 * lookup throws JSONException, such as for a missing key, an index out of range or a value that
 * cannot be converted. Also provides an Iterable view over a JSONArray.
 */
package unnamed

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

fun JSONObject.getIntOrZero(key: String): Int {
    return this.getIntOrDefault(key, 0)
}

fun JSONObject.getStringOrNull(key: String): String? {
    return try {
        this.getString(key)
    } catch (e: JSONException) {
        null
    }
}

fun JSONObject.getIntOrDefault(key: String, default: Int): Int {
    return try {
        this.getInt(key)
    } catch (e: JSONException) {
        default
    }
}

fun JSONArray.getStringOrEmpty(key: Int): String {
    return try {
        this.getString(key)
    } catch (e: JSONException) {
        ""
    }
}

fun JSONArray.getStringOrNull(data: Int): String? {
    return try {
        this.getString(data)
    } catch (e: JSONException) {
        null
    }
}

/**
 * One shared empty JSONArray created at load time; every caller gets the same instance.
 */
val emptyArray = JSONObject().run { JSONArray() }

fun JSONObject.getBooleanOrFalse(key: String): Boolean {
    return try {
        this.getBoolean(key)
    } catch (e: JSONException) {
        false
    }

}

fun JSONObject.getStringOrElse(
    key: String,
    default: String
): String {
    return try {
        return this.getString(key)
    } catch (ignored: JSONException) {
        default
    }
}

fun <T> JSONObject.getObjectOrElse(
    key: String,
    default: (Any?) -> T
): T {
    return try {
        val ret = this.get(key)
        // Both a null result and a thrown JSONException call default, the exception case with
        // null. The cast to T is unchecked because T is erased.
        if (ret == null) {
            default(ret)
        } else {
            ret as T
        }
    } catch (ignored: JSONException) {
        default(null)
    }
}

fun JSONArray.getLongOrZero(i: Int): Long {
    return try {
        this.getLong(i)
    } catch (ignored: JSONException) {
        0L
    }
}

fun <T : Any> JSONArray.toIterable(): Iterable<T> {
    return JsonArrayIterable(this)
}

fun <T> JSONArray.getObjectOrElse(
    data: Int,
    default: (data: Int) -> T
): T {
    // Because T is erased, the as? T cast does not reject other types; default runs only for a
    // null value or a JSONException.
    return try {
        (this.get(data) as? T) ?: default(data)
    } catch (ignored: JSONException) {
        default(data)
    }
}


class JsonArrayIterable<T>(private val array: JSONArray) : Iterable<T> {


    class JsonArrayIterator<T>(
        private val iterable: JsonArrayIterable<T>
    ) : Iterator<T> {
        private var index: Int = 0
        /**
         * Length is read again on each call, so elements appended during iteration are still
         * visited; calling next past the end throws JSONException.
         */
        override fun hasNext(): Boolean {
            return index < iterable.array.length()
        }

        @Suppress("UNCHECKED_CAST")
        override fun next(): T {
            return iterable.array[index++] as T
        }
    }

    override fun iterator(): Iterator<T> {
        return JsonArrayIterator(this)
    }
}
