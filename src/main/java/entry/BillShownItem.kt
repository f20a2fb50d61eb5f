/*
 * Describes how each bill field is shown, edited and picked, both for header fields and for
 * goods-detail columns, and writes picker results back into the bill. SYSTEM_MAIN_ITEMS and
 * SYSTEM_DETAIL_ITEMS are the built-in tables, and getBillShowDetails chooses which detail column
 * titles a given order displays. Each item's typeFlag bitmask is decoded into ViewType, ShowType
 * and ClickType constants. parser lazily builds one formula delegate for the item.
 * onActivityResult routes a selection page's bundle through BindingHelper into the item's key and
 * showKey fields. Parcel and JSON round-trips both carry key, title, showKey, the flag bits and
 * showFormula in that fixed order.
 */
package entry

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.bill.BillValueProvider
import app.bill.BindingHelper
import app.bill.FormulaCalDelegate
import app.bill.OrderInfo
import com.fensatra.light.R
import com.fensatra.goods.AppConfig
import utils.CommonUtils.hasFlag
import org.json.JSONArray
import unnamed.getLongOrZero
import unnamed.getStringOrEmpty
import utils.CommonUtils
import utils.ConfigLoader
import utils.ListParcelable
import utils.MapParcelable

/**
 * In each item, key names the bill field holding the stored value (often an ID), showKey names the
 * field whose text is displayed, and title is the label. typeFlag combines a ViewType with an
 * optional ShowType and ClickType. A non-empty showFormula computes the shown value from bracketed
 * field names. authKey holds a bracketed boolean expression. It is never written to parcels or
 * JSON, and equals ignores it.
 */
