/*
 * Declares the read-only fields of one bill item rule and four predicates on order type and
 * subtype. BillItemRuleDefaults holds stateless versions of the predicates that take the rule as
 * an argument; AbstractBillItemRule delegates to them. isActiveFor and isExclusiveFor call
 * rule.isSupported, so an override of isSupported also changes them.
 */
package app.bill

/**
 * 账单项规则接口。
 *
 * 定义账单中每一项（商品行）的数据，以及可编辑、可删除、是否支持等判断。
 */
interface BillItemRule{
    /** 标签显示文本。 */
    val label: String
    /** 是否为分组表头行。 */
    val isGift:Boolean
    /** 是否启用。 */
    val isEnabled:Boolean
    /** 单位名称。 */
    val unitName:String
    /** 税率。 */
    val rate: Double
    /** 加权规则文本。 */
    val mode: String
    /** 分级档位列表。 */
    val tiers:List<Triple<Int,Double, String>>
    /** 限制值。 */
    val limits:Int
    /** 是否计税。 */
    val taxable: Boolean
    /** 商品编号。 */
    val code: String
    /** 所属类别。 */
    val category: String
    /** 商品名称。 */
    val name:String
    /** 排序序号。 */
    val seq:Int
    /** 单位。 */
    val unit:String
    /** 数量。 */
    val quantity:Double
    /** 单价。 */
    val unitPrice:Double
    /** 折扣率。 */
    val discount:Double
    /** 小数位数。 */
    val precision:Int
    /** 来源。 */
    val source:String
    /** 称重微量。 */
    val weight:Double
    /** 成本模式。 */
    val costMode:Int
    /** 是否为称重商品。 */
    val isWeighted:Boolean
    /** 状态码。 */
    val status:Int
    /** 总价。 */
    val totalPrice:Double
    /**
     * 小计金额。
     */
    val subtotal:Double
    /** 金额。 */
    val amount:Double
    /** 类型码。 */
    val typeCode:Int
    /** 分组索引。 */
    val groupIndex:Int
    /** 备注。 */
    val remark:String

    /**
     * 设置分级档位。
     */
    fun setTiers(value:List<Triple<Int,Double, String>>)

    /**
     * 判断该字段是否可编辑。
     */
    fun canEdit(orderType: Int, subType: Int): Boolean

    /** 判断是否允许删除字段。 */
    fun canDelete(orderType: Int, subType: Int): Boolean

    /** 判断本订单类型是否支持此字段（排除不受支持的特定订单类型）。 */
    fun isSupported(orderType: Int): Boolean
    /** 成本模式为 2 且支持本订单类型时返回 true。 */
    fun isExclusive(orderType: Int): Boolean

    /**
     * [BillItemRule] 各判断方法的默认实现。
     */
    object BillItemRuleDefaults {
        /** 成本模式 > 0 且支持本订单类型时启用。 */
        fun isActiveFor(rule: BillItemRule, orderType: Int) = rule.costMode > 0 && rule.isSupported(orderType)
        /** 判断本订单类型是否支持此字段（排除不受支持的特定订单类型）. */
        fun isNotRestricted(rule: BillItemRule,orderType: Int) = orderType !in intArrayOf(
                6, 5, 119)
        /**
         * costMode must be exactly 2, and the order type must not be restricted. For example,
         * costMode 2 with orderType 5 gives false.
         */
        fun isExclusiveFor(rule: BillItemRule, orderType: Int) = rule.costMode == 2 && rule.isSupported(orderType)
        /** 成本模式为 1，或特定订单类型且子类型为 0 时可编辑。 */
        fun isFreeEditable(rule: BillItemRule, orderType: Int,subType: Int) = rule.costMode == 1
                || (orderType in listOf(0, 4,
            14, 1002) && subType == 0)
        /**
         * Deletion is refused for order types 0 and 4, for 14 with subType 0, and for 1002 when
         * mode lacks "加权" and unitName is empty. Any other type returns true. For example, 1002
         * with mode "手工指定" gives false when unitName is empty and true otherwise.
         */
        fun isDeletable(rule: BillItemRule, orderType: Int,subType: Int) = orderType !in
                listOf(0, 4) &&
                        !(orderType == 14 && subType == 0) &&
                        !(orderType == 1002 &&
                                !rule.mode.contains("加权") && rule.unitName.isEmpty())

        /**
         * Unlisted order types are never selectable. subType is checked only for 1 and 14,
         * isCommon only for 1, 14 and 3, and quality only for 136.
         */
        fun isSelectableFor(rule: BillItemRule, orderType: Int,subType: Int, isCommon: Boolean,quality:Int) = when (orderType) {
                1, 14 ->
                    !isCommon && (rule.mode == "手工指定" || (rule.mode.contains("加权")
                            && rule.isWeighted)) && subType == 0
                3 ->
                    !isCommon && (rule.mode == "手工指定" || "先进先出"==rule.mode || (rule.mode.contains("加权")
                            && rule.isWeighted))
                // && binds before ||. A manual or weighted rule needs quality 1 or 2, while "先进先出"
                // passes only with quality 2. For example, "先进先出" with quality 1 gives false.
                136 ->
                    (rule.mode == "手工指定" ||
                            (rule.mode.contains("加权") && rule.isWeighted)) &&
                            quality in listOf(2,1) ||
                            (quality==2 && rule.mode == "先进先出")
                7, 150, 153 -> rule.mode == "手工指定" ||
                        (rule.mode.contains("加权") && rule.isWeighted)
                // The only rejection is a rule whose mode contains "加权" and that is not weighted,
                // so an empty mode gives true.
                1002 ->
                    !(rule.mode.contains("加权") && !rule.isWeighted)

                else -> false
            }
    }
}
