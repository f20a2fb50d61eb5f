/*
 * Computes a value from a formula string over bill values and keeps it stored under key in a
 * wrapped BindingHelper. Writes reach the wrapped helper only when checkBefore accepts them
 * against its current value, and reads are forwarded unchanged. bindAll must be called to hook
 * recalculation onto the formula's variables.
 */
package app.bill

import android.util.Log
import android.view.View
import unnamed.ExpressionParser

/**
 * 使用简单公式自动计算
 */
class FormulaCalDelegate<R : Any>(
    private val input: String,
    private val key: String,
    private val delegate: BindingHelper,
    private val convert: BillValueProvider,
    private val defaultValue: R
) : BindingHelper() {
    private val formula: ExpressionParser<R> = ExpressionParser(input, convert)

    init {
        // The judge for key passes only when the old and new values differ.
        this.regBeforeJudge<Any?>(key) { oldValue, newValue -> oldValue != newValue }
    }

    /**
     * Identity is the key and formula text only; the wrapped helper, converter and default play no
     * part, matching hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FormulaCalDelegate<*>

        if (key != other.key) return false
        if (input != other.input) return false

        return true
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + input.hashCode()
        return result
    }

    override fun toString(): String {
        return formula.toString()
    }

    override fun <V : Any> writeValue(view: View?, name: String, v: V) {
        val before = delegate.readValue(Any::class.java, null, name)
        if (checkBefore(name, before, v)) {
            delegate.writeValue(view, name, v)
        }
    }

    fun getKey2(): String {
        return key
    }

    fun calculate(): R {
        return kotlin.runCatching {
            // A null result or any exception yields defaultValue; only exceptions are logged.
            formula.getValue() ?: defaultValue
        }.onFailure {
            Log.e("formula", "calculate $input to $key error ${it.message}")
        }.getOrElse {
            defaultValue
        }
    }

    fun evaluateInt(key: String): Int {
        return formula.evaluateInt(key)
    }

    override fun <V> readValue(cls: Class<V>, view: View?, name: String): V {
        return delegate.readValue(cls, view, name)
    }

    fun evaluateWith(value: R, key: String): R {
        return kotlin.runCatching {
            // Unlike calculate, failures fall back to defaultValue without logging.
            formula.evaluate(value, key)
        }.getOrElse {
            defaultValue
        }
    }

    fun bindAll(bind: Boolean = true): FormulaCalDelegate<R> {
        if (bind) {
            // Each formula variable gets one refresher on both helpers, so a change to any
            // variable reruns calculate and writes the result under key.
            formula.getVariables().forEach {
                // recalculate and store the result whenever an input variable changes
                val refresher = { _: R?, _: R -> writeValue(null, getKey2(), calculate()) }
                this.addAfter(it, refresher)
                delegate.addAfter(it, refresher)
            }
        } else {
            // With bind false, no new refreshers are created; hooks already registered here are
            // copied onto the wrapped helper.
            this.afterHooks.forEach { (key, list) ->
                list.forEach {
                    delegate.addAfter(key, it)
                }
            }
        }
        return this
    }
}
