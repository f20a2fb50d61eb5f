/*
 * Wraps one Android Bundle as a bill record. Every getter reads a fixed key from that Bundle and
 * throws NullPointerException when the lookup yields null, and every setter writes a key back into
 * it. All the private Bundle fields point to the constructor's bundle, so reads and writes through
 * any of them reach one shared map. getBundle2 hands out that live map, while the bundle property
 * returns a shallow copy. The Factory's create fills the keys from Chinese-labelled source fields,
 * choosing some by orderType, and printBill passes both item lists to the optional OrderCache.
 */
package app.bill

import utils.CommonUtils
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import app.calc.OrderCache
import com.fensatra.t1fxzyb.activity.BaseApplication
import java.math.BigDecimal
import java.util.Date
import java.util.UUID

/**
 * BaseBillInfo receives the same bundle, and its constructor runs before any field below is
 * assigned.
 */
class BillData(bundle: Bundle) : BaseBillInfo(bundle) {

    /**
     * bundle2 is the only var. It is the object getBundle2 returns and the source the bundle
     * property copies. Reassigning it would not redirect the other fields, which keep the
     * constructor's bundle.
     */
    private var bundle2: Bundle = bundle
    /**
     * Every val from here to freightShareModeBundle holds the same Bundle reference as bundle2. A
     * getter and a setter see each other's values only because they name the same key string; the
     * field they pass is not what links them.
     */
    private val ordertypeidBundle: Bundle = bundle
    private val orderidBundle: Bundle = bundle
    private val ordernoBundle: Bundle = bundle
    private val orderdateBundle: Bundle = bundle
    private val partnerBundle: Bundle = bundle
    private val partneridBundle: Bundle = bundle
    private val departBundle: Bundle = bundle
    private val departidBundle: Bundle = bundle
    private val staffBundle: Bundle = bundle
    private val staffidBundle: Bundle = bundle
    private val settleBundle: Bundle = bundle
    private val settleidBundle: Bundle = bundle
    private val accountBundle: Bundle = bundle
    private val accountidBundle: Bundle = bundle
    private val auditBundle: Bundle = bundle
    private val auditidBundle: Bundle = bundle
    private val stockBundle: Bundle = bundle
    private val storeidBundle: Bundle = bundle
    private val outstockBundle: Bundle = bundle
    private val outstockidBundle: Bundle = bundle
    private val inTrayBundle: Bundle = bundle
    private val inTrayIdBundle: Bundle = bundle
    private val outTrayBundle: Bundle = bundle
    private val outTrayIdBundle: Bundle = bundle
    private val notesBundle: Bundle = bundle
    private val additionalBundle: Bundle = bundle
    private val paymoneyBundle: Bundle = bundle
    private val arrivedateBundle: Bundle = bundle
    private val alreadypayBundle: Bundle = bundle
    private val alreadyprepayBundle: Bundle = bundle
    private val memcardnoBundle: Bundle = bundle
    private val pointmoneyBundle: Bundle = bundle
    private val pointvalueBundle: Bundle = bundle
    private val cardpayvalueBundle: Bundle = bundle
    private val preferentialBundle: Bundle = bundle
    private val orderdatetimeBundle: Bundle = bundle
    private val pricetrackedBundle: Bundle = bundle
    private val useridBundle: Bundle = bundle
    private val deliverymanBundle: Bundle = bundle
    private val deliveryaddBundle: Bundle = bundle
    private val reGetNoBundle: Bundle = bundle
    private val deliveryMobileBundle: Bundle = bundle
    private val staffMobileBundle: Bundle = bundle
    private val staffPhoneBundle: Bundle = bundle
    private val list1Bundle: Bundle = bundle
    private val list2Bundle: Bundle = bundle
    private val deleteListBundle: Bundle = bundle
    private val vipCardBundle: Bundle = bundle
    private val deleteBundle: Bundle = bundle
    private val offmodeBundle: Bundle = bundle
    private val pricerateBundle: Bundle = bundle
    private val unitMobileBundle: Bundle = bundle
    private val unitPhoneBundle: Bundle = bundle
    private val accountListBundle: Bundle = bundle
    private val uuidBundle: Bundle = bundle
    private val submitBundle: Bundle = bundle
    private val isUseCheckBundle: Bundle = bundle
    private val beginBillBundle: Bundle = bundle
    private val dayOfBillBundle: Bundle = bundle
    private val billPhotosBundle: Bundle = bundle
    private val agentBundle: Bundle = bundle
    private val agentIdBundle: Bundle = bundle
    private val agentMoneyBundle: Bundle = bundle
    private val manifestBundle: Bundle = bundle
    private val flagBundle: Bundle = bundle
    private val branchidBundle: Bundle = bundle
    private val branchBundle: Bundle = bundle
    private val invoiceBundle: Bundle = bundle
    private val bussTypeBundle: Bundle = bundle
    private val costsettleidBundle: Bundle = bundle
    private val costsettleBundle: Bundle = bundle
    private val costaccountBundle: Bundle = bundle
    private val costpaymoneyBundle: Bundle = bundle
    private val taxTotalBundle: Bundle = bundle
    private val costTotalBundle: Bundle = bundle
    private val importBllTypeBundle: Bundle = bundle
    private val costShareModeBundle: Bundle = bundle
    private val freightShareModeBundle: Bundle = bundle

