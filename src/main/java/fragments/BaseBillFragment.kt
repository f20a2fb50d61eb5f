/*
 * Shows a bill's fields as a grid of editable rows, each tied to a value kept by delegateItem
 * under the row's key or showKey. Subclasses supply the rows through getShowItems, the binding
 * helper, and calcContext for formulas. onViewCreated loads the rows, and the adapter picks a
 * holder from each row's view-type flag. Each holder sets its title, asks isEditable whether input
 * is allowed, and calls bindValue to format the value by ShowType and evaluate any show formula. A
 * click on a row stores it in pendingItem and runs handleClick to open a picker, and applyPick
 * later hands the picker's result back to that stored row.
 */
package fragments

import adapters.BaseListAdapter
import adapters.BaseListAdapter.ViewHolder
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.bill.BillValueProvider
import app.bill.BindingHelper
import app.bill.FormulaCalDelegate
import app.bill.OrderInfo
import app.bill.ValueBinder
import app.bill.startToDepart
import app.bill.startToPartner
import app.bill.startToStaff
import app.bill.startToStockChoice
import app.bill.startToTrayChoice
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BranchGroupChoice
import com.fensatra.t1fxzyb.activity.GoodsManage
import entry.BillShownItem
import entry.ClickType
import entry.ShowType
import entry.ViewType
import java.math.BigDecimal
import java.util.Calendar
import java.util.Date
import unnamed.ExpressionParser
import utils.BillUtils
import utils.CommonUtils
import utils.ConfigLoader
import utils.DialogUtils

/**
 * Subclasses must assign billData and delegateItem before any row is bound or clicked. Every
 * holder, isEditable and bindValue read these lateinit properties, and reading them unassigned
 * throws.
 */
abstract class BaseBillFragment<T : BindingHelper> : BaseRecyclerFragment<BillShownItem>() {
    protected lateinit var billData: OrderInfo
    protected lateinit var delegateItem: T
    /** The bill type's permissions and settings; formulas and subclasses read them by name. */
    protected val permission = ConfigLoader.ConfigMap()
    /**
     * While false, isEditable refuses PRICE and MONEY rows, and bindValue shows their values as
     * "***".
     */
    protected var amountVisible = false
    /**
     * Set just before handleClick runs, and read by applyPick. It is never cleared, so a later
     * result still goes to the last row that opened a picker.
     */
    protected var pendingItem: BillShownItem? = null
    /**
     * Rows whose recompute listeners are already registered. HashSet.add returns false for a row
     * already present, so bindValue registers listeners for each row at most once, however often
     * the row is rebound.
     */
    private val formulaBound = HashSet<BillShownItem>()

    /**
     * Rows in display order; onViewCreated adds them to the adapter once per view creation.
     */
    abstract fun getShowItems(): List<BillShownItem>
    /**
     * Source of variable values for both the authKey formulas in isEditable and the show formulas
     * in bindValue.
     */
    abstract val calcContext: BillValueProvider

    override fun createAdapter(): BaseListAdapter<BillShownItem> {
        return object : BaseListAdapter<BillShownItem>() {
            override fun getItemViewType(position: Int): Int {
                // The `!!` assumes the position is always inside the adapter's range.
                return getItemOrNull(position)!!.viewType().flag
            }

            override fun createItemViewHolder(
                parent: ViewGroup, viewType: Int
            ): ViewHolder<BillShownItem> {
                // Flags for Text, InputText, Image and Spinner each get their own holder; any
                // other flag falls through to the checkbox holder below.
                if (viewType == ViewType.Text.flag) {
                    return createTextHolder(parent.context)
                }

                if (viewType == ViewType.InputText.flag) {
                    return createInputHolder(parent.context)
                }

                if (viewType == ViewType.Image.flag) {
                    return createUnsupportedHolder(parent.context)
                }

                if (viewType == ViewType.Spinner.flag) {
                    return createSpinnerHolder(parent.context)
                }

                // The checkbox row is inflated without a parent. Its box is bound to showKey
                // through bindTextView with no custom formatter, and disabled when isEditable says
                // no.
                val view = View.inflate(this@BaseBillFragment.context, R.layout.item_goods_edit_checkbox, null)
                return object : ViewHolder<BillShownItem>(view) {
                    private val name: TextView = itemView.findViewById(R.id.name)
                    private val box: CheckBox = itemView.findViewById(R.id.value)

                    override fun bind(
                        adapter: BaseListAdapter<BillShownItem>, position: Int, item: BillShownItem
                    ) {
                        name.text = item.title
                        box.isEnabled = isEditable(item)
                        delegateItem.bindTextView(item.showKey, box)
                    }
                }
            }
        }
    }

