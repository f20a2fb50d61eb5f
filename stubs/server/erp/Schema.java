/*
 * Stand-in for the app's ERP server and the licence server, for tests and the start command
 * (notes/server.md). Not part of the app: this source root is compiled as test sources only.
 *
 * Schema and seed data of the stand-in's own database, created afresh at every start. Table and
 * column names are the stand-in's choice (the app never names server tables); the numbered calls
 * in Calls.java give the columns the Chinese labels the app reads. Incremental master tables carry
 * s_ID, editTime and IsDel, as the offline download expects (server.md Appendix B).
 */
package erp;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

final class Schema {

    private Schema() {
    }

    /** Runs the whole script, statement by statement, on a fresh database. */
    static void create(Connection db) throws SQLException {
        try (Statement st = db.createStatement()) {
            for (String sql : statements(SCRIPT)) {
                try {
                    st.executeUpdate(sql);
                } catch (SQLException e) {
                    throw new SQLException("schema statement failed: " + sql, e);
                }
            }
        }
    }

    /** Splits on ';' outside single-quoted literals and trigger bodies; drops "--" comment lines. */
    static List<String> statements(String script) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (String line : script.split("\n")) {
            if (!quoted && line.strip().startsWith("--")) continue;
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (c == '\'') quoted = !quoted;
                if (c == ';' && !quoted && !openTrigger(cur.toString())) {
                    if (!cur.toString().isBlank()) out.add(cur.toString().strip());
                    cur.setLength(0);
                } else {
                    cur.append(c);
                }
            }
            cur.append('\n');
        }
        if (!cur.toString().isBlank()) out.add(cur.toString().strip());
        return out;
    }

    /** Inside a CREATE TRIGGER body, whose ';' belong to it until its END. */
    private static boolean openTrigger(String statement) {
        String t = statement.strip().toUpperCase(java.util.Locale.ROOT);
        return t.startsWith("CREATE TRIGGER") && !t.endsWith("END");
    }

    static final String SCRIPT = """
            -- Account sets (books) offered by ZTlist.api. The app offers only isBS = 21; a non-empty
            -- ZT_Pwd hides the book until its password is typed. All books share this database.
            CREATE TABLE ZTlist (
                ZT_ID   TEXT PRIMARY KEY,
                ZT_Name TEXT NOT NULL,
                ZT_Pwd  TEXT NOT NULL DEFAULT '',
                isBS    INTEGER NOT NULL,
                SortNo  INTEGER NOT NULL DEFAULT 0
            );
            INSERT INTO ZTlist VALUES
                ('DBCX_162001', '星河商贸（演示帐套）', '', 21, 1),
                ('DBCX_162002', '星河商贸二分店', '8866', 21, 2),
                ('DBCX_162009', '星河商贸（PC版帐套）', '', 20, 3);

            -- The book and UID of the PostData request being served (one row, set before each call).
            CREATE TABLE RequestContext (Book TEXT NOT NULL, UID TEXT NOT NULL);
            INSERT INTO RequestContext VALUES ('', '');

            CREATE TABLE Organizations (
                s_ID INTEGER PRIMARY KEY, Org_Code TEXT NOT NULL, Org_Name TEXT NOT NULL,
                IsStop INTEGER NOT NULL DEFAULT 0, MultiCurrency INTEGER NOT NULL DEFAULT 0,
                BranchEnabled INTEGER NOT NULL DEFAULT 0,
                editTime INTEGER NOT NULL DEFAULT 0, IsDel INTEGER NOT NULL DEFAULT 0
            );
            INSERT INTO Organizations (s_ID, Org_Code, Org_Name) VALUES (1, '0001', '星河商贸总部');

            CREATE TABLE Departments (
                s_ID INTEGER PRIMARY KEY, Dept_Code TEXT NOT NULL, Dept_Name TEXT NOT NULL,
                Parent_ID INTEGER NOT NULL DEFAULT 0, IsStop INTEGER NOT NULL DEFAULT 0,
                editTime INTEGER NOT NULL DEFAULT 0, IsDel INTEGER NOT NULL DEFAULT 0
            );
            INSERT INTO Departments (s_ID, Dept_Code, Dept_Name) VALUES
                (1, '01', '销售部'), (2, '02', '采购部'), (3, '03', '仓储部'), (4, '04', '财务部');

            CREATE TABLE Employees (
                s_ID INTEGER PRIMARY KEY, Emp_Code TEXT NOT NULL, Emp_Name TEXT NOT NULL,
                Dept_ID INTEGER NOT NULL, Org_ID INTEGER NOT NULL DEFAULT 1, Tel TEXT NOT NULL DEFAULT '',
                IsStop INTEGER NOT NULL DEFAULT 0,
                editTime INTEGER NOT NULL DEFAULT 0, IsDel INTEGER NOT NULL DEFAULT 0
            );
            INSERT INTO Employees (s_ID, Emp_Code, Emp_Name, Dept_ID, Tel) VALUES
                (1, 'E001', '张经理', 1, '13800000001'),
                (2, 'E002', '李销售', 1, '13800000002'),
                (3, 'E003', '王采购', 2, '13800000003'),
                (4, 'E004', '赵库管', 3, '13800000004'),
                (5, 'E005', '陈会计', 4, '13800000005');

            -- Operators. UserID is s_ID. Passwords are plain text, as typed on the login screen.
            CREATE TABLE UserList (
                s_ID INTEGER PRIMARY KEY, UserName TEXT NOT NULL UNIQUE COLLATE NOCASE,
                Password TEXT NOT NULL, Emp_ID INTEGER NOT NULL, Org_ID INTEGER NOT NULL DEFAULT 1,
                IsStop INTEGER NOT NULL DEFAULT 0,
                editTime INTEGER NOT NULL DEFAULT 0, IsDel INTEGER NOT NULL DEFAULT 0
            );
            INSERT INTO UserList (s_ID, UserName, Password, Emp_ID, IsStop) VALUES
                (1, 'admin', '123', 1, 0),
                (2, 'sales', '456', 2, 0),
                (3, 'olduser', '789', 3, 1);

            -- Module rights (call 85): the codes the app checks (BillUtils.getModuleMap keys, "sz"
            -- for the settings page, ranking, daily-report and report tabs).
            CREATE TABLE Modules (s_ID INTEGER PRIMARY KEY, QXCode TEXT NOT NULL UNIQUE, QXName TEXT NOT NULL);
            INSERT INTO Modules (QXCode, QXName) VALUES
                ('sz', '系统设置'),
                ('ddjh', '进货订单'), ('ddxs', '销售订单'), ('jhd', '进货单'), ('ywxs', '销售单'),
                ('jhthd', '进货退货单'), ('ywxsth', '销售退货单'), ('ywxshh', '销售换货单'),
                ('ywtjdb', '同价调拨单'), ('skd', '收款单'), ('fkd', '付款单'), ('xjfyd', '现金费用单'),
                ('ybfyd', '一般费用单'), ('zkd', '转款单'), ('pdcjd', '盘点采集单'), ('ckyhd', '仓库要货单'),
                ('sh', '审核'), ('kc', '实时库存查询'), ('dd', '订单查询'), ('yw', '业务单据查询'),
                ('kh', '往来单位管理'), ('sp', '商品管理'), ('yj', '预警'), ('vip', '会员卡查询'),
                ('xs', '销售明细查询'), ('ph', '排行榜'), ('bb', '报表中心'), ('rb', '日报'),
                ('xsdyh', '销售验货单'), ('flyhd', '分量验货单'), ('xsddzxqk', '销售订单执行表'),
                ('xsddqcgzb', '销售订单跟踪表'), ('lx', '离线单据'), ('ddqd', '定点签到'), ('pzgl', '拍照管理'),
                ('wldwfytj', '往来单位费用统计'), ('xsdzcx', '销售对账查询'), ('dwysyf', '单位应收应付'),
                ('xlhztb', '序列号状态表'), ('xsskhz', '销售收款汇总'), ('zycgjh', '职员进货统计'),
                ('ckckd', '仓库出库单'), ('ckrkd', '仓库入库单'),
                ('jgyhd', '机构要货单'), ('jgfhd', '机构发货单'), ('jgshd', '机构收货单'), ('jgskd', '机构收款单'),
                ('jgfkd', '机构付款单'), ('jgfhthd', '机构发货退货单'), ('jgshthd', '机构收货退货单'),
                ('jgyhdcx', '机构要货单查询'), ('spjgyhtj', '商品机构要货统计'), ('jgfhmxtj', '机构发货明细统计'),
                ('jgshmxtj', '机构收货明细统计'), ('jgkcfb', '机构库存分布'), ('jgxsfb', '机构销量分布'),
                ('jgwldz', '机构往来对账'), ('jgfhphb', '机构发货排行榜'), ('jgzdxshzb', '机构终端销售汇总表'),
                ('jgysyfcx', '机构应收应付查询'), ('jgyhqrdcx', '机构要货确认单查询'),
                ('jgyhqrdzxqk', '机构要货确认单执行情况查询'), ('jgyhzxqk', '机构要货执行情况'),
                ('jgyhqrdcl', '机构要货确认单处理'),
                ('phsp', '商品销售排行'), ('phkh', '客户销售排行'), ('phyw', '业务员销售排行'),
                ('rbzj', '资金日报'), ('rbys', '应收日报'), ('rbyf', '应付日报'), ('rbxx', '销售日报'),
                ('rbcg', '采购日报'), ('rbfy', '费用日报'), ('rbsr', '收入日报'), ('rbzb', '日报总表'),
                ('brsx', '本人业绩'),
                ('bblr', '利润报表'), ('bbkc', '库存报表'), ('bbqs', '趋势报表'), ('bbzz', '资金报表');
            CREATE TABLE UserModule (
                s_ID INTEGER PRIMARY KEY, User_ID INTEGER NOT NULL, QXCode TEXT NOT NULL,
                QXValue INTEGER NOT NULL, UNIQUE (User_ID, QXCode)
            );
            -- admin: every module. sales: no settings ("sz"), audit, purchasing, money and reports.
            INSERT INTO UserModule (User_ID, QXCode, QXValue) SELECT 1, QXCode, 1 FROM Modules;
            INSERT INTO UserModule (User_ID, QXCode, QXValue)
                SELECT 2, QXCode, CASE WHEN QXCode IN ('sz', 'sh', 'ddjh', 'jhd', 'jhthd', 'fkd', 'zkd',
                    'xjfyd', 'ybfyd', 'pdcjd', 'ckyhd', 'zycgjh', 'bb', 'bblr', 'bbkc', 'bbqs', 'bbzz',
                    'rbzj', 'rbcg', 'rbfy', 'rbsr', 'rbzb') OR QXCode LIKE 'jg%' THEN 0 ELSE 1 END
                FROM Modules;
            INSERT INTO UserModule (User_ID, QXCode, QXValue) SELECT 3, QXCode, 1 FROM Modules;

            -- Order and goods rights (call 81, ConfigLoader "ordergoods").
            CREATE TABLE PowerItems (s_ID INTEGER PRIMARY KEY, PowerName TEXT NOT NULL UNIQUE);
            INSERT INTO PowerItems (PowerName) VALUES
                ('订单查询'), ('查看金额权限'), ('查看成本权限'), ('商品信息查看'), ('往来单位编辑'),
                ('商品零售价'), ('商品会员价'), ('商品最低售价'), ('商品最近售价'), ('商品最近进价'),
                ('商品最近折后进价'), ('商品最近含税进价'), ('商品预设售价1'), ('商品预设售价2'),
                ('商品预设售价3'), ('商品预设售价4'), ('商品预设售价5'), ('业务草稿'), ('草稿单据修改'),
                ('草稿单据删除'), ('审核中心单据修改'), ('审核中心单据删除'), ('查看他人过账单据'),
                ('打印过账单据'), ('打印未过账单据'), ('商品销售排行榜'), ('单位应收应付'), ('销售对账查询'),
                ('过生日会员查询'), ('职员进货统计'), ('序列号状态表'), ('客户无交易提醒'), ('经营历程'),
                ('允许兑换积分'), ('允许积分抵现'), ('往来单位'), ('商品信息编辑'),
                -- warnings: a warning tile needs the item whose name contains the warning's name
                ('负库存报警'), ('库存上限报警'), ('库存下限报警'), ('超期应收款'), ('超期应付款'),
                ('进货订单报警'), ('销售订单报警'), ('交货日期报警'), ('商品保质期报警');
            CREATE TABLE UserPower (
                s_ID INTEGER PRIMARY KEY, User_ID INTEGER NOT NULL, PowerName TEXT NOT NULL,
                PowerValue INTEGER NOT NULL, UNIQUE (User_ID, PowerName)
            );
            INSERT INTO UserPower (User_ID, PowerName, PowerValue) SELECT 1, PowerName, 1 FROM PowerItems;
            INSERT INTO UserPower (User_ID, PowerName, PowerValue)
                SELECT 2, PowerName, CASE WHEN PowerName IN ('查看成本权限', '商品最近进价', '商品最近折后进价',
                    '商品最近含税进价', '审核中心单据修改', '审核中心单据删除', '查看他人过账单据',
                    '草稿单据删除', '职员进货统计') THEN 0 ELSE 1 END
                FROM PowerItems;
            INSERT INTO UserPower (User_ID, PowerName, PowerValue) SELECT 3, PowerName, 1 FROM PowerItems;

            -- Bill types (s_ID is the app's ordertypeid, BillUtils.getBillTypeMap).
            CREATE TABLE BillTypes (s_ID INTEGER PRIMARY KEY, BillName TEXT NOT NULL, IsPrepay INTEGER NOT NULL DEFAULT 0);
            INSERT INTO BillTypes (s_ID, BillName, IsPrepay) VALUES
                (0, '进货单', 0), (1, '销售单', 0), (3, '进货退货单', 0), (4, '销售退货单', 0),
                (5, '进货订单', 1), (6, '销售订单', 1), (7, '同价调拨单', 0), (14, '销售换货单', 0),
                (100, '付款单', 0), (101, '收款单', 0), (102, '现金费用单', 0), (103, '一般费用单', 0),
                (105, '转款单', 0), (119, '仓库要货单', 0), (135, '仓库入库单', 0), (136, '仓库出库单', 0),
                (150, '机构发货单', 0), (151, '机构收货单', 0), (152, '机构发货退货单', 0), (153, '机构收货退货单', 0),
                (154, '机构收款单', 0), (155, '机构付款单', 0), (158, '机构要货单', 0),
                (1002, '盘点采集单', 0), (1003, '分量验货单', 0);

            -- Rights per bill type (call 95, ConfigLoader "order_type_conf"). Value > 0 is a number the
            -- app keeps (允许整单优惠 = largest discount amount, 允许修改折扣 = lowest discount %).
            CREATE TABLE OrderTypeItems (s_ID INTEGER PRIMARY KEY, ItemName TEXT NOT NULL UNIQUE);
            INSERT INTO OrderTypeItems (ItemName) VALUES
                ('录入'), ('查看'), ('修改'), ('删除'), ('审核'), ('打印'), ('单据复制'),
                ('查看金额权限'), ('查看成本权限'), ('允许修改单据日期'), ('允许修改单据编号'),
                ('允许整单优惠'), ('允许修改数量'), ('允许修改折扣'), ('允许修改单位'), ('过账');
            CREATE TABLE OrderTypePower (
                s_ID INTEGER PRIMARY KEY, User_ID INTEGER NOT NULL, BillType_ID INTEGER NOT NULL,
                ItemName TEXT NOT NULL, PowerValue INTEGER NOT NULL, NumValue NUMERIC NOT NULL DEFAULT 0,
                UNIQUE (User_ID, BillType_ID, ItemName)
            );
            INSERT INTO OrderTypePower (User_ID, BillType_ID, ItemName, PowerValue, NumValue)
                SELECT u.s_ID, b.s_ID, i.ItemName, 1, 0
                FROM UserList u, BillTypes b, OrderTypeItems i WHERE u.s_ID IN (1, 3);
            -- sales enters sales-side bills only, cannot audit, delete or see costs, and has caps.
            INSERT INTO OrderTypePower (User_ID, BillType_ID, ItemName, PowerValue, NumValue)
                SELECT 2, b.s_ID, i.ItemName,
                    CASE WHEN i.ItemName IN ('审核', '删除', '查看成本权限', '允许修改单据编号') THEN 0
                         WHEN i.ItemName IN ('录入', '修改') AND b.s_ID NOT IN (1, 4, 6, 14, 101, 1002, 1003) THEN 0
                         ELSE 1 END,
                    CASE i.ItemName WHEN '允许整单优惠' THEN 50 WHEN '允许修改折扣' THEN 80 ELSE 0 END
                FROM BillTypes b, OrderTypeItems i;

            -- System settings (call 97, ConfigLoader "systemconfig"). BillType_ID 0 = every type.
            CREATE TABLE SystemInformation (
                s_ID INTEGER PRIMARY KEY, BillType_ID INTEGER NOT NULL DEFAULT 0,
                Content TEXT NOT NULL, Value TEXT NOT NULL
            );
            INSERT INTO SystemInformation (Content, Value) VALUES
                ('销售立账方式', '0'), ('进货立账方式', '0'), ('销售立账类型', '0'), ('进货立账类型', '0'),
                ('录入单据时单据自动生成摘要', '1'), ('选赠品时将单价和金额清零', '1'),
                ('必须使用订单进货', '0'), ('必须使用订单销售', '0'), ('不允许超订单执行', '1'),
                ('单据编号生效规则', '0'), ('启用序列号', '0'), ('商品条码不允许重复', '1'),
                ('货位管理方式', '0'), ('序列号管理方式', '0'),
                ('录入单据时批次选择如果只有一个批次直接返回', '1'), ('录入单据时低于最低售价提示', '1'),
                ('录入单据时低于成本过账显示提示信息', '1'), ('低于成本价允许过账', '1'),
                ('允许低于最低售价过账', '0'),
                ('录入单据时，折后金额改变后自动反算折扣（不勾选此项，则自动反算单价）', '1'),
                ('批次条件增加赠品标示', '0'), ('必须使用机构要货确认单', '0'),
                ('机构收货单必须使用机构发货单', '0'), ('机构收货退货单必须使用机构收货单', '0'),
                ('机构发货退货单必须使用机构收货退货单', '0'),
                ('序列号长度（0表示不限定长度）', '0'), ('将进货单、销售单的价格提取来源存入到', '0');

            -- Decimal places (call 78); the app reads the rows by position, at least six.
            CREATE TABLE SystemDecimal (s_ID INTEGER PRIMARY KEY, Name TEXT NOT NULL, Digits INTEGER NOT NULL);
            INSERT INTO SystemDecimal (s_ID, Name, Digits) VALUES
                (1, '单价', 2), (2, '数量', 2), (3, '折扣', 2), (4, '换算率', 4), (5, '成本价', 2),
                (6, '折扣率', 2), (7, '金额', 2);

            -- Price system (5027); call 140 lists the options under a code (00010, 00017).
            CREATE TABLE SetPriceSystem (
                s_ID INTEGER PRIMARY KEY, Code TEXT NOT NULL, ParentCode TEXT NOT NULL DEFAULT '',
                Name TEXT NOT NULL, Value INTEGER NOT NULL DEFAULT 0, OrderNo INTEGER NOT NULL DEFAULT 0
            );
            INSERT INTO SetPriceSystem (Code, ParentCode, Name, Value, OrderNo) VALUES
                ('00009', '', '往来单位价格跟踪', 1, 1), ('00010', '', '仓库价格跟踪', 1, 2),
                ('00017', '', '价格跟踪选项', 1, 3), ('00023', '', '报价单价格', 0, 4),
                ('00024', '', '仓库价格', 0, 5), ('00025', '', '部门价格', 0, 6),
                ('00026', '', '默认商品价格', 1, 7), ('00027', '', '往来单位价格', 1, 8),
                ('0001001', '00010', '跟踪仓库最近进价', 1, 1), ('0001002', '00010', '跟踪仓库最近售价', 1, 2),
                ('0001003', '00010', '跟踪仓库最近折扣', 0, 3),
                ('0001701', '00017', '跟踪往来单位最近售价', 1, 1), ('0001702', '00017', '跟踪往来单位最近折扣', 1, 2),
                ('0001703', '00017', '跟踪含税单价', 0, 3);

            -- Price field captions (call 179). The bill screen shows every row but the last.
            CREATE TABLE PriceFieldMap (
                s_ID INTEGER PRIMARY KEY, FieldIniCaption TEXT NOT NULL, FieldCaption TEXT NOT NULL,
                OrderNo INTEGER NOT NULL
            );
            INSERT INTO PriceFieldMap (FieldIniCaption, FieldCaption, OrderNo) VALUES
                ('预设售价1', '批发价', 1), ('预设售价2', '大客户价', 2), ('预设售价3', '会员价', 3),
                ('预设售价4', '促销价', 4), ('零售价', '零售价', 5);

            -- Barcode scales (call 185). The app reads column 0 (mode) and 5 (price digits) by position.
            CREATE TABLE ElectronicScales (
                s_ID INTEGER PRIMARY KEY, CalcMode TEXT NOT NULL, Flag TEXT NOT NULL,
                CodeDigits INTEGER NOT NULL, CodeHasFlag INTEGER NOT NULL, BarcodeLength INTEGER NOT NULL,
                PriceDigits INTEGER NOT NULL, AmountDigits INTEGER NOT NULL, UseSystemRule INTEGER NOT NULL
            );
            INSERT INTO ElectronicScales VALUES (1, '单价计算法', '2', 5, 0, 18, 5, 5, 0);

            -- Company details printed on bills (call 104): content is the caption, ifallow the text.
            CREATE TABLE companyinfo (s_ID INTEGER PRIMARY KEY, content TEXT NOT NULL, ifallow TEXT NOT NULL);
            INSERT INTO companyinfo (content, ifallow) VALUES
                ('公司名称：', '星河商贸有限公司'), ('公司地址：', '上海市浦东新区示例路88号'),
                ('联系电话：', '021-00000000'), ('开户银行：', '中国工商银行示例支行'),
                ('银行账号：', '6222000000000000000'), ('税号：', '91310000000000000X');

            -- Remote print styles per bill type (127), print jobs sent to the print server (9996),
            -- print templates uploaded from the app (306, 307).
            CREATE TABLE PrintStyles (List_ID INTEGER PRIMARY KEY, BillType_ID INTEGER NOT NULL, ShowName TEXT NOT NULL);
            INSERT INTO PrintStyles (List_ID, BillType_ID, ShowName) VALUES
                (11, 1, '销售单（标准）'), (12, 1, '销售单（带价格）'), (13, 6, '销售订单（标准）'), (14, 0, '进货单（标准）');
            CREATE TABLE PrintJobs (
                s_ID INTEGER PRIMARY KEY, BillType_ID INTEGER NOT NULL, Bill_ID INTEGER NOT NULL, Style_ID INTEGER NOT NULL,
                User_ID INTEGER NOT NULL, Received TEXT NOT NULL DEFAULT ''
            );
            CREATE TABLE PrintTemplates (
                sID INTEGER PRIMARY KEY, iType INTEGER NOT NULL, BillType_ID INTEGER NOT NULL, BillTypeName TEXT NOT NULL,
                Name TEXT NOT NULL, User_ID INTEGER NOT NULL, Content TEXT NOT NULL
            );
            -- Check-ins at partners (165, 168, 169); visit photo types (167), documents (166) and photos (AddMobPhotos.api).
            CREATE TABLE SignIns (
                s_ID INTEGER PRIMARY KEY, Unit_ID INTEGER NOT NULL, Emp_ID INTEGER NOT NULL, InTime TEXT NOT NULL DEFAULT '',
                InAddress TEXT NOT NULL DEFAULT '', InCoords TEXT NOT NULL DEFAULT '', OutTime TEXT NOT NULL DEFAULT '',
                OutAddress TEXT NOT NULL DEFAULT '', OutCoords TEXT NOT NULL DEFAULT '', Device TEXT NOT NULL DEFAULT '',
                User_ID INTEGER NOT NULL
            );
            CREATE TABLE PhotoTypes (s_ID INTEGER PRIMARY KEY, Type_Name TEXT NOT NULL);
            INSERT INTO PhotoTypes (s_ID, Type_Name) VALUES (1, '门头照'), (2, '陈列照'), (3, '竞品照');
            CREATE TABLE PhotoDocs (
                s_ID INTEGER PRIMARY KEY, Unit_ID INTEGER NOT NULL, Emp_ID INTEGER NOT NULL, DocTime TEXT NOT NULL,
                Address TEXT NOT NULL, Coords TEXT NOT NULL, PhotoCount INTEGER NOT NULL, Device TEXT NOT NULL,
                Note TEXT NOT NULL, User_ID INTEGER NOT NULL, Type_ID INTEGER NOT NULL
            );
            CREATE TABLE Photos (s_ID INTEGER PRIMARY KEY, Doc_ID INTEGER NOT NULL, Type_ID INTEGER NOT NULL, Position INTEGER NOT NULL, Data BLOB NOT NULL);

            CREATE TABLE StorHouses (
                s_ID INTEGER PRIMARY KEY, Stor_Code TEXT NOT NULL, Stor_Name TEXT NOT NULL,
                Org_ID INTEGER NOT NULL DEFAULT 1, IsStop INTEGER NOT NULL DEFAULT 0,
                editTime INTEGER NOT NULL DEFAULT 0, IsDel INTEGER NOT NULL DEFAULT 0
            );
            INSERT INTO StorHouses (s_ID, Stor_Code, Stor_Name) VALUES
                (1, 'CK01', '主仓库'), (2, 'CK02', '门店仓'), (3, 'CK03', '退货仓');

            -- Stock limits per warehouse and goods, in base units (0 = no limit); warnings (call 0).
            CREATE TABLE StockLimits (
                s_ID INTEGER PRIMARY KEY, Stor_ID INTEGER NOT NULL, Prod_ID INTEGER NOT NULL,
                UpperQty NUMERIC NOT NULL DEFAULT 0, LowerQty NUMERIC NOT NULL DEFAULT 0,
                UNIQUE (Stor_ID, Prod_ID)
            );
            INSERT INTO StockLimits (Stor_ID, Prod_ID, UpperQty, LowerQty) VALUES
                (1, 1, 400, 48), (1, 2, 480, 48), (1, 4, 600, 150), (2, 1, 96, 12);

            -- Partners. Unit_Type: 1 customer, 2 supplier, 0 both. Sh* is the delivery address; the in/out
            -- price levels (InPriceRate, PriceRate) are taken at InRatio/OutRatio per cent.
            CREATE TABLE Units (
                s_ID INTEGER PRIMARY KEY, Unit_Code TEXT NOT NULL, Unit_Name TEXT NOT NULL,
                Unit_Type INTEGER NOT NULL, Contact TEXT NOT NULL DEFAULT '', Tel TEXT NOT NULL DEFAULT '',
                Address TEXT NOT NULL DEFAULT '', PriceRate INTEGER NOT NULL DEFAULT 0,
                IsStop INTEGER NOT NULL DEFAULT 0, Class_ID INTEGER NOT NULL DEFAULT 0, Mobile TEXT NOT NULL DEFAULT '',
                Pinyin TEXT NOT NULL DEFAULT '', Credit NUMERIC NOT NULL DEFAULT 0, Receivable NUMERIC NOT NULL DEFAULT 0,
                Payable NUMERIC NOT NULL DEFAULT 0, InPriceRate INTEGER NOT NULL DEFAULT 0, InRatio NUMERIC NOT NULL DEFAULT 100,
                OutRatio NUMERIC NOT NULL DEFAULT 100, ShContact TEXT NOT NULL DEFAULT '', ShAddress TEXT NOT NULL DEFAULT '',
                ShTel TEXT NOT NULL DEFAULT '', ShMobile TEXT NOT NULL DEFAULT '', PostCode TEXT NOT NULL DEFAULT '',
                editTime INTEGER NOT NULL DEFAULT 0, IsDel INTEGER NOT NULL DEFAULT 0
            );
            INSERT INTO Units (s_ID, Unit_Code, Unit_Name, Unit_Type, Contact, Tel, Address, PriceRate) VALUES
                (1, 'KH001', '华联超市', 1, '刘店长', '13900000001', '上海市黄浦区南京路1号', 1),
                (2, 'KH002', '便民便利店', 1, '孙老板', '13900000002', '上海市徐汇区漕溪路2号', 0),
                (3, 'GYS001', '清泉饮品经销部', 2, '周经理', '13900000003', '杭州市西湖区文三路3号', 0),
                (4, 'GYS002', '华东食品批发公司', 2, '吴经理', '13900000004', '苏州市姑苏区人民路4号', 0),
                (5, 'LS001', '零售客户', 0, '', '', '', 5);
            -- Partner categories (call 61 with filter 2, call 156 kind 1); a code starts with its parent's.
            CREATE TABLE UnitClass (
                s_ID INTEGER PRIMARY KEY, Class_Code TEXT NOT NULL, Class_Name TEXT NOT NULL,
                Parent_ID INTEGER NOT NULL DEFAULT 0
            );
            INSERT INTO UnitClass VALUES (1, '01', '批发客户', 0), (2, '02', '零售客户', 0), (3, '03', '供应商', 0),
                (4, '0101', '连锁超市', 1);
            UPDATE Units SET Class_ID = CASE Unit_Type WHEN 2 THEN 3 WHEN 0 THEN 2 ELSE 1 END,
                Pinyin = CASE s_ID WHEN 1 THEN 'HLCS' WHEN 2 THEN 'BMBLD' WHEN 3 THEN 'QQYPJXB' WHEN 4 THEN 'HDSPPFGS' ELSE 'LSKH' END,
                Mobile = Tel, Credit = 50000, Receivable = s_ID * 1200, Payable = s_ID * 300;
            UPDATE Units SET Class_ID = 4, ShContact = '王收货', ShAddress = '上海市黄浦区仓储路9号', ShMobile = '13900000011',
                PostCode = '200001' WHERE s_ID = 1;

            -- Cash and bank accounts (receipt and payment accounts).
            CREATE TABLE CashBank (
                s_ID INTEGER PRIMARY KEY, Act_Code TEXT NOT NULL, Act_Name TEXT NOT NULL,
                Kind TEXT NOT NULL, Balance NUMERIC NOT NULL DEFAULT 0, IsStop INTEGER NOT NULL DEFAULT 0,
                editTime INTEGER NOT NULL DEFAULT 0, IsDel INTEGER NOT NULL DEFAULT 0
            );
            INSERT INTO CashBank (s_ID, Act_Code, Act_Name, Kind, Balance) VALUES
                (1, '1001', '现金', '现金', 5000), (2, '100201', '工商银行', '银行', 120000),
                (3, '100202', '微信收款', '其它', 3200), (4, '100203', '支付宝收款', '其它', 2100);

            CREATE TABLE ProductClass (
                s_ID INTEGER PRIMARY KEY, Class_Code TEXT NOT NULL, Class_Name TEXT NOT NULL,
                Parent_ID INTEGER NOT NULL DEFAULT 0
            );
            INSERT INTO ProductClass (s_ID, Class_Code, Class_Name) VALUES
                (1, '01', '饮料'), (2, '02', '食品'), (3, '03', '日化');

            CREATE TABLE products (
                s_ID INTEGER PRIMARY KEY, Prod_Code TEXT NOT NULL, Prod_Name TEXT NOT NULL,
                Spec TEXT NOT NULL DEFAULT '', Model TEXT NOT NULL DEFAULT '', Class_ID INTEGER NOT NULL,
                Origin TEXT NOT NULL DEFAULT '', SN_Syb INTEGER NOT NULL DEFAULT 0,
                ShelfLife INTEGER NOT NULL DEFAULT 0, IsStop INTEGER NOT NULL DEFAULT 0,
                Pinyin TEXT NOT NULL DEFAULT '', Alias TEXT NOT NULL DEFAULT '', CostMethod INTEGER NOT NULL DEFAULT 0,
                GoodsType INTEGER NOT NULL DEFAULT 0, Descr TEXT NOT NULL DEFAULT '',
                editTime INTEGER NOT NULL DEFAULT 0, IsDel INTEGER NOT NULL DEFAULT 0
            );
            INSERT INTO products (s_ID, Prod_Code, Prod_Name, Spec, Class_ID, Origin, ShelfLife) VALUES
                (1, 'SP001', '矿泉水', '550ml', 1, '浙江', 365),
                (2, 'SP002', '可乐', '330ml', 1, '上海', 365),
                (3, 'SP003', '红烧牛肉面', '120g', 2, '天津', 180),
                (4, 'SP004', '夹心饼干', '97g', 2, '广东', 270),
                (5, 'SP005', '香皂', '115g', 3, '广州', 1095);

            -- Units of measure per goods, with rate to the base unit, barcode and prices.
            CREATE TABLE ProdAddition (
                s_ID INTEGER PRIMARY KEY, Prod_ID INTEGER NOT NULL, DW_ID INTEGER NOT NULL,
                DW_Name TEXT NOT NULL, Rate NUMERIC NOT NULL, IsBase INTEGER NOT NULL, Barcode TEXT NOT NULL DEFAULT '',
                RetailPrice NUMERIC NOT NULL DEFAULT 0, Price1 NUMERIC NOT NULL DEFAULT 0, Price2 NUMERIC NOT NULL DEFAULT 0,
                Price3 NUMERIC NOT NULL DEFAULT 0, MinPrice NUMERIC NOT NULL DEFAULT 0, LastBuyPrice NUMERIC NOT NULL DEFAULT 0,
                editTime INTEGER NOT NULL DEFAULT 0, IsDel INTEGER NOT NULL DEFAULT 0,
                UNIQUE (Prod_ID, DW_ID)
            );
            INSERT INTO ProdAddition (Prod_ID, DW_ID, DW_Name, Rate, IsBase, Barcode, RetailPrice, Price1, Price2, Price3, MinPrice, LastBuyPrice) VALUES
                (1, 1, '瓶', 1, 1, '6900000000011', 2.00, 1.60, 1.50, 1.80, 1.40, 1.10),
                (1, 2, '箱', 24, 0, '6900000000028', 46.00, 38.00, 36.00, 42.00, 33.60, 26.40),
                (2, 1, '罐', 1, 1, '6900000000035', 3.00, 2.40, 2.30, 2.70, 2.10, 1.80),
                (2, 2, '箱', 24, 0, '6900000000042', 68.00, 57.60, 55.20, 64.80, 50.40, 43.20),
                (3, 3, '袋', 1, 1, '6900000000059', 4.50, 3.60, 3.40, 4.00, 3.20, 2.70),
                (3, 2, '箱', 24, 0, '6900000000066', 100.00, 86.40, 81.60, 96.00, 76.80, 64.80),
                (4, 4, '盒', 1, 1, '6900000000073', 6.50, 5.20, 5.00, 5.80, 4.80, 3.90),
                (5, 5, '块', 1, 1, '6900000000080', 5.90, 4.80, 4.50, 5.30, 4.20, 3.30),
                (5, 2, '箱', 48, 0, '6900000000097', 270.00, 230.40, 216.00, 254.40, 201.60, 158.40);

            -- Stock per warehouse, goods and batch, in base units.
            CREATE TABLE StorageInfo (
                s_ID INTEGER PRIMARY KEY, StorageSer_ID INTEGER NOT NULL DEFAULT 0,
                Stor_ID INTEGER NOT NULL, Prod_ID INTEGER NOT NULL, Batch_No TEXT NOT NULL DEFAULT '',
                Qty NUMERIC NOT NULL, CostPrice NUMERIC NOT NULL,
                editTime INTEGER NOT NULL DEFAULT 0, IsDel INTEGER NOT NULL DEFAULT 0
            );
            INSERT INTO StorageInfo (Stor_ID, Prod_ID, Batch_No, Qty, CostPrice) VALUES
                (1, 1, '20250101', 480, 1.10), (1, 2, '20250102', 240, 1.80), (1, 3, '20250103', 360, 2.70),
                (1, 4, '', 120, 3.90), (1, 5, '', 96, 3.30), (2, 1, '20250101', 48, 1.10),
                (2, 2, '20250102', 24, 1.80), (2, 4, '', 30, 3.90);
            -- The stock that posted goods bills (Bill2.api WL) move is kept as rows of StorageInfo with
            -- their Bill_ID (0 the seed stock); deleting or replacing a bill takes its rows away. Per
            -- bill type (StockMoves): Dir -1 out of each line's warehouse (the app's out-stock types,
            -- OrderInfoHelper.isRestrictedOrder: sales, purchase returns, branch shipments, ...), 1 in
            -- (purchases, sales returns, branch receipts, ...), 0 by the line's in/out code (line field
            -- 21: 1 out, 2 in; an exchange sends the goods taken back as 2); ToStore 1 also brings each
            -- line into the header's warehouse (M_Data 9, 入库仓库), as transfers do.
            ALTER TABLE StorageInfo ADD COLUMN Bill_ID INTEGER NOT NULL DEFAULT 0;
            CREATE TABLE StockMoves (BillType_ID INTEGER PRIMARY KEY, Dir INTEGER NOT NULL, ToStore INTEGER NOT NULL DEFAULT 0);
            INSERT INTO StockMoves VALUES (0, 1, 0), (1, -1, 0), (3, -1, 0), (4, 1, 0), (7, -1, 1), (8, -1, 1), (14, 0, 0),
                (135, 1, 0), (136, -1, 0), (150, -1, 0), (151, 1, 0), (152, 1, 0), (153, -1, 0);
            -- Bills (shared with the bill submission, Bill2.api). BillIndex is the header (Unit_ID the
            -- partner, IsPost 1 = posted, DeliveryDate an order's, ToOrg_ID the other branch of an
            -- inter-branch bill, Src_ID the requisition a confirmation 159 confirms), BillDetail the goods lines in base
            -- units (Unit_ID the unit of measure), BillPayment the money paid or received per account.
            -- Sales 1, sales return 4, purchase 0, purchase return 3, sales order 6, payment 100,
            -- receipt 101, cash expense 102.
            CREATE TABLE BillIndex (
                s_ID INTEGER PRIMARY KEY, BillType_ID INTEGER NOT NULL, BillSN TEXT NOT NULL,
                BillDate TEXT NOT NULL, Unit_ID INTEGER NOT NULL DEFAULT 0, Emp_ID INTEGER NOT NULL DEFAULT 0,
                Stor_ID INTEGER NOT NULL DEFAULT 0, Dept_ID INTEGER NOT NULL DEFAULT 0, Org_ID INTEGER NOT NULL DEFAULT 1,
                TotalMoney NUMERIC NOT NULL DEFAULT 0, PaidMoney NUMERIC NOT NULL DEFAULT 0,
                Note TEXT NOT NULL DEFAULT '', IsPost INTEGER NOT NULL DEFAULT 1, DeliveryDate TEXT NOT NULL DEFAULT '',
                ToOrg_ID INTEGER NOT NULL DEFAULT 0, Src_ID INTEGER NOT NULL DEFAULT 0,
                editTime INTEGER NOT NULL DEFAULT 0, IsDel INTEGER NOT NULL DEFAULT 0
            );
            CREATE TABLE BillDetail (
                s_ID INTEGER PRIMARY KEY, Bill_ID INTEGER NOT NULL, Prod_ID INTEGER NOT NULL,
                Unit_ID INTEGER NOT NULL, Stor_ID INTEGER NOT NULL, Qty NUMERIC NOT NULL,
                Price NUMERIC NOT NULL, DiscountPrice NUMERIC NOT NULL, Money NUMERIC NOT NULL DEFAULT 0,
                CostPrice NUMERIC NOT NULL DEFAULT 0, Note TEXT NOT NULL DEFAULT ''
            );
            CREATE TABLE BillPayment (
                s_ID INTEGER PRIMARY KEY, Bill_ID INTEGER NOT NULL, Act_ID INTEGER NOT NULL, PayMoney NUMERIC NOT NULL
            );
            -- Serial numbers of serial-managed goods; InStock 1 = in a warehouse, 0 = sold.
            CREATE TABLE SerialNumbers (
                s_ID INTEGER PRIMARY KEY, Prod_ID INTEGER NOT NULL, Stor_ID INTEGER NOT NULL,
                SerialNo TEXT NOT NULL, InStock INTEGER NOT NULL DEFAULT 1
            );
            INSERT INTO SerialNumbers (Prod_ID, Stor_ID, SerialNo, InStock) VALUES
                (5, 1, 'SN0001', 1), (5, 1, 'SN0002', 1), (5, 1, 'SN0009', 0);
            -- The app package that GetAppSoft.api serves (here an empty zip archive), and the
            -- feedback texts that the SOAP AddFeedBack call stores.
            CREATE TABLE AppSoft (s_ID INTEGER PRIMARY KEY, FileName TEXT NOT NULL, Data BLOB NOT NULL);
            INSERT INTO AppSoft (FileName, Data) VALUES ('light.apk', X'504B0506000000000000000000000000000000000000');
            CREATE TABLE FeedBack (s_ID INTEGER PRIMARY KEY, Tel TEXT NOT NULL, Comment TEXT NOT NULL,
                Time TEXT NOT NULL DEFAULT (datetime('now', 'localtime')));
            -- Units of measure offered when goods are edited (call 128); ProdAddition.DW_ID names them.
            CREATE TABLE MeasureUnits (s_ID INTEGER PRIMARY KEY, u_Name TEXT NOT NULL);
            INSERT INTO MeasureUnits VALUES (1, '瓶'), (2, '箱'), (3, '袋'), (4, '盒'), (5, '块'), (6, '个');
            UPDATE products SET Pinyin = CASE s_ID WHEN 1 THEN 'KQS' WHEN 2 THEN 'KL' WHEN 3 THEN 'HSNRM'
                WHEN 4 THEN 'JXBG' ELSE 'XZ' END, Descr = Prod_Name || '，' || Spec;

            -- Goods pictures (addBSimage2.api stores them, Imge.api serves them): the original and
            -- its scaled copy under one serial per goods.
            CREATE TABLE ProdImages (
                s_ID INTEGER PRIMARY KEY, Prod_ID INTEGER NOT NULL, Serial INTEGER NOT NULL,
                Original BLOB NOT NULL, Scaled BLOB, UNIQUE (Prod_ID, Serial)
            );

            -- Goods saves (call 136): one row per request; Re is the goods id, or -1 with Mess when
            -- refused. The trigger writes the goods and its units (prices as the app lists them:
            -- 价格1-5, 零售价, 价格6-10, 最低售价, 会员价).
            CREATE TABLE GoodsSave (
                s_ID INTEGER PRIMARY KEY, Re INTEGER NOT NULL, Mess TEXT NOT NULL, Code TEXT, Name TEXT,
                Pinyin TEXT, CostMethod INTEGER, Alias TEXT, Spec TEXT, Model TEXT, Barcode1 TEXT,
                Unit1 INTEGER, Rate1 NUMERIC, Unit2 INTEGER, Rate2 NUMERIC, Unit3 INTEGER, Rate3 NUMERIC,
                Class_ID INTEGER, Barcode2 TEXT, Barcode3 TEXT, SerialMan INTEGER, Prices1 TEXT, Prices2 TEXT,
                Prices3 TEXT, GoodsType INTEGER
            );
            CREATE TRIGGER GoodsSaved AFTER INSERT ON GoodsSave WHEN NEW.Re > 0 BEGIN
                INSERT INTO products (s_ID, Prod_Code, Prod_Name, Spec, Model, Class_ID, SN_Syb, Pinyin, Alias,
                    CostMethod, GoodsType)
                VALUES (NEW.Re, NEW.Code, NEW.Name, NEW.Spec, NEW.Model, NEW.Class_ID, NEW.SerialMan, NEW.Pinyin,
                    NEW.Alias, NEW.CostMethod, NEW.GoodsType)
                ON CONFLICT (s_ID) DO UPDATE SET Prod_Code = excluded.Prod_Code, Prod_Name = excluded.Prod_Name,
                    Spec = excluded.Spec, Model = excluded.Model, Class_ID = excluded.Class_ID,
                    SN_Syb = excluded.SN_Syb, Pinyin = excluded.Pinyin, Alias = excluded.Alias,
                    CostMethod = excluded.CostMethod, GoodsType = excluded.GoodsType;
                DELETE FROM ProdAddition WHERE Prod_ID = NEW.Re;
                INSERT INTO ProdAddition (Prod_ID, DW_ID, DW_Name, Rate, IsBase, Barcode, Price1, Price2, Price3,
                    RetailPrice, MinPrice)
                SELECT NEW.Re, u.DW, m.u_Name, u.Rate, u.IsBase, u.Barcode, json_extract(u.P, '$[0]'),
                    json_extract(u.P, '$[1]'), json_extract(u.P, '$[2]'), json_extract(u.P, '$[5]'),
                    json_extract(u.P, '$[11]')
                FROM (SELECT NEW.Unit1 AS DW, NEW.Rate1 AS Rate, 1 AS IsBase, NEW.Barcode1 AS Barcode,
                             '[' || NEW.Prices1 || ']' AS P
                      UNION ALL SELECT NEW.Unit2, NEW.Rate2, 0, NEW.Barcode2, '[' || NEW.Prices2 || ']'
                      UNION ALL SELECT NEW.Unit3, NEW.Rate3, 0, NEW.Barcode3, '[' || NEW.Prices3 || ']') u
                JOIN MeasureUnits m ON m.s_ID = u.DW WHERE u.DW > 0;
            END;

            -- Member cards. State (s_Syb): 1 in use, 0 new, 2 stopped, 3 lost, -1 void. Birthdays are
            -- set from today so that two members are always due within the week.
            CREATE TABLE MemberCards (
                s_ID INTEGER PRIMARY KEY, Card_No TEXT NOT NULL UNIQUE, Card_Name TEXT NOT NULL,
                Card_Type TEXT NOT NULL, Holder TEXT NOT NULL, Sex TEXT NOT NULL, Mobile TEXT NOT NULL,
                Address TEXT NOT NULL DEFAULT '', Email TEXT NOT NULL DEFAULT '', Birthday TEXT NOT NULL,
                IssueDate TEXT NOT NULL, ValidDate TEXT NOT NULL, Discount NUMERIC NOT NULL,
                Points NUMERIC NOT NULL, TotalPoints NUMERIC NOT NULL, Balance NUMERIC NOT NULL,
                Overdraw NUMERIC NOT NULL DEFAULT 0, Times INTEGER NOT NULL, Spent NUMERIC NOT NULL,
                State INTEGER NOT NULL, Password TEXT NOT NULL DEFAULT '', Unit_ID INTEGER NOT NULL DEFAULT 0
            );
            INSERT INTO MemberCards (Card_No, Card_Name, Card_Type, Holder, Sex, Mobile, Address, Birthday,
                IssueDate, ValidDate, Discount, Points, TotalPoints, Balance, Times, Spent, State, Password, Unit_ID) VALUES
                ('VIP0001', '金卡', '储值卡', '赵敏', '女', '13700000001', '上海市静安区1号',
                    date('now', 'localtime', '+2 days', '-30 years'), '2024-01-05', '2030-12-31', 0.9, 1280, 3560, 860.50, 23, 5230.00, 1, '', 1),
                ('VIP0002', '银卡', '积分卡', '钱程', '男', '13700000002', '上海市长宁区2号',
                    date('now', 'localtime', '+5 days', '-41 years'), '2024-03-18', '2030-12-31', 0.95, 320, 320, 0, 6, 980.00, 1, '', 2),
                ('VIP0003', '金卡', '储值卡', '孙丽', '女', '13700000003', '上海市闵行区3号',
                    date('now', 'localtime', '+60 days', '-25 years'), '2023-06-01', '2030-12-31', 0.9, 45, 900, 120.00, 11, 2100.00, 1, '8888', 0),
                ('VIP0004', '普通卡', '折扣卡', '李强', '男', '13700000004', '上海市普陀区4号',
                    date('now', 'localtime', '-20 days', '-35 years'), '2022-02-02', '2025-01-01', 0.98, 0, 60, 0, 2, 150.00, 2, '', 0);
            -- A second branch, its warehouse and stock, and its manager 'boss'/'321' (every right)
            -- whose login turns branch support on; goods sold at the shop beyond its stock.
            INSERT INTO Organizations (s_ID, Org_Code, Org_Name, BranchEnabled) VALUES (2, '0002', '星河商贸城西分店', 1);
            INSERT INTO StorHouses (s_ID, Stor_Code, Stor_Name, Org_ID) VALUES (4, 'CK04', '城西分店仓', 2);
            INSERT INTO StorageInfo (Stor_ID, Prod_ID, Batch_No, Qty, CostPrice) VALUES
                (4, 1, '20250101', 120, 1.10), (4, 3, '20250103', 48, 2.70), (4, 5, '', 24, 3.30),
                (2, 3, '', -6, 2.70);
            INSERT INTO StockLimits (Stor_ID, Prod_ID, UpperQty, LowerQty) VALUES (1, 5, 0, 100), (2, 2, 0, 30);
            INSERT INTO UserList (s_ID, UserName, Password, Emp_ID, Org_ID) VALUES (4, 'boss', '321', 1, 2);
            INSERT INTO UserModule (User_ID, QXCode, QXValue) SELECT 4, QXCode, 1 FROM Modules;
            INSERT INTO UserPower (User_ID, PowerName, PowerValue) SELECT 4, PowerName, 1 FROM PowerItems;
            INSERT INTO OrderTypePower (User_ID, BillType_ID, ItemName, PowerValue, NumValue)
                SELECT 4, b.s_ID, i.ItemName, 1, 0 FROM BillTypes b, OrderTypeItems i;
            INSERT INTO Units (s_ID, Unit_Code, Unit_Name, Unit_Type, Contact, Tel, Address, Class_ID, Pinyin, Mobile, Credit) VALUES
                (6, 'KH003', '惠民超市', 1, '郑店长', '13900000006', '上海市静安区延安路6号', 1, 'HMCS', '13900000006', 50000);
            -- Seed bills over several days before today (the server date).
            INSERT INTO BillIndex (s_ID, BillType_ID, BillSN, BillDate, Unit_ID, Emp_ID, Stor_ID, Dept_ID, Org_ID, TotalMoney, Note) VALUES
                (1, 1, 'XS-0001', date('now', 'localtime'), 1, 2, 1, 1, 1, 0, ''),
                (2, 1, 'XS-0002', date('now', 'localtime'), 2, 1, 1, 1, 1, 0, ''),
                (3, 1, 'XS-0003', date('now', 'localtime'), 5, 2, 4, 1, 2, 0, '分店零售'),
                (4, 1, 'XS-0004', date('now', 'localtime', '-1 day'), 1, 2, 1, 1, 1, 0, ''),
                (5, 1, 'XS-0005', date('now', 'localtime', '-3 day'), 2, 1, 2, 1, 1, 0, ''),
                (6, 1, 'XS-0006', date('now', 'localtime', '-40 day'), 1, 2, 1, 1, 1, 0, ''),
                (7, 4, 'XT-0001', date('now', 'localtime'), 1, 2, 1, 1, 1, 0, '破损退货'),
                (8, 0, 'JH-0001', date('now', 'localtime'), 3, 3, 1, 2, 1, 0, ''),
                (9, 0, 'JH-0002', date('now', 'localtime', '-2 day'), 4, 3, 1, 2, 1, 0, ''),
                (10, 0, 'JH-0003', date('now', 'localtime', '-45 day'), 4, 3, 1, 2, 1, 0, ''),
                (11, 101, 'SK-0001', date('now', 'localtime'), 1, 2, 0, 1, 1, 200, '收货款'),
                (12, 100, 'FK-0001', date('now', 'localtime', '-1 day'), 3, 3, 0, 2, 1, 100, '付货款'),
                (13, 102, 'FY-0001', date('now', 'localtime'), 3, 4, 0, 3, 1, 50, '运费'),
                (14, 1, 'XS-0008', date('now', 'localtime', '-35 day'), 2, 1, 1, 1, 1, 0, ''),
                (15, 6, 'XD-0001', date('now', 'localtime'), 2, 2, 1, 1, 1, 0, '周末送货');
            -- The west branch requests goods, headquarters ships them, the branch receives them.
            INSERT INTO BillIndex (s_ID, BillType_ID, BillSN, BillDate, Unit_ID, Emp_ID, Stor_ID, Dept_ID, Org_ID, ToOrg_ID, Note) VALUES
                (16, 158, 'YH-0001', date('now', 'localtime', '-2 day'), 0, 1, 4, 1, 2, 1, '分店补货'),
                (17, 150, 'FH-0001', date('now', 'localtime', '-1 day'), 0, 4, 1, 3, 1, 2, '分店补货'),
                (18, 151, 'SH-0001', date('now', 'localtime', '-1 day'), 0, 1, 4, 1, 2, 1, '分店补货');
            INSERT INTO BillDetail (Bill_ID, Prod_ID, Unit_ID, Stor_ID, Qty, Price, DiscountPrice, CostPrice) VALUES
                (1, 1, 1, 1, 48, 1.60, 1.60, 1.10), (1, 2, 1, 1, 24, 2.40, 2.40, 1.80),
                (2, 3, 3, 1, 24, 3.60, 3.60, 2.70), (2, 4, 4, 1, 10, 5.20, 5.20, 3.90),
                (3, 1, 1, 4, 12, 2.00, 2.00, 1.10),
                (4, 2, 1, 1, 48, 2.40, 2.40, 1.80), (4, 5, 5, 1, 20, 4.80, 4.80, 3.30),
                (5, 1, 1, 2, 24, 1.60, 1.60, 1.10),
                (6, 3, 3, 1, 48, 3.60, 3.60, 2.70),
                (7, 1, 1, 1, 6, 1.60, 1.60, 1.10),
                (8, 1, 1, 1, 240, 1.10, 1.10, 1.10), (8, 2, 1, 1, 120, 1.80, 1.80, 1.80),
                (9, 3, 3, 1, 120, 2.70, 2.70, 2.70), (9, 4, 4, 1, 60, 3.90, 3.90, 3.90),
                (10, 5, 5, 1, 48, 3.30, 3.30, 3.30), (14, 4, 4, 1, 20, 5.20, 5.20, 3.90),
                (15, 2, 1, 1, 24, 2.40, 2.40, 1.80),
                (16, 1, 1, 4, 120, 1.10, 1.10, 1.10), (16, 3, 3, 4, 48, 2.70, 2.70, 2.70),
                (17, 1, 1, 1, 120, 1.10, 1.10, 1.10), (17, 3, 3, 1, 48, 2.70, 2.70, 2.70),
                (18, 1, 1, 4, 120, 1.10, 1.10, 1.10), (18, 3, 3, 4, 24, 2.70, 2.70, 2.70);
            INSERT INTO BillPayment (Bill_ID, Act_ID, PayMoney) VALUES
                (1, 1, 100), (2, 3, 138.40), (3, 1, 24), (6, 2, 50), (8, 2, 300), (9, 2, 558),
                (11, 2, 200), (12, 2, 100), (13, 1, 50);
            UPDATE BillIndex SET DeliveryDate = date(BillDate, '+2 day') WHERE BillType_ID IN (5, 6);
            UPDATE BillDetail SET Money = round(Qty * DiscountPrice, 2);
            UPDATE BillIndex SET TotalMoney = (SELECT SUM(Money) FROM BillDetail WHERE Bill_ID = BillIndex.s_ID)
                WHERE s_ID IN (SELECT Bill_ID FROM BillDetail);
            UPDATE BillIndex SET PaidMoney = COALESCE((SELECT SUM(PayMoney) FROM BillPayment WHERE Bill_ID = BillIndex.s_ID), 0);
            -- Posted goods bills by line, with the sign of their effect on sales or purchases.
            CREATE VIEW BillLines AS
                SELECT b.s_ID AS Bill_ID, b.BillType_ID, b.BillSN, b.BillDate, b.Unit_ID, b.Emp_ID, b.Dept_ID,
                       b.Org_ID, d.Stor_ID, d.Prod_ID, d.Unit_ID AS DW_ID, d.Price, d.DiscountPrice,
                       CASE WHEN b.BillType_ID IN (3, 4) THEN -1 ELSE 1 END * d.Qty AS Qty,
                       CASE WHEN b.BillType_ID IN (3, 4) THEN -1 ELSE 1 END * d.Money AS Money,
                       CASE WHEN b.BillType_ID IN (3, 4) THEN -1 ELSE 1 END * d.Qty * d.CostPrice AS Cost,
                       CASE WHEN b.BillType_ID IN (1, 4) THEN 1 ELSE 0 END AS IsSale
                FROM BillIndex b JOIN BillDetail d ON d.Bill_ID = b.s_ID
                WHERE b.IsPost = 1 AND b.IsDel = 0 AND b.BillType_ID IN (0, 1, 3, 4);
            -- Bills to find and work on: a draft sales bill (IsPost 0), a stock count (1002) and a
            -- warehouse requisition (119). BillAudit holds each audit step (Result 通过 or 不通过),
            -- BillInspect the quantities inspected per line (Bill2.api YanHuo), BillFiles a bill's
            -- attachments (GetFileData.api).
            INSERT INTO BillIndex (s_ID, BillType_ID, BillSN, BillDate, Unit_ID, Emp_ID, Stor_ID, Dept_ID, Org_ID, Note, IsPost) VALUES
                (19, 1, 'XS-0010', date('now', 'localtime', '-50 day'), 2, 2, 1, 1, 1, '待验货', 0),
                (20, 1002, 'PD-0001', date('now', 'localtime', '-1 day'), 0, 4, 1, 3, 1, '月末盘点', 1),
                (21, 119, 'CY-0001', date('now', 'localtime', '-1 day'), 0, 4, 2, 3, 1, '门店补货', 1);
            INSERT INTO BillDetail (Bill_ID, Prod_ID, Unit_ID, Stor_ID, Qty, Price, DiscountPrice, Money, CostPrice) VALUES
                (19, 1, 1, 1, 2, 1.60, 1.60, 3.20, 1.10), (19, 2, 1, 1, 1, 2.40, 2.40, 2.40, 1.80),
                (20, 1, 1, 1, 476, 1.10, 1.10, 523.60, 1.10), (20, 4, 4, 1, 58, 3.90, 3.90, 226.20, 3.90),
                (21, 1, 1, 1, 48, 2.00, 2.00, 96, 1.10), (21, 3, 3, 1, 24, 4.50, 4.50, 108, 2.70);
            UPDATE BillIndex SET TotalMoney = (SELECT SUM(Money) FROM BillDetail WHERE Bill_ID = BillIndex.s_ID) WHERE s_ID >= 19;
            CREATE TABLE BillAudit (
                s_ID INTEGER PRIMARY KEY, Bill_ID INTEGER NOT NULL, Emp_ID INTEGER NOT NULL, Result TEXT NOT NULL,
                Note TEXT NOT NULL DEFAULT '', AuditTime TEXT NOT NULL
            );
            INSERT INTO BillAudit (Bill_ID, Emp_ID, Result, Note, AuditTime) VALUES
                (4, 1, '通过', '价格核对无误', datetime('now', 'localtime', '-1 day'));
            CREATE TABLE BillInspect (
                s_ID INTEGER PRIMARY KEY, Detail_ID INTEGER NOT NULL, Bill_ID INTEGER NOT NULL, Qty NUMERIC NOT NULL,
                SerialNo TEXT NOT NULL DEFAULT ''
            );
            CREATE TABLE BillFiles (
                s_ID INTEGER PRIMARY KEY, Bill_ID INTEGER NOT NULL, FileName TEXT NOT NULL, Data BLOB NOT NULL
            );
            INSERT INTO BillFiles (Bill_ID, FileName, Data) VALUES (1, '送货单.txt', CAST('XS-0001 已签收' AS BLOB));
            -- Split inspections (分量验货单) of a sales bill: one per delivery part, with the quantity of
            -- each bill line it checked (Bill2.api FLYH); Linked_ID the inspection that imported it.
            CREATE TABLE SplitInspect (
                AutoID INTEGER PRIMARY KEY, Bill_ID INTEGER NOT NULL, BillSN TEXT NOT NULL, BillDate TEXT NOT NULL,
                Emp_ID INTEGER NOT NULL, Remark TEXT NOT NULL DEFAULT '', Linked_ID INTEGER NOT NULL DEFAULT 0
            );
            CREATE TABLE SplitInspectLine (
                s_ID INTEGER PRIMARY KEY, AutoID INTEGER NOT NULL, Detail_ID INTEGER NOT NULL, Qty NUMERIC NOT NULL,
                SerialNo TEXT NOT NULL DEFAULT '', Note TEXT NOT NULL DEFAULT ''
            );
            INSERT INTO SplitInspect (AutoID, Bill_ID, BillSN, BillDate, Emp_ID, Remark) VALUES
                (1, 19, 'FL-0001', date('now', 'localtime', '-1 day'), 4, '第一车');
            INSERT INTO SplitInspectLine (AutoID, Detail_ID, Qty) SELECT 1, s_ID, 2 FROM BillDetail WHERE Bill_ID = 19 AND Prod_ID = 1;
            -- The branch requisition confirmation (159), with the rights of every other type.
            INSERT INTO BillTypes (s_ID, BillName) VALUES (159, '机构要货确认单');
            INSERT INTO OrderTypePower (User_ID, BillType_ID, ItemName, PowerValue)
                SELECT u.s_ID, 159, i.ItemName, CASE WHEN u.s_ID = 2 THEN 0 ELSE 1 END FROM UserList u, OrderTypeItems i;
            -- The rights the bill detail and the confirmations check; sales may only print.
            INSERT INTO OrderTypeItems (ItemName) VALUES ('草稿单据修改'), ('审核中心单据修改'), ('草稿单据删除'),
                ('审核中心单据删除'), ('打印过账单据'), ('打印未过账单据'), ('发货机构处理');
            INSERT INTO OrderTypePower (User_ID, BillType_ID, ItemName, PowerValue)
                SELECT u.s_ID, b.s_ID, i.ItemName, CASE WHEN u.s_ID = 2 AND i.ItemName NOT LIKE '打印%' THEN 0 ELSE 1 END
                FROM UserList u, BillTypes b, OrderTypeItems i
                WHERE i.ItemName IN ('草稿单据修改', '审核中心单据修改', '草稿单据删除', '审核中心单据删除', '打印过账单据',
                                     '打印未过账单据', '发货机构处理');
            -- The bill screen: cost subjects of the expense bills (126); the rights to change a money bill's
            -- line amounts and notes ("允许修改" + the bill's name + "金额"/"备注"); warehouse receipts and issues
            -- (135, 136) need purchases kept apart from the warehouse, which does not bar sales exchanges (14).
            CREATE TABLE CostSubjects (s_ID INTEGER PRIMARY KEY, Subj_Code TEXT NOT NULL, Subj_Name TEXT NOT NULL,
                IsDel INTEGER NOT NULL DEFAULT 0);
            INSERT INTO CostSubjects (s_ID, Subj_Code, Subj_Name) VALUES (1, '560101', '运输费'), (2, '560102', '办公费'),
                (3, '560103', '水电费');
            INSERT INTO OrderTypeItems (ItemName) SELECT '允许修改' || b.BillName || k.column1 FROM BillTypes b,
                (VALUES ('金额'), ('备注')) k WHERE b.s_ID IN (100, 101, 102, 103, 105, 154, 155);
            INSERT INTO OrderTypePower (User_ID, BillType_ID, ItemName, PowerValue)
                SELECT u.s_ID, b.s_ID, i.ItemName, 1 FROM UserList u, BillTypes b, OrderTypeItems i
                WHERE i.ItemName LIKE '允许修改' || b.BillName || '%';
            INSERT INTO SystemInformation (BillType_ID, Content, Value) VALUES (135, '进货立账方式', '1'), (136, '进货立账方式', '1');
            -- Business types (182) and the trays of the warehouses (113), Prod_ID the goods a tray is kept for.
            CREATE TABLE BussTypes (s_ID INTEGER PRIMARY KEY, Name TEXT NOT NULL);
            INSERT INTO BussTypes (s_ID, Name) VALUES (1, '普通业务'), (2, '促销业务'), (3, '团购业务');
            CREATE TABLE Trays (s_ID INTEGER PRIMARY KEY, Stor_ID INTEGER NOT NULL, Tray_Code TEXT NOT NULL,
                Tray_Name TEXT NOT NULL, Prod_ID INTEGER NOT NULL DEFAULT 0);
            INSERT INTO Trays (s_ID, Stor_ID, Tray_Code, Tray_Name, Prod_ID) VALUES (1, 1, 'HW01', 'A区01架', 1),
                (2, 1, 'HW02', 'A区02架', 2), (3, 2, 'HW11', '门店货架', 0);
            -- The seed master data counts as edited at one time, the offline download's first editTime mark.
            UPDATE UserList SET editTime = 1700000000; UPDATE Employees SET editTime = 1700000000;
            UPDATE Departments SET editTime = 1700000000; UPDATE StorHouses SET editTime = 1700000000;
            UPDATE Units SET editTime = 1700000000; UPDATE CashBank SET editTime = 1700000000;
            UPDATE products SET editTime = 1700000000; UPDATE ProdAddition SET editTime = 1700000000;
            UPDATE StorageInfo SET editTime = 1700000000;
            """;
}