    /**
     * This block must stay after the field declarations. setUserid and getUUID2 use useridBundle
     * and uuidBundle, which are assigned in declaration order after the superclass constructor has
     * run.
     */
    init {
        // 先把userid填上
        setUserid(BaseApplication.getUserID())
        // 新建的BillData，给一个uuid
        if (getUUID2().isEmpty()) {
            // This runs only when the stored UUID is the empty string. If the lookup yields null,
            // getUUID2 has already thrown and construction fails.
            setUUID(UUID.randomUUID().toString())
        }
    }

    // 取不到值时抛出NullPointerException
    private fun <T> requireBundleValue(clazz: Class<T>, bundle: Bundle, key: String): T {
        // Callers pass Int::class.javaObjectType and similar boxed classes rather than primitive
        // classes, so T is a reference type that can come back null. The elvis turns that null
        // into the exception, whose message names the key and the class's simple name.
        return clazz.getBundleValue(bundle, key)
            ?: throw NullPointerException("没有找到名称为" + key + "类型为" + clazz.simpleName + "类型的键值对")
    }

    /**
     * ORs the given bits into the current flag value. For example, a status of 0b0101 with flag
     * 0b0010 stores 0b0111. status must already be present, or its read throws first.
     */
    override fun setStatus(flag: Int) {
        setFlag(flag or status)
    }

    /**
     * Reads the arrivedate key. create fills it from "收款日期" or "到货/取货日期" depending on orderType,
     * and type 119 then overwrites it with "交货日期".
     */
    override val orderNo: String
        get() = requireBundleValue(String::class.java, arrivedateBundle, MC_arrivedate)

    /**
     * Reads the BigDecimal under cardpayvalue, which create fills from "储值卡支付".
     */
    override val totalAmount: BigDecimal
        get() = requireBundleValue(BigDecimal::class.java, cardpayvalueBundle, MC_cardpayvalue)

    /**
     * Reads the Int under departid, which create fills from "部门ID" through CommonUtils.toInt.
     */
    override val decimalPlaces: Int
        get() = requireBundleValue(Int::class.javaObjectType, departidBundle, MC_departid)

    override val discountRate: Double
        get() = requireBundleValue(Double::class.javaObjectType, taxTotalBundle, MC_tax_tatalmoney)

    override val customerName: String
        get() = requireBundleValue(String::class.java, partnerBundle, MC_partner)

    /**
     * Reads freightShareMode, a Chinese key. create does not write it, so it must already be in
     * the bundle or be set through setFreightShareMode.
     */
    override val storeId: Int
        get() = requireBundleValue(Int::class.javaObjectType, freightShareModeBundle, MC_freightShareMode)

    override val memberCardNo: String
        get() = requireBundleValue(String::class.java, memcardnoBundle, MC_memcardno)

    /**
     * Reads the BigDecimal under pointvalue, which create fills from "兑换积分".
     */
    override val paidAmount: BigDecimal
        get() = requireBundleValue(BigDecimal::class.java, pointvalueBundle, MC_pointvalue)

    /**
     * Only the outer List class is passed to the lookup, so the cast to maps of strings is
     * unchecked. A wrongly typed element fails only where it is used. The value is written by
     * setAccountList, not by create.
     */
    override val paymentList: List<Map<String, String>>
        get() = requireBundleValue(List::class.java, accountListBundle, MC_accountListName) as List<Map<String, String>>

    /**
     * Reads invoice, which create fills from "发票类型" through toInt.
     */
    override val billCount: Int
        get() = requireBundleValue(Int::class.javaObjectType, invoiceBundle, MC_invoice)

    /**
     * No method in this class writes ordertypeid. It must already be in the constructor's bundle,
     * and create reads it twice, once to pick the arrive-date field and once in its when.
     */
    override val orderType: Int
        get() = requireBundleValue(Int::class.javaObjectType, ordertypeidBundle, MC_ordertypeid)

    /**
     * Reads the Double under agentMoney, which only setAgentMoney writes here.
     */
    override val weight: Double
        get() = requireBundleValue(Double::class.javaObjectType, agentMoneyBundle, MC_agent_money)

    /**
     * Reads partnerid, which create fills from "往来单位ID".
     */
    override val payMode: Int
        get() = requireBundleValue(Int::class.javaObjectType, partneridBundle, MC_partnerid)

    /**
     * Reads settle, which create fills from "结算单位名称".
     */
    override val remark: String
        get() = requireBundleValue(String::class.java, settleBundle, MC_settle)

    /**
     * Reads staffid, which create fills from "经手人ID".
     */
    override val lineCount: Int
        get() = requireBundleValue(Int::class.javaObjectType, staffidBundle, MC_staffid)

    /**
     * Reads the Boolean under inTray, which create fills from "货位管理1" through CommonUtils.isTrue.
     */
    override val isLocked: Boolean
        get() = requireBundleValue(Boolean::class.javaObjectType, inTrayBundle, MC_inTray)

    /**
     * The cast to Map<String, String> is unchecked in the same way as paymentList. Only setVipCard
     * writes this key.
     */
    override val attributes: Map<String, String>
        get() = requireBundleValue(Map::class.java, vipCardBundle, MC_vipCard) as Map<String, String>

    /**
     * Reads costpaymoney, which create fills from "成本费用收/付款金额".
     */
    override val discountAmount: BigDecimal
        get() = requireBundleValue(BigDecimal::class.java, costpaymoneyBundle, MC_costpaymoney)

    /**
     * Reads stock, which create fills from "库房1".
     */
    override val secondaryName: String
        get() = requireBundleValue(String::class.java, stockBundle, MC_stock)

    /**
     * Reads submit, which create does not write; setSubmit is the writer here.
     */
    override val isWeighed: Boolean
        get() = requireBundleValue(Boolean::class.javaObjectType, submitBundle, MC_submit)

