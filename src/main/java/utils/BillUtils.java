/*
 * Static helpers for the bill screens. Two lookup tables map bill-type names to numeric order
 * codes and module short codes to their names, with the module map also holding the reverse pairs.
 * One shared StringBuilder, used under its own lock, builds request URLs and SQL value lists.
 * validateBill checks a BillData's header and totals, then hands each goods list to validateItems,
 * and stops at the first failure with an IllegalArgumentException carrying a user-facing message.
 * Bundles are saved to and loaded from files as Parcel bytes, and small predicates group
 * order-type codes.
 */
package utils;

import android.os.Bundle;
import android.os.Parcel;
import android.util.SparseArray;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import app.bill.BillData;
import app.bill.GoodsItem;

import com.fensatra.t1fxzyb.activity.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class BillUtils {
    /**
     * Scratch buffer shared by concatAll, buildUrl, buildSqlValues and buildCallUrl. Each of them
     * locks it, clears it, appends, and copies it out with toString before unlocking. None of them
     * may call another of the four while holding it, because the inner call would clear the outer
     * call's text.
     */
    private static final StringBuilder sharedBuilder = new StringBuilder();
    /**
     * Formats Date values in buildSqlValues as a four-digit year, two-digit month and two-digit
     * day, joined by hyphens.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    public static Bundle pendingBundle;
    public static int pendingCounter = 0;
    /**
     * Number of decimal places used when validateItems rounds the expected discounted unit price.
     * Changing it changes which lines pass the one-unit tolerance check.
     */
    public static int scale = 2;
    public static int priceScale = 2;
    public static int decimalPlaces = 4;
    public static int amountScale = 2;
    public static int discountScale = 2;
    private static final LinkedHashMap<String, String> moduleNames = new LinkedHashMap<>();

    /**
     * Built once when the class loads and exposed read-only. Several names share a code (1, 119
     * and 136 each appear more than once), so a code cannot be turned back into a single name.
     * "全部" maps to -1.
     */
    private static final Map<String, Integer> billTypeCodes = Collections.unmodifiableMap(buildBillTypeMap());

    private static Map<String, Integer> buildBillTypeMap() {
        Map<String, Integer> map = new LinkedHashMap<>();
        map.put("全部", -1);
        map.put("进货单", 0);
        map.put("进货退货单", 3);
        map.put("进货订单", 5);
        map.put("进货换货单", 61);
        map.put("销售单", 1);
        map.put("销售单验货", 1);
        map.put("销售退货单", 4);
        map.put("销售订单", 6);
        map.put("销售换货单", 14);
        map.put("付款单", 100);
        map.put("收款单", 101);
        map.put("盘点采集单", 1002);
        map.put("现金费用单", 102);
        map.put("一般费用单", 103);
        map.put("其它收入单", 104);
        map.put("转款单", 105);
        map.put("固定资产购买单", 106);
        map.put("固定资产折旧单", 107);
        map.put("固定资产变卖单", 108);
        map.put("应收款增加", 109);
        map.put("应收款减少", 110);
        map.put("应付款增加", 111);
        map.put("应付款减少", 112);
        map.put("资金增加", 113);
        map.put("资金减少", 114);
        map.put("待摊费用发生单", 115);
        map.put("待摊费用摊销单", 116);
        map.put("会计凭证", 117);
        map.put("库存成本调价单", 2);
        map.put("同价调拨单", 7);
        map.put("变价调拨单", 8);
        map.put("报损单", 9);
        map.put("报溢单", 10);
        map.put("赠送单", 11);
        map.put("获赠单", 12);
        map.put("拆装单", 13);
        map.put("盘点单", 67);
        map.put("其它入库单", 17);
        map.put("其它出库单", 18);
        map.put("经销商订单", 118);
        map.put("要货单", 119);
        map.put("仓库要货单", 119);
        map.put("配货单", 120);
        map.put("经销商库存销量上报单", 121);
        map.put("特价促销单", 122);
        map.put("赠品促销单", 123);
        map.put("打折促销单", 124);
        map.put("让利促销单", 125);
        map.put("组合促销单", 126);
        map.put("零售单", 127);
        map.put("预收款单", 128);
        map.put("预付款单", 129);
        map.put("报价单", 19);
        map.put("询价单", 15);
        map.put("采购费用分摊单", 130);
        map.put("销售费用分摊单", 131);
        map.put("进货发票", 132);
        map.put("销售发票", 133);
        map.put("分量验货单", 1003);
        map.put("销售验货单", 1);
        map.put("委托结算单", 53);
        map.put("仓库出库单", 136);
        map.put("仓库出库单验货", 136);
        map.put("仓库入库单", 135);
        map.put("机构发货单", 150);
        map.put("机构收货单", 151);
        map.put("机构发货退货单", 152);
        map.put("机构收货退货单", 153);
        map.put("机构收款单", 154);
        map.put("机构付款单", 155);
        map.put("机构预收款单", 156);
        map.put("机构预付款单", 157);
        map.put("机构要货单", 158);
        map.put("机构要货确认单", 159);
        map.put("销售收款汇总", 10001);
        return map;
    }


    /**
     * Appends every argument's string form in order, with null arguments adding nothing. A null
     * array returns "". For example, concatAll("商品", null, "x") gives "商品x".
     */
    @SafeVarargs
    public static  <E> String concatAll(E... args) {
        synchronized (sharedBuilder) {
            sharedBuilder.delete(0, sharedBuilder.length());
            if (args != null) {
                for (E s : args) {
                    if (s != null) {
                        sharedBuilder.append(s);
                    } else {
                        sharedBuilder.append("");
                    }
                }
            }
            return sharedBuilder.toString();
        }
    }

   /**
    * Divisor that turns a percentage discount into a factor: a price of 10 with a discount of 85
    * gives 10 × 85 / 100 = 8.50 at scale 2.
    */
   public static final BigDecimal HUNDRED = BigDecimal.valueOf(100L);

    /**
     * Fills the map lazily on the first call, or on any call that finds it empty. The live map is
     * returned, so changes made by a caller persist. After filling, it holds code→name pairs
     * followed by name→code pairs, so lookups work in both directions.
     */
    public static LinkedHashMap<String, String> getModuleMap() {
        if (moduleNames.size() == 0) {
            moduleNames.put("ddjh", "进货订单");
            moduleNames.put("ddxs", "销售订单");
            moduleNames.put("jhd", "进货单");
            moduleNames.put("ywxs", "销售单");
            moduleNames.put("jhthd", "进货退货单");
            moduleNames.put("ywxsth", "销售退货单");
            moduleNames.put("ywxshh", "销售换货单");

            moduleNames.put("ywtjdb", "同价调拨单");
            moduleNames.put("skd", "收款单");
            moduleNames.put("fkd", "付款单");
            moduleNames.put("xjfyd", "现金费用单");
            moduleNames.put("ybfyd", "一般费用单");

            moduleNames.put("zkd", "转款单");
            moduleNames.put("pdcjd", "盘点采集单");

            moduleNames.put("ckyhd", "仓库要货单");

            moduleNames.put("sh", "审核");
            moduleNames.put("kc", "实时库存查询");
            moduleNames.put("dd", "订单查询");
            moduleNames.put("yw", "业务单据查询");
            moduleNames.put("kh", "往来单位管理");
            moduleNames.put("sp", "商品管理");

            moduleNames.put("yj", "预警");

            moduleNames.put("vip", "会员卡查询");

            moduleNames.put("xs", "销售明细查询");
            moduleNames.put("ph", "排行榜");
            moduleNames.put("bb", "报表中心");
            moduleNames.put("rb", "日报");
            moduleNames.put("xsdyh", "销售验货单");

            moduleNames.put("flyhd", "分量验货单");
            moduleNames.put("xsddzxqk", "销售订单执行表");
            moduleNames.put("xsddqcgzb", "销售订单跟踪表");
            moduleNames.put("lx", "离线单据");
            moduleNames.put("ddqd", "定点签到");
            moduleNames.put("pzgl","拍照管理");

            moduleNames.put("wldwfytj", "往来单位费用统计");
            moduleNames.put("xsdzcx", "销售对账查询");
            moduleNames.put("dwysyf", "单位应收应付");
            moduleNames.put("xlhztb", "序列号状态表");
            moduleNames.put("xsskhz", "销售收款汇总");
            moduleNames.put("zycgjh", "职员进货统计");
            moduleNames.put("ckckd", "仓库出库单");
            moduleNames.put("ckrkd", "仓库入库单");
            moduleNames.put("jgyhd", "机构要货单");
            moduleNames.put("jgfhd", "机构发货单");
            moduleNames.put("jgshd", "机构收货单");
            moduleNames.put("jgskd", "机构收款单");
            moduleNames.put("jgfkd", "机构付款单");
            moduleNames.put("jgfhthd", "机构发货退货单");
            moduleNames.put("jgshthd", "机构收货退货单");

            moduleNames.put("jgyhdcx", "机构要货单查询");
            moduleNames.put("spjgyhtj", "商品机构要货统计");
            moduleNames.put("jgfhmxtj", "机构发货明细统计");
            moduleNames.put("jgshmxtj", "机构收货明细统计");
            moduleNames.put("jgkcfb", "机构库存分布");
            moduleNames.put("jgxsfb", "机构销量分布");
            moduleNames.put("jgwldz", "机构往来对账");
            moduleNames.put("jgfhphb", "机构发货排行榜");

            moduleNames.put("jgzdxshzb", "机构终端销售汇总表");
            moduleNames.put("jgysyfcx", "机构应收应付查询");
            moduleNames.put("jgyhqrdcx", "机构要货确认单查询");
            moduleNames.put("jgyhqrdzxqk", "机构要货确认单执行情况查询");
            moduleNames.put("jgyhzxqk", "机构要货执行情况");
            moduleNames.put("jgyhqrdcl", "机构要货确认单处理");

            // 反向映射
            Map<String, String> tmp = new LinkedHashMap<>();
            for (Map.Entry<String, String> entry : moduleNames.entrySet()) {
                tmp.put(entry.getValue(), entry.getKey());
            }
            moduleNames.putAll(tmp);
        }


        return moduleNames;
    }

    /**
     * Returns the shared unmodifiable view, so any put or remove throws
     * UnsupportedOperationException.
     */
    public static Map<String, Integer> getBillTypeMap() {
        return billTypeCodes;
    }

    /**
     * Decides emptiness by runtime type, in the order shown. Collections, strings, maps and
     * Bundles are empty when they have no entries. The two parcelable wrappers recurse into the
     * list or map they return. Any Number equal to 0.0 counts as empty, so 0 and 0.00 are empty.
     * Any type not matched falls through to true, so for example a Boolean or a Date is reported
     * as empty.
     */
    public static <T> boolean isEmptyValue(T value) {
        if (value == null) {
            return true;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Map) {
            return ((Map) value).isEmpty();
        }
        if (value instanceof Bundle) {
            return ((Bundle) value).isEmpty();
        }
        if (value instanceof ListParcelable) {
            return isEmptyValue(((ListParcelable) value).getList());
        }
        if (value instanceof MapParcelable) {
            return isEmptyValue(((MapParcelable) value).getMap());
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() == 0.0;
        }
        // Primitive arrays need their own casts, because casting an int[] or similar to Object[]
        // throws ClassCastException. Only reference arrays reach the final cast.
        if (value.getClass().isArray()) {
            if (value instanceof int[])
                return ((int[]) value).length == 0;
            if (value instanceof boolean[])
                return ((boolean[]) value).length == 0;
            if (value instanceof short[])
                return ((short[]) value).length == 0;
            if (value instanceof byte[])
                return ((byte[]) value).length == 0;
            if (value instanceof float[])
                return ((float[]) value).length == 0;
            if (value instanceof double[])
                return ((double[]) value).length == 0;
            if (value instanceof char[])
                return ((char[]) value).length == 0;
            if (value instanceof long[])
                return ((long[]) value).length == 0;
            return ((Object[]) value).length == 0;
        }
        // A file is empty when it does not exist.
        if (value instanceof File) {
            return !((File) value).exists();
        }

        return true;
    }

    /**
     * Produces base/page?UID=uid/book&Prod=action from the values BaseApplication returns. Neither
     * page nor action is URL-encoded here, so callers must pass them already encoded.
     */
    public static String buildUrl(String page, String action) {
        synchronized (sharedBuilder) {
            sharedBuilder.delete(0, sharedBuilder.length());
            sharedBuilder.append(BaseApplication.getBaseHttp()).append('/').append(page).append("?UID=");
            sharedBuilder.append(BaseApplication.getUID());
            sharedBuilder.append("/");
            sharedBuilder.append(BaseApplication.getBookName());
            sharedBuilder.append("&Prod=");
            sharedBuilder.append(action);
            return sharedBuilder.toString();
        }
    }

    public static String getWeekTag() {
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
        cal.setFirstDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));
        cal.setTimeInMillis(BaseApplication.getServerDate().getTime());/* 设置当前日期 */
        return String.valueOf(cal.get(Calendar.WEEK_OF_MONTH)) + (cal.get(Calendar.DAY_OF_WEEK) - 1);
    }

    /**
     * Joins values[begin..] into a comma-separated list whose quotes are written as %27, the
     * URL-encoded apostrophe. Strings pass through urlEncode. Dates use dateFormat. Null becomes
     * an empty quoted value. Numbers are written bare. Any other value is quoted through toString
     * without encoding. For example, {1, "a b", null} from 0 gives 1,%27a%20b%27,%27%27.
     */
    public static String buildSqlValues(int begin, Object[] values) {
        synchronized (sharedBuilder) {
            sharedBuilder.delete(0, sharedBuilder.length());
            for (int i = begin; i < values.length; i++) {
                if (values[i] instanceof String) {
                    sharedBuilder.append("%27").append(urlEncode(values[i].toString())).append("%27,");
                } else if (values[i] instanceof Date) {
                    sharedBuilder.append("%27").append(dateFormat.format((Date) values[i])).append("%27,");
                } else if (values[i] == null) {
                    sharedBuilder.append("%27%27,");
                } else if (values[i] instanceof Number) {
                    sharedBuilder.append(values[i].toString()).append(",");
                } else {
                    sharedBuilder.append("%27").append(values[i].toString()).append("%27,");
                }

            }
            // Drops the trailing comma. For a non-empty array, begin must be below values.length,
            // or this runs on an empty buffer and throws StringIndexOutOfBoundsException.
            if (values.length > 0) {
                sharedBuilder.deleteCharAt(sharedBuilder.length() - 1);
            }
            return sharedBuilder.toString();
        }
    }

    /**
     * Returns the string "0" for null, empty or zero input. Otherwise it returns
     * CommonUtils.formatMoneyScale with scale 8, so the result type depends on which branch is
     * taken.
     */
    public static Object formatAmount(Object val) {
        return (val != null && !isEmptyValue(val) && CommonUtils.toBigDecimal(val).doubleValue() != 0d) ?
                CommonUtils.formatMoneyScale(val, 8) : "0";
    }

    /**
     * Maps EXIF orientations 6, 3 and 8 to 90, 180 and 270 degrees. A missing tag reads as 1, and
     * it and every other value, mirrored ones included, give 0. A read failure is logged and also
     * gives 0.
     */
    public static int getExifRotation(String path) {
        int degree = 0;
        ExifInterface reader;
        try {
            reader = new ExifInterface(path);

            int orientation = reader.getAttributeInt("Orientation", 1);
            switch (orientation) {
                case 6:
                    degree = 90;
                    break;
                case 3:
                    degree = 180;
                    break;
                case 8:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Doubles single quotes first, so "it's" becomes "it''s" and then "it%27%27s". It then swaps
     * the "+" that URLEncoder emits for spaces into %20. UTF-8 is a charset every Java runtime
     * must support, so the fallback to the raw string is not expected to run. A null s throws
     * NullPointerException.
     */
    public static String urlEncode(String s) {
        String val;
        try {
            val = URLEncoder.encode(s.replace("'", "''"), "utf-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            val = s;
        }
        return val;
    }

    /**
     * Same shape as buildUrl, but ends with &Call= and appends args through
     * StringBuilder.append(Object), so a null args becomes the text "null".
     */
    public static String buildCallUrl(String req, Object args) {
        synchronized (sharedBuilder) {
            sharedBuilder.delete(0, sharedBuilder.length());
            sharedBuilder.append(BaseApplication.getBaseHttp());
            sharedBuilder.append("/").append(req);
            sharedBuilder.append("?UID=").append(BaseApplication.getUID());
            sharedBuilder.append("/").append(BaseApplication.getBookName());
            sharedBuilder.append("&Call=").append(args);
            return sharedBuilder.toString();
        }
    }

    /**
     * Unlike String.valueOf, maps null to "" rather than "null".
     */
    public static String toStringOrEmpty(Object val) {
        return val == null ? "" : String.valueOf(val);
    }

    /**
     * A line needs serials strictly when either flag equals 2. Order types 5, 6 and 119 are never
     * strict.
     */
    public static boolean requiresSerialStrict(GoodsItem curItem, int orderType) {
        return (CommonUtils.toInt(curItem.getItem("序列号管理ID")) == 2 ||
                CommonUtils.toInt(curItem.getItem("SN_Syb")) == 2) && (!isPrepayType(orderType) && orderType != 119);
    }

    /**
     * Looser than requiresSerialStrict: any flag above 0 counts, with the same exempt order types.
     * A flag of 1 therefore makes a line serial-managed, yet it may still leave its serial empty.
     */
    public static boolean hasSerialManaged(GoodsItem curItem, int orderType) {
        return (CommonUtils.toInt(curItem.getItem("序列号管理ID")) > 0 ||
                CommonUtils.toInt(curItem.getItem("SN_Syb")) > 0) && (!isPrepayType(orderType) && orderType != 119);
    }

    /**
     * Runs in four stages: optional pruning of lines, header checks, checks on totals, and line
     * checks through validateItems. It returns true or throws at the first broken rule. isWeighed
     * becomes normalOp, and normalOp gates the checks that require values to be filled in.
     */
    public static boolean validateBill(BillData bill) {
        int orderType = bill.getOrderType();
        List<GoodsItem> subItems = bill.getSubItems();
        List<GoodsItem> goodsItems = bill.getGoodsItems();
        boolean normalOp = bill.isWeighed();
        // In strict weighed mode, any line whose quantity is 0 or less is taken out of validation.
        // If the line has a ListID, a copy replaces it with that ListID made negative, which
        // validateItems skips. ListID 12 becomes -12, and -5 stays -5. If the ListID is 0, the
        // line is removed. The iterator changes the list returned by getSubItems.
        if (bill.getBundle2().getBoolean("strictly", false) && normalOp) {
            ListIterator<GoodsItem> it = subItems.listIterator();
            while (it.hasNext()) {
                GoodsItem item = it.next();
                BigDecimal num = CommonUtils.toBigDecimal(CommonUtils.toBigDecimal(item.getItem("数量")));
                double qty = num.doubleValue();
                if (qty <= 0) {
                    int lid = CommonUtils.toInt(item.getItem("ListID"));
                    if (lid != 0) {
                        GoodsItem gi = new GoodsItem(item);
                        gi.put("ListID", String.valueOf(Math.abs(lid) * -1));
                        it.set(gi);
                    } else {
                        it.remove();
                    }
                }
            }
        }

        // Deleted bills skip every check but still get the pruning above.
        if (bill.getDelete2()) {
            return true;
        }

        // Missing keys in the sums are treated as zero below.
        Map<String, BigDecimal> sums = CommonUtils.sumOrderTotals(subItems);

        BigDecimal totalMoney = sums.get("totalmoney");
        BigDecimal disTotalMoney = sums.get("totaldismoney");
        BigDecimal totalAmount = sums.get("incTaxmoney");
        if (totalMoney == null) totalMoney = BigDecimal.ZERO;
        if (disTotalMoney == null) disTotalMoney = BigDecimal.ZERO;
        if (totalAmount == null) totalAmount = BigDecimal.ZERO;
        if (isEmptyValue(bill.getPovName())) {
            throw new IllegalArgumentException("单据编号不能为空！");
        }

        // These header checks require getPayMode, getLineCount, getPageSize and getDecimalPlaces
        // to be positive on weighed bills. Order type 7 is exempt from the first and third.
        if (normalOp && orderType != 7 && bill.getPayMode() <= 0) {
            throw new IllegalArgumentException("请先选择往来单位！");
        }
        if (normalOp && bill.getLineCount() <= 0) {
            throw new IllegalArgumentException("请先选择经手人信息！");
        }
        if (normalOp && bill.getPageSize() <= 0 && orderType != 7) {
            throw new IllegalArgumentException("请先选择结算单位！");
        }
        if (normalOp && bill.getDecimalPlaces() <= 0) {
            throw new IllegalArgumentException("请选择部门信息！");
        }

        // Whole-bill discount, compared with the configured cap and with the totals below.
        BigDecimal totalDisMoney = bill.getAmount();

        // For order type 7, getQuantity and getIndex hold the two warehouse ids. Equal ids are
        // rejected unless isModified is true.
        if (orderType == 7) {
            if (normalOp && bill.getQuantity() <= 0) {
                throw new IllegalArgumentException("请先选择出库仓库！");
            }
            if (normalOp && bill.getIndex() <= 0) {
                throw new IllegalArgumentException("请先选择入库仓库！");
            }
            if (bill.getQuantity() == bill.getIndex() && !bill.isModified()) {
                throw new IllegalArgumentException("非启用货位仓库出入库不能相同！");
            }
        } else {
            // The cap comes from the key "允许整单优惠" followed by the order type. A missing key gives
            // 1e9, which is in effect no cap. With a cap of 50, a discount of 60 is rejected, and
            // a zero discount is never tested.
            Map<String, Double> confings = ConfigLoader.getNumericValues();
            Object countLevel = confings.get("允许整单优惠" + orderType);
            double countLevelValue = countLevel == null ? 1000000000d : CommonUtils.toBigDecimal(confings.get("允许整单优惠" + orderType)).doubleValue();
            if (totalDisMoney.abs().doubleValue() != 0 && (totalDisMoney.doubleValue() - countLevelValue) > 0) {
                throw new IllegalArgumentException("优惠金额大于最大允许优惠！");
            }
            if (CommonUtils.exceedsDefaultPrecision(totalDisMoney)) {
                throw new IllegalArgumentException("优惠金额数值大于15位！");
            }

            if (CommonUtils.exceedsDefaultPrecision(disTotalMoney)
                    || CommonUtils.exceedsDefaultPrecision(totalAmount)
                    || CommonUtils.exceedsDefaultPrecision(disTotalMoney)) {
                throw new IllegalArgumentException("总金额数值大于15位！");
            }

            // A positive getTaxAmount requires at least one entry in the payment list.
            if (bill.getTaxAmount().doubleValue() > 0 && bill.getPaymentList().isEmpty()) {
                throw new IllegalArgumentException("有收付金额，收付账户不能为空！");
            }
        }
        if (CommonUtils.exceedsDefaultPrecision(totalMoney)) {
            throw new IllegalArgumentException("总金额数值大于15位！");
        }
        // Only order types 1 and 4 check getCostPrice and getPaidAmount, after passing them
        // through formatMoneyDefault.
        if (orderType == 4 || orderType == 1) {
            if (CommonUtils.exceedsDefaultPrecision(CommonUtils.formatMoneyDefault(bill.getCostPrice()))) {
                throw new IllegalArgumentException("积分抵现金额数值大于15位！");
            }

            if (CommonUtils.exceedsDefaultPrecision(CommonUtils.formatMoneyDefault(bill.getPaidAmount()))) {
                throw new IllegalArgumentException("积分抵现金额数值大于15位！");
            }
        }
        Map<String, String> attrs = bill.getAttributes();

        if (normalOp && totalAmount.compareTo(totalDisMoney) < 0) {
            throw new IllegalArgumentException("优惠金额大于成交金额！");
        }

        // These three checks run only when the bill has attributes, and compare against net =
        // incTaxmoney − discount. With 100 and 10 the net is 90, so a paid amount of 95 is
        // rejected.
        if (normalOp && !attrs.isEmpty() && bill.getPaidAmount().compareTo(totalAmount.subtract(totalDisMoney)) > 0) {
            throw new IllegalArgumentException("积分抵现大于成交金额！");
        }

        if (normalOp && !attrs.isEmpty() && bill.getCostPrice().doubleValue() > totalAmount.subtract(totalDisMoney).doubleValue()) {
            throw new IllegalArgumentException("积分抵现金额大于成交金额！");
        }

        if (normalOp && !attrs.isEmpty() && bill.getAmount().add(bill.getCostPrice()).doubleValue() >
                totalAmount.subtract(totalDisMoney).doubleValue()) {
            throw new IllegalArgumentException("储值卡支付金额+积分抵现金额大于成交金额！");
        }

        boolean hasGoods = CommonUtils.toBigDecimal(sums.get("exist")).doubleValue() > 0;
        // Exchange bills (order type 14) carry a second list, goodsItems, and at least one of the
        // two lists must hold goods. payable = (sub total − discount − goods total) ×
        // getTaxAmount, so only the sign matters. For example, 100 − 0 − 150 = −50, and with a tax
        // amount of 20 that gives −1000, which is rejected. A tax amount of 0 always passes.
        // totalAmount becomes the net difference used by the later checks.
        if (orderType == 14) {
            sums = CommonUtils.sumOrderTotals(goodsItems);
            boolean hasGoods1 = CommonUtils.toBigDecimal(sums.get("exist")).doubleValue() > 0;
            boolean hasGoods2 = hasGoods;
            if (!hasGoods1 && !hasGoods2) {
                throw new IllegalArgumentException("出/入库商品不能同时为空！");
            }

            BigDecimal payable = totalAmount.subtract(totalDisMoney)
                    .subtract(CommonUtils.toBigDecimal(sums.get("incTaxmoney")))
                    .multiply(bill.getTaxAmount());
            totalAmount = totalAmount.subtract(CommonUtils.toBigDecimal(sums.get("incTaxmoney")));
            if (payable.doubleValue() < 0) {
                throw new IllegalArgumentException("收款金额不能为" + (bill.getTaxAmount().doubleValue() > 0 ?
                        "正数" : "负数"));
            }
        } else if (!hasGoods) {
            throw new IllegalArgumentException("请先选择商品！");
        }
        // Rejects a discount larger in absolute value than totalAmount, or a positive discount on
        // a negative total. A total of −30 with a discount of 5 is rejected.
        if (normalOp && totalDisMoney.abs().doubleValue() != 0 && (totalDisMoney.abs().doubleValue() > totalAmount.abs().doubleValue() ||
                (totalAmount.doubleValue() < 0 && totalDisMoney.doubleValue() > 0))) {
            throw new IllegalArgumentException("整单优惠金额大于成交金额！");
        }

        // When the flag is set, total − discount − getCostPrice − getTotalAmount must format to
        // the same text as getTaxAmount. For example, 100 − 10 − 5 − 20 = 65 must equal the tax
        // amount.
        Boolean tag = bill.readValue(Boolean.class, (View) null, "允许必须按成交金额收付款");
        if (tag && !CommonUtils.formatMoneyDefault(totalAmount.subtract(totalDisMoney).
                subtract(bill.getCostPrice()).
                subtract(bill.getTotalAmount())).equals(CommonUtils.formatMoneyDefault(bill.getTaxAmount()))) {
            throw new IllegalArgumentException("收付款金额必须等于成交金额！");
        }

        // For order types 5 and 6, getTaxAmount may not exceed the order total.
        if (isPrepayType(orderType) && normalOp) {
            if (orderType == 6 && bill.getTaxAmount().doubleValue() > CommonUtils.toBigDecimal(totalAmount).doubleValue()) {
                throw new IllegalArgumentException("预收款金额不能大于订单金额!");
            } else if (orderType == 5 && bill.getTaxAmount().doubleValue() > CommonUtils.toBigDecimal(totalAmount).doubleValue()) {
                throw new IllegalArgumentException("预付款金额不能大于订单金额!");
            }
        }
        // Model 0 is the main list, and model 1 is the exchange's second list, which is checked
        // only when it is not empty.
        validateItems(subItems, 0, normalOp, bill);
        if (!(isEmptyValue(goodsItems))) {
            validateItems(goodsItems, 1, normalOp, bill);
        }
        return true;
    }


    // 逐行校验商品明细
    private static void validateItems(List<GoodsItem> it, int model, boolean mod, BillData bill) {
        //0数量必须不能为0
        Map<String, Double> values = ConfigLoader.getNumericValues();
        // Checks one list line by line. model selects which warehouse fields apply, and mod
        // (normalOp) turns on the checks that require values to be present. Serial numbers are
        // collected per 商品ID within this call, for model 0 only.
        int orderType = bill.getOrderType();
        // Lowest allowed discount for this order type, compared with each line's discount when mod
        // is true.
        double discConfings =
                CommonUtils.toBigDecimal(values.get("允许修改折扣" + orderType)).doubleValue();
        //折扣不允许小于discConfings
        boolean requireWarehouse = false;
        int warehouse1 = 0;
        // Chooses the warehouse flag and id that apply. Exchange bills choose by model. Other
        // bills ask isOutStock(model) whether the out side or the in side is meant.
        if (orderType == 14) {
            requireWarehouse = model == 0 ? bill.isModified() : bill.isLocked();
            warehouse1 = model == 0 ? bill.getQuantity() : bill.getIndex();
        } else if (bill.isOutStock(model)) {
            requireWarehouse = bill.isModified();
            warehouse1 = bill.getQuantity();
        } else {
            requireWarehouse = bill.isLocked();
            warehouse1 = bill.getIndex();
        }

        int outStockWarehouse = bill.getQuantity();
        int inStockWarehouse = bill.getIndex();

        SparseArray<List<String>> snList = new SparseArray<>();

        for (GoodsItem gi : it) {
            //忽略
            if (CommonUtils.toInt(gi.getItem("ListID")) < 0) {
                continue;
            }
            String goodsName = gi.getRemark();
            if (hasSerialManaged(gi, orderType) && model == 0) {
                int id = CommonUtils.toInt(gi.getItem("商品ID"));
                List<String> serialList = snList.get(id);
                if (serialList == null) {
                    serialList = new ArrayList<>();
                    snList.put(id, serialList);
                }
                String serialNo = toStringOrEmpty(gi.getItem("序列号"));
                if (!(isEmptyValue(serialNo))) {
                    // Each serial is compared with those collected from earlier lines of the same
                    // 商品ID, and then this line's serials are added. Line A "S1,S2" followed by
                    // line B "S2" is rejected.
                    String[] sns = serialNo.split(",");
                    for (String sn : sns) {
                        if (serialList.indexOf(sn) >= 0) {
                            throw new IllegalArgumentException(concatAll("商品", goodsName, "的序列号重复！"));
                        }
                    }
                    serialList.addAll(Arrays.asList(sns));
                } else {
                    // An empty serial fails only for strict lines when mod is true.
                    if (requiresSerialStrict(gi, orderType) && mod) {
                        throw new IllegalArgumentException(concatAll("请录入商品", goodsName, "的序列号！"));
                    }
                }
            }

            final BigDecimal quantity = CommonUtils.toBigDecimal(gi.getItem("数量"));
            final BigDecimal discount = CommonUtils.toBigDecimal(gi.getItem("折扣"));
            final BigDecimal price = CommonUtils.toBigDecimal(gi.getItem("单价"));
            final BigDecimal discPrice = CommonUtils.toBigDecimal(gi.getItem("折后单价"));
            if (mod && quantity.doubleValue() <= 0) {
                throw new IllegalArgumentException(concatAll("商品\"", goodsName, "\"的数量不能为空或0！"));
            }

            if (CommonUtils.exceedsDefaultPrecision(quantity)) {
                throw new IllegalArgumentException(concatAll("商品\"", goodsName, "\"的数量数值大于15位！"));
            }

            //金额
            if (!(CommonUtils.isTrue(gi.getItem("赠品"))) && mod && price.doubleValue() <= 0) {
                if (orderType != 7) {
                    throw new IllegalArgumentException(concatAll("商品\"", goodsName, "\"的价格不能为0或空！"));
                }
            }

            if (CommonUtils.exceedsDefaultPrecision(price)) {
                throw new IllegalArgumentException(concatAll("商品\"", goodsName, "\"的金额数值大于15位！"));
            }

            BigDecimal amount = CommonUtils.toBigDecimal(gi.getItem("金额"));
            if (CommonUtils.exceedsDefaultPrecision(amount)) {
                throw new IllegalArgumentException(concatAll("商品\"", goodsName, "\"的金额数值大于15位！"));
            }

            // 金额 must be within 1 of price × quantity. 3 × 9.99 = 29.97 lets 30 pass, while 31.5
            // is rejected.
            if (price.multiply(quantity).subtract(amount).abs().doubleValue() > 1D) {
                throw new IllegalArgumentException(concatAll("商品\"", goodsName, "\"的金额发生异常！"));
            }

            // Gift lines (赠品) skip all discount checks.
            if (!(CommonUtils.isTrue(gi.getItem("赠品")))) {
                //折扣
                if (discount.doubleValue() <= 0 || discount.doubleValue() > (double) 10000) {
                    throw new IllegalArgumentException(concatAll("商品\"", goodsName, "\"的折扣超出允许范围！"));
                }
                if (mod && discount.doubleValue() < discConfings) {
                    throw new IllegalArgumentException(concatAll("商品\"", goodsName,
                            "\"不允许低于最低折扣" + discConfings));
                }

                if (mod && discPrice.doubleValue() <= 0) {
                    if (orderType != 7) {
                        throw new IllegalArgumentException(concatAll("商品\"", goodsName, "\"的折后单价不能为0或空！"));
                    }
                }
                // Expected price = price × discount / 100, rounded half-up to scale places. Price
                // 10 with discount 85 gives 8.50, so a discounted price of 9.60 is off by 1.10 and
                // is rejected.
                if (discPrice.subtract(price.multiply(discount).divide(HUNDRED, BillUtils.scale,
                        BigDecimal.ROUND_HALF_UP)).abs().doubleValue() > 1D) {
                    throw new IllegalArgumentException(concatAll("商品\"", goodsName, "\"的折后单价数据异常！"));
                }

                if (CommonUtils.exceedsDefaultPrecision(discPrice)) {
                    throw new IllegalArgumentException(concatAll("商品\"", goodsName, "\"的折后单价数值大于15位！"));
                }

                BigDecimal disAmount = CommonUtils.toBigDecimal(gi.getItem("折后金额"));
                if (mod && disAmount.doubleValue() <= 0) {
                    if (orderType != 7) {
                        throw new IllegalArgumentException(concatAll("商品\"", goodsName, "\"的折后金额不能为0！"));
                    }
                }

                // Line totals get a wider tolerance of 2 than unit prices do.
                if (discPrice.multiply(quantity).subtract(disAmount).abs().doubleValue() > 2D) {
                    throw new IllegalArgumentException(concatAll("商品\"", goodsName, "\"的折后金额数据异常！"));
                }

                if (CommonUtils.exceedsDefaultPrecision(disAmount)) {
                    throw new IllegalArgumentException(concatAll("商品\"", goodsName, "\"的折后金额数值大于15位！"));
                }
            }
            // Transfers need an out bin when isModified and an in bin when isLocked. In the same
            // warehouse, the two bins must differ.
            if (orderType == 7) {
                if (bill.isModified() && CommonUtils.toInt(gi.getItem("货位ID")) <= 0) {
                    throw new IllegalArgumentException(concatAll("请录入商品\"", goodsName, "\"的出库货位！"));
                }
                if (bill.isLocked() && CommonUtils.toInt(gi.getItem("货位ID1")) <= 0) {
                    throw new IllegalArgumentException(concatAll("请录入商品\"", goodsName, "\"的入库货位！"));
                }
                if (outStockWarehouse == inStockWarehouse && bill.isModified() && CommonUtils.toInt(gi.getItem("货位ID1")) == CommonUtils.toInt(gi.getItem("货位ID"))) {
                    throw new IllegalArgumentException(concatAll("商品\"", goodsName, "\"，同仓库货位不能相同！"));
                }
            } else if (CommonUtils.toInt(gi.getItem("仓库ID")) > 0 && !(isPrepayType(orderType))) {
                boolean ckwzgl;
                ckwzgl = CommonUtils.isTrue(gi.isEnabled()) ||
                        "已启用货位管理".equals(gi.getItem("货位管理名称"));
                if (orderType == 5
                        || orderType == 0 || orderType == 4 ||
                        (orderType == 14 && model == 1)) {
                    ckwzgl = CommonUtils.isTrue(gi.getTaxable());
                }
                if (ckwzgl && CommonUtils.toInt(gi.getItem("货位ID")) <= 0) {
                    throw new IllegalArgumentException(concatAll("商品\"", goodsName, "\"仓库必须录入货位信息！"));
                }
            } else {
                // The bitwise OR is 0 or less only when both values are 0 or either is negative.
                // 0|0 is rejected, while 0|3 and 5|0 pass.
                if (mod && (warehouse1 | gi.getSeq()) <= 0) {
                    throw new IllegalArgumentException(concatAll("请录入表头仓库或商品\"", goodsName, "\"明细仓库！"));
                }
                if (requireWarehouse
                        && CommonUtils.toInt(gi.getItem("货位ID")) <= 0 &&
                        !isPrepayType(orderType)) {
                    throw new IllegalArgumentException(concatAll("商品\"", goodsName, "\"仓库必须录入货位信息！"));
                }
            }

        }
    }

    /**
     * Writes the Bundle's Parcel bytes to the file, replacing its contents, and returns false
     * after logging any exception. loadBundle reads the bytes back. The bytes are tied to the
     * platform's Parcel format, so they suit local storage rather than exchange.
     */
    public static boolean saveBundle(File file, Bundle bundle) {

        try (FileOutputStream outStream = new FileOutputStream(file)) {
            Parcel parcel = Parcel.obtain();
            bundle.writeToParcel(parcel, 0);
            byte[] bytes = parcel.marshall();
            outStream.write(bytes);
            outStream.flush();
            parcel.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reads the whole file, unmarshalls it, and rewinds to position 0 before readBundle, since
     * unmarshall leaves the position at the end. The BaseApplication class loader lets the app's
     * own Parcelable types resolve. A missing file or a read error gives null.
     */
    public static Bundle loadBundle(File file) {
        Bundle detailBundle;
        try (FileInputStream inStream = new FileInputStream(file)) {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int len;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.close();
            byte[] bytes = outStream.toByteArray();
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            detailBundle = parcel.readBundle(BaseApplication.class.getClassLoader());
            parcel.recycle();
            // Replaces ArrayList values with ListParcelable, and non-empty Map values with
            // MapParcelable, under the same key. Empty maps are left as read.
            if (detailBundle != null) {
                Set<String> keys = detailBundle.keySet();
                for (String key : keys) {
                    Object val = detailBundle.get(key);
                    if (val instanceof ArrayList) {
                        detailBundle.putParcelable(key,
                                new ListParcelable<>((ArrayList) val));
                    } else if (val instanceof Map) {
                        if (!(isEmptyValue((Map) val))) {
                            detailBundle.putParcelable(key, new MapParcelable<>((Map) val));
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return detailBundle;
    }

    /**
     * Counts comma-separated serials: null or "" gives 0, "A,B,C" gives 3, "A,,B" gives 3, and
     * "A,B," gives 2, because split drops trailing empty strings.
     */
    public static int countSerials(String s) {
        return isEmptyValue(s) ? 0 : toStringOrEmpty(s).split(",").length;
    }


    /**
     * Codes 5 and 6, which getBillTypeMap assigns to 进货订单 and 销售订单.
     */
    public static boolean isPrepayType(int orderType) {
        return orderType == 5 || orderType == 6;
    }

    /**
     * Codes 154 and 155, which getBillTypeMap assigns to 机构收款单 and 机构付款单.
     */
    public static boolean isAgencyPayType(int orderType) {
        return orderType == 154 || orderType == 155;
    }

    /**
     * The 机构 shipment codes: send, receive, their two return types, and 158, the 机构要货单.
     */
    public static boolean isAgencyShipType(int orderType) {

        return orderType == 150 ||
                orderType == 151 ||
                orderType == 158 || orderType == 152 || orderType == 153;
    }

    /**
     * Inclusive range 100–105, covering 付款单, 收款单, 现金费用单, 一般费用单, 其它收入单 and 转款单 in getBillTypeMap.
     */
    public static boolean isCashFlowType(int orderType) {

        return orderType >= 100 && orderType <= 105;
    }
}
