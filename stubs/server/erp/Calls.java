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
        // 10 partners (pageSize, pageNo, category id or 0, keyword, USERID); 87 gives the same columns,
        // which AddOrEditCustomer reads by position.
        SQL.put(10, PARTNER + """
                WHERE u.IsDel = 0 AND (?3 = 0 OR c.Class_Code LIKE (SELECT Class_Code FROM UnitClass WHERE s_ID = ?3) || '%')
                  AND (u.Unit_Name LIKE '%' || ?4 || '%' OR u.Unit_Code LIKE '%' || ?4 || '%' OR u.Pinyin LIKE '%' || ?4 || '%')
                ORDER BY u.Unit_Code
                LIMIT ?1 OFFSET (CASE WHEN ?2 <= 1 THEN 0 ELSE (?2 - 1) * ?1 END)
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
        // 91 real-time stock per goods (keyword, warehouse name or '', USERID, pageSize, pageNo, state
        // filter digits (正常/停用/停购/停销), goods id or '', tray, unit (0 base, 1/2 assistant), 1 = hide
        // zero stock). Columns 1-8 are read by position.
        SQL.put(91, """
                SELECT p.s_ID AS "商品ID", p.Prod_Code AS "商品编号", p.Prod_Name AS "商品名称", p.Model AS "型号",
                       p.Spec AS "规格", ROUND(COALESCE(q.Qty, 0) / COALESCE(u.Rate, 1), 2) AS "可用量",
                       ROUND(COALESCE(q.Qty, 0) / COALESCE(u.Rate, 1), 2) AS "现存量", COALESCE(u.DW_Name, '') AS "可用量单位",
                       COALESCE(u.DW_Name, '') AS "现存量单位", p.IsStop AS "商品状态", ROUND(COALESCE(q.Cost, 0), 2) AS "成本均价",
                       ROUND(SUM(COALESCE(q.Qty, 0) / COALESCE(u.Rate, 1)) OVER (), 2) AS "现存量合计"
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
                SELECT h.Stor_Name AS "仓库名称", ROUND(SUM(s.Qty) / COALESCE(u.Rate, 1), 2) AS "可用量",
                       ROUND(SUM(s.Qty) / COALESCE(u.Rate, 1), 2) AS "现存量", '' AS "货位名称",
                       ROUND(SUM(s.Qty) / COALESCE(u.Rate, 1), 2) AS "虚拟库存", COALESCE(u.DW_Name, '') AS "单位"
                FROM StorageInfo s JOIN StorHouses h ON h.s_ID = s.Stor_ID
                LEFT JOIN (SELECT *, ROW_NUMBER() OVER (PARTITION BY Prod_ID ORDER BY IsBase DESC, Rate) - 1 AS Pos
                           FROM ProdAddition WHERE IsDel = 0) u
                       ON u.Prod_ID = s.Prod_ID AND u.Pos = MIN(?7, (SELECT COUNT(*) - 1 FROM ProdAddition x WHERE x.Prod_ID = s.Prod_ID AND x.IsDel = 0))
                WHERE s.IsDel = 0 AND s.Prod_ID = ?1 AND (?5 = 0 OR s.Stor_ID = ?5)
                GROUP BY h.s_ID ORDER BY h.Stor_Code
                LIMIT ?3 OFFSET (CASE WHEN ?4 <= 1 THEN 0 ELSE (?4 - 1) * ?3 END)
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
        // 128 units of measure (USERID): u_Name, s_ID.
        SQL.put(128, """
                SELECT s_ID AS "s_ID", u_Name AS "u_Name" FROM MeasureUnits ORDER BY s_ID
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
        // 140 price-tracking options under a code (pageSize, pageNo, keyword, code, USERID).
        SQL.put(140, """
                SELECT Name AS "权限名称", Value AS "权限值", Code AS "权限编码" FROM SetPriceSystem
                WHERE ParentCode = ?4 AND Name LIKE '%' || COALESCE(?3, '') || '%'
                ORDER BY OrderNo
                LIMIT ?1 OFFSET (CASE WHEN ?2 <= 1 THEN 0 ELSE (?2 - 1) * ?1 END)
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
        // 190 may a goods' cost method and type still change (goodsId, cost method, type, USERID): not
        // once it holds stock.
        SQL.put(190, """
                SELECT CASE WHEN s.n > 0 THEN 0 ELSE 1 END AS "成本算法变更", CASE WHEN s.n > 0 THEN 0 ELSE 1 END AS "属性变更"
                FROM (SELECT COUNT(*) AS n FROM StorageInfo WHERE Prod_ID = ?1 AND IsDel = 0 AND Qty <> 0) s
                """);
        // 300 member cards by number, holder or phone (card no, holder, phone, bill date, USERID, bill
        // type); empty values match all. s_Syb is the card state (1 in use).
        SQL.put(300, """
                SELECT m.s_ID AS "卡ID", m.s_ID AS "会员卡ID", m.Card_No AS "卡号", m.Card_Name AS "会员卡名称",
                       m.Card_Type AS "卡类型", m.Holder AS "持卡人", m.Sex AS "性别", m.Mobile AS "持卡人手机",
                       m.Birthday AS "生日", m.IssueDate AS "发卡日期", m.ValidDate AS "有效日期", m.Discount AS "通用折扣率",
                       m.Balance AS "储值余额", m.Points AS "有效积分", m.Spent AS "累计消费金额", m.State AS "s_Syb",
                       {STATE} AS "s_SybName", CASE WHEN m.Password <> '' THEN 1 ELSE 0 END AS "是否使用密码",
                       m.Password AS "密码", m.Unit_ID AS "往来单位ID"
                FROM MemberCards m
                WHERE (COALESCE(?1, '') = '' OR m.Card_No = ?1) AND m.Holder LIKE '%' || COALESCE(?2, '') || '%'
                  AND m.Mobile LIKE '%' || COALESCE(?3, '') || '%'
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