    /**
     * Reads orderdate, which create fills from "单据日期" as a string.
     */
    override val barcode: String
        get() = requireBundleValue(String::class.java, orderdateBundle, MC_orderdate)

    /**
     * Reads audit, which create fills from "审核人".
     */
    override val sku: String
        get() = requireBundleValue(String::class.java, auditBundle, MC_audit)

    /**
     * Reads the key held by MC_menu, whose text is "importBllType". It is the same key
     * setImportBllType writes.
     */
    override val unitCount: Int
        get() = requireBundleValue(Int::class.javaObjectType, importBllTypeBundle, MC_menu)

    /**
     * Reads branch, which create writes only for order type 151, from "发货机构名称".
     */
    override val goodsName: String
        get() = requireBundleValue(String::class.java, branchBundle, MC_branch)

    /**
     * Reads inTrayId, written only through setInTrayId.
     */
    override val saleMode: Int
        get() = requireBundleValue(Int::class.javaObjectType, inTrayIdBundle, MC_inTrayId)

    /**
     * Reads alreadyprepay, which create fills from "此前预收/付".
     */
    override val retailPrice: BigDecimal
        get() = requireBundleValue(BigDecimal::class.java, alreadyprepayBundle, MC_alreadyprepay)

    /**
     * Reads deliveryadd, which create fills from "送货地址" and, for order type 119, overwrites from
     * "交货地址".
     */
    override val category: String
        get() = requireBundleValue(String::class.java, deliveryaddBundle, MC_deliveryadd)

    /**
     * Reads accountid, which create fills from "收/付款账户id".
     */
    override val stockCount: Int
        get() = requireBundleValue(Int::class.javaObjectType, accountidBundle, MC_accountid)

    // Unchecked cast, as in paymentList: the element type is not verified here.
    override val goodsItems: MutableList<GoodsItem>
        get() = requireBundleValue(List::class.java, list2Bundle, ITEM_LIST2) as MutableList<GoodsItem>

    /**
     * Reads depart, which create fills from "部门名称".
     */
    override val label: String
        get() = requireBundleValue(String::class.java, departBundle, MC_depart)

    /**
     * Reads additional, which create fills from "附加说明". For type 1002 it is overwritten with "备注"
     * when that key exists.
     */
    override val description: String
        get() = requireBundleValue(String::class.java, additionalBundle, MC_additional)

    override val price: Double
        get() = requireBundleValue(Double::class.javaObjectType, costTotalBundle, MC_cost_tatalmoney)

    /**
     * Reads branchid, which create writes only for order type 151, from "发货机构ID".
     */
    override val count: Int
        get() = requireBundleValue(Int::class.javaObjectType, branchidBundle, MC_branchid)

    /**
     * Reads settleid, which create fills from "结算单位ID".
     */
    override val pageSize: Int
        get() = requireBundleValue(Int::class.javaObjectType, settleidBundle, MC_settleid)

    /**
     * Reads paymoney, which create fills from "收/付款金额".
     */
    override val taxAmount: BigDecimal
        get() = requireBundleValue(BigDecimal::class.java, paymoneyBundle, MC_paymoney)

    /**
     * Bundle's copy constructor makes a shallow copy, so adding or removing keys on the result
     * leaves this record alone, but mutable values such as the item lists are still shared.
     */
    override val bundle: Bundle
        get() = Bundle(bundle2)

    fun getBeginBill2(): Int {
        return requireBundleValue(Int::class.javaObjectType, beginBillBundle, MC_beginBill)
    }

    fun getBillPhotos2(): Set<String> {
        return requireBundleValue(Set::class.java, billPhotosBundle, MC_billPhotos) as Set<String>
    }

    /**
     * Returns the live backing Bundle, so any change a caller makes through it is seen by every
     * getter here.
     */
    fun getBundle2(): Bundle {
        return bundle2
    }

    fun getDayOfBill2(): Int {
        return requireBundleValue(Int::class.javaObjectType, dayOfBillBundle, MC_dayOfBill)
    }

    fun getDelete2(): Boolean {
        return requireBundleValue(Boolean::class.javaObjectType, deleteBundle, MC_delete)
    }

    fun getDeleteList2(): MutableList<GoodsItem> {
        // Unchecked cast, as in paymentList.
        return requireBundleValue(List::class.java, deleteListBundle, ITEM_DELETELIST) as MutableList<GoodsItem>
    }

    fun getOrderdatetime2(): Date {
        return requireBundleValue(Date::class.java, orderdatetimeBundle, MC_orderdatetime)
    }

    fun getReGetNo2(): Boolean {
        return requireBundleValue(Boolean::class.javaObjectType, reGetNoBundle, MC_reGetNo)
    }

    fun getUUID2(): String {
        return requireBundleValue(String::class.java, uuidBundle, MC_UUID)
    }

    fun isUseCheck2(): Boolean {
        return requireBundleValue(Boolean::class.javaObjectType, isUseCheckBundle, MC_isUseCheck)
    }

    /**
     * Reads auditid, which create fills from "审核人ID".
     */
    override val goodsId: Int
        get() = requireBundleValue(Int::class.javaObjectType, auditidBundle, MC_auditid)

    /**
     * Reads pointmoney, which create fills from "积分抵现".
     */
    override val costPrice: BigDecimal
        get() = requireBundleValue(BigDecimal::class.java, pointmoneyBundle, MC_pointmoney)

