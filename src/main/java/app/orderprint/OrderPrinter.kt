/*
 * Turns a bill Bundle into a print job for either a Bluetooth receipt builder or an HTML builder.
 * Each build call follows a fixed order. clearItems resets per-bill state, loadSavedConfig fills
 * the five template lists, prepareBill computes totals and fills contentRows, and only then does
 * layout run, reading contentRows by fixed index. Permission flags come from a ConfigLoader
 * callback registered in init. The two companion maps are shared by every instance and filled only
 * while empty.
 */
package app.orderprint

import utils.CommonUtils
import utils.BillUtils
import android.content.Context
import android.os.Bundle
import app.bill.BillData
import app.bill.GoodsItem
import app.calc.BundleValue
import app.calc.DataSupply
import app.calc.MapAccessor
import com.renlalix.printer.Align
import com.renlalix.printer.BarcodeItem
import com.renlalix.printer.BlueTaskBuilder
import com.renlalix.printer.Extractor
import com.renlalix.printer.HtmlTaskBuilder
import com.renlalix.printer.ImageItem
import com.renlalix.printer.PrintBuilder
import com.renlalix.printer.PrinterConnection
import com.renlalix.printer.layout.PrinterHelper
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BlueToothPrinterSet
import java.io.File
import java.math.BigDecimal
import java.nio.charset.Charset
import java.util.Date
import network.ResponseCallbacks
import org.json.JSONException
import org.json.JSONObject
import unnamed.format
import unnamed.formatDouble
import unnamed.getBooleanOrFalse
import unnamed.getIntOrDefault
import unnamed.getIntOrZero
import unnamed.getStringOrElse
import unnamed.toIterable
import utils.ConfigLoader
import utils.DataProviderFactory
import utils.PreferenceHelper

/**
 * Prints one bill per call to build. Templates and settings are reloaded on every call
 * from the model's saved JSON, or from resource defaults when that JSON cannot be read.
 */
open class OrderPrinter(private val context: Context, private val address: String) : Printer {
    /**
     * Both maps live for the whole process, so a later instance reuses whatever an earlier one
     * loaded.
     */
    companion object {
        /**
         * Exposes the map as a static field to Java callers.
         */
        @JvmField
        val allowedContents = mutableMapOf<String, String>()
        private val defaultContentKeys = mutableMapOf<String, List<String>>()
    }

    /**
     * Copy count, applied only to the Bluetooth builder at the end of build.
     */
    private var printNum: Int = 1
    /**
     * Values 0 to 2 index PaperType.values() and select the Bluetooth builder. Any value of 3 or
     * more selects the HTML builder.
     */
    private var printType = 0
    private var erasure = false
    /**
     * Blank lines fed after the printing date, before the cut command.
     */
    private var blankNum = 3
    /**
     * Blank lines before the first header line. loadSavedConfig sets it on both its success and
     * fallback paths.
     */
    private var headerBlankNum = 2
    /**
     * Both flags start false, so flagged amounts print as "***" until the ConfigLoader callback
     * sets them.
     */
    private var showAmount = false
    private var showCost = false


    /**
     * Keeps every loaded permission. Only the two amount and cost flags are read here.
     */
    protected val permissionFlags = mutableMapOf<String, Boolean>()
    private val headerItems: MutableList<PrintItem> = mutableListOf()
    private val bodyItems = mutableListOf<PrintItem>()
    private val tailItems = mutableListOf<PrintItem>()
    private val companyItems = mutableListOf<PrintItem>()
    private val extraItems = mutableListOf<PrintItem>()
    /**
     * Replaced by the saved "charset" name. Charset.forName throws for an unknown name, and that
     * exception is not a JSONException, so it escapes loadSavedConfig.
     */
    private var charset = Charset.forName("GBK")

