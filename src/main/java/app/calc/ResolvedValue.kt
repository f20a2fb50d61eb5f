/*
 * Returns a fixed value passed through the inherited transform, with an empty key.
 */
package app.calc

/**
 * 直接获取数据，转换可选
 */
class ResolvedValue<V>(private val value: V) : TransformedField<V>("") {
    override fun evaluate(dataSupply: DataSupply<out Any>): V {
        return transform(value, dataSupply)
    }
}
