package app.calc

/**
 * A value transform for RecordBuilder fields: takes the value and the data supply, returns the
 * value to write.
 */
typealias ValueMap<T> = (T, DataSupply<*>) -> T
