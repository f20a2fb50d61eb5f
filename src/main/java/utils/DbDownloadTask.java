/*
 * Copies server tables into a local SQLite database, one table per queued task, by paging through
 * data queries. start() gets the account id, copies any existing database for that account into a
 * temporary cache file and builds the task queue. startNextTask() takes the next task,
 * prepareTask() picks full or incremental mode, and fetchNextPage() requests a page on the IO
 * scheduler. importResponse() creates the table and writes rows, then either requests the next
 * page or lets the subscriber move on. finishTask() saves sync info, copies the temporary file
 * over the account database and reports the result; all steps share the static sqlBuilder and the
 * per-task fields.
 */
package utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.fensatra.light.R;
import com.fensatra.t1fxzyb.activity.BaseApplication;

import api.ParamsRequestBody;

import app.calc.OrderDbHelper;

import capture.DataLoader;

import entry.SqlDataResponse;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Triple;

import org.json.JSONException;

//从服务器同步数据到本地数据库
public class DbDownloadTask {
    /**
     * Shared by every instance and method that builds SQL; each builder clears it first, and
     * importResponse needs it to still hold the page's insert or replace statement while rows are
     * written.
     */
    private static final StringBuilder sqlBuilder = new StringBuilder();
    //增量下载的接口编号，需保持升序以便二分查找
    private static final int[] incrementalCodes = {
            5000, 5003, 5004, 5005, 5007, 5008, 5009,
            5018, 5019, 5020, 5023, 5024, 5025, 5026, 5029,
            5030, 5031, 5032, 5033, 5034, 5035, 5036, 5040,
    };
    /**
     * Each entry holds the task's interface code, table name and display name, in that order;
     * stays non-empty while tasks remain, which lets start() resume instead of restarting.
     */
    private Deque<Triple<Integer, String, String>> pendingTasks;//待处理的任务队列
    private DataLoader apiClient;
    private ProgressListener listener;
    private Context context;//上下文，用于读取参数，请参考构造函数
    private Triple<Integer, String, String> currentTask;//正在执行的任务
    private volatile boolean running = false;
    /**
     * pageIndex is the page being requested; recordCount counts every row received for the current
     * task, including rows flagged for deletion, and is reset by prepareTask().
     */
    private int pageIndex = 1, recordCount = 0;//当前任务的总数
    /**
     * A page holding at least this many rows means more pages may follow.
     */
    private int pageSize = 1000;//默认情况下单次请求1000条记录
    /**
     * Starts at -1 so the first startNextTask() makes it 0; it is the table index passed to the
     * listener.
     */
    private int taskIndex = 0;//正在处理的任务索引
    /**
     * Newest editTime in the local table; 0 when the table is empty or missing, which turns an
     * incremental task into a full reload.
     */
    private long lastEditTime = 0;//当表已经存在时，查询增量条件
    private boolean incremental = false;//是否增量
    private long startTime = 0;
    private String accountId;
    /**
     * Set while the table is created, by columnType() or the per-table switch in
     * createDataTable(), and kept for the later pages of the same task.
     */
    private String[] keyColumns;//主键字段，增量时用于删除数据
    /**
     * Temporary copy that all writes go to; null before the first start and after a successful
     * finish, which makes start() set up a new one.
     */
    private OrderDbHelper tempDatabase;

    /**
     * completed is true only for the final call from finishTask(); tableIndex is taskIndex and msg
     * is a readable status text.
     */
    public interface ProgressListener {
        void onProgress(boolean completed, boolean success, int tableIndex, int recordCount, String msg);
    }

    /**
     * 使用上下文获取数据操作组件
     */
    public DbDownloadTask(Context context) {
        this.context = context;
        apiClient = DataProviderFactory.createDataProvider(context, 3);
        CommonUtils.getUid(context);
    }

    /**
     * Table name is taken from the current task and written without quoting.
     */
    private void dropCurrentTable(SQLiteDatabase db) {
        sqlBuilder.delete(0, sqlBuilder.length());
        sqlBuilder.append("drop table if exists ");
        sqlBuilder.append(currentTask.getSecond());
        db.execSQL(sqlBuilder.toString());
    }

    private static Deque<Triple<Integer, String, String>> createTaskQueue() {
        return CommonUtils.getTableInfoList();
    }