    init {

        ConfigLoader(context, "ordergoods")
            .load(object : ConfigLoader.PermissionCallback {
                override fun onLoaded(permissions: ConfigLoader.ConfigMap) {
                    permissionFlags.putAll(permissions)
                    // Comparing with == true makes a missing or null permission count as false.
                    showAmount = permissionFlags["查看金额权限"] == true
                    showCost = permissionFlags["查看成本权限"] == true
                }

            })
        // The request is sent only while the map is empty, so a failed or empty response leads to
        // a retry by the next instance.
        if (allowedContents.isEmpty()) {
            DataProviderFactory.createDataProvider(context, 1)
                .requestListWithFlag(ResponseCallbacks.create(context, AllowanceParser), listOf(104, ""), false)
        }
        if (defaultContentKeys.isEmpty()) {
            // Each entry is split on "|". For example, "A|x|y|4" becomes "A" mapped to [x, y, 4].
            // The later steps try the entries as source keys and read the last one as flag bits.
            // If a title appears twice, the later entry wins.
            context.run { resources.getStringArray(R.array.print_content) }
                .associate {
                    val c = it.split("|")
                    Pair(c[0], c.subList(1, c.size))
                }.let {
                    defaultContentKeys.putAll(it)
                }
        }
    }

    /**
     * Filled by prepareBill in a fixed order: 0 header, 1 sub items, 2 goods items, 3 tail, 4
     * company, 5 extra. build reads these indices directly, so the fill order must not
     * change.
     */
    private val contentRows: MutableList<List<Map<String, String>>> = mutableListOf()

    /**
     * Throws if no model matches or if printType is negative. The Bundle's bundle2 is written to
     * as a side effect of prepareBill.
     */
    override fun build(bundle: Bundle): PrinterConnection {
        val billData = BillData(bundle)
        clearItems()//清理模版与配置
        // first throws NoSuchElementException when nothing matches.
        val models = BlueToothPrinterSet.models
        val modelKey = billData.getBundle2().getString("modelKey", "")
        // Without a modelKey, the model is chosen by matching its id to the bill's orderType.
        val model = if (modelKey.isEmpty()) {
            models.first { it.id == billData.orderType }
        } else {
            models.first { it.modelKey == modelKey }
        }
        // Must follow clearItems, because loading appends to the lists rather than replacing them.
        loadSavedConfig(model.modelKey)//读取配置与模版
        prepareBill(billData)//格式化数据
        val builder = when {
            printType < 3 -> BlueTaskBuilder(address)
                .apply {
                    this.model = PrinterHelper.PaperType.values()[printType]
                    charset = this@OrderPrinter.charset
                    spaces(headerBlankNum)
                }

            else -> HtmlTaskBuilder()
        }
        // Header and tail fields per line. Bluetooth printType 0 or 1 gives 1 and printType 2
        // gives 2, because of integer division. HTML always uses 3.
        val itemPerRow = when (builder) {
            is BlueTaskBuilder -> printType / 2 + 1
            is HtmlTaskBuilder -> 3
        }
        // Extra items marked head=true go before the header.
        builder.addPrintLines(true)
        // contentRows[0] holds a single map with one value for every header title, so each lookup
        // finds a value.
        contentRows.first().first().let {
            headerItems.chunked(itemPerRow)
        }.forEach { items ->
            builder.newLine().also { line ->
                val dataSource = contentRows.first().first()
                items.forEach {
                    line.string(
                        "${it.title}:${dataSource[it.title]}",
                        it.bold,
                        it.heighten,
                        false,
                        if (it.center) Align.CENTER else Align.LEFT
                    )
                }
            }.builder
        }
        if (builder is BlueTaskBuilder) {
            builder.appendChar('=')
        }
        // Column limit per paper size. HTML has no paper type, so the limit equals the column
        // count and the check below is true.
        val itemNum = when (PrinterHelper.PaperType.values().getOrNull(printType)) {
            PrinterHelper.PaperType.Type58 -> 5
            PrinterHelper.PaperType.Type80 -> 7
            PrinterHelper.PaperType.Type110 -> 10
            null -> bodyItems.size
        }
        // The boolean passed is whether the body column count fits the limit, for example 6
        // columns on Type58 gives false.
        builder.newLine(bodyItems.size <= itemNum)
            .apply {
                bodyItems.forEach {
                    text(it.title)
                }
            }
        // Index of the column-title line just added. Every goods row passes it as lineWidth.
        val bodyItemRow = builder.size - 1
        if (builder is BlueTaskBuilder) {
            builder.appendChar('-')
        }
        //组装商品信息
        if (billData.orderType == 14) {
            builder.line("出库仓库", align = Align.CENTER)
        }
        // contentRows[1] has one map per sub item in the same order, so index it matches.
        billData.subItems.indices.forEach {
            builder.newLine(lineWidth = bodyItemRow).apply {
                contentRows[1][it].apply {
                    bodyItems.forEach { item ->
                        text(get(item.title) ?: "")
                    }
                }
            }
        }
        if (billData.orderType == 14) {
            builder.line("入库仓库", align = Align.CENTER)
        }
        // contentRows[2] mirrors goodsItems in the same way.
        billData.goodsItems.indices.forEach {
            builder.newLine(lineWidth = bodyItemRow).apply {
                contentRows[2][it].let { detail ->
                    bodyItems.forEach { item ->
                        text(detail[item.title] ?: "")
                    }
                }
            }.builder
        }
        if (builder is BlueTaskBuilder) {
            builder.appendChar('=')
        }
        //组装尾部信息
        contentRows[3].first().let { content ->
            tailItems.chunked(itemPerRow)
        }.forEach { items ->
            builder.newLine().also { line ->
                val tail = contentRows[3].first()
                items.forEach {
                    line.string(
                        "${it.title}:${tail[it.title]}",
                        it.bold,
                        it.heighten,
                        false,
                        if (it.center) Align.CENTER else Align.LEFT
                    )
                }
            }.builder

        }
        // Company values come from contentRows[4], which is filled from allowedContents rather
        // than from the bill.
        contentRows[4].first().let {
            companyItems.chunked(itemPerRow)
        }.forEach { items ->
            builder.newLine().also { line ->
                val tail = contentRows[4].first()
                items.forEach {
                    line.string(
                        "${it.title}:${tail[it.title]}",
                        it.bold,
                        it.heighten,
                        false,
                        if (it.center) Align.CENTER else Align.LEFT
                    )
                }
            }.builder
        }
        // Extra items marked head=false go after the company block.
        builder.addPrintLines(head = false)
        builder.text("打印日期:${BillUtils.dateTimeFormat.format(Date())}")
        if (builder is BlueTaskBuilder) {
            builder.spaces(blankNum)
            // The cut bytes are sent as an image item whose extractor returns raw command bytes.
            builder.addImage(CutPaperCommand())
            builder.copies = printNum
        }

        return builder.build()
    }

