/*
 * Wraps a string-keyed map so it can travel in a Parcel, act as an ordinary MutableMap and serve
 * BindingHelper reads and writes. readValue converts the raw value to the requested type through
 * getMapValue. writeValue stores only after checkBefore passes, then applies applyIntercept and
 * calls notifyAfter. The MutableMap members go straight to the backing map and skip those hooks,
 * so only writeValue and delegated properties run them.
 */
package app.bill

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import app.calc.OrderCache
import utils.CommonUtils
import java.math.BigDecimal
import kotlin.reflect.KProperty

typealias BindingMap = MutableMap<String, Any>
open class ParcelableMap(private val item: BindingMap) : BindingHelper(), MutableMap<String, Any>, Parcelable {
    // Rebuilds the map from a Parcel, the reverse of writeToParcel. The class loader lets readMap
    // restore values of app classes.
    constructor(source: Parcel) : this(mutableMapOf<String,Any>()) {
        source.readMap(item, ParcelableMap::class.java.classLoader)
    }
    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        // A null parcel writes nothing.
        parcel?.writeMap(item)
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ParcelableMap> = object : Parcelable.Creator<ParcelableMap> {
            override fun createFromParcel(source: Parcel): ParcelableMap {
                return ParcelableMap(source)
            }
            override fun newArray(size: Int): Array<ParcelableMap?> {
                return arrayOfNulls(size)
            }
        }
    }

    // The view is ignored, so every write goes through setValue and its hooks.
    public override fun <V: Any> writeValue(view: View?, name: String, v: V) {
        setValue(name, v)
    }

    public override fun <V> readValue(cls: Class<V>, view: View?, name: String): V {
        return getMapValue(cls, item, name)
    }

    // old is read as the new value's class, so it is converted to the same type before the hooks
    // compare it. If checkBefore refuses, the map is left unchanged and old is still returned.
    private fun <V: Any> setValue(name: String, v: V): V {
        @Suppress("UNCHECKED_CAST")
        val old = getMapValue(v::class.java, item, name)
        if (checkBefore(name, old, v)) {
            val newValue = applyIntercept(name, old, v)
            item[name] = newValue as Any
            notifyAfter(name, old, newValue)
        }
        return old
    }

    protected fun getBackingMap(): BindingMap = item

    /** The raw value under key, as Java callers read a line's column. */
    fun getItem(key: String): Any? = item[key]
    /** The same raw read as getItem, under the name the bill screens use. */
    fun getValue(key: String): Any? = item[key]
    /** Drops the column under key, as Java callers clear a line's column. */
    fun removeItem(key: String): Any? = item.remove(key)

    /**
     * Delegate reads and writes for fields declared `by this`: the property name is the map key,
     * values are read as the property's type and written through the key's hooks.
     */
    protected inline operator fun <reified V : Any> getValue(thisRef: Any?, property: KProperty<*>): V =
        readValue(V::class.javaObjectType, null, property.name)

    protected operator fun <V : Any> setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        writeValue(null, property.name, value)
    }
    var hostOrNull: OrderCache? = null
    override val size: Int get() = item.size
    override val entries: MutableSet<MutableMap.MutableEntry<String, Any>> get() = item.entries
    override val keys: MutableSet<String> get() = item.keys
    override val values: MutableCollection<Any> get() = item.values
    override fun containsKey(key: String) = item.containsKey(key)
    override fun remove(key: String) = item.remove(key)
    override fun get(key: String) = item[key]
    override fun clear() {
        item.clear()
    }
    override fun containsValue(value: Any) = item.containsValue(value)
    override fun isEmpty() = item.isEmpty()
    override fun putAll(from: Map<out String, Any>) {
        item.putAll(from)
    }
    // put bypasses the check, intercept and notify hooks. Use writeValue when those must run.
    override fun put(key: String, value: Any) = item.put(key, value)


    // Example: a stored "12" read as String stays "12", and read as Int it goes through
    // CommonUtils.toInt. A missing key read as String gives an empty string.
    fun <V> getMapValue(cls: Class<V>, map: Map<String,Any?>, name:String): V {
        val any = when(cls) {
            Int::class.java, Int::class.javaObjectType ->
                CommonUtils.toInt(map[name])
            String::class.java ->
                map[name]?.toString() ?: ""
            Long::class.java, Long::class.javaObjectType ->
                CommonUtils.toBigDecimal(map[name]).toLong()
            Double::class.java, Double::class.javaObjectType ->
                CommonUtils.toBigDecimal(map[name]).toDouble()
            Float::class.java, Float::class.javaObjectType ->
                CommonUtils.toBigDecimal(map[name]).toFloat()
            Boolean::class.java, Boolean::class.javaObjectType ->
                CommonUtils.isTrue(map[name])
            BigDecimal::class.java ->
                CommonUtils.toBigDecimal(map[name])
            else -> when {
                // For list, set and map classes, a missing or differently typed value is replaced
                // by a new empty collection stored under name through put. The caller gets a
                // mutable instance that lives in the map, so even a read can add a key.
                List::class.java.isAssignableFrom(cls) ->
                    (map[name] as? MutableList<*>) ?: (mutableListOf<Any?>() as MutableList<*>).also {
                        put(name, it)
                    }
                Set::class.java.isAssignableFrom(cls) ->
                    (map[name] as? MutableSet<*>) ?: (mutableSetOf<Any>() as MutableSet<*>).also {
                        put(name, it)
                    }
                Map::class.java.isAssignableFrom(cls) ->
                    (map[name] as? MutableMap<*,*>) ?: (HashMap<Any,Any>() as MutableMap<*,*>).also {
                        put(name, it)
                    }
                else -> map[name]
            }
        }
        @Suppress("UNCHECKED_CAST")
        return any as V
    }

}
