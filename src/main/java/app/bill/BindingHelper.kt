/*
 * Links bill values to Android views through per-key hook tables, while subclasses supply the
 * storage through readValue and writeValue. bindTextView and bindCheckBox register a view under a
 * key, show its stored value, keep a ValueBinder in the view's tag, and send user edits to
 * writeValue. notifyAfter runs a key's after callbacks and then redraws the bound view through
 * that tag binder. checkBefore and applyIntercept let a caller ask the before and intercept hooks
 * about a new value. The hook clearing, notification and binding methods lock on the OrderInfo
 * class object.
 */
package app.bill

import android.text.InputType
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import utils.CommonUtils.hasFlag
import utils.BillUtils
import utils.CommonUtils
import java.math.BigDecimal

abstract class BindingHelper : BeforeJudgeHook {
    /**
     * All five maps are transient and so are excluded from serialization. Each maps a key to its
     * view, binder or hooks, and LinkedHashMap keeps the keys in insertion order.
     */
    @Transient
    private val views: MutableMap<String, View> = LinkedHashMap<String, View>()
    @Transient
    private val textBinders: MutableMap<String, ValueBinder<TextView>> = LinkedHashMap()
    @Transient
    private val beforeHooks: MutableMap<String, (Any?, Any) -> Boolean> =
        LinkedHashMap()
    @Transient
    private val interceptHooks: MutableMap<String, (Any?, Any) -> Any?> =
        LinkedHashMap()
    @Transient
    protected val afterHooks: MutableMap<String, MutableList<(Any?, Any) -> Unit>> =
        LinkedHashMap()

    /**
     * 注册before拦截器
     *
     * @param name
     * 当前item的key
     * @param before
     * 当k，v更新时将会触发此回调函数
     */
    override fun <V> regBeforeJudge(name: String, before: (V, V) -> Boolean): BindingHelper {
        // A key holds one before hook, so registering again replaces the earlier one. The
        // unchecked cast erases V.
        this.beforeHooks.put(name, before as (Any?, Any) -> Boolean)
        return this
    }

    /**
     * 添加后置回调
     *
     * @param name
     * 当前item的key
     * @param after
     * 当k，v更新时将会触发此回调函数
     */
    open fun <V> addAfter(name: String, after: (V, V) -> Unit): BindingHelper {
        ensureAfter(name)
        // Unlike before and intercept hooks, a key can hold many after hooks. They are appended in
        // registration order, and ensureAfter creates the list on first use.
        afterHooks.get(name)!!.add(after as (Any?, Any) -> Unit)
        return this
    }

    /**
     * 设置前置拦截器
     *
     * @param name
     * 当前item的key
     * @param intercept
     * 当k，v更新时将会触发此回调函数
     */
    open fun <V> setIntercept(name: String, intercept: (V, V) -> V): BindingHelper {
        // A key holds one intercept, and a later call replaces the earlier one.
        interceptHooks.put(name, intercept as (Any?, Any) -> Any?)
        return this
    }

    fun clearHooks() {
        // This takes the same lock as notifyAfter and the bind methods, so the tables are not
        // cleared while those run.
        synchronized<Unit?>(OrderInfo::class.java, {
            beforeHooks.clear()
            interceptHooks.clear()
            afterHooks.clear()
            views.clear()
            textBinders.clear()
        })
    }

    fun removeView(key: String): View? {
        return views.remove(key)
    }

    fun clearAfter(key: String) {
        // The list is emptied but not removed, so hasAfter still returns true for the key
        // afterwards.
        afterHooks.get(key)?.clear()
    }

    fun hasAfter(key: String): Boolean {
        return afterHooks.containsKey(key)
    }

    fun <V> checkBefore(name: String, oldV: V, newV: V): Boolean {
        // A key with no before hook accepts every value.
        return beforeHooks.get(name)?.let { before ->
            before(oldV, newV as Any)
        } ?: true
    }

    fun <V> applyIntercept(name: String, oldV: V, newV: V): V {
        // With no intercept, or when the intercept returns null, newV is returned, so an intercept
        // cannot replace a value with null.
        return interceptHooks.get(name)?.let { intercept ->
            intercept(oldV, newV as Any)
        } as? V ?: newV
    }