data class BillShownItem(val key:String, val title:String, val showKey:String,
                         val typeFlag: Flag, val showFormula: String = "",
                         val authKey: String = "") : Parcelable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<BillShownItem> = object : Parcelable.Creator<BillShownItem> {
            override fun createFromParcel(source: Parcel): BillShownItem = BillShownItem(source)

            override fun newArray(size: Int): Array<BillShownItem?> = arrayOfNulls(size)
        }

        /**
         * Several entries share a key and differ only by title and formula: 单价, 金额 and 货位ID each
         * appear more than once, so a key alone does not identify a column. For example, 零售价 reads
         * the same 单价 field as the editable price entry, but its formula shows '***' when [商品零售价]
         * is false. The title strings are what getBillShowDetails adds and removes.
         */
        @JvmField val SYSTEM_DETAIL_ITEMS =
            arrayOf(
                BillShownItem("名称","名称","名称", ViewType.Text + ShowType.NORMAL_TEXT),
                BillShownItem("商品编码","编码", "商品编码", ViewType.Text + ShowType.NORMAL_TEXT),
                BillShownItem("数量", "数量", "数量", ViewType.InputText + ShowType.NUMBER, authKey = "[允许修改数量]"),
                BillShownItem(
                    "单位ID", "单位", "单位名称",
                    ViewType.Text + ShowType.NORMAL_TEXT + ClickType.UNIT, authKey = "[允许修改单位]"
                ),
                BillShownItem("单价", "单价", "单价", ViewType.InputText + ShowType.PRICE + ClickType.PRICE
                    , authKey = "[允许修改单据单价]"),
                BillShownItem("单价", "零售价", "零售单价", ViewType.Text + ShowType.PRICE,
                    "if([商品零售价]) { [单价] } else {'***'}"),
                BillShownItem("金额", "金额","金额", ViewType.Text + ShowType.MONEY),
                BillShownItem("金额", "零售金额","零售金额", ViewType.Text + ShowType.MONEY,
                    "if([商品零售价]) { [金额] } else {'***'}"),
                BillShownItem("规格", "规格", "规格", ViewType.Text + ShowType.NORMAL_TEXT),
                BillShownItem("型号", "型号", "型号", ViewType.Text + ShowType.NORMAL_TEXT),
                BillShownItem("仓库ID", "仓库", "仓库名称",
                    ViewType.Text + ShowType.NORMAL_TEXT + ClickType.STOCK,
                    "if([仓库ID]>0) {[仓库名称]} else if([outstockid]>0)  {[outstock] }else {[stock]}"),
                BillShownItem("货位ID", "货位", "货位名称", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.TRAY),
                BillShownItem("货位ID1", "货位(入)", "货位名称1", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.TRAY),
                BillShownItem("货位ID", "货位(出)", "货位名称", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.TRAY),
                BillShownItem("折扣", "折扣", "折扣", ViewType.InputText + ShowType.DISCOUNT, authKey = "[允许修改折扣]"),
                BillShownItem("折后单价", "折后单价", "折后单价", ViewType.InputText + ShowType.PRICE, authKey = "[允许修改折后单价]"),
                BillShownItem("折后金额", "折后金额", "折后金额", ViewType.InputText + ShowType.MONEY, authKey = "[允许修改折后金额]"),
                BillShownItem("税率", "税率", "税率", ViewType.InputText + ShowType.TAX, authKey = "[允许修改税率]"),
                BillShownItem("含税单价", "含税单价", "含税单价", ViewType.InputText + ShowType.PRICE, authKey = "[允许修改含税单价]"),
                BillShownItem("含税金额", "含税金额", "含税金额", ViewType.InputText + ShowType.MONEY, authKey = "[允许修改含税金额]"),
                BillShownItem("应计成本费用", "应计成本费用", "应计成本费用", ViewType.InputText + ShowType.MONEY,
                    authKey = "(![选赠品时将单价和金额清零]||![赠品])&&![商品属性]&&[允许修改应计成本费用]&&[查看成本权限]&&[查看金额权限]"),
                BillShownItem("运费税金", "运费税金", "运费税金", ViewType.InputText + ShowType.MONEY,
                    authKey = "(![选赠品时将单价和金额清零]||![赠品])&&![商品属性]&&[允许修改运费税金]&&[查看成本权限]&&[查看金额权限]"),
                BillShownItem("库存数量", "库存数量", "库存数量", ViewType.Text + ShowType.NUMBER),
                BillShownItem("可用数量", "可用数量", "可用数量", ViewType.Text + ShowType.NUMBER),
                BillShownItem("条码", "条码", "条码", ViewType.Text + ShowType.NORMAL_TEXT),
                BillShownItem("notes", "备注", "notes", ViewType.InputText + ShowType.NORMAL_TEXT),
                BillShownItem("批号", "批号", "批号", ViewType.InputText + ShowType.NORMAL_TEXT),
                BillShownItem("出厂日期", "出厂日期", "出厂日期", ViewType.Text + ShowType.DATA + ClickType.DATE),
                BillShownItem("保质期截止日期", "截止日期", "保质期截止日期",
                    ViewType.Text + ShowType.DATA + ClickType.DATE),
                BillShownItem("批次单据编号", "批次单据编号", "批次单据编号", ViewType.Text + ShowType.NORMAL_TEXT),
                BillShownItem(
                    "成本价", "成本价", "显示成本",
                    ViewType.Text + ShowType.PRICE,
                    "if([查看成本权限]&&[查看金额权限]) {[成本金额]/[数量]} else { '***' }"),
                BillShownItem("保质期", "保质期", "显示保质期", ViewType.Text + ShowType.NORMAL_TEXT, "[保质期]+[保质期单位]"),
                BillShownItem(
                    "成本金额", "成本金额", "显示成本金额", ViewType.Text + ShowType.MONEY,
                    "if([查看成本权限]&&[查看金额权限]) { [成本金额] } else {'***'}"),
                BillShownItem("赠品", "赠品", "赠品", ViewType.CheckedBox.toFlag()),
                BillShownItem("批次赠送标识", "库存赠品", "批次赠送标识", ViewType.CheckedBox.toFlag()),
                BillShownItem("备注1", "备注1", "备注1", ViewType.InputText + ShowType.NORMAL_TEXT),
                BillShownItem("备注2", "备注2", "备注2", ViewType.InputText + ShowType.NORMAL_TEXT),
                BillShownItem("备注3", "备注3", "备注3", ViewType.InputText + ShowType.NORMAL_TEXT),
                BillShownItem("序列号", "序列号", "序列号", ViewType.Text + ShowType.NORMAL_TEXT + ClickType.SERIAL),
                BillShownItem("源单据编号", "源单据编号","源单据编号", ViewType.Text + ShowType.NORMAL_TEXT),
            )

        /**
         * key is the stored field, usually an ID, and showKey is the field holding its display
         * name. The keys arrivedate, accountid and paymoney each appear twice, with a receipt
         * title and a payment title pointing at the same fields.
         */
        @JvmField val SYSTEM_MAIN_ITEMS =
            arrayOf(
                BillShownItem("orderdate","单据日期", "orderdate", ViewType.Text+ShowType.DATA + ClickType.DATE,
                    authKey = "[允许修改单据日期]"),
                BillShownItem("orderno", "单据编号","orderno", ViewType.InputText + ShowType.NORMAL_TEXT, authKey = "[允许修改单据编号]"),
                BillShownItem("invoicePos","发票类型","invoiceName",ViewType.Spinner.toFlag()),
                BillShownItem("bussTypePos","业务类型", "bussTypeName", ViewType.Spinner.toFlag()),
                BillShownItem("partnerid", "往来单位", "partner",
                    ViewType.Text+ShowType.NORMAL_TEXT+ClickType.PARTNER),
                BillShownItem("staffid", "经手人","staff", ViewType.Text+ShowType.NORMAL_TEXT+ClickType.STAFF),
                BillShownItem("storeid", "入库仓库", "stock",
                    ViewType.Text+ShowType.NORMAL_TEXT+ClickType.STOCK),
                BillShownItem("outstockid", "出库仓库", "outstock",
                    ViewType.Text+ShowType.NORMAL_TEXT+ClickType.STOCK),
                BillShownItem("settleid", "结算单位","settle",
                    ViewType.Text+ShowType.NORMAL_TEXT+ClickType.PARTNER),
                BillShownItem("departid", "部门", "depart",
                    ViewType.Text+ShowType.NORMAL_TEXT+ClickType.DEPART),
                BillShownItem("pricerate","默认价格", "pricerate", ViewType.Spinner + ShowType.NORMAL_TEXT),
                BillShownItem("alreadypay","此前应付", "alreadypay",ViewType.Text+ShowType.MONEY),
                BillShownItem("alreadyprepay","此前预付", "alreadyprepay",ViewType.Text+ShowType.MONEY),
                BillShownItem("arrivedate","收款日期", "arrivedate",ViewType.Text+ShowType.DATA+ClickType.DATE),
                BillShownItem("arrivedate","付款日期", "arrivedate",ViewType.Text+ShowType.DATA+ClickType.DATE),
                BillShownItem("accountid", "收款账户","account", ViewType.Text+ShowType.NORMAL_TEXT+ClickType.ACCOUNT),
                BillShownItem("paymoney","收款金额", "paymoney", ViewType.InputText + ShowType.MONEY),
                BillShownItem("accountid", "付款账户", "account", ViewType.Text+ShowType.NORMAL_TEXT+ClickType.ACCOUNT),
                BillShownItem("paymoney","付款金额", "paymoney", ViewType.InputText + ShowType.MONEY),
                BillShownItem("vipCard","会员卡", "memcardno", ViewType.Text+ShowType.NORMAL_TEXT+ClickType.VIP),
                BillShownItem("pointmoney","积分抵现", "pointmoney",ViewType.Text+ShowType.MONEY),
                BillShownItem("pointvalue","积分兑换", "pointvalue", ViewType.Text+ShowType.INT),
                BillShownItem("cardpayvalue","储值支付", "cardpayvalue",ViewType.Text+ShowType.MONEY),
                BillShownItem("auditid","审核人", "audit",
                    ViewType.Text+ShowType.NORMAL_TEXT, authKey = "[操作员可以选择审核人]"),
                BillShownItem("deliveryman","送货联系人", "deliveryman", ViewType.InputText + ShowType.NORMAL_TEXT),
                BillShownItem("deliveryadd","送货地址","deliveryadd",
                    ViewType.InputText+ShowType.NORMAL_TEXT+ClickType.ADDRESS),
                BillShownItem("notes","摘要", "notes", ViewType.InputText + ShowType.NORMAL_TEXT),
                BillShownItem("additional","附加说明", "additional", ViewType.InputText + ShowType.NORMAL_TEXT),
                BillShownItem("pricetracked","价格跟踪","pricetracked", ViewType.CheckedBox.toFlag())
            )

        /**
         * Builds a fresh mutable list from the resource array, then edits it for the order. The
         * branches are exclusive and isRefund is tested first, so a refund gets only the refund
         * edits whatever its orderType is. The result is a list of titles matching those used in
         * SYSTEM_DETAIL_ITEMS.
         */
        @JvmStatic
        fun getBillShowDetails(context: Context, billDate: OrderInfo) : List<String> {
            val detailItems = context.resources.getStringArray(R.array.xsd_detail_items)
            val list = detailItems.toMutableList()
            if (billDate.isRefund) {
                list.removeAll(arrayOf("序列号","备注1","备注2","备注3","源单据编号"))
            } else if (billDate.orderType == 1) {
                // 保持默认明细
            } else if (billDate.orderType == 0) {
                // Order types 0 and 3 get the same four cost columns, appended after the resource
                // entries.
                list.addAll(arrayOf("成本价", "成本金额", "应计成本费用","运费税金"))
            } else if (billDate.orderType == 3) {
                list.addAll(arrayOf("成本价", "成本金额", "应计成本费用","运费税金"))
            } else if (billDate.orderType == 119) {
                // Any name not present in the list is simply skipped by removeAll.
                list.removeAll(arrayOf("单价","金额","折扣","折后单价","折后金额","税率","含税单价",
                    "含税金额","赠品","仓库","库存数量","备注1","备注2","备注3","批号",
                    "出厂日期","截止日期","批次单据编号","原单据编号","保质期","源单据编号"))
                // Each insertion is placed right after its anchor. For example, [名称, 编码, 数量, 规格]
                // becomes [名称, 编码, 数量, 零售价, 零售金额, 规格]. If 数量 were missing, indexOf would return -1
                // and 零售价 would go to index 0.
                val qtyPos = list.indexOf("数量")
                list.add(qtyPos + 1, "零售价")
                val retailPos = list.indexOf("零售价")
                list.add(retailPos + 1, "零售金额")
            } else if (billDate.orderType == 4) {
                // If 赠品 is absent, giftPos is -1 and 库存赠品 is inserted at the front.
                val giftPos = list.indexOf("赠品")
                list.add(giftPos + 1, "库存赠品")
                list.removeAll(arrayOf("源单据编号"))
            } else if (billDate.orderType == 7) {
                list.removeAll(arrayOf("折后单价","折后金额","税率","含税单价","含税金额",
                    "批次单据编号","赠品","货位(入)","货位(出)", "成本价", "仓库"))
            } else if (billDate.orderType == 1002) {
                // Type 1002 discards the resource list entirely and uses this fixed order instead.
                list.clear()
                list.addAll(arrayOf("名称","编码","规格","型号","数量","仓库","货位","序列号","条码","备注",
                    "批号","出厂日期","截止日期","批次单据编号"))
            } else {
                // Every order type not listed above only loses the source-bill number column.
                list.removeAll(arrayOf("源单据编号"))
            }
            // This runs after the branches, so it also strips entries the branches put in. For
            // type 1002, for instance, 货位 and 序列号 are removed again. contains catches 货位(入) and
            // 货位(出) as well as 货位.
            if (!AppConfig.demoMode) {
                list.removeAll{ it == "序列号" || it.contains("货位")}
            }
            return list
        }
    }

    /**
     * Evaluated once at construction, because typeFlag cannot change. It is true when the bits of
     * any ClickType constant are set.
     */
    val isClickAble: Boolean = ClickType.values().any { hasFlag(typeFlag.flag, it.flag) }

    /**
     * Returns the first matching constant in declaration order and throws NoSuchElementException
     * when none matches, so callers check isClickAble first.
     */
    fun clickType(): ClickType = ClickType.values().first { hasFlag(typeFlag.flag, it.flag) }

    /**
     * Uses the same first-match rule as clickType and throws in the same way when no ShowType bits
     * are present.
     */
    fun showType(): ShowType = ShowType.values().first { hasFlag(typeFlag.flag, it.flag) }

    /**
     * ViewType flags are widened to Long before comparison with the Long bitmask.
     */
    fun viewType(): ViewType = ViewType.values().first { hasFlag(typeFlag.flag, it.flag.toLong()) }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The !! throws if a string
     * was written as null. authKey takes its default value here.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        Flag(source.readLong()),
        source.readString()!!
    )

    /**
     * Reads positions 0 to 4 in the order toJsonArray writes them. authKey is not part of the
     * array.
     */
    constructor(array:JSONArray): this(
        array.getStringOrEmpty(0),
        array.getStringOrEmpty(1),
        array.getStringOrEmpty(2),
        Flag(array.getLongOrZero(3)),
        array.getStringOrEmpty(4)
    )

    /**
     * Prints the decoded ViewType instead of the raw bits, so the item must contain a ViewType for
     * this call to succeed.
     */
    override fun toString(): String {
        return "BillShownItem(key='$key', title='$title', showKey='$showKey', " +
                "typeFlag=${viewType()}, showFormula='$showFormula')"
    }

    /**
     * The element order here must stay in step with the JSONArray constructor.
     */
    fun toJsonArray(): JSONArray = JSONArray().also{
        it.put(key)
        it.put(title)
        it.put(showKey)
        it.put(typeFlag.flag)
        it.put(showFormula)
    }

    /**
     * Compares the same five fields that are parcelled. Two items differing only in authKey, or in
     * their cached parser, are therefore equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as BillShownItem
        if (key != other.key) return false
        if (title != other.title) return false
        if (showKey != other.showKey) return false
        if (typeFlag != other.typeFlag) return false
        if (showFormula != other.showFormula) return false
        return true
    }
    /**
     * Hashes exactly the fields equals compares, with the usual multiplier of 31, so equal items
     * always hash equally.
     */
    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + showKey.hashCode()
        result = 31 * result + typeFlag.hashCode()
        result = 31 * result + showFormula.hashCode()
        return result
    }

    /**
     * A per-instance cache for the formula delegate. It is not parcelled, serialized or compared.
     * A copy() runs the constructor, so the copy starts with null.
     */
    private var _parse: FormulaCalDelegate<Any>? = null

    @Suppress("UNCHECKED_CAST")
    fun <R : Any> parser(
        delegate: BindingHelper,
        convert: BillValueProvider,
        default: R
    ) : FormulaCalDelegate<R> {
        // The first call fixes delegate, convert and default. Later calls ignore their arguments
        // and return the same instance, cast unchecked to R, so every caller of an item must use
        // the same R.
        if (_parse == null) {
            _parse = FormulaCalDelegate<Any>(showFormula, showKey, delegate, convert, default)
        }
        return _parse as FormulaCalDelegate<R>
    }

    // 根据选择页面返回的结果写入对应字段
    fun onActivityResult(billData: OrderInfo,
        delegate: BindingHelper,
        resultCode: Int, requestCode: Int, bundle: Bundle) {
        // requestCode identifies which picker returned. Most branches write a numeric ID, parsed
        // from the bundle string by CommonUtils.toInt, into key, and the display text into
        // showKey.
        when (requestCode) {
            98 ->   { // 职员
                delegate.writeValue(null, key, CommonUtils.toInt(bundle.getString("职员ID", "")))
                delegate.writeValue(null, showKey, bundle.getString("职员名称", ""))
            }
            1 ->   { // 往来单位
                delegate.writeValue(null, key, CommonUtils.toInt(bundle.getString("往来单位ID", "")))
                delegate.writeValue(null, showKey, bundle.getString("名称", ""))
            }
            62 ->   { // 仓库，同时清空货位
                delegate.writeValue(null, key, CommonUtils.toInt(bundle.getString("仓库ID", "")))
                delegate.writeValue(null, showKey, bundle.getString("名称", ""))
                delegate.writeValue(null, "货位管理名称", "")
            }
            64 ->   { // 部门
                delegate.writeValue(null, key, CommonUtils.toInt(bundle.getString("s_ID", "")))
                delegate.writeValue(null, showKey, bundle.getString("部门名称", ""))
            }
            113 ->  {
                delegate.writeValue(null, key, CommonUtils.toInt(bundle.getString("编号", "")))
                delegate.writeValue(null, showKey, bundle.getString("名称", ""))
            }
            // The name is written before the number, the reverse of the other branches.
            12 ->   {
                delegate.writeValue(null, showKey, bundle.getString("goodsname", ""))
                delegate.writeValue(null, key, CommonUtils.toInt(bundle.getString("goodsno", "")))
            }
            110 ->  {
                delegate.writeValue(null, key, bundle.getString("result", ""))
            }
            66 ->   // 价格，按参数把价格来源写入对应的备注
            {
                // The price arrives as a string and passes through BigDecimal before being stored
                // as a Double.
                delegate.writeValue(null, key,
                    CommonUtils.toBigDecimal(bundle.getString("price", ""))
                        .toDouble())
                // The config key is a fixed prefix followed by the order type, so orderType 1
                // looks up the key ending in 1. With paraType 2 on a type 0 or 1 order, field 备注2
                // receives 手工选择 followed by the price name.
                val paraType = CommonUtils.toBigDecimal(ConfigLoader.getNumericValues()["将进货单、销售单的价格提取来源存入到" +
                        billData.orderType]).toInt()
                if (paraType > 0 && (billData.orderType == 1 || billData.orderType == 0)) {
                    delegate.writeValue(
                        null,
                        "备注$paraType",
                        "手工选择" + bundle.getString("priceName")
                    )
                }
            }
            63 ->   { // 职员
                delegate.writeValue(null, key, CommonUtils.toInt(bundle.getString("职员ID", "")))
                delegate.writeValue(null, showKey, bundle.getString("职员信息", ""))
            }
            107 -> delegate.writeValue(null, key, bundle.getString("地址", "")) // 送货地址 (DeliveryAddChoose)
            300 ->  { // 会员卡 (MemberShipCheck): the card, and its number shown
                // A missing card returns from the whole method without writing anything. Otherwise
                // the full card map is stored under key.
                val card = bundle.getParcelable<MapParcelable<String, String>>("membercard")?.map ?: return
                delegate.writeValue(null, key, card)
                delegate.writeValue(null, showKey, card["卡号"] ?: "")
            }
            142 -> { // 多选结果，名称和机构ID分别以逗号拼接
                val pa = bundle.getParcelable<ListParcelable<Map<String, Any?>>>("select")
                // With two selections named 甲 and 乙 with IDs 1 and 2, showKey receives "甲,乙" and
                // key receives "1,2". The comma is added before every entry except the first.
                pa?.list?.let {
                    // 名称
                    val nameBuilder = StringBuilder()
                    for (map in it) {
                        if (nameBuilder.isEmpty()) {
                            nameBuilder.append(map["名称"] as String?)
                        } else {
                            nameBuilder.append(',').append(map["名称"] as String?)
                        }
                    }
                    delegate.writeValue(null, showKey, nameBuilder.toString())
                    // 机构ID
                    val codeBuilder = StringBuilder()
                    for (map in it) {
                        if (codeBuilder.isEmpty()) {
                            codeBuilder.append(map["机构ID"] as String?)
                        } else {
                            codeBuilder.append(',').append(map["机构ID"] as String?)
                        }
                    }
                    delegate.writeValue(null, showKey, nameBuilder.toString())
                    delegate.writeValue(null, key, codeBuilder.toString())
                }
            }
        }
    }

    /**
     * Writes the five fields in the order the Parcel constructor reads them, so both must change
     * together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeString(title)
        dest.writeString(showKey)
        dest.writeLong(typeFlag.flag)
        dest.writeString(showFormula)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int = 0
}