    /**
     * headerBlankNum is not reset here. It is always reassigned by loadSavedConfig.
     */
    private fun clearItems() {
        headerItems.clear()
        bodyItems.clear()
        tailItems.clear()
        companyItems.clear()
        extraItems.clear()
        printNum = 1
        blankNum = 3
        printType = 0
        erasure = false
        charset = Charset.forName("GBK")
    }

    /**
     * An empty or unparsable stored value makes JSONObject throw JSONException, which leads to the
     * resource defaults. All five arrays are parsed before any list is filled, so a missing array
     * leaves every list empty before the defaults load.
     */
    private fun loadSavedConfig(modelKey: String) {
        val json = PreferenceHelper.getAppValue(context, modelKey, "")
        try {
            val jsonObj = JSONObject(json)
            // Index 0 to 4 of savedKeys maps to header, body, tail, company and extra, in that
            // order.
            val savedItems = (0..4).map {
                val array = jsonObj.getJSONArray(BlueToothPrinterSet.savedKeys[it])
                array.toIterable<JSONObject>().map { content -> PrintItem.fromJson(content) }
            }
            headerItems.addAll(savedItems[0])
            bodyItems.addAll(savedItems[1])
            tailItems.addAll(savedItems[2])
            companyItems.addAll(savedItems[3])
            extraItems.addAll(savedItems[4])
            printNum = jsonObj.getIntOrDefault("printNum", 1)
            blankNum = jsonObj.getIntOrDefault("blankNum", 3)
            headerBlankNum = jsonObj.getIntOrDefault("headerBlankNum", 1)
            printType = jsonObj.getIntOrZero("printType")
            erasure = jsonObj.getBooleanOrFalse("erasure")
            charset = Charset.forName(jsonObj.getStringOrElse("charset", "GBK"))
        } catch (e: JSONException) {
            loadDefaultTemplates(context, modelKey)
            printNum = 1
            blankNum = 3
            headerBlankNum = 1
            printType = 0
            erasure = false
        }
    }