    class UnsupportedHolder(context: Context, view: View) : ViewHolder<BillShownItem>(view) {
        override fun bind(adapter: BaseListAdapter<BillShownItem>, position: Int, item: BillShownItem) {
            TODO("not implemented")
        }

    }

    /**
     * Image rows get this holder, and it is inflated from the same layout as input rows.
     */
    open fun createUnsupportedHolder(context: Context): ViewHolder<BillShownItem> {
        val view = View.inflate(context, R.layout.item_goods_edit_input, null)
        return UnsupportedHolder(context, view)
    }

    open fun createInputHolder(context: Context): ViewHolder<BillShownItem> {
        val view = View.inflate(context, R.layout.item_goods_edit_input, null)
        return object : ViewHolder<BillShownItem>(view) {
            private val name: TextView = itemView.findViewById(R.id.name)
            private val value: EditText = itemView.findViewById(R.id.value)
            private val add: ImageView = itemView.findViewById(R.id.add)
            private val minus: ImageView = itemView.findViewById(R.id.minus)

            override fun bind(
                adapter: BaseListAdapter<BillShownItem>, position: Int, item: BillShownItem
            ) {
                name.text = item.title
                val isEnable = isEditable(item)
                // Focus is switched off, not just the enabled flag, so a read-only field cannot
                // take keyboard input. Bold text marks the editable fields.
                value.isFocusable = isEnable
                value.isFocusableInTouchMode = isEnable
                value.setTypeface(
                    if (isEnable)
                        Typeface.DEFAULT_BOLD
                    else
                        Typeface.DEFAULT
                )
                value.hint = "输入${item.title}信息"

                // The NUMBER bit is tested inside typeFlag, so a row carrying that bit among
                // others still gets the plus and minus steppers, but only while it is editable.
                if (CommonUtils.hasFlag(item.typeFlag.flag, ShowType.NUMBER.flag) && isEnable) {
                    add.visibility = View.VISIBLE
                    minus.visibility = View.VISIBLE
                    add.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.add))
                    add.setOnClickListener {
                        // A missing value counts as zero, so the first tap on an empty field
                        // writes 1 under item.key.
                        var qty = delegateItem.readValue(BigDecimal::class.java, null, item.key)
                        if (qty == null)
                            qty = BigDecimal.ZERO
                        delegateItem.writeValue(null, item.key, qty.add(BigDecimal.ONE))
                    }
                    minus.setOnClickListener {
                        var qty = delegateItem.readValue(BigDecimal::class.java, null, item.key)
                        if (qty == null)
                            qty = BigDecimal.ZERO
                        // Values above 1 drop by one, and anything else becomes zero, so the
                        // stepper never goes negative. For example, 3 becomes 2, 1.5 becomes 0.5,
                        // 1 becomes 0 and 0.4 becomes 0.
                        delegateItem.writeValue(
                            null,
                            item.key,
                            if (qty.toDouble() > 1) qty.minus(BigDecimal.ONE) else BigDecimal.ZERO
                        )
                    }
                } else if (item.isClickAble && isEnable) {
                    add.visibility = View.VISIBLE
                    minus.visibility = View.GONE
                    add.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.more))
                    add.setOnClickListener {
                        pendingItem = item
                        this@BaseBillFragment.handleClick(it, item)
                    }
                } else {
                    // Holders are recycled, so a row with no action must hide both buttons and
                    // drop the listener a previous row left behind.
                    add.visibility = View.GONE
                    minus.visibility = View.GONE
                    add.setOnClickListener(null)
                }
                // This runs last so that bindValue's input type and binder apply after the buttons
                // are set up.
                bindValue(value, item)
            }
        }
    }

    open fun createTextHolder(context: Context): ViewHolder<BillShownItem> {
        val view = View.inflate(context, R.layout.item_goods_edit_text, null)
        return object : ViewHolder<BillShownItem>(view) {
            private val name: TextView = itemView.findViewById(R.id.name)
            private val value: TextView = itemView.findViewById(R.id.value)
            private val add: ImageButton = itemView.findViewById(R.id.action)

            override fun bind(
                adapter: BaseListAdapter<BillShownItem>, position: Int, item: BillShownItem
            ) {
                name.text = item.title
                // A row opens a picker only if it is both clickable and editable. The else branch
                // resets every property set here, because a recycled holder may still carry a
                // clickable row's color, icon and listener.
                if (item.isClickAble && isEditable(item)) {
                    value.isEnabled = true
                    value.setTextColor(Color.BLACK)
                    value.setTypeface(Typeface.DEFAULT_BOLD)
                    value.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more, 0)
                    value.setOnClickListener {
                        pendingItem = item
                        this@BaseBillFragment.handleClick(it, item)
                    }
                } else {
                    value.setTypeface(Typeface.DEFAULT)
                    value.setTextColor(ContextCompat.getColor(requireContext(), R.color.bottom_normal))
                    value.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    value.setOnClickListener(null)
                    value.isClickable = false
                    value.isEnabled = false
                }
                // The action icon shows only where the row's binding sets it (a recycled row had it).
                add.visibility = View.GONE
                add.setOnClickListener(null)
                bindValue(value, item)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result that carries no extras, including a cancelled pick with null data, is dropped
        // here and never reaches applyPick.
        val bundle = data?.extras ?: return
        applyPick(requestCode, resultCode, bundle)
    }

    /** Hands a picker's result to the row that opened it. */
    fun applyPick(requestCode: Int, resultCode: Int, bundle: Bundle) {
        // The row's own onActivityResult decides what to write from the bundle. If no row has
        // opened a picker yet, nothing happens.
        pendingItem?.onActivityResult(billData, delegateItem, requestCode, resultCode, bundle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter.addAll(getShowItems())
    }

    override fun createLayoutManager(): LinearLayoutManager {
        // The grid has four columns. Image rows take one column each, so up to four sit on a line,
        // while every other row, and any position with no item, spans the full width. It can be
        // returned as a LinearLayoutManager because GridLayoutManager extends it.
        val layoutManager = GridLayoutManager(requireContext(), 4)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val item = adapter.getItemOrNull(position)
                return if (item == null)
                    layoutManager.spanCount
                else
                if (item.viewType() == ViewType.Image)
                    1
                else
                    layoutManager.spanCount
            }
        }
        return layoutManager
    }

    open fun isEditable(showItem: BillShownItem): Boolean {
        // A row with no authKey is always editable.
        if (showItem.authKey.isEmpty())
            return true
        // Otherwise the authKey formula must evaluate to true, and PRICE and MONEY rows also need
        // amountVisible. For example, a PRICE row whose formula is true is still read-only while
        // amountVisible is false.
        return (CommonUtils.isTrue(
            FormulaCalDelegate(
                showItem.authKey, "", delegateItem, calcContext, Any()
            ).calculate()
        ) && (!arrayOf(ShowType.PRICE, ShowType.MONEY).contains(showItem.showType()) || amountVisible))
    }

    /**
     * The spinner's entries come from bindSpinner, which subclasses override; this holder only
     * adds the selection listener.
     */
    open fun createSpinnerHolder(context: Context): ViewHolder<BillShownItem> {
        val view = View.inflate(context, R.layout.item_custom_spinner, null)
        return object : ViewHolder<BillShownItem>(view) {
            private val name: TextView = itemView.findViewById(R.id.name)
            private val spinner: Spinner = itemView.findViewById(R.id.spinner)
            private lateinit var boundItem: BillShownItem

            fun getSpinner(): Spinner {
                return spinner
            }

            override fun bind(
                adapter: BaseListAdapter<BillShownItem>,
                position: Int,
                item: BillShownItem
            ) {
                name.text = item.title
                boundItem = item
                bindSpinner(spinner, item)
                // The listener is attached only on the first bind of this spinner. It writes under
                // the item most recently bound to this holder.
                if (spinner.onItemSelectedListener == null)
                    spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            // The selected position, an Int index, is written, not the entry's
                            // text.
                            delegateItem.writeValue(spinner, boundItem.key, position)
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }
                    }
            }
        }
    }

    /**
     * Does nothing by default, so the spinner stays empty unless a subclass fills it.
     */
    open fun bindSpinner(spinner: Spinner, showItem: BillShownItem) {

    }

    open fun bindValue(value: TextView, showItem: BillShownItem) {
        // Each branch sets the keyboard type and attaches a formatter that delegateItem calls
        // whenever the value under showKey is shown.
        when (showItem.showType()) {
            // The value shows as "***" when amounts are hidden or the stored value is already
            // "***"; otherwise it is formatted as money.
            ShowType.MONEY -> {
                value.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                delegateItem.bindTextView(showItem.showKey, value, object : ValueBinder<TextView> {
                    override fun bind(view: TextView, key: String?, value: Any?) {
                        view.text =
                            if (amountVisible && value != "***") CommonUtils.formatMoneyDefault(value) else "***"
                    }
                })
            }

            // PRICE follows the same masking as MONEY but formats with BillUtils.scale.
            ShowType.PRICE -> {
                value.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                delegateItem.bindTextView(showItem.showKey, value, object : ValueBinder<TextView> {
                    override fun bind(view: TextView, key: String?, value: Any?) {
                        view.text =
                            if (amountVisible && value != "***") CommonUtils.formatMoneyScale(
                                value,
                                BillUtils.scale
                            ) else "***"
                    }
                })
            }

            // NUMBER, DISCOUNT and TAX are never masked; each is formatted with the BillUtils
            // scale named in its own branch.
            ShowType.NUMBER -> {
                value.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                delegateItem.bindTextView(showItem.showKey, value, object : ValueBinder<TextView> {
                    override fun bind(view: TextView, key: String?, value: Any?) {
                        view.text = CommonUtils.formatMoneyScale(value, BillUtils.priceScale)
                    }
                })
            }

            ShowType.DISCOUNT -> {
                value.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                delegateItem.bindTextView(showItem.showKey, value, object : ValueBinder<TextView> {
                    override fun bind(view: TextView, key: String?, value: Any?) {
                        view.text = CommonUtils.formatMoneyScale(value, BillUtils.amountScale)
                    }
                })
            }

            ShowType.TAX -> {
                value.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                delegateItem.bindTextView(showItem.showKey, value, object : ValueBinder<TextView> {
                    override fun bind(view: TextView, key: String?, value: Any?) {
                        view.text = CommonUtils.formatMoneyScale(value, BillUtils.discountScale)
                    }
                })
            }

            // Allows signed integer input. The value is shown with toString(), so a null value
            // appears as the text "null".
            ShowType.INT -> {
                value.inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
                delegateItem.bindTextView(showItem.showKey, value, object : ValueBinder<TextView> {
                    override fun bind(view: TextView, key: String?, value: Any?) {
                        view.text = value.toString()
                    }
                })
            }

            // A Date is formatted with BillUtils.dateFormat, and anything else, including the date
            // strings written by handleClick, is shown as-is.
            ShowType.DATA -> {
                value.inputType = InputType.TYPE_CLASS_TEXT
                delegateItem.bindTextView(showItem.showKey, value, object :
                    ValueBinder<TextView> {
                    override fun bind(
                        view: TextView,
                        key: String?,
                        value: Any?
                    ) {
                        view.text =
                            if (value is Date)
                                BillUtils.dateFormat.format(value)
                            else
                                value.toString()
                    }
                })
            }

            ShowType.NORMAL_TEXT -> {
                value.inputType = InputType.TYPE_CLASS_TEXT
                delegateItem.bindTextView(showItem.showKey, value)
            }

            else -> {}
        }
        // A row with a show formula has its result computed and written under showKey on every
        // bind.
        if (showItem.showFormula.length > 0) {
            val w1 = showItem.parser(
                delegateItem, calcContext, ""
            )
            delegateItem.writeValue(null, showItem.showKey, w1.calculate())
            // The recompute listeners are registered once per row, and only when the row's key is
            // not a variable of its own show formula and differs from showKey. The same recompute
            // is then registered after writes to item.key on both delegateItem and the parser w1,
            // so each one recalculates the formula and writes the result under showKey.
            if (showItem.key !in ExpressionParser<Any>(showItem.showFormula, calcContext).getVariables()
                && showItem.key != showItem.showKey && formulaBound.add(showItem)
            ) {
                delegateItem.addAfter<Any>(showItem.key) { _, _ ->
                    delegateItem.writeValue(
                        null, showItem.showKey, showItem.parser(
                            delegateItem, calcContext, ""
                        ).calculate()
                    )
                }
                w1.addAfter<Any>(showItem.key) { _, _ ->
                    delegateItem.writeValue(
                        null, showItem.showKey, showItem.parser(
                            delegateItem, calcContext, ""
                        ).calculate()
                    )
                }
            }
        }
    }

    open fun handleClick(view: View, showItem: BillShownItem) {
        // The route is chosen by the row's click type. The pickers started below return through
        // onActivityResult to pendingItem, but a date is written here directly.
        when (showItem.clickType()) {
            ClickType.DATE -> {
                DialogUtils.showDatePickerDialog(context,
                    "请选择${showItem.title}",
                    object : DialogUtils.OnDateSelected {
                        override fun onDateSelected(
                            calendar: Calendar
                        ) {
                            // The date is stored as a formatted string under key, not as a Date.
                            delegateItem.writeValue(
                                view,
                                showItem.key,
                                BillUtils.dateFormat.format(calendar.time)
                            )
                        }
                    })
            }

            ClickType.GOODS -> {
                // Opens goods management in choice mode with request code 0.
                val intent = Intent(context, GoodsManage::class.java)
                intent.putExtra("choiceMode", true)
                startActivityForResult(intent, 0)
            }

            ClickType.PARTNER -> {
                startToPartner(billData, 0)
            }

            ClickType.DEPART -> {
                startToDepart(billData)
            }

            ClickType.STAFF -> {
                startToStaff(false)
            }

            ClickType.ORGANIZED -> {
                // Opens branch-group choice with request code 0, passing a fixed call number and a
                // title.
                val intent = Intent(context, BranchGroupChoice::class.java)
                intent.putExtra("callno", 142)
                intent.putExtra("title", "机构选择列表")
                startActivityForResult(intent, 0)
            }

            ClickType.STOCK -> {
                // An orderType of 7 passes 0x2; any other order type passes 0x1.
                startToStockChoice(billData, if (billData.orderType == 7) 0x2 else 0x1)
            }

            ClickType.TRAY -> {
                startToTrayChoice(0, 0)
            }

            else -> TODO()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