    /**
     * Reads the highest editTime in the current table; a null result from execute() is mapped to
     * 0, just like an empty table.
     */
    private long queryLastEditTime() {
        Long time = tempDatabase.execute((db) -> {
            try (Cursor cursor = db.rawQuery(String.format("select editTime from %s order by editTime desc limit 1", currentTask.getSecond()), new String[0])) {
                if (cursor.moveToFirst()) return cursor.getLong(0);
            }
            return 0L;
        }, false);
        return time == null ? 0L : time;
    }

    /**
     * Resets per-task state, decides the mode and starts paging. A code found in incrementalCodes
     * with stored rows keeps the table and asks only for newer rows; any other case drops the
     * table so it is rebuilt from the first page.
     */
    private void prepareTask() {
        keyColumns = null;
        incremental = Arrays.binarySearch(incrementalCodes, currentTask.getFirst()) >= 0;//是否增量下载
        if (incremental) lastEditTime = queryLastEditTime();
        if (!incremental || lastEditTime == 0) {//全量下载，或表不存在
            tempDatabase.execute((db) -> {
                dropCurrentTable(db);
                return null;
            }, false);
        }
        pageIndex = "SetPriceSystem".equals(currentTask.getSecond()) ? 0 : 1;//SetPriceSystem的页码从0开始
        recordCount = 0;
        fetchNextPage();
    }
    /**
     * 获取下一页数据
     */
    private synchronized void fetchNextPage() {
        // A stop() between pages ends the run here with the stopped message instead of sending
        // another request.
        if (!running) finishTask(false, "任务已停止");
        else createPageRequest().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(this::importResponse)
                .subscribe((success) -> {
                    // A false result means importResponse() already requested another page (next
                    // page or a refetch after a schema change), so this chain does nothing more
                    // and that request carries the run on.
                    if (success) {
                        if (!pendingTasks.isEmpty()) {//当前任务已经下载完毕，准备进行下一下
                            if (listener != null)
                                listener.onProgress(false, true, taskIndex, recordCount, BillUtils.concatAll("下载", currentTask.getThird(), "完成"));
                            startNextTask();
                        } else {
                            finishTask(true, "下载成功");
                        }
                    }
                }, (error) -> {
                    error.printStackTrace();
                    // Network, parse and database errors all end the run through fail(), which
                    // turns known exception types into readable messages.
                    fail(error.getMessage(), error);
                }).isDisposed();
    }
    /**
     * 再继续执行下一个任务
     */
    private void startNextTask() {
        // Checks the running flag before each task so that stop() also takes effect between
        // tables.
        if (!running) finishTask(false, "任务已停止");
        else if (!pendingTasks.isEmpty()) {//当前任务已经下载完毕，准备进行下一下
            // pollFirst() removes the task, so the queue holds only tasks not yet started.
            currentTask = pendingTasks.pollFirst();
            ++taskIndex;
            if (listener != null)
                listener.onProgress(false, true, taskIndex, recordCount, BillUtils.concatAll("开始下载", currentTask.getThird()));
            prepareTask();
        } else {
            finishTask(true, "下载完成");
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Ignored while running. A first run, or a run after a successful finish, rebuilds everything;
     * otherwise the current task resumes from the page stored in pageIndex.
     */
    public void start() {
        if (running) return;
        running = true;
        if (BillUtils.isEmptyValue(pendingTasks) ||
                tempDatabase == null) {//首次下载或临时数据库已释放
            currentTask = null;
            startTime = System.currentTimeMillis();
            // Asks for the account id for the current user; the first cell of the first row names
            // both the stored and the temporary database files.
            apiClient.querySqlDataWithParams(BaseApplication.getUID() + "/" + BaseApplication.getBookName(), 103, new ParamsRequestBody(BaseApplication.getUserID()))
                    .map((response) -> {
                        response.requireSuccess();
                        if (response.isEmpty()) throw new IllegalArgumentException("获取账套标识失败");
                        accountId = response.getData().get(0).get(0);
                        // Uses the app's external files directory when present, else internal
                        // storage; finishTask() writes the result back to this same path.
                        File databaseFile = new File(context.getExternalFilesDir("") == null ? context.getFilesDir() : context.getExternalFilesDir(""), accountId + ".db");
                        File useFile = new File(context.getCacheDir(), accountId + ".temp.db");
                        // Deletes any earlier temporary file so that leftovers from a failed run
                        // are not reused.
                        if (useFile.exists()) useFile.delete();
                        if (databaseFile.exists()) {
                            try {
                                // A failed copy is only printed; the run then continues on an
                                // empty temporary database, so every table gets downloaded from
                                // scratch.
                                CommonUtils.copyFile(databaseFile, useFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        tempDatabase = new OrderDbHelper(context, useFile);
                        return tempDatabase;
                    }).subscribe((data) -> {
                // Builds a fresh queue on each full start; taskIndex -1 makes the first task index
                // 0.
                pendingTasks = createTaskQueue();
                taskIndex = -1;
                startNextTask();
            }, (error) -> fail(error.getMessage(), error)).isDisposed();
        } else {
            fetchNextPage();
        }
    }
    /**
     * Builds the request for the current page again and passes it to cancelRequest; clearing
     * running makes the next fetchNextPage(), startNextTask() or fail() call report the stop.
     */
    public void stop() {
        if (running) {
            if (currentTask != null) apiClient.cancelRequest(createPageRequest());
            running = false;
        }
    }

    //按响应字段建表并写入当前页数据
    private boolean importResponse(final SqlDataResponse response) {
        response.requireSuccess();
        Boolean success = tempDatabase.execute((db) -> {
            Map<String, String> columnMap = response.getFieldMap();
            // Also true for page 0, so SetPriceSystem passes here for both page 0 and page 1; the
            // second create is a no-op because it uses "if not exists".
            if (pageIndex <= 1) {//第一页时需建表
                // If an existing table's column count differs from the response, the table is
                // rebuilt and lastEditTime cleared so that the same page is fetched again as a
                // full download; returning false stops this page from being written.
                if (incremental && isColumnCountChanged(columnMap.size(), db)) {//当前是增量模式并且字段总数还不一致
                    dropCurrentTable(db);
                    createDataTable(db, columnMap);//如果存在表则不重建，存在的话要删除再重建
                    lastEditTime = 0;
                    fetchNextPage();
                    return false;
                }
// 这个函数就是这行创建表了
                createDataTable(db, columnMap);
            }
            int deleteCode = response.indexOfKey("IsDel");
            // Deletion by key needs incremental mode, an IsDel column and known key columns;
            // without all three, flagged rows are just skipped.
            boolean keyMode = incremental && deleteCode >= 0 && keyColumns != null && keyColumns.length > 0;
            int[] keyIndex = new int[0];
            String deleteTemp = "";
            if (keyMode) {
                keyIndex = new int[keyColumns.length];
                sqlBuilder.delete(0, sqlBuilder.length());
                for (int i = 0; i < keyColumns.length; i++) {
                    keyIndex[i] = response.indexOfKey(keyColumns[i]);
                    // Example with keys Prom_ID and Unit_ID: the clause becomes "Prom_ID" =? and
                    // "Unit_ID" =?, with values bound in key order.
                    sqlBuilder.append(quoteIdentifier(keyColumns[i])).append(" =? ");
                    if (i != keyColumns.length - 1)
                        sqlBuilder.append(" and ");
                }
                // Copied to a string now, because building the insert or replace statement next
                // clears sqlBuilder.
                deleteTemp = sqlBuilder.toString();
            }
            if (!response.isEmpty()) {//响应数据不为空
                String[] bindFields = response.getFieldKeys();
                // Incremental pages use REPLACE so rows already stored are overwritten by primary
                // key; full loads insert into the table dropped in prepareTask().
                if (incremental)
                    buildReplaceStatement(bindFields);
                else buildInsertStatement(bindFields);
                for (List<String> row : response.getData()) {
                    //标记删除的数据从表中删除
                    if (deleteCode >= 0 && CommonUtils.isTrue(row.get(deleteCode))) {//当前数据应该已经删除
                        if (keyMode) {
                            String[] values = new String[keyIndex.length];
                            for (int j = 0; j < keyColumns.length; j++) {
                                values[j] = row.get(keyIndex[j]);
                            }
                            db.delete(currentTask.getSecond(), deleteTemp, values);
                        }
                    } else {
                        // Values are bound by position, so each row must hold as many cells as the
                        // statement has placeholders.
                        String[] values = row.toArray(new String[0]);
                        try {
                            db.execSQL(sqlBuilder.toString(), values);
                        } catch (SQLiteException e) {
                            // Rethrows with the interface code and the row values, which fail()
                            // shows as the message.
                            throw new IllegalArgumentException(String.format(Locale.CHINA, "插入接口%d数据%s时发生错误", currentTask.getFirst(), Arrays.toString(values)));
                        }
                    }
                }
                recordCount += response.getData().size();
                // Counts only this page, so a final page of exactly pageSize rows still leads to
                // one more request, which comes back short or empty.
                if (response.getData().size() >= pageSize) {
                    ++pageIndex;
                    if (listener != null)
                        listener.onProgress(false, false, taskIndex, recordCount, BillUtils.concatAll("正在读取", currentTask.getThird(), "第", pageIndex, "页"));
                    fetchNextPage();
                    return false;
                }
            }
            return true;
        }, true);
        return success != null && success;
    }

    /**
     * 生成全量下载时的插入语句
     */
    private void buildInsertStatement(String[] columns) {
        sqlBuilder.delete(0, sqlBuilder.length());
        sqlBuilder.append("insert into ");
        sqlBuilder.append(currentTask.getSecond());
        sqlBuilder.append(" values(");
        for (String column : columns) {
            sqlBuilder.append("?,");
        }
        sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
        sqlBuilder.append(')');
    }
    /**
     * 生成增量下载时的替换语句
     */
    private void buildReplaceStatement(String[] columns) {
        sqlBuilder.delete(0, sqlBuilder.length());
        sqlBuilder.append("REPLACE INTO ");
        sqlBuilder.append(currentTask.getSecond());
        sqlBuilder.append(" (");
        for (String column : columns) {
            sqlBuilder.append(quoteIdentifier(column));
            sqlBuilder.append(',');
        }
        sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
        sqlBuilder.append(") values (");
        for (String column : columns) {
            sqlBuilder.append("?");
            sqlBuilder.append(',');
        }
        sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
        sqlBuilder.append(")");
    }

    /**
     * 保存数据更新信息
     */
    private void saveTablesInfo(SQLiteDatabase db) {
        sqlBuilder.delete(0, sqlBuilder.length());
        SharedPreferences sp = PreferenceHelper.getAppPreferences(context);
        sqlBuilder.append("REPLACE INTO tablesinfo (ID,");
        Deque<Triple<Integer, String, String>> tableQueue = createTaskQueue();
        for (Triple<Integer, String, String> e : tableQueue) {
            sqlBuilder.append(e.getSecond());
            sqlBuilder.append(",");
        }
        sqlBuilder.append("httpurl");
        sqlBuilder.append(") values (?,");
        Date time = new Date();
        // One slot for ID, one per table and one for httpurl; createTablesInfoTable() builds the
        // columns from the same queue.
        String[] params = new String[tableQueue.size() + 2];
        params[0] = "0";
        for (int i = 0; i < tableQueue.size(); i++) {
            params[i + 1] = "" + time.getTime();
            sqlBuilder.append("?,");
        }
        sqlBuilder.append("?");
        sqlBuilder.append(')');
        params[params.length - 1] = sp.getString("neturladd", "203.0.113.10:32023");
        db.execSQL(sqlBuilder.toString(), params);
    }

    /**
     * 创建保存数据更新信息表
     */
    private void createTablesInfoTable(SQLiteDatabase db) {
        sqlBuilder.delete(0, sqlBuilder.length());
        db.execSQL("drop table if exists tablesinfo");
        sqlBuilder.append("create table if not exists tablesinfo (");
        sqlBuilder.append("ID INTEGER PRIMARY KEY,");
        for (Triple<Integer, String, String> e : createTaskQueue()) {
            sqlBuilder.append(e.getSecond());
            sqlBuilder.append(" real,");
        }
        sqlBuilder.append("httpurl ");
        sqlBuilder.append("Text)");
        db.execSQL(sqlBuilder.toString());
    }
    /**
     * 将下载的请求切换为对应的一页数据查询接口
     */
    private io.reactivex.Observable<SqlDataResponse> createPageRequest() {
        switch (currentTask.getSecond()) {
            case "ZTlist":
                return apiClient.querySqlData(BaseApplication.getUID(), PreferenceHelper.getAppValue(context, "telnumber", ""));
            case "RetailConfig":
                return apiClient.querySqlDataWithParams(BaseApplication.getUID() + "/" + BaseApplication.getBookName(), 5039, new ParamsRequestBody(pageIndex, BaseApplication.getUserID()));
            case "SetPriceSystem":
                return apiClient.querySqlDataWithParams(BaseApplication.getUID() + "/" + BaseApplication.getBookName(), 5027, new ParamsRequestBody(pageIndex, BaseApplication.getUserID()));
            case "ProductStorePrice":
                return apiClient.querySqlDataWithParams(BaseApplication.getUID() + "/" + BaseApplication.getBookName(), 5028, new ParamsRequestBody(lastEditTime, BaseApplication.getUserID()));
            case "PriceFieldMap":
                return apiClient.querySqlDataWithParams(BaseApplication.getUID() + "/" + BaseApplication.getBookName(), 179, new ParamsRequestBody(BaseApplication.getUserID()));
            case "companyinfo":
                return apiClient.querySqlDataWithParams(BaseApplication.getUID() + "/" + BaseApplication.getBookName(), 104, new ParamsRequestBody("", BaseApplication.getUserID()));
            case "ElectronicScales":
                return apiClient.querySqlDataWithParams(BaseApplication.getUID() + "/" + BaseApplication.getBookName(), 185, new ParamsRequestBody(BaseApplication.getUserID()));
            default:
                if (incremental)//增量
                    return apiClient.querySqlDataWithParams(BaseApplication.getUID() + "/" + BaseApplication.getBookName(), currentTask.getFirst(), new ParamsRequestBody(pageSize, pageIndex, lastEditTime, BaseApplication.getUserID()));
                else//全量
                    return apiClient.querySqlDataWithParams(BaseApplication.getUID() + "/" + BaseApplication.getBookName(), currentTask.getFirst(), new ParamsRequestBody(pageSize, pageIndex, BaseApplication.getUserID()));
        }
    }
    public void release() {
        apiClient.destroy();
    }
    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * 判断当前表的字段总数是否已经被修改
     *
     * @param columnCount 当前接口要插入的字段总数
     */
    private boolean isColumnCountChanged(int columnCount, SQLiteDatabase database) {
        sqlBuilder.delete(0, sqlBuilder.length());
        sqlBuilder.append("select * from ").append(currentTask.getSecond()).append(" limit 1");
        try (Cursor cursor = database.rawQuery(sqlBuilder.toString(), new String[0])) {
            return cursor.getColumnCount() != columnCount;
        } catch (SQLiteException e) {
            return false;
        }
    }
    /**
     * 创建当前的表
     */
    private void createDataTable(SQLiteDatabase database, Map<String, String> metaData) {
        sqlBuilder.delete(0, sqlBuilder.length());
        sqlBuilder.append("create table if not exists ").append(currentTask.getSecond()).append(" (");
        for (String key : metaData.keySet()) {
            sqlBuilder.append(quoteIdentifier(key)).append(' ').append(columnType(key, metaData.get(key))).append(',');
        }
        //独立分析当前表
        switch (currentTask.getSecond()) {
            case "VIPCardProdJF":
            case "VIPCardProddis":
                //两个表都以卡种为主键
                keyColumns = new String[]{"CardType_ID"};
                break;
            case "TJSalesAdvUnits":
                keyColumns = new String[]{"Prom_ID", "Unit_ID"};
                break;
            case "TJStorHouse":
                keyColumns = new String[]{"Prom_ID", "Stor_ID"};
                break;
            case "ProdAddition":
                keyColumns = new String[]{"prod_id", "dwid"};
                break;
            case "StorageInfo":
                keyColumns = new String[]{"s_id", "StorageSer_ID"};
                break;
        }
        if (!BillUtils.isEmptyValue(keyColumns)) {
            sqlBuilder.append("PRIMARY KEY(");
            for (String key : keyColumns)
                sqlBuilder.append(quoteIdentifier(key)).append(',');
            // Removes the trailing comma after the last key and closes the key clause; the line
            // after it removes the final comma of the whole list.
            sqlBuilder.deleteCharAt(sqlBuilder.length() - 1).append("),");
        }
        sqlBuilder.deleteCharAt(sqlBuilder.length() - 1).append(')');
        database.execSQL(sqlBuilder.toString());
    }
    /**
     * Removes characters that would break or alter the SQL, and doubles single quotes. Example:
     * a[b]-c becomes abc.
     */
    private static String sanitizeIdentifier(String s) {
        return s.replace("/", "").replace("'", "''").replace("[", "").replace("]", "")
                .replace("%", "").replace("&", "").replace("-", "").replace("(", "")
                .replace(")", "").replace("|", "");
    }

    /**
     * Sanitizes and then wraps in double quotes, doubling any quote inside, so a field name is
     * always read as one identifier.
     */
    private static String quoteIdentifier(String s) {
        return "\"" + sanitizeIdentifier(s).replace("\"", "\"\"") + "\"";
    }

    /**
     * In incremental mode, an autoinc type or a column named s_id (any case) becomes the integer
     * key; otherwise a type containing int, such as bigint, maps to INTEGER, and any other type or
     * a null one maps to TEXT.
     */
    private String columnType(String key, String value) {
        if (incremental && ((value != null && "autoinc".equals(value.toLowerCase(Locale.CHINA))) ||
                "s_id".equals(key.toLowerCase(Locale.CHINA)))) {
            keyColumns = new String[]{key};
            return "INTEGER";
        } else return value != null && value.toLowerCase(Locale.CHINA).contains("int") ? "INTEGER" : "TEXT";
    }
    /**
     * 读取本地数据库的信息
     */
    public static Map<String, String> readDatabaseInfo(Context context, File file) {
        // Always holds File; ZTlist columns and httpurl are added only for file names that contain
        // a brace.
        final Map<String, String> states = new HashMap<>();
        new OrderDbHelper(context, file).execute((db) -> {
            String name = file.getName();
            try (Cursor cursor = db.rawQuery("select * from ZTlist where lower(帐套标识)=?",
                    new String[]{(name.indexOf("{") < 0 ? name : name.substring(0, name.indexOf("{"))).toLowerCase(Locale.CHINA)});
                 Cursor infoCursor = db.rawQuery("select httpurl from tablesinfo limit 1", new String[0])) {
                states.put("File", file.getAbsolutePath());
                if (name.contains("{")) {
                    if (cursor.moveToFirst()) {
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            states.put(cursor.getColumnName(i), cursor.getString(i));
                        }
                    }
                    if (infoCursor.moveToFirst()) {
                        states.put("httpurl", infoCursor.getString(0));
                    }
                }
            }
            return states;
        }, false);
        return states;
    }

    /**
     * 结束任务，成功时保存数据库，并通知结果
     */
    private void finishTask(boolean success, String msg) {
        try {
            if (success) try {
                tempDatabase.execute((db) -> {
                    createTablesInfoTable(db);
                    saveTablesInfo(db);
                    // Runs the index statements held in the tableindex string array on the
                    // finished tables.
                    OrderDbHelper.execSql(db, context.getResources().getStringArray(R.array.tableindex));
                    return null;
                }, true);
                File desFile = new File(context.getExternalFilesDir("") == null ? context.getFilesDir() : context.getExternalFilesDir(""), accountId + ".db");
                CommonUtils.copyFile(tempDatabase.getFile(), desFile);
                BaseApplication.setFile(desFile);
                ConfigLoader.clearCache();
                long sec = (System.currentTimeMillis() - startTime) / 1000L;
                // Example: 125 seconds gives 2分5秒; exactly 60 seconds stays in the seconds form.
                if (sec > 60L)
                    msg = String.format(Locale.CHINA, "%s,耗时%d分%d秒", msg, sec / 60L, sec % 60L);
                else msg = String.format(Locale.CHINA, "%s,耗时%d秒", msg, sec);
                tempDatabase.getFile().delete();
                Intent intent = new Intent();
                intent.setAction("com.t1fx.download");
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                // Clearing this makes the next start() set up a new temporary database and queue.
                tempDatabase = null;
            } catch (SQLiteException e) {
                e.printStackTrace();
                msg = "数据处理过程中发生出错";
                success = false;
            } catch (IllegalFormatException e) {
                e.printStackTrace();
                msg = "执行参数不匹配";
                success = false;
            } catch (Exception e) {
                e.printStackTrace();
                msg = "发生预料外的错误";
                success = false;
            }
        } finally {
            // Always runs, so the flag is cleared and the listener gets exactly one completed
            // call, even after a save error.
            running = false;
            if (listener != null)
                listener.onProgress(true, success, taskIndex, recordCount, msg);
        }
    }

    /**
     * 快速中断当前的任务
     *
     * @param errorMsg 错误消息
     * @param throwable 异常信息
     */
    public synchronized void fail(String errorMsg, Throwable throwable) {
        if (!running) {
            finishTask(false, "任务已停止");
        } else if (throwable != null) {
            if (throwable instanceof SQLiteException) {
                errorMsg = "执行数据插入时失败";
            } else if (throwable instanceof JSONException) {
                errorMsg = "数据解析失败";
            } else if (throwable instanceof IOException) {
                errorMsg = "连接服务器失败";
            }
            finishTask(false, errorMsg);
        } else {
            finishTask(false, errorMsg);
        }
    }
}