    fun setTextBinder(key: String, listener: ValueBinder<TextView>) {
        textBinders.put(key, listener)
    }

    fun applyTextBinder(textView: TextView, key: String, any: Any) {
        textBinders.get(key)?.let { binder ->
            binder.bind(textView, key, any)
        }
    }

    fun <V> updateView(name: String, view: V) {
        // Nothing happens when no view is bound under the key or its tag is not a ValueBinder. A
        // CheckBox is a TextView subclass, so views bound by bindCheckBox take the first branch.
        val v: View? = views.get(name)
        val bingdingTag = v?.tag
        if (bingdingTag is ValueBinder<*>) {
            if (v is TextView) {
                val binder = bingdingTag as ValueBinder<TextView>
                binder.bind(v, name, view)
            } else {
                throw UnsupportedOperationException("Unsupported bind")
            }
        }
    }

    /**
     * 通知后置回调进行k，v的更新
     */
    fun <V> notifyAfter(name: String, oldV: V, view: V) {
        synchronized<Unit?>(OrderInfo::class.java, {
            // After hooks run in registration order, and the bound view is redrawn once all of
            // them have run.
            afterHooks[name]?.forEach { a -> a(oldV, view as Any) }
            updateView(name, view)
        })
    }

    /**
     * 绑定cb到order，同时监听cb的变更。如果cb在order的k下没有值，则以cb当前值作为order初始值
     */
    fun bindCheckBox(
        name: String,
        box: CheckBox,
        setChecked: ValueBinder<CheckBox> = CHECKBOX_BINDER
    ): BindingHelper {
        synchronized<Unit?>(OrderInfo::class.java, {
            // The stored value is read before the box is touched, so the box's own state is used
            // only when nothing is stored.
            val t: Any? = readValue(Any::class.java, box, name)
            // Any other key bound to this same box (compared by identity) is dropped, so one view
            // is bound under one key.
            val oldKey: Set<String> = views.filterValues { v -> v === box }.keys
            views.keys.removeAll(oldKey)
            views.put(name, box)
            box.tag = setChecked
            // The listener is attached before isChecked is set, so setting it may already write
            // the value. The writeValue call that follows makes sure the value is written even
            // when the state does not change. For example, with nothing stored and the box
            // unchecked, false is written.
            box.setOnCheckedChangeListener({ buttonView, isChecked ->
                writeValue(
                    buttonView,
                    name,
                    isChecked
                )
            })
            val checked = if (t != null) CommonUtils.isTrue(t) else box.isChecked
            box.isChecked = checked
            writeValue(box, name, checked)
        })
        return this
    }

    protected open fun ensureAfter(name: String) {
        if (!afterHooks.containsKey(name)) {
            afterHooks.put(name, ArrayList())
        }
    }

