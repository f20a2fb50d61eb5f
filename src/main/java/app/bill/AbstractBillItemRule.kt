package app.bill

import app.bill.BillItemRule.BillItemRuleDefaults

/**
 * 账单项规则的抽象实现。
 *
 * 基于 [ParcelableMap] 扩展，各判断方法委托给 [BillItemRuleDefaults]。
 *
 * @property map 规则的参数映射。
 * @see ParcelableMap 底层表单字段基类。
 * @see BillItemRule 对应的接口定义。
 */
abstract class AbstractBillItemRule(val map: MutableMap<String, Any>)
    : ParcelableMap(map), BillItemRule {

    /**
     * 判断本字段是否可编辑。
     */
    override fun canEdit(orderType:Int, subType:Int) = BillItemRuleDefaults.isFreeEditable(this, orderType, subType)
    /** 判断是否允许删除字段。 */
    override fun canDelete(orderType: Int, subType: Int) = BillItemRuleDefaults.isDeletable(this, orderType, subType)
    /** 判断本订单类型是否支持此字段（排除不受支持的特定订单类型）。 */
    override fun isSupported(orderType: Int) = BillItemRuleDefaults.isNotRestricted(this, orderType)
    /** 成本模式为 2 且支持本订单类型时返回 true。 */
    override fun isExclusive(orderType: Int) = BillItemRuleDefaults.isExclusiveFor(this, orderType)
    /** 判断本订单类型该字段是否处于激活状态。 */
    fun isActive(orderType: Int) = BillItemRuleDefaults.isActiveFor(this, orderType)
    /** 判断本订单类型下该字段是否可选择。 */
    fun isSelectable(orderType: Int, subType: Int, isCommon: Boolean ,quality:Int)
            = BillItemRuleDefaults.isSelectableFor(this, orderType, subType, isCommon, quality)
}
