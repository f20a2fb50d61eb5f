/*
 * Collects field evaluators for one named JSON section and turns them into a flat array of values
 * read from the bundle. Callers register fields with the add methods. fillValues then evaluates
 * them in registration order, and fill places the array under name.
 */
package app.calc

import android.os.Bundle
import org.json.JSONArray
import org.json.JSONObject
import utils.BillUtils
import utils.CommonUtils

class RecordBuilder(name: String, dataBundle: Bundle) : NamedSection(name, dataBundle) {
    /**
     * Only fillValues adds to this array and it is never cleared, so a second call appends every
     * value again.
     */
    private val values = JSONArray()

    val fields = arrayListOf<Evaluator<Any, Any>>()


    override fun fill(jsonObject: JSONObject) {
        jsonObject.put(name, values)
    }

    /**
     * Flags are written as 1 or 0 and take no transform.
     */
    @Suppress("UNCHECKED_CAST")
    fun addFlag(key: String) {
        fields.add(BooleanFlagField(key) as Evaluator<Any, Any>)
    }

    /**
     * The unchecked cast lets a typed field sit in fields. Each transform receives the value read
     * under key together with the data source.
     */
    @Suppress("UNCHECKED_CAST")
    fun addDouble(key: String, scale: Int = BillUtils.decimalPlaces, trans: ((Double, DataSupply<*>) -> Double) = TransformedField.identityTransform as (Double, DataSupply<*>) -> Double) {
        fields.add(
            DecimalValue(key, scale).apply {
                transform = trans
            } as Evaluator<Any, Any>
        )
    }

    @Suppress("UNCHECKED_CAST")
    fun addInt(key: String, trans: ((Int, DataSupply<*>) -> Int) = TransformedField.identityTransform as (Int, DataSupply<*>) -> Int) {
        fields.add(
            IntegerEntry(key).apply {
                transform = trans
            } as Evaluator<Any, Any>
        )
    }

    fun addLong(key: String, trans: ((Long, DataSupply<*>) -> Long) = TransformedField.identityTransform as (Long, DataSupply<*>) -> Long) {
        fields.add(
            LongKeyedField(key).apply {
                transform = trans
            } as Evaluator<Any, Any>
        )
    }

    @Suppress("UNCHECKED_CAST")
    fun addString(key: String, trans: (String, DataSupply<*>) -> String = TransformedField.identityTransform as (String, DataSupply<*>) -> String) {
        fields.add(
            StringValue(key).apply {
                transform = trans
            } as Evaluator<Any, Any>
        )
    }

    /**
     * Without a transform the value is written as read.
     */
    @Suppress("UNCHECKED_CAST")
    fun addValue(key: String, trans: (Any, DataSupply<*>) -> Any = TransformedField.identityTransform as (Any, DataSupply<*>) -> Any) {
        fields.add(
            TransformedField<Any>(key).apply {
                transform = trans
            }
        )
    }

    fun <V> addConstant(value: V, trans: (V, DataSupply<*>) -> V = TransformedField.identityTransform as (V, DataSupply<*>) -> V) {
        fields.add(
            ResolvedValue(value).apply {
                transform = trans
            } as Evaluator<Any, Any>
        )
    }

    /**
     * Each call reads from a fresh BundleValue over bundle. Double results become plain decimal
     * text through BigDecimal.toPlainString, so they never appear in exponent form, while other
     * values go in unchanged.
     */
    fun fillValues() {
        val source = BundleValue<Any>(bundle)
        for (fieldValue in fields.map { it.evaluate(source).let {
            if(it is Double){
                CommonUtils.toBigDecimal(it).toPlainString()
            }else{
                it
            }
        } }) {
            values.put(fieldValue)
        }
    }
}