    /**
     * Clears contentRows and refills it in the order header, sub items, goods, tail, company,
     * extra. That order is the index contract that build relies on.
     */
    private fun prepareBill(billData: BillData) {
        contentRows.clear()
        // For order types 100 and 101, list1 is replaced by the sub items whose "显示类型" is "账户明细".
        if (intArrayOf(101, 100).contains(billData.orderType)) {
            billData.setList1(billData.subItems.filter { item ->
                BillUtils.toStringOrEmpty(item["显示类型"]) == "账户明细"
            }.toMutableList())
        }
        val countMap = CommonUtils.sumOrderTotals(billData.subItems)
        val total = countMap["number"]?.toDouble() ?: 0.0
        // Special non-return bills use the undiscounted total. All others use the discounted
        // total.
        val zje = if (billData.isSpecial && !billData.isReturnType) {
            (countMap["totalmoney"] ?: BigDecimal.ZERO)
        } else {
            (countMap["totaldismoney"] ?: BigDecimal.ZERO)
        }
        val costMoney = countMap["cosmoney"] ?: BigDecimal.ZERO
        val totalMoney = countMap["totalmoney"] ?: BigDecimal.ZERO
        val yhNumber = countMap["yanhuonum"] ?: BigDecimal.ZERO
        val giftsMoney = countMap["gifsmoney"] ?: BigDecimal.ZERO
        val taxMoney = countMap["incTaxmoney"] ?: BigDecimal.ZERO

        val result = CommonUtils.sumOrderTotals(billData.goodsItems)
        // The goods quantity is subtracted from the sub-item quantity. For example, 10 and 4 store
        // "6" as 总数量.
        val total2 = total - (result["number"]?.toDouble() ?: 0.0)
        val money = zje - (result["totaldismoney"] ?: BigDecimal.ZERO)
        billData.getBundle2().putString("总条目", (billData.subItems.size + billData.goodsItems.size).toString())
        billData.getBundle2().putString("总金额", money.format())
        billData.getBundle2().putString("总数量", formatDouble(total2, BillUtils.priceScale))
        billData.getBundle2().putString("成本金额", costMoney.format())
        // For example, a tax total of 100 and an amount of 5 give 105 for special non-return bills
        // and 95 otherwise.
        billData.getBundle2().putString("成交金额", (
            if (billData.isSpecial && !billData.isReturnType) {
                taxMoney + (billData.amount)
            } else {
                taxMoney - billData.amount
            }
        ).format())
        billData.getBundle2().putString("合计金额", money.format())
        billData.getBundle2().putString("验货总数", yhNumber.format(BillUtils.priceScale))
        billData.getBundle2().putString("赠品金额", giftsMoney.format())
        billData.getBundle2().putString("折前金额", totalMoney.format())
        billData.getBundle2().putString("含税金额", taxMoney.format())

        // Runs after the bundle2 writes, so header titles can show the computed totals. It becomes
        // contentRows[0].
        fillHeadTailContent(
            billData.isReturnType,
            headerItems,
            BundleValue<Any>(billData.getBundle2())
        )

        // Only sub items without a positive warehouse ID get a default. That default depends on
        // isOutStock(0).
        val subStorage = if (billData.isOutStock(0)) {
            Pair(billData.title, billData.quantity)
        } else {
            Pair(billData.secondaryName, billData.index)
        }
        billData.subItems.filter { CommonUtils.toInt(it["仓库ID"]) <= 0 }
            .forEach { item ->
                item["仓库名称"] = subStorage.first
                item["仓库ID"] = subStorage.second.toString()
            }
        val goodsStorage = Pair(billData.secondaryName, billData.index)
        // Goods items always default to secondaryName and index. The items are changed in place
        // before their rows are built.
        billData.goodsItems.filter { CommonUtils.toInt(it["仓库ID"]) <= 0 }
            .forEach {
                it["仓库名称"] = goodsStorage.first
                it["仓库ID"] = goodsStorage.second.toString()
            }
        //填充子表内容
        fillGoodsContent(billData.isReturnType, billData.subItems)
        fillGoodsContent(billData.isReturnType, billData.goodsItems)
        //填充尾部内容
        fillHeadTailContent(
            billData.isReturnType,
            tailItems,
            BundleValue<Any>(billData.getBundle2())
        )
        //填充公司信息
        fillHeadTailContent(
            billData.isReturnType,
            companyItems,
            MapAccessor(allowedContents)
        )
        //填充附加内容
        val extraMap = extraItems.associateBy { it.title }.mapValues { it.key }
        contentRows.add(listOf(extraMap))
    }

