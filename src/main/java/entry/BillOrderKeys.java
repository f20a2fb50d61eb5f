/*
 * Holds the string keys that name each data item of a bill order. Most keys are lowercase words, a
 * few are camel case, and one is non-ASCII text. The private constructor below prevents instances,
 * so the class only supplies its constants, and each lookup has to use a key's text exactly as
 * written.
 */
package entry;

/**
 * 单据各个数据项KEY
 */
public final class BillOrderKeys {

    public static final String ORDER_ID="orderid";
    public static final String IN_STORE_ID="storeid";
    public static final String STOCK_ID="stockid";
    public static final String SETTLE="settle";
    public static final String SETTLE_ID="settleid";
    public static final String ORDER_DATE="orderdate";
    public static final String ORDER_DATE_TIME="orderdatetime";
    public static final String AUDIT="audit";
    public static final String AUDIT_ID="auditid";
    public static final String COST_SETTLE ="costsettle";
    public static final String COST_SETTLE_ID ="costsettleid";
    public static final String COST_PAYMONEY="costpaymoney";
    public static final String ORDER_NO="orderno";
    public static final String ORDER_TYPE_ID="ordertypeid";
    public static final String ORDER_TYPE_NAME="ordertypename";
    public static final String DEPART ="depart";
    public static final String DEPART_ID="departid";
    public static final String STAFF ="staff";
    public static final String STAFF_ID="staffid";
    public static final String ACCOUNT ="account";
    public static final String ACCOUNT_ID="accountid";
    public static final String PARTNER ="partner";
    public static final String PARTNER_ID="partnerid";
    public static final String PAY_MONEY="paymoney";
    public static final String ALREADY_PAY="alreadypay";
    public static final String ALREADY_PREPAY="alreadyprepay";
    public static final String ARRIVE_DATE="arrivedate";
    public static final String AGENT="agent";
    /**
     * Unlike most keys here these two are camel case, so a lookup has to match that case exactly.
     */
    public static final String AGENT_ID="agentId";
    public static final String AGENT_MONEY="agentMoney";
    /**
     * Separate from VIP_NO, whose key is memcardno, so the two constants do not refer to the same
     * entry.
     */
    public static final String VIP ="vipCard";
    public static final String ACCOUNT_LIST ="accountList";
    public static final String BRANCH ="branch";
    public static final String BRANCH_ID="branchid";
    public static final String NOTES="notes";
    public static final String IN_STOCK ="stock";
    public static final String OUT_STOCK ="outstock";
    public static final String OUT_STOCK_ID="outstockid";
    public static final String PRICE_RATE = "pricerate";//汇率
    public static final String PRICE_TRACKED = "pricetracked";//单价是否跟踪外币显示(0 否 1 是)
    public static final String VIP_NO="memcardno";//会员卡号
    public static final String DELIVERY_MAN="deliveryman";//发货人
    public static final String DELIVERY_ADD="deliveryadd";//发货地址
    public static final String INVOICE="invoice";//票号
    /**
     * The key text has to be used exactly as spelled here, including the tatal part.
     */
    public static final String TAX_TATALMONEY="tax_tatalmoney";//税后金额
    public static final String COST_TATALMONEY="cost_tatalmoney";//成本总额
	public static final String POINT_MONEY="pointmoney";//积分抵用金额
	public static final String POINT_VALUE="pointvalue";//积分抵用率
	public static final String CARD_PAY_VALUE="cardpayvalue";//刷卡抵用率
	public static final String PREFERENTAIL="preferential";//优惠
	public static final String ADDITIONAL="additional";//附加费
	public static final String COST_ACCOUNT ="costaccount";//成本结算方式
	
    //单据备注
    public static final String MANIFEST="manifest";//随货清单
    /**
     * The key value is the Chinese label text itself, not an ASCII identifier like the other keys.
     */
    public static final String NOTES1="备注1";//备注1
	public static final String BUSS_TYPE="bussType";//1正向/-1逆向
	public static final String RE_GET_ORDER_NO="reGetNo";//读取后重新获取单号

    /**
     * Private, so the class is used only for its constants.
     */
    private BillOrderKeys() {

    }
}
