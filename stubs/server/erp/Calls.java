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

    static {
        // 0 warning counts (USERID, date, days overdue): 预警项目, 数量; the app renames the stock
        // warnings to its tile names. Receivables, payables and orders are not kept here.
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
                """);
        // 60 goods picker (keyword, 0, category, 1, USERID, pageSize, pageNo, include stopped):
        // one row per goods in its base unit, with the warehouse that holds most of its stock.
        SQL.put(60, """
                SELECT p.s_ID AS "商品ID", p.Prod_Code AS "编码", p.Prod_Name AS "名称", p.Spec AS "规格",
                       a.DW_Name AS "单位", a.DW_ID AS "单位ID", a.DW_Name AS "单位名称", a.Rate AS "换算率",
                       p.Prod_Code AS "商品编码", a.Barcode AS "条码", p.Model AS "型号", p.Origin AS "产地",
                       p.ShelfLife AS "保质期", p.SN_Syb AS "序列号管理",
                       COALESCE(s.Stor_ID, 0) AS "仓库ID", COALESCE(h.Stor_Name, '') AS "仓库名称"
                FROM products p JOIN ProdAddition a ON a.Prod_ID = p.s_ID AND a.IsBase = 1 AND a.IsDel = 0
                LEFT JOIN (SELECT Prod_ID, Stor_ID, ROW_NUMBER() OVER (PARTITION BY Prod_ID ORDER BY SUM(Qty) DESC) AS n
                           FROM StorageInfo WHERE IsDel = 0 GROUP BY Prod_ID, Stor_ID) s ON s.Prod_ID = p.s_ID AND s.n = 1
                LEFT JOIN StorHouses h ON h.s_ID = s.Stor_ID
                WHERE p.IsDel = 0 AND (?8 = 1 OR p.IsStop = 0) AND (COALESCE(?3, 0) = 0 OR p.Class_ID = ?3)
                  AND (p.Prod_Name LIKE '%' || COALESCE(?1, '') || '%' OR p.Prod_Code LIKE '%' || COALESCE(?1, '') || '%'
                       OR a.Barcode LIKE '%' || COALESCE(?1, '') || '%')
                ORDER BY p.s_ID
                LIMIT ?6 OFFSET (CASE WHEN ?7 <= 1 THEN 0 ELSE (?7 - 1) * ?6 END)
                """);
        // 61 partner picker (keyword, type 3 customers / 4 suppliers / 0 all, filter, parent, refresh,
        // USERID, pageSize, pageNo, include stopped, 0); columns 1-7 are read by position.
        SQL.put(61, """
                SELECT s_ID AS "往来单位ID", Unit_Name AS "名称", Contact AS "联系人", Tel AS "电话",
                       Unit_Code AS "编码", Address AS "联系人地址",
                       CASE Unit_Type WHEN 1 THEN '客户' WHEN 2 THEN '供应商' ELSE '客户/供应商' END AS "类型",
                       Tel AS "手机", Address AS "地址", PriceRate AS "价格等级"
                FROM Units
                WHERE IsDel = 0 AND (?9 = 1 OR IsStop = 0)
                  AND (?2 = 0 OR (?2 = 3 AND Unit_Type IN (0, 1)) OR (?2 = 4 AND Unit_Type IN (0, 2)))
                  AND (Unit_Name LIKE '%' || COALESCE(?1, '') || '%' OR Unit_Code LIKE '%' || COALESCE(?1, '') || '%')
                ORDER BY s_ID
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
        // 140 price-tracking options under a code (pageSize, pageNo, keyword, code, USERID).
        SQL.put(140, """
                SELECT Name AS "权限名称", Value AS "权限值", Code AS "权限编码" FROM SetPriceSystem
                WHERE ParentCode = ?4 AND Name LIKE '%' || COALESCE(?3, '') || '%'
                ORDER BY OrderNo
                LIMIT ?1 OFFSET (CASE WHEN ?2 <= 1 THEN 0 ELSE (?2 - 1) * ?1 END)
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