    /**
     * Reads outstock, which create fills from "库房2". Type 6 replaces it with "库房1", and type 1002
     * replaces it with "仓库".
     */
    override val title: String
        get() = requireBundleValue(String::class.java, outstockBundle, MC_outstock)

    /**
     * Reads staff, which create fills from "经手人".
     */
    override val code: String
        get() = requireBundleValue(String::class.java, staffBundle, MC_staff)

    /**
     * Reads storeid, which create fills from "库存1ID".
     */
    override val index: Int
        get() = requireBundleValue(Int::class.javaObjectType, storeidBundle, MC_storeid)

    /**
     * Reads preferential, which create fills from "整单折让".
     */
    override val amount: BigDecimal
        get() = requireBundleValue(BigDecimal::class.java, preferentialBundle, MC_preferential)

    /**
     * Reads outTrayId, written only through setOutTrayId.
     */
    override val minQuantity: Int
        get() = requireBundleValue(Int::class.javaObjectType, outTrayIdBundle, MC_outTrayId)

    /**
     * Reads costsettleid, which create fills from "费用结算单位ID".
     */
    override val flag2: Int
        get() = requireBundleValue(Int::class.javaObjectType, costsettleidBundle, MC_costsettleid)

    /**
     * Reads pricetracked, which create fills from "价格跟踪本单" through isTrue.
     */
    override val isVisible: Boolean
        get() = requireBundleValue(Boolean::class.javaObjectType, pricetrackedBundle, MC_pricetracked)

    /**
     * Reads agentId, written only through setAgentId.
     */
    override val level: Int
        get() = requireBundleValue(Int::class.javaObjectType, agentIdBundle, MC_agentId)

    /**
     * Reads account, which create fills from "收/付款账户".
     */
    override val name: String
        get() = requireBundleValue(String::class.java, accountBundle, MC_account)

    /**
     * Reads deliveryMobile, which create fills from "送货联系人手机".
     */
    override val spec: String
        get() = requireBundleValue(String::class.java, deliveryMobileBundle, MC_deliveryMobile)

    /**
     * Reads costaccount, written only through setCostaccount.
     */
    override val unit: String
        get() = requireBundleValue(String::class.java, costaccountBundle, MC_costaccount)

    /**
     * The cast to MutableList<GoodsItem> is unchecked like goodsItems. This list is set by
     * setList1 and is saved with "0" in printBill.
     */
    override val subItems: MutableList<GoodsItem>
        get() = requireBundleValue(List::class.java, list1Bundle, ITEM_LIST1) as MutableList<GoodsItem>

    /**
     * Reads deliveryman, which create fills from "送货联系人".
     */
    override val serial: String
        get() = requireBundleValue(String::class.java, deliverymanBundle, MC_deliveryman)

    /**
     * The holder (OrderCache) may be null. printBill relies on that to skip all of its work.
     */
    override val priceRule: OrderCache?
        get() = getHolder()

    /**
     * Reads manifest, written only through setManifest.
     */
    override val note: String
        get() = requireBundleValue(String::class.java, manifestBundle, MC_manifest)

    /**
     * Reads notes, which create fills from "摘要".
     */
    override val extraInfo: String
        get() = requireBundleValue(String::class.java, notesBundle, MC_notes)

    /**
     * Reads outstockid, which create fills from "库存2ID". Type 6 replaces it with "库存1ID", and type
     * 1002 replaces it with "仓库ID".
     */
    override val quantity: Int
        get() = requireBundleValue(Int::class.javaObjectType, outstockidBundle, MC_outstockid)

    override val priceRate: Int
        get() = requireBundleValue(Int::class.javaObjectType, pricerateBundle, MC_pricerate)

    /**
     * Reads the Chinese key costShareMode, which only setCostShareMode writes here.
     */
    override val storeType: Int
        get() = requireBundleValue(Int::class.javaObjectType, costShareModeBundle, MC_costShareMode)

    /**
     * This is the flag value that setStatus and removeFlag read before they change bits, so all
     * three share one Int key.
     */
    override val status: Int
        get() = requireBundleValue(Int::class.javaObjectType, flagBundle, MC_flag)

    /**
     * Reads agent, written only through setAgent.
     */
    override val statusText: String
        get() = requireBundleValue(String::class.java, agentBundle, MC_agent)

    override val isMultiUnit: Boolean
        get() = requireBundleValue(Boolean::class.javaObjectType, offmodeBundle, MC_offmode)

    /**
     * Reads alreadypay, which create fills from "此前应收/付".
     */
    override val averageCost: BigDecimal
        get() = requireBundleValue(BigDecimal::class.java, alreadypayBundle, MC_alreadypay)

    /**
     * Reads bussType. create sets it in most when branches, but not for types 151, 6 and 1002,
     * which leave whatever the bundle already held under that key.
     */
    override val stateCode: Int
        get() = requireBundleValue(Int::class.javaObjectType, bussTypeBundle, MC_bussType)

    /**
     * Reads orderid, which create fills from "单据ID".
     */
    override val itemCount: Int
        get() = requireBundleValue(Int::class.javaObjectType, orderidBundle, MC_orderid)

    /**
     * Reads costsettle, which create fills from "费用结算单位".
     */
    override val povCode: String
        get() = requireBundleValue(String::class.java, costsettleBundle, MC_costsettle)

    /**
     * Reads orderno, which create fills from "单据编号".
     */
    override val povName: String
        get() = requireBundleValue(String::class.java, ordernoBundle, MC_orderno)

    /**
     * V is an erased type parameter, so the as? V cast does not check the type. defValue is
     * returned only when readValue yields null, and a value of another type is handed back
     * unchanged.
     */
    override fun <V> getExtra(key: String, defValue: V): V {
        return readValue(Any::class.java, null as View?, key) as? V ?: defValue
    }

