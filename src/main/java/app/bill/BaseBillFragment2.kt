package app.bill

import adapters.BaseListAdapter
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseFragmentActivity
import com.fensatra.t1fxzyb.activity.GoodsSelectListActivity
import com.fensatra.t1fxzyb.activity.Goods_Edit_Detail
import entry.BillShownItem
import entry.ShowType
import fragments.OrderQueryFragment
import org.json.JSONArray
import unnamed.toIterable
import utils.BillUtils
import utils.CommonUtils
import utils.DialogUtils
import utils.ListParcelable
import utils.PreferenceHelper

/**
 * Goods lines page of a bill, the second page of each pair that BillView2 builds. The rows are the
 * bill's items at position [mode]; each row shows name, code, quantity and unit, and under them the
 * columns of [billShownItems], which come from the saved detail settings of the bill type or, when
 * none are saved, from the type's defaults that the subclass may change (isValid returns false then).
 */
abstract class BaseBillFragment2<P : MasterView> : BaseItemsFragment<AbstractBillItemRule, GoodsItem, P>(),
    BillListContract<GoodsItem, P> {

    /** The bill being edited: the presenter's bill state. */
    val billData: BaseBillInfo
        get() = summary

    val orderInfo: BaseBillInfo
        get() = summary

    /** Columns shown under each row. */
    val billShownItems: MutableList<BillShownItem> = mutableListOf()

    /** Rows in front of the first item; this list has none. */
    val headerCount: Int = 0

    private var pageEditable = true

    override val context2: Context?
        get() = context

    override fun createAdapter(): BaseListAdapter<AbstractBillItemRule> {
        return object : BaseListAdapter<AbstractBillItemRule>() {
            override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseListAdapter.ViewHolder<AbstractBillItemRule> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_bill_goods, parent, false)
                return ItemHolder(view, this@BaseBillFragment2)
            }
        }
    }

    /**
     * One goods row. titleView and valueView show the price line, extraInfoView holds the shown
     * columns.
     */
    class ItemHolder(view: View, private val fragment: BaseBillFragment2<*>) :
        BaseListAdapter.ViewHolder<AbstractBillItemRule>(view) {
        val contentView: View = view.findViewById(R.id.content)
        val indexView: TextView = view.findViewById(R.id.index)
        val nameView: TextView = view.findViewById(R.id.name)
        val codeView: TextView = view.findViewById(R.id.code)
        val quantityView: EditText = view.findViewById(R.id.quantity)
        val unitView: TextView = view.findViewById(R.id.unit)
        val defaultView: TextView = view.findViewById(R.id.quantityTitle)
        val menuButton: ImageButton = view.findViewById(R.id.menu)
        val extraInfoView: LinearLayout = view.findViewById(R.id.extraInfo)
        private val titleView: TextView = view.findViewById(R.id.title)
        private val valueView: TextView = view.findViewById(R.id.value)

        fun getTitleView(): TextView = titleView

        fun getValueView(): TextView = valueView

        override fun bind(adapter: BaseListAdapter<AbstractBillItemRule>, position: Int, item: AbstractBillItemRule) {
            fragment.bindItemView(this, adapter, position, item)
        }
    }

    /**
     * Binds one row. Subclasses add their own listeners after calling this.
     */
    open fun bindItemView(
        holder: ItemHolder, adapter: BaseListAdapter<AbstractBillItemRule>,
        position: Int, item: AbstractBillItemRule
    ) {
        holder.indexView.text = (position + 1).toString()
        bindTextView(holder.nameView, "名称", item)
        bindTextView(holder.codeView, "商品编码", item)
        bindTextView(holder.unitView, "单位名称", item)
        holder.quantityView.isEnabled = canEditItem(item)
        bindTextView(holder.quantityView, "数量", item)
        // A typed quantity prices the line again and refreshes the totals.
        item.setTextBinder("数量", ValueBinder { _, _, _ -> presenter.onItemChanged(item as GoodsItem, mode) })
        // The price line shows 单价 unless the subclass set another title before this call.
        if (holder.getTitleView().text.isNullOrEmpty()) {
            holder.getTitleView().text = "单价:"
        }
        bindTextView(holder.getValueView(), "单价", item)
        holder.extraInfoView.removeAllViews()
        billShownItems.forEach { shown ->
            val column = TextView(holder.extraInfoView.context)
            column.setPadding(0, 0, 24, 0)
            item.bindTextView(shown.key, column, ValueBinder { view, _, value ->
                view.text = BillUtils.concatAll(shown.title, ":", formatItemValue(this, shown, value))
            })
            holder.extraInfoView.addView(column)
        }
        holder.menuButton.visibility = if (isEditable()) View.VISIBLE else View.GONE
        holder.menuButton.setOnClickListener { createItemMenu(it, holder).show() }
        holder.contentView.setOnClickListener { onItemClick(holder.adapterPosition) }
    }

    /**
     * Binds one field of a line to a view, formatted as the matching detail column (or plainly).
     */
    fun bindTextView(view: TextView, key: String, item: AbstractBillItemRule) {
        item.bindTextView(key, view, StringTextBinder<TextView>(this, item, key))
    }

    /**
     * The text of a line value as it is shown: money, price and cost columns follow the amount
     * permission, numbers get the scale of their kind.
     */
    fun getDisplayValue(rule: AbstractBillItemRule, view: TextView, key: String, value: Any?): String {
        val shown = billShownItems.firstOrNull { it.key == key }
            ?: BillShownItem.SYSTEM_DETAIL_ITEMS.firstOrNull { it.key == key }
        return if (shown != null) formatItemValue(this, shown, value) else BillUtils.toStringOrEmpty(value)
    }

    /**
     * The row menu: unit and batch are chosen in the line editor (which applies the picked unit),
     * serial choice and removal of the line.
     */
    open fun createItemMenu(v: View, holder: RecyclerView.ViewHolder): PopupMenu {
        val menu = PopupMenu(requireContext(), v)
        menu.inflate(R.menu.menu_bill_goods_item)
        menu.setOnMenuItemClickListener { menuItem ->
            val item = adapter.getItem(holder.adapterPosition) ?: return@setOnMenuItemClickListener false
            when (menuItem.itemId) {
                R.id.action_unit, R.id.multi_unit, R.id.action_batch -> onItemClick(holder.adapterPosition)
                R.id.action_serial -> openSerialNumChoose(item, holder.adapterPosition)
                R.id.action_delete -> DialogUtils.showConfirmDialogFlag(context, "确认删除?", { _, _ ->
                    if (presenter.selectItem(item as GoodsItem, mode)) adapter.removeAt(holder.adapterPosition)
                }, null, false)
            }
            true
        }
        return menu
    }

    /**
     * A line's quantity may be typed while the page is editable, unless the line takes serial
     * numbers in this bill type (isActive): its quantity then comes from the serial choice. Orders
     * and requisitions (5, 6, 119) take no serials, so their quantities are typed.
     */
    fun canEditItem(item: AbstractBillItemRule): Boolean {
        return isEditable() && !item.isActive(billData.orderType)
    }

    fun openSerialNumChoose(item: AbstractBillItemRule, position: Int) {
        presenter.setItemValue(item, position)
        startToChoiceSerial(billData, item, mode)
    }

    /**
     * Opens the line editor on the tapped line; its result comes back with request code 0.
     */
    fun onItemClick(position: Int) {
        if (position < 0) return
        val bundle = billData.bundle
        bundle.putStringArray("showItems", BillShownItem.getBillShowDetails(requireContext(), billData).toTypedArray())
        bundle.putInt("fmPov", mode)
        bundle.putInt("nowposition", position)
        bundle.putBoolean("editAble", isEditable())
        bundle.putParcelable("goodslist", ListParcelable(adapter.getItems()))
        BillUtils.pendingBundle = bundle
        startActivityForResult(Intent(activity, Goods_Edit_Detail::class.java), 0)
    }

    /**
     * Opens the query of source bills of the given type; the chosen lines come back with request
     * code 0 and the type is kept as importBllType.
     */
    fun showImportBillDialog(type: Int) {
        val intent = Intent(context, BaseFragmentActivity::class.java)
        intent.putExtra("name", BillUtils.getBillTypeMap().entries.firstOrNull { it.value == type }?.key ?: "")
        intent.putExtra("id", type)
        billData.saveValue(null, "importBllType", type)
        intent.putExtra("billState", billData.stateCode)
        intent.putExtra("outstockid", billData.quantity)
        intent.putExtra("storeid", billData.index)
        intent.putExtra("outstock", billData.title)
        intent.putExtra("stock", billData.secondaryName)
        intent.putExtra("ordertypeid", billData.orderType)
        intent.putExtra("className", OrderQueryFragment::class.java.canonicalName)
        startActivityForResult(intent, 0)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.singleadd, R.id.multadd -> {
                if (!isEditable()) return
                val intent = Intent(activity, GoodsSelectListActivity::class.java)
                // The options travel through BillUtils.pendingBundle; only the card goes on the
                // intent.
                val bundle = billData.bundle
                bundle.putBoolean("single", view.id == R.id.singleadd)
                bundle.putInt("fmPov", mode)
                bundle.putInt("includestop", if (billData.orderType == 1002) 1 else 0)
                BillUtils.pendingBundle = bundle
                intent.putExtra("memcardno", billData.memberCardNo)
                startActivityForResult(intent, 0)
            }
            else -> super.onClick(view)
        }
    }

    /**
     * Reads the saved detail columns of the bill type ("bill_setting_detail", pairs of title and
     * shown flag). True only when a setting was saved; otherwise the list holds the type's default
     * columns, which the subclass may change.
     */
    override fun isValid(): Boolean {
        val saved = PreferenceHelper.getBookPreferences(requireContext(), billData.orderType)
            .getString("bill_setting_detail", "") ?: ""
        billShownItems.clear()
        if (saved.isNotEmpty()) {
            JSONArray(saved).toIterable<Any>().chunked(2)
                .filter { it.size > 1 && CommonUtils.isTrue(it[1]) }
                .mapNotNullTo(billShownItems) { pair ->
                    BillShownItem.SYSTEM_DETAIL_ITEMS.firstOrNull { it.title == pair[0] as String }?.copy()
                }
        } else {
            // Unsaved: the first eight detail items of the type, as its detail settings start,
            // less those the row shows itself.
            BillShownItem.getBillShowDetails(requireContext(), billData).take(8)
                .filter { it !in arrayOf("名称", "编码", "数量", "单位", "单价") }
                .mapNotNullTo(billShownItems) { title -> BillShownItem.SYSTEM_DETAIL_ITEMS.firstOrNull { it.title == title }?.copy() }
        }
        adapter.refresh()
        return saved.isNotEmpty()
    }

    override fun getKeys(): List<String> = billShownItems.map { it.title }

    override fun isEditable(): Boolean = pageEditable

    override fun setEnabled(enabled: Boolean) {
        pageEditable = enabled
        adapter.refresh()
    }

    override fun setReadOnly(readOnly: Boolean) {
        setEnabled(!readOnly)
    }

    override fun getShownItem(name: String): BillShownItem? = billShownItems.firstOrNull { it.key == name }

    /**
     * Scrolls to the line and shakes it, so a line found by a scan is seen.
     */
    override fun setFocusIndex(index: Int) {
        val listView = view?.findViewById<RecyclerView>(R.id.listView) ?: return
        listView.scrollToPosition(index + headerCount)
        listView.post(ShakeRunnable(this, index + headerCount))
    }

    override fun refresh2() {
        adapter.refresh()
    }

    companion object {
        /**
         * A value formatted as the column shows it; money-like columns show *** without the amount
         * permission.
         */
        @JvmStatic
        fun formatItemValue(fragment: BaseBillFragment2<*>, item: BillShownItem, value: Any?): String {
            val visible = fragment.isAmountVisible()
            return when (item.showType()) {
                ShowType.MONEY -> if (visible) CommonUtils.formatMoneyDefault(value) else "***"
                ShowType.PRICE -> if (visible) CommonUtils.formatMoneyScale(value, BillUtils.priceScale) else "***"
                ShowType.NUMBER -> CommonUtils.formatMoneyScale(value, BillUtils.scale)
                ShowType.DISCOUNT -> CommonUtils.formatMoneyScale(value, BillUtils.discountScale)
                ShowType.TAX -> CommonUtils.formatMoneyScale(value, BillUtils.discountScale)
                ShowType.INT -> CommonUtils.toInt(value).toString()
                else -> BillUtils.toStringOrEmpty(value)
            }
        }

        /**
         * A line may be animated and focused only while the page is attached and has its view.
         */
        @JvmStatic
        fun canAnimate(fragment: BaseBillFragment2<*>): Boolean = fragment.isAdded && fragment.view != null

        /**
         * Puts the focus on the quantity of the line, when the line is on screen.
         */
        @JvmStatic
        fun focusItemAt(fragment: BaseBillFragment2<*>, index: Int) {
            fragment.layoutManager.findViewByPosition(index - fragment.headerCount)
                ?.findViewById<View>(R.id.quantity)?.requestFocus()
        }
    }
}