    /**
     * Adds exactly one single-map row. For each item, the first candidate key with a non-null
     * supply value gives the text, and the last candidate, read as an int, gives the formatValue
     * flags. If no key matches, the text becomes an empty string. Duplicate titles overwrite
     * earlier ones.
     */
    protected fun fillHeadTailContent(
        z: Boolean,
        list: List<PrintItem>,
        supply: DataSupply<*>,
        contentKeys: Map<String, List<String>> = defaultContentKeys,
    ) {
        val rows = mutableMapOf<String, String>()
        list.forEach { headItem ->
            val keys = contentKeys[headItem.title] ?: emptyList()
            val number = CommonUtils.toInt(keys.lastOrNull() ?: "0")
            val k = keys.firstOrNull { supply.get(it) != null }
            val value = k?.let { key -> supply.get(key)?.toString() }
            rows[headItem.title] = formatValue(z, number, value)
        }
        contentRows.add(listOf(rows))
    }


    // 标志位 8: 成本, 4 与 1: 金额（受权限控制）, 2: 仅格式化金额
    private fun formatValue(
        z: Boolean,
        number: Int,
        v: String?,
    ): String {
        // A null input is treated as an empty string before any formatting.
        var value = v.orEmpty()
        // Flag 8 hides the value unless both the amount and cost permissions are held.
        var showAmount = !(this.hasFlag(number, 8) && (!this.showAmount || !this.showCost))
        // Flags 4 and 1 replace the flag-8 decision. For example, with number 12 and z false, only
        // the amount permission matters. When z is true, the cost permission is also required.
        if (this.hasFlag(number, 4)) {
            showAmount = this.showAmount && (!z || this.showCost)
            value = CommonUtils.formatMoney(value, BillUtils.amountScale, erasure)
        }
        if (this.hasFlag(number, 1)) {
            showAmount = this.showAmount && (!z || this.showCost)
            value = CommonUtils.formatMoney(value, BillUtils.amountScale, erasure)
        }
        // Flag 2 formats the value without affecting visibility. A number with several money bits
        // formats once per bit.
        if (this.hasFlag(number, 2)) {
            value = CommonUtils.formatMoney(value, BillUtils.amountScale, erasure)
        }
        // Visible values are trimmed. Hidden ones become "***" whatever their content.
        return if (showAmount) {
            value.trim()
        } else {
            "***"
        }
    }

    /**
     * getIdentifier returns 0 when no array exists, which takeIf turns into null. The header may
     * stay empty. The body falls back to body_default. The company defaults load only if a model
     * tail array exists, and extra items never get defaults.
     */
    private fun loadDefaultTemplates(context: Context, modelKey: String) {
        //读取模版配置文件
        context.resources.getIdentifier("${modelKey}_head_default", "array", context.packageName)
            .takeIf { it > 0 }
            ?.let { id ->
                context.resources.run {
                    getStringArray(id)
                        .map { PrintItem(it, 0) }
                        .map { headerItems.add(it) }
                }
            }
        context.resources.getIdentifier("${modelKey}_body_default", "array", context.packageName)
            .takeIf { it > 0 }
            ?.let { id ->
                context.resources.run {
                    getStringArray(id)
                        .map { PrintItem(it, 1) }
                        .map { bodyItems.add(it) }
                }
            } ?: run {
            context.resources.run {
                getStringArray(R.array.body_default)
                    .map { PrintItem(it, 1) }
                    .map { bodyItems.add(it) }
            }
        }
        context.resources.getIdentifier("${modelKey}_tail_default", "array", context.packageName)
            .takeIf { it > 0 }
            ?.let { id ->
                context.resources.run {
                    getStringArray(id)
                        .map { PrintItem(it, 2) }
                        .map { tailItems.add(it) }
                }
                context.resources.run {
                    getStringArray(R.array.company_default)
                        .map { PrintItem(it, 2) }
                        .map { companyItems.add(it) }
                }
            }
    }