    /**
     * Reads outTray, which create fills from "货位管理2" through isTrue.
     */
    override val isModified: Boolean
        get() = requireBundleValue(Boolean::class.javaObjectType, outTrayBundle, MC_outTray)

    fun setAgentMoney(value: Double) {
        putBundleValue(agentMoneyBundle, MC_agent_money, value)
    }

    fun setAlreadypay(value: BigDecimal) {
        putBundleValue(alreadypayBundle, MC_alreadypay, value)
    }

    fun setOrderdatetime(value: Date) {
        putBundleValue(orderdatetimeBundle, MC_orderdatetime, value)
    }

    fun setVipCard(value: Map<String, String>) {
        putBundleValue(vipCardBundle, MC_vipCard, value)
    }

    fun setDelete(value: Boolean) {
        putBundleValue(deleteBundle, MC_delete, value)
    }

    fun setSettleid(value: Int) {
        putBundleValue(settleidBundle, MC_settleid, value)
    }

    fun setUUID(value: String) {
        putBundleValue(uuidBundle, MC_UUID, value)
    }

    fun setCost_tatalmoney(value: Double) {
        putBundleValue(costTotalBundle, MC_cost_tatalmoney, value)
    }

    fun setAlreadyprepay(value: BigDecimal) {
        putBundleValue(alreadyprepayBundle, MC_alreadyprepay, value)
    }

    fun setAccountList(value: List<Map<String, String>>) {
        putBundleValue(accountListBundle, MC_accountListName, value)
    }

    fun setInTray(value: Boolean) {
        putBundleValue(inTrayBundle, MC_inTray, value)
    }

    fun setStoreid(value: Int) {
        putBundleValue(storeidBundle, MC_storeid, value)
    }

    fun setUnitPhone(value: String) {
        putBundleValue(unitPhoneBundle, MC_unitPhone, value)
    }

    fun setTax_tatalmoney(value: Double) {
        putBundleValue(taxTotalBundle, MC_tax_tatalmoney, value)
    }

    fun setCardpayvalue(value: BigDecimal) {
        putBundleValue(cardpayvalueBundle, MC_cardpayvalue, value)
    }

    fun setDeleteList(value: List<GoodsItem>) {
        putBundleValue(deleteListBundle, ITEM_DELETELIST, value)
    }

    fun setOffmode(value: Boolean) {
        putBundleValue(offmodeBundle, MC_offmode, value)
    }

    fun setStaffid(value: Int) {
        putBundleValue(staffidBundle, MC_staffid, value)
    }

    fun setUnitMobile(value: String) {
        putBundleValue(unitMobileBundle, MC_unitMobile, value)
    }

    fun setCostpaymoney(value: BigDecimal) {
        putBundleValue(costpaymoneyBundle, MC_costpaymoney, value)
    }

    fun setList1(value: List<GoodsItem>) {
        putBundleValue(list1Bundle, ITEM_LIST1, value)
    }

    fun setOutTray(value: Boolean) {
        putBundleValue(outTrayBundle, MC_outTray, value)
    }

    fun setCostShareMode(value: Int) {
        putBundleValue(costShareModeBundle, MC_costShareMode, value)
    }

    fun setAccount(value: String) {
        putBundleValue(accountBundle, MC_account, value)
    }

    fun setPaymoney(value: BigDecimal) {
        putBundleValue(paymoneyBundle, MC_paymoney, value)
    }

    fun setList2(value: List<GoodsItem>) {
        putBundleValue(list2Bundle, ITEM_LIST2, value)
    }

    fun setPricetracked(value: Boolean) {
        putBundleValue(pricetrackedBundle, MC_pricetracked, value)
    }

    fun setUserid(value: Int) {
        putBundleValue(useridBundle, MC_userid, value)
    }

    fun setAdditional(value: String) {
        putBundleValue(additionalBundle, MC_additional, value)
    }

    fun setPointmoney(value: BigDecimal) {
        putBundleValue(pointmoneyBundle, MC_pointmoney, value)
    }

    fun setReGetNo(value: Boolean) {
        putBundleValue(reGetNoBundle, MC_reGetNo, value)
    }

    fun setAgent(value: String) {
        putBundleValue(agentBundle, MC_agent, value)
    }

    fun setPointvalue(value: BigDecimal) {
        putBundleValue(pointvalueBundle, MC_pointvalue, value)
    }

    fun setSubmit(value: Boolean) {
        putBundleValue(submitBundle, MC_submit, value)
    }

    fun setArrivedate(value: String) {
        putBundleValue(arrivedateBundle, MC_arrivedate, value)
    }

    fun setPreferential(value: BigDecimal) {
        putBundleValue(preferentialBundle, MC_preferential, value)
    }

    fun setUseCheck(value: Boolean) {
        putBundleValue(isUseCheckBundle, MC_isUseCheck, value)
    }

    fun setAudit(value: String) {
        putBundleValue(auditBundle, MC_audit, value)
    }

    fun setBranch(value: String) {
        putBundleValue(branchBundle, MC_branch, value)
    }

    /**
     * Clears the given bits and keeps the rest. For example, a status of 0b0111 with
     * removeFlag(0b0010) stores 0b0101.
     */
    fun removeFlag(flag: Int) {
        setFlag(flag.inv() and status)
    }

    fun setCostaccount(value: String) {
        putBundleValue(costaccountBundle, MC_costaccount, value)
    }

