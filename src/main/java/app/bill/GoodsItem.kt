/*
 * Wraps one goods line of a bill as a map, with each column exposed as a property stored under its
 * own name. applyPriceMap loads a fetched price into the line. bindBillFields then registers input
 * intercepts, validators and text binders, and links FormulaCalDelegate rules so that quantity,
 * price, discount, tax and cost columns recompute each other. resetIfBlank runs after price loads
 * and after bound edits. It clears quantity and serials when CommonUtils.checkNumberLimitDefault
 * holds for either amount, then hands the line to the host through notifyListener.
 */
package app.bill

import utils.DialogUtils
import android.content.Context
import android.widget.TextView
import java.math.BigDecimal
import java.util.HashMap
import utils.BillUtils
import utils.CommonUtils
import utils.ConfigLoader
class GoodsItem : AbstractBillItemRule {

    constructor(map: MutableMap<String, Any>) : super(map)
    /**
     * The copy is built from a new HashMap of this item's entries, so adding or removing keys in
     * the copy leaves the source map unchanged.
     */
    constructor(item: GoodsItem) : this(HashMap(item))

    override fun equals(other: Any?): Boolean {
        // A Map argument is wrapped as a GoodsItem so a raw row map can be compared with a line;
        // any other type yields null and compares unequal.
        val rhs = when (other) {
            is GoodsItem -> other
            is Map<*, *> -> {
                @Suppress("UNCHECKED_CAST")
                GoodsItem(other as MutableMap<String, Any>)
            }

            else -> null
        }
        // Two lines are equal when goods, saved line id, warehouse and unit ids match; price,
        // quantity and every other column are ignored.
        if (rhs is GoodsItem &&
            this.商品ID == rhs.商品ID &&
            this.ListID == rhs.ListID &&
            this.仓库ID == rhs.仓库ID &&
            this.单位ID == rhs.单位ID
        ) {
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        // Every GoodsItem returns the same hash, which stays consistent with equals even after the
        // compared id columns are reassigned.
        return GoodsItem::class.java.hashCode()
    }

    fun applyPriceMap(context: Context?, price: Map<String, String>, billType: Int) {
        // Price, tax rate and discount are rounded to the BillUtils scales before being stored as
        // doubles.
        this.单价 = CommonUtils.parse(price["单价"], BillUtils.priceScale).toDouble()
        this.税率 = CommonUtils.parse(price["税率"], BillUtils.discountScale).toDouble()
        this.折扣 = CommonUtils.parse(price["折扣"], BillUtils.discountScale).toDouble()
        this.特价 = BillUtils.toStringOrEmpty(price["特价"])
        // Bill type 5 derives cost per base unit from the discounted price, e.g. 折后单价 12 with 换算率
        // 6 gives 成本价 2. Types 0 and 3 leave cost untouched; all other types take the map's 成本价,
        // or 0 for a batch-gift line.
        if (billType == 5) {
            this.成本价 = this.折后单价 / this.换算率
        } else if (billType !in intArrayOf(0, 3)) {
            this.成本价 = if (this.批次赠送标识)
                0.0
            else
                CommonUtils.parse(
                    price["成本价"],
                    BillUtils.priceScale
                ).toDouble()
        }
        // The numeric setting keyed by bill type names a remark column; a value of 2 on bill type
        // 0 or 1 writes the price's 取价类型 into 备注2, and a missing type writes an empty string.
        val column: Int = CommonUtils.toBigDecimal(
            ConfigLoader.getNumericValues()["将进货单、销售单的价格提取来源存入到$billType"]
        ).toInt()
        if (column > 0 && (billType == 1 || billType == 0)) {
            this["备注$column"] = price["取价类型"] ?: ""
        }
        this.resetIfBlank(context)
    }

    fun resetIfBlank(context: Context?) {
        // When CommonUtils.checkNumberLimitDefault holds for the formatted 金额 or 折后金额, quantity and serials are
        // cleared.
        if ((CommonUtils.checkNumberLimitDefault(CommonUtils.formatMoneyDefault(this.金额), context, context != null)) ||
            (CommonUtils.checkNumberLimitDefault(CommonUtils.formatMoneyDefault(this.折后金额), context, context != null))
        ) {
            this.数量 = 0.0
            this.序列号 = ""
        }
        // Without a context the host is not told to save the line.
        if (context != null) {
            this.notifyListener()
        }
    }

    fun bindBillFields(context: Context, maxDiscount: Double, billData: BaseBillInfo, permission: Map<String, Boolean>) {
        // Hooks from any earlier binding are cleared before new ones are registered.
        this.clearHooks()
        val billType = billData.orderType
        // A missing per-bill-type minimum discount falls back to 0.0.
        val minDiscount = (ConfigLoader.getNumericValues()["允许修改折扣$billType"] as Double?) ?: 0.0
        if (isActive(billType)) {
            // The serial-to-quantity link is registered only when isActive holds for this bill
            // type.
            addAfter("序列号") { _, n: String ->
                val count = BillUtils.countSerials(n)
                // Quantity grows to match the serial count. When isExclusive holds,
                // it always follows the serial count, including downward.
                if (count > this.数量 || isExclusive(billType)) {
                    this.数量 = count.toDouble()
                }
            }
        }
        // The intercept's return value becomes the stored quantity. With 3 serials, typing 2 shows
        // a dialog and keeps 3, except on bill type 1002, which accepts the lower figure.
        setIntercept<Any?>("数量") { _, n ->
            var count = BillUtils.countSerials(this.序列号).toDouble()
            if (count > CommonUtils.parse(n, BillUtils.scale).toDouble() && billType != 1002) {
                DialogUtils.showMessageDialog(context, "输入数量低于序列号数量")
            } else {
                // Status 2048 is set on the bill only when the typed quantity is accepted.
                billData.setStatus(2048)
                count = CommonUtils.parse(n, BillUtils.scale).toDouble()
            }
            count
        }
        setIntercept<Any?>("单价") { _, n ->
            billData.setStatus(2048)
            CommonUtils.parse(n, BillUtils.priceScale).toDouble()
        }
        setIntercept<Any?>("税率") { _, n ->
            billData.setStatus(2048)
            CommonUtils.parse(n, BillUtils.discountScale).toDouble()
        }
        // The range check applies only to a positive raw input. With limits 50–100, typing 40
        // shows the lower-bound toast and keeps the old discount, or 100.0 when there was none;
        // typing 0 is stored unchecked.
        setIntercept<Any?>("折扣") { old, n ->
            billData.setStatus(2048)
            val discount = CommonUtils.parse(n, BillUtils.discountScale).toDouble()
            if (CommonUtils.toBigDecimal(n).toDouble() > 0 && (discount > maxDiscount || discount < minDiscount)) {
                showDiscountError(context, minDiscount to maxDiscount, discount > maxDiscount)
                old ?: 100.0
            } else {
                discount
            }
        }
        setIntercept<Any?>("金额") { _, n ->
            billData.setStatus(2048)
            CommonUtils.parse(n, BillUtils.amountScale).toDouble()
        }
        // Formulas read their operands through this provider as BigDecimal values from the line's
        // own map; the index argument is ignored.
        val source = object : BillValueProvider {
            @Suppress("UNCHECKED_CAST")
            override fun <T> getValue(key: String, index: Int): T? {
                return readValue(BigDecimal::class.java, null, key) as? T
            }
        }
        // Editing the price through its view tags the configured remark column as 手工录入, using the
        // same bill-type setting as applyPriceMap.
        setTextBinder("单价", object : ValueBinder<TextView> {
            override fun bind(view: TextView, field: String?, n: Any?) {
                val column = CommonUtils.toBigDecimal(
                    ConfigLoader.getNumericValues()["将进货单、销售单的价格提取来源存入到$billType"]
                ).toInt()
                if (column > 0 && (billType == 1 || billType == 0)) {
                    writeValue(null, "备注$column", "手工录入")
                }
            }
        })
        // When the permission is set, editing a discounted or taxed value back-solves the
        // discount; otherwise it back-solves the unit price.
        val solveDiscount =
            permission["录入单据时，折后金额改变后自动反算折扣（不勾选此项，则自动反算单价）"] == true
        val zero: BigDecimal = BigDecimal.ZERO
        // The chain runs 金额 = 单价×数量, 折后单价 = 单价×折扣/100, 折后金额 = 折后单价×数量, 含税单价 = 折后单价×(100+税率)/100
        // and 含税金额 = 含税单价×数量. For example, 10, 90%, 3 pieces and 13% give 9, 27, 10.17 and 30.51.
        val amount = FormulaCalDelegate("[单价]*[数量]", "金额", this, source, zero)
        amount.bindAll()
        // 金额 always passes false, so an edited gross amount back-solves the price, never the
        // discount.
        bindFormula(context, maxDiscount, minDiscount, "金额", BillUtils.amountScale, false, amount)
        val discountedPrice = FormulaCalDelegate("[单价]*[折扣]/100", "折后单价", this, source, zero)
        discountedPrice.bindAll()
        bindFormula(context, maxDiscount, minDiscount, "折后单价", BillUtils.priceScale, solveDiscount, discountedPrice)
        val discountedAmount = FormulaCalDelegate("[折后单价]*[数量]", "折后金额", this, source, zero)
        discountedAmount.bindAll()
        // Each bindFormula call receives the rules from 折后单价 up to the edited column, so evaluate
        // can walk back from that column to 单价 or 折扣.
        bindFormula(
            context, maxDiscount, minDiscount, "折后金额", BillUtils.amountScale, solveDiscount,
            discountedPrice, discountedAmount
        )
        val taxedPrice = FormulaCalDelegate("[折后单价]*(100+[税率])/100", "含税单价", this, source, zero)
        taxedPrice.bindAll()
        bindFormula(
            context, maxDiscount, minDiscount, "含税单价", BillUtils.priceScale, solveDiscount,
            discountedPrice, taxedPrice
        )
        val taxedAmount = FormulaCalDelegate("[含税单价]*[数量]", "含税金额", this, source, zero)
        taxedAmount.bindAll()
        bindFormula(
            context, maxDiscount, minDiscount, "含税金额", BillUtils.amountScale, solveDiscount,
            discountedPrice, taxedPrice, taxedAmount
        )
        setIntercept<Any?>("成本金额") { _, n -> CommonUtils.parse(n, BillUtils.amountScale).toDouble() }
        // Cost rules are bound last, after the price chain they read from.
        bindCost(context, billType, source)
    }

    // Walks the formula chain backwards from the last rule, feeding each back-solved value into the previous rule,
    // until a rule yields the requested key.
    private fun evaluate(value: BigDecimal, key: String, vararg rules: FormulaCalDelegate<BigDecimal>): BigDecimal {
        // Each intermediate back-solved value is rounded to the price scale before feeding the
        // earlier rule. The first rule whose evaluateInt gives 1 for the key returns the answer
        // directly.
        var current = value
        for ((idx, rule) in rules.withIndex().reversed()) {
            if (rule.evaluateInt(key) == 1) {
                return rule.evaluateWith(current, key)
            }
            current = BigDecimal(
                CommonUtils.formatMoneyScale(
                    rule.evaluateWith(current, rules[idx - 1].getKey2()),
                    BillUtils.priceScale
                )
            )
        }
        // Reached only if no rule in the chain reports the key.
        throw IllegalArgumentException("$key not founded")
    }

    private fun bindFormula(
        context: Context,
        maxDiscount: Double,
        minDiscount: Double,
        key: String,
        scale: Int,
        solveDiscount: Boolean,
        vararg rules: FormulaCalDelegate<BigDecimal>
    ) {
        // The validator is only registered when the discount is back-solved. It rejects input that
        // is non-empty and not a decimal, or whose implied discount is finite but outside the
        // range; a toast is shown for positive out-of-range input.
        if (solveDiscount) {
            regBeforeJudge<Any>(key) { _, n ->
                val discount = evaluate(CommonUtils.parse(n, scale), "折扣", *rules).toDouble()
                if (CommonUtils.toBigDecimal(n).toDouble() > 0 && (discount > maxDiscount || discount < minDiscount)) {
                    showDiscountError(context, minDiscount to maxDiscount, discount > maxDiscount)
                }
                (n.toString().isEmpty() || CommonUtils.isDecimal(n)) &&
                    (!discount.isFinite() || discount >= minDiscount && discount <= maxDiscount)
            }
        }
        // Input is parsed at this column's own scale: amount scale for totals, price scale for
        // unit prices.
        setIntercept<Any?>(key) { _, n -> CommonUtils.parse(n, scale).toDouble() }
        setTextBinder(key, object : ValueBinder<TextView> {
            override fun bind(view: TextView, field: String?, n: Any?) {
                if (solveDiscount) {
                    val discount = CommonUtils.formatMoneyScale(
                        evaluate(CommonUtils.parse(n, scale), "折扣", *rules),
                        BillUtils.discountScale
                    ).toDouble()
                    // A back-solved discount of zero or below is not written, which leaves the
                    // current discount in place.
                    if (discount > 0) {
                        this@GoodsItem.折扣 = discount
                    }
                } else {
                    val oldPrice = this@GoodsItem.单价
                    val price = CommonUtils.formatMoneyScale(
                        evaluate(CommonUtils.parse(n, scale), "单价", *rules),
                        BillUtils.priceScale
                    ).toDouble()
                    // The price is written only when it differs after rounding, which avoids a
                    // redundant write for an unchanged value.
                    if (oldPrice != price) {
                        this@GoodsItem.单价 = price
                    }
                }
                // A non-null context is always passed here, so every bound edit also reaches
                // notifyListener.
                this@GoodsItem.resetIfBlank(context)
            }
        })
    }

    private fun bindCost(context: Context, billType: Int, source: BillValueProvider) {
        val zero: BigDecimal = BigDecimal.ZERO
        // Default cost total is cost per base unit × quantity × conversion rate, e.g. 2 × 3 × 6 =
        // 36.
        val costAmount = FormulaCalDelegate("[成本价]*[数量]*[换算率]", "成本金额", this, source, zero)
        if (billType == 5) {
            // On type 5 the cost price follows the discounted price per base unit, scaled by (1 −
            // 商品属性): with 单价 12, 折扣 100, 换算率 6 it is 2 when 商品属性 is 0 and 0 when it is 1.
            FormulaCalDelegate("[单价]*[折扣]/100/[换算率]*(1-[商品属性])", "成本价", this, source, zero).bindAll()
            costAmount.bindAll()
        } else if (billType == 151) {
            FormulaCalDelegate("[折后单价]*(1-[商品属性])", "成本价", this, source, zero).bindAll()
            costAmount.bindAll()
        } else if (billType in intArrayOf(0, 3)) {
            setIntercept<Any?>("成本价") { old, _ -> old }
            FormulaCalDelegate(
                "([折后金额]+[应计成本费用]-[运费税金])*(1-[商品属性])",
                "成本金额", this, source, zero
            ).bindAll()
            FormulaCalDelegate(
                "[成本金额]/[数量]/[换算率]*(1-[商品属性])",
                "成本价", this, source, zero
            ).bindAll()
            setIntercept<Any?>("应计成本费用") { old, n ->
                if (!(CommonUtils.toBigDecimal(n).toDouble() >= this.运费税金)) {
                    DialogUtils.showMessageDialog(context, "应计成本费用不能低于运费税金")
                    old ?: 0.0
                } else {
                    CommonUtils.toBigDecimal(n).toDouble()
                }
            }
            // Together with the previous intercept this keeps 运费税金 ≤ 应计成本费用 from whichever side is
            // edited.
            setIntercept<Any?>("运费税金") { old, n ->
                if (!(CommonUtils.toBigDecimal(n).toDouble() <= this.应计成本费用)) {
                    DialogUtils.showMessageDialog(context, "运费税金不能大于应计成本费用")
                    old ?: 0.0
                } else {
                    CommonUtils.toBigDecimal(n).toDouble()
                }
            }
        } else {
            costAmount.bindAll()
        }
    }

    private fun showDiscountError(context: Context, range: Pair<Double, Double>, isUpper: Boolean) {
        // Only the violated bound is shown: the maximum when isUpper is true, otherwise the
        // minimum.
        DialogUtils.showToast(
            context,
            if (isUpper) {
                BillUtils.concatAll("折扣不得大于", range.second)
            } else {
                BillUtils.concatAll("折扣不得低于", range.first)
            }
        )
    }

    fun notifyListener() {
        // The line's pos is passed as text; nothing is saved while the line has no host.
        hostOrNull?.saveGoods(this, pos.toString())
    }

    // Each field is kept in the item's map under the property's name.
    var 可用数量: Double by this
    var 库存数量: Double by this
    val 商品ID: Int by this
    val 名称: String by this
    val 商品编码: String by this
    val 规格: String by this
    val 型号: String by this
    var 条码: String by this
    val 成本算法: String by this
    val 保质期: String by this
    val 产地: String by this
    var 税率: Double by this
    var 成本价: Double by this
    var 特价: String by this
    val 批次: String by this
    var 备注1: String by this
    var 赠品: Boolean by this
    var 仓库ID: Int by this
    var 仓库名称: String by this
    var ListID: Int by this
    var 单位ID: Int by this
    var 单位名称: String by this
    var 换算率: Double by this
    var 批号: String by this
    var 出厂日期: String by this
    var 保质期截止日期: String by this
    var 单价: Double by this
    var 数量: Double by this
    var 金额: Double by this
    var 折扣: Double by this
    var 折后单价: Double by this
    var 折后金额: Double by this
    var 成本金额: Double by this
    var 第二计量单位ID: Int by this
    var 第二计量单位: String by this
    var 第二换算率: Double by this
    var 第二计量数量: Double by this
    var Units: List<Triple<Int, Double, String>> by this
    var notes: String by this
    var pos: Int by this
    var 序列号: String by this
    var List_ID: Int by this
    var Bill_ID: Int by this
    var 货位名称: String by this
    var 货位ID: Int by this
    var 货位名称1: String by this
    var 货位ID1: Int by this
    var 保质期单位: String by this
    var 批次单据编号_ID: Int by this
    var 批次单据编号_Code: String by this
    var 源单据编号: String by this
    var 含税单价: Double by this
    var 含税金额: Double by this
    var 备注2: String by this
    var 备注3: String by this
    var 序列号管理ID: Int by this
    var 验货数量: Double by this
    var inTray: Boolean by this
    var outTray: Boolean by this
    val 批号及保质期管理: Boolean by this
    var 应计成本费用: Double by this
    var 运费税金: Double by this
    val 商品属性: Int by this
    /**
     * Set to true, this makes applyPriceMap store a zero cost price on bill types other than 0, 3
     * and 5.
     */
    var 批次赠送标识: Boolean by this

    // BillItemRule reads and writes the line's own columns.
    override val label: String get() = 出厂日期
    override val isGift: Boolean get() = 赠品
    override val isEnabled: Boolean get() = inTray
    override val unitName: String get() = 批次
    override val rate: Double get() = 税率
    override val mode: String get() = 成本算法
    override val tiers: List<Triple<Int, Double, String>> get() = Units
    override fun setTiers(value: List<Triple<Int, Double, String>>) {
        Units = value
    }
    override val limits: Int get() = 批次单据编号_ID
    override val taxable: Boolean get() = outTray
    override val code: String get() = 仓库名称
    override val category: String get() = 商品编码
    override val name: String get() = 批号
    override val seq: Int get() = 仓库ID
    override val unit: String get() = 单位名称
    /**
     * quantity, unitPrice and discount, together with setTiers, are the interface members that
     * write back into the map; the rest only read.
     */
    override var quantity: Double
        get() = 数量
        set(value) { 数量 = value }
    override var unitPrice: Double
        get() = 单价
        set(value) { 单价 = value }
    override var discount: Double
        get() = 折扣
        set(value) { 折扣 = value }
    override val precision: Int get() = 单位ID
    override val source: String get() = 序列号
    override val weight: Double get() = 可用数量
    override val costMode: Int get() = 序列号管理ID
    override val isWeighted: Boolean get() = 批号及保质期管理
    override val status: Int get() = 货位ID
    override val totalPrice: Double get() = 含税金额
    override val subtotal: Double get() = 折后金额
    override val amount: Double get() = 成本价
    override val typeCode: Int get() = 商品ID
    override val groupIndex: Int get() = pos
    override val remark: String get() = 名称

    // Names the presenters and pages use for the line's columns.
    var availableQty: Double
        get() = 可用数量
        set(value) { 可用数量 = value }
    var locationName: String
        get() = 货位名称
        set(value) { 货位名称 = value }
    var locationId: Int
        get() = 货位ID
        set(value) { 货位ID = value }
    var locationName1: String
        get() = 货位名称1
        set(value) { 货位名称1 = value }
    var locationId1: Int
        get() = 货位ID1
        set(value) { 货位ID1 = value }
    var serialNo: String
        get() = 序列号
        set(value) { 序列号 = value }
    /** The saved line id (ListID); negative marks a saved line that is being deleted. */
    var listId: Int
        get() = ListID
        set(value) { ListID = value }
    /**
     * Returns the same ListID as listId, without a setter.
     */
    val limit: Int get() = ListID
    /** The source bill's line (List_ID) and bill (Bill_ID) of an imported line. */
    val order: Int get() = List_ID
    val billId: Int get() = Bill_ID
    val referenceNo: String get() = 源单据编号
    val expiryDate: String get() = 保质期截止日期
    val total: Double get() = 数量
    val batchDocId: Int get() = 批次单据编号_ID

    override fun describeContents(): Int {
        // 0 reports no special contents, such as file descriptors, as Parcelable defines for this
        // method.
        return 0
    }
}
