/*
 * Presenter for a bill editing screen built on BillPresenterBase. At construction it registers
 * itself with the master view and the goods list, then overrides base hooks to adjust pricing,
 * member-card handling, printing and partner changes. A goods price comes from buildGoodsPriceReq,
 * a positional parameter list sent as query 94 or 186; onItemChanged subscribes to that request,
 * fills the item and refreshes it through setItemValue. Most overrides call super first and then
 * refresh with setItemValue(null, 0) or updatePrice(0). dismissDialogs registers addAfter
 * callbacks on billData, so later changes to pricerate, partnerid or dayOfBill reprice the bill or
 * update its date.
 */
package app.bill

import utils.CommonUtils
import android.content.DialogInterface
import android.os.Bundle

import com.fensatra.t1fxzyb.activity.BaseApplication

import api.ParamsRequestBody
import api.bindToLife

import entry.SqlDataResponse

import utils.DialogUtils
import utils.ConfigLoader
import utils.PointsOrderSubmitter

class BillPresenter2(billData: BillData, masterView: BillGoodsSource, goodsList: OrderImportView) :
	BillPresenterBase<BillEditable, BillGoodsSource, OrderImportView>(billData, masterView, goodsList), BillEditable
{
	// Both views get this presenter so their events reach the overrides below; Kotlin runs this
	// after the base constructor.
	init
	{
		masterView.setPresenter(this)
		goodsList.setPresenter(this)
	}

	override fun applyPricing(list: List<GoodsItem>, force: Boolean, loaded: Boolean)
	{
		super.applyPricing(list, force, loaded)
		// For bills whose count is 136, gift lines are set to a unitPrice of 0 after base pricing,
		// overriding whatever price the base assigned.
		if (billData.count == 136)
		{
			list.filter(GoodsItem::isGift).forEach { item -> item.unitPrice = 0.0 }
		}
	}

	override fun isSaving(): Boolean
	{
		// The result is the negation of super.isSaving(). When super returns false, payMode > 0
		// triggers a reprice, every item is refreshed, and true is returned.
		val saveSucceed = super.isSaving()
		if (billData.payMode > 0 && !saveSucceed) updatePrice(0)
		if (!saveSucceed) setItemValue(null, 0)
		return !saveSucceed
	}

	override fun printBill()
	{
		// With no attributes the bill prints at once; otherwise points are requested first, and
		// printing happens in either the result callback or the error callback.
		if (billData.attributes.isEmpty()) checkAndPrint(false)
		else
		{
			val submitter = object : PointsOrderSubmitter<GoodsItem>(context)
			{
				override fun onPointsResult(points: Double)
				{
					billData.getBundle2().putString("本单积分", points.toString())
					checkAndPrint(false)
				}

				override fun onError(info: String)
				{
					DialogUtils.showToast(context, info)
					checkAndPrint(false)
				}
			}

			// The submitter receives the member card data under these keys, with each value read
			// from a billData property.
			val map = HashMap<String, Any>()
			map["memcardno"] = billData.memberCardNo
			map["preferential"] = billData.amount
			map["pointmoney"] = billData.costPrice
			map["orderdate"] = billData.barcode
			map["ordertypeid"] = billData.orderType
			submitter.setMemberCard(map)
			submitter.setItems(billData.subItems)
			submitter.submit()
		}
	}

	override fun dismissDialogs()
	{
		super.dismissDialogs()
		// Any change to pricerate reprices the whole bill.
		billData.addAfter<Any?>("pricerate") { _, _ -> updatePrice(0) }
		// Only a positive new partner id reprices. If the bill has no positive count and some item
		// in list 0 has order > 0, the link fields to the source bill are removed.
		billData.addAfter<Int>("partnerid", { oldValue, newValue ->
			if (newValue > 0)
			{
				updatePrice(0)
				if (!billData.hasPositiveCount() && getItems(0).any { x -> x.order > 0 })
				{
					removeFields(0, "List_ID", "Bill_ID", "源单据编号")
				}
			}
		})

		billData.addAfter<Any?>("dayOfBill", { _, _ -> updateOrderDate() })
	}

	override fun clearPromotionInfo()
	{
		super.clearPromotionInfo()
		// Applies only when the bill has no positive count, has items, and the copy-promotion
		// permission is not exactly true, so a missing permission counts as off. Items with a
		// non-blank 特价 lose their special price: discount becomes 100 and the price and amount
		// fields become 0.
		if (!billData.hasPositiveCount() && this.permissions["单据复制时同时复制促销信息"] != true && billData.subItems.isNotEmpty())
		{
			billData.subItems.filter { i -> i.特价.trim().isNotEmpty() }.forEach { i ->
				i.特价 = ""
				i.unitPrice = 0.0
				i.discount = 100.0
				i.折后单价 = 0.0
				i.金额 = 0.0
				i.折后金额 = 0.0
			}
		}
	}

	override fun searchQRCode(code: String, callback: Int, callback2: Runnable?)
	{
		// When this permission is true, scanning is blocked and only a toast is shown.
		if (permissions["必须使用订单销售"] == true) DialogUtils.showToast(context, "系统设置为" + "必须使用订单销售")
		else super.searchQRCode(code, callback, callback2)
	}

	override fun onDataChanged(data: OrderInfo, extra: Boolean)
	{
		super.onDataChanged(data, extra)

		// The identity check (===) limits this branch to the presenter's own bill with a positive
		// 会员卡ID. It applies the first card of a comma list (for example "A,B" gives "A") when the
		// count is positive, or for order type 1 or 4 copies that have 库房1 and the permission. In
		// every other case it clears the card fields, blanks the card number and reprices.
		if (data === billData && CommonUtils.toInt(billData.getBundle2().getString("会员卡ID")) > 0)
		{
			if (billData.hasPositiveCount()) applyMemberCard(billData.memberCardNo.split(",").first(), billData)
			else if ((billData.orderType == 4 || billData.orderType == 1) && billData.getBundle2().containsKey("库房1") &&
			         permissions["单据复制时同时复制会员卡信息"] == true) applyMemberCard(billData.memberCardNo.split(",").first(), billData)
			else
			{
				clearBillFields("会员卡ID", "memcardno", "会员卡", "持卡人", "送货联系人", "deliveryman", "deliveryadd", "会员名称", "余额",
				
				            "可用积分", "本单积分", "储值卡支付", "累计应收", "会员卡名称", "储值余额", "送货地址")
				billData.setMemcardno("")
				updatePrice(0)
			}
		}
		else if (data.memberCardNo.length > 0)
		{
			// Other data objects apply their whole card string without splitting it.
			applyMemberCard(data.memberCardNo, data)
		}
		setItemValue(null, 0)
	}

	override fun resetBill()
	{
		super.resetBill()
		// updatePrice(-1) runs only when isSaving() returns true, which means super.isSaving() was
		// false; that call has already repriced and refreshed the items.
		if (this.isSaving()) updatePrice(-1)
	}

	override fun buildGoodsPriceReq(item: GoodsItem, requestCode: Int): io.reactivex.Observable<SqlDataResponse>
	{
		val params = ArrayList<Any>()
		val cardNo = billData.memberCardNo
		// Retail pricing is used only when the item flag is true and no member card is set.
		val useRetail = CommonUtils.isTrue(item.get("useRetailPrice")) && cardNo.isEmpty()
		val storeType = billData.storeType
		// The parameters are positional, so their order must match the server query. The third
		// slot holds index for order type 7 and payMode for every other type.
		params.add(billData.orderType)
		params.add(item.typeCode)
		params.add(if (billData.orderType == 7) billData.index else billData.payMode)
		params.add(item.precision)
		params.add(item.getStockId(billData, requestCode))
		params.add(billData.lineCount)
		params.add(billData.priceRate)
		params.add(billData.barcode)
		params.add(BaseApplication.getUserID())
		params.add(storeType)
		params.add(billData.memberCardNo)
		params.add(billData.status)
		params.add(BaseApplication.getServerDate())
		params.add(item.total)
		params.add(item.source)
		// -1 marks a missing unit name, a non-positive batch id or an absent gift flag. A present
		// gift flag is sent as 1 when true and 0 otherwise.
		if (item.unitName.length > 0) params.add(item.unitName) else params.add(-1)
		if (item.batchDocId > 0) params.add(item.batchDocId) else params.add(-1)
		if (item["批次赠送标识"] != null) params.add(if (CommonUtils.isTrue(item["批次赠送标识"])) 1 else 0) else params.add(-1)
		params.add(item.label)
		params.add(item.weight)
		params.add(billData.count)
		params.add(item.order)

		// Query 186 is the retail-price query; 94 is used in every other case.
		return dataLoader.querySqlDataWithParams(sqlId = if (useRetail) 186 else 94, params = ParamsRequestBody(params))
	}


	override fun onGoodsChanged(g: GoodsItem, index: Int)
	{
		super.onGoodsChanged(g, index)
		setItemValue(null, 0)
	}

	override fun fillList(list: List<GoodsItem>, force: Boolean, updated: Boolean)
	{
		// The updated argument is ignored; the base receives true only when count is 136.
		super.fillList(list, force, billData.count == 136)
	}

	override fun onDefaultListLoaded(defaultList: List<Map<String, String>>)
	{
		super.onDefaultListLoaded(defaultList)
		// When payMode is positive, accounts are loaded and the bill is repriced once the default
		// list arrives.
		if (billData.payMode > 0)
		{
			loadAccounts(true)
			updatePrice(0)
		}
	}

	override fun onItemChanged(item: GoodsItem, index: Int)
	{
		// Only the first result row is used. A failed request shows a toast naming the item, and
		// the subscription is tied to the lifecycle of fragment 0.
		buildGoodsPriceReq(item, index).subscribe(
			{ result ->
				val item2 = result.toMapList()[0]
				val cardNo = billData.memberCardNo
				val useRetail = CommonUtils.isTrue(item.get("useRetailPrice")) && cardNo.isEmpty()
				fillResultItem(item, item2, index)
				if (useRetail)
				{
					// For retail lines with no quantity, the quantity is 条码金额 divided by 单价, so 30
					// / 12 gives 2.5. When 单价 is not positive, the quantity is 1.
					if (CommonUtils.parse(item["数量"]).toDouble() <= 0.0)
					{
						val quantity = if (CommonUtils.parse(item["单价"]).toDouble() > 0.0) (CommonUtils.parse(item["条码金额"]) / CommonUtils.parse(item["单价"])).toDouble()
						            else 1.0
						item.quantity = quantity
					}
				}
				setItemValue(item, index)
			},
			{
				DialogUtils.showToast(context, "商品${item.remark}提取价格失败")
			}).bindToLife(getFragment2(0).lifecycle)
	}

	override fun fillResultItem(item: GoodsItem, resultItem: Map<String,String>, requestCode: Int)
	{
		// The config key ends with the order type, so order type 1 reads the key ending in "1". A
		// positive value stores 取价类型 under 备注 plus that number, for example 备注2, and stores ""
		// when 取价类型 is absent.
		val priceType = CommonUtils.parse(ConfigLoader.getNumericValues()["将进货单、销售单的价格提取来源存入到" + billData.orderType]).toInt()
		if (priceType > 0) item.put("备注" + priceType, resultItem["取价类型"]?:"")
		super.fillResultItem(item, resultItem, requestCode)
	}

	override fun showMessage(key: String)
	{
		super.showMessage(key)
		// Only the "orderdate" key registers a callback, which updates the order date after each
		// change.
		when (key)
		{
			"orderdate" -> billData.addAfter<Any?>("orderdate") { oldValue, _ -> updateOrderDate() }
		}
	}

	override fun handleActivityResult(from: Int, what: Int, succeed: Int, extraData: Bundle): Boolean
	{
		return when (what)
		{
			1 ->
			{
				val currentId = CommonUtils.toInt(extraData.getString("往来单位ID"))
				// If the partner id differs from payMode and some item has limit >= 0 and order >
				// 0, the user is asked to confirm. The method returns true at once, and super runs
				// only on confirmation, after the source-bill link fields are removed.
				if (currentId != billData.payMode && billData.subItems.any { it.limit >= 0 && it.order > 0 })
				{
					DialogUtils.showMessageDialog(context, "往来单位发生改变，是否清除调单信息并更改?",
						DialogInterface.OnClickListener { _, _ ->
							removeFields(0, "List_ID", "Bill_ID", "源单据编号")
							setItemValue(null, 0)
							super.handleActivityResult(from, what, succeed, extraData)
						})
					return true
				}
				else
					super.handleActivityResult(from, what, succeed, extraData)
			}
			else -> super.handleActivityResult(from, what, succeed, extraData)
		}
	}
}
