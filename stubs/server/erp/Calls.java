/*
 * Stand-in for the app's ERP server and the licence server, for tests and the start command
 * (notes/server.md). Not part of the app: this source root is compiled as test sources only.
 *
 * The numbered PostData calls: one SQL statement per call number. The statement refers to the
 * app's positional arguments as ?1, ?2, ... in the order the app sends them (server.md Appendix A),
 * so a value may be used twice and unused trailing arguments are simply not referenced. Values are
 * always bound as JDBC parameters, never spliced. Column aliases are the labels the app reads.
 * The book and UID of the request sit in the one-row table RequestContext.
 */
package erp;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class Calls {

    private Calls() {
    }

    private static final Map<Integer, String> SQL = new TreeMap<>();

    /** The partner columns of calls 10 and 87, in the order AddOrEditCustomer reads them. */
    private static final String PARTNER = """
            SELECT u.s_ID AS "s_ID", u.Unit_Code AS "编码", u.Unit_Name AS "名称",
                   CASE u.Unit_Type WHEN 1 THEN '客户' WHEN 2 THEN '供应商' ELSE '两者都是' END AS "类型",
                   u.Contact AS "联系人", u.Tel AS "电话", u.Mobile AS "手机", u.Address AS "地址", u.Credit AS "信用额度",
                   u.Receivable AS "应收余额", u.Payable AS "应付余额", u.ShContact AS "送货地址|联系人",
                   u.ShAddress AS "送货地址|地址", u.ShTel AS "送货地址|电话", u.ShMobile AS "送货地址|手机",
                   u.PostCode AS "送货地址|邮编", u.Class_ID AS "分类ID", COALESCE(c.Class_Name, '') AS "分类",
                   u.Pinyin AS "助记码", CASE WHEN u.IsStop <> 0 THEN '停用' ELSE '正常' END AS "状态",
                   u.InPriceRate AS "进货价格等级", u.PriceRate AS "销售价格等级", u.InRatio AS "进货价格比率",
                   u.OutRatio AS "销售价格比率"
            FROM Units u LEFT JOIN UnitClass c ON c.s_ID = u.Class_ID
            """;

    /** A member card's state as text (m.State). */
    private static final String STATE = "CASE m.State WHEN 1 THEN '使用' WHEN 0 THEN '初始化' WHEN 2 THEN '停用' "
            + "WHEN 3 THEN '挂失' WHEN -1 THEN '作废' ELSE '失效' END";

    /** Stock above its upper (1) or below its lower (2) limit: %1$s the limit column, %2$s the comparison. */
    private static final String STOCK_LIMIT = """
            WITH s AS (SELECT l.Stor_ID, l.Prod_ID, l.%1$s AS Limit_, COALESCE(SUM(i.Qty), 0) AS StockQty,
                              COALESCE(SUM(i.Qty * i.CostPrice), 0) AS StockAmt
                       FROM StockLimits l LEFT JOIN StorageInfo i ON i.IsDel = 0 AND i.Stor_ID = l.Stor_ID AND i.Prod_ID = l.Prod_ID
                       WHERE l.%1$s > 0 AND (COALESCE(?5, 0) = 0 OR l.Stor_ID = ?5)
                       GROUP BY l.s_ID HAVING StockQty %2$s Limit_)
            SELECT a.DW_Name AS "单位", p.Prod_Name AS "商品名称", h.Stor_Name AS "仓库", p.Spec AS "规格",
                   s.Limit_ AS "%3$s", s.StockQty AS "库存数量", round(s.StockAmt, 2) AS "库存金额",
                   c.Class_Name AS "商品类别", p.Prod_Code AS "商品编号"
            FROM s JOIN products p ON p.s_ID = s.Prod_ID JOIN StorHouses h ON h.s_ID = s.Stor_ID
            LEFT JOIN ProdAddition a ON a.Prod_ID = p.s_ID AND a.IsBase = 1
            LEFT JOIN ProductClass c ON c.s_ID = p.Class_ID
            ORDER BY h.s_ID, p.Prod_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
            """;

    /** Unpaid bills of type %1$d more than 30 days old on ?4: overdue payables (3) and receivables (4). */
    private static final String OVERDUE = """
            SELECT u.Unit_Name AS "%2$s名称", u.Contact AS "联系人", u.Tel AS "电话", e.Emp_Name AS "业务员",
                   e.Tel AS "业务员电话", b.BillSN AS "单据编号", b.BillDate AS "单据日期", u.Unit_Code AS "%2$s编号",
                   b.TotalMoney AS "单据金额", b.PaidMoney AS "已%3$s金额", round(b.TotalMoney - b.PaidMoney, 2) AS "超期金额",
                   CAST(julianday(?4) - julianday(b.BillDate) - 30 AS INTEGER) AS "超期天数", u.Address AS "地址",
                   u.Tel AS "手机"
            FROM BillIndex b JOIN Units u ON u.s_ID = b.Unit_ID LEFT JOIN Employees e ON e.s_ID = b.Emp_ID
            WHERE b.BillType_ID = %1$d AND b.IsPost = 1 AND b.IsDel = 0 AND b.TotalMoney > b.PaidMoney
              AND b.BillDate < date(?4, '-30 day')
            ORDER BY b.BillDate LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
            """;

    /** The bills of a day, week (?7 = 1) or month (2) up to ?6: sales (21, IsSale 1) or purchases (22). */
    private static final String DAY_BILLS = """
            SELECT l.BillSN AS "单据编号", u.Unit_Name AS "往来单位", t.BillName AS "单据类型", l.BillDate AS "单据日期",
                   e.Emp_Name AS "经手人", round(SUM(l.Money), 2) AS "金额", SUM(l.Qty) AS "数量", l.Bill_ID AS "单据ID"
            FROM BillLines l JOIN Units u ON u.s_ID = l.Unit_ID JOIN BillTypes t ON t.s_ID = l.BillType_ID
            LEFT JOIN Employees e ON e.s_ID = l.Emp_ID
            WHERE l.IsSale = %d AND l.BillDate <= ?6
              AND l.BillDate >= CASE ?7 WHEN 1 THEN date(?6, '-6 day', 'weekday 1') WHEN 2 THEN date(?6, 'start of month') ELSE ?6 END
              AND u.Unit_Code LIKE '%%' || COALESCE(?3, '') || '%%' AND l.BillSN LIKE '%%' || COALESCE(?4, '') || '%%'
              AND u.Unit_Name LIKE '%%' || COALESCE(?5, '') || '%%' AND (COALESCE(?9, -1) <= 0 OR l.BillType_ID = ?9)
            GROUP BY l.Bill_ID ORDER BY l.BillSN LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
            """;

    /** The first day of the period ?%1$d (0 the day, 1 the week, 2 the month) that ends on date ?%2$d. */
    private static String since(int period, int date) {
        return "CASE ?%1$d WHEN 1 THEN date(?%2$d, '-6 day', 'weekday 1') WHEN 2 THEN date(?%2$d, 'start of month') ELSE ?%2$d END"
                .formatted(period, date);
    }

    /**
     * Cash (16, %1$d = 1) or bank (17, 0) accounts over a period: opening, in, out, closing and the
     * net of the period; Cash_List shows columns 0-5 (5 as 余额) and sums 2-6 into its footer.
     */
    private static final String ACCOUNTS = """
            WITH p AS (SELECT y.Act_ID, b.BillDate >= %2$s AS InPeriod,
                              CASE WHEN b.BillType_ID IN (1, 3, 101) THEN y.PayMoney ELSE -y.PayMoney END AS Amt
                       FROM BillPayment y JOIN BillIndex b ON b.s_ID = y.Bill_ID
                       WHERE b.IsPost = 1 AND b.IsDel = 0 AND b.BillDate <= ?4)
            SELECT c.Act_Code AS "账户编号", c.Act_Name AS "账户名称",
                   round(c.Balance + COALESCE(SUM(CASE WHEN NOT p.InPeriod THEN p.Amt END), 0), 2) AS "期初余额",
                   round(COALESCE(SUM(CASE WHEN p.InPeriod AND p.Amt > 0 THEN p.Amt END), 0), 2) AS "本期收入",
                   round(COALESCE(SUM(CASE WHEN p.InPeriod AND p.Amt < 0 THEN -p.Amt END), 0), 2) AS "本期支出",
                   round(c.Balance + COALESCE(SUM(p.Amt), 0), 2) AS "期末余额",
                   round(COALESCE(SUM(CASE WHEN p.InPeriod THEN p.Amt END), 0), 2) AS "本期净额"
            FROM CashBank c LEFT JOIN p ON p.Act_ID = c.s_ID
            WHERE c.IsDel = 0 AND (c.Kind = '现金') = %1$d AND c.Act_Name LIKE '%%' || COALESCE(?3, '') || '%%'
            GROUP BY c.s_ID ORDER BY c.Act_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
            """;

    /** Money received (19, types 1 and 101) or paid (20, types 0 and 100) over a period, per payment. */
    private static final String PAYMENTS = """
            SELECT COALESCE(u.Unit_Name, '') AS "往来单位", round(y.PayMoney, 2) AS "金额", b.BillSN AS "单据编号",
                   t.BillName AS "单据类型", c.Act_Name AS "账户", e.Emp_Name AS "经手人", b.BillDate AS "单据日期"
            FROM BillPayment y JOIN BillIndex b ON b.s_ID = y.Bill_ID JOIN BillTypes t ON t.s_ID = b.BillType_ID
            JOIN CashBank c ON c.s_ID = y.Act_ID LEFT JOIN Units u ON u.s_ID = b.Unit_ID LEFT JOIN Employees e ON e.s_ID = b.Emp_ID
            WHERE b.IsPost = 1 AND b.IsDel = 0 AND b.BillType_ID IN (%1$s) AND b.BillDate BETWEEN %2$s AND ?6
              AND COALESCE(u.Unit_Name, '') LIKE '%%' || COALESCE(?3, '') || '%%'
              AND COALESCE(u.Unit_Code, '') LIKE '%%' || COALESCE(?4, '') || '%%' AND b.BillSN LIKE '%%' || COALESCE(?5, '') || '%%'
            ORDER BY b.BillSN LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
            """;

    /**
     * Per partner up to date ?%5$d: receivables (%1$s = "1, 4, 101", sale 1, return 4) or payables
     * ("0, 3, 100", purchase 0, return 3): what the bills owe, what was paid, the balance; the
     * partner's id, which the detail list takes, where each screen reads it (%8$s or %9$s).
     */
    private static final String BALANCES = """
            SELECT u.Unit_Name AS "%4$s名称", round(SUM(CASE b.BillType_ID WHEN %2$d THEN b.TotalMoney WHEN %3$d THEN -b.TotalMoney ELSE 0 END), 2) AS "应%6$s金额",
                   %7$sround(SUM(CASE b.BillType_ID WHEN %3$d THEN -b.PaidMoney ELSE b.PaidMoney END), 2) AS "已%6$s金额", %8$s
                   round(SUM(CASE b.BillType_ID WHEN %2$d THEN b.TotalMoney - b.PaidMoney WHEN %3$d THEN b.PaidMoney - b.TotalMoney
                             ELSE -b.PaidMoney END), 2) AS "余额"%9$s
            FROM BillIndex b JOIN Units u ON u.s_ID = b.Unit_ID
            WHERE b.IsPost = 1 AND b.IsDel = 0 AND b.BillType_ID IN (%1$s) AND b.BillDate <= ?%5$d
            """;

    /** Orders of type %d on or before the date: partner, amount, number, staff, warehouse, date, type. */
    private static final String ORDERS = """
            SELECT u.Unit_Name AS "往来单位", round(b.TotalMoney, 2) AS "订单金额", b.BillSN AS "单据编号",
                   e.Emp_Name AS "经手人", h.Stor_Name AS "仓库", b.BillDate AS "单据日期", t.BillName AS "单据类型",
                   b.Note AS "摘要", b.s_ID AS "单据ID"
            FROM BillIndex b JOIN BillTypes t ON t.s_ID = b.BillType_ID JOIN Units u ON u.s_ID = b.Unit_ID
            LEFT JOIN Employees e ON e.s_ID = b.Emp_ID LEFT JOIN StorHouses h ON h.s_ID = b.Stor_ID
            WHERE b.BillType_ID = %d AND b.IsPost = 1 AND b.IsDel = 0 AND b.BillDate <= ?3
              AND (u.Unit_Name LIKE '%%' || COALESCE(?4, '') || '%%' OR b.BillSN LIKE '%%' || COALESCE(?4, '') || '%%')
            ORDER BY b.BillDate, b.BillSN LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
            """;

    /** A staff member's (?3) bills meeting two conditions, with the totals on every row. */
    private static final String STAFF_BILLS = """
            SELECT b.BillDate AS "单据日期", b.BillSN AS "单据编号", t.BillName AS "单据类型", u.Unit_Name AS "往来单位",
                   COALESCE((SELECT SUM(Qty) FROM BillDetail d WHERE d.Bill_ID = b.s_ID), 0) AS "数量",
                   round(b.TotalMoney, 2) AS "成交金额",
                   SUM(COALESCE((SELECT SUM(Qty) FROM BillDetail d WHERE d.Bill_ID = b.s_ID), 0)) OVER () AS "合计数量",
                   round(SUM(b.TotalMoney) OVER (), 2) AS "合计成交金额"
            FROM BillIndex b JOIN BillTypes t ON t.s_ID = b.BillType_ID JOIN Units u ON u.s_ID = b.Unit_ID
            WHERE b.IsPost = 1 AND b.IsDel = 0 AND b.Emp_ID = ?3 AND %s AND %s
            ORDER BY b.BillDate, b.BillSN LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
            """;

    /**
     * The lines of the inter-branch bills of the types listed (requisition 158, shipment 150, receipt
     * 151) between two dates, of the branches listed in a third argument (all when empty or 0), as o.
     */
    private static final String BRANCH_LINES = """
            WITH o AS (SELECT b.s_ID AS Bill_ID, b.BillType_ID, b.BillSN, b.BillDate, b.Org_ID, b.ToOrg_ID, b.Stor_ID, b.Emp_ID,
                              b.Dept_ID, b.Note, d.Prod_ID, d.Unit_ID AS DW_ID, d.Qty, d.Price, d.DiscountPrice, d.Money, d.CostPrice,
                              d.Note AS LineNote
                       FROM BillIndex b JOIN BillDetail d ON d.Bill_ID = b.s_ID
                       WHERE b.BillType_ID IN (%1$s) AND b.IsPost = 1 AND b.IsDel = 0 AND b.BillDate BETWEEN ?%2$d AND ?%3$d
                         AND (COALESCE(?%4$d, '') IN ('', '0', 0) OR instr(',' || ?%4$d || ',', ',' || b.Org_ID || ',') > 0))
            """;

    /** Branch shipment (146) or receipt (147) lines from o, filtered by bill no and goods, then a total row. */
    private static final String BRANCH_DETAIL = """
            SELECT * FROM (SELECT o.BillDate AS "审核日期", o.BillDate AS "单据日期", o.BillSN AS "单据编号", '' AS "仓库货位", '' AS "标记",
                                  t.BillName AS "单据类型", g.Org_Name AS "往来机构名称", h.Stor_Name AS "仓库名称", p.Prod_Name AS "商品名称",
                                  o.Qty AS "数量", a.DW_Name AS "单位", a.Rate AS "单位换算率", o.Qty AS "单据数量", a.DW_Name AS "单据单位",
                                  o.Price AS "单据价格", a.Rate AS "换算比率", 100 AS "折扣(%%)", 0 AS "赠送数量", 0 AS "赠送成本金额",
                                  0 AS "赠送折后金额", round(o.Qty * o.CostPrice, 2) AS "成本金额", round(o.Money, 2) AS "折后金额",
                                  o.Price AS "单价", a.RetailPrice AS "零售价", o.DiscountPrice AS "折后单价", o.DiscountPrice AS "含税单价",
                                  round(o.Money, 2) AS "含税金额", 0 AS "税额", round(o.Money, 2) AS "折前金额", o.CostPrice AS "成本单价",
                                  round(o.Money - o.Qty * o.CostPrice, 2) AS "毛利",
                                  round(CASE WHEN o.Money = 0 THEN 0 ELSE (o.Money - o.Qty * o.CostPrice) * 100 / o.Money END, 2) AS "毛利率%%",
                                  o.Note AS "单据摘要", '' AS "单据附加说明", o.LineNote AS "单据明细备注"
                           FROM o JOIN BillTypes t ON t.s_ID = o.BillType_ID JOIN Organizations g ON g.s_ID = o.ToOrg_ID
                           JOIN StorHouses h ON h.s_ID = o.Stor_ID JOIN products p ON p.s_ID = o.Prod_ID
                           LEFT JOIN ProdAddition a ON a.Prod_ID = o.Prod_ID AND a.DW_ID = o.DW_ID
                           WHERE o.BillSN LIKE '%%' || COALESCE(?%d, '') || '%%' AND (COALESCE(?%d, 0) <= 0 OR o.Prod_ID = ?%d)
                           ORDER BY o.BillDate, o.BillSN, p.Prod_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1)
            UNION ALL
            SELECT '合计', '', '', '', '', '', '', '', '', COALESCE(SUM(Qty), 0), '', '', COALESCE(SUM(Qty), 0), '', '', '', '', 0, 0, 0,
                   round(COALESCE(SUM(Qty * CostPrice), 0), 2), round(COALESCE(SUM(Money), 0), 2), '', '', '', '',
                   round(COALESCE(SUM(Money), 0), 2), 0, round(COALESCE(SUM(Money), 0), 2), '',
                   round(COALESCE(SUM(Money - Qty * CostPrice), 0), 2), '', '', '', '' FROM o
            """;

    /** How much of requisition o was shipped and received since its date (%s: of its goods only). */
    private static final String EXECUTED = """
            (SELECT COALESCE(SUM(d.Qty), 0) FROM BillIndex x JOIN BillDetail d ON d.Bill_ID = x.s_ID
             WHERE x.BillType_ID = 150 AND x.IsPost = 1 AND x.IsDel = 0 AND x.Org_ID = o.ToOrg_ID
               AND x.ToOrg_ID = o.Org_ID%1$s AND x.BillDate >= o.BillDate) AS Shipped,
            (SELECT COALESCE(SUM(d.Qty), 0) FROM BillIndex x JOIN BillDetail d ON d.Bill_ID = x.s_ID
             WHERE x.BillType_ID = 151 AND x.IsPost = 1 AND x.IsDel = 0 AND x.Org_ID = o.Org_ID
               AND x.ToOrg_ID = o.ToOrg_ID%1$s AND x.BillDate >= o.BillDate) AS Received
            """;

    /**
     * A partner's (?%3$d) bills of the types %1$s up to the date ?%7$d from %6$s, by bill no (?%4$d)
     * and type (?%5$d, all when not above 0): amount, received or paid (%2$s), still owed.
     */
    private static final String PARTNER_BILLS = """
            SELECT b.BillDate AS "单据日期", b.BillSN AS "单据编号", t.BillName AS "单据类型", u.Unit_Name AS "往来单位",
                   round(CASE WHEN b.BillType_ID IN (3, 4) THEN -b.TotalMoney ELSE b.TotalMoney END, 2) AS "金额",
                   round(CASE WHEN b.BillType_ID IN (3, 4) THEN -b.PaidMoney ELSE b.PaidMoney END, 2) AS "已%2$s金额",
                   round(CASE WHEN b.BillType_ID IN (3, 4) THEN b.PaidMoney - b.TotalMoney WHEN b.BillType_ID IN (100, 101) THEN 0
                              ELSE b.TotalMoney - b.PaidMoney END, 2) AS "未%2$s金额", COALESCE(e.Emp_Name, '') AS "经手人"
            FROM BillIndex b JOIN BillTypes t ON t.s_ID = b.BillType_ID JOIN Units u ON u.s_ID = b.Unit_ID
            LEFT JOIN Employees e ON e.s_ID = b.Emp_ID
            WHERE b.IsPost = 1 AND b.IsDel = 0 AND b.BillType_ID IN (%1$s) AND b.Unit_ID = ?%3$d
              AND b.BillSN LIKE '%%' || COALESCE(?%4$d, '') || '%%' AND (COALESCE(?%5$d, -1) <= 0 OR b.BillType_ID = ?%5$d)
              AND b.BillDate BETWEEN %6$s AND ?%7$d
            ORDER BY b.BillDate, b.BillSN %8$s
            """;

    /** Sales lines of l (joined with p, u, h, a, e, t) with the columns the line lists read by position. */
    private static final String SALES_LINES = """
            SELECT l.BillDate AS "单据日期", l.BillSN AS "单据编号", t.BillName AS "单据类型", u.Unit_Name AS "往来单位",
                   COALESCE(e.Emp_Name, '') AS "经手人", h.Stor_Name AS "仓库", p.Prod_Code AS "商品编号", p.Prod_Name AS "商品名称",
                   round(l.Money, 2) AS "金额", l.Price AS "单价", l.DiscountPrice AS "折后单价", a.DW_Name AS "单位", p.Spec AS "规格",
                   round(l.Cost, 2) AS "成本", round(l.Money - l.Cost, 2) AS "毛利", l.Qty AS "数量"
            FROM BillLines l JOIN products p ON p.s_ID = l.Prod_ID JOIN Units u ON u.s_ID = l.Unit_ID
            JOIN StorHouses h ON h.s_ID = l.Stor_ID JOIN BillTypes t ON t.s_ID = l.BillType_ID
            LEFT JOIN ProdAddition a ON a.Prod_ID = l.Prod_ID AND a.DW_ID = l.DW_ID LEFT JOIN Employees e ON e.s_ID = l.Emp_ID
            """;

    /** A bill's 单据状态 and 审核状态 (its last audit step; 未审核 without one), b the BillIndex row. */
    private static final String BILL_STATE = "CASE WHEN b.IsPost = 0 THEN '草稿' ELSE '已过账' END";
    private static final String AUDIT_STATE = "COALESCE((SELECT CASE a.Result WHEN '通过' THEN '已审核' ELSE '审核不通过' END"
            + " FROM BillAudit a WHERE a.Bill_ID = b.s_ID ORDER BY a.s_ID DESC LIMIT 1), '未审核')";

    static {
        // 0 warning counts (USERID, date, days without trading): 预警项目, 数量; the app renames the
        // stock warnings to its tile names. A bill unpaid 30 days after its date is overdue; orders
        // are due within 5 days (DeliveryStatisticsFragment's default, call 184), birthdays within
        // the week (call 8).
        SQL.put(0, """
                SELECT '负库存预警' AS "预警项目", COUNT(*) AS "数量"
                  FROM (SELECT 1 FROM StorageInfo WHERE IsDel = 0 GROUP BY Stor_ID, Prod_ID HAVING SUM(Qty) < 0)
                UNION ALL
                SELECT '库存上限报警', COUNT(*) FROM StockLimits l
                 WHERE l.UpperQty > 0 AND (SELECT COALESCE(SUM(s.Qty), 0) FROM StorageInfo s
                       WHERE s.IsDel = 0 AND s.Stor_ID = l.Stor_ID AND s.Prod_ID = l.Prod_ID) > l.UpperQty
                UNION ALL
                SELECT '库存下限报警', COUNT(*) FROM StockLimits l
                 WHERE l.LowerQty > 0 AND (SELECT COALESCE(SUM(s.Qty), 0) FROM StorageInfo s
                       WHERE s.IsDel = 0 AND s.Stor_ID = l.Stor_ID AND s.Prod_ID = l.Prod_ID) < l.LowerQty
                UNION ALL
                SELECT CASE t.BillType_ID WHEN 1 THEN '超期应收款' ELSE '超期应付款' END, COUNT(b.s_ID)
                  FROM (SELECT 1 AS BillType_ID UNION ALL SELECT 0) t
                  LEFT JOIN BillIndex b ON b.BillType_ID = t.BillType_ID AND b.IsPost = 1 AND b.IsDel = 0
                       AND b.TotalMoney > b.PaidMoney AND b.BillDate < date(?2, '-30 day')
                 GROUP BY t.BillType_ID
                UNION ALL
                SELECT CASE t.BillType_ID WHEN 5 THEN '进货订单' ELSE '销售订单' END, COUNT(b.s_ID)
                  FROM (SELECT 5 AS BillType_ID UNION ALL SELECT 6) t
                  LEFT JOIN BillIndex b ON b.BillType_ID = t.BillType_ID AND b.IsPost = 1 AND b.IsDel = 0 AND b.BillDate <= ?2
                 GROUP BY t.BillType_ID
                UNION ALL
                SELECT '商品保质期报警', COUNT(*) FROM StorageInfo i JOIN products p ON p.s_ID = i.Prod_ID
                 WHERE i.IsDel = 0 AND i.Qty > 0 AND length(i.Batch_No) = 8 AND p.ShelfLife > 0
                   AND date(substr(i.Batch_No, 1, 4) || '-' || substr(i.Batch_No, 5, 2) || '-' || substr(i.Batch_No, 7, 2),
                            '+' || p.ShelfLife || ' day') <= date(?2, '+30 day')
                UNION ALL
                SELECT '客户无交易预警', COUNT(*) FROM Units u
                 WHERE u.Unit_Type IN (0, 1) AND u.IsDel = 0 AND NOT EXISTS (SELECT 1 FROM BillIndex b WHERE b.Unit_ID = u.s_ID
                       AND b.BillType_ID IN (1, 4) AND b.IsPost = 1 AND b.IsDel = 0 AND b.BillDate > date(?2, '-' || ?3 || ' day'))
                UNION ALL
                SELECT '交货日期报警', COUNT(*) FROM BillIndex b WHERE b.BillType_ID IN (5, 6) AND b.IsPost = 1 AND b.IsDel = 0
                   AND b.DeliveryDate <> '' AND b.DeliveryDate <= date(?2, '+5 day')
                UNION ALL
                SELECT '过生日会员查询', COUNT(*) FROM MemberCards m WHERE m.State = 1 AND strftime('%m-%d', m.Birthday) IN
                       (SELECT strftime('%m-%d', ?2, '+' || column1 || ' day') FROM (VALUES (0), (1), (2), (3), (4), (5), (6)))
                """);
        SQL.put(1, STOCK_LIMIT.formatted("UpperQty", ">", "库存上限"));
        SQL.put(2, STOCK_LIMIT.formatted("LowerQty", "<", "库存下限"));
        SQL.put(3, OVERDUE.formatted(0, "供应商", "付"));
        SQL.put(4, OVERDUE.formatted(1, "客户", "收"));
        // 5 purchase and 6 sales orders on or before the date (pageSize, pageNo, date, keyword, USERID).
        SQL.put(5, ORDERS.formatted(5));
        SQL.put(6, ORDERS.formatted(6));
        // 7 batches that expire within 30 days or have expired (pageSize, page, "", USERID).
        SQL.put(7, """
                SELECT p.Prod_Code AS "商品编号", p.Prod_Name AS "商品名称", i.Batch_No AS "批号", h.Stor_Name AS "仓库",
                       e.Expiry AS "到期日期", i.Qty AS "数量",
                       CAST(julianday(e.Expiry) - julianday('now', 'localtime', 'start of day') AS INTEGER) AS "剩余天数"
                FROM StorageInfo i JOIN products p ON p.s_ID = i.Prod_ID JOIN StorHouses h ON h.s_ID = i.Stor_ID,
                     (SELECT date(substr(i2.Batch_No, 1, 4) || '-' || substr(i2.Batch_No, 5, 2) || '-' || substr(i2.Batch_No, 7, 2),
                             '+' || p2.ShelfLife || ' day') AS Expiry, i2.s_ID FROM StorageInfo i2 JOIN products p2 ON p2.s_ID = i2.Prod_ID
                      WHERE length(i2.Batch_No) = 8 AND p2.ShelfLife > 0) e
                WHERE e.s_ID = i.s_ID AND i.IsDel = 0 AND i.Qty > 0 AND e.Expiry <= date('now', 'localtime', '+30 day')
                ORDER BY e.Expiry, p.Prod_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
                """);
        // 8 members whose birthday falls within the coming week (pageSize, pageIndex, "", USERID);
        // MemberDetail reads columns 0-12 by position.
        SQL.put(8, """
                WITH RECURSIVE d(k) AS (SELECT 0 UNION ALL SELECT k + 1 FROM d WHERE k < 6)
                SELECT m.Card_Type AS "会员卡类型", m.Holder AS "会员名称", m.Birthday AS "生日", m.Address AS "地址",
                       m.Mobile AS "电话", m.Email AS "邮箱", m.Discount AS "折扣", m.Points AS "积分",
                       m.TotalPoints AS "累计积分", m.Balance AS "可用金额", m.Overdraw AS "透支额度",
                       m.Times AS "消费次数", m.Spent AS "消费金额", m.Card_No AS "卡号"
                FROM MemberCards m JOIN d ON strftime('%m-%d', m.Birthday) = strftime('%m-%d', 'now', 'localtime', '+' || d.k || ' days')
                WHERE m.State = 1 ORDER BY d.k, m.Card_No
                LIMIT ?1 OFFSET (CASE WHEN ?2 <= 1 THEN 0 ELSE (?2 - 1) * ?1 END)
                """);
        // 9 negative stock per warehouse and goods (pageSize, page, "", USERID, warehouse or 0).
        SQL.put(9, """
                WITH s AS (SELECT Stor_ID, Prod_ID, SUM(Qty) AS StockQty, SUM(Qty * CostPrice) AS StockAmt FROM StorageInfo
                           WHERE IsDel = 0 AND (COALESCE(?5, 0) = 0 OR Stor_ID = ?5) GROUP BY Stor_ID, Prod_ID HAVING StockQty < 0)
                SELECT a.DW_Name AS "单位", p.Prod_Name AS "商品名称", h.Stor_Name AS "仓库", p.Spec AS "规格", 0 AS "库存下限",
                       s.StockQty AS "库存数量", round(s.StockAmt, 2) AS "库存金额", c.Class_Name AS "商品类别", p.Prod_Code AS "商品编号"
                FROM s JOIN products p ON p.s_ID = s.Prod_ID JOIN StorHouses h ON h.s_ID = s.Stor_ID
                LEFT JOIN ProdAddition a ON a.Prod_ID = p.s_ID AND a.IsBase = 1 LEFT JOIN ProductClass c ON c.s_ID = p.Class_ID
                ORDER BY h.s_ID, p.Prod_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
                """);
        // 10 partners (pageSize, pageNo, category id or 0, keyword, USERID); 87 gives the same columns,
        // which AddOrEditCustomer reads by position.
        SQL.put(10, PARTNER + """
                WHERE u.IsDel = 0 AND (?3 = 0 OR c.Class_Code LIKE (SELECT Class_Code FROM UnitClass WHERE s_ID = ?3) || '%')
                  AND (u.Unit_Name LIKE '%' || ?4 || '%' OR u.Unit_Code LIKE '%' || ?4 || '%' OR u.Pinyin LIKE '%' || ?4 || '%')
                ORDER BY u.Unit_Code
                LIMIT ?1 OFFSET (CASE WHEN ?2 <= 1 THEN 0 ELSE (?2 - 1) * ?1 END)
                """);
        // 11 a partner's payables and receivables over its posted bills (partner id, USERID): purchases less
        // returns and payments, sales less returns and receipts.
        SQL.put(11, """
                SELECT Name AS "往来单位名称", Payable AS "应付金额", Paid AS "已付金额", round(Payable - Paid, 2) AS "应付余额",
                       Receivable AS "应收金额", Received AS "已收金额", round(Receivable - Received, 2) AS "应收余额"
                FROM (SELECT u.Unit_Name AS Name,
                             round(COALESCE(SUM(CASE b.BillType_ID WHEN 0 THEN b.TotalMoney WHEN 3 THEN -b.TotalMoney END), 0), 2) AS Payable,
                             round(COALESCE(SUM(CASE b.BillType_ID WHEN 0 THEN b.PaidMoney WHEN 100 THEN b.PaidMoney WHEN 3 THEN -b.PaidMoney END), 0), 2) AS Paid,
                             round(COALESCE(SUM(CASE b.BillType_ID WHEN 1 THEN b.TotalMoney WHEN 4 THEN -b.TotalMoney END), 0), 2) AS Receivable,
                             round(COALESCE(SUM(CASE b.BillType_ID WHEN 1 THEN b.PaidMoney WHEN 101 THEN b.PaidMoney WHEN 4 THEN -b.PaidMoney END), 0), 2) AS Received
                      FROM Units u LEFT JOIN BillIndex b ON b.Unit_ID = u.s_ID AND b.IsPost = 1 AND b.IsDel = 0
                      WHERE u.s_ID = ?1 GROUP BY u.s_ID)
                """);
        // 12 goods (pageSize (0 = all), pageIndex, category id or 0, name/code/barcode/mnemonic, USERID).
        SQL.put(12, """
                SELECT p.s_ID AS "s_ID", p.Prod_Code AS "商品编码", p.Prod_Name AS "商品名称", p.Spec AS "规格",
                       p.Model AS "型号", COALESCE(b.DW_Name, '') AS "单位名称", COALESCE(b.RetailPrice, 0) AS "最近售价",
                       COALESCE(q.Qty, 0) AS "现存量", COALESCE(q.Qty, 0) AS "可用量",
                       CASE p.IsStop WHEN 1 THEN '停用' WHEN 2 THEN '停购' WHEN 3 THEN '停销' ELSE '正常' END AS "状态",
                       COALESCE((SELECT group_concat(i.Serial, ',' ORDER BY i.Serial) FROM ProdImages i WHERE i.Prod_ID = p.s_ID), '') AS "图片序号集合",
                       COALESCE(b.Barcode, '') AS "条码"
                FROM products p
                LEFT JOIN ProdAddition b ON b.Prod_ID = p.s_ID AND b.IsBase = 1 AND b.IsDel = 0
                LEFT JOIN (SELECT Prod_ID, SUM(Qty) AS Qty FROM StorageInfo WHERE IsDel = 0 GROUP BY Prod_ID) q ON q.Prod_ID = p.s_ID
                LEFT JOIN ProductClass c ON c.s_ID = p.Class_ID
                WHERE p.IsDel = 0 AND (?3 = 0 OR c.Class_Code LIKE (SELECT Class_Code FROM ProductClass WHERE s_ID = ?3) || '%')
                  AND (p.Prod_Name LIKE '%' || ?4 || '%' OR p.Prod_Code LIKE '%' || ?4 || '%' OR p.Pinyin LIKE '%' || ?4 || '%'
                       OR EXISTS (SELECT 1 FROM ProdAddition a WHERE a.Prod_ID = p.s_ID AND a.IsDel = 0 AND a.Barcode = ?4))
                ORDER BY p.Prod_Code
                LIMIT (CASE WHEN ?1 > 0 THEN ?1 ELSE -1 END) OFFSET (CASE WHEN ?2 <= 1 THEN 0 ELSE (?2 - 1) * ?1 END)
                """);
        // 13 one goods (goodsId, USERID): the detail screen's fields and, for the edit screen, the
        // base unit and two assistant units (by rate) with their prices and barcodes.
        SQL.put(13, """
                SELECT p.s_ID AS "s_ID", p.Prod_Code AS "编码", p.Prod_Name AS "名称", p.Spec AS "规格", p.Model AS "型号",
                       '' AS "供应商", p.Origin AS "产地", p.ShelfLife || '天' AS "保质期", p.Pinyin AS "助记码",
                       p.Alias AS "别名", p.CostMethod AS "成本算法", p.SN_Syb AS "序列号管理", p.GoodsType AS "商品属性",
                       COALESCE(c.Class_Name, '') AS "父类名称", p.Class_ID AS "父类ID", p.Descr AS "商品描述",
                       COALESCE((SELECT group_concat(i.Serial, ',' ORDER BY i.Serial) FROM ProdImages i WHERE i.Prod_ID = p.s_ID), '') AS "图片序号集合",
                       b.DW_Name AS "单位", b.DW_ID AS "单位ID", b.Barcode AS "条码", b.RetailPrice AS "最近售价",
                       b.LastBuyPrice AS "最近进价", b.Price1 AS "价格1", b.Price2 AS "价格2", b.Price3 AS "价格3",
                       b.RetailPrice AS "零售价", b.MinPrice AS "最低售价", b.Price3 AS "会员价",
                       COALESCE(a1.DW_ID, 0) AS "辅助单位1ID", a1.DW_Name AS "辅助单位1名称", a1.Barcode AS "辅助单位1条码",
                       a1.Rate AS "辅助单位1换算率", a1.Price1 AS "辅助单位1价格1", a1.Price2 AS "辅助单位1价格2",
                       a1.Price3 AS "辅助单位1价格3", a1.RetailPrice AS "辅助单位1零售价", a1.MinPrice AS "辅助单位1最低售价",
                       COALESCE(a2.DW_ID, 0) AS "辅助单位2ID", a2.DW_Name AS "辅助单位2名称", a2.Barcode AS "辅助单位2条码",
                       a2.Rate AS "辅助单位2换算率", a2.Price1 AS "辅助单位2价格1", a2.Price2 AS "辅助单位2价格2",
                       a2.Price3 AS "辅助单位2价格3", a2.RetailPrice AS "辅助单位2零售价", a2.MinPrice AS "辅助单位2最低售价"
                FROM products p
                LEFT JOIN ProductClass c ON c.s_ID = p.Class_ID
                LEFT JOIN ProdAddition b ON b.Prod_ID = p.s_ID AND b.IsBase = 1 AND b.IsDel = 0
                LEFT JOIN ProdAddition a1 ON a1.s_ID = (SELECT s_ID FROM ProdAddition WHERE Prod_ID = p.s_ID AND IsBase = 0 AND IsDel = 0 ORDER BY Rate, s_ID LIMIT 1)
                LEFT JOIN ProdAddition a2 ON a2.s_ID = (SELECT s_ID FROM ProdAddition WHERE Prod_ID = p.s_ID AND IsBase = 0 AND IsDel = 0 ORDER BY Rate, s_ID LIMIT 1 OFFSET 1)
                WHERE p.s_ID = ?1 AND p.IsDel = 0
                """);
        // 15 daily summary (date, USERID), read by position: cash, bank, stock value, the day's
        // receipts, payments, sales (less returns) and purchases (less returns).
        SQL.put(15, """
                WITH p AS (SELECT y.Act_ID, b.BillType_ID, b.BillDate,
                                  CASE WHEN b.BillType_ID IN (1, 3, 101) THEN y.PayMoney ELSE -y.PayMoney END AS Amt
                           FROM BillPayment y JOIN BillIndex b ON b.s_ID = y.Bill_ID
                           WHERE b.IsPost = 1 AND b.IsDel = 0 AND b.BillDate <= ?1),
                     a AS (SELECT c.Kind = '现金' AS IsCash, c.Balance + COALESCE((SELECT SUM(Amt) FROM p WHERE p.Act_ID = c.s_ID), 0) AS Amt
                           FROM CashBank c WHERE c.IsDel = 0)
                SELECT (SELECT round(SUM(Amt), 2) FROM a WHERE IsCash) AS "现金",
                       (SELECT round(SUM(Amt), 2) FROM a WHERE NOT IsCash) AS "银行存款",
                       (SELECT round(SUM(Qty * CostPrice), 2) FROM StorageInfo WHERE IsDel = 0) AS "库存金额",
                       (SELECT round(COALESCE(SUM(Amt), 0), 2) FROM p WHERE BillDate = ?1 AND BillType_ID IN (1, 101)) AS "今日收款",
                       (SELECT round(COALESCE(-SUM(Amt), 0), 2) FROM p WHERE BillDate = ?1 AND BillType_ID IN (0, 100)) AS "今日付款",
                       (SELECT round(COALESCE(SUM(Money), 0), 2) FROM BillLines WHERE IsSale = 1 AND BillDate = ?1) AS "今日销售",
                       (SELECT round(COALESCE(SUM(Money), 0), 2) FROM BillLines WHERE IsSale = 0 AND BillDate = ?1) AS "今日采购"
                """);
        // 16 cash and 17 bank accounts (pageSize, pageNo, name, date, period, USERID).
        SQL.put(16, ACCOUNTS.formatted(1, since(5, 4)));
        SQL.put(17, ACCOUNTS.formatted(0, since(5, 4)));
        // 18 stock by goods (pageSize, pageNo, name, USERID, date); the rows read the first column as
        // the name and the second as the amount, the total reads 金额.
        SQL.put(18, """
                SELECT p.Prod_Name AS "商品名称", round(SUM(i.Qty * i.CostPrice), 2) AS "金额", p.Prod_Code AS "商品编号",
                       p.Spec AS "规格", a.DW_Name AS "单位", SUM(i.Qty) AS "数量"
                FROM StorageInfo i JOIN products p ON p.s_ID = i.Prod_ID
                LEFT JOIN ProdAddition a ON a.Prod_ID = p.s_ID AND a.IsBase = 1
                WHERE i.IsDel = 0 AND p.Prod_Name LIKE '%' || COALESCE(?3, '') || '%'
                GROUP BY p.s_ID ORDER BY p.Prod_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
                """);
        // 19 receipts and 20 payments (pageSize, page, name, partner code, bill no, date, period, USERID).
        SQL.put(19, PAYMENTS.formatted("1, 101", since(7, 6)));
        SQL.put(20, PAYMENTS.formatted("0, 100", since(7, 6)));
        SQL.put(21, DAY_BILLS.formatted(1));
        SQL.put(22, DAY_BILLS.formatted(0));
        // 23 the customers owing most and 26 the suppliers owed most on the date (top, date, USERID).
        SQL.put(23, "SELECT \"客户名称\", \"余额\" AS \"应收余额\" FROM (" + BALANCES.formatted("1, 4, 101", 1, 4, "客户", 2, "收", "", "", "")
                + " GROUP BY u.s_ID) WHERE \"余额\" > 0 ORDER BY 2 DESC LIMIT ?1");
        // 24 receivables per customer (pageSize, page, name, date, USERID): owed, received, balance.
        SQL.put(24, BALANCES.formatted("1, 4, 101", 1, 4, "客户", 4, "收", "", "", ", u.s_ID AS \"客户ID\"") + """
                  AND u.Unit_Name LIKE '%' || COALESCE(?3, '') || '%'
                GROUP BY u.s_ID ORDER BY u.Unit_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
                """);
        // 25 a customer's bills over a period (pageSize, page, customer id, bill no, type, date,
        // period, USERID) and 28 a supplier's bills up to the date (pageSize, page, supplier id,
        // bill no, type, date, USERID).
        SQL.put(25, PARTNER_BILLS.formatted("1, 4, 101", "收", 3, 4, 5, since(7, 6), 6, "LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1"));
        SQL.put(28, PARTNER_BILLS.formatted("0, 3, 100", "付", 3, 4, 5, "''", 6, "LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1"));
        SQL.put(26, "SELECT \"客户名称\", \"余额\" AS \"应付余额\" FROM (" + BALANCES.formatted("0, 3, 100", 0, 3, "客户", 2, "付", "", "", "")
                + " GROUP BY u.s_ID) WHERE \"余额\" > 0 ORDER BY 2 DESC LIMIT ?1");
        // 27 payables per supplier (pageSize, page, name, date, USERID): owed, discount, paid, balance.
        SQL.put(27, BALANCES.formatted("0, 3, 100", 0, 3, "供应商", 4, "付", "0 AS \"优惠金额\", ", "u.s_ID AS \"供应商ID\",", "") + """
                  AND u.Unit_Name LIKE '%' || COALESCE(?3, '') || '%'
                GROUP BY u.s_ID ORDER BY u.Unit_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
                """);
        // 29 the day's sales top list (top, date, by: 0/1 goods, 2 customers, 3 staff, USERID):
        // ID, name, amount, read by position.
        SQL.put(29, """
                SELECT CASE WHEN ?3 = 2 THEN l.Unit_ID WHEN ?3 = 3 THEN l.Emp_ID ELSE l.Prod_ID END AS "ID",
                       CASE WHEN ?3 = 2 THEN u.Unit_Name WHEN ?3 = 3 THEN e.Emp_Name ELSE p.Prod_Name END AS "名称",
                       round(SUM(l.Money), 2) AS "金额"
                FROM BillLines l JOIN products p ON p.s_ID = l.Prod_ID JOIN Units u ON u.s_ID = l.Unit_ID
                LEFT JOIN Employees e ON e.s_ID = l.Emp_ID
                WHERE l.IsSale = 1 AND l.BillDate = ?2
                GROUP BY 1 ORDER BY 3 DESC LIMIT ?1
                """);
        // 30 sales over a period (pageSize, name, date, period, by: 0/1 goods, 2 customers, 3 staff,
        // USERID); the detail list takes the id in column 6.
        SQL.put(30, """
                SELECT CASE WHEN ?5 = 2 THEN l.Unit_ID WHEN ?5 = 3 THEN l.Emp_ID ELSE l.Prod_ID END AS "ID",
                       CASE WHEN ?5 = 2 THEN u.Unit_Code WHEN ?5 = 3 THEN e.Emp_Code ELSE p.Prod_Code END AS "编号",
                       SUM(l.Qty) AS "数量",
                       CASE WHEN ?5 = 2 THEN u.Unit_Name WHEN ?5 = 3 THEN e.Emp_Name ELSE p.Prod_Name END AS "名称",
                       round(SUM(l.Money - l.Cost), 2) AS "毛利", round(SUM(l.Money), 2) AS "金额",
                       CASE WHEN ?5 = 2 THEN l.Unit_ID WHEN ?5 = 3 THEN l.Emp_ID ELSE l.Prod_ID END AS "关键字"
                FROM BillLines l JOIN products p ON p.s_ID = l.Prod_ID JOIN Units u ON u.s_ID = l.Unit_ID
                LEFT JOIN Employees e ON e.s_ID = l.Emp_ID
                WHERE l.IsSale = 1 AND l.BillDate BETWEEN %s AND ?3
                GROUP BY 1 HAVING "名称" LIKE '%%' || COALESCE(?2, '') || '%%' ORDER BY "金额" DESC LIMIT ?1
                """.formatted(since(4, 3)));
        // 31 sales lines over a period (pageSize, pageNo, id, bill no or goods code, date, by: 0/1
        // goods, 2 customers, 3 staff, period, bill type, text, USERID, bill no); the id 0 means all.
        SQL.put(31, SALES_LINES + """
                WHERE l.IsSale = 1 AND l.BillDate BETWEEN %s AND ?5
                  AND (l.BillSN LIKE '%%' || COALESCE(?4, '') || '%%' OR p.Prod_Code = ?4)
                  AND (COALESCE(?3, 0) <= 0 OR ?3 = CASE WHEN ?6 = 2 THEN l.Unit_ID WHEN ?6 = 3 THEN l.Emp_ID ELSE l.Prod_ID END)
                  AND (COALESCE(?8, 0) <= 0 OR l.BillType_ID = ?8) AND (COALESCE(?11, '') = '' OR l.BillSN = ?11)
                ORDER BY l.BillDate, l.BillSN, p.Prod_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
                """.formatted(since(7, 5)));
        // 32 the day's purchases by supplier (top, date, USERID) and 33 over a period (pageSize, name,
        // date, period, USERID): id, code, supplier, amount, paid.
        SQL.put(32, """
                SELECT u.s_ID AS "s_ID", u.Unit_Code AS "编号", u.Unit_Name AS "供应商名称", round(SUM(l.Money), 2) AS "采购金额"
                FROM BillLines l JOIN Units u ON u.s_ID = l.Unit_ID
                WHERE l.IsSale = 0 AND l.BillDate = ?2 GROUP BY u.s_ID ORDER BY 4 DESC LIMIT ?1
                """);
        SQL.put(33, """
                SELECT u.s_ID AS "s_ID", u.Unit_Code AS "编号", u.Unit_Name AS "供应商名称",
                       round(SUM(CASE b.BillType_ID WHEN 3 THEN -b.TotalMoney ELSE b.TotalMoney END), 2) AS "采购金额",
                       round(SUM(CASE b.BillType_ID WHEN 3 THEN -b.PaidMoney ELSE b.PaidMoney END), 2) AS "已付金额"
                FROM BillIndex b JOIN Units u ON u.s_ID = b.Unit_ID
                WHERE b.IsPost = 1 AND b.IsDel = 0 AND b.BillType_ID IN (0, 3) AND b.BillDate BETWEEN %s AND ?3
                  AND u.Unit_Name LIKE '%%' || COALESCE(?2, '') || '%%'
                GROUP BY u.s_ID ORDER BY 4 DESC LIMIT ?1
                """.formatted(since(4, 3)));
        // 34 purchase lines over a period (pageSize, pageNo, id, bill no, text, bill type, date, period,
        // USERID); only Purchase_Daily opens it, with the id of 33's row: its supplier.
        SQL.put(34, """
                SELECT l.Bill_ID AS "单据ID", l.BillDate AS "单据日期", l.BillSN AS "单据编号", t.BillName AS "单据类型",
                       a.DW_Name AS "单位", p.Spec AS "规格", u.Unit_Name AS "供应商", round(l.Money, 2) AS "金额",
                       l.DiscountPrice AS "单价", h.Stor_Name AS "仓库", p.Prod_Code AS "商品编号", p.Prod_Name AS "商品名称",
                       l.Qty AS "数量"
                FROM BillLines l JOIN products p ON p.s_ID = l.Prod_ID JOIN Units u ON u.s_ID = l.Unit_ID
                JOIN StorHouses h ON h.s_ID = l.Stor_ID JOIN BillTypes t ON t.s_ID = l.BillType_ID
                LEFT JOIN ProdAddition a ON a.Prod_ID = l.Prod_ID AND a.DW_ID = l.DW_ID
                WHERE l.IsSale = 0 AND l.BillDate BETWEEN %s AND ?7 AND (COALESCE(?3, 0) <= 0 OR l.Unit_ID = ?3)
                  AND l.BillSN LIKE '%%' || COALESCE(?4, '') || '%%' AND (COALESCE(?6, 0) <= 0 OR l.BillType_ID = ?6)
                ORDER BY l.BillDate, l.BillSN, p.Prod_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
                """.formatted(since(8, 7)));
        // 35 the day's expenses by item (the bill note) and 38 the day's sales by goods class, for the
        // pie charts (date, USERID): name, amount, s_ID.
        SQL.put(35, """
                SELECT Note AS "名称", round(SUM(TotalMoney), 2) AS "金额", MIN(s_ID) AS "s_ID" FROM BillIndex
                WHERE BillType_ID IN (102, 103) AND IsPost = 1 AND IsDel = 0 AND BillDate = ?1 GROUP BY Note ORDER BY 2 DESC
                """);
        // 36 expense bills over a period (pageSize, pageNo, 0, date, period, USERID); 金额 is column 3.
        SQL.put(36, """
                SELECT b.BillSN AS "单据编号", b.BillDate AS "单据日期", b.Note AS "费用项目", round(b.TotalMoney, 2) AS "金额",
                       COALESCE(c.Act_Name, '') AS "账户", COALESCE(e.Emp_Name, '') AS "经手人"
                FROM BillIndex b LEFT JOIN BillPayment y ON y.Bill_ID = b.s_ID LEFT JOIN CashBank c ON c.s_ID = y.Act_ID
                LEFT JOIN Employees e ON e.s_ID = b.Emp_ID
                WHERE b.BillType_ID IN (102, 103) AND b.IsPost = 1 AND b.IsDel = 0 AND b.BillDate BETWEEN %s AND ?4
                ORDER BY b.BillSN LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
                """.formatted(since(5, 4)));
        SQL.put(38, """
                SELECT c.Class_Name AS "名称", round(SUM(l.Money), 2) AS "金额", c.s_ID AS "s_ID"
                FROM BillLines l JOIN products p ON p.s_ID = l.Prod_ID JOIN ProductClass c ON c.s_ID = p.Class_ID
                WHERE l.IsSale = 1 AND l.BillDate = ?1 GROUP BY c.s_ID ORDER BY 2 DESC
                """);
        // 39 sales lines over a period (pageSize, pageNo, query type, date, period, USERID); 金额 is column 3.
        SQL.put(39, """
                SELECT l.BillSN AS "单据编号", l.BillDate AS "单据日期", p.Prod_Name AS "商品名称", round(l.Money, 2) AS "金额",
                       c.Class_Name AS "商品类别"
                FROM BillLines l JOIN products p ON p.s_ID = l.Prod_ID JOIN ProductClass c ON c.s_ID = p.Class_ID
                WHERE l.IsSale = 1 AND l.BillDate BETWEEN %s AND ?4
                ORDER BY l.BillSN, p.Prod_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
                """.formatted(since(5, 4)));
        // 41 the day's indices (USERID, date), in the order the screen shows them; a name with 率 or 比
        // is a ratio.
        SQL.put(41, """
                WITH s AS (SELECT COALESCE(SUM(CASE WHEN IsSale = 1 THEN Money END), 0) AS Sales,
                                  COALESCE(SUM(CASE WHEN IsSale = 1 THEN Cost END), 0) AS Cost,
                                  COALESCE(SUM(CASE WHEN IsSale = 0 THEN Money END), 0) AS Purchase
                           FROM BillLines WHERE BillDate = ?2),
                     m AS (SELECT COALESCE(SUM(CASE WHEN b.BillType_ID IN (1, 101) THEN y.PayMoney END), 0) AS MoneyIn,
                                  COALESCE(SUM(CASE WHEN b.BillType_ID IN (0, 100, 102, 103) THEN y.PayMoney END), 0) AS MoneyOut
                           FROM BillPayment y JOIN BillIndex b ON b.s_ID = y.Bill_ID
                           WHERE b.IsPost = 1 AND b.IsDel = 0 AND b.BillDate = ?2),
                     k AS (SELECT round(SUM(Qty * CostPrice), 2) AS Stock FROM StorageInfo WHERE IsDel = 0)
                SELECT '毛利' AS "指标", round(Sales - Cost, 2) AS "值" FROM s
                UNION ALL SELECT '毛利率', round(CASE WHEN Sales = 0 THEN 0 ELSE (Sales - Cost) / Sales END, 4) FROM s
                UNION ALL SELECT '收支差额', round(MoneyIn - MoneyOut, 2) FROM m
                UNION ALL SELECT '收支比', round(CASE WHEN MoneyOut = 0 THEN 0 ELSE MoneyIn / MoneyOut END, 4) FROM m
                UNION ALL SELECT '销售额', round(Sales, 2) FROM s
                UNION ALL SELECT '销存比', round(CASE WHEN Stock = 0 THEN 0 ELSE Cost / Stock END, 4) FROM s, k
                UNION ALL SELECT '采购金额', round(Purchase, 2) FROM s
                UNION ALL SELECT '进销比', round(CASE WHEN Sales = 0 THEN 0 ELSE Purchase / Sales END, 4) FROM s
                """);
        // 42 goods rankings (top, date, USERID): per period (今日, 本月) and mode, the top goods.
        // The last column is the profit for the profit mode, else the amount.
        SQL.put(42, """
                WITH per(Period, Since) AS (VALUES ('今日', ?2), ('本月', date(?2, 'start of month'))),
                     m(Mode, Ord) AS (VALUES ('销量最大', 1), ('金额最大', 2), ('毛利最大', 3)),
                     g AS (SELECT per.Period, l.Prod_ID, SUM(l.Qty) AS Qty, SUM(l.Money) AS Money, SUM(l.Money - l.Cost) AS Profit
                           FROM per JOIN BillLines l ON l.IsSale = 1 AND l.BillDate BETWEEN per.Since AND ?2
                           GROUP BY per.Period, l.Prod_ID),
                     k AS (SELECT g.*, m.Mode, m.Ord, ROW_NUMBER() OVER (PARTITION BY g.Period, m.Mode
                               ORDER BY CASE m.Ord WHEN 1 THEN g.Qty WHEN 2 THEN g.Money ELSE g.Profit END DESC, g.Prod_ID) AS n
                           FROM g, m)
                SELECT k.Period AS "查询模式", k.Mode AS "排行模式", p.Prod_Code AS "商品编号", p.Prod_Name AS "商品名称",
                       round(k.Qty, 2) AS "数量", round(CASE k.Ord WHEN 3 THEN k.Profit ELSE k.Money END, 2) AS "金额",
                       k.Prod_ID AS "商品ID"
                FROM k JOIN products p ON p.s_ID = k.Prod_ID
                WHERE k.n <= ?1 ORDER BY k.Period = '本月', k.Ord, k.n
                """);
        // 43 customer rankings (top, date, USERID): gross profit, receipts and debts per customer, per period.
        SQL.put(43, """
                WITH per(Period, Since) AS (VALUES ('今日', ?2), ('本月', date(?2, 'start of month'))),
                     v AS (SELECT per.Period, '贡献最大' AS Mode, 1 AS Ord, b.Unit_ID, SUM(l.Qty) AS Qty, SUM(l.Money - l.Cost) AS Amt
                           FROM per JOIN BillLines l ON l.IsSale = 1 AND l.BillDate BETWEEN per.Since AND ?2
                           JOIN BillIndex b ON b.s_ID = l.Bill_ID GROUP BY per.Period, b.Unit_ID
                           UNION ALL
                           SELECT per.Period, '回款最多', 2, b.Unit_ID, 0, SUM(b.PaidMoney)
                           FROM per JOIN BillIndex b ON b.BillType_ID IN (1, 101) AND b.IsPost = 1 AND b.IsDel = 0
                                AND b.BillDate BETWEEN per.Since AND ?2
                           GROUP BY per.Period, b.Unit_ID HAVING SUM(b.PaidMoney) > 0
                           UNION ALL
                           SELECT per.Period, '欠款最多', 3, b.Unit_ID, 0,
                                  SUM(CASE b.BillType_ID WHEN 1 THEN b.TotalMoney - b.PaidMoney WHEN 4 THEN b.PaidMoney - b.TotalMoney ELSE -b.PaidMoney END)
                           FROM per JOIN BillIndex b ON b.BillType_ID IN (1, 4, 101) AND b.IsPost = 1 AND b.IsDel = 0 AND b.BillDate <= ?2
                           GROUP BY per.Period, b.Unit_ID),
                     k AS (SELECT v.*, ROW_NUMBER() OVER (PARTITION BY Period, Mode ORDER BY Amt DESC, Unit_ID) AS n FROM v WHERE Amt > 0)
                SELECT k.Period AS "查询模式", k.Mode AS "排行模式", u.Unit_Name AS "客户名称", round(k.Amt, 2) AS "金额",
                       round(k.Qty, 2) AS "数量", k.Unit_ID AS "客户ID"
                FROM k JOIN Units u ON u.s_ID = k.Unit_ID
                WHERE k.n <= ?1 ORDER BY k.Period = '本月', k.Ord, k.n
                """);
        // 44 staff rankings (top, date, USERID): sales bills, sales orders and receipts per staff, per period.
        SQL.put(44, """
                WITH per(Period, Since) AS (VALUES ('今日', ?2), ('本月', date(?2, 'start of month'))),
                     v AS (SELECT per.Period, '成单最多' AS Mode, 1 AS Ord, b.Emp_ID, COUNT(*) AS Qty, SUM(b.TotalMoney) AS Amt
                           FROM per JOIN BillIndex b ON b.BillType_ID = 1 AND b.IsPost = 1 AND b.IsDel = 0
                                AND b.BillDate BETWEEN per.Since AND ?2
                           GROUP BY per.Period, b.Emp_ID
                           UNION ALL
                           SELECT per.Period, '签单最多', 2, b.Emp_ID, COUNT(*), SUM(b.TotalMoney)
                           FROM per JOIN BillIndex b ON b.BillType_ID = 6 AND b.IsPost = 1 AND b.IsDel = 0
                                AND b.BillDate BETWEEN per.Since AND ?2
                           GROUP BY per.Period, b.Emp_ID
                           UNION ALL
                           SELECT per.Period, '回款最多', 3, b.Emp_ID, 0, SUM(y.PayMoney)
                           FROM per JOIN BillIndex b ON b.BillType_ID IN (1, 101) AND b.IsPost = 1 AND b.IsDel = 0
                                AND b.BillDate BETWEEN per.Since AND ?2
                           JOIN BillPayment y ON y.Bill_ID = b.s_ID
                           GROUP BY per.Period, b.Emp_ID),
                     k AS (SELECT v.*, ROW_NUMBER() OVER (PARTITION BY Period, Mode ORDER BY Amt DESC, Emp_ID) AS n FROM v)
                SELECT e.Emp_Name AS "职员名称", k.Emp_ID AS "职员ID", round(k.Qty, 2) AS "数量", round(k.Amt, 2) AS "额",
                       k.Period AS "查询模式", k.Mode AS "排行模式"
                FROM k JOIN Employees e ON e.s_ID = k.Emp_ID
                WHERE k.n <= ?1 ORDER BY k.Period = '本月', k.Ord, k.n
                """);
        // 45 a customer's bills over a period (pageSize, pageNo, customer id, name, keyword, bill
        // type or -1 for all, date, USERID, period); 金额 and 税额 are columns 5 and 6.
        SQL.put(45, """
                SELECT b.BillDate AS "单据日期", b.BillSN AS "单据编号", t.BillName AS "单据类型", u.Unit_Name AS "往来单位",
                       COALESCE(e.Emp_Name, '') AS "经手人", round(b.TotalMoney, 2) AS "金额", 0 AS "税额", b.Note AS "摘要"
                FROM BillIndex b JOIN BillTypes t ON t.s_ID = b.BillType_ID JOIN Units u ON u.s_ID = b.Unit_ID
                LEFT JOIN Employees e ON e.s_ID = b.Emp_ID
                WHERE b.IsPost = 1 AND b.IsDel = 0 AND (COALESCE(?3, 0) = 0 OR b.Unit_ID = ?3)
                  AND (COALESCE(?6, -1) < 0 OR b.BillType_ID = ?6) AND b.BillSN LIKE '%%' || COALESCE(?5, '') || '%%'
                  AND b.BillDate BETWEEN %s AND ?7
                ORDER BY b.BillDate, b.BillSN LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
                """.formatted(since(9, 7)));
        // 46 a customer's unpaid sales bills (pageSize, pageNo, customer id, date, USERID, period).
        SQL.put(46, """
                SELECT b.BillSN AS "单据编号", round(b.TotalMoney, 2) AS "金额", round(b.PaidMoney, 2) AS "已收金额",
                       b.Unit_ID AS "客户ID", round(b.TotalMoney - b.PaidMoney, 2) AS "欠款", b.BillDate AS "单据日期",
                       u.Unit_Name AS "往来单位"
                FROM BillIndex b JOIN Units u ON u.s_ID = b.Unit_ID
                WHERE b.BillType_ID = 1 AND b.IsPost = 1 AND b.IsDel = 0 AND b.TotalMoney > b.PaidMoney
                  AND (COALESCE(?3, 0) = 0 OR b.Unit_ID = ?3) AND b.BillDate <= ?4
                ORDER BY b.BillDate, b.BillSN LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
                """);
        // 47 new members of the period (pageSize, pageNo, date, USERID, 0 day / 1 week / 2 month /
        // else year): cards issued in it, most spent first; columns 0-4 are shown.
        SQL.put(47, """
                SELECT m.Card_No AS "卡号", m.Holder AS "会员名称", m.IssueDate AS "发卡日期", m.Times AS "消费次数",
                       m.Spent AS "消费金额"
                FROM MemberCards m
                WHERE m.IssueDate BETWEEN CASE ?5 WHEN 0 THEN date('now', 'localtime') WHEN 1 THEN date('now', 'localtime', '-6 days')
                                                  WHEN 2 THEN date('now', 'localtime', 'start of month')
                                                  ELSE date('now', 'localtime', 'start of year') END
                                      AND date('now', 'localtime')
                ORDER BY m.Spent DESC, m.Card_No
                LIMIT ?1 OFFSET (CASE WHEN ?2 <= 1 THEN 0 ELSE (?2 - 1) * ?1 END)
                """);
        // 48 a staff member's sales bills (pageSize, pageNo, staff id, bill no, bill type or -1, period
        // 0/2, date, USERID); 数量 and 成交金额 are columns 4 and 5.
        SQL.put(48, STAFF_BILLS.formatted("b.BillType_ID IN (1, 4) AND (COALESCE(?5, -1) < 0 OR b.BillType_ID = ?5)",
                "b.BillSN LIKE '%' || COALESCE(?4, '') || '%' AND b.BillDate BETWEEN " + since(6, 7) + " AND ?7"));
        // 49 a staff member's sales orders, 50 their receipts (as 48): number, partner, date, amount.
        SQL.put(49, """
                SELECT b.BillSN AS "单据编号", u.Unit_Name AS "往来单位", b.BillDate AS "单据日期", 0 AS "提成",
                       round(b.TotalMoney, 2) AS "金额"
                FROM BillIndex b JOIN Units u ON u.s_ID = b.Unit_ID
                WHERE b.BillType_ID = 6 AND b.IsPost = 1 AND b.IsDel = 0 AND b.Emp_ID = ?3
                  AND b.BillSN LIKE '%%' || COALESCE(?4, '') || '%%' AND b.BillDate BETWEEN %s AND ?7
                ORDER BY b.BillDate, b.BillSN LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
                """.formatted(since(6, 7)));
        SQL.put(50, """
                SELECT b.BillSN AS "单据编号", u.Unit_Name AS "往来单位", round(SUM(y.PayMoney), 2) AS "回款金额", b.BillDate AS "单据日期"
                FROM BillIndex b JOIN Units u ON u.s_ID = b.Unit_ID JOIN BillPayment y ON y.Bill_ID = b.s_ID
                WHERE b.BillType_ID IN (1, 101) AND b.IsPost = 1 AND b.IsDel = 0 AND b.Emp_ID = ?3
                  AND b.BillSN LIKE '%%' || COALESCE(?4, '') || '%%' AND b.BillDate BETWEEN %s AND ?7
                GROUP BY b.s_ID ORDER BY b.BillDate, b.BillSN LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
                """.formatted(since(6, 7)));
        // 51 this year's gross profit by month (USERID): month, year, profit (read by position).
        SQL.put(51, """
                SELECT CAST(strftime('%m', BillDate) AS INTEGER) AS "月份", strftime('%Y', BillDate) AS "年份",
                       round(SUM(Money - Cost), 2) AS "毛利"
                FROM BillLines WHERE IsSale = 1 AND strftime('%Y', BillDate) = strftime('%Y', 'now', 'localtime')
                GROUP BY 1 ORDER BY 1
                """);
        // 52 stock value by warehouse for the pie chart (date, USERID): name, amount, s_ID.
        SQL.put(52, """
                SELECT h.Stor_Name AS "名称", round(SUM(i.Qty * i.CostPrice), 2) AS "金额", h.s_ID AS "s_ID"
                FROM StorageInfo i JOIN StorHouses h ON h.s_ID = i.Stor_ID WHERE i.IsDel = 0
                GROUP BY h.s_ID ORDER BY 2 DESC
                """);
        // 53 the month's sales by day up to the date (date, USERID): day, date, amount.
        SQL.put(53, """
                SELECT CAST(strftime('%d', BillDate) AS INTEGER) AS "日", BillDate AS "日期", round(SUM(Money), 2) AS "销售金额"
                FROM BillLines WHERE IsSale = 1 AND BillDate BETWEEN date(?1, 'start of month') AND ?1
                GROUP BY BillDate ORDER BY BillDate
                """);
        // 54 receivables ledger for the month of the date (name, pageSize, pageNo, USERID, date):
        // per customer the opening balance, the month's sales on credit, returns and receipts, closing.
        SQL.put(54, """
                WITH a AS (SELECT b.Unit_ID, b.BillDate < date(?5, 'start of month') AS Before_,
                                  CASE WHEN b.BillType_ID = 1 THEN b.TotalMoney - b.PaidMoney ELSE 0 END AS Plus,
                                  CASE b.BillType_ID WHEN 4 THEN b.TotalMoney - b.PaidMoney WHEN 101 THEN b.PaidMoney ELSE 0 END AS Minus
                           FROM BillIndex b WHERE b.IsPost = 1 AND b.IsDel = 0 AND b.BillType_ID IN (1, 4, 101) AND b.BillDate <= ?5),
                     t AS (SELECT u.s_ID, u.Unit_Code, u.Unit_Name,
                                  COALESCE(SUM(CASE WHEN a.Before_ THEN a.Plus - a.Minus END), 0) AS Opening,
                                  COALESCE(SUM(CASE WHEN NOT a.Before_ THEN a.Plus END), 0) AS Plus,
                                  COALESCE(SUM(CASE WHEN NOT a.Before_ THEN a.Minus END), 0) AS Minus
                           FROM Units u LEFT JOIN a ON a.Unit_ID = u.s_ID
                           WHERE u.Unit_Type IN (0, 1) AND u.IsDel = 0 AND u.Unit_Name LIKE '%' || COALESCE(?1, '') || '%'
                           GROUP BY u.s_ID)
                SELECT s_ID AS "客户ID", Unit_Code AS "客户编号", Unit_Name AS "客户名称", round(Opening, 2) AS "期初应收",
                       round(Plus, 2) AS "本期增加", round(Minus, 2) AS "本期减少", round(Opening + Plus - Minus, 2) AS "期末应收"
                FROM t ORDER BY Unit_Code LIMIT ?2 OFFSET (max(?3, 1) - 1) * ?2
                """);
        // 57 a bill's header (type, state, bill id, USERID). AuditFragment reads columns 2-18 and 24-27
        // by position, the detail screen and BillData.create by name.
        SQL.put(57, """
                SELECT b.s_ID AS "单据ID", t.BillName AS "单据类型", b.BillDate AS "单据日期", b.BillSN AS "单据编号",
                       COALESCE(u.Unit_Code, '') AS "往来单位编号", COALESCE(u.Unit_Name, '') AS "往来单位名称",
                       COALESCE(u.Contact, '') AS "联系人", COALESCE(u.Tel, '') AS "电话", b.TotalMoney AS "金额",
                       (SELECT COALESCE(SUM(Qty), 0) FROM BillDetail WHERE Bill_ID = b.s_ID) AS "数量",
                       COALESCE(e.Emp_Name, '') AS "经手人", COALESCE(e.Tel, '') AS "经手人电话", COALESCE(e.Emp_Name, '') AS "制单人",
                       COALESCE(h.Stor_Name, '') AS "库房1", COALESCE(h.Stor_Name, '') AS "库房2", b.Note AS "摘要", '' AS "附加说明",
                       b.DeliveryDate AS "到货/取货日期", 0 AS "整单折让", 0 AS "入库金额", 0 AS "出库数量", 0 AS "出库金额",
                       0 AS "入库数量", strftime('%%H:%%M:%%S', b.editTime, 'unixepoch', 'localtime') AS "单据时间",
                       COALESCE((SELECT c.Act_Name FROM BillPayment p JOIN CashBank c ON c.s_ID = p.Act_ID
                                 WHERE p.Bill_ID = b.s_ID ORDER BY p.s_ID LIMIT 1), '') AS "收/付款账户",
                       b.PaidMoney AS "收/付款金额", COALESCE(u.Mobile, '') AS "往来单位手机", COALESCE(e.Tel, '') AS "经手人手机",
                       b.Unit_ID AS "往来单位ID", b.Unit_ID AS "结算单位ID", COALESCE(u.Unit_Name, '') AS "结算单位名称",
                       b.Stor_ID AS "库存1ID", b.Stor_ID AS "库存2ID", b.Stor_ID AS "仓库ID", COALESCE(h.Stor_Name, '') AS "仓库",
                       b.Emp_ID AS "经手人ID", b.Dept_ID AS "部门ID", COALESCE(d.Dept_Name, '') AS "部门名称",
                       COALESCE(u.Receivable, 0) AS "此前应收/付", 0 AS "此前预收/付", COALESCE(u.ShAddress, '') AS "送货地址",
                       COALESCE(u.ShContact, '') AS "送货联系人", b.DeliveryDate AS "交货日期", COALESCE(o.Org_Name, '') AS "要货机构名称",
                       b.s_ID AS "s_ID", %s AS "单据状态", %s AS "审核状态",
                       CASE WHEN b.IsPost = 0 THEN '未引用' ELSE '已引用' END AS "采集记录状态", b.Org_ID AS "要货机构ID"
                FROM BillIndex b JOIN BillTypes t ON t.s_ID = b.BillType_ID LEFT JOIN Units u ON u.s_ID = b.Unit_ID
                LEFT JOIN Employees e ON e.s_ID = b.Emp_ID LEFT JOIN StorHouses h ON h.s_ID = b.Stor_ID
                LEFT JOIN Departments d ON d.s_ID = b.Dept_ID LEFT JOIN Organizations o ON o.s_ID = b.Org_ID
                WHERE b.s_ID = ?3 AND b.IsDel = 0
                """.formatted(BILL_STATE, AUDIT_STATE));
        // 58 a bill's goods lines (type, state, bill id, USERID), ListID the line; 验货数量 what was inspected.
        // The inspection reads columns 3 (name), 5 (unit), 9 (quantity) and 10 (price) by position.
        SQL.put(58, """
                SELECT d.s_ID AS "ListID", d.Prod_ID AS "商品ID", p.Prod_Code AS "商品编码", p.Prod_Name AS "商品名称",
                       p.Spec AS "规格", COALESCE(a.DW_Name, '') AS "单位", d.Unit_ID AS "单位ID", COALESCE(a.Rate, 1) AS "换算率",
                       COALESCE(a.Barcode, '') AS "条码", d.Qty AS "数量", d.Price AS "单价", p.Model AS "型号", p.Origin AS "产地",
                       p.ShelfLife AS "保质期", '天' AS "保质期单位", p.SN_Syb AS "SN_Syb", d.Stor_ID AS "仓库ID", COALESCE(h.Stor_Name, '') AS "仓库名称",
                       round(CASE WHEN d.Price = 0 THEN 100 ELSE d.DiscountPrice * 100 / d.Price END, 2) AS "折扣",
                       d.DiscountPrice AS "折后单价", round(d.Qty * d.Price, 2) AS "发生金额", round(d.Money, 2) AS "折后金额",
                       d.DiscountPrice AS "含税单价", round(d.Money, 2) AS "含税金额", 0 AS "税率", d.CostPrice AS "成本价",
                       d.Note AS "商品备注", (SELECT COALESCE(SUM(s.Qty), 0) FROM StorageInfo s
                                             WHERE s.IsDel = 0 AND s.Stor_ID = d.Stor_ID AND s.Prod_ID = d.Prod_ID) AS "库存数量",
                       (SELECT COALESCE(SUM(i.Qty), 0) FROM BillInspect i WHERE i.Detail_ID = d.s_ID) AS "验货数量"
                FROM BillDetail d JOIN BillIndex b ON b.s_ID = d.Bill_ID AND b.IsDel = 0 JOIN products p ON p.s_ID = d.Prod_ID
                LEFT JOIN ProdAddition a ON a.Prod_ID = d.Prod_ID AND a.DW_ID = d.Unit_ID LEFT JOIN StorHouses h ON h.s_ID = d.Stor_ID
                WHERE d.Bill_ID = ?3 ORDER BY d.s_ID
                """);
        // 60 goods picker (keyword, 0, warehouse, 1, 1, 2, category, 1, include stopped, USERID, pageSize,
        // pageNo, "0,1,2,3", 0, 0, 1, 1): one row per goods in its base unit, with the warehouse given
        // or else the one that holds most of its stock.
        SQL.put(60, """
                SELECT p.s_ID AS "商品ID", p.Prod_Code AS "编码", p.Prod_Name AS "名称", p.Spec AS "规格",
                       a.DW_Name AS "单位", a.DW_ID AS "单位ID", a.DW_Name AS "单位名称", a.Rate AS "换算率",
                       p.Prod_Code AS "商品编码", a.Barcode AS "条码", p.Model AS "型号", p.Origin AS "产地",
                       p.ShelfLife AS "保质期", '天' AS "保质期单位", p.SN_Syb AS "序列号管理",
                       COALESCE(h.s_ID, 0) AS "仓库ID", COALESCE(h.Stor_Name, '') AS "仓库名称"
                FROM products p JOIN ProdAddition a ON a.Prod_ID = p.s_ID AND a.IsBase = 1 AND a.IsDel = 0
                LEFT JOIN (SELECT Prod_ID, Stor_ID, ROW_NUMBER() OVER (PARTITION BY Prod_ID ORDER BY SUM(Qty) DESC) AS n
                           FROM StorageInfo WHERE IsDel = 0 GROUP BY Prod_ID, Stor_ID) s ON s.Prod_ID = p.s_ID AND s.n = 1
                LEFT JOIN StorHouses h ON h.s_ID = CASE WHEN ?3 > 0 THEN ?3 ELSE s.Stor_ID END
                WHERE p.IsDel = 0 AND (?9 = 1 OR p.IsStop = 0) AND (COALESCE(?7, 0) = 0 OR p.Class_ID = ?7)
                  AND (p.Prod_Name LIKE '%' || COALESCE(?1, '') || '%' OR p.Prod_Code LIKE '%' || COALESCE(?1, '') || '%'
                       OR a.Barcode LIKE '%' || COALESCE(?1, '') || '%')
                ORDER BY p.s_ID
                LIMIT ?11 OFFSET (CASE WHEN ?12 <= 1 THEN 0 ELSE (?12 - 1) * ?11 END)
                """);
        // 61 partner picker and partner-category tree (keyword, custtype (3 customers, 4 suppliers,
        // else all), filter (2 = the categories under the id), category id, refresh, USERID, pageSize,
        // pageNo, include stopped, 0). Columns 1 (name), 4 (id) and 7 (mobile) are read by position.
        SQL.put(61, """
                SELECT c.Class_Code AS "往来单位编码", c.Class_Name AS "名称", '' AS "联系人", '' AS "电话",
                       c.s_ID AS "往来单位ID", '' AS "联系人地址", '分类' AS "类型", '' AS "手机号码",
                       0 AS "结算单位ID", '' AS "结算单位名称", 0 AS "价格等级", 0 AS "应收余额", 0 AS "应付余额"
                FROM UnitClass c WHERE ?3 = 2 AND c.Parent_ID = ?4
                UNION ALL
                SELECT u.Unit_Code, u.Unit_Name, u.Contact, u.Tel, u.s_ID,
                       CASE WHEN u.ShAddress <> '' THEN u.ShAddress ELSE u.Address END,
                       CASE u.Unit_Type WHEN 1 THEN '客户' WHEN 2 THEN '供应商' ELSE '两者都是' END, u.Mobile,
                       u.s_ID, u.Unit_Name, u.PriceRate, u.Receivable, u.Payable
                FROM Units u LEFT JOIN UnitClass c ON c.s_ID = u.Class_ID
                WHERE ?3 <> 2 AND u.IsDel = 0 AND (?9 <> 0 OR u.IsStop = 0)
                  AND (?2 NOT IN (3, 4) OR u.Unit_Type IN (0, ?2 - 2))
                  AND (?4 = 0 OR c.Class_Code LIKE (SELECT Class_Code FROM UnitClass WHERE s_ID = ?4) || '%')
                  AND (u.Unit_Name LIKE '%' || ?1 || '%' OR u.Unit_Code LIKE '%' || ?1 || '%' OR u.Pinyin LIKE '%' || ?1 || '%')
                ORDER BY 1
                LIMIT ?7 OFFSET (CASE WHEN ?8 <= 1 THEN 0 ELSE (?8 - 1) * ?7 END)
                """);
        // 62 warehouse picker (keyword, child, parent, inOut, USERID, pageSize, pageNo, include
        // stopped, typeId, in/out, userAuth).
        SQL.put(62, """
                SELECT Stor_Code AS "编码", Stor_Name AS "名称", s_ID AS "仓库ID"
                FROM StorHouses
                WHERE IsDel = 0 AND (?8 = 1 OR IsStop = 0) AND Stor_Name LIKE '%' || COALESCE(?1, '') || '%'
                ORDER BY s_ID
                LIMIT ?6 OFFSET (CASE WHEN ?7 <= 1 THEN 0 ELSE (?7 - 1) * ?6 END)
                """);
        // 63 staff picker (keyword, child, parent, inOut, USERID, pageSize, pageNo, haspermiss,
        // include stopped).
        SQL.put(63, """
                SELECT e.Emp_Code AS "编码", e.Emp_Name AS "职员名称", e.s_ID AS "职员ID",
                       e.Emp_Name AS "职员信息", e.Dept_ID AS "部门ID", d.Dept_Name AS "部门名称",
                       e.Tel AS "联系电话", e.Tel AS "手机号"
                FROM Employees e LEFT JOIN Departments d ON d.s_ID = e.Dept_ID
                WHERE e.IsDel = 0 AND (?9 = 1 OR e.IsStop = 0) AND e.Emp_Name LIKE '%' || COALESCE(?1, '') || '%'
                ORDER BY e.s_ID
                LIMIT ?6 OFFSET (CASE WHEN ?7 <= 1 THEN 0 ELSE (?7 - 1) * ?6 END)
                """);
        // 64 department picker (keyword, parent, child, inOut, USERID, pageSize, pageNo, include
        // stopped); columns 1, 2 and 4 are shown.
        SQL.put(64, """
                SELECT s_ID AS "s_ID", Dept_Code AS "部门编码", Dept_Name AS "部门名称", Parent_ID AS "上级ID",
                       Dept_Name AS "名称"
                FROM Departments
                WHERE IsDel = 0 AND (?8 = 1 OR IsStop = 0) AND Dept_Name LIKE '%' || COALESCE(?1, '') || '%'
                ORDER BY s_ID
                LIMIT ?6 OFFSET (CASE WHEN ?7 <= 1 THEN 0 ELSE (?7 - 1) * ?6 END)
                """);
        // 71 login (username, password, "162001"): one row always; 登录信息 says the outcome.
        // The user's fields are filled only when name and password match. 登录信息 is column 6,
        // the position the app's offline login check writes to.
        SQL.put(71, """
                SELECT u.s_ID AS "UserID", u.UserName AS "用户名", e.s_ID AS "职员ID", e.Emp_Name AS "职员名称",
                       o.s_ID AS "机构ID", o.Org_Name AS "机构名称",
                       CASE WHEN u.s_ID IS NULL THEN '用户名或密码错误'
                            WHEN u.IsStop <> 0 THEN '该用户已停用，请联系管理员'
                            WHEN o.IsStop <> 0 THEN '所属机构已停用'
                            ELSE '登录成功' END AS "登录信息",
                       o.IsStop AS "机构停用标识", o.MultiCurrency AS "多币种管理",
                       d.s_ID AS "部门ID", d.Dept_Name AS "部门名称", o.BranchEnabled AS "启用分支机构"
                FROM (SELECT ?1 AS name, ?2 AS pwd, ?3 AS product) a
                LEFT JOIN UserList u ON lower(u.UserName) = lower(a.name) AND u.Password = a.pwd AND u.IsDel = 0
                LEFT JOIN Employees e ON e.s_ID = u.Emp_ID
                LEFT JOIN Departments d ON d.s_ID = e.Dept_ID
                LEFT JOIN Organizations o ON o.s_ID = u.Org_ID
                """);
        // 72 bills of a type (start, end, type, number, staff, partner, warehouse, audit state (1 not
        // audited, 2 audited), USERID, search text, pageSize, pageNo, additional, state (-1 drafts,
        // 0 posted, else all; orders and stock counts: all), 0, date kind).
        SQL.put(72, """
                SELECT b.s_ID AS "单据ID", b.BillSN AS "单据编号", b.BillDate AS "单据日期", t.BillName AS "单据类型",
                       COALESCE(u.Unit_Name, '') AS "往来单位", COALESCE(e.Emp_Name, '') AS "经手人", b.TotalMoney AS "金额",
                       b.TotalMoney AS "含税金额", %s AS "单据状态", %s AS "审核状态"
                FROM BillIndex b JOIN BillTypes t ON t.s_ID = b.BillType_ID LEFT JOIN Units u ON u.s_ID = b.Unit_ID
                LEFT JOIN Employees e ON e.s_ID = b.Emp_ID
                WHERE b.IsDel = 0 AND b.BillType_ID = ?3 AND b.BillDate BETWEEN ?1 AND ?2
                  AND b.BillSN LIKE '%%' || COALESCE(?4, '') || '%%' AND (COALESCE(?5, 0) = 0 OR b.Emp_ID = ?5)
                  AND (COALESCE(?6, 0) = 0 OR b.Unit_ID = ?6) AND (COALESCE(?7, 0) = 0 OR b.Stor_ID = ?7)
                  AND (COALESCE(?8, 0) NOT IN (1, 2) OR (?8 = 2) = (%2$s = '已审核'))
                  AND (COALESCE(?10, '') = '' OR b.BillSN LIKE '%%' || ?10 || '%%' OR u.Unit_Name LIKE '%%' || ?10 || '%%'
                       OR e.Emp_Name LIKE '%%' || ?10 || '%%')
                  AND (?3 IN (5, 6, 1002) OR ?14 NOT IN (-1, 0) OR b.IsPost = ?14 + 1)
                ORDER BY b.BillDate DESC, b.s_ID DESC LIMIT ?11 OFFSET (max(?12, 1) - 1) * ?11
                """.formatted(BILL_STATE, AUDIT_STATE));
        // 73 save a partner (code, name, type text, category, in price level, in ratio, out price level,
        // out ratio, contact, tel, address, delivery address, post code, delivery contact, delivery tel,
        // id or -1 for a new one, mobile, delivery mobile, mnemonic, USERID, "Android"): Re, 结果.
        SQL.put(73, """
                INSERT INTO Units (s_ID, Unit_Code, Unit_Name, Unit_Type, Class_ID, InPriceRate, InRatio, PriceRate,
                    OutRatio, Contact, Tel, Address, ShAddress, PostCode, ShContact, ShTel, Mobile, ShMobile, Pinyin, editTime)
                VALUES (CASE WHEN ?16 > 0 THEN ?16 END, ?1, ?2, CASE ?3 WHEN '客户' THEN 1 WHEN '供应商' THEN 2 ELSE 0 END,
                    ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?17, ?18, ?19, strftime('%s', 'now'))
                ON CONFLICT (s_ID) DO UPDATE SET Unit_Code = excluded.Unit_Code, Unit_Name = excluded.Unit_Name,
                    Unit_Type = excluded.Unit_Type, Class_ID = excluded.Class_ID, InPriceRate = excluded.InPriceRate,
                    InRatio = excluded.InRatio, PriceRate = excluded.PriceRate, OutRatio = excluded.OutRatio,
                    Contact = excluded.Contact, Tel = excluded.Tel, Address = excluded.Address,
                    ShAddress = excluded.ShAddress, PostCode = excluded.PostCode, ShContact = excluded.ShContact,
                    ShTel = excluded.ShTel, Mobile = excluded.Mobile, ShMobile = excluded.ShMobile,
                    Pinyin = excluded.Pinyin, editTime = excluded.editTime
                RETURNING s_ID AS "Re", '成功' AS "结果"
                """);
        // 74 posted bills of a type waiting for audit (type, 4, keyword (partner or maker), USERID, 0,
        // pageNo, pageSize); the list reads columns 5-7 and 10-12 by position. With 1 for the 0 (the
        // home grid's badges): per bill type, its name (column 1) and how many wait (column 2).
        SQL.put(74, """
                SELECT * FROM (
                    SELECT b.s_ID AS "单据ID", b.BillType_ID AS "单据类型ID", COALESCE(e.Emp_Name, '') AS "制单人",
                           COALESCE(e.Emp_Name, '') AS "经手人", %s AS "审核状态", b.BillDate AS "单据日期", b.BillSN AS "单据编号",
                           COALESCE(u.Unit_Name, '') AS "往来单位", b.Unit_ID AS "往来单位ID", COALESCE(d.Dept_Name, '') AS "部门",
                           COALESCE(h.Stor_Name, '') AS "入库仓库", COALESCE(h.Stor_Name, '') AS "出库仓库", b.TotalMoney AS "金额",
                           b.Note AS "摘要", '' AS "附加说明", 0 AS "出库金额", 0 AS "入库金额", %s AS "单据状态"
                    FROM BillIndex b LEFT JOIN Units u ON u.s_ID = b.Unit_ID LEFT JOIN Employees e ON e.s_ID = b.Emp_ID
                    LEFT JOIN Departments d ON d.s_ID = b.Dept_ID LEFT JOIN StorHouses h ON h.s_ID = b.Stor_ID
                    WHERE ?5 = 0 AND b.IsDel = 0 AND b.IsPost = 1 AND b.BillType_ID = ?1
                      AND NOT EXISTS (SELECT 1 FROM BillAudit a WHERE a.Bill_ID = b.s_ID)
                      AND (COALESCE(?3, '') = '' OR u.Unit_Name LIKE '%%' || ?3 || '%%' OR e.Emp_Name LIKE '%%' || ?3 || '%%'
                           OR b.BillSN = ?3)
                    ORDER BY b.BillDate DESC, b.s_ID DESC LIMIT ?7 OFFSET (max(?6, 1) - 1) * ?7)
                UNION ALL
                SELECT b.BillType_ID, t.BillName, COUNT(*), '', '', '', '', '', 0, '', '', '', 0, '', '', 0, 0, ''
                FROM BillIndex b JOIN BillTypes t ON t.s_ID = b.BillType_ID
                WHERE ?5 = 1 AND b.IsDel = 0 AND b.IsPost = 1 AND NOT EXISTS (SELECT 1 FROM BillAudit a WHERE a.Bill_ID = b.s_ID)
                GROUP BY b.BillType_ID
                """.formatted(AUDIT_STATE, BILL_STATE));
        // 76 goods categories under a parent (pageSize, pageNo, USERID, parent id); the app shows
        // column 1 and names it 商品名称.
        SQL.put(76, """
                SELECT s_ID AS "s_ID", Class_Name AS "商品名称", Class_Code AS "编码" FROM ProductClass
                WHERE Parent_ID = ?4 ORDER BY Class_Code
                LIMIT ?1 OFFSET (CASE WHEN ?2 <= 1 THEN 0 ELSE (?2 - 1) * ?1 END)
                """);
        // 78 decimal places (USERID): rows read by position, at least six.
        SQL.put(78, """
                SELECT Name AS "名称", Digits AS "小数位数" FROM SystemDecimal ORDER BY s_ID
                """);
        // 79 a customer's bills over a period, from the ledger (customer id, period, bill no, type,
        // USERID, date).
        SQL.put(79, PARTNER_BILLS.formatted("1, 4, 101", "收", 1, 3, 4, since(2, 6), 6, ""));
        // 80 goods by barcode, code or name when inspecting (text, partner, warehouse, 1, 1, USERID, 3,
        // serials, tray, type, limit): the unit the barcode names.
        SQL.put(80, """
                SELECT p.s_ID AS "商品ID", p.Prod_Code AS "商品编码", p.Prod_Name AS "名称", p.Prod_Name AS "商品名称",
                       p.Spec AS "规格", p.Model AS "型号", a.DW_ID AS "单位ID", a.DW_Name AS "单位名称", a.Rate AS "换算率",
                       a.Barcode AS "条码", p.SN_Syb AS "SN_Syb", a.Price1 AS "单价", 1 AS "IsTop"
                FROM products p JOIN ProdAddition a ON a.Prod_ID = p.s_ID AND a.IsDel = 0
                WHERE p.IsDel = 0 AND COALESCE(?1, '') <> ''
                  AND (a.Barcode = ?1 OR (a.IsBase = 1 AND (p.Prod_Code = ?1 OR p.Prod_Name = ?1)))
                ORDER BY p.s_ID, a.DW_ID
                """);
        // 81 order and goods rights (USERID): 权限项, 权限.
        SQL.put(81, """
                SELECT p.PowerName AS "权限项", COALESCE(up.PowerValue, 0) AS "权限"
                FROM PowerItems p
                LEFT JOIN UserPower up ON up.PowerName = p.PowerName AND up.User_ID = ?1
                ORDER BY p.s_ID
                """);
        // 83 may the user add/edit this kind of master data (USERID, "往来单位"/"商品信息", 2): 权限 1 or 0,
        // -2 for an unknown kind. The right is the order/goods right "<kind>编辑".
        SQL.put(83, """
                SELECT CASE WHEN ?2 NOT IN ('往来单位', '商品信息') THEN -2
                            ELSE COALESCE((SELECT PowerValue FROM UserPower WHERE User_ID = ?1 AND PowerName = ?2 || '编辑'), 0)
                       END AS "权限"
                """);
        // 85 module rights (USERID): QXCode, QXValue.
        SQL.put(85, """
                SELECT m.QXCode AS "QXCode", m.QXName AS "QXName", COALESCE(um.QXValue, 0) AS "QXValue"
                FROM Modules m
                LEFT JOIN UserModule um ON um.QXCode = m.QXCode AND um.User_ID = ?1
                ORDER BY m.s_ID
                """);
        // 86 server date (no arguments).
        SQL.put(86, """
                SELECT date('now', 'localtime') AS "服务器日期", datetime('now', 'localtime') AS "服务器时间"
                """);
        // 87 one partner (s_ID, USERID), the columns of call 10.
        SQL.put(87, PARTNER + " WHERE u.s_ID = ?1");
        // 88 a bill's audit history (type, bill id, USERID); columns 0, 1, 2 and 5 are shown.
        SQL.put(88, """
                SELECT a.Result AS "审核结果", e.Emp_Name AS "审核人", a.AuditTime AS "审核时间", a.s_ID AS "审核序号",
                       a.Bill_ID AS "单据ID", a.Note AS "审核意见"
                FROM BillAudit a JOIN Employees e ON e.s_ID = a.Emp_ID WHERE a.Bill_ID = ?2 ORDER BY a.s_ID
                """);
        // 91 real-time stock per goods (keyword, warehouse name or '', USERID, pageSize, pageNo, state
        // filter digits (正常/停用/停购/停销), goods id or '', tray, unit (0 base, 1/2 assistant), 1 = hide
        // zero stock). Columns 1-8 are read by position.
        SQL.put(91, """
                SELECT p.s_ID AS "商品ID", p.Prod_Code AS "商品编号", p.Prod_Name AS "商品名称", p.Model AS "型号",
                       p.Spec AS "规格", ROUND(COALESCE(q.Qty, 0) / COALESCE(u.Rate * 1.0, 1), 2) AS "可用量",
                       ROUND(COALESCE(q.Qty, 0) / COALESCE(u.Rate * 1.0, 1), 2) AS "现存量", COALESCE(u.DW_Name, '') AS "可用量单位",
                       COALESCE(u.DW_Name, '') AS "现存量单位", p.IsStop AS "商品状态", ROUND(COALESCE(q.Cost, 0), 2) AS "成本均价",
                       ROUND(SUM(COALESCE(q.Qty, 0) / COALESCE(u.Rate * 1.0, 1)) OVER (), 2) AS "现存量合计"
                FROM products p
                LEFT JOIN (SELECT s.Prod_ID, SUM(s.Qty) AS Qty, SUM(s.Qty * s.CostPrice) / NULLIF(SUM(s.Qty), 0) AS Cost
                           FROM StorageInfo s JOIN StorHouses h ON h.s_ID = s.Stor_ID
                           WHERE s.IsDel = 0 AND (COALESCE(?2, '') = '' OR h.Stor_Name = ?2) GROUP BY s.Prod_ID) q ON q.Prod_ID = p.s_ID
                LEFT JOIN (SELECT *, ROW_NUMBER() OVER (PARTITION BY Prod_ID ORDER BY IsBase DESC, Rate) - 1 AS Pos
                           FROM ProdAddition WHERE IsDel = 0) u
                       ON u.Prod_ID = p.s_ID AND u.Pos = MIN(?9, (SELECT COUNT(*) - 1 FROM ProdAddition x WHERE x.Prod_ID = p.s_ID AND x.IsDel = 0))
                WHERE p.IsDel = 0 AND (COALESCE(?6, '') = '' OR substr(?6, p.IsStop + 1, 1) = '1')
                  AND (COALESCE(?7, '') = '' OR p.s_ID = ?7) AND (?10 = 0 OR COALESCE(q.Qty, 0) <> 0)
                  AND (p.Prod_Name LIKE '%' || ?1 || '%' OR p.Prod_Code LIKE '%' || ?1 || '%' OR p.Pinyin LIKE '%' || ?1 || '%')
                ORDER BY p.Prod_Code
                LIMIT ?4 OFFSET (CASE WHEN ?5 <= 1 THEN 0 ELSE (?5 - 1) * ?4 END)
                """);
        // 92 stock of one goods per warehouse (goodsId, USERID, pageSize, pageNo, warehouse or 0,
        // tray, unit (0 base, 1/2 assistant)); trays are not kept and virtual stock is the stock.
        SQL.put(92, """
                SELECT h.Stor_Name AS "仓库名称", ROUND(SUM(s.Qty) / COALESCE(u.Rate * 1.0, 1), 2) AS "可用量",
                       ROUND(SUM(s.Qty) / COALESCE(u.Rate * 1.0, 1), 2) AS "现存量", '' AS "货位名称",
                       ROUND(SUM(s.Qty) / COALESCE(u.Rate * 1.0, 1), 2) AS "虚拟库存", COALESCE(u.DW_Name, '') AS "单位"
                FROM StorageInfo s JOIN StorHouses h ON h.s_ID = s.Stor_ID
                LEFT JOIN (SELECT *, ROW_NUMBER() OVER (PARTITION BY Prod_ID ORDER BY IsBase DESC, Rate) - 1 AS Pos
                           FROM ProdAddition WHERE IsDel = 0) u
                       ON u.Prod_ID = s.Prod_ID AND u.Pos = MIN(?7, (SELECT COUNT(*) - 1 FROM ProdAddition x WHERE x.Prod_ID = s.Prod_ID AND x.IsDel = 0))
                WHERE s.IsDel = 0 AND s.Prod_ID = ?1 AND (?5 = 0 OR s.Stor_ID = ?5)
                GROUP BY h.s_ID ORDER BY h.Stor_Code
                LIMIT ?3 OFFSET (CASE WHEN ?4 <= 1 THEN 0 ELSE (?4 - 1) * ?3 END)
                """);
        // 93 sales detail (orderNo, goodsId, partnerId, stockId, staffId, start, end, USERID, pageSize,
        // pageNo, trayId, departId, branch ids, bill type ids): one row per line; ids 0 = all.
        SQL.put(93, """
                SELECT l.BillDate AS "单据日期", l.BillSN AS "单据编号", t.BillName AS "单据类型", u.Unit_Name AS "往来单位",
                       h.Stor_Name AS "仓库", p.Prod_Name AS "商品名称", p.Prod_Code AS "商品编码", p.Spec AS "规格",
                       p.Model AS "型号", l.Qty AS "数量", 0 AS "赠送数量", l.Price AS "单价", l.DiscountPrice AS "折后单价",
                       round(CASE WHEN l.Price = 0 THEN 100 ELSE l.DiscountPrice * 100 / l.Price END, 2) AS "折扣",
                       round(l.Money, 2) AS "金额", round(l.Cost, 2) AS "销售成本", round(l.Money - l.Cost, 2) AS "毛利"
                FROM BillLines l JOIN BillTypes t ON t.s_ID = l.BillType_ID JOIN Units u ON u.s_ID = l.Unit_ID
                JOIN StorHouses h ON h.s_ID = l.Stor_ID JOIN products p ON p.s_ID = l.Prod_ID
                WHERE l.IsSale = 1 AND l.BillSN LIKE '%' || COALESCE(?1, '') || '%' AND l.BillDate BETWEEN ?6 AND ?7
                  AND (COALESCE(?2, 0) = 0 OR l.Prod_ID = ?2) AND (COALESCE(?3, 0) = 0 OR l.Unit_ID = ?3)
                  AND (COALESCE(?4, 0) = 0 OR l.Stor_ID = ?4) AND (COALESCE(?5, 0) = 0 OR l.Emp_ID = ?5)
                  AND (COALESCE(?12, 0) = 0 OR l.Dept_ID = ?12)
                  AND (COALESCE(?13, '') IN ('', '0', 0) OR instr(',' || ?13 || ',', ',' || l.Org_ID || ',') > 0)
                  AND (COALESCE(?14, '') IN ('', '0', 0) OR instr(',' || ?14 || ',', ',' || l.BillType_ID || ',') > 0)
                ORDER BY l.BillDate, l.BillSN, l.Prod_ID LIMIT ?9 OFFSET (max(?10, 1) - 1) * ?9
                """);
        // 94 price of a line (type, goods, partner, unit, store, ...): the unit's price for the
        // partner's price grade (1-3, else the retail price) and the stock cost.
        SQL.put(94, """
                SELECT CASE COALESCE(u.PriceRate, 0) WHEN 1 THEN a.Price1 WHEN 2 THEN a.Price2 WHEN 3 THEN a.Price3
                            ELSE a.RetailPrice END AS "单价",
                       100 AS "折扣", 0 AS "税率",
                       COALESCE((SELECT SUM(s.Qty * s.CostPrice) / NULLIF(SUM(s.Qty), 0) FROM StorageInfo s
                                 WHERE s.Prod_ID = a.Prod_ID AND s.IsDel = 0), 0) * a.Rate AS "成本价",
                       '' AS "特价",
                       CASE WHEN u.s_ID IS NULL THEN '零售价' ELSE '客户价格等级' END AS "取价类型"
                FROM ProdAddition a LEFT JOIN Units u ON u.s_ID = ?3
                WHERE a.Prod_ID = ?2 AND (a.DW_ID = ?4 OR (?4 <= 0 AND a.IsBase = 1))
                """);
        // 95 rights for one bill type (typeId, USERID): 权限项, 权限, 值.
        SQL.put(95, """
                SELECT i.ItemName AS "权限项", COALESCE(p.PowerValue, 0) AS "权限", COALESCE(p.NumValue, 0) AS "值"
                FROM OrderTypeItems i
                LEFT JOIN OrderTypePower p ON p.ItemName = i.ItemName AND p.BillType_ID = ?1 AND p.User_ID = ?2
                ORDER BY i.s_ID
                """);
        // 96 next bill number (type, date, USERID): type prefix, date and a running number.
        SQL.put(96, """
                SELECT 'XS-' || CAST(?1 AS TEXT) || '-' || strftime('%Y%m%d', 'now', 'localtime') || '-'
                       || printf('%04d', (SELECT COUNT(*) + 1 FROM BillIndex WHERE BillType_ID = ?1)) AS "单据编号"
                """);
        // 97 system settings (USERID, typeId): 内容, 值; rows for the type come after the general ones.
        SQL.put(97, """
                SELECT Content AS "内容", Value AS "值" FROM SystemInformation
                WHERE BillType_ID IN (0, ?2) ORDER BY BillType_ID, s_ID
                """);
        // 99 saved bill defaults (handin, depart, customer, purchase, outstore, instore, payaccount,
        // inaccount ids, -1 when unset; USERID): always eight rows in that order, 基本信息ID empty when unset.
        SQL.put(99, """
                SELECT 1 AS "序号", 'handin' AS "项目", e.s_ID AS "基本信息ID", e.Emp_Code AS "编码", e.Emp_Name AS "名称",
                       '' AS "add", e.Tel AS "电话"
                  FROM (SELECT ?1 AS k) a LEFT JOIN Employees e ON e.s_ID = a.k
                UNION ALL
                SELECT 2, 'depart', d.s_ID, d.Dept_Code, d.Dept_Name, '', ''
                  FROM (SELECT ?2 AS k) a LEFT JOIN Departments d ON d.s_ID = a.k
                UNION ALL
                SELECT 3, 'customer', c.s_ID, c.Unit_Code, c.Unit_Name, c.Address, c.Tel
                  FROM (SELECT ?3 AS k) a LEFT JOIN Units c ON c.s_ID = a.k
                UNION ALL
                SELECT 4, 'purchase', s.s_ID, s.Unit_Code, s.Unit_Name, s.Address, s.Tel
                  FROM (SELECT ?4 AS k) a LEFT JOIN Units s ON s.s_ID = a.k
                UNION ALL
                SELECT 5, 'outstore', h.s_ID, h.Stor_Code, h.Stor_Name, '', ''
                  FROM (SELECT ?5 AS k) a LEFT JOIN StorHouses h ON h.s_ID = a.k
                UNION ALL
                SELECT 6, 'instore', h.s_ID, h.Stor_Code, h.Stor_Name, '', ''
                  FROM (SELECT ?6 AS k) a LEFT JOIN StorHouses h ON h.s_ID = a.k
                UNION ALL
                SELECT 7, 'payaccount', b.s_ID, b.Act_Code, b.Act_Name, '', ''
                  FROM (SELECT ?7 AS k) a LEFT JOIN CashBank b ON b.s_ID = a.k
                UNION ALL
                SELECT 8, 'inaccount', b.s_ID, b.Act_Code, b.Act_Name, '', ''
                  FROM (SELECT ?8 AS k) a LEFT JOIN CashBank b ON b.s_ID = a.k
                ORDER BY 1
                """);
        // 100 batches of one goods for a return (20, pageNo, goodsId, warehouse or 0, from, to, USERID).
        // The stand-in keeps no sales lines, so 销量 is 0; 数量 is what the user enters.
        SQL.put(100, """
                SELECT p.Prod_Name AS "商品名称", s.Batch_No AS "批号", 0 AS "销量", h.Stor_Name AS "仓库名称",
                       h.s_ID AS "仓库ID", COALESCE(b.DW_Name, '') AS "单位名称", 0 AS "数量", '' AS "序列号", 0 AS "clk",
                       SUM(s.Qty) AS "库存数量"
                FROM StorageInfo s JOIN StorHouses h ON h.s_ID = s.Stor_ID JOIN products p ON p.s_ID = s.Prod_ID
                LEFT JOIN ProdAddition b ON b.Prod_ID = p.s_ID AND b.IsBase = 1 AND b.IsDel = 0
                WHERE s.IsDel = 0 AND s.Prod_ID = ?3 AND (?4 = 0 OR s.Stor_ID = ?4)
                GROUP BY h.s_ID, s.Batch_No ORDER BY s.Batch_No, h.Stor_Code
                LIMIT ?1 OFFSET (CASE WHEN ?2 <= 1 THEN 0 ELSE (?2 - 1) * ?1 END)
                """);
        // 102 bills to inspect (pageSize, pageNo, start, end, type, number, staff, partner, warehouse,
        // audit state, state (0 drafts), notes, additional, inspected (1 not yet, 2 done), search, USERID).
        SQL.put(102, """
                SELECT b.s_ID AS "单据ID", b.BillSN AS "单据编号", b.BillDate AS "单据日期", t.BillName AS "单据类型",
                       COALESCE(u.Unit_Name, '') AS "往来单位名称", COALESCE(e.Emp_Name, '') AS "经手人", b.TotalMoney AS "金额",
                       %s AS "单据状态",
                       CASE WHEN EXISTS (SELECT 1 FROM BillInspect i WHERE i.Bill_ID = b.s_ID) THEN '已验货' ELSE '未验货' END AS "验货状态"
                FROM BillIndex b JOIN BillTypes t ON t.s_ID = b.BillType_ID LEFT JOIN Units u ON u.s_ID = b.Unit_ID
                LEFT JOIN Employees e ON e.s_ID = b.Emp_ID
                WHERE b.IsDel = 0 AND b.BillType_ID = ?5 AND b.BillDate BETWEEN ?3 AND ?4
                  AND b.BillSN LIKE '%%' || COALESCE(?6, '') || '%%' AND (COALESCE(?7, 0) = 0 OR b.Emp_ID = ?7)
                  AND (COALESCE(?8, 0) = 0 OR b.Unit_ID = ?8) AND (COALESCE(?9, 0) = 0 OR b.Stor_ID = ?9)
                  AND (?11 <> 0 OR b.IsPost = 0)
                  AND (COALESCE(?14, 0) NOT IN (1, 2) OR (?14 = 2) = EXISTS (SELECT 1 FROM BillInspect i WHERE i.Bill_ID = b.s_ID))
                  AND (COALESCE(?15, '') = '' OR b.BillSN LIKE '%%' || ?15 || '%%' OR u.Unit_Name LIKE '%%' || ?15 || '%%')
                ORDER BY b.BillDate DESC, b.s_ID DESC LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
                """.formatted(BILL_STATE));
        // 103 offline database name (USERID): first cell "key", the file stem; it contains "{".
        SQL.put(103, """
                SELECT z.ZT_ID || '{' || CAST(?1 AS TEXT) || '}' AS "key", z.ZT_Name AS "帐套名称"
                FROM RequestContext r JOIN ZTlist z ON lower(z.ZT_ID) = lower(r.Book)
                """);
        // 104 company details for printing (filter text, USERID): content, ifallow.
        SQL.put(104, """
                SELECT content AS "content", ifallow AS "ifallow" FROM companyinfo
                WHERE content LIKE '%' || COALESCE(?1, '') || '%' ORDER BY s_ID
                """);
        // 106 own sales of the day by goods (pageSize, pageNo, date, employee id, USERID).
        SQL.put(106, """
                SELECT p.Prod_Code AS "商品编号", p.Prod_Name AS "商品名称", p.Spec AS "规格", SUM(l.Qty) AS "数量",
                       round(SUM(l.Money), 2) AS "金额", round(SUM(l.Money - l.Cost), 2) AS "毛利"
                FROM BillLines l JOIN products p ON p.s_ID = l.Prod_ID
                WHERE l.IsSale = 1 AND l.BillDate = ?3 AND l.Emp_ID = ?4
                GROUP BY l.Prod_ID ORDER BY p.Prod_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
                """);
        // 114 serial numbers already in stock or sold ("prodId,sn1:sn2;...", 1 out / 2 in, 20, 0,
        // USERID): the conflicting numbers; none means the bill may go on.
        SQL.put(114, """
                WITH RECURSIVE part(rest, item) AS (
                    SELECT COALESCE(?1, '') || ';', NULL
                    UNION ALL
                    SELECT substr(rest, instr(rest, ';') + 1), substr(rest, 1, instr(rest, ';') - 1)
                    FROM part WHERE rest <> ''),
                goods(prod, sns) AS (
                    SELECT CAST(substr(item, 1, instr(item, ',') - 1) AS INTEGER), substr(item, instr(item, ',') + 1) || ':'
                    FROM part WHERE item LIKE '%,%'),
                sn(prod, rest, no) AS (
                    SELECT prod, sns, NULL FROM goods
                    UNION ALL
                    SELECT prod, substr(rest, instr(rest, ':') + 1), substr(rest, 1, instr(rest, ':') - 1)
                    FROM sn WHERE rest <> '')
                SELECT p.Prod_Code AS "Prod_Code", p.Prod_Name AS "Prod_Name", sn.no AS "序列号",
                       CASE WHEN ?2 = 2 THEN '序列号已入库' ELSE '序列号已出库' END AS "结果"
                FROM sn JOIN products p ON p.s_ID = sn.prod
                WHERE sn.no <> '' AND ((?2 = 2 AND EXISTS (SELECT 1 FROM SerialNumbers s WHERE s.Prod_ID = sn.prod AND s.SerialNo = sn.no AND s.InStock = 1))
                   OR (?2 <> 2 AND EXISTS (SELECT 1 FROM SerialNumbers s WHERE s.Prod_ID = sn.prod AND s.SerialNo = sn.no AND s.InStock = 0)))
                """);
        // 115 available stock of a line (goods, store, status, unit, 20, 0, unit, USERID, serial
        // id), in the line's unit.
        SQL.put(115, """
                SELECT COALESCE(SUM(s.Qty), 0) / COALESCE((SELECT a.Rate FROM ProdAddition a
                           WHERE a.Prod_ID = ?1 AND a.DW_ID = ?7), 1) AS "可用数量",
                       COALESCE(SUM(s.Qty), 0) AS "库存数量"
                FROM StorageInfo s WHERE s.IsDel = 0 AND s.Prod_ID = ?1 AND (COALESCE(?2, 0) <= 0 OR s.Stor_ID = ?2)
                """);
        // 116 sales bills per staff member between two dates (start, end, USERID, pageSize, page, 0).
        SQL.put(116, """
                SELECT e.s_ID AS "职员ID", e.Emp_Name AS "职员名称", COUNT(*) AS "成单量", round(SUM(b.TotalMoney), 2) AS "成单额",
                       SUM(COUNT(*)) OVER () AS "合计成单量", round(SUM(SUM(b.TotalMoney)) OVER (), 2) AS "合计成单额"
                FROM BillIndex b JOIN Employees e ON e.s_ID = b.Emp_ID
                WHERE b.BillType_ID = 1 AND b.IsPost = 1 AND b.IsDel = 0 AND b.BillDate BETWEEN ?1 AND ?2
                GROUP BY e.s_ID ORDER BY 4 DESC LIMIT ?4 OFFSET (max(?5, 1) - 1) * ?4
                """);
        // 118 a staff member's sales bills between two dates (pageSize, pageNo, staff id, start, end,
        // USERID), with the totals on every row.
        SQL.put(118, STAFF_BILLS.formatted("b.BillType_ID = 1", "b.BillDate BETWEEN ?4 AND ?5"));
        // 119 the lines of one sales bill or order (pageSize, pageNo, 0, "", date, status, period,
        // type, "", USERID, bill no).
        SQL.put(119, """
                SELECT p.Prod_Code AS "商品编号", p.Prod_Name AS "商品名称", p.Spec AS "规格", a.DW_Name AS "单位", d.Qty AS "数量",
                       d.Price AS "单价", round(CASE WHEN d.Price = 0 THEN 100 ELSE d.DiscountPrice * 100 / d.Price END, 2) AS "折扣",
                       d.DiscountPrice AS "折后单价", round(d.Money, 2) AS "金额", h.Stor_Name AS "仓库", '' AS "批号",
                       d.CostPrice AS "成本价", round(d.Qty * d.CostPrice, 2) AS "成本金额", round(d.Money - d.Qty * d.CostPrice, 2) AS "毛利",
                       0 AS "税率", 0 AS "税额"
                FROM BillIndex b JOIN BillDetail d ON d.Bill_ID = b.s_ID JOIN products p ON p.s_ID = d.Prod_ID
                JOIN StorHouses h ON h.s_ID = d.Stor_ID LEFT JOIN ProdAddition a ON a.Prod_ID = d.Prod_ID AND a.DW_ID = d.Unit_ID
                WHERE b.BillSN = ?11 AND b.IsDel = 0
                ORDER BY p.Prod_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
                """);
        // 122 the lines of a split inspection (AutoID) with the bill line each checked.
        SQL.put(122, """
                SELECT d.s_ID AS "Former_List_ID", p.Prod_Name AS "Prod_Name", p.Prod_Code AS "Prod_Code", d.Prod_ID AS "Prod_ID",
                       COALESCE(a.DW_Name, '') AS "_Prod_ProdDw", d.Unit_ID AS "Prod_ProdDw", p.Spec AS "ProdSpec",
                       p.Model AS "ProdType", COALESCE(a.Barcode, '') AS "BarCode", d.Qty AS "Prod_Number", l.Qty AS "CheckNumber",
                       COALESCE(h.Stor_Name, '') AS "_Stor_ID", d.Stor_ID AS "Stor_ID", '{' || d.s_ID || '}' AS "Former_GUIdentity",
                       l.s_ID AS "_List_ID", l.SerialNo AS "YHSerialNOList", p.SN_Syb AS "SN_Syb"
                FROM SplitInspectLine l JOIN BillDetail d ON d.s_ID = l.Detail_ID JOIN products p ON p.s_ID = d.Prod_ID
                LEFT JOIN ProdAddition a ON a.Prod_ID = d.Prod_ID AND a.DW_ID = d.Unit_ID LEFT JOIN StorHouses h ON h.s_ID = d.Stor_ID
                WHERE l.AutoID = ?1 ORDER BY d.s_ID
                """);
        // 123 split inspections (start, end, number, bill id, bill number, staff, maker, type, "", "",
        // page, pageSize, 1, USERID).
        SQL.put(123, """
                SELECT s.AutoID AS "AutoID", COALESCE(e.Emp_Name, '') AS "Oper_Name", s.BillDate AS "BillDate", s.BillSN AS "BillSN",
                       b.BillSN AS "Former_BillSN", s.Bill_ID AS "Former_BID", s.Remark AS "Remark"
                FROM SplitInspect s JOIN BillIndex b ON b.s_ID = s.Bill_ID AND b.IsDel = 0 LEFT JOIN Employees e ON e.s_ID = s.Emp_ID
                WHERE (COALESCE(?1, '') = '' OR s.BillDate >= ?1) AND (COALESCE(?2, '') = '' OR s.BillDate <= ?2)
                  AND s.BillSN LIKE '%' || COALESCE(?3, '') || '%' AND (COALESCE(?4, 0) = 0 OR s.Bill_ID = ?4)
                  AND (COALESCE(?6, 0) = 0 OR s.Emp_ID = ?6)
                ORDER BY s.BillDate DESC, s.AutoID DESC LIMIT ?12 OFFSET (max(?11, 1) - 1) * ?12
                """);
        // 124 the number of a new inspection bill (date).
        SQL.put(124, """
                SELECT 'YH-' || replace(?1, '-', '') || '-' || printf('%04d', (SELECT COUNT(DISTINCT Bill_ID) + 1 FROM BillInspect))
                       AS "单据编号"
                """);
        // 125 the split inspections an inspection imported (ID, bill id, AutoIDs joined by commas).
        SQL.put(125, """
                UPDATE SplitInspect SET Linked_ID = ?2 WHERE instr(',' || ?3 || ',', ',' || AutoID || ',') > 0
                RETURNING AutoID AS "Result"
                """);
        // 127 remote print styles of a bill type (bill type, USERID): List_ID, ShowName.
        SQL.put(127, """
                SELECT List_ID AS "List_ID", ShowName AS "ShowName" FROM PrintStyles WHERE BillType_ID = ?1 ORDER BY List_ID
                """);
        // 128 units of measure (USERID): u_Name, s_ID.
        SQL.put(128, """
                SELECT s_ID AS "s_ID", u_Name AS "u_Name" FROM MeasureUnits ORDER BY s_ID
                """);
        // 129 a goods line's notes (line id, type, notes): Result 1 when saved.
        SQL.put(129, """
                UPDATE BillDetail SET Note = ?3 WHERE s_ID = ?1 RETURNING 1 AS "Result"
                """);
        // 130 a goods' sale prices (20, page, start, end, goods id, partner, warehouse, USERID, dept, staff).
        SQL.put(130, """
                SELECT l.BillDate AS "单据日期", l.BillSN AS "单据编号", p.Prod_Name AS "ProdName", a.DW_Name AS "DWname",
                       l.DiscountPrice AS "DisPrice", l.Qty AS "数量", u.Unit_Name AS "往来单位"
                FROM BillLines l JOIN products p ON p.s_ID = l.Prod_ID JOIN Units u ON u.s_ID = l.Unit_ID
                LEFT JOIN ProdAddition a ON a.Prod_ID = l.Prod_ID AND a.DW_ID = l.DW_ID
                WHERE l.BillType_ID = 1 AND l.Prod_ID = ?5 AND l.BillDate BETWEEN ?3 AND ?4
                  AND (COALESCE(?6, 0) <= 0 OR l.Unit_ID = ?6) AND (COALESCE(?7, 0) <= 0 OR l.Stor_ID = ?7)
                  AND (COALESCE(?9, 0) <= 0 OR l.Dept_ID = ?9) AND (COALESCE(?10, 0) <= 0 OR l.Emp_ID = ?10)
                ORDER BY l.BillDate DESC, l.BillSN DESC LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
                """);
        // 131 goods sales ranking (branches, pageNo, start, end, partner, warehouse, dept, staff,
        // USERID, flags..., bill types, pageSize): one row per goods by amount.
        SQL.put(131, """
                SELECT p.Prod_Name AS "商品名称", p.Prod_Code AS "商品编码", p.Spec AS "规格", p.Model AS "型号",
                       SUM(l.Qty) AS "数量", 0 AS "赠送数量", round(SUM(l.Cost) / SUM(l.Qty), 2) AS "成本均价",
                       round(SUM(l.Money) / SUM(l.Qty), 2) AS "平均售价", round(SUM(l.Money), 2) AS "金额", 0 AS "赠送金额",
                       round(SUM(l.Money - l.Cost), 2) AS "毛利",
                       round(CASE WHEN SUM(l.Money) = 0 THEN 0 ELSE SUM(l.Money - l.Cost) * 100 / SUM(l.Money) END, 2) AS "毛利率",
                       l.Prod_ID AS "ProdId"
                FROM BillLines l JOIN products p ON p.s_ID = l.Prod_ID
                WHERE l.IsSale = 1 AND l.BillDate BETWEEN ?3 AND ?4
                  AND (COALESCE(?1, '') IN ('', '0', 0) OR instr(',' || ?1 || ',', ',' || l.Org_ID || ',') > 0)
                  AND (COALESCE(?5, 0) <= 0 OR l.Unit_ID = ?5) AND (COALESCE(?6, 0) <= 0 OR l.Stor_ID = ?6)
                  AND (COALESCE(?7, 0) <= 0 OR l.Dept_ID = ?7) AND (COALESCE(?8, 0) <= 0 OR l.Emp_ID = ?8)
                  AND (COALESCE(?18, '') IN ('', '0', 0) OR instr(',' || ?18 || ',', ',' || l.BillType_ID || ',') > 0)
                GROUP BY l.Prod_ID HAVING SUM(l.Qty) <> 0
                ORDER BY 9 DESC LIMIT ?19 OFFSET (max(?2, 1) - 1) * ?19
                """);
        // 132 sales orders and how far they were executed (pageSize, pageNo, start, end, partner,
        // staff, status bits, USERID).
        SQL.put(132, """
                SELECT b.BillSN AS "单据编码", b.BillDate AS "单据日期", '' AS "单据时间", u.Unit_Name AS "单位名称",
                       COALESCE(e.Emp_Name, '') AS "经手人", '已审核' AS "单据状态", '未执行' AS "执行情况",
                       (SELECT SUM(Qty) FROM BillDetail d WHERE d.Bill_ID = b.s_ID) AS "订单数量", 0 AS "已执行数量",
                       round(b.TotalMoney, 2) AS "合计金额", round(b.TotalMoney, 2) AS "折后金额", 0 AS "已执行金额",
                       round(b.PaidMoney, 2) AS "已回款金额", round(b.TotalMoney - b.PaidMoney, 2) AS "未回款金额",
                       0 AS "已执行金额毛利", 0 AS "已执行金额毛利率", 0 AS "订单成交率", b.Note AS "摘要", '' AS "附加说明"
                FROM BillIndex b JOIN Units u ON u.s_ID = b.Unit_ID LEFT JOIN Employees e ON e.s_ID = b.Emp_ID
                WHERE b.BillType_ID = 6 AND b.IsPost = 1 AND b.IsDel = 0 AND b.BillDate BETWEEN ?3 AND ?4
                  AND (COALESCE(?5, 0) <= 0 OR b.Unit_ID = ?5) AND (COALESCE(?6, 0) <= 0 OR b.Emp_ID = ?6)
                ORDER BY b.BillDate, b.BillSN LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
                """);
        // 135 sales orders and their execution (pageSize, pageNo, start, end, partner, dept, staff,
        // USERID, goods, gifts only, order no, 1): one row per order line, then a total row.
        SQL.put(135, """
                WITH o AS (SELECT b.BillDate, b.BillSN, u.Unit_Code, u.Unit_Name, COALESCE(dp.Dept_Name, '') AS Dept, p.Prod_Code,
                                  p.Prod_Name, p.Spec, p.Model, p.Origin, a.DW_Name, b.DeliveryDate, d.Qty, d.Money, u.Contact, u.Tel,
                                  u.Address, COALESCE(e.Emp_Name, '') AS Emp, b.Note, d.Note AS LineNote,
                                  (SELECT COALESCE(SUM(i.Qty), 0) FROM StorageInfo i WHERE i.IsDel = 0 AND i.Prod_ID = d.Prod_ID) AS Stock
                           FROM BillIndex b JOIN BillDetail d ON d.Bill_ID = b.s_ID JOIN Units u ON u.s_ID = b.Unit_ID
                           JOIN products p ON p.s_ID = d.Prod_ID LEFT JOIN ProdAddition a ON a.Prod_ID = d.Prod_ID AND a.DW_ID = d.Unit_ID
                           LEFT JOIN Departments dp ON dp.s_ID = b.Dept_ID LEFT JOIN Employees e ON e.s_ID = b.Emp_ID
                           WHERE b.BillType_ID = 6 AND b.IsPost = 1 AND b.IsDel = 0 AND b.BillDate BETWEEN ?3 AND ?4
                             AND (COALESCE(?5, 0) <= 0 OR b.Unit_ID = ?5) AND (COALESCE(?6, 0) <= 0 OR b.Dept_ID = ?6)
                             AND (COALESCE(?7, 0) <= 0 OR b.Emp_ID = ?7) AND (COALESCE(?9, 0) <= 0 OR d.Prod_ID = ?9)
                             AND b.BillSN LIKE '%' || COALESCE(?11, '') || '%')
                SELECT * FROM (SELECT BillDate AS "单据日期", BillSN AS "单据编号", Unit_Code AS "往来单位编码", Unit_Name AS "往来单位",
                                      '' AS "地区名称", Dept AS "部门名称", Prod_Code AS "商品编码", Prod_Name AS "商品名称", Spec AS "规格",
                                      Model AS "型号", Origin AS "产地", DW_Name AS "单位", DeliveryDate AS "交货日期", 0 AS "已销售金额",
                                      round(Money, 2) AS "未销售金额", 0 AS "已开票金额", round(Money, 2) AS "未开票金额", 0 AS "已结款金额",
                                      round(Money, 2) AS "未结款金额", round(Money, 2) AS "订单含税金额", Qty AS "订单数量", 0 AS "已销售数量",
                                      Qty AS "未销售数量", 0 AS "已出库数量", Qty AS "未出库数量", 0 AS "已开票数量", Qty AS "未开票数量",
                                      Stock AS "库存数量", Contact AS "联系人", Tel AS "移动电话", Tel AS "联系电话", Address AS "送货地址",
                                      Emp AS "经手人", Emp AS "制单人", '' AS "审核人", '' AS "审核日期", Note AS "单据摘要",
                                      LineNote AS "单据明细备注", '' AS "单据附加说明"
                               FROM o ORDER BY BillDate, BillSN LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1)
                UNION ALL
                SELECT '合计', '', '', '', '', '', '', '', '', '', '', '', '', 0, round(COALESCE(SUM(Money), 0), 2), 0,
                       round(COALESCE(SUM(Money), 0), 2), 0, round(COALESCE(SUM(Money), 0), 2), round(COALESCE(SUM(Money), 0), 2),
                       COALESCE(SUM(Qty), 0), 0, COALESCE(SUM(Qty), 0), 0, COALESCE(SUM(Qty), 0), 0, COALESCE(SUM(Qty), 0), '', '', '',
                       '', '', '', '', '', '', '', '', '' FROM o
                """);
        // 136 save goods (id or 0, code, name, mnemonic, cost method, alias, spec, model, base barcode,
        // three (unit id, rate) pairs, category, USERID, barcodes 2 and 3, serial management, three
        // price lists, goods type, "Android", 0, ""): Re = the goods id, or -1 with Mess. The
        // GoodsSaved trigger (Schema) writes the goods and its units.
        SQL.put(136, """
                INSERT INTO GoodsSave (Re, Mess, Code, Name, Pinyin, CostMethod, Alias, Spec, Model, Barcode1, Unit1, Rate1,
                    Unit2, Rate2, Unit3, Rate3, Class_ID, Barcode2, Barcode3, SerialMan, Prices1, Prices2, Prices3, GoodsType)
                SELECT CASE WHEN d.dup THEN -1 WHEN ?1 > 0 THEN ?1 ELSE (SELECT COALESCE(MAX(s_ID), 0) + 1 FROM products) END,
                       CASE WHEN d.dup THEN '商品编码' || ?2 || '已存在' ELSE '保存成功' END,
                       ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?18, ?19, ?20, ?21, ?22, ?23, ?24
                FROM (SELECT EXISTS (SELECT 1 FROM products WHERE Prod_Code = ?2 AND s_ID <> ?1 AND IsDel = 0) AS dup) d
                RETURNING Re AS "Re", Mess AS "Mess"
                """);
        // 137 a bill's payments per account (bill id, type), or for a new bill (type, partner, USERID)
        // the accounts of the partner's last bill of that type with payments, nothing paid yet.
        SQL.put(137, """
                SELECT p.Act_ID AS "Act_ID", c.Act_Name AS "Act_Name", p.PayMoney * (?3 IS NULL) AS "PayMoney",
                       p.Act_ID AS "账户ID", c.Act_Name AS "账户名称", p.PayMoney * (?3 IS NULL) AS "支付金额", 0 AS "PayType"
                FROM BillPayment p JOIN CashBank c ON c.s_ID = p.Act_ID
                WHERE p.Bill_ID = CASE WHEN ?3 IS NULL THEN ?1 ELSE (SELECT MAX(b.s_ID) FROM BillIndex b JOIN BillPayment y
                      ON y.Bill_ID = b.s_ID WHERE b.BillType_ID = ?1 AND b.Unit_ID = ?2 AND b.IsDel = 0) END
                ORDER BY p.s_ID
                """);
        // 139 sales per staff member from a date (start, pageNo, dept, staff, goods, partner,
        // warehouse, "", bill types, ..., USERID, ...), then a total row.
        SQL.put(139, """
                WITH s AS (SELECT l.Emp_ID, SUM(l.Qty) AS Qty, SUM(l.Money) AS Money, SUM(l.Cost) AS Cost
                           FROM BillLines l WHERE l.IsSale = 1 AND l.BillDate >= ?1
                             AND (COALESCE(?3, 0) <= 0 OR l.Dept_ID = ?3) AND (COALESCE(?4, 0) <= 0 OR l.Emp_ID = ?4)
                             AND (COALESCE(?5, 0) <= 0 OR l.Prod_ID = ?5) AND (COALESCE(?6, 0) <= 0 OR l.Unit_ID = ?6)
                             AND (COALESCE(?7, 0) <= 0 OR l.Stor_ID = ?7)
                             AND (COALESCE(?9, '') IN ('', '0', 0) OR instr(',' || ?9 || ',', ',' || l.BillType_ID || ',') > 0)
                           GROUP BY l.Emp_ID),
                     t AS (SELECT SUM(Money) AS Money, SUM(Money - Cost) AS Profit FROM s)
                SELECT * FROM (SELECT e.Emp_Name AS "职员名称", d.Dept_Name AS "部门",
                                      round(CASE WHEN t.Money = 0 THEN 0 ELSE s.Money * 100 / t.Money END, 2) AS "销售比重",
                                      round(CASE WHEN t.Profit = 0 THEN 0 ELSE (s.Money - s.Cost) * 100 / t.Profit END, 2) AS "利润比重",
                                      s.Qty AS "销售数量", 0 AS "一般费用", 0 AS "其它收入", 0 AS "赠送数量", round(s.Money, 2) AS "销售金额",
                                      0 AS "赠送成本金额", 0 AS "赠送折后金额", round(s.Money, 2) AS "价税合计", round(s.Cost, 2) AS "成本金额",
                                      round(s.Money - s.Cost, 2) AS "毛利",
                                      round(CASE WHEN s.Money = 0 THEN 0 ELSE (s.Money - s.Cost) * 100 / s.Money END, 2) AS "毛利率",
                                      0 AS "整单优惠金额", 0 AS "折扣金额", round(s.Money, 2) AS "折前金额",
                                      round(s.Money / s.Qty, 2) AS "折前均价", round(s.Cost / s.Qty, 2) AS "成本均价", 0 AS "税额",
                                      round(s.Money / s.Qty, 2) AS "销售均价",
                                      round(s.Qty / (julianday('now', 'localtime', 'start of day') - julianday(?1) + 1), 2) AS "日销量",
                                      e.Emp_Code AS "速记码", '' AS "别名"
                               FROM s JOIN Employees e ON e.s_ID = s.Emp_ID LEFT JOIN Departments d ON d.s_ID = e.Dept_ID, t
                               ORDER BY s.Money DESC LIMIT 20 OFFSET (max(?2, 1) - 1) * 20)
                UNION ALL
                SELECT '合计', '', 100, 100, COALESCE(SUM(Qty), 0), 0, 0, 0, round(COALESCE(SUM(Money), 0), 2), 0, 0,
                       round(COALESCE(SUM(Money), 0), 2), round(COALESCE(SUM(Cost), 0), 2), round(COALESCE(SUM(Money - Cost), 0), 2),
                       '', 0, 0, round(COALESCE(SUM(Money), 0), 2), '', '', 0, '', '', '', '' FROM s
                """);
        // 140 price-tracking options under a code (pageSize, pageNo, keyword, code, USERID).
        SQL.put(140, """
                SELECT Name AS "权限名称", Value AS "权限值", Code AS "权限编码" FROM SetPriceSystem
                WHERE ParentCode = ?4 AND Name LIKE '%' || COALESCE(?3, '') || '%'
                ORDER BY OrderNo
                LIMIT ?1 OFFSET (CASE WHEN ?2 <= 1 THEN 0 ELSE (?2 - 1) * ?1 END)
                """);
        // 142 branches (pageSize, pageNo, parent, filter, keyword, sort, include stopped, ...):
        // 机构ID, 名称.
        SQL.put(142, """
                SELECT s_ID AS "机构ID", Org_Code AS "编号", Org_Name AS "名称" FROM Organizations
                WHERE IsDel = 0 AND (IsStop = 0 OR COALESCE(?7, 1) = 1) AND Org_Name LIKE '%' || COALESCE(?5, '') || '%'
                ORDER BY s_ID LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
                """);
        // 143 branch requisitions (pageSize, pageNo, start, end, bill no, branches, 0, dept, staff, 0,
        // 0, USERID): one row per bill with what has been received, then a total row.
        SQL.put(143, BRANCH_LINES.formatted("158", 3, 4, 6) + """
                , r AS (SELECT Bill_ID, BillDate, BillSN, Org_ID, ToOrg_ID, SUM(Qty) AS Qty, SUM(Money) AS Money,
                               (SELECT COALESCE(SUM(d.Qty), 0) FROM BillIndex x JOIN BillDetail d ON d.Bill_ID = x.s_ID
                                WHERE x.BillType_ID = 151 AND x.IsPost = 1 AND x.IsDel = 0 AND x.Org_ID = o.Org_ID
                                  AND x.ToOrg_ID = o.ToOrg_ID AND x.BillDate >= o.BillDate) AS Received
                        FROM o WHERE BillSN LIKE '%' || COALESCE(?5, '') || '%' AND (COALESCE(?8, 0) <= 0 OR Dept_ID = ?8)
                          AND (COALESCE(?9, 0) <= 0 OR Emp_ID = ?9) GROUP BY Bill_ID)
                SELECT * FROM (SELECT r.BillDate AS "单据日期", r.BillSN AS "单据编号", '机构要货单' AS "单据类型", g.Org_Name AS "发货机构",
                                      CASE WHEN r.Received >= r.Qty THEN '已收货' WHEN r.Received > 0 THEN '部分收货' ELSE '未收货' END AS "收货状态",
                                      r.Qty AS "要货数量", round(r.Money, 2) AS "要货金额", round(r.Money, 2) AS "含税金额", r.Qty AS "要货确认数量",
                                      round(r.Money, 2) AS "要货确认金额", min(r.Received, r.Qty) AS "收货数量", '已确认' AS "要货确认单状态",
                                      round(r.Money, 2) AS "未预付金额", 0 AS "已预付金额", date(r.BillDate, '+2 day') AS "到货日期"
                               FROM r JOIN Organizations g ON g.s_ID = r.ToOrg_ID ORDER BY r.BillDate, r.BillSN
                               LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1)
                UNION ALL
                SELECT '合计', '', '', '', '', COALESCE(SUM(Qty), 0), round(COALESCE(SUM(Money), 0), 2), round(COALESCE(SUM(Money), 0), 2),
                       COALESCE(SUM(Qty), 0), round(COALESCE(SUM(Money), 0), 2), COALESCE(SUM(min(Received, Qty)), 0), '',
                       round(COALESCE(SUM(Money), 0), 2), 0, '' FROM r
                """);
        // 144 goods requested, shipped and received between branches (pageSize, pageNo, start, end,
        // name, shorthand, code, "", requesting branches, shipping branches, staff, dept, 1, goods,
        // ..., USERID), then a total row.
        SQL.put(144, BRANCH_LINES.formatted("150, 151, 152, 153, 158", 3, 4, 8) + """
                , g AS (SELECT p.Prod_Code, p.Prod_Name, a.DW_Name, p.Spec, p.Model, p.Origin, a.Barcode,
                               SUM(CASE o.BillType_ID WHEN 158 THEN o.Qty ELSE 0 END) AS ReqQty, SUM(CASE o.BillType_ID WHEN 158 THEN o.Money ELSE 0 END) AS ReqMoney,
                               SUM(CASE o.BillType_ID WHEN 150 THEN o.Qty ELSE 0 END) AS ShipQty, SUM(CASE o.BillType_ID WHEN 150 THEN o.Money ELSE 0 END) AS ShipMoney,
                               SUM(CASE o.BillType_ID WHEN 151 THEN o.Qty ELSE 0 END) AS RecvQty, SUM(CASE o.BillType_ID WHEN 151 THEN o.Money ELSE 0 END) AS RecvMoney,
                               SUM(CASE o.BillType_ID WHEN 152 THEN o.Qty ELSE 0 END) AS ShipBackQty, SUM(CASE o.BillType_ID WHEN 152 THEN o.Money ELSE 0 END) AS ShipBackMoney,
                               SUM(CASE o.BillType_ID WHEN 153 THEN o.Qty ELSE 0 END) AS RecvBackQty, SUM(CASE o.BillType_ID WHEN 153 THEN o.Money ELSE 0 END) AS RecvBackMoney
                        FROM o JOIN products p ON p.s_ID = o.Prod_ID LEFT JOIN ProdAddition a ON a.Prod_ID = p.s_ID AND a.IsBase = 1
                        WHERE p.Prod_Name LIKE '%' || COALESCE(?5, '') || '%' AND p.Prod_Code LIKE '%' || COALESCE(?7, '') || '%'
                          AND (COALESCE(?9, '') IN ('', '0', 0) OR instr(',' || ?9 || ',', ',' || CASE WHEN o.BillType_ID IN (150, 152)
                               THEN o.ToOrg_ID ELSE o.Org_ID END || ',') > 0)
                          AND (COALESCE(?10, '') IN ('', '0', 0) OR instr(',' || ?10 || ',', ',' || CASE WHEN o.BillType_ID IN (150, 152)
                               THEN o.Org_ID ELSE o.ToOrg_ID END || ',') > 0)
                          AND (COALESCE(?14, 0) <= 0 OR o.Prod_ID = ?14)
                        GROUP BY p.s_ID)
                SELECT * FROM (SELECT Prod_Code AS "商品编码", Prod_Name AS "商品名称", ReqQty AS "要货数量", ReqQty AS "确认数量",
                                      ShipQty AS "发货数量", RecvQty AS "收货数量", ShipBackQty AS "发货退货数量", round(ShipBackMoney, 2) AS "发货退货金额",
                                      RecvBackQty AS "收货退货数量", round(RecvBackMoney, 2) AS "收货退货金额", Prod_Code AS "速记码", DW_Name AS "单位",
                                      Spec AS "规格", Model AS "型号", Origin AS "产地", Barcode AS "条码", round(ReqMoney, 2) AS "要货金额",
                                      round(ReqMoney, 2) AS "确认金额", round(ShipMoney, 2) AS "发货金额", round(RecvMoney, 2) AS "收货金额"
                               FROM g ORDER BY Prod_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1)
                UNION ALL
                SELECT '合计', '', SUM(ReqQty), SUM(ReqQty), SUM(ShipQty), SUM(RecvQty), SUM(ShipBackQty), round(SUM(ShipBackMoney), 2),
                       SUM(RecvBackQty), round(SUM(RecvBackMoney), 2), '', '', '', '', '', '', round(SUM(ReqMoney), 2), round(SUM(ReqMoney), 2),
                       round(SUM(ShipMoney), 2), round(SUM(RecvMoney), 2) FROM g
                """);
        // 146 branch shipment lines (pageSize, pageNo, target, date type, start, end, bill no, 1,
        // branches, warehouse, "", dept, 0, USERID, staff, -1, 1, 0, goods, ...), then a total row.
        SQL.put(146, BRANCH_LINES.formatted("150", 5, 6, 9) + BRANCH_DETAIL.formatted(7, 19, 19));
        // 147 branch receipt lines (pageSize, pageNo, start, end, bill no, hide cost, branches,
        // warehouse, "", dept, 0, USERID, staff, bill types, 1, 1, goods, ...), then a total row.
        SQL.put(147, BRANCH_LINES.formatted("151", 3, 4, 7) + BRANCH_DETAIL.formatted(5, 17, 17));
        // 148 stock by branch (pageSize, pageNo, branch ids "1,2", 1, 1, 0, stop flags, code, name,
        // shorthand, "", "", "", "", barcode, USERID): one row per goods with a quantity column per
        // seeded branch, then a total row.
        SQL.put(148, """
                WITH g AS (SELECT p.s_ID, p.Prod_Code, a.DW_Name, p.Prod_Name, p.IsStop, a.Rate,
                                  SUM(i.Qty) AS Total, SUM(CASE h.Org_ID WHEN 1 THEN i.Qty ELSE 0 END) AS Org1,
                                  SUM(CASE h.Org_ID WHEN 2 THEN i.Qty ELSE 0 END) AS Org2
                           FROM StorageInfo i JOIN StorHouses h ON h.s_ID = i.Stor_ID JOIN products p ON p.s_ID = i.Prod_ID
                           LEFT JOIN ProdAddition a ON a.Prod_ID = p.s_ID AND a.IsBase = 1
                           WHERE i.IsDel = 0 AND instr(',' || ?3 || ',', ',' || h.Org_ID || ',') > 0
                             AND p.Prod_Code LIKE '%' || COALESCE(?8, '') || '%' AND p.Prod_Name LIKE '%' || COALESCE(?9, '') || '%'
                             AND (COALESCE(?15, '') = '' OR EXISTS (SELECT 1 FROM ProdAddition b WHERE b.Prod_ID = p.s_ID AND b.Barcode = ?15))
                           GROUP BY p.s_ID)
                SELECT * FROM (SELECT Prod_Code AS "商品编码", DW_Name AS "单位", Prod_Code AS "速记码", '' AS "别名",
                                      CASE IsStop WHEN 0 THEN '否' ELSE '是' END AS "停用", Prod_Name AS "商品名称",
                                      Rate AS "转换率", Total AS "合计数量", Org1 AS "星河商贸总部（数量）",
                                      Org2 AS "星河商贸城西分店（数量）"
                               FROM g ORDER BY Prod_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1)
                UNION ALL
                SELECT '合计', '', '', '', '', '', '', COALESCE(SUM(Total), 0), COALESCE(SUM(Org1), 0), COALESCE(SUM(Org2), 0) FROM g
                """);
        // 149 sales per goods by branch (start, pageNo, end, pageSize, branch ids, 1, 1, 0, stop flags,
        // code, name, shorthand, "", "", "", "", barcode, query type, flag, USERID): quantity and
        // amount columns per seeded branch.
        SQL.put(149, """
                SELECT p.Prod_Code AS "商品编码", a.DW_Name AS "单位", p.Pinyin AS "助记码", '' AS "别名",
                       CASE p.IsStop WHEN 0 THEN '否' ELSE '是' END AS "停用", p.Prod_Name AS "商品名称", a.Rate AS "转换率",
                       SUM(l.Qty) AS "合计数量", round(SUM(l.Money), 2) AS "合计金额",
                       SUM(CASE l.Org_ID WHEN 1 THEN l.Qty ELSE 0 END) AS "星河商贸总部（数量）",
                       round(SUM(CASE l.Org_ID WHEN 1 THEN l.Money ELSE 0 END), 2) AS "星河商贸总部（金额）",
                       SUM(CASE l.Org_ID WHEN 2 THEN l.Qty ELSE 0 END) AS "星河商贸城西分店（数量）",
                       round(SUM(CASE l.Org_ID WHEN 2 THEN l.Money ELSE 0 END), 2) AS "星河商贸城西分店（金额）"
                FROM BillLines l JOIN products p ON p.s_ID = l.Prod_ID LEFT JOIN ProdAddition a ON a.Prod_ID = p.s_ID AND a.IsBase = 1
                WHERE l.IsSale = 1 AND l.BillDate BETWEEN ?1 AND ?3 AND instr(',' || ?5 || ',', ',' || l.Org_ID || ',') > 0
                  AND p.Prod_Code LIKE '%' || COALESCE(?10, '') || '%' AND p.Prod_Name LIKE '%' || COALESCE(?11, '') || '%'
                  AND (COALESCE(?17, '') = '' OR EXISTS (SELECT 1 FROM ProdAddition b WHERE b.Prod_ID = p.s_ID AND b.Barcode = ?17))
                GROUP BY p.s_ID ORDER BY p.Prod_Code LIMIT ?4 OFFSET (max(?2, 1) - 1) * ?4
                """);
        // 150 shipments per receiving branch (pageSize, pageNo, start, end, count type, date type, 1,
        // columns, goods, dept, staff, -1, branches, layout, 0, USERID), then a total row.
        SQL.put(150, BRANCH_LINES.formatted("150", 3, 4, 13) + """
                , s AS (SELECT ToOrg_ID, SUM(Qty) AS Qty, SUM(Money) AS Money, SUM(Qty * CostPrice) AS Cost FROM o
                        WHERE (COALESCE(?9, 0) <= 0 OR Prod_ID = ?9) GROUP BY ToOrg_ID),
                  t AS (SELECT SUM(Money) AS Money, SUM(Money - Cost) AS Profit FROM s)
                SELECT * FROM (SELECT g.Org_Code AS "机构编码", g.Org_Name AS "机构名称", s.Qty AS "发货数量", round(s.Money, 2) AS "发货金额",
                                      round(s.Money / s.Qty, 2) AS "销售均价", round(s.Cost / s.Qty, 2) AS "成本均价", round(s.Money / s.Qty, 2) AS "折前均价",
                                      round(s.Money, 2) AS "折前金额", 0 AS "折扣金额", 0 AS "赠送数量", 0 AS "赠送成本金额", 0 AS "赠送折后金额",
                                      0 AS "税额", round(s.Money, 2) AS "价税合计", round(s.Cost, 2) AS "成本金额",
                                      round(CASE WHEN t.Money = 0 THEN 0 ELSE s.Money * 100 / t.Money END, 2) AS "发货比重(%)",
                                      round(CASE WHEN t.Profit = 0 THEN 0 ELSE (s.Money - s.Cost) * 100 / t.Profit END, 2) AS "利润比重(%)",
                                      round(s.Qty / (julianday(?4) - julianday(?3) + 1), 2) AS "日销量", round(s.Money - s.Cost, 2) AS "毛利",
                                      round(CASE WHEN s.Money = 0 THEN 0 ELSE (s.Money - s.Cost) * 100 / s.Money END, 2) AS "毛利率(%)",
                                      0 AS "整单优惠额"
                               FROM s JOIN Organizations g ON g.s_ID = s.ToOrg_ID, t ORDER BY s.Money DESC
                               LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1)
                UNION ALL
                SELECT '合计', '', SUM(Qty), round(SUM(Money), 2), '', '', '', round(SUM(Money), 2), 0, 0, 0, 0, 0, round(SUM(Money), 2),
                       round(SUM(Cost), 2), 100, 100, '', round(SUM(Money - Cost), 2), '', 0 FROM s
                """);
        // 151 shipment lines to one branch (pageSize, pageNo, start, end, count type, date type,
        // branch, goods, dept, staff, 0, 0, USERID), then a total row.
        SQL.put(151, BRANCH_LINES.formatted("150", 3, 4, 11) + """
                , s AS (SELECT o.*, p.Prod_Code, p.Prod_Name, g.Org_Code, g.Org_Name, a.DW_Name, a.Rate FROM o
                        JOIN products p ON p.s_ID = o.Prod_ID JOIN Organizations g ON g.s_ID = o.ToOrg_ID
                        LEFT JOIN ProdAddition a ON a.Prod_ID = o.Prod_ID AND a.DW_ID = o.DW_ID
                        WHERE (COALESCE(?7, 0) <= 0 OR o.ToOrg_ID = ?7) AND (COALESCE(?8, 0) <= 0 OR o.Prod_ID = ?8)
                          AND (COALESCE(?9, 0) <= 0 OR o.Dept_ID = ?9) AND (COALESCE(?10, 0) <= 0 OR o.Emp_ID = ?10))
                SELECT * FROM (SELECT BillDate AS "单据日期", BillSN AS "单据编号", 0 AS "赠品", Prod_Code AS "商品编码", Prod_Name AS "商品名称",
                                      DiscountPrice AS "单价", Qty AS "单据数量", round(Money, 2) AS "折后金额", Org_Code AS "机构编码",
                                      Org_Name AS "机构名称", DW_Name AS "商品基本单位", Rate AS "换算比率", Qty AS "销售数量", Qty AS "单位数量",
                                      DW_Name AS "单据单位"
                               FROM s ORDER BY BillDate, BillSN, Prod_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1)
                UNION ALL
                SELECT '合计', '', '', '', '', '', COALESCE(SUM(Qty), 0), round(COALESCE(SUM(Money), 0), 2), '', '', '', '',
                       COALESCE(SUM(Qty), 0), '', '' FROM s
                """);
        // 152 sales per goods at the branches listed (pageSize, pageNo, start, end, goods name,
        // branches, 1, goods, stop flags, query type, 1, USERID), then a total row.
        SQL.put(152, """
                WITH s AS (SELECT p.Prod_Code, p.Prod_Name, a.DW_Name, p.Spec, p.Model, SUM(l.Qty) AS Qty, SUM(l.Money) AS Money
                           FROM BillLines l JOIN products p ON p.s_ID = l.Prod_ID LEFT JOIN ProdAddition a ON a.Prod_ID = p.s_ID AND a.IsBase = 1
                           WHERE l.IsSale = 1 AND l.BillDate BETWEEN ?3 AND ?4 AND p.Prod_Name LIKE '%' || COALESCE(?5, '') || '%'
                             AND (COALESCE(?6, '') IN ('', '0', 0) OR instr(',' || ?6 || ',', ',' || l.Org_ID || ',') > 0)
                             AND (COALESCE(?8, 0) <= 0 OR l.Prod_ID = ?8)
                           GROUP BY p.s_ID)
                SELECT * FROM (SELECT Prod_Code AS "商品编码", Prod_Name AS "商品名称", Qty AS "销售数量", round(Money, 2) AS "销售金额",
                                      round(Money / Qty, 2) AS "销售均价", DW_Name AS "单位", Spec AS "规格", Model AS "型号"
                               FROM s ORDER BY Money DESC LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1)
                UNION ALL
                SELECT '合计', '', COALESCE(SUM(Qty), 0), round(COALESCE(SUM(Money), 0), 2), '', '', '', '' FROM s
                """);
        // 153 what the branches owe each other for shipments (pageSize, pageNo, start, end, target,
        // date type, code, branches, 0, 1, staff, "", 0, USERID), per receiving branch, then a total row.
        SQL.put(153, """
                WITH a AS (SELECT b.ToOrg_ID AS Org_ID, b.BillDate < ?3 AS Pre, b.TotalMoney - b.PaidMoney AS Due
                           FROM BillIndex b WHERE b.BillType_ID = 150 AND b.IsPost = 1 AND b.IsDel = 0 AND b.BillDate <= ?4
                             AND (COALESCE(?8, '') IN ('', '0', 0) OR instr(',' || ?8 || ',', ',' || b.ToOrg_ID || ',') > 0)),
                     t AS (SELECT g.Org_Code, g.Org_Name, COALESCE(SUM(CASE WHEN Pre THEN Due END), 0) AS PreDue,
                                  COALESCE(SUM(CASE WHEN NOT Pre THEN Due END), 0) AS CurDue
                           FROM a JOIN Organizations g ON g.s_ID = a.Org_ID GROUP BY g.s_ID)
                SELECT * FROM (SELECT Org_Code AS "机构编号", Org_Name AS "机构名称", 0 AS "期前预收款", 0 AS "期前预付款",
                                      round(PreDue, 2) AS "期前应收款", 0 AS "期前应付款", 0 AS "本期预收款", 0 AS "本期预付款",
                                      round(CurDue, 2) AS "本期应收款", 0 AS "本期应付款", 0 AS "期末预收款", 0 AS "期末预付款",
                                      round(PreDue + CurDue, 2) AS "期末应收款", 0 AS "期末应付款", round(PreDue, 2) AS "期前应收预收合计",
                                      0 AS "期前应付预付合计", round(CurDue, 2) AS "本期应收预收合计", 0 AS "本期应付预付合计",
                                      round(PreDue + CurDue, 2) AS "期末应收预收合计", 0 AS "期末应付预付合计"
                               FROM t ORDER BY Org_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1)
                UNION ALL
                SELECT '合计', '', 0, 0, round(SUM(PreDue), 2), 0, 0, 0, round(SUM(CurDue), 2), 0, 0, 0, round(SUM(PreDue + CurDue), 2), 0,
                       round(SUM(PreDue), 2), 0, round(SUM(CurDue), 2), 0, round(SUM(PreDue + CurDue), 2), 0 FROM t
                """);
        // 156 next code under a category (1 partners / 2 goods, category id): the largest code that
        // starts with the category's code, and that code.
        SQL.put(156, """
                SELECT (SELECT MAX(Unit_Code) FROM Units WHERE Unit_Code LIKE k.Code || '%') AS "最大编码", k.Code AS "父类编码"
                FROM (SELECT COALESCE((SELECT Class_Code FROM UnitClass WHERE s_ID = ?2), '') AS Code) k WHERE ?1 = 1
                UNION ALL
                SELECT (SELECT MAX(Prod_Code) FROM products WHERE Prod_Code LIKE k.Code || '%'), k.Code
                FROM (SELECT COALESCE((SELECT Class_Code FROM ProductClass WHERE s_ID = ?2), '') AS Code) k WHERE ?1 = 2
                """);
        // 158 what a branch owes for shipments, line by line (pageSize, pageNo, 1, 1, start, end, -1,
        // branches, red-ink states, bill no, staff, dept, goods, ..., USERID), then a total row.
        SQL.put(158, BRANCH_LINES.formatted("150", 5, 6, 14) + """
                , s AS (SELECT o.*, g.Org_Name, p.Prod_Code, p.Prod_Name, a.Barcode, a.DW_Name, h.Stor_Name,
                               SUM(o.Money) OVER (PARTITION BY o.ToOrg_ID ORDER BY o.BillDate, o.BillSN, p.Prod_Code) AS Balance
                        FROM o JOIN Organizations g ON g.s_ID = o.ToOrg_ID JOIN products p ON p.s_ID = o.Prod_ID
                        JOIN StorHouses h ON h.s_ID = o.Stor_ID LEFT JOIN ProdAddition a ON a.Prod_ID = o.Prod_ID AND a.DW_ID = o.DW_ID
                        WHERE (COALESCE(?8, '') IN ('', '0', 0) OR instr(',' || ?8 || ',', ',' || o.ToOrg_ID || ',') > 0)
                          AND o.BillSN LIKE '%' || COALESCE(?10, '') || '%' AND (COALESCE(?11, 0) <= 0 OR o.Emp_ID = ?11)
                          AND (COALESCE(?12, 0) <= 0 OR o.Dept_ID = ?12) AND (COALESCE(?13, 0) <= 0 OR o.Prod_ID = ?13))
                SELECT * FROM (SELECT BillDate AS "单据日期", BillSN AS "单据编号", Org_Name AS "往来机构", Prod_Code AS "商品编码",
                                      round(Money, 2) AS "应收增加", 0 AS "应收减少", round(Balance, 2) AS "应收余额", Prod_Name AS "商品名称",
                                      Barcode AS "条码", DW_Name AS "商品单位", Qty AS "数量", Price AS "单价", DiscountPrice AS "折后单价",
                                      round(Money, 2) AS "折后金额", Stor_Name AS "仓库", 0 AS "预收增加", 0 AS "预收减少", 0 AS "预付增加",
                                      0 AS "预付减少", round(Balance, 2) AS "应收预收付余额", '未对账' AS "对账"
                               FROM s ORDER BY BillDate, BillSN, Prod_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1)
                UNION ALL
                SELECT '合计', '', '', '', round(COALESCE(SUM(Money), 0), 2), 0, round(COALESCE(SUM(Money), 0), 2), '', '', '',
                       COALESCE(SUM(Qty), 0), '', '', round(COALESCE(SUM(Money), 0), 2), '', 0, 0, 0, 0, round(COALESCE(SUM(Money), 0), 2), ''
                FROM s
                """);
        // 159 confirmed requisitions and their execution (pageSize, pageNo, start, end, bill no,
        // branches, dept, staff, 0, USERID, USERID): one row per bill, then a total row.
        SQL.put(159, BRANCH_LINES.formatted("158", 3, 4, 6) + """
                , r AS (SELECT o.Bill_ID, o.BillDate, o.BillSN, o.Org_ID, o.Note, o.Emp_ID, o.Dept_ID, SUM(o.Qty) AS Qty, SUM(o.Money) AS Money,
                """ + EXECUTED.formatted("") + """
                        FROM o WHERE o.BillSN LIKE '%' || COALESCE(?5, '') || '%' AND (COALESCE(?7, 0) <= 0 OR o.Dept_ID = ?7)
                          AND (COALESCE(?8, 0) <= 0 OR o.Emp_ID = ?8) GROUP BY o.Bill_ID)
                SELECT * FROM (SELECT r.BillDate AS "单据日期", r.BillSN AS "单据编号", '机构要货单' AS "单据类型", g.Org_Name AS "要货机构",
                                      '已确认' AS "单据状态", r.Qty AS "要货数量", round(r.Money, 2) AS "要货金额", round(r.Money, 2) AS "要货含税金额",
                                      r.Qty AS "确认数量", round(r.Money, 2) AS "确认总额", min(r.Shipped, r.Qty) AS "执行数量",
                                      max(r.Qty - r.Shipped, 0) AS "未执行数量", min(r.Received, r.Qty) AS "已收货数量",
                                      max(r.Qty - r.Received, 0) AS "未收货数量",
                                      CASE WHEN r.Shipped >= r.Qty THEN '执行完成' WHEN r.Shipped > 0 THEN '部分执行' ELSE '未执行' END AS "执行状态",
                                      r.Note AS "单据摘要", '' AS "附加说明", COALESCE(e.Emp_Name, '') AS "分管业务员", COALESCE(d.Dept_Name, '') AS "分管部门",
                                      '' AS "审核人", COALESCE(e.Emp_Name, '') AS "制单人", r.Bill_ID AS "单据ID"
                               FROM r JOIN Organizations g ON g.s_ID = r.Org_ID LEFT JOIN Employees e ON e.s_ID = r.Emp_ID
                               LEFT JOIN Departments d ON d.s_ID = r.Dept_ID ORDER BY r.BillDate, r.BillSN
                               LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1)
                UNION ALL
                SELECT '合计', '', '', '', '', SUM(Qty), round(SUM(Money), 2), round(SUM(Money), 2), SUM(Qty), round(SUM(Money), 2),
                       SUM(min(Shipped, Qty)), SUM(max(Qty - Shipped, 0)), SUM(min(Received, Qty)), SUM(max(Qty - Received, 0)),
                       '', '', '', '', '', '', '', '' FROM r
                """);
        // 160 the lines of one inter-branch bill (pageSize, pageNo, bill id, 0, USERID), then a total row.
        SQL.put(160, """
                WITH l AS (SELECT t.BillName, b.BillDate, b.BillSN, g.Org_Name, p.Prod_Code, p.Prod_Name, a.DW_Name, d.Qty,
                                  COALESCE(e.Emp_Name, '') AS Emp, h.Stor_Code, h.Stor_Name, d.Note AS LineNote, b.Note
                           FROM BillIndex b JOIN BillDetail d ON d.Bill_ID = b.s_ID JOIN BillTypes t ON t.s_ID = b.BillType_ID
                           LEFT JOIN Organizations g ON g.s_ID = b.ToOrg_ID JOIN products p ON p.s_ID = d.Prod_ID
                           LEFT JOIN ProdAddition a ON a.Prod_ID = d.Prod_ID AND a.DW_ID = d.Unit_ID
                           LEFT JOIN Employees e ON e.s_ID = b.Emp_ID LEFT JOIN StorHouses h ON h.s_ID = d.Stor_ID
                           WHERE b.s_ID = ?3 AND b.IsDel = 0)
                SELECT * FROM (SELECT BillName AS "单据类型", BillDate AS "单据日期", BillSN AS "单据编号", COALESCE(Org_Name, '') AS "往来机构",
                                      Prod_Code AS "商品编码", Prod_Name AS "商品名称", DW_Name AS "单位", Qty AS "商品数量", Emp AS "经手人",
                                      Emp AS "制单人", '' AS "审核人", '已审核' AS "单据状态", Stor_Code AS "仓库编码", Stor_Name AS "仓库名称",
                                      LineNote AS "单据备注", Note AS "摘要"
                               FROM l ORDER BY Prod_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1)
                UNION ALL
                SELECT '合计', '', '', '', '', '', '', COALESCE(SUM(Qty), 0), '', '', '', '', '', '', '', '' FROM l
                """);
        // 161 confirmed requisition lines and their execution (pageSize, pageNo, start, end, goods,
        // bill no, requesting branches, dept, 0, USERID, staff, "", "", "", "", shipping branches,
        // USERID), then a total row.
        SQL.put(161, BRANCH_LINES.formatted("158", 3, 4, 7) + """
                , r AS (SELECT o.*,
                """ + EXECUTED.formatted(" AND d.Prod_ID = o.Prod_ID") + """
                        FROM o WHERE (COALESCE(?5, 0) <= 0 OR o.Prod_ID = ?5) AND o.BillSN LIKE '%' || COALESCE(?6, '') || '%'
                          AND (COALESCE(?8, 0) <= 0 OR o.Dept_ID = ?8) AND (COALESCE(?11, 0) <= 0 OR o.Emp_ID = ?11)
                          AND (COALESCE(?16, '') IN ('', '0', 0) OR instr(',' || ?16 || ',', ',' || o.ToOrg_ID || ',') > 0))
                SELECT * FROM (SELECT r.BillDate AS "单据日期", g.Org_Name AS "要货机构", r.BillSN AS "单据编号", p.Prod_Code AS "商品编码",
                                      p.Prod_Name AS "商品名称", a.DW_Name AS "单位", r.Qty AS "要货数量", round(r.Money, 2) AS "要货金额",
                                      r.Qty AS "确认数量", round(r.Money, 2) AS "确认金额", min(r.Shipped, r.Qty) AS "已执行数量",
                                      round(min(r.Shipped, r.Qty) * r.DiscountPrice, 2) AS "已执行金额", max(r.Qty - r.Shipped, 0) AS "未执行数量",
                                      round(max(r.Qty - r.Shipped, 0) * r.DiscountPrice, 2) AS "未执行金额", min(r.Received, r.Qty) AS "已收货数量",
                                      max(r.Qty - r.Received, 0) AS "未收货数量",
                                      (SELECT COALESCE(SUM(i.Qty), 0) FROM StorageInfo i JOIN StorHouses h ON h.s_ID = i.Stor_ID
                                       WHERE i.IsDel = 0 AND i.Prod_ID = r.Prod_ID AND h.Org_ID = r.Org_ID) AS "库存数量",
                                      COALESCE(e.Emp_Name, '') AS "分管业务员", COALESCE(d.Dept_Name, '') AS "分管部门", '' AS "审核人",
                                      COALESCE(e.Emp_Name, '') AS "制单人", '' AS "单据附加说明", r.Note AS "单据摘要", r.LineNote AS "单据明细申请备注",
                                      '' AS "单据明细确认备注", p.Spec AS "规格", p.Model AS "型号", p.Origin AS "产地", '' AS "联系人",
                                      '' AS "移动电话", '' AS "联系电话"
                               FROM r JOIN products p ON p.s_ID = r.Prod_ID JOIN Organizations g ON g.s_ID = r.Org_ID
                               LEFT JOIN ProdAddition a ON a.Prod_ID = r.Prod_ID AND a.DW_ID = r.DW_ID
                               LEFT JOIN Employees e ON e.s_ID = r.Emp_ID LEFT JOIN Departments d ON d.s_ID = r.Dept_ID
                               ORDER BY r.BillDate, r.BillSN, p.Prod_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1)
                UNION ALL
                SELECT '合计', '', '', '', '', '', SUM(Qty), round(SUM(Money), 2), SUM(Qty), round(SUM(Money), 2), SUM(min(Shipped, Qty)), '',
                       SUM(max(Qty - Shipped, 0)), '', SUM(min(Received, Qty)), SUM(max(Qty - Received, 0)), '', '', '', '', '', '', '', '',
                       '', '', '', '', '', '', '' FROM r
                """);
        // 162 branch requisitions to confirm (pageSize, pageNo, start, end, number, branch, department,
        // 0, USERID, staff, 0, 0, USERID), then a closing row that the list leaves out: the list sums
        // every row it is given into its 合计, so that row holds no figures.
        SQL.put(162, """
                WITH r AS (
                    SELECT b.s_ID AS "单据ID", b.BillDate AS "单据日期", b.BillSN AS "单据编号", o.Org_Name AS "要货机构名称",
                           (SELECT SUM(Qty) FROM BillDetail WHERE Bill_ID = b.s_ID) AS "要货数量", b.TotalMoney AS "要货总额",
                           b.TotalMoney AS "SumMoney",
                           CASE WHEN EXISTS (SELECT 1 FROM BillIndex f WHERE f.BillType_ID = 159 AND f.Src_ID = b.s_ID
                                             AND f.IsDel = 0) THEN '已确认' ELSE '未确认' END AS "确认状态",
                           '' AS "附加说明", b.Note AS "单据摘要"
                    FROM BillIndex b JOIN Organizations o ON o.s_ID = b.Org_ID
                    WHERE b.IsDel = 0 AND b.BillType_ID = 158 AND b.BillDate BETWEEN ?3 AND ?4
                      AND b.BillSN LIKE '%' || COALESCE(?5, '') || '%' AND (COALESCE(?6, 0) = 0 OR b.Org_ID = ?6)
                      AND (COALESCE(?7, 0) = 0 OR b.Dept_ID = ?7) AND (COALESCE(?10, 0) = 0 OR b.Emp_ID = ?10)
                    ORDER BY b.BillDate DESC LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1)
                SELECT * FROM r
                UNION ALL
                SELECT 0, '合计', '', '', '', '', '', '', '', ''
                """);
        // 163 requisition lines and how far they were shipped and received (pageSize, pageNo, start,
        // end, goods, branches, dept, 0, USERID, staff, date type, ...), then a total row.
        SQL.put(163, BRANCH_LINES.formatted("158", 3, 4, 6) + """
                , r AS (SELECT o.*,
                """ + EXECUTED.formatted(" AND d.Prod_ID = o.Prod_ID") + """
                        FROM o WHERE (COALESCE(?5, 0) <= 0 OR o.Prod_ID = ?5) AND (COALESCE(?7, 0) <= 0 OR o.Dept_ID = ?7)
                          AND (COALESCE(?10, 0) <= 0 OR o.Emp_ID = ?10))
                SELECT * FROM (SELECT r.BillDate AS "单据日期", r.BillSN AS "单据编号", p.Prod_Code AS "商品编码", p.Prod_Name AS "商品名称",
                                      a.DW_Name AS "单位", r.Qty AS "要货数量", round(r.Money, 2) AS "要货金额", r.Qty AS "确认数量",
                                      round(r.Money, 2) AS "确认金额", min(r.Shipped, r.Qty) AS "发货数量",
                                      round(min(r.Shipped, r.Qty) * r.DiscountPrice, 2) AS "发货金额", min(r.Received, r.Qty) AS "收货数量",
                                      round(min(r.Received, r.Qty) * r.DiscountPrice, 2) AS "收货金额", max(r.Qty - r.Shipped, 0) AS "未发货数量",
                                      round(max(r.Qty - r.Shipped, 0) * r.DiscountPrice, 2) AS "未发货金额", max(r.Qty - r.Received, 0) AS "未收货数量",
                                      round(max(r.Qty - r.Received, 0) * r.DiscountPrice, 2) AS "未收货金额",
                                      (SELECT COALESCE(SUM(i.Qty), 0) FROM StorageInfo i JOIN StorHouses h ON h.s_ID = i.Stor_ID
                                       WHERE i.IsDel = 0 AND i.Prod_ID = r.Prod_ID AND h.Org_ID = r.Org_ID) AS "库存数量",
                                      '' AS "审核人", COALESCE(e.Emp_Name, '') AS "制单人", COALESCE(e.Emp_Name, '') AS "经手人",
                                      g.Org_Code AS "发货机构编码", g.Org_Name AS "发货机构", COALESCE(d.Dept_Name, '') AS "部门名称",
                                      date(r.BillDate, '+2 day') AS "到货日期"
                               FROM r JOIN products p ON p.s_ID = r.Prod_ID JOIN Organizations g ON g.s_ID = r.ToOrg_ID
                               LEFT JOIN ProdAddition a ON a.Prod_ID = r.Prod_ID AND a.DW_ID = r.DW_ID
                               LEFT JOIN Employees e ON e.s_ID = r.Emp_ID LEFT JOIN Departments d ON d.s_ID = r.Dept_ID
                               ORDER BY r.BillDate, r.BillSN, p.Prod_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1)
                UNION ALL
                SELECT '合计', '', '', '', '', SUM(Qty), round(SUM(Money), 2), SUM(Qty), round(SUM(Money), 2), SUM(min(Shipped, Qty)), '',
                       SUM(min(Received, Qty)), '', SUM(max(Qty - Shipped, 0)), '', SUM(max(Qty - Received, 0)), '', '', '', '', '', '', '',
                       '', '' FROM r
                """);
        // 165 check in (id 0, yN 0) or out of the open check-in id (yN 1): (id, partner, employee, yN, in time,
        // in address, in "lng,lat", out time, out address, out "lng,lat", device, imei, employee, USERID): 签到ID.
        SQL.put(165, """
                INSERT INTO SignIns (s_ID, Unit_ID, Emp_ID, InTime, InAddress, InCoords, OutTime, OutAddress, OutCoords, Device, User_ID)
                SELECT NULLIF(?1, 0), ?2, ?3, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?14
                WHERE ?4 = 0 OR EXISTS (SELECT 1 FROM SignIns WHERE s_ID = ?1 AND OutTime = '')
                ON CONFLICT (s_ID) DO UPDATE SET OutTime = excluded.OutTime, OutAddress = excluded.OutAddress,
                    OutCoords = excluded.OutCoords
                RETURNING s_ID AS "签到ID"
                """);
        // 166 visit photo document of one photo type (0, partner, employee, time, address, "lng,lat", photo
        // count, device, remark, USERID, type): Re 1, 结果, 单据ID (the photos' AddMobPhotos.api Param).
        SQL.put(166, """
                INSERT INTO PhotoDocs (Unit_ID, Emp_ID, DocTime, Address, Coords, PhotoCount, Device, Note, User_ID, Type_ID)
                VALUES (?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11)
                RETURNING 1 AS "Re", '保存成功' AS "结果", s_ID AS "单据ID"
                """);
        // 167 visit photo types (pageSize, pageNo, USERID): 照片类型ID, 照片类型.
        SQL.put(167, """
                SELECT s_ID AS "照片类型ID", Type_Name AS "照片类型" FROM PhotoTypes
                ORDER BY s_ID LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
                """);
        // 168 check-ins of the day (server date, employee, 0, USERID): 签到次数.
        SQL.put(168, """
                SELECT COUNT(*) AS "签到次数" FROM SignIns WHERE Emp_ID = ?2 AND date(InTime) = date(?1)
                """);
        // 169 the employee's open check-in (employee, USERID): 签到ID, 往来单位id; none when all are closed.
        SQL.put(169, """
                SELECT s_ID AS "签到ID", Unit_ID AS "往来单位id" FROM SignIns WHERE Emp_ID = ?1 AND OutTime = ''
                ORDER BY s_ID DESC LIMIT 1
                """);
        // 173 receivables and payables per partner for a period (pageSize, pageNo, start, end, partner,
        // staff, ...), then a total row. Advance receipts and payments are not kept here (0).
        SQL.put(173, """
                WITH a AS (SELECT b.Unit_ID, b.BillDate < ?3 AS Pre,
                                  CASE b.BillType_ID WHEN 1 THEN b.TotalMoney WHEN 4 THEN -b.TotalMoney ELSE 0 END AS RecDue,
                                  CASE b.BillType_ID WHEN 4 THEN -b.PaidMoney WHEN 1 THEN b.PaidMoney WHEN 101 THEN b.PaidMoney ELSE 0 END AS Received,
                                  CASE b.BillType_ID WHEN 0 THEN b.TotalMoney WHEN 3 THEN -b.TotalMoney ELSE 0 END AS PayDue,
                                  CASE b.BillType_ID WHEN 3 THEN -b.PaidMoney WHEN 0 THEN b.PaidMoney WHEN 100 THEN b.PaidMoney ELSE 0 END AS Paid
                           FROM BillIndex b WHERE b.IsPost = 1 AND b.IsDel = 0 AND b.BillType_ID IN (0, 1, 3, 4, 100, 101)
                             AND b.BillDate <= ?4 AND (COALESCE(?6, 0) <= 0 OR b.Emp_ID = ?6)),
                     t AS (SELECT u.s_ID, u.Unit_Code, u.Unit_Name, u.Contact, u.Tel, u.Address,
                                  COALESCE(SUM(CASE WHEN Pre THEN RecDue - Received END), 0) AS PreRec,
                                  COALESCE(SUM(CASE WHEN Pre THEN PayDue - Paid END), 0) AS PrePay,
                                  COALESCE(SUM(CASE WHEN NOT Pre THEN RecDue END), 0) AS RecDue,
                                  COALESCE(SUM(CASE WHEN NOT Pre THEN Received END), 0) AS Received,
                                  COALESCE(SUM(CASE WHEN NOT Pre THEN Paid END), 0) AS Paid,
                                  COALESCE(SUM(CASE WHEN NOT Pre THEN PayDue END), 0) AS PayDue
                           FROM Units u JOIN a ON a.Unit_ID = u.s_ID WHERE COALESCE(?5, 0) <= 0 OR u.s_ID = ?5 GROUP BY u.s_ID)
                SELECT * FROM (SELECT Unit_Code AS "结算单位编码", Unit_Name AS "结算单位名称", 0 AS "期前预收款", 0 AS "期前预付款",
                                      round(PreRec, 2) AS "期前应收款", round(PrePay, 2) AS "期前应付款", round(RecDue, 2) AS "本期应收款",
                                      round(Received, 2) AS "本期已收款", round(Paid, 2) AS "本期已付款", round(PayDue, 2) AS "本期应付款",
                                      0 AS "本期预收款", 0 AS "本期预付款", round(PreRec + RecDue - Received, 2) AS "期末应收款",
                                      round(PrePay + PayDue - Paid, 2) AS "期末应付款", 0 AS "期末预收款", 0 AS "期末预付款",
                                      round(PreRec, 2) AS "期前应收预收合计", round(PrePay, 2) AS "期前应付预付合计",
                                      round(RecDue - Received, 2) AS "本期应收预收合计", round(PayDue - Paid, 2) AS "本期应付预付合计",
                                      round(PreRec + RecDue - Received, 2) AS "期末应收预收合计", round(PrePay + PayDue - Paid, 2) AS "期末应付预付合计",
                                      Unit_Code AS "编码", Contact AS "联系人", Tel AS "移动电话", Tel AS "联系电话", Address AS "地址"
                               FROM t ORDER BY Unit_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1)
                UNION ALL
                SELECT '合计', '', 0, 0, round(SUM(PreRec), 2), round(SUM(PrePay), 2), round(SUM(RecDue), 2), round(SUM(Received), 2),
                       round(SUM(Paid), 2), round(SUM(PayDue), 2), 0, 0, round(SUM(PreRec + RecDue - Received), 2),
                       round(SUM(PrePay + PayDue - Paid), 2), 0, 0, round(SUM(PreRec), 2), round(SUM(PrePay), 2),
                       round(SUM(RecDue - Received), 2), round(SUM(PayDue - Paid), 2), round(SUM(PreRec + RecDue - Received), 2),
                       round(SUM(PrePay + PayDue - Paid), 2), '', '', '', '', '' FROM t
                """);
        // 174 expenses per partner (pageSize, pageNo, start, end, keyword, partner, 0, 0, USERID).
        SQL.put(174, """
                SELECT u.Unit_Code AS "编码", u.Unit_Name AS "名称", COUNT(*) AS "费用单数", round(SUM(b.TotalMoney), 2) AS "合计费用",
                       0 AS "合计收入", u.s_ID AS "s_ID", u.s_ID AS "s_id"
                FROM BillIndex b JOIN Units u ON u.s_ID = b.Unit_ID
                WHERE b.BillType_ID IN (102, 103) AND b.IsPost = 1 AND b.IsDel = 0 AND b.BillDate BETWEEN ?3 AND ?4
                  AND u.Unit_Name LIKE '%' || COALESCE(?5, '') || '%' AND (COALESCE(?6, 0) <= 0 OR u.s_ID = ?6)
                GROUP BY u.s_ID ORDER BY u.Unit_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
                """);
        // 175 a partner's expense bills (pageSize, pageNo, start, end, 1, kinds, 0, partner, USERID),
        // then a total row.
        SQL.put(175, """
                WITH e AS (SELECT b.*, c.Act_Name, COALESCE(m.Emp_Name, '') AS Emp, u.Unit_Name
                           FROM BillIndex b JOIN Units u ON u.s_ID = b.Unit_ID LEFT JOIN BillPayment y ON y.Bill_ID = b.s_ID
                           LEFT JOIN CashBank c ON c.s_ID = y.Act_ID LEFT JOIN Employees m ON m.s_ID = b.Emp_ID
                           WHERE b.BillType_ID IN (102, 103) AND b.IsPost = 1 AND b.IsDel = 0 AND b.BillDate BETWEEN ?3 AND ?4
                             AND (COALESCE(?8, 0) <= 0 OR b.Unit_ID = ?8))
                SELECT * FROM (SELECT e.BillDate AS "单据日期", e.BillSN AS "单据编号", t.BillName AS "单据类型", '' AS "标记",
                                      COALESCE(e.Act_Name, '') AS "账户名称", 0 AS "金额增加", round(e.TotalMoney, 2) AS "金额减少",
                                      round(e.TotalMoney, 2) AS "合计金额", e.Note AS "摘要", '' AS "附加说明", e.Emp AS "经手人",
                                      '' AS "审核人", e.Emp AS "制单人", e.Unit_Name AS "单位名称", 0 AS "数量", 0 AS "成交金额"
                               FROM e JOIN BillTypes t ON t.s_ID = e.BillType_ID ORDER BY e.BillDate, e.BillSN
                               LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1)
                UNION ALL
                SELECT '合计', '', '', '', '', 0, round(COALESCE(SUM(TotalMoney), 0), 2), round(COALESCE(SUM(TotalMoney), 0), 2),
                       '', '', '', '', '', '', 0, 0 FROM e
                """);
        // 176 customers without sales in the last days (20, pageNo, days, USERID).
        SQL.put(176, """
                SELECT u.Unit_Code AS "客户编号", u.Unit_Name AS "客户名称", u.Contact AS "联系人", u.Tel AS "电话",
                       COALESCE(CAST(julianday('now', 'localtime', 'start of day') - julianday(MAX(b.BillDate)) AS INTEGER), '') AS "未交易天数",
                       COALESCE(MAX(b.BillDate), '') AS "最后交易日期", u.Address AS "地址",
                       CASE u.Unit_Type WHEN 1 THEN '客户' ELSE '客户/供应商' END AS "类型",
                       round(COALESCE(SUM(CASE b.BillType_ID WHEN 4 THEN -b.TotalMoney ELSE b.TotalMoney END), 0), 2) AS "累计销售",
                       u.s_ID AS "Unit_ID"
                FROM Units u LEFT JOIN BillIndex b ON b.Unit_ID = u.s_ID AND b.BillType_ID IN (1, 4) AND b.IsPost = 1 AND b.IsDel = 0
                WHERE u.Unit_Type IN (0, 1) AND u.IsDel = 0
                GROUP BY u.s_ID HAVING COALESCE(MAX(b.BillDate), '') <= date('now', 'localtime', '-' || ?3 || ' day')
                ORDER BY u.Unit_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
                """);
        // 177 sales reconciliation (pageSize, pageNo, start, end, partner, settling partner, staff, 0,
        // state, audit, bill no, note, extra, flags..., 1, USERID): one row per sales bill, then totals.
        SQL.put(177, """
                WITH s AS (SELECT b.*, u.Unit_Name, u.Unit_Code, COALESCE(e.Emp_Name, '') AS Emp, COALESCE(d.Dept_Name, '') AS Dept,
                                  t.BillName, (SELECT COALESCE(SUM(Qty), 0) FROM BillDetail x WHERE x.Bill_ID = b.s_ID) AS Qty,
                                  (SELECT COUNT(*) FROM BillPayment y WHERE y.Bill_ID = b.s_ID) AS Times
                           FROM BillIndex b JOIN Units u ON u.s_ID = b.Unit_ID JOIN BillTypes t ON t.s_ID = b.BillType_ID
                           LEFT JOIN Employees e ON e.s_ID = b.Emp_ID LEFT JOIN Departments d ON d.s_ID = b.Dept_ID
                           WHERE b.BillType_ID IN (1, 4) AND b.IsPost = 1 AND b.IsDel = 0 AND b.BillDate BETWEEN ?3 AND ?4
                             AND (COALESCE(?5, 0) <= 0 OR b.Unit_ID = ?5) AND (COALESCE(?6, 0) <= 0 OR b.Unit_ID = ?6)
                             AND (COALESCE(?7, 0) <= 0 OR b.Emp_ID = ?7) AND b.BillSN LIKE '%' || COALESCE(?12, '') || '%')
                SELECT * FROM (SELECT Unit_Name AS "往来单位", BillDate AS "单据日期", BillSN AS "单据编号", BillName AS "单据类型",
                                      Emp AS "经手人", Dept AS "部门", Qty AS "数量", Times AS "结算次数",
                                      CASE WHEN PaidMoney >= TotalMoney THEN '已结算' WHEN PaidMoney > 0 THEN '部分结算' ELSE '未结算' END AS "结算状态",
                                      CASE WHEN Times > 0 THEN '现款' ELSE '挂账' END AS "结算方式", round(TotalMoney, 2) AS "金额",
                                      round(PaidMoney, 2) AS "结算金额", round(TotalMoney - PaidMoney, 2) AS "未结算金额", 0 AS "优惠金额",
                                      Unit_Name AS "结算单位", Note AS "单据摘要", '' AS "附加说明",
                                      CASE WHEN PaidMoney >= TotalMoney THEN '已对账' WHEN PaidMoney > 0 THEN '部分对账' ELSE '未对账' END AS "对账状态",
                                      Unit_Code AS "结算单位编码"
                               FROM s ORDER BY BillDate, BillSN LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1)
                UNION ALL
                SELECT '合计', '', '', '', '', '', COALESCE(SUM(Qty), 0), COALESCE(SUM(Times), 0), '', '', round(COALESCE(SUM(TotalMoney), 0), 2),
                       round(COALESCE(SUM(PaidMoney), 0), 2), round(COALESCE(SUM(TotalMoney - PaidMoney), 0), 2), 0, '', '', '', '', '' FROM s
                """);
        // 178 serial numbers and their state (20, pageNo, start, end, serial, goods, warehouse, 0,
        // partner, staff, 0, 0, 0, 0, USERID): the columns SerialStatusFragment shows by name; no
        // dates, trays or partners are kept for a serial number here.
        SQL.put(178, """
                SELECT p.Prod_Code AS "商品编码", p.Prod_Name AS "商品名称", p.Spec AS "规格", p.Model AS "型号",
                       h.Stor_Name AS "仓库", '' AS "货位", '' AS "最近经手人", '' AS "客户", '' AS "供应商",
                       s.SerialNo AS "序列号", CASE s.InStock WHEN 1 THEN '在库' ELSE '已出库' END AS "当前状态",
                       '' AS "入库时间", '' AS "出库时间", '' AS "在库天数",
                       COALESCE((SELECT SUM(i.Qty * i.CostPrice) / NULLIF(SUM(i.Qty), 0) FROM StorageInfo i
                                 WHERE i.Prod_ID = s.Prod_ID AND i.IsDel = 0), 0) AS "成本单价"
                FROM SerialNumbers s JOIN products p ON p.s_ID = s.Prod_ID JOIN StorHouses h ON h.s_ID = s.Stor_ID
                WHERE s.SerialNo LIKE '%' || COALESCE(?5, '') || '%' AND (COALESCE(?6, 0) = 0 OR s.Prod_ID = ?6)
                  AND (COALESCE(?7, 0) = 0 OR s.Stor_ID = ?7)
                ORDER BY p.Prod_Code, s.SerialNo
                LIMIT ?1 OFFSET (CASE WHEN ?2 <= 1 THEN 0 ELSE (?2 - 1) * ?1 END)
                """);
        // 179 price field captions (USERID): FieldIniCaption, FieldCaption.
        SQL.put(179, """
                SELECT FieldIniCaption AS "FieldIniCaption", FieldCaption AS "FieldCaption", OrderNo AS "序号"
                FROM PriceFieldMap ORDER BY OrderNo
                """);
        // 180 sales and receipts per customer (20, pageNo, start, end, staff, partner, warehouse, USERID),
        // then a total row.
        SQL.put(180, """
                WITH s AS (SELECT u.Unit_Name, u.Unit_Code, SUM(CASE b.BillType_ID WHEN 4 THEN -b.TotalMoney ELSE b.TotalMoney END) AS Sales,
                                  SUM(CASE b.BillType_ID WHEN 4 THEN -b.PaidMoney ELSE b.PaidMoney END) AS Paid
                           FROM BillIndex b JOIN Units u ON u.s_ID = b.Unit_ID
                           WHERE b.BillType_ID IN (1, 4) AND b.IsPost = 1 AND b.IsDel = 0 AND b.BillDate BETWEEN ?3 AND ?4
                             AND (COALESCE(?5, 0) <= 0 OR b.Emp_ID = ?5) AND (COALESCE(?6, 0) <= 0 OR b.Unit_ID = ?6)
                             AND (COALESCE(?7, 0) <= 0 OR b.Stor_ID = ?7)
                           GROUP BY u.s_ID)
                SELECT * FROM (SELECT ROW_NUMBER() OVER (ORDER BY Unit_Code) AS "序号", Unit_Name AS "客户名称", Unit_Code AS "客户编码",
                                      round(Sales, 2) AS "销售金额", round(Paid, 2) AS "实收金额", round(Sales - Paid, 2) AS "欠款金额", 0 AS "整单优惠"
                               FROM s ORDER BY Unit_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1)
                UNION ALL
                SELECT '合计', '', '', round(COALESCE(SUM(Sales), 0), 2), round(COALESCE(SUM(Paid), 0), 2),
                       round(COALESCE(SUM(Sales - Paid), 0), 2), 0 FROM s
                """);
        // 184 orders due for delivery within the days, or overdue (20, pageNo, days, 0, "", USERID, 0),
        // then a total row.
        SQL.put(184, """
                WITH o AS (SELECT b.*, (SELECT SUM(Qty) FROM BillDetail d WHERE d.Bill_ID = b.s_ID) AS Qty
                           FROM BillIndex b WHERE b.BillType_ID IN (5, 6) AND b.IsPost = 1 AND b.IsDel = 0 AND b.DeliveryDate <> ''
                             AND b.DeliveryDate <= date('now', 'localtime', '+' || ?3 || ' day'))
                SELECT * FROM (SELECT o.BillDate AS "单据日期", t.BillName AS "单据类型", o.BillSN AS "单据编号", '未完成' AS "单据状态",
                                      u.Unit_Name AS "往来单位", h.Stor_Name AS "出库仓库", e.Emp_Name AS "经手人", o.Qty AS "订单数量",
                                      o.TotalMoney AS "订单金额", o.DeliveryDate AS "交货日期", '未执行' AS "执行情况",
                                      max(CAST(julianday('now', 'localtime', 'start of day') - julianday(o.DeliveryDate) AS INTEGER), 0) AS "超期天数",
                                      d.Dept_Name AS "部门", e.Emp_Name AS "制单人", '' AS "审核人", o.Note AS "单据摘要", '' AS "地区", '' AS "备注"
                               FROM o JOIN BillTypes t ON t.s_ID = o.BillType_ID JOIN Units u ON u.s_ID = o.Unit_ID
                               LEFT JOIN StorHouses h ON h.s_ID = o.Stor_ID LEFT JOIN Employees e ON e.s_ID = o.Emp_ID
                               LEFT JOIN Departments d ON d.s_ID = o.Dept_ID
                               ORDER BY o.DeliveryDate LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1)
                UNION ALL
                SELECT '合计', '', '', '', '', '', '', COALESCE(SUM(Qty), 0), COALESCE(SUM(TotalMoney), 0), '', '', '', '', '', '', '', '', '' FROM o
                """);
        // 185 barcode-scale rule (USERID); columns 0 and 5 are read by position.
        SQL.put(185, """
                SELECT CalcMode AS "条码计算方法", Flag AS "识别码", CodeDigits AS "商品条码位数",
                       CodeHasFlag AS "商品条码包含识别码", BarcodeLength AS "条码长度",
                       PriceDigits AS "单价数量位数", AmountDigits AS "金额位数",
                       UseSystemRule AS "称重商品按系统规则提取价格"
                FROM ElectronicScales ORDER BY s_ID
                """);
        // 187 warehouse requisitions (pageSize, pageNo, start, end, "", "", kind, 0, department,
        // warehouse, partner, 0, staff, "", "", notes, additional, USERID, search, state), then a total
        // row that the list leaves out.
        SQL.put(187, """
                WITH r AS (
                    SELECT b.s_ID AS "s_id", b.BillSN AS "单据编号", b.BillDate AS "单据日期", COALESCE(e.Emp_Name, '') AS "经手人",
                           COALESCE(h.Stor_Name, '') AS "仓库名称", (SELECT SUM(Qty) FROM BillDetail WHERE Bill_ID = b.s_ID) AS "要货数量",
                           (SELECT SUM(Qty) FROM BillDetail WHERE Bill_ID = b.s_ID) AS "未执行数量", %s AS "单据状态",
                           '未出库' AS "出库情况"
                    FROM BillIndex b LEFT JOIN Employees e ON e.s_ID = b.Emp_ID LEFT JOIN StorHouses h ON h.s_ID = b.Stor_ID
                    WHERE b.IsDel = 0 AND b.BillType_ID = 119 AND b.BillDate BETWEEN ?3 AND ?4
                      AND (COALESCE(?9, 0) = 0 OR b.Dept_ID = ?9) AND (COALESCE(?10, 0) = 0 OR b.Stor_ID = ?10)
                      AND (COALESCE(?13, 0) = 0 OR b.Emp_ID = ?13)
                      AND (COALESCE(?19, '') = '' OR b.BillSN LIKE '%%' || ?19 || '%%' OR e.Emp_Name LIKE '%%' || ?19 || '%%')
                    ORDER BY b.BillDate DESC, b.s_ID DESC LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1)
                SELECT * FROM r
                UNION ALL
                SELECT 0, '合计', '', '', '', COALESCE(SUM("要货数量"), 0), COALESCE(SUM("未执行数量"), 0), '', '' FROM r
                """.formatted(BILL_STATE));
        // 190 may a goods' cost method and type still change (goodsId, cost method, type, USERID): not
        // once it holds stock.
        SQL.put(190, """
                SELECT CASE WHEN s.n > 0 THEN 0 ELSE 1 END AS "成本算法变更", CASE WHEN s.n > 0 THEN 0 ELSE 1 END AS "属性变更"
                FROM (SELECT COUNT(*) AS n FROM StorageInfo WHERE Prod_ID = ?1 AND IsDel = 0 AND Qty <> 0) s
                """);
        // 192 purchases per staff member (pageSize, pageNo, start, end, goods, warehouse, partner, dept,
        // 0, 0, 0, staff, page, bill type names, keyword, USERID), then a total row.
        SQL.put(192, """
                WITH s AS (SELECT l.Emp_ID, COUNT(DISTINCT l.Bill_ID) AS Times, SUM(l.Qty) AS Qty, SUM(l.Money) AS Money
                           FROM BillLines l WHERE l.IsSale = 0 AND l.BillDate BETWEEN ?3 AND ?4
                             AND (COALESCE(?5, 0) <= 0 OR l.Prod_ID = ?5) AND (COALESCE(?6, 0) <= 0 OR l.Stor_ID = ?6)
                             AND (COALESCE(?7, 0) <= 0 OR l.Unit_ID = ?7) AND (COALESCE(?8, 0) <= 0 OR l.Dept_ID = ?8)
                             AND (COALESCE(?12, 0) <= 0 OR l.Emp_ID = ?12)
                           GROUP BY l.Emp_ID)
                SELECT * FROM (SELECT e.Emp_Code AS "职员编码", e.Emp_Name AS "职员名称", s.Times AS "进货次数", s.Qty AS "入库数量",
                                      round(s.Money, 2) AS "入库金额", s.Qty AS "进货数量", round(s.Money / s.Qty, 2) AS "进货均价",
                                      round(s.Money, 2) AS "进货金额", round(s.Money / s.Qty, 2) AS "含税均价", round(s.Money, 2) AS "价税合计",
                                      0 AS "获赠数量", 0 AS "获赠金额", 0 AS "税额", round(s.Money / s.Qty, 2) AS "成本均价",
                                      round(s.Money, 2) AS "成本金额", e.Emp_Code AS "速记码", e.s_ID AS "职员ID"
                               FROM s JOIN Employees e ON e.s_ID = s.Emp_ID
                               WHERE e.Emp_Name LIKE '%' || COALESCE(?15, '') || '%'
                               ORDER BY e.Emp_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1)
                UNION ALL
                SELECT '合计', '', COALESCE(SUM(Times), 0), COALESCE(SUM(Qty), 0), round(COALESCE(SUM(Money), 0), 2), COALESCE(SUM(Qty), 0), '',
                       round(COALESCE(SUM(Money), 0), 2), '', round(COALESCE(SUM(Money), 0), 2), 0, 0, 0, '', round(COALESCE(SUM(Money), 0), 2),
                       '', '' FROM s
                """);
        // 193 a staff member's purchase lines (pageSize, pageNo, start, end, staff, goods, warehouse,
        // dept, 0, 0, partner, 0, 0, bill types, red-ink states, USERID), then a total row.
        SQL.put(193, """
                WITH l AS (SELECT l.*, p.Prod_Code, p.Prod_Name, p.Spec, p.Model, u.Unit_Name, u.Unit_Code, h.Stor_Name, h.Stor_Code,
                                  a.DW_Name, a.Rate, b.Note
                           FROM BillLines l JOIN products p ON p.s_ID = l.Prod_ID JOIN Units u ON u.s_ID = l.Unit_ID
                           JOIN StorHouses h ON h.s_ID = l.Stor_ID JOIN BillIndex b ON b.s_ID = l.Bill_ID
                           LEFT JOIN ProdAddition a ON a.Prod_ID = l.Prod_ID AND a.DW_ID = l.DW_ID
                           WHERE l.IsSale = 0 AND l.BillDate BETWEEN ?3 AND ?4 AND (COALESCE(?5, 0) <= 0 OR l.Emp_ID = ?5)
                             AND (COALESCE(?6, 0) <= 0 OR l.Prod_ID = ?6) AND (COALESCE(?7, 0) <= 0 OR l.Stor_ID = ?7)
                             AND (COALESCE(?8, 0) <= 0 OR l.Dept_ID = ?8) AND (COALESCE(?11, 0) <= 0 OR l.Unit_ID = ?11)
                             AND (COALESCE(?14, '') IN ('', '0', 0) OR instr(',' || ?14 || ',', ',' || l.BillType_ID || ',') > 0))
                SELECT * FROM (SELECT BillDate AS "单据日期", BillSN AS "单据编号", Prod_Code AS "商品编码", Prod_Name AS "商品名称",
                                      DiscountPrice AS "单价", Qty AS "数量", Qty AS "单据数量", round(Money, 2) AS "折后金额",
                                      Unit_Name AS "往来单位名称", Stor_Name AS "仓库名称", '' AS "货位名称", Unit_Code AS "往来单位编码",
                                      DW_Name AS "商品基本单位", Qty AS "单位数量", Rate AS "换算比率", Note AS "单据摘要", '' AS "单据备注",
                                      DW_Name AS "单据单位", Spec AS "商品规格", Model AS "商品型号", '' AS "商品备注", Stor_Code AS "仓库编码"
                               FROM l ORDER BY BillDate, BillSN, Prod_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1)
                UNION ALL
                SELECT '合计', '', '', '', '', COALESCE(SUM(Qty), 0), COALESCE(SUM(Qty), 0), round(COALESCE(SUM(Money), 0), 2), '', '', '',
                       '', '', COALESCE(SUM(Qty), 0), '', '', '', '', '', '', '', '' FROM l
                """);
        // 300 member cards by number, holder or phone (card no, holder, phone, bill date, USERID, bill
        // type), or by number alone as the bill looks its card up (card no, bill type, USERID); empty
        // values match all. s_Syb is the card state (1 in use).
        SQL.put(300, """
                SELECT m.s_ID AS "卡ID", m.s_ID AS "会员卡ID", m.Card_No AS "卡号", m.Card_Name AS "会员卡名称",
                       m.Card_Type AS "卡类型", m.Holder AS "持卡人", m.Sex AS "性别", m.Mobile AS "持卡人手机",
                       m.Birthday AS "生日", m.IssueDate AS "发卡日期", m.ValidDate AS "有效日期", m.Discount AS "通用折扣率",
                       m.Balance AS "储值余额", m.Points AS "有效积分", m.Spent AS "累计消费金额", m.State AS "s_Syb",
                       {STATE} AS "s_SybName", CASE WHEN m.Password <> '' THEN 1 ELSE 0 END AS "是否使用密码",
                       m.Password AS "密码", m.Unit_ID AS "往来单位ID"
                FROM MemberCards m
                WHERE (COALESCE(?1, '') = '' OR m.Card_No = ?1) AND (?5 IS NULL OR m.Holder LIKE '%' || COALESCE(?2, '') || '%'
                  AND m.Mobile LIKE '%' || COALESCE(?3, '') || '%')
                ORDER BY m.Card_No
                """.replace("{STATE}", STATE));
        // 304 member card query (pageIndex, pageSize, partner name, card no, holder, phone, USERID);
        // columns 4-6, 10 (card no) and 11 (name) are read by position.
        SQL.put(304, """
                SELECT m.s_ID AS "卡ID", m.Card_Type AS "会员卡类型", m.ValidDate AS "有效期", m.Discount AS "有效折扣",
                       m.Holder AS "持卡人", m.Mobile AS "持卡人手机", COALESCE(u.Unit_Name, '') AS "往来单位",
                       m.Points AS "有效积分", m.Balance AS "储值余额", m.Times AS "累计消费次数", m.Card_No AS "卡号",
                       m.Card_Name AS "名称", m.Spent AS "累计消费金额", {STATE} AS "状态",
                       CASE WHEN m.Password <> '' THEN 1 ELSE 0 END AS "是否使用密码", m.Password AS "密码"
                FROM MemberCards m LEFT JOIN Units u ON u.s_ID = m.Unit_ID
                WHERE (COALESCE(?3, '') = '' OR u.Unit_Name = ?3) AND m.Card_No LIKE '%' || COALESCE(?4, '') || '%'
                  AND m.Holder LIKE '%' || COALESCE(?5, '') || '%' AND m.Mobile LIKE '%' || COALESCE(?6, '') || '%'
                ORDER BY m.Card_No
                LIMIT ?2 OFFSET (CASE WHEN ?1 <= 1 THEN 0 ELSE (?1 - 1) * ?2 END)
                """.replace("{STATE}", STATE));
        // 305 can this card be used (card no, department or decimal places, USERID): 结果编码 1, or -1
        // with 结果信息. No card number lets the holder or phone decide later.
        SQL.put(305, """
                SELECT CASE WHEN COALESCE(?1, '') = '' OR m.State = 1 THEN 1 ELSE -1 END AS "结果编码",
                       CASE WHEN COALESCE(?1, '') = '' OR m.State = 1 THEN ''
                            WHEN m.s_ID IS NULL THEN '会员卡' || ?1 || '不存在'
                            ELSE '会员卡' || ?1 || '不可使用（' || {STATE} || '）' END AS "结果信息"
                FROM (SELECT ?1 AS no) a LEFT JOIN MemberCards m ON m.Card_No = a.no
                """.replace("{STATE}", STATE));
        // 306 upload a print template (template id or 0, 0 general / 1 custom, bill type, bill type name, name,
        // USERID, template JSON): sID.
        SQL.put(306, """
                INSERT INTO PrintTemplates (sID, iType, BillType_ID, BillTypeName, Name, User_ID, Content)
                VALUES (NULLIF(?1, 0), ?2, ?3, ?4, ?5, ?6, ?7)
                ON CONFLICT (sID) DO UPDATE SET iType = excluded.iType, Name = excluded.Name, User_ID = excluded.User_ID,
                    Content = excluded.Content
                RETURNING sID AS "sID"
                """);
        // 307 uploaded print templates of a bill type (bill type, bill type name, USERID): sID, iType, 报表名称, 报表内容.
        SQL.put(307, """
                SELECT sID AS "sID", iType AS "iType", Name AS "报表名称", Content AS "报表内容" FROM PrintTemplates
                WHERE BillType_ID = ?1 ORDER BY sID
                """);
        // 308 a bill's attachments (bill id, type, 20, 0, USERID); 文件路径 is what GetFileData.api takes.
        SQL.put(308, """
                SELECT FileName AS "附件名称", length(Data) AS "文件大小", '' AS "备注", 'files/' || s_ID || '/' || FileName AS "文件路径"
                FROM BillFiles WHERE Bill_ID = ?1 ORDER BY s_ID LIMIT ?3
                """);
        // 4002 a bill's custom line fields (bill id, type, 1037, USERID), in the order of call 58.
        SQL.put(4002, """
                SELECT s_ID AS "ListID", Note AS "Custom1" FROM BillDetail WHERE Bill_ID = ?1 ORDER BY s_ID
                """);
        // 9996 a remote print job (bill type, bill id, style, USERID): the job id the app then sends the print server.
        SQL.put(9996, """
                INSERT INTO PrintJobs (BillType_ID, Bill_ID, Style_ID, User_ID) VALUES (?1, ?2, ?3, ?4)
                RETURNING s_ID AS "打印ID"
                """);
    }

    /** The SQL of a call number, or null when the stand-in does not serve it. */
    static String sql(int call) {
        return SQL.get(call);
    }

    /** The call numbers served. */
    static Map<Integer, String> all() {
        return Collections.unmodifiableMap(SQL);
    }

    /**
     * Runs one statement with the positional arguments bound to ?1..?n (missing ones as NULL) and
     * returns the SqlDataResponse JSON: D_Fields as [label, type] pairs, every cell a string.
     */
    static JsonObject run(Connection db, String sql, List<Object> args) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            int n = ps.getParameterMetaData().getParameterCount();
            for (int i = 1; i <= n; i++) {
                ps.setObject(i, i <= args.size() ? args.get(i - 1) : null);
            }
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                int cols = md.getColumnCount();
                JsonArray fields = new JsonArray();
                for (int c = 1; c <= cols; c++) {
                    JsonArray field = new JsonArray();
                    field.add(md.getColumnLabel(c));
                    field.add(typeName(md, c));
                    fields.add(field);
                }
                JsonArray data = new JsonArray();
                while (rs.next()) {
                    JsonArray row = new JsonArray();
                    for (int c = 1; c <= cols; c++) {
                        String v = rs.getString(c);
                        row.add(v == null ? "" : v);
                    }
                    data.add(row);
                }
                JsonObject answer = ErpServer.ok("");
                answer.add("D_Fields", fields);
                answer.add("D_Data", data);
                return answer;
            }
        }
    }

    /** "int" for integer columns (the offline download makes them INTEGER), else numeric or text. */
    private static String typeName(ResultSetMetaData md, int c) {
        String t;
        try {
            t = md.getColumnTypeName(c);
        } catch (SQLException e) {
            t = null;
        }
        t = t == null ? "" : t.toLowerCase(Locale.ROOT);
        if (t.contains("int")) return "int";
        if (t.contains("real") || t.contains("floa") || t.contains("doub") || t.contains("num") || t.contains("dec")) {
            return "numeric";
        }
        return "text";
    }

    /** No rows, only the named columns (a download table the stand-in keeps no data for). */
    private static String none(String... columns) {
        return "SELECT " + String.join(", ", java.util.Arrays.stream(columns).map(c -> "NULL AS \"" + c + "\"").toList()) + " WHERE 0";
    }

    /**
     * The offline download (utils/DbDownloadTask, server.md Appendix B): one call per table, whose
     * column labels become the offline table's columns (the offline SQL in res/values reads them).
     * Full tables take (1000, pageIndex, USERID); incremental ones (1000, pageIndex, lastEditTime,
     * USERID) and answer the rows edited after lastEditTime, deleted ones flagged by IsDel.
     */
    static {
        String page = " LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1";
        String prices = "a.Price1 AS \"预设售价1\", a.Price2 AS \"预设售价2\", a.Price3 AS \"预设售价3\", 0 AS \"预设售价4\", "
                + "0 AS \"预设售价5\", 0 AS \"预设售价6\", 0 AS \"预设售价7\", 0 AS \"预设售价8\", 0 AS \"预设售价9\", "
                + "0 AS \"预设售价10\", a.RetailPrice AS \"零售价\", a.LastBuyPrice AS \"最近进价\", a.RetailPrice AS \"最近售价\", "
                + "a.LastBuyPrice AS \"最近折后进价\", a.LastBuyPrice AS \"最近含税进价\", a.MinPrice AS \"最低售价\", 0 AS \"会员价\"";
        SQL.put(5000, """
                SELECT u.s_ID AS "s_ID", u.UserName AS "用户名", u.Password AS "密码", e.s_ID AS "职员ID",
                       e.Emp_Name AS "职员名称", o.s_ID AS "机构ID", o.Org_Name AS "机构名称", o.IsStop AS "机构停用标识",
                       o.MultiCurrency AS "多币种管理", d.s_ID AS "部门ID", d.Dept_Name AS "部门名称",
                       o.BranchEnabled AS "启用分支机构", u.IsStop AS "停用", u.editTime AS "editTime", u.IsDel AS "IsDel"
                FROM UserList u LEFT JOIN Employees e ON e.s_ID = u.Emp_ID LEFT JOIN Departments d ON d.s_ID = e.Dept_ID
                LEFT JOIN Organizations o ON o.s_ID = u.Org_ID WHERE u.editTime > ?3 ORDER BY u.s_ID""" + page);
        // 5001 the user's rights: goods and order rights (单据类型ID -1, call 81) and per bill type (call 95).
        SQL.put(5001, """
                SELECT * FROM (SELECT User_ID AS "User_ID", -1 AS "单据类型ID", PowerName AS "权限项", PowerValue AS "权限", 0 AS "值"
                               FROM UserPower WHERE User_ID = ?3
                               UNION ALL SELECT User_ID, BillType_ID, ItemName, PowerValue, NumValue FROM OrderTypePower WHERE User_ID = ?3)
                """ + page);
        SQL.put(5002, """
                SELECT m.QXCode AS "QXCode", m.QXName AS "QXName", COALESCE(um.QXValue, 0) AS "QXValue", ?3 AS "User_ID"
                FROM Modules m LEFT JOIN UserModule um ON um.QXCode = m.QXCode AND um.User_ID = ?3 ORDER BY m.s_ID""" + page);
        SQL.put(5003, """
                SELECT s_ID AS "s_ID", Prod_Code AS "编码", Prod_Name AS "名称", Spec AS "规格", Model AS "型号", Origin AS "产地",
                       Class_ID AS "类别ID", ShelfLife AS "保质期", SN_Syb AS "序列号管理", Pinyin AS "助记码", IsStop AS "停用",
                       CASE CostMethod WHEN 1 THEN '先进先出' ELSE '加权平均' END AS "成本算法", 0 AS "进项税率", 0 AS "销项税率",
                       editTime AS "editTime", IsDel AS "IsDel"
                FROM products WHERE editTime > ?3 ORDER BY s_ID""" + page);
        SQL.put(5004, """
                SELECT a.Prod_ID AS "Prod_ID", a.DW_ID AS "dwid", a.DW_Name AS "单位", a.Rate AS "换算率", a.IsBase AS "基本单位",
                       a.Barcode AS "条码", %s, a.editTime AS "editTime", a.IsDel AS "IsDel"
                FROM ProdAddition a WHERE a.editTime > ?3 ORDER BY a.Prod_ID, a.DW_ID""".formatted(prices) + page);
        SQL.put(5005, """
                SELECT s_ID AS "s_ID", Unit_Code AS "编码", Unit_Name AS "名称", Unit_Type AS "类型ID", Contact AS "联系人", Tel AS "电话",
                       Mobile AS "手机", CASE WHEN ShAddress <> '' THEN ShAddress ELSE Address END AS "地址", Class_ID AS "类别ID",
                       Pinyin AS "助记码", PriceRate AS "售价等级", OutRatio AS "售价比率", InPriceRate AS "进价等级",
                       InRatio AS "进价比率", Receivable AS "应收余额", Payable AS "应付余额", IsStop AS "停用",
                       editTime AS "editTime", IsDel AS "IsDel"
                FROM Units WHERE editTime > ?3 ORDER BY s_ID""" + page);
        SQL.put(5006, """
                SELECT s_ID AS "Unit_ID", ShContact AS "联系人", ShAddress AS "地址", ShTel AS "电话", ShMobile AS "手机"
                FROM Units WHERE ShAddress <> '' AND IsDel = 0 ORDER BY s_ID""" + page);
        SQL.put(5007, """
                SELECT s_ID AS "s_ID", Emp_Code AS "编码", Emp_Name AS "职员名称", Dept_ID AS "部门ID", Tel AS "电话",
                       Org_ID AS "机构ID", IsStop AS "停用", editTime AS "editTime", IsDel AS "IsDel"
                FROM Employees WHERE editTime > ?3 ORDER BY s_ID""" + page);
        SQL.put(5008, """
                SELECT s_ID AS "s_ID", Dept_Code AS "编码", Dept_Name AS "部门名称", Parent_ID AS "上级ID", 0 AS "进价等级",
                       0 AS "售价等级", IsStop AS "停用", editTime AS "editTime", IsDel AS "IsDel"
                FROM Departments WHERE editTime > ?3 ORDER BY s_ID""" + page);
        SQL.put(5009, """
                SELECT s_ID AS "s_ID", Stor_Code AS "编码", Stor_Name AS "名称", Org_ID AS "机构ID", IsStop AS "停用",
                       editTime AS "editTime", IsDel AS "IsDel"
                FROM StorHouses WHERE editTime > ?3 ORDER BY s_ID""" + page);
        SQL.put(5010, """
                SELECT s_ID AS "s_ID", BillType_ID AS "BillType_ID", Content AS "内容", Value AS "值"
                FROM SystemInformation ORDER BY s_ID""" + page);
        SQL.put(5011, "SELECT s_ID AS \"序号\", Name AS \"名称\", Digits AS \"小数位数\" FROM SystemDecimal ORDER BY s_ID" + page);
        // 5013-5017 the user's grants of warehouses, partners, departments, goods, accounts: none kept (all allowed).
        SQL.put(5013, none("User_ID", "Stor_ID"));
        SQL.put(5014, none("User_ID", "Unit_ID"));
        SQL.put(5015, none("User_ID", "Dept_ID"));
        SQL.put(5016, none("User_ID", "Prod_ID"));
        SQL.put(5017, none("User_ID", "Act_ID"));
        // 5018 receipt and 5019 payment accounts: the cash and bank accounts.
        String accounts = """
                SELECT s_ID AS "s_ID", Act_Code AS "编码", Act_Name AS "名称", Kind AS "类型", Balance AS "余额", IsStop AS "停用",
                       editTime AS "editTime", IsDel AS "IsDel"
                FROM CashBank WHERE editTime > ?3 ORDER BY s_ID""" + page;
        SQL.put(5018, accounts);
        SQL.put(5019, accounts);
        // 5020 member cards; their edits are not tracked, so all count as edited at the seed time.
        SQL.put(5020, """
                SELECT s_ID AS "s_ID", s_ID AS "卡ID", Card_No AS "卡号", Card_Name AS "名称", Card_Type AS "CardType_ID",
                       Holder AS "持卡人", Mobile AS "手机", Discount AS "折扣", Points AS "积分", Balance AS "储值余额",
                       State AS "状态", Password AS "密码", Unit_ID AS "Unit_ID", 1700000000 AS "editTime", 0 AS "IsDel"
                FROM MemberCards WHERE 1700000000 > ?3 ORDER BY s_ID""" + page);
        SQL.put(5021, none("CardType_ID", "积分比例"));
        SQL.put(5022, none("CardType_ID", "折扣"));
        // 5023-5026 special-price promotions: none.
        SQL.put(5023, none("s_ID", "开始日期", "结束日期", "星期", "适用对象", "editTime", "IsDel"));
        SQL.put(5024, none("s_ID", "Prom_ID", "Prod_ID", "dwid", "特价", "折扣", "editTime", "IsDel"));
        SQL.put(5025, none("Prom_ID", "Unit_ID", "editTime", "IsDel"));
        SQL.put(5026, none("Prom_ID", "Stor_ID", "editTime", "IsDel"));
        // 5027 the price system (pageIndex from 0, USERID).
        SQL.put(5027, """
                SELECT Code AS "Code", ParentCode AS "ParentCode", Name AS "Name", Value AS "Value", OrderNo AS "OrderNo",
                       0 AS "PriceMode"
                FROM SetPriceSystem ORDER BY s_ID LIMIT 1000 OFFSET ?1 * 1000""");
        SQL.put(5028, none("Prod_ID", "dwid", "Stor_ID", "预设售价1", "预设售价2", "预设售价3", "预设售价4", "预设售价5",
                "预设售价6", "预设售价7", "预设售价8", "预设售价9", "预设售价10", "零售价", "最近进价", "最近售价"));
        SQL.put(5029, none("s_ID", "Unit_ID", "Prod_ID", "dwid", "PriceMode", "单价", "折扣", "税率", "editTime", "IsDel"));
        SQL.put(5030, none("s_ID", "Stor_ID", "Prod_ID", "dwid", "PriceMode", "单价", "折扣", "税率", "editTime", "IsDel"));
        SQL.put(5031, """
                SELECT s_ID AS "s_ID", StorageSer_ID AS "StorageSer_ID", Stor_ID AS "Stor_ID", Prod_ID AS "Prod_ID", 0 AS "Ss_ID",
                       Batch_No AS "批号", Qty AS "Qty", CostPrice AS "CostPrice", editTime AS "editTime", IsDel AS "IsDel"
                FROM StorageInfo WHERE editTime > ?3 ORDER BY s_ID""" + page);
        SQL.put(5032, none("s_ID", "Unit_ID", "Prod_ID", "dwid", "单价", "折扣", "税率", "开始日期", "结束日期", "editTime", "IsDel"));
        // 5033-5036 trays and serial numbers: none.
        SQL.put(5033, none("s_ID", "Stor_ID", "Tray_ID", "editTime", "IsDel"));
        SQL.put(5034, none("s_ID", "Prod_ID", "Stor_ID", "Tray_ID", "editTime", "IsDel"));
        SQL.put(5035, none("s_ID", "Prod_ID", "Stor_ID", "序列号", "editTime", "IsDel"));
        SQL.put(5036, none("s_ID", "编码", "名称", "editTime", "IsDel"));
        SQL.put(5037, none("User_ID", "Cost_ID"));
        SQL.put(5038, none("User_ID", "Emp_ID"));
        // 5039 retail settings (pageIndex, USERID): POS_LSXX_24 the retail price level, POS_LSXX_27 warehouse prices off.
        SQL.put(5039, "SELECT column1 AS \"Code\", column2 AS \"Value\" FROM (VALUES ('POS_LSXX_24', 21), ('POS_LSXX_27', 0)) WHERE ?1 <= 1");
        SQL.put(5040, none("s_ID", "名称", "editTime", "IsDel"));
    }

    /**
     * The posted lines of bills of type ?%1$d between dates ?%2$d and ?%3$d, number like ?%4$d, and %5$s,
     * as the import lists read them: the bill, its partner and branches, the goods line and its goods.
     */
    private static final String IMPORT_LINES = """
            SELECT b.s_ID AS "单据ID", b.s_ID AS "订单单据ID", d.s_ID AS "明细ID", d.s_ID AS "订单明细ID", d.s_ID AS "调单明细ID",
                   b.BillType_ID AS "调单类型", b.BillSN AS "单据编号", b.BillSN AS "源单据编号", b.BillDate AS "单据日期",
                   t.BillName AS "单据类型", '已过账' AS "单据状态", '' AS "审核状态", b.Unit_ID AS "往来单位ID",
                   COALESCE(u.Unit_Name, '') AS "往来单位名称", COALESCE(e.Emp_Name, '') AS "经手人名称", g.s_ID AS "机构ID",
                   g.Org_Code AS "机构编码", g.Org_Name AS "机构名称", COALESCE(o.Org_Code, '') AS "往来机构编码",
                   COALESCE(o.Org_Name, '') AS "往来机构名称", p.s_ID AS "商品ID", p.Prod_Code AS "商品编码", p.Prod_Name AS "商品名称",
                   p.Spec AS "商品规格", p.Model AS "商品型号", p.Origin AS "商品产地", a.Barcode AS "商品条码", p.ShelfLife AS "保质期", '天' AS "保质期单位",
                   p.SN_Syb AS "SN_Syb", 0 AS "序列号管理方式", '移动加权平均' AS "成本算法", d.Unit_ID AS "单位ID", a.DW_Name AS "单位",
                   a.DW_Name AS "单位名称", a.Rate AS "换算率", d.Qty AS "数量", d.Qty AS "确认数量", 0 AS "到货数量", d.Price AS "单价",
                   d.DiscountPrice AS "折后单价", d.DiscountPrice AS "含税单价", 0 AS "税率", d.Money AS "金额", d.Money AS "折后金额",
                   d.Money AS "含税金额", d.CostPrice AS "成本价", d.CostPrice AS "成本价格", d.Stor_ID AS "明细仓库ID",
                   h.Stor_Name AS "明细仓库名称", d.Stor_ID AS "仓库ID", h.Stor_Name AS "仓库名称", 0 AS "赠品", 0 AS "不允许赠送",
                   d.Note AS "notes", d.Note AS "商品备注", b.Note AS "摘要", '' AS "附加说明", b.s_ID AS "Bill_ID", d.s_ID AS "List_ID"
            FROM BillIndex b JOIN BillDetail d ON d.Bill_ID = b.s_ID JOIN BillTypes t ON t.s_ID = b.BillType_ID
            JOIN products p ON p.s_ID = d.Prod_ID LEFT JOIN ProdAddition a ON a.Prod_ID = d.Prod_ID AND a.DW_ID = d.Unit_ID
            LEFT JOIN StorHouses h ON h.s_ID = d.Stor_ID LEFT JOIN Units u ON u.s_ID = b.Unit_ID
            LEFT JOIN Employees e ON e.s_ID = b.Emp_ID JOIN Organizations g ON g.s_ID = b.Org_ID
            LEFT JOIN Organizations o ON o.s_ID = b.ToOrg_ID
            WHERE b.IsPost = 1 AND b.IsDel = 0 AND b.BillType_ID = ?%1$d AND b.BillDate BETWEEN ?%2$d AND ?%3$d
              AND b.BillSN LIKE '%%' || COALESCE(?%4$d, '') || '%%' AND %5$s
            ORDER BY b.BillDate, b.s_ID, d.s_ID LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
            """;

    /** The calls of the bill screen's pages, pickers and checks (BillActivity, its goods and account pages). */
    static {
        // 75 accounts (type, 1 for payments else 0, partner or department, USERID): balance in 金额.
        SQL.put(75, """
                SELECT s_ID AS "账户ID", Act_Code AS "账户编码", Act_Name AS "账户名称", Balance AS "金额", 1 AS "允许多账户支付"
                FROM CashBank WHERE IsDel = 0 ORDER BY Act_Code
                """);
        // 126 cost subjects of the expense bills (pageSize, pageNo, -1, USERID).
        SQL.put(126, """
                SELECT s_ID AS "账户ID", Subj_Code AS "账户编码", Subj_Name AS "账户名称" FROM CostSubjects
                WHERE IsDel = 0 ORDER BY Subj_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
                """);
        // 65 units of a goods (goods, partner, store, 1, 1, USERID, type, in/out, batch, date, cost, serial id):
        // columns 2-5 are shown, DWID, 条码, 单位名称 and 换算率 taken.
        SQL.put(65, """
                SELECT DW_ID AS "DWID", Prod_ID AS "商品ID", CASE WHEN IsBase = 1 THEN '基本单位' ELSE '辅助单位' END AS "单位类型",
                       Barcode AS "条码", DW_Name AS "单位名称", Rate AS "换算率"
                FROM ProdAddition WHERE Prod_ID = ?1 AND IsDel = 0 ORDER BY IsBase DESC, Rate
                """);
        // 66 the prices of a goods' unit (goods, unit, USERID, partner), from column 2 on: the last
        // purchase prices, preset prices 1-10, retail, last purchase and sale (to the partner), lowest,
        // member and the partner's lowest price.
        SQL.put(66, """
                SELECT a.Prod_ID AS "商品ID", a.DW_ID AS "单位ID", a.LastBuyPrice AS "最近折后进价", a.LastBuyPrice AS "最近含税进价",
                       a.Price1 AS "预设售价1", a.Price2 AS "预设售价2", a.Price3 AS "预设售价3", 0 AS "预设售价4", 0 AS "预设售价5",
                       0 AS "预设售价6", 0 AS "预设售价7", 0 AS "预设售价8", 0 AS "预设售价9", 0 AS "预设售价10",
                       a.RetailPrice AS "零售价", a.LastBuyPrice AS "最近进价",
                       COALESCE((SELECT d.DiscountPrice FROM BillDetail d JOIN BillIndex b ON b.s_ID = d.Bill_ID
                                 WHERE b.BillType_ID = 1 AND b.Unit_ID = ?4 AND d.Prod_ID = a.Prod_ID AND d.Unit_ID = a.DW_ID
                                 ORDER BY b.BillDate DESC, b.s_ID DESC LIMIT 1), a.RetailPrice) AS "最近售价",
                       a.MinPrice AS "最低售价", a.Price3 AS "会员价", a.MinPrice AS "客户最低售价"
                FROM ProdAddition a WHERE a.Prod_ID = ?1 AND a.DW_ID = ?2
                """);
        // 90 batches of a goods in a store (goods, store, date, USERID, pageSize, pageNo, unit), in that unit.
        SQL.put(90, """
                SELECT s.Batch_No AS "批号", '' AS "出厂日期", '' AS "保质期截止日期", p.ShelfLife AS "有效天数", '' AS "货位名称",
                       SUM(s.Qty) / COALESCE(a.Rate, 1) AS "可用数量", SUM(s.Qty) / COALESCE(a.Rate, 1) AS "实际数量",
                       s.CostPrice * COALESCE(a.Rate, 1) AS "成本单价", s.Stor_ID AS "仓库ID", h.Stor_Name AS "仓库名称"
                FROM StorageInfo s JOIN products p ON p.s_ID = s.Prod_ID JOIN StorHouses h ON h.s_ID = s.Stor_ID
                LEFT JOIN ProdAddition a ON a.Prod_ID = s.Prod_ID AND a.DW_ID = ?7
                WHERE s.IsDel = 0 AND s.Prod_ID = ?1 AND (COALESCE(?2, 0) <= 0 OR s.Stor_ID = ?2)
                GROUP BY s.Stor_ID, s.Batch_No HAVING SUM(s.Qty) > 0 ORDER BY s.Batch_No
                LIMIT ?5 OFFSET (max(?6, 1) - 1) * ?5
                """);
        // 98 approvers of a bill type (pageSize, pageNo, type, USERID, keyword): columns 1 and 2 are shown.
        SQL.put(98, """
                SELECT e.s_ID AS "职员ID", e.Emp_Code AS "职员编码", e.Emp_Name AS "职员名称" FROM Employees e
                WHERE e.IsDel = 0 AND e.IsStop = 0 AND e.Emp_Name LIKE '%' || COALESCE(?5, '') || '%'
                ORDER BY e.s_ID LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
                """);
        // 107 delivery addresses of a partner (pageSize, pageNo, partner, member card id).
        SQL.put(107, """
                SELECT ShContact AS "联系人", ShAddress AS "地址", ShMobile AS "手机", ShTel AS "联系电话" FROM Units
                WHERE s_ID = ?3 AND ShAddress <> ''
                UNION ALL SELECT Contact, Address, Mobile, Tel FROM Units WHERE s_ID = ?3 AND Address <> ''
                LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
                """);
        // 110 serial numbers in stock (store, serial id, goods, pageSize, pageNo, USERID, order, type).
        SQL.put(110, """
                SELECT SerialNo AS "序列号", s_ID AS "序列号ID" FROM SerialNumbers
                WHERE Prod_ID = ?3 AND InStock = 1 AND (COALESCE(?1, 0) <= 0 OR Stor_ID = ?1)
                ORDER BY SerialNo LIMIT ?4 OFFSET (max(?5, 1) - 1) * ?4
                """);
        // 113 trays of a store (pageSize, pageNo, store, goods, keyword, include stopped, 1, USERID): the
        // goods' own tray first, marked isTop.
        SQL.put(113, """
                SELECT s_ID AS "编号", Tray_Code AS "编码", Tray_Name AS "名称", s_ID AS "货位ID", Tray_Name AS "货位名称",
                       Prod_ID = ?4 AS "isTop"
                FROM Trays WHERE (COALESCE(?3, 0) <= 0 OR Stor_ID = ?3) AND Tray_Name LIKE '%' || COALESCE(?5, '') || '%'
                ORDER BY Prod_ID = ?4 DESC, Tray_Code LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
                """);
        // 141 a line's price in the line editor (type, goods, partner, unit, store, ...): as 94 with the cost.
        SQL.put(141, SQL.get(94).replace("AS \"成本价\",", "AS \"成本价\", a.LastBuyPrice AS \"成本单价\","));
        // 164 the stock a branch bill's line may take (goods, unit, store, tray, batch, ..., USERID), in its unit.
        SQL.put(164, """
                SELECT COALESCE(SUM(s.Qty), 0) / COALESCE((SELECT Rate FROM ProdAddition WHERE Prod_ID = ?1 AND DW_ID = ?2), 1) AS "可用数量"
                FROM StorageInfo s WHERE s.IsDel = 0 AND s.Prod_ID = ?1 AND (COALESCE(?3, 0) <= 0 OR s.Stor_ID = ?3)
                """);
        // 182 business types (pageSize, pageNo, keyword, 22, 1, USERID): s_id and 名称.
        SQL.put(182, """
                SELECT s_ID AS "s_id", Name AS "名称" FROM BussTypes WHERE Name LIKE '%' || COALESCE(?3, '') || '%'
                ORDER BY s_ID LIMIT ?1 OFFSET (max(?2, 1) - 1) * ?1
                """);
        // 186 a line's retail price (as 94, for lines sold at the retail price without a member card).
        SQL.put(186, SQL.get(94).replaceFirst("(?s)SELECT CASE .*? END AS \"单价\"", "SELECT a.RetailPrice AS \"单价\""));
        // 303 the points a member card earns (type, card, amount, points money, goods, USERID): one a yuan.
        SQL.put(303, """
                SELECT CASE WHEN m.State = 1 THEN CAST(max(?3 - COALESCE(?4, 0), 0) AS INTEGER) ELSE 0 END AS "积分"
                FROM (SELECT 1) LEFT JOIN MemberCards m ON m.Card_No = ?2
                """);
        // 157 branch bills' lines to import (pageSize, pageNo, source type, type, start, end, bill no, "",
        // branch, notes, additional, USERID); 170-172 the lines of goods bills to import (pageSize, pageNo,
        // start, end, bill no, partner, store, "", "", staff, ..., source type at ?13 for 170, ?12 else).
        SQL.put(157, IMPORT_LINES.formatted(3, 5, 6, 7, "(COALESCE(?9, 0) IN (0, '') OR ?9 IN (b.Org_ID, b.ToOrg_ID))"));
        SQL.put(170, IMPORT_LINES.formatted(13, 3, 4, 5, "(COALESCE(?6, 0) <= 0 OR b.Unit_ID = ?6)"));
        SQL.put(171, IMPORT_LINES.formatted(12, 3, 4, 5, "(COALESCE(?6, 0) <= 0 OR b.Unit_ID = ?6)"));
        SQL.put(172, SQL.get(171));
    }
}
