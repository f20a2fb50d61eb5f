/*
 * Keeps bill fields in an Android Bundle and sends them through a Parcel as that single Bundle.
 * Reads go through getBundleValue, which turns the raw entry into the requested class and supplies
 * defaults. Writes go through storeProperty, which reads the old value, asks checkBefore, passes
 * the value through applyIntercept, stores the result with putBundleValue and then calls
 * notifyAfter. Missing UUID and collection entries are created on their first read and stored
 * back.
 */
package app.bill

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import app.calc.OrderCache
import entry.SetContainer
import utils.BillUtils
import utils.CommonUtils
import utils.ListParcelable
import utils.MapParcelable
import java.io.Serializable
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Date
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.UUID
import kotlin.reflect.KProperty

open class BundleEntity(private val baseBundle: Bundle) : BindingHelper(),
        Parcelable {
    override fun describeContents(): Int {
return baseBundle.describeContents()
    }

    override fun toString(): String =   baseBundle.toString()
  companion object {


        @JvmField
        val CREATOR: Parcelable.Creator<BundleEntity> = object : Parcelable.Creator<BundleEntity> {
            override fun createFromParcel(source: Parcel): BundleEntity = BundleEntity(source)
            override fun newArray(size: Int): Array<BundleEntity?> = arrayOfNulls(size)
        }
    }
    /**
     * The non-null assertion makes this throw when the parcel holds no bundle.
     */
    constructor(parcel: Parcel) : this(parcel.readBundle(BundleEntity::class.java.classLoader)!!)
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
      parcel?.writeBundle(baseBundle)
    }

    /**
     * Has a delegate-setter shape, but the receiver Bundle is ignored. The value always goes to
     * baseBundle through storeProperty, so the checks and the interceptor run.
     */
    protected fun <V:Any> Bundle.setValue(thisRef: Any?, property: KProperty<*>, value:V){
        // 里面默认的属性都是需要进行拦截的
            storeProperty(property.name,value)
        }

 /**
  * The holder lives only in memory. writeToParcel writes just baseBundle, so an entity rebuilt
  * from a parcel has a null holder.
  */
 private var holder:OrderCache?=null

    fun setHolder(orderHolder: OrderCache?) {
        this.holder=orderHolder

    }
    fun getHolder():OrderCache? {
       return  this.holder
    }
    @Suppress("UNCHECKED_CAST")
    fun <V> Class<V>.getBundleValue(bundle: Bundle,name: String): V {
        // Int, Double, Float and BigDecimal are converted by CommonUtils from whatever was stored,
        // so an Int can be read from a stored String. Long is the exception: it uses getLong with
        // a default of 0.
        val value: Any? = when (this) {
            Int::class.javaObjectType, Int::class.java -> CommonUtils.toInt(bundle.get(name))
            String::class.java -> bundle.getString(name, "")
            Boolean::class.javaObjectType, Boolean::class.java -> CommonUtils.isTrue(bundle.get(name))
            Double::class.javaObjectType, Double::class.java -> CommonUtils.toBigDecimal(bundle.get(name)).toDouble()
            Long::class.javaObjectType, Long::class.java -> bundle.getLong(name, 0)
            Float::class.javaObjectType, Float::class.java -> CommonUtils.toBigDecimal(bundle.get(name)).toFloat()
            BigDecimal::class.java -> CommonUtils.toBigDecimal(bundle.get(name))
            // A missing entry, a String that BillUtils.dateFormat cannot parse, or any other type
            // yields the current time, and that time is not stored.
            Date::class.java -> {
                when (val raw = bundle.get(name)) {
                    is Date -> raw
                    is Long -> Date(raw)
                    is String -> runCatching { BillUtils.dateFormat.parse(raw) }.getOrDefault(Date())
                    else -> Date()
                }

            }
            UUID::class.java -> {
                val string = bundle.getString(name, "")
                // An empty value gets a fresh random UUID, which is stored as a string right away
                // so that the next read returns the same id.
                if (BillUtils.isEmptyValue(string))UUID.randomUUID()  .also {putBundleValue(bundle,name,it.toString())}else {
                UUID.fromString(string)
            }
}

            else ->{
                // A missing or mismatched list, set or map entry is replaced by a new empty
                // ArrayList, LinkedHashSet or LinkedHashMap, which is stored before it is
                // returned.
                if (List::class.java.isAssignableFrom(this)){
                     val cs=bundle.getParcelable<ListParcelable<*>>(name)
                    cs?.list as? V ?:ArrayList<Any?>().also { putBundleValue(bundle,name,it) }
                }
                else if (Set::class.java.isAssignableFrom(this)){
                    bundle.getParcelable<SetContainer<*>>(name)?.set as? V ?:LinkedHashSet<Any?>().also { putBundleValue(bundle,name,it) }
                }
                else if (Map::class.java.isAssignableFrom(this)){
                    bundle.getParcelable<MapParcelable<*,*>>(name)?.map as? V ?:LinkedHashMap<Any?,Any?>().also { putBundleValue(bundle,name,it) }
                }
                else {
                    bundle.get(name)
                }
            }
        }
        return value as V
    }
    fun <V : Any> putBundleValue(bundle: Bundle, name: String, value: V){
        // Branch order matters here. Set, List, Map, BigDecimal and IntArray are tested before the
        // general Parcelable and Serializable cases, which could otherwise catch them. BigDecimal
        // is kept as a plain string, and the BigDecimal read path parses it back. Any unsupported
        // value throws NotImplementedError.
        when (value) {
            is Int -> bundle.putInt(name,value)
            is String -> bundle.putString(name, value)
            is Boolean -> bundle.putBoolean(name, value)
            is Double -> bundle.putDouble(name, value)
            is Long -> bundle.putLong(name, value)
            is Float -> bundle.putFloat(name, value)
            is Set<*> -> bundle.putParcelable(name,SetContainer(value))
            is List<*> -> bundle.putParcelable(name,ListParcelable(value))
            is Map<*,*> -> bundle.putParcelable(name,MapParcelable(value as MutableMap<*, *>))
            is Bundle -> bundle.putBundle(name,value)
            is UUID -> bundle.putString(name, value.toString())
            is BigDecimal -> bundle.putString(name, value.toPlainString())
            is IntArray -> bundle.putIntArray(name,value)
            is Parcelable -> bundle.putParcelable(name, value)
            is Serializable -> bundle.putSerializable(name, value)
            else ->throw NotImplementedError("不支持的类型${value.javaClass}值$value")
        }
    }

    override fun <V> readValue(cls: Class<V>, view: View?, name: String): V {
        return cls.getBundleValue(baseBundle,name)
    }

    override fun <V : Any> writeValue(view: View?, name: String, v: V) {
        storeProperty(name,v)
    }

    private fun <V : Any> storeProperty(name: String, value: V) {
        val t = value.javaClass
        // The old value is read using the new value's class, so this read can itself store a
        // default, such as an empty collection, before checkBefore runs.
        val oldValue = t.getBundleValue( baseBundle,name)
        if (this.checkBefore(name,oldValue,value)){
            val applyIntercept = applyIntercept(name, oldValue, value)
            putBundleValue(baseBundle,name,applyIntercept)
            this.notifyAfter(name,oldValue,applyIntercept)
        }
    }
}