    /**
     * Adds one list with one map per item, in list order, keyed by body column title.
     */
    protected fun fillGoodsContent(
        z: Boolean,
        list: List<GoodsItem>,
        contentKeys: Map<String, List<String>> = defaultContentKeys,
    ) {
        val rows = list.mapIndexed { index, it ->
            val item = mutableMapOf<String, String>()
            bodyItems.forEach { printItem ->
                val value = when (printItem.title) {
                    "序号" -> formatValue(z, 0, (index + 1).toString())
                    "客户名称" -> "${index + 1}:${it[printItem.title]}"
                    else -> {
                        val keys = contentKeys[printItem.title] ?: emptyList()
                        val number = CommonUtils.toInt(keys.lastOrNull() ?: "0")
                        // Picks the first candidate key whose value is non-empty, not merely
                        // non-null.
                        val k = keys.firstOrNull { k -> !BillUtils.isEmptyValue(it[k]) }
                        // A gift item's name gets "(赠品)" appended.
                        val value = if (printItem.title == "名称" && CommonUtils.isTrue(it["赠品"])) {
                            BillUtils.concatAll(*arrayOf(k?.let { key -> it[key] }?.toString(), '(', "赠品", ')'))
                                ?.toString()
                        } else {
                            k?.let { key -> it[key] }?.toString()
                        }
                        formatValue(
                            z || printItem.title.contains("成本"),
                            number,
                            value
                        )
                    }
                }
                item[printItem.title] = value
            }
            item
        }
        contentRows.add(rows)
    }

    /**
     * True only if every bit of flag is set in flags.
     */
    private fun hasFlag(flags: Int, flag: Int): Boolean {
        return (flags and flag) == flag
    }

    /**
     * Writes extra items for one side, either before the header or after the company block. Each
     * item is printed as a QR code, an image file, or a text line.
     */
    private fun PrintBuilder.addPrintLines(head: Boolean = true) {
        extraItems.filter { it.head == head }
            .forEach {
                if (it.qrCode) {
                    this.qrCode(it.title)
                } else if (it.image) {
                    // Images are looked up by title in the app's "printImages" external files
                    // directory. A missing file prints a notice instead.
                    val file = File(context.getExternalFilesDir("printImages"), it.title)
                    if (file.exists()) {
                        image(FileImageSource(file), -1, -1)
                    } else {
                        text("${it.title}图片已丢失")
                    }
                } else {
                    this.line(
                        it.title,
                        it.bold,
                        it.heighten,
                        false,
                        if (it.center) Align.CENTER else Align.LEFT
                    )
                }
            }
    }

    /**
     * Fills allowedContents from the response passed to it, keyed by "content" with any full-width
     * colon removed and trimmed, with the value taken from "ifallow". A later row with the same
     * key overwrites an earlier one.
     */
    private object AllowanceParser : (List<Map<String, String>>, Array<String>) -> Unit {

        override fun invoke(rows: List<Map<String, String>>, columns: Array<String>) {
            rows.associate {
                val k = BillUtils.toStringOrEmpty(it["content"])
                    .replace("：", "")
                    .trim()
                val v = BillUtils.toStringOrEmpty(it["ifallow"])
                Pair(k, v)
            }.apply {
                allowedContents.putAll(this)
            }
        }

    }

    /**
     * Reads the whole file on every extract call and ignores the item passed in. use closes the
     * stream.
     */
    private class FileImageSource(val file: File) : Extractor<ByteArray, BarcodeItem> {
        override fun extract(t: BarcodeItem): ByteArray {
            return file.inputStream().use { it.readBytes() }
        }

    }

    /**
     * Returns a new copy of the same bytes on each call and ignores its argument.
     */
    class CutPaperCommand : Extractor<ByteArray, ImageItem> {

        // ESC/POS 切纸指令 GS V 66 n
        override fun extract(t: ImageItem): ByteArray {
            return byteArrayOf(29, 'V'.code.toByte(), 66, 0x64)
        }

    }
}