    fun setAccountid(value: Int) {
        putBundleValue(accountidBundle, MC_accountid, value)
    }

    fun setCostsettle(value: String) {
        putBundleValue(costsettleBundle, MC_costsettle, value)
    }

    fun setAgentId(value: Int) {
        putBundleValue(agentIdBundle, MC_agentId, value)
    }

    fun setDeliveryMobile(value: String) {
        putBundleValue(deliveryMobileBundle, MC_deliveryMobile, value)
    }

    fun setAuditid(value: Int) {
        putBundleValue(auditidBundle, MC_auditid, value)
    }

    fun setBeginBill(value: Int) {
        putBundleValue(beginBillBundle, MC_beginBill, value)
    }

    fun setDeliveryadd(value: String) {
        putBundleValue(deliveryaddBundle, MC_deliveryadd, value)
    }

    fun setBranchid(value: Int) {
        putBundleValue(branchidBundle, MC_branchid, value)
    }

    fun setDeliveryman(value: String) {
        putBundleValue(deliverymanBundle, MC_deliveryman, value)
    }

    fun setFreightShareMode(value: Int) {
        putBundleValue(freightShareModeBundle, MC_freightShareMode, value)
    }

    fun setBussType(value: Int) {
        putBundleValue(bussTypeBundle, MC_bussType, value)
    }

    fun setDepart(value: String) {
        putBundleValue(departBundle, MC_depart, value)
    }

    fun setCostsettleid(value: Int) {
        putBundleValue(costsettleidBundle, MC_costsettleid, value)
    }

    fun setManifest(value: String) {
        putBundleValue(manifestBundle, MC_manifest, value)
    }

    fun setPartnerid(value: Int) {
        putBundleValue(partneridBundle, MC_partnerid, value)
    }

    fun setStaffPhone(value: String) {
        putBundleValue(staffPhoneBundle, MC_staffPhone, value)
    }

    fun setDayOfBill(value: Int) {
        putBundleValue(dayOfBillBundle, MC_dayOfBill, value)
    }

    fun setMemcardno(value: String) {
        putBundleValue(memcardnoBundle, MC_memcardno, value)
    }

    fun setPricerate(value: Int) {
        putBundleValue(pricerateBundle, MC_pricerate, value)
    }

    fun setStock(value: String) {
        putBundleValue(stockBundle, MC_stock, value)
    }

    fun setDepartid(value: Int) {
        putBundleValue(departidBundle, MC_departid, value)
    }

    fun setNotes(value: String) {
        putBundleValue(notesBundle, MC_notes, value)
    }

    /**
     * Overwrites the whole flag value. Use setStatus or removeFlag to change single bits.
     */
    fun setFlag(flag: Int) {
        putBundleValue(flagBundle, MC_flag, flag)
    }

    fun setOrderdate(value: String) {
        putBundleValue(orderdateBundle, MC_orderdate, value)
    }

    fun setImportBllType(value: Int) {
        putBundleValue(importBllTypeBundle, MC_menu, value)
    }

    fun setOrderno(value: String) {
        putBundleValue(ordernoBundle, MC_orderno, value)
    }

    fun setInTrayId(value: Int) {
        putBundleValue(inTrayIdBundle, MC_inTrayId, value)
    }

    fun setOutstock(value: String) {
        putBundleValue(outstockBundle, MC_outstock, value)
    }

    fun setInvoice(value: Int) {
        putBundleValue(invoiceBundle, MC_invoice, value)
    }

    fun setPartner(value: String) {
        putBundleValue(partnerBundle, MC_partner, value)
    }

    fun setOrderid(value: Int) {
        putBundleValue(orderidBundle, MC_orderid, value)
    }

    fun setSettle(value: String) {
        putBundleValue(settleBundle, MC_settle, value)
    }

    fun setOutTrayId(value: Int) {
        putBundleValue(outTrayIdBundle, MC_outTrayId, value)
    }

    fun setStaff(value: String) {
        putBundleValue(staffBundle, MC_staff, value)
    }

    fun setOutstockid(value: Int) {
        putBundleValue(outstockidBundle, MC_outstockid, value)
    }

    fun setStaffMobile(value: String) {
        putBundleValue(staffMobileBundle, MC_staffMobile, value)
    }

    /**
     * priceRule is a computed getter, so each of the three lines calls getHolder again. The cached
     * query runs before the two saves.
     */
    fun printBill() {
        priceRule?.queryByCachedValue()
        // With a safe call, the argument is evaluated only when the receiver is non-null.
        // subItems and goodsItems, which throw on a missing list, therefore run only when a
        // price rule exists. Sub items are saved with "0" and goods items with "1".
        priceRule?.saveGoodsList(subItems, "0")
        priceRule?.saveGoodsList(goodsItems, "1")
    }