    /**
     * 绑定view到order，同时监听view的变更。当view文本变更时，将会在其失去焦点后更新order的k
     */
    fun bindTextView(
        key: String,
        view: TextView,
        setText: ValueBinder<TextView> = TEXT_BINDER
    ): BindingHelper {
        synchronized<Unit?>(OrderInfo::class.java, {
            // A missing value is shown as an empty string through the binder.
            val t: Any? = readValue(Any::class.java, view, key)
            setText.bind(view, key, t ?: "")
            val oldKey: Set<String> = views.filterValues { v -> v === view }.keys
            views.keys.removeAll(oldKey)
            views.put(key, view)
            view.tag = setText
            // Only a focusable EditText reacts to edits. Other text views are display-only and are
            // redrawn through updateView.
            if (view is EditText && view.isFocusable()) {
                view.setOnFocusChangeListener({ v, hasFocus ->
                    val oldValue: Any? = readValue(Any::class.java, v, key)
                    val txtView = v as EditText
                    val text = txtView.getText().toString()
                    val newCatchValue: Any
                    // The text is parsed to the type of the stored value: Double, Int or
                    // BigDecimal, and anything else, including a missing value, stays a String.
                    // When checkNumberLimitDefault returns true, the zero of that type is used
                    // instead of the parsed text.
                    newCatchValue =

                        oldValue?.let {
                            if (oldValue is Double) {
                                if (CommonUtils.checkNumberLimitDefault(text, txtView.getContext(), true)) {
                                    0.0
                                } else {
                                    CommonUtils.toBigDecimal(text).toDouble()
                                }

                            } else if (oldValue is Int) {
                                if (CommonUtils.checkNumberLimitDefault(text, txtView.getContext(), true)) {
                                    0
                                } else {
                                    CommonUtils.toInt(text)
                                }
                            } else if (oldValue is BigDecimal) {
                                if (CommonUtils.checkNumberLimitDefault(
                                        text,
                                        txtView.getContext(),
                                        true
                                    )
                                ) {
                                    BigDecimal.ZERO
                                } else {
                                    CommonUtils.toBigDecimal(text)
                                }
                            } else {
                                txtView.getText().toString()
                            }
                        } ?: txtView.getText().toString()

                    if (!hasFocus) {
                        // Values are compared with equals, so for BigDecimal a stored 1.0 and
                        // typed 1.00 differ by scale and are written. For Double, a stored 2.0 and
                        // typed "2" parse equal, so nothing is written and the text is redrawn as
                        // the stored value.
                        if (oldValue != newCatchValue) {
                            writeValue(txtView, key, newCatchValue)
                            // The value is read back after writing because the stored result may
                            // differ from what was typed. The display and the key's extra text
                            // binder both use that stored result.
                            val finalValue: Any = readValue(Any::class.java, view, key) ?: ""
                            setText.bind(
                                txtView,
                                key,
                                finalValue
                            )
                            applyTextBinder(v as TextView, key, finalValue)
                        } else {
                            setText.bind(txtView, key, newCatchValue)
                        }
                    } else {
                        // On gaining focus, only fields whose input type has the number class get
                        // their text selected.
                        if (hasFlag(view.inputType, InputType.TYPE_CLASS_NUMBER)) {
                            setupEditText(view)
                        }
                    }
                })
            }
        })

        return this
    }

    /**
     * This reads the stored value under k, and the view may be null. getString and getInt call it
     * with a null view.
     */
    abstract fun <V> readValue(targetClass: Class<V>, view: View?, k: String): V

    /**
     * All user edits and saveValue reach storage through this method.
     */
    abstract fun <V : Any> writeValue(view: View?, k: String, newValue: V)

    /**
     * Writes value under key as if it had been entered, so the key's hooks run.
     */
    fun <V : Any> saveValue(view: View? = null, key: String, value: V) {
        writeValue(view, key, value)
    }

    fun setupEditText(text: EditText) {
        // A number field gets its whole text selected on focus, so typing replaces it.
        text.selectAll()
    }

    fun getString(key: String, default: String = ""): String {
        // A null stored value falls back to the default.
        val currentValue: String? = readValue(String::class.java, null, key)
        return currentValue ?: default
    }

    fun getInt(key: String, defaultInt: Int = 0): Int {
        // The default is returned when the stored value cannot be converted by toIntOr.
        return CommonUtils.toIntOr(readValue(Any::class.java, null, key), defaultInt)
    }

    companion object {
        @JvmField
        val NOT_EQUAL: (Any?, Any) -> Boolean = { oldV: Any?, newV: Any -> newV != oldV }
        @JvmField
        val TEXT_BINDER: ValueBinder<TextView> = ValueBinder<TextView> { view: TextView, k: String?, value: Any? ->
            if (BillUtils.isEmptyValue(value) && view.isClickable && view !is EditText) {
                view.text = "请选择"
            } else {
                view.text = value.toString()
            }
            Unit
        }
        @JvmField
        val CHECKBOX_BINDER: ValueBinder<CheckBox> =
                ValueBinder<CheckBox> { view: CheckBox, k: String?, newValue: Any? -> view.isChecked = CommonUtils.isTrue(newValue) }
    }
}
