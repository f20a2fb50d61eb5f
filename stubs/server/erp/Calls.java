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

    static {
        // 0 warning counts (USERID, date, days without trading): 预警项目, 数量; the app renames the
        // stock warnings to its tile names. A bill unpaid 30 days after its date is overdue.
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
                """);
        SQL.put(1, STOCK_LIMIT.formatted("UpperQty", ">", "库存上限"));
        SQL.put(2, STOCK_LIMIT.formatted("LowerQty", "<", "库存下限"));
        SQL.put(3, OVERDUE.formatted(0, "供应商", "付"));
        SQL.put(4, OVERDUE.formatted(1, "客户", "收"));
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
        SQL.put(21, DAY_BILLS.formatted(1));
        SQL.put(22, DAY_BILLS.formatted(0));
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
        // 42 goods rankings (top, date, USERID): per period (今日, 本月) and mode, the top goods.
        // The last column is the profit for the profit mode, else the amount.
        SQL.put(42, """
                WITH per(Period, Since) AS (VALUES ('今日', ?2), ('本月', date(?2, 'start of month'))),
                     m(Mode, Ord) AS (VALUES ('销量最多', 1), ('金额最大', 2), ('毛利最大', 3)),
                     g AS (SELECT per.Period, l.Prod_ID, SUM(l.Qty) AS Qty, SUM(l.Money) AS Money, SUM(l.Money - l.Cost) AS Profit
                           FROM per JOIN BillLines l ON l.IsSale = 1 AND l.BillDate BETWEEN per.Since AND ?2
                           GROUP BY per.Period, l.Prod_ID),
                     k AS (SELECT g.*, m.Mode, m.Ord, ROW_NUMBER() OVER (PARTITION BY g.Period, m.Mode
                               ORDER BY CASE m.Ord WHEN 1 THEN g.Qty WHEN 2 THEN g.Money ELSE g.Profit END DESC, g.Prod_ID) AS n
                           FROM g, m)
                SELECT k.Period AS "查询模式", k.Mode AS "排行模式", p.Prod_Code AS "商品编号", p.Prod_Name AS "商品名称",
                       round(k.Qty, 2) AS "数量", round(CASE k.Ord WHEN 3 THEN k.Profit ELSE k.Money END, 2) AS "金额"
                FROM k JOIN products p ON p.s_ID = k.Prod_ID
                WHERE k.n <= ?1 ORDER BY k.Period = '本月', k.Ord, k.n
                """);
        // 44 staff rankings (top, date, USERID): sales and receipts per staff, per period.
        SQL.put(44, """
                WITH per(Period, Since) AS (VALUES ('今日', ?2), ('本月', date(?2, 'start of month'))),
                     v AS (SELECT per.Period, '销售金额最大' AS Mode, 1 AS Ord, l.Emp_ID, SUM(l.Qty) AS Qty, SUM(l.Money) AS Amt
                           FROM per JOIN BillLines l ON l.IsSale = 1 AND l.BillDate BETWEEN per.Since AND ?2
                           GROUP BY per.Period, l.Emp_ID
                           UNION ALL
                           SELECT per.Period, '回款金额最大', 2, b.Emp_ID, 0, SUM(y.PayMoney)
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
        // 51 this year's gross profit by month (USERID): month, year, profit (read by position).
        SQL.put(51, """
                SELECT CAST(strftime('%m', BillDate) AS INTEGER) AS "月份", strftime('%Y', BillDate) AS "年份",
                       round(SUM(Money - Cost), 2) AS "毛利"
                FROM BillLines WHERE IsSale = 1 AND strftime('%Y', BillDate) = strftime('%Y', 'now', 'localtime')
                GROUP BY 1 ORDER BY 1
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
        // 62 warehouses (keyword, ..., USERID, pageSize, pageNo from 0, ...): 仓库ID, 名称.
        SQL.put(62, """
                SELECT s_ID AS "仓库ID", Stor_Code AS "编号", Stor_Name AS "名称" FROM StorHouses
                WHERE IsDel = 0 AND IsStop = 0 AND Stor_Name LIKE '%' || COALESCE(?1, '') || '%'
                ORDER BY s_ID LIMIT ?6 OFFSET (max(?7, 1) - 1) * ?6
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
        // 78 decimal places (USERID): rows read by position, at least six.
        SQL.put(78, """
                SELECT Name AS "名称", Digits AS "小数位数" FROM SystemDecimal ORDER BY s_ID
                """);
        // 81 order and goods rights (USERID): 权限项, 权限.
        SQL.put(81, """
                SELECT p.PowerName AS "权限项", COALESCE(up.PowerValue, 0) AS "权限"
                FROM PowerItems p
                LEFT JOIN UserPower up ON up.PowerName = p.PowerName AND up.User_ID = ?1
                ORDER BY p.s_ID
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
                  AND (COALESCE(?13, '') = '' OR instr(',' || ?13 || ',', ',' || l.Org_ID || ',') > 0)
                  AND (COALESCE(?14, '') = '' OR instr(',' || ?14 || ',', ',' || l.BillType_ID || ',') > 0)
                ORDER BY l.BillDate, l.BillSN, l.Prod_ID LIMIT ?9 OFFSET (max(?10, 1) - 1) * ?9
                """);
        // 95 rights for one bill type (typeId, USERID): 权限项, 权限, 值.
        SQL.put(95, """
                SELECT i.ItemName AS "权限项", COALESCE(p.PowerValue, 0) AS "权限", COALESCE(p.NumValue, 0) AS "值"
                FROM OrderTypeItems i
                LEFT JOIN OrderTypePower p ON p.ItemName = i.ItemName AND p.BillType_ID = ?1 AND p.User_ID = ?2
                ORDER BY i.s_ID
                """);
        // 97 system settings (USERID, typeId): 内容, 值; rows for the type come after the general ones.
        SQL.put(97, """
                SELECT Content AS "内容", Value AS "值" FROM SystemInformation
                WHERE BillType_ID IN (0, ?2) ORDER BY BillType_ID, s_ID
                """);
        // 99 saved bill defaults (handin, depart, customer, purchase, outstore, instore, payaccount,
        // inaccount ids, -1 when unset; USERID): always eight rows in that order, ID empty when unset.
        SQL.put(99, """
                SELECT 1 AS "序号", 'handin' AS "项目", e.s_ID AS "ID", e.Emp_Code AS "编码", e.Emp_Name AS "名称",
                       '' AS "地址", e.Tel AS "电话"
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
        // 179 price field captions (USERID): FieldIniCaption, FieldCaption.
        SQL.put(179, """
                SELECT FieldIniCaption AS "FieldIniCaption", FieldCaption AS "FieldCaption", OrderNo AS "序号"
                FROM PriceFieldMap ORDER BY OrderNo
                """);
        // 185 barcode-scale rule (USERID); columns 0 and 5 are read by position.
        SQL.put(185, """
                SELECT CalcMode AS "条码计算方法", Flag AS "识别码", CodeDigits AS "商品条码位数",
                       CodeHasFlag AS "商品条码包含识别码", BarcodeLength AS "条码长度",
                       PriceDigits AS "单价数量位数", AmountDigits AS "金额位数",
                       UseSystemRule AS "称重商品按系统规则提取价格"
                FROM ElectronicScales ORDER BY s_ID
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
}