    /**
     * Each private constant is the Bundle key for one accessor pair. Changing a string leaves
     * values already stored under the old key unreadable through these accessors.
     */
    companion object Factory {
        private const val MC_agent_money = "agentMoney"
        private const val MC_alreadypay = "alreadypay"
        private const val MC_orderdatetime = "orderdatetime"
        private const val MC_vipCard = "vipCard"
        private const val MC_delete = "delete"
        private const val MC_settleid = "settleid"
        private const val MC_UUID = "UUID"
        private const val MC_cost_tatalmoney = "cost_tatalmoney"
        private const val MC_alreadyprepay = "alreadyprepay"
        private const val MC_accountListName = "accountList"
        private const val MC_inTray = "inTray"
        private const val MC_storeid = "storeid"
        private const val MC_unitPhone = "unitPhone"
        private const val MC_tax_tatalmoney = "tax_tatalmoney"
        private const val MC_cardpayvalue = "cardpayvalue"
        private const val ITEM_DELETELIST = "deleteList"
        private const val MC_offmode = "offmode"
        private const val MC_staffid = "staffid"
        private const val MC_unitMobile = "unitMobile"
        private const val MC_costpaymoney = "costpaymoney"
        private const val ITEM_LIST1 = "list1"
        private const val MC_outTray = "outTray"
        /**
         * This key and MC_freightShareMode are Chinese text rather than English words like the
         * rest. Both are used only as map keys.
         */
        private const val MC_costShareMode = "成本费用分摊方式"
        private const val MC_account = "account"
        private const val MC_paymoney = "paymoney"
        private const val ITEM_LIST2 = "list2"
        private const val MC_pricetracked = "pricetracked"
        private const val MC_userid = "userid"
        private const val MC_additional = "additional"
        private const val MC_pointmoney = "pointmoney"
        private const val MC_reGetNo = "reGetNo"
        private const val MC_agent = "agent"
        private const val MC_pointvalue = "pointvalue"
        private const val MC_submit = "submit"
        private const val MC_arrivedate = "arrivedate"
        private const val MC_preferential = "preferential"
        private const val MC_isUseCheck = "isUseCheck"
        private const val MC_audit = "audit"
        private const val MC_branch = "branch"
        private const val MC_costaccount = "costaccount"
        private const val MC_accountid = "accountid"
        private const val MC_costsettle = "costsettle"
        private const val MC_agentId = "agentId"
        private const val MC_deliveryMobile = "deliveryMobile"
        private const val MC_auditid = "auditid"
        private const val MC_beginBill = "beginBill"
        private const val MC_deliveryadd = "deliveryadd"
        private const val MC_branchid = "branchid"
        private const val MC_deliveryman = "deliveryman"
        private const val MC_freightShareMode = "运费税金分摊方式"
        private const val MC_bussType = "bussType"
        private const val MC_depart = "depart"
        private const val MC_costsettleid = "costsettleid"
        private const val MC_manifest = "manifest"
        private const val MC_partnerid = "partnerid"
        private const val MC_staffPhone = "staffPhone"
        private const val MC_dayOfBill = "dayOfBill"
        private const val MC_memcardno = "memcardno"
        private const val MC_pricerate = "pricerate"
        private const val MC_stock = "stock"
        private const val MC_departid = "departid"
        private const val MC_notes = "notes"
        private const val MC_flag = "flag"
        private const val MC_orderdate = "orderdate"
        private const val MC_menu = "importBllType"
        private const val MC_orderno = "orderno"
        private const val MC_inTrayId = "inTrayId"
        private const val MC_outstock = "outstock"
        private const val MC_invoice = "invoice"
        private const val MC_partner = "partner"
        private const val MC_orderid = "orderid"
        private const val MC_settle = "settle"
        private const val MC_outTrayId = "outTrayId"
        private const val MC_staff = "staff"
        private const val MC_outstockid = "outstockid"
        private const val MC_staffMobile = "staffMobile"
        private const val MC_billPhotos = "billPhotos"
        private const val MC_ordertypeid = "ordertypeid"

        @JvmField
        val CREATOR: Parcelable.Creator<BundleEntity> = BundleEntity.CREATOR

        /**
         * 根据dataBundle中的单据字段生成BillData
         *
         * @param dataBundle 单据数据源
         */
        @JvmStatic
        fun create(dataBundle: Bundle): BillData {
            // The BillData reads and writes dataBundle itself, not a copy, so the caller's bundle
            // gains the keys set below. The init block has already set userid and UUID at this
            // point.
            val data = BillData(
                dataBundle
            )
            // getString without a default returns null when the key is missing or holds a
            // non-String, so toInt can receive null here.
            data.setOrderid(CommonUtils.toInt(dataBundle.getString("单据ID")))
            // The order date-time is always the moment create runs, not a value from the source.
            data.setOrderdatetime(Date())
            data.setPartnerid(CommonUtils.toInt(dataBundle.getString("往来单位ID")))
            data.setPartner(dataBundle.getString("往来单位名称", ""))
            data.setOrderdate(dataBundle.getString("单据日期", ""))
            // orderType is read before any when branch, so ordertypeid must already be in
            // dataBundle. For example, type 151 takes "收款日期", while type 119 takes "到货/取货日期" here
            // and is overwritten later.
            data.setArrivedate(dataBundle.getString(if (intArrayOf(
                    0,
                    1, 151, 150
                ).toList().contains(data.orderType)
            ) "收款日期" else "到货/取货日期", ""))
            data.setOrderno(dataBundle.getString("单据编号", ""))
            data.setOutstock(dataBundle.getString("库房2", ""))
            data.setOutstockid(CommonUtils.toInt(dataBundle.getString("库存2ID")))
            data.setStock(dataBundle.getString("库房1", ""))
            data.setStoreid(CommonUtils.toInt(dataBundle.getString("库存1ID")))
            data.setStaff(dataBundle.getString("经手人", ""))
            data.setStaffid(CommonUtils.toInt(dataBundle.getString("经手人ID")))
            data.setSettle(dataBundle.getString("结算单位名称", ""))
            data.setSettleid(CommonUtils.toInt(dataBundle.getString("结算单位ID")))
            // CommonUtils.parse returns the BigDecimal that setAlreadypay takes. A missing key
            // hands it "".
            data.setAlreadypay(CommonUtils.parse(dataBundle.getString("此前应收/付", "")))
            data.setAlreadyprepay(CommonUtils.parse(dataBundle.getString("此前预收/付", "")))
            data.setNotes(dataBundle.getString("摘要", ""))
            data.setAdditional(dataBundle.getString("附加说明", ""))
            data.setAccount(dataBundle.getString("收/付款账户", ""))
            data.setMemcardno(dataBundle.getString("会员卡", ""))
            data.setAccountid(CommonUtils.toInt(dataBundle.getString("收/付款账户id")))
            data.setAudit(dataBundle.getString("审核人", ""))
            data.setAuditid(CommonUtils.toInt(dataBundle.getString("审核人ID")))
            data.setPaymoney(CommonUtils.parse(dataBundle.getString("收/付款金额", "")))
            data.setDepartid(CommonUtils.toInt(dataBundle.getString("部门ID")))
            data.setDepart(dataBundle.getString("部门名称", ""))
            data.setPointvalue(CommonUtils.parse(dataBundle.getString("兑换积分", "")))
            data.setPointmoney(CommonUtils.parse(dataBundle.getString("积分抵现", "")))
            data.setCardpayvalue(CommonUtils.parse(dataBundle.getString("储值卡支付", "")))
            // This read has no default, unlike "货位管理1" below, so isTrue can receive null or ""
            // depending on the key.
            data.setPricetracked(CommonUtils.isTrue(dataBundle.getString("价格跟踪本单")))
            data.setPreferential(CommonUtils.parse(dataBundle.getString("整单折让", "")))
            data.setDeliveryman(dataBundle.getString("送货联系人", ""))
            data.setDeliveryMobile(dataBundle.getString("送货联系人手机", ""))
            data.setDeliveryadd(dataBundle.getString("送货地址", ""))
            data.setInTray(CommonUtils.isTrue(dataBundle.getString("货位管理1", "")))
            data.setOutTray(CommonUtils.isTrue(dataBundle.getString("货位管理2", "")))
            // This passes "" as the default where the other ID reads pass none, so CommonUtils.toInt can
            // receive either "" or null depending on the call.
            data.setCostsettleid(CommonUtils.toInt(dataBundle.getString("费用结算单位ID", "")))
            data.setCostsettle(dataBundle.getString("费用结算单位", ""))
            data.setCostpaymoney(CommonUtils.parse(dataBundle.getString("成本费用收/付款金额", "")))
            data.setInvoice(CommonUtils.toInt(dataBundle.getString("发票类型", "")))
            // setTax_tatalmoney takes a Double, so the parsed BigDecimal is rounded to the nearest
            // double.
            data.setTax_tatalmoney(CommonUtils.parse(dataBundle.getString("运费税金合计", "")).toDouble())
            data.setCost_tatalmoney(CommonUtils.parse(dataBundle.getString("成本费用合计", "")).toDouble())
            // Branches by order type. Types 7, 135, 136 and 119 and the else branch set bussType,
            // while 151, 6 and 1002 change other fields instead.
            when (data.orderType) {
                7
                -> data.setBussType(0)

                // dataBundle[...] calls Bundle.get, so toInt receives the stored object whatever
                // its type. A value of 1 gives bussType 4, and anything else gives 3.
                135
                -> data.setBussType(if (CommonUtils.toInt(dataBundle["出入库类型"]) == 1) 4 else 3)

                // Same test as type 135 with different codes: a value of 1 gives 2, and anything
                // else gives 1.
                136
                -> data.setBussType(if (CommonUtils.toInt(dataBundle["出入库类型"]) == 1) 2 else 1)

                119
                -> {
                    // Type 119 overwrites the arrive date and delivery address set above with its
                    // own source fields.
                    val deliveryTime = dataBundle.getString("交货日期", "")
                    data.setArrivedate(deliveryTime)
                    val deliveryAddress = dataBundle.getString("交货地址", "")
                    data.setDeliveryadd(deliveryAddress)
                    val type = dataBundle.getString("业务类型", "")
                    // The business-type text is matched by substring. For example, "销售退货" contains
                    // "退货" and gives 1, while "" or a missing key gives 0.
                    data.setBussType(if (type.contains("退货")) 1 else 0)
                }

                151
                -> {
                    // Bundle.get passes the raw stored object to toInt, like the 出入库类型 reads.
                    data.setBranchid(CommonUtils.toInt(dataBundle["发货机构ID"]))
                    data.setBranch(dataBundle.getString("发货机构名称", ""))
                }

                6
                -> {
                    // For type 6 the out-store fields reuse the 库存1 source, the same one that
                    // storeid and stock were filled from.
                    data.setOutstockid(CommonUtils.toInt(dataBundle.getString("库存1ID")))
                    data.setOutstock(dataBundle.getString("库房1", ""))
                }

                1002
                -> {
                    data.setOutstockid(CommonUtils.toInt(dataBundle.getString("仓库ID")))
                    data.setOutstock(dataBundle.getString("仓库", ""))
                    // When "备注" exists, its string, or "" if it is not a String, replaces
                    // additional. Otherwise description reads back the "附加说明" value stored
                    // earlier, so the field is unchanged. The else branch below takes bussType
                    // from "业务类型ID".
                    data.setAdditional(if (dataBundle.containsKey("备注")) dataBundle.getString(
                        "备注",
                        ""
                    ) else data.description)
                }

                else -> data.setBussType(CommonUtils.toInt(dataBundle.getString("业务类型ID", "")))
            }
            // The result shares dataBundle with the caller, and every key set above is now in it.
            return data
        }
    }
}
