/*
 * Stand-in for the app's ERP server and the licence server, for tests and the start command
 * (notes/server.md). Not part of the app: this source root is compiled as test sources only.
 *
 * Main server (127.0.0.1:<port>, the app's "neturladd"): Test.api, ZTlist.api, PostData.api
 * (numbered calls, see Calls.java), bills (Bill2.api) and their photos (addBSImageBill.api), goods
 * pictures (addBSimage2.api, Imge.api),
 * member card passwords (PassWord.api), visit photos (AddMobPhotos.api), GetAppSoft.api (the app package), the feedback service's
 * SOAP AddFeedBack (FeedBack.asmx, the app's "feedbackaddress"), and the licence-related Info.api
 * and GETKEYBYTEL.API, which always refuse. Licence server (127.0.0.1:7002, where the app sends WebApi/...): refuses every
 * check (server.md §9). Paths are matched without regard to case. JSON answers are HTTP 200 even
 * on errors and always carry success, isSuccess (1 ok / 0 fail) and Result (message).
 * The remote print component runs on a loopback port of its own once printPort() is called.
 * Each start gets a fresh in-memory SQLite database with the schema and seed of Schema.java.
 */
package erp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public final class ErpServer {

    /** The app sends the licence calls to this port of the server's host (LoginManager.kt). */
    public static final int LICENCE_PORT = 7002;
    public static final int DEFAULT_PORT = 32021;

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String REFUSED = "授权校验未通过：本服务器不提供授权";

    private final Connection db;
    private final HttpServer main;
    private final HttpServer licence;
    private HttpServer print;

    private ErpServer(Connection db, HttpServer main, HttpServer licence) {
        this.db = db;
        this.main = main;
        this.licence = licence;
    }

    /** Starts the main server on 127.0.0.1:port (0 = any free port) and the licence server on 7002. */
    public static ErpServer start(int port) {
        return start(port, LICENCE_PORT);
    }

    /**
     * As start(port), with the licence server on licencePort (0 = any free port, negative = none).
     * If that port is taken, this is logged and the server runs without the licence part.
     */
    public static ErpServer start(int port, int licencePort) {
        Connection db = null;
        HttpServer main = null;
        try {
            db = new org.sqlite.JDBC().connect("jdbc:sqlite::memory:", new Properties());
            Schema.create(db);
            InetAddress loopback = InetAddress.getLoopbackAddress();
            main = HttpServer.create(new InetSocketAddress(loopback, port), 0);
            HttpServer licence = null;
            if (licencePort >= 0) {
                try {
                    licence = HttpServer.create(new InetSocketAddress(loopback, licencePort), 0);
                } catch (BindException e) {
                    log("licence port " + licencePort + " is taken (" + e.getMessage() + "); running without the licence server");
                }
            }
            ErpServer server = new ErpServer(db, main, licence);
            main.createContext("/", server::handleMain);
            main.start();
            if (licence != null) {
                licence.createContext("/", server::handleLicence);
                licence.start();
            }
            log("ERP stand-in on http://127.0.0.1:" + server.port()
                    + (licence != null ? ", licence server (refusing) on http://127.0.0.1:" + server.licencePort() : ""));
            return server;
        } catch (IOException e) {
            closeQuietly(db);
            if (main != null) main.stop(0);
            throw new UncheckedIOException("cannot start the ERP stand-in: " + e.getMessage(), e);
        } catch (SQLException e) {
            closeQuietly(db);
            throw new IllegalStateException("cannot create the ERP stand-in database: " + e.getMessage(), e);
        }
    }

    /** The main server's port. */
    public int port() {
        return main.getAddress().getPort();
    }

    /** The licence server's port, or -1 when it is not running. */
    public int licencePort() {
        return licence == null ? -1 : licence.getAddress().getPort();
    }

    /** Stops both servers and drops the database. */
    public void stop() {
        main.stop(0);
        if (licence != null) licence.stop(0);
        synchronized (this) {
            if (print != null) print.stop(0);
        }
        synchronized (db) {
            closeQuietly(db);
        }
        log("stopped");
    }

    /** Runs by hand: port from args[0], default 32021; stops on Ctrl-C. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : DEFAULT_PORT;
        ErpServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }

    // ---------------------------------------------------------------- main server

    private void handleMain(HttpExchange ex) throws IOException {
        String path = route(ex);
        try {
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            JsonObject answer;
            if (path.equals("imge.api") || path.equals("getfiledata.api")) {
                if (path.equals("imge.api")) image(ex, query); else fileData(ex, query);
                return;
            }
            switch (path) {
                case "test.api" -> answer = test();
                case "ztlist.api" -> answer = ztList();
                case "postdata.api" -> answer = postData(query, body);
                case "bill2.api" -> answer = bill2(body);
                case "info.api" -> answer = info();
                case "getkeybytel.api" -> answer = keyByTel();
                case "getappsoft.api" -> {
                    appSoft(ex);
                    return;
                }
                case "feedback.asmx" -> {
                    addFeedBack(ex, new String(body, StandardCharsets.UTF_8));
                    return;
                }
                case "addbsimage2.api" -> answer = goodsImage(query, body);
                case "addbsimagebill.api" -> answer = billImage(query, body);
                case "password.api" -> answer = cardPassword(query);
                case "addmobphotos.api" -> answer = mobPhoto(query, body);
                default -> {
                    send(ex, 404, fail("没有此接口: /" + path), path);
                    return;
                }
            }
            send(ex, 200, answer, path + describe(query));
        } catch (Exception e) {
            send(ex, 200, failSql("服务器错误: " + e.getMessage()), path);
        }
    }

    /** Test.api: success when the database answers. */
    private JsonObject test() throws SQLException {
        synchronized (db) {
            try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery("SELECT 1")) {
                return rs.next() && rs.getInt(1) == 1 ? ok("") : fail("数据库无响应");
            }
        }
    }

    /** ZTlist.api?UID=..&TEL=..: the account sets; TEL (the auth code) is ignored. */
    private JsonObject ztList() throws SQLException {
        synchronized (db) {
            return Calls.run(db, """
                    SELECT ZT_ID AS "帐套标识", ZT_Name AS "帐套名称", ZT_Pwd AS "密码", isBS AS "isBS"
                    FROM ZTlist ORDER BY SortNo
                    """, List.of());
        }
    }

    /** PostData.api?UID=<uid>/<book>&Call=N with the app's literal argument list as body. */
    private JsonObject postData(Map<String, String> query, byte[] body) throws SQLException {
        String uid = query.getOrDefault("uid", "");
        String book = uid.contains("/") ? uid.substring(uid.lastIndexOf('/') + 1) : "";
        int call;
        try {
            call = Integer.parseInt(query.getOrDefault("call", "").trim());
        } catch (NumberFormatException e) {
            return failSql("缺少调用号 Call");
        }
        if (call == 1000) {
            // "刷新授权" (refresh licence): always refused, like every licence check.
            return failSql("刷新授权失败：" + REFUSED);
        }
        List<Object> args = parseArgs(body);
        synchronized (db) {
            if (book.isEmpty()) return failSql("UID 中缺少账套标识（UID=<uid>/<帐套标识>）");
            if (!bookExists(book)) return failSql("账套不存在: " + book);
            String sql = Calls.sql(call);
            if (sql == null) return failSql("服务器不支持调用 Call=" + call);
            try (PreparedStatement ps = db.prepareStatement("UPDATE RequestContext SET Book = ?, UID = ?")) {
                ps.setString(1, book);
                ps.setString(2, uid);
                ps.executeUpdate();
            }
            try {
                return Calls.run(db, sql, args);
            } catch (SQLException e) {
                return failSql("Call=" + call + " 执行失败: " + e.getMessage());
            }
        }
    }

    /**
     * Bill2.api: a multipart form whose Param part is the bill's JSON in GB2312 with ' doubled
     * (server.md §6). The boundary is read from the body's first line. Stores the KINDS (goods
     * bills, cash bills, orders, requisitions and stock counts) with their lines and payments;
     * answers BillID and the bill number, or BillID 0 with the reason.
     */
    private JsonObject bill2(byte[] body) throws SQLException {
        String text = new String(body, java.nio.charset.Charset.forName("GBK"));
        String boundary = text.substring(0, Math.max(text.indexOf("\r\n"), 0)).trim();
        String param = null;
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("name=\"Param\"")) {
                param = part.substring(head + 4).replaceAll("\r\n$", "").replace("''", "'");
            }
        }
        if (boundary.isEmpty() || param == null) return fail("缺少单据参数 Param");
        JsonObject bill = GSON.fromJson(param, JsonObject.class);
        String call = bill.get("Call").getAsString();
        JsonArray m = bill.getAsJsonArray("M_Data");
        JsonArray lines = bill.has("D_Data1") ? bill.getAsJsonArray("D_Data1") : new JsonArray();
        JsonArray pays = bill.has("D_Data2") ? bill.getAsJsonArray("D_Data2") : new JsonArray();
        boolean wl = "WL".equals(call);
        if ("YanHuo".equals(call)) return inspect(m, lines);
        if ("FLYH".equals(call)) return splitInspect(m, lines);
        if (!KINDS.containsKey(call)) return fail("不支持的单据类型 Call=" + call);
        int[] at = KINDS.get(call)[1], ln = KINDS.get(call)[2];
        // The bill id (not on QL), negated to delete the bill, positive to replace it; a requisition
        // confirmation (159) sends the requisition's, and is a bill of its own.
        long billId = num(m, at[11], 0).longValue();
        if (billId < 0) return deleteBill(-billId);
        long type = KINDS.get(call)[0][0] > 0 ? KINDS.get(call)[0][0] : num(m, at[0]).longValue();
        // The accounts of a payment or receipt are where its money goes: they are its payments.
        boolean accounts = "QL".equals(call) && (type == 100 || type == 101 || type == 154 || type == 155);
        long partner = num(m, at[4], 0).longValue();
        // A branch bill's partner is the other branch (ToOrg_ID); Org_ID is the user's branch.
        boolean branch = type >= 150 && type <= 159;
        synchronized (db) {
            if (partner > 0 && Calls.run(db, branch ? "SELECT 1 FROM Organizations WHERE s_ID = ?1 AND IsDel = 0"
                            : "SELECT 1 FROM Units WHERE s_ID = ?1 AND IsDel = 0",
                    List.of(partner)).getAsJsonArray("D_Data").isEmpty()) {
                JsonObject refused = fail("往来单位不存在或已删除");
                refused.addProperty("BillID", 0);
                return refused;
            }
            BigDecimal total = BigDecimal.ZERO;
            for (int i = 0; i < lines.size(); i++) {
                JsonArray l = lines.get(i).getAsJsonArray();
                total = total.add(amount(l, ln));
            }
            if (wl) total = total.subtract(num(m, 6));
            long store = Math.max(num(m, at[8], 0).longValue(), num(m, at[9], 0).longValue());
            long id;
            try (PreparedStatement ps = db.prepareStatement("""
                    INSERT INTO BillIndex (BillType_ID, BillSN, BillDate, Unit_ID, Emp_ID, Stor_ID, Dept_ID,
                                           TotalMoney, Note, IsPost, DeliveryDate, editTime)
                    VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, strftime('%s', 'now')) RETURNING s_ID""")) {
                Object[] values = {type, str(m, at[1]), str(m, at[2]), partner,
                        num(m, at[5]).longValue(), store, num(m, at[6], 0).longValue(), total,
                        str(m, at[7]), num(m, at[3], 1).longValue(), at[10] < 0 ? "" : str(m, at[10])};
                for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
                try (ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    id = rs.getLong(1);
                }
            }
            if (branch) Calls.run(db, "UPDATE BillIndex SET Unit_ID = 0, ToOrg_ID = ?2, Org_ID = (SELECT Org_ID FROM UserList"
                    + " WHERE s_ID = ?3) WHERE s_ID = ?1 RETURNING s_ID", List.of(id, partner, bill.get("UserID").getAsLong()));
            if (type == 159) Calls.run(db, "UPDATE BillIndex SET Src_ID = ?2 WHERE s_ID = ?1 RETURNING s_ID", List.of(id, billId));
            else if (billId > 0) {
                deleteBill(billId);
                Calls.run(db, "UPDATE BillIndex SET s_ID = ?1 WHERE s_ID = ?2 RETURNING s_ID", List.of(billId, id));
                id = billId;
            }
            for (int i = 0; i < lines.size() && !accounts; i++) {
                JsonArray l = lines.get(i).getAsJsonArray();
                try (PreparedStatement ps = db.prepareStatement("""
                        INSERT INTO BillDetail (Bill_ID, Prod_ID, Unit_ID, Stor_ID, Qty, Price, DiscountPrice, Money,
                                                CostPrice, Note) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""")) {
                    Object[] values = {id, num(l, ln[0]).longValue(), num(l, ln[1], 0).longValue(),
                            num(l, ln[2], store).longValue(), num(l, ln[3], 1), num(l, ln[4]), num(l, ln[5]),
                            amount(l, ln), num(l, ln[7], 0), str(l, ln[8])};
                    for (int k = 0; k < values.length; k++) ps.setObject(k + 1, values[k]);
                    ps.executeUpdate();
                }
            }
            if (accounts) pays = lines;
            for (int i = 0; i < pays.size(); i++) {
                JsonArray p = pays.get(i).getAsJsonArray();
                if (num(p, 2).signum() <= 0) continue;
                try (PreparedStatement ps = db.prepareStatement(
                        "INSERT INTO BillPayment (Bill_ID, Act_ID, PayMoney) VALUES (?, ?, ?)")) {
                    ps.setLong(1, id);
                    ps.setLong(2, num(p, 2).longValue());
                    ps.setObject(3, num(p, 3));
                    ps.executeUpdate();
                }
            }
            // A posted goods bill moves the stock of each line's warehouse (line field 2), in base
            // units, by its type's direction (StockMoves), at the warehouse's average cost or else
            // the line's cost (15).
            for (int i = 0; wl && num(m, at[3]).intValue() == 1 && i < lines.size(); i++) {
                JsonArray l = lines.get(i).getAsJsonArray();
                Calls.run(db, """
                        WITH w (Stor_ID, Dir) AS (SELECT ?1, CASE Dir WHEN 0 THEN CASE ?8 WHEN 2 THEN 1 ELSE -1 END ELSE Dir END
                                                  FROM StockMoves WHERE BillType_ID = ?9
                                                  UNION ALL SELECT ?10, 1 FROM StockMoves WHERE BillType_ID = ?9 AND ToStore = 1)
                        INSERT INTO StorageInfo (Stor_ID, Prod_ID, Batch_No, Qty, CostPrice, editTime, Bill_ID)
                        SELECT w.Stor_ID, ?2, ?3, w.Dir * ?4 * COALESCE((SELECT Rate FROM ProdAddition WHERE Prod_ID = ?2 AND DW_ID = ?5), 1),
                               COALESCE((SELECT SUM(Qty * CostPrice) / NULLIF(SUM(Qty), 0) FROM StorageInfo
                                         WHERE IsDel = 0 AND Stor_ID = w.Stor_ID AND Prod_ID = ?2), ?6), strftime('%s', 'now'), ?7
                        FROM w RETURNING s_ID""", List.of(num(l, 2).longValue(), num(l, 3).longValue(), str(l, 5), num(l, 7),
                        num(l, 4).longValue(), num(l, 15), id, num(l, 21).intValue(), num(m, at[0]).intValue(), num(m, 9).longValue()));
            }
            JsonObject answer = ok("保存成功：" + str(m, at[1]));
            answer.addProperty("BillID", id);
            return answer;
        }
    }

    /** Removes a bill with its lines, payments, audit steps, inspections and the stock it moved. */
    private JsonObject deleteBill(long id) throws SQLException {
        synchronized (db) {
            if (Calls.run(db, "DELETE FROM BillIndex WHERE s_ID = ?1 RETURNING s_ID", List.of(id))
                    .getAsJsonArray("D_Data").isEmpty()) return fail("单据不存在或已删除");
            for (String table : new String[]{"BillDetail", "BillPayment", "BillAudit", "BillInspect", "StorageInfo"}) {
                Calls.run(db, "DELETE FROM " + table + " WHERE Bill_ID = ?1 RETURNING Bill_ID", List.of(id));
            }
        }
        JsonObject answer = ok("删除成功");
        answer.addProperty("BillID", -id);
        return answer;
    }

    /** YanHuo: the inspected quantity (and serials) of each line of bill M_Data 0, replacing earlier ones. */
    private JsonObject inspect(JsonArray m, JsonArray lines) throws SQLException {
        long id = num(m, 0).longValue();
        synchronized (db) {
            Calls.run(db, "DELETE FROM BillInspect WHERE Bill_ID = ?1 RETURNING Bill_ID", List.of(id));
            for (int i = 0; i < lines.size(); i++) {
                JsonArray l = lines.get(i).getAsJsonArray();
                Calls.run(db, "INSERT INTO BillInspect (Detail_ID, Bill_ID, Qty, SerialNo) VALUES (?1, ?2, ?3, ?4) RETURNING s_ID",
                        List.of(num(l, 0).longValue(), id, num(l, 4), str(l, 5)));
            }
        }
        JsonObject answer = ok(String.valueOf(id));
        answer.addProperty("BillID", id);
        return answer;
    }

    /**
     * FLYH: a split inspection (M_Data 0 its AutoID, negated to delete it; 1 number, 2 date, 4 notes,
     * 5 the bill, 7 staff) with the quantity per line (row 2 the bill line's {id}, 3 quantity, 4 serials).
     */
    private JsonObject splitInspect(JsonArray m, JsonArray lines) throws SQLException {
        long id = num(m, 0).longValue();
        synchronized (db) {
            Calls.run(db, "DELETE FROM SplitInspectLine WHERE AutoID = ?1 RETURNING AutoID", List.of(Math.abs(id)));
            if (id < 0) {
                Calls.run(db, "DELETE FROM SplitInspect WHERE AutoID = ?1 RETURNING AutoID", List.of(-id));
                JsonObject answer = ok("删除成功");
                answer.addProperty("BillID", id);
                return answer;
            }
            id = Calls.run(db, """
                    INSERT INTO SplitInspect (AutoID, Bill_ID, BillSN, BillDate, Emp_ID, Remark) VALUES (NULLIF(?1, 0), ?2, ?3, ?4, ?5, ?6)
                    ON CONFLICT (AutoID) DO UPDATE SET BillSN = excluded.BillSN, BillDate = excluded.BillDate,
                        Emp_ID = excluded.Emp_ID, Remark = excluded.Remark RETURNING AutoID""",
                    List.of(id, num(m, 5).longValue(), str(m, 1), str(m, 2), num(m, 7).longValue(), str(m, 4)))
                    .getAsJsonArray("D_Data").get(0).getAsJsonArray().get(0).getAsLong();
            for (int i = 0; i < lines.size(); i++) {
                JsonArray l = lines.get(i).getAsJsonArray();
                Calls.run(db, "INSERT INTO SplitInspectLine (AutoID, Detail_ID, Qty, SerialNo, Note) VALUES (?1, ?2, ?3, ?4, ?5) RETURNING s_ID",
                        List.of(id, str(l, 2).replaceAll("[^0-9]", ""), num(l, 3), str(l, 4), str(l, 5)));
            }
        }
        JsonObject answer = ok("保存成功");
        answer.addProperty("BillID", id);
        return answer;
    }

    /** GetFileData.api?UID=..&Call=0&Param=path: an attachment's bytes, by the path call 308 gives. */
    private void fileData(HttpExchange ex, Map<String, String> query) throws IOException, SQLException {
        byte[] bytes = null;
        synchronized (db) {
            try (PreparedStatement ps = db.prepareStatement("SELECT Data FROM BillFiles WHERE 'files/' || s_ID || '/' || FileName = ?")) {
                ps.setString(1, query.getOrDefault("param", ""));
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) bytes = rs.getBytes(1);
                }
            }
        }
        if (bytes == null) {
            send(ex, 404, fail("没有此文件: " + query.get("param")), "getfiledata.api");
            return;
        }
        sendBytes(ex, 200, "application/octet-stream", bytes);
    }

    /**
     * The Bill2 kinds stored as bills (server.md §6): the bill type the kind stands for (0: M_Data
     * gives it); the M_Data index of type, number, date, posted, partner, staff, department, notes,
     * store, second store, delivery date and bill id; the D_Data1 index of goods (an account or a
     * cost subject on QL), unit, store, quantity, price, discounted price, amount, cost price and
     * note. -1 where the kind sends none: then posted is 1, the unit, partner and ids 0, the store
     * the bill's, the quantity 1 and the amount quantity × discounted price (DD sends its amounts
     * without decimals, so an order's are computed).
     */
    private static final Map<String, int[][]> KINDS = Map.of(
            "WL", new int[][]{{0}, {2, 1, 3, 5, 7, 11, 12, 14, 9, 10, -1, 0}, {3, 4, 2, 7, 8, 11, 41, 15, 14}},
            "QL", new int[][]{{0}, {1, 5, 3, 0, 6, 8, 10, 9, -1, -1, -1, -1}, {2, -1, -1, -1, 3, 3, 3, -1, 4}},
            "DD", new int[][]{{0}, {3, 1, 4, 21, 7, 10, 11, 13, 9, -1, 6, 0}, {3, 5, 2, 4, 6, 8, -1, 23, 15}},
            "YaoHuo", new int[][]{{119}, {-1, 3, 1, 15, -1, 7, 6, 12, 9, 18, 10, 0}, {2, 4, -1, 3, 9, 9, 10, -1, 7}},
            "PDCJ", new int[][]{{1002}, {-1, 1, 2, -1, -1, 5, -1, 9, 4, -1, -1, 0}, {2, -1, -1, 8, 6, 6, -1, 6, 11}});

    /** A line's amount: as the kind sends it, else quantity × discounted price. */
    private static BigDecimal amount(JsonArray l, int[] ln) {
        return num(l, ln[6], num(l, ln[3], 1).multiply(num(l, ln[5])));
    }

    private static BigDecimal num(JsonArray a, int i, Number absent) {
        return i < 0 ? new BigDecimal(absent.toString()) : num(a, i);
    }

    private static String str(JsonArray a, int i) {
        return i < a.size() && !a.get(i).isJsonNull() ? a.get(i).getAsString() : "";
    }

    private static BigDecimal num(JsonArray a, int i) {
        String s = str(a, i).trim();
        try {
            return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
        } catch (NumberFormatException e) {
            return "true".equalsIgnoreCase(s) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
    }

    private boolean bookExists(String book) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement("SELECT 1 FROM ZTlist WHERE lower(ZT_ID) = lower(?)")) {
            ps.setString(1, book);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        }
    }

    /** GetAppSoft.api: the newest app package, with its Content-Length (the app's progress needs it). */
    private void appSoft(HttpExchange ex) throws IOException, SQLException {
        byte[] file;
        synchronized (db) {
            try (Statement st = db.createStatement();
                 ResultSet rs = st.executeQuery("SELECT Data FROM AppSoft ORDER BY s_ID DESC LIMIT 1")) {
                file = rs.next() ? rs.getBytes(1) : new byte[0];
            }
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(file.length > 0 ? 200 : 404, file.length > 0 ? file.length : -1);
        ex.getResponseBody().write(file);
        ex.close();
        log("GET /getappsoft.api -> " + file.length + " bytes");
    }

    /**
     * FeedBack.asmx, SOAPAction AddFeedBack(tel, comment): stores the text and answers
     * AddFeedBackResult true (false without a comment), gzip-encoded as the app accepts it.
     */
    private void addFeedBack(HttpExchange ex, String envelope) throws IOException, SQLException {
        String tel = soapValue(envelope, "tel");
        String comment = soapValue(envelope, "comment");
        boolean stored = comment != null && !comment.isBlank();
        if (stored) {
            synchronized (db) {
                try (PreparedStatement ps = db.prepareStatement("INSERT INTO FeedBack (Tel, Comment) VALUES (?, ?)")) {
                    ps.setString(1, tel == null ? "" : tel);
                    ps.setString(2, comment);
                    ps.executeUpdate();
                }
            }
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><AddFeedBackResponse xmlns=\"http://tempuri.org/\"><AddFeedBackResult>" + stored
                + "</AddFeedBackResult></AddFeedBackResponse></soap:Body></soap:Envelope>";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Encoding", "gzip");
        sendBytes(ex, 200, "text/xml; charset=utf-8", out.toByteArray());
        log("POST /feedback.asmx AddFeedBack -> " + stored);
    }

    /** The text of the first <name ...>text</name> element of a SOAP envelope, unescaped. */
    private static String soapValue(String envelope, String name) {
        Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>(.*?)</" + name + ">", Pattern.DOTALL).matcher(envelope);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&") : null;
    }

    /** The rows of a query on the stand-in's database (tests check with it what the app stored). */
    public JsonArray rows(String sql) throws SQLException {
        synchronized (db) {
            return Calls.run(db, sql, List.of()).getAsJsonArray("D_Data");
        }
    }

    /**
     * addBSimage2.api?UID=..&Param=goodsId,0,flag with a Base64 body (server.md §8): flag 0 stores a
     * new picture of the goods under the next serial, flag 1 the scaled copy of its first picture
     * that has none. Param=-goodsId,serial with an empty body deletes that picture.
     */
    private JsonObject goodsImage(Map<String, String> query, byte[] body) throws SQLException {
        String[] p = query.getOrDefault("param", "").split(",");
        long goods;
        try {
            goods = Long.parseLong(p[0].trim());
        } catch (NumberFormatException e) {
            return fail("参数错误: " + query.get("param"));
        }
        synchronized (db) {
            if (goods < 0 && p.length > 1) {
                try (PreparedStatement ps = db.prepareStatement("DELETE FROM ProdImages WHERE Prod_ID = ? AND Serial = ?")) {
                    ps.setLong(1, -goods);
                    ps.setLong(2, Long.parseLong(p[1].trim()));
                    ps.executeUpdate();
                }
                return ok("删除成功");
            }
            byte[] file = java.util.Base64.getMimeDecoder().decode(body);
            if (file.length == 0) return fail("图片为空");
            boolean scaled = p.length > 2 && "1".equals(p[2].trim());
            try (PreparedStatement ps = db.prepareStatement(scaled
                    ? "UPDATE ProdImages SET Scaled = ?1 WHERE s_ID = (SELECT s_ID FROM ProdImages WHERE Prod_ID = ?2 AND Scaled IS NULL ORDER BY Serial LIMIT 1)"
                    : "INSERT INTO ProdImages (Prod_ID, Serial, Original) SELECT ?2, COALESCE(MAX(Serial), 0) + 1, ?1 FROM ProdImages WHERE Prod_ID = ?2 HAVING EXISTS (SELECT 1 FROM products WHERE s_ID = ?2)")) {
                ps.setBytes(1, file);
                ps.setLong(2, goods);
                return ps.executeUpdate() == 1 ? ok("上传成功") : fail("商品不存在或没有对应的原图: " + goods);
            }
        }
    }

    /**
     * addBSImageBill.api?UID=..&Param={UserID, mAutoID, mBillType, mDisplayOrder, ...} with a Base64 body:
     * a photo of a saved bill (mAutoID), kept as its attachment (308, GetFileData.api) under the name
     * mDisplayOrder; a negative mAutoID (the photo is gone) removes it.
     */
    private JsonObject billImage(Map<String, String> query, byte[] body) throws SQLException {
        JsonObject p = GSON.fromJson(query.getOrDefault("param", "{}"), JsonObject.class);
        long bill = p.has("mAutoID") ? p.get("mAutoID").getAsLong() : 0;
        String name = (p.has("mDisplayOrder") ? p.get("mDisplayOrder").getAsString() : "") + ".jpg";
        byte[] file = java.util.Base64.getMimeDecoder().decode(body);
        synchronized (db) {
            if (bill < 0) {
                Calls.run(db, "DELETE FROM BillFiles WHERE Bill_ID = ?1 AND FileName = ?2 RETURNING s_ID", List.of(-bill, name));
                return ok("删除成功");
            }
            if (file.length == 0) return fail("图片为空");
            return Calls.run(db, "INSERT INTO BillFiles (Bill_ID, FileName, Data) SELECT ?1, ?2, ?3 WHERE EXISTS "
                    + "(SELECT 1 FROM BillIndex WHERE s_ID = ?1) RETURNING s_ID", List.of(bill, name, file))
                    .getAsJsonArray("D_Data").isEmpty() ? fail("单据不存在: " + bill) : ok("上传成功");
        }
    }

    /** AddMobPhotos.api?UID=..&Param=0,docId,typeId,position with a Base64 body: one photo of a document of 166. */
    private JsonObject mobPhoto(Map<String, String> query, byte[] body) throws SQLException {
        String[] p = query.getOrDefault("param", "").split(",");
        byte[] file = java.util.Base64.getMimeDecoder().decode(body);
        if (p.length < 4 || file.length == 0) return fail("参数错误或图片为空: " + query.get("param"));
        synchronized (db) {
            try (PreparedStatement ps = db.prepareStatement("INSERT INTO Photos (Doc_ID, Type_ID, Position, Data) "
                    + "SELECT ?1, ?2, ?3, ?4 WHERE EXISTS (SELECT 1 FROM PhotoDocs WHERE s_ID = ?1)")) {
                for (int i = 1; i < 4; i++) ps.setLong(i, Long.parseLong(p[i].trim()));
                ps.setBytes(4, file);
                return ps.executeUpdate() == 1 ? ok("上传成功") : fail("单据不存在: " + p[1]);
            }
        }
    }

    /** Imge.api?UID=..&Prod=goodsId,serial[,1]: the picture's bytes, the scaled copy with ",1". */
    private void image(HttpExchange ex, Map<String, String> query) throws IOException, SQLException {
        String[] p = query.getOrDefault("prod", "").split(",");
        byte[] bytes = null;
        if (p.length > 1) {
            synchronized (db) {
                try (PreparedStatement ps = db.prepareStatement(
                        "SELECT CASE WHEN ?3 = '1' THEN COALESCE(Scaled, Original) ELSE Original END FROM ProdImages WHERE Prod_ID = ?1 AND Serial = ?2")) {
                    ps.setString(1, p[0].trim());
                    ps.setString(2, p[1].trim());
                    ps.setString(3, p.length > 2 ? p[2].trim() : "");
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) bytes = rs.getBytes(1);
                    }
                }
            }
        }
        if (bytes == null) {
            send(ex, 404, fail("没有此图片: " + query.get("prod")), "imge.api");
            return;
        }
        sendBytes(ex, 200, "image/jpeg", bytes);
        log(ex.getRequestMethod() + " /imge.api " + query.get("prod") + " -> 200 bytes=" + bytes.length);
    }

    /** PassWord.api?UID=..&PassWord=..&PassCode=..&id=..: success when the code is the card's password. */
    private JsonObject cardPassword(Map<String, String> query) throws SQLException {
        synchronized (db) {
            try (PreparedStatement ps = db.prepareStatement("SELECT Password FROM MemberCards WHERE s_ID = ?")) {
                ps.setString(1, query.getOrDefault("id", ""));
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) return fail("会员卡不存在");
                    return rs.getString(1).equals(query.getOrDefault("passcode", "")) ? ok("") : fail("会员卡密码错误");
                }
            }
        }
    }

    /** Info.api: the licence period, always refused (Day -1). */
    private static JsonObject info() {
        JsonObject o = fail("授权服务已到期：" + REFUSED);
        o.addProperty("Day", -1);
        o.addProperty("LastTime", "");
        o.addProperty("NowTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        o.addProperty("BSVersion", "");
        o.addProperty("CSVersion", "");
        o.addProperty("Version", "");
        return o;
    }

    /** GETKEYBYTEL.API: exchanging the auth code for a key, always refused (empty Key). */
    private static JsonObject keyByTel() {
        JsonObject o = fail("授权码未注册或授权已到期：" + REFUSED);
        o.addProperty("Key", "");
        return o;
    }

    // ---------------------------------------------------------------- remote print component

    /**
     * The remote print component (the app's "printerAddress", and "serverAddress" for its site check) on
     * a loopback port of its own, started on the first call; returns that port.
     */
    public synchronized int printPort() throws IOException {
        if (print == null) {
            print = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            print.createContext("/", this::handlePrint);
            print.start();
        }
        return print.getAddress().getPort();
    }

    /**
     * test.api?call=1&t=.. is the component's connection test; with id=<job of call 9996> it takes that
     * job, keeping the request in PrintJobs.Received. ReportDocking/PrintCheck is the site's check. The
     * answers are the component's objects with unquoted keys.
     */
    private void handlePrint(HttpExchange ex) throws IOException {
        String path = route(ex);
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String answer;
        if (path.equals("reportdocking/printcheck")) {
            answer = "{success:1}";
        } else if (!path.equals("test.api") || !"1".equals(query.get("call"))) {
            answer = "{Call:0,isSuccess:0,Msg:'没有此接口'}";
        } else if (!query.containsKey("id")) {
            answer = "{Call:1,isSuccess:1}";
        } else {
            synchronized (db) {
                try (PreparedStatement ps = db.prepareStatement("UPDATE PrintJobs SET Received = ? WHERE s_ID = ? AND Received = ''")) {
                    ps.setString(1, query.toString());
                    ps.setString(2, query.get("id"));
                    answer = ps.executeUpdate() == 1 ? "{Call:1,isSuccess:1}" : "{Call:1,isSuccess:0,Msg:'没有此打印任务'}";
                } catch (SQLException e) {
                    answer = "{Call:1,isSuccess:0,Msg:'" + e.getMessage().replace('\'', ' ') + "'}";
                }
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        sendBytes(ex, 200, "text/plain; charset=utf-8", bytes);
        log("print " + path + " " + query + " -> " + answer);
    }

    // ---------------------------------------------------------------- licence server (port 7002)

    private void handleLicence(HttpExchange ex) throws IOException {
        String path = route(ex);
        ex.getRequestBody().readAllBytes();
        JsonObject answer = fail(REFUSED);
        answer.addProperty("StatusCode", 403);
        answer.addProperty("info", "licence check refused");
        switch (path) {
            case "webapi/gettoken", "webapi/getztlist" -> answer.add("Data", JsonNull.INSTANCE);
            case "webapi/login" -> {
                JsonObject data = new JsonObject();
                data.addProperty("success", false);
                data.addProperty("ErrMessage", REFUSED);
                data.addProperty("onlineUserRepeart", false);
                data.addProperty("szSession", "");
                answer.add("Data", data);
            }
            case "webapi/dogheart", "webapi/loginout" -> {
                JsonObject data = new JsonObject();
                data.addProperty("success", false);
                data.addProperty("ErrMessage", REFUSED);
                data.addProperty("szSession", "");
                answer.add("Data", data);
            }
            default -> {
                answer = fail("没有此接口: /" + path);
                answer.addProperty("StatusCode", 404);
                answer.addProperty("info", "not found");
                answer.add("Data", JsonNull.INSTANCE);
                send(ex, 404, answer, "licence " + path);
                return;
            }
        }
        send(ex, 200, answer, "licence " + path);
    }

    // ---------------------------------------------------------------- wire format

    /**
     * The PostData body (server.md §4.1): split the raw bytes on ',', percent-decode each piece as
     * UTF-8 ('+' stays '+'), strip '…' and turn '' into '. A bare piece is a number (Long, else
     * Double); an empty piece is NULL. A body of blanks (the app sends " ") means no arguments.
     */
    static List<Object> parseArgs(byte[] body) {
        List<Object> args = new ArrayList<>();
        if (new String(body, StandardCharsets.UTF_8).isBlank()) return args;
        int start = 0;
        StringBuilder open = null;
        for (int i = 0; i <= body.length; i++) {
            if (i == body.length || body[i] == ',') {
                String piece = percentDecode(body, start, i);
                start = i + 1;
                // A value that is neither a string nor a number (a StringBuilder of prices) goes
                // quoted but not encoded, so its commas are raw: join until its closing quote.
                if (open != null) piece = open.append(',').append(piece).toString();
                open = piece.strip().startsWith("'") && !closed(piece) ? new StringBuilder(piece) : null;
                if (open == null) args.add(literal(piece));
            }
        }
        if (open != null) args.add(literal(open.toString()));
        return args;
    }

    /** Whether a piece that opens with a quote ends with an unpaired one ('' stands for '). */
    private static boolean closed(String piece) {
        String t = piece.strip().substring(1);
        int quotes = 0;
        while (quotes < t.length() && t.charAt(t.length() - 1 - quotes) == '\'') quotes++;
        return quotes % 2 == 1;
    }

    private static Object literal(String piece) {
        String t = piece.strip();
        if (t.length() >= 2 && t.startsWith("'") && t.endsWith("'")) {
            return t.substring(1, t.length() - 1).replace("''", "'");
        }
        if (t.isEmpty() || t.equalsIgnoreCase("null")) return null;
        if (t.matches("[-+]?\\d{1,18}")) return Long.parseLong(t);
        try {
            return new BigDecimal(t).doubleValue();
        } catch (NumberFormatException e) {
            return t;
        }
    }

    private static String percentDecode(byte[] b, int from, int to) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(to - from);
        for (int i = from; i < to; i++) {
            if (b[i] == '%' && i + 2 < to
                    && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0) {
                out.write(Character.digit(b[i + 1], 16) * 16 + Character.digit(b[i + 2], 16));
                i += 2;
            } else {
                out.write(b[i]);
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Query parameters with lower-cased names and URL-decoded values. */
    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(name).toLowerCase(Locale.ROOT), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String route(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        while (path.startsWith("/")) path = path.substring(1);
        return path.toLowerCase(Locale.ROOT);
    }

    private static String describe(Map<String, String> query) {
        return query.containsKey("call") ? " Call=" + query.get("call") : "";
    }

    // ---------------------------------------------------------------- answers

    /** A successful BaseResponse: success 1, isSuccess 1, Result message. */
    static JsonObject ok(String result) {
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.addProperty("isSuccess", 1);
        o.addProperty("Result", result);
        return o;
    }

    /** A refused or failed BaseResponse: success 0, isSuccess 0, Result message. */
    static JsonObject fail(String result) {
        JsonObject o = new JsonObject();
        o.addProperty("success", 0);
        o.addProperty("isSuccess", 0);
        o.addProperty("Result", result);
        return o;
    }

    /** A failed SqlDataResponse, with both (empty) arrays present. */
    static JsonObject failSql(String result) {
        JsonObject o = fail(result);
        o.add("D_Fields", new JsonArray());
        o.add("D_Data", new JsonArray());
        return o;
    }

    private static void send(HttpExchange ex, int status, JsonObject answer, String what) throws IOException {
        sendBytes(ex, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        String result = answer.has("Result") ? answer.get("Result").getAsString() : "";
        int rows = answer.has("D_Data") ? answer.getAsJsonArray("D_Data").size() : -1;
        log(ex.getRequestMethod() + " /" + what + " -> " + status + " success=" + answer.get("success")
                + (rows >= 0 ? " rows=" + rows : "") + (result.isEmpty() ? "" : " \"" + result + "\""));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static void log(String message) {
        System.out.println("[erp] " + message);
    }

    private static void closeQuietly(Connection c) {
        if (c == null) return;
        try {
            c.close();
        } catch (SQLException ignored) {
            // closing a memory database cannot lose anything
        }
    }
}
