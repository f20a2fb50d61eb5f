/*
 * Stores sales orders in a local SQLite database: one row per order in orderMain, with its goods
 * lines in orderGoodsList and its payment lines in orderAccount, all keyed by s_ID. Each public
 * method takes the write lock with a 400 ms timeout, opens the writable database, turns on
 * write-ahead logging, runs its work in one transaction, then ends the transaction, closes the
 * database and releases the lock. Bills come in as BillData or Bundle, pass through saveBillData
 * and writeGoodsRows, and are read back by getOrderById. The table SQL and most queries come from
 * string resources.
 */
package app.calc

import utils.CommonUtils
import utils.BillUtils
import android.content.ContentValues
import android.content.Context
import android.content.res.Resources
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.os.Bundle
import android.util.Log
import android.util.SparseIntArray

import app.bill.BillData
import app.bill.GoodsItem

import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseApplication

import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions

import java.io.Closeable
import java.io.File
import java.math.BigDecimal
import java.util.ArrayDeque
import java.util.Date
import java.util.Deque
import java.util.LinkedHashMap
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantReadWriteLock

import kotlin.math.absoluteValue

/**
 * Opened through SQLiteOpenHelper and closed after every call, so callers never hold a database
 * handle between calls. Only writeLock is taken by the code shown; readLock is only handed out
 * through getReadLock.
 */
@Suppress("SqlResolve", "SqlWithoutWhere")
open class OrderDbHelper(
    private val context: Context,
    name: String,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int
) : SQLiteOpenHelper(context, name, factory, version), Closeable {
    /**
     * One fair-less read/write lock per helper instance, so serialising holds only among callers
     * that share this object.
     */
    private val rwLock = ReentrantReadWriteLock()
    private val writeLock = rwLock.writeLock()
    private val readLock = rwLock.readLock()
    /**
     * Built from the database name passed to the constructor, which the secondary constructor sets
     * to an absolute path.
     */
    private val file = File(name)
    /**
     * Opens a database at the given file with the default cursor factory at schema version 2, so a
     * version 1 file is upgraded through onUpgrade.
     */
    constructor(context: Context, file: File) : this(context, file.absolutePath, null, 2) {
    }

    companion object {
        @JvmStatic
        fun execSql(db: SQLiteDatabase, vararg strs: String) {
            // Runs the statements one by one in the given order, with no transaction of its own; a
            // failing statement throws and leaves the later ones unrun.
            for (sql1 in strs) {
                db.execSQL(sql1)
            }
        }

        /**
         * Adds every column of [columns] that the table lacks; [extra] holds the default values,
         * taken in order for the missing columns.
         */
        private fun addMissingColumns(
            db: SQLiteDatabase,
            table: String,
            columns: Map<String, String>,
            vararg extra: String?
        ): Boolean {
            // The counter i advances only for columns that turn out to be missing, so extra[0] is
            // the default of the first missing column, not of the first entry in the map.
            val entrys = columns.entries.iterator()
            var i = 0
            while (entrys.hasNext()) {
                val entry = entrys.next()
                try {
                    // Selecting the single column is the probe: SQLite raises SQLiteException when
                    // the table has no such column, and that exception is what triggers the ALTER
                    // below.
                    val cursorThrowOnNotEmpty = db.query(table, arrayOf(entry.key), null, null, null, null, null)
                    cursorThrowOnNotEmpty.moveToFirst()
                    cursorThrowOnNotEmpty.close()
                } catch (unused: SQLiteException) {
                    // When the defaults run out, the column is added with no default. Example:
                    // columns {a: int, b: text} both missing with extra ("0") gives "add a int
                    // default 0" and then "add b text".
                    if (extra.size <= i) {
                        db.execSQL(
                            String.format(
                                Locale.CHINA,
                                "ALTER table %s add %s %s",
                                table,
                                entry.key,
                                entry.value
                            )
                        )
                    } else {
                        // Values from extra are pasted into the SQL text as they are, so a text
                        // default must already carry its own quotes.
                        db.execSQL(
                            String.format(
                                Locale.CHINA,
                                "ALTER table %s add %s %s default %s",
                                table,
                                entry.key,
                                entry.value,
                                extra[i]
                            )
                        )
                    }
                    i++
                }
            }
            return true
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Creates the three tables from string resources; the SQL itself is not in this class.
        db.execSQL(context.resources.getString(R.string.creatmaintable))
        db.execSQL(context.resources.getString(R.string.creatgoodstable))
        db.execSQL(context.resources.getString(R.string.createAccountTable))
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // LinkedHashMap keeps insertion order, which addMissingColumns relies on to pair columns
        // with their defaults.
        val map = LinkedHashMap<String, String>()
        var i = oldVersion
        while (i < newVersion) {
            // The check uses oldVersion, not i, so from version 1 to 2 the body runs once and adds
            // the column with default 0; on any later pass the probe finds the column and adds
            // nothing.
            if (oldVersion == 1) {
                map["不允许赠送"] = "int"
                addMissingColumns(db, "orderGoodsList", map, "0")
            }
            i++
        }
    }

    fun getFile() = file
    fun getReadLock() = readLock
    fun getWriteLock() = writeLock

    protected fun getColumns(db: SQLiteDatabase, table: String): Array<String> {
        // SQLite reports the column names of a query even when it returns no rows, so this works
        // on an empty table too.
        val s = "select * from $table limit 1"
        val rawQuery = db.rawQuery(s, arrayOf())
        rawQuery.use {
            val columnNames = it.columnNames
            it.moveToFirst()
            return columnNames
        }
    }

    /**
     * Drops every table listed by CommonUtils.getTableInfoList plus tablesinfo in one transaction, so a
     * failure drops none of them.
     */
    fun dropAllTables(): Boolean {
        var db: SQLiteDatabase? = null
        val lock = writeLock
        // The empty consumer discards the caught error, so a failure shows only in the log and in
        // the false result.
        val inst = Functions.emptyConsumer<Throwable>()
        try {
            // On timeout the thrown SQLiteException is caught by the handler below in this same
            // method, which logs it and falls through to return false.
            if (!lock.tryLock(400, TimeUnit.MILLISECONDS)) throw SQLiteException("db is locked")
            db = this.writableDatabase
            db!!.enableWriteAheadLogging()
            db.beginTransaction()
            // Each entry's second element is taken as a table name and dropped if it exists.
            for (info in CommonUtils.getTableInfoList()) {
                db.execSQL("drop table if exists " + info.second)
            }
            db.execSQL("drop table if exists " + "tablesinfo")
            db.setTransactionSuccessful()
            // Ending the transaction here commits it; the finally block only ends a transaction
            // that is still open after an exception, which rolls it back.
            db.endTransaction()
            return true
        } catch (e: Resources.NotFoundException) {
            Log.e("sqlite", "exception", e)
            inst.accept(e)
        } catch (e2: SQLiteException) {
            Log.e("sqlite", "exception", e2)
            inst.accept(e2)
        } catch (e3: IllegalStateException) {
            Log.e("sqlite", "exception", e3)
            inst.accept(e3)
        } finally {
            if (db != null) {
                if (db.isOpen && db.inTransaction()) {
                    db.endTransaction()
                }
                // Closing here means the next call reopens the database through writableDatabase.
                db.close()
            }
            // If tryLock timed out, this thread does not hold the lock and unlock throws
            // IllegalMonitorStateException, which runCatching swallows.
            runCatching { lock.unlock() }
        }
        return false
    }

    fun getLastUpdate(): String? {
        var db: SQLiteDatabase? = null
        val lock = writeLock
        val inst = Functions.emptyConsumer<Throwable>()
        try {
            if (!lock.tryLock(400, TimeUnit.MILLISECONDS)) throw SQLiteException("db is locked")
            // The write lock is held here, because every method reconfigures and closes the one
            // shared database, so no two may run at once.
            db = this.writableDatabase
            db!!.enableWriteAheadLogging()
            db.beginTransaction()
            val sql = context.getString(com.fensatra.light.R.string.getlastupdate)
            val rawQuery = db.rawQuery(sql, arrayOf())
            val result = rawQuery.use {
                // Only the first column of the first row is read; an empty result gives null, the
                // same value returned on failure.
                if (it.moveToFirst())
                    it.getString(0) else null
            }
            db.setTransactionSuccessful()
            db.endTransaction()
            return result
        } catch (e: Resources.NotFoundException) {
            Log.e("sqlite", "exception", e)
            inst.accept(e)
        } catch (e2: SQLiteException) {
            Log.e("sqlite", "exception", e2)
            inst.accept(e2)
        } catch (e3: IllegalStateException) {
            Log.e("sqlite", "exception", e3)
            inst.accept(e3)
        } finally {
            if (db != null) {
                if (db.isOpen && db.inTransaction()) {
                    db.endTransaction()
                }
                db.close()
            }
            runCatching { lock.unlock() }
        }
        return null
    }

    /**
     * Returns an empty queue when the user has no orders, and null when the query fails.
     */
    fun getOrderIds(): Deque<String>? {
        var db: SQLiteDatabase? = null
        val lock = writeLock
        val inst = Functions.emptyConsumer<Throwable>()
        try {
            if (!lock.tryLock(400, TimeUnit.MILLISECONDS)) throw SQLiteException("db is locked")
            db = this.writableDatabase
            db!!.enableWriteAheadLogging()
            db.beginTransaction()
            val sql = context.resources.getString(com.fensatra.light.R.string.getorders)
            // The current user's id is bound as the single query argument, so only that user's
            // orders are listed.
            val rawQuery = db.rawQuery(sql, arrayOf("${BaseApplication.getUserID()}"))
            val result = rawQuery.use {
                // Column 0 of each row is added in cursor order, so the deque keeps the order the
                // query returns.
                if (it.moveToFirst()) {
                    val linkedList = ArrayDeque<String>()
                    do {
                        val elem = it.getString(0)
                        linkedList.add(elem!!)
                    } while (it.moveToNext())
                    linkedList
                } else ArrayDeque<String>()
            }
            db.setTransactionSuccessful()
            db.endTransaction()
            return result
        } catch (e: Resources.NotFoundException) {
            Log.e("sqlite", "exception", e)
            inst.accept(e)
        } catch (e2: SQLiteException) {
            Log.e("sqlite", "exception", e2)
            inst.accept(e2)
        } catch (e3: IllegalStateException) {
            Log.e("sqlite", "exception", e3)
            inst.accept(e3)
        } finally {
            if (db != null) {
                if (db.isOpen && db.inTransaction()) {
                    db.endTransaction()
                }
                db.close()
            }
            runCatching { lock.unlock() }
        }
        return null
    }

    /**
     * Returns an empty array when the user has no rows and also when the query fails, so callers
     * cannot tell the two apart.
     */
    fun getOrdersCount(): SparseIntArray {
        val array = SparseIntArray()
        val lock = writeLock
        var db: SQLiteDatabase? = null
        val inst = Functions.emptyConsumer<Throwable>()
        try {
            if (!lock.tryLock(400, TimeUnit.MILLISECONDS)) throw SQLiteException("db is locked")
            db = this.writableDatabase
            db!!.enableWriteAheadLogging()
            db.beginTransaction()
            val cursorThrowOnNotEmpty =
                db.rawQuery(context.resources.getString(R.string.orderscount), arrayOf("${BaseApplication.getUserID()}"))
            cursorThrowOnNotEmpty.use {
                if (it.moveToFirst()) {
                    do {
                        // Column 1 is the key and column 0 the count. Example: a row (count 4, key
                        // 2) stores 4 under key 2.
                        val aS = it.getInt(1)
                        val aCount = it.getInt(0)
                        // append is fast when keys arrive in rising order and otherwise falls back
                        // to put, so a repeated key keeps the last count read.
                        array.append(aS, aCount)
                    } while (it.moveToNext())
                }
            }
            db.setTransactionSuccessful()
            db.endTransaction()
        } catch (e: Resources.NotFoundException) {
            Log.e("sqlite", "exception", e)
            inst.accept(e)
        } catch (e2: SQLiteException) {
            Log.e("sqlite", "exception", e2)
            inst.accept(e2)
        } catch (e3: IllegalStateException) {
            Log.e("sqlite", "exception", e3)
            inst.accept(e3)
        } finally {
            if (db != null) {
                if (db.isOpen && db.inTransaction()) {
                    db.endTransaction()
                }
                db.close()
            }
            runCatching { lock.unlock() }
        }
        return array
    }

    /**
     * Reads one order by s_ID into a Bundle, then builds a BillData from it and attaches the goods
     * lines and payment lines. An unknown id leaves the Bundle empty; on failure the Bundle keeps
     * whatever was put before the error.
     */
    fun getOrderById(id: String): Bundle {
        val bundle = Bundle()
        val lock = writeLock
        var db: SQLiteDatabase? = null
        val inst = Functions.emptyConsumer<Throwable>()
        try {
            if (!lock.tryLock(400, TimeUnit.MILLISECONDS)) throw SQLiteException("db is locked")
            db = this.writableDatabase
            db!!.enableWriteAheadLogging()
            db.beginTransaction()
            val sql = context.getString(com.fensatra.light.R.string.getmaindatabyid)
            val rawQuery = db.rawQuery(sql, arrayOf(id))
            rawQuery.use {
                if (it.moveToFirst()) {
                    val columnCount = it.columnCount
                    for (i in 0 until columnCount) {
                        // Every value is read first as a string, with null turned into an empty
                        // string, and then converted according to its SQLite type.
                        val dec = BillUtils.toStringOrEmpty(it.getString(i))
                        val type = it.getType(i)
                        val columnName = it.getColumnName(i)
                        when (type) {
                            Cursor.FIELD_TYPE_INTEGER -> {
                                val toLongOrZero = dec.toLongOrNull() ?: 0L
                                // Values above Int.MAX_VALUE are stored as Long and the rest as
                                // Int. Example: 3000000000 is put with putLong, 42 with putInt; a
                                // non-numeric string gives 0.
                                if (toLongOrZero > Integer.MAX_VALUE) {
                                    bundle.putLong(columnName, toLongOrZero)
                                } else {
                                    bundle.putInt(
                                        columnName,
                                        dec.toLongOrNull()?.toInt() ?: 0
                                    )
                                }
                            }
                            else -> {
                                // Text, real, null and blob columns all go into the Bundle as
                                // strings.
                                bundle.putString(columnName, dec)
                            }
                        }
                    }
                }
            }
            // The BillData wraps the Bundle that is returned below.
            val bill = BillData(bundle)
            val index = bill.getOrderdatetime2()
            println(index)
            // Goods lines tagged "0" go to list1 and those tagged "1" to list2, matching the tags
            // writeGoodsRows uses for subItems and goodsItems.
            val list1 = db.queryGoodsList(id, "0")
            bill.setList1(list1)
            val list2 = db.queryGoodsList(id, "1")
            bill.setList2(list2)
            val sql3 = context.getString(R.string.getAccountDataById)
            val rawQuery3 = db.rawQuery(sql3, arrayOf(id))
            rawQuery3.use {
                if (it.moveToFirst()) {
                    val arrayList = ArrayList<Map<String, String>>()
                    do {
                        // Each payment row becomes a map from column name to its string value, in
                        // column order.
                        val columnNames = it.columnNames
                        val hashMap = LinkedHashMap<String, String>()
                        var num = 0
                        for (string in columnNames) {
                            val dec = BillUtils.toStringOrEmpty(it.getString(num))
                            hashMap[string] = dec
                            num++
                        }
                        arrayList.add(hashMap)
                    } while (it.moveToNext())
                    bill.setAccountList(arrayList)
                } else {
                    // An order with no payment rows gets an empty list, not null.
                    bill.setAccountList(ArrayList())
                }
            }
            db.setTransactionSuccessful()
            db.endTransaction()
        } catch (e: Resources.NotFoundException) {
            Log.e("sqlite", "exception", e)
            inst.accept(e)
        } catch (e2: SQLiteException) {
            Log.e("sqlite", "exception", e2)
            inst.accept(e2)
        } catch (e3: IllegalStateException) {
            Log.e("sqlite", "exception", e3)
            inst.accept(e3)
        } finally {
            if (db != null) {
                if (db.isOpen && db.inTransaction()) {
                    db.endTransaction()
                }
                db.close()
            }
            runCatching { lock.unlock() }
        }
        return bundle
    }

    fun updateBill(bundle: Bundle): String {
        // Opens its own database, since no handle is passed; the returned string is the order's
        // row id.
        return updateBillData(BillData(bundle))
    }

    private fun putValue(values: ContentValues, map: DataSupply<*>, key: String) {
        // Dispatches on the runtime type so that each value reaches the matching ContentValues
        // overload.
        val any = map[key]
        when (any) {
            is Int -> values.put(key, any)
            is Float -> values.put(key, any)
            is Double -> values.put(key, any)
            is Boolean -> values.put(key, any)
            is Long -> values.put(key, any)
            is BigDecimal -> values.put(
                key, any.toDouble()
            )
            is Date -> values.put(key, any.time)
            is UUID -> values.put(key, any.toString())
            else -> values.put(key, any?.toString() ?: "")
        }
    }

    /**
     * Saves the main row, then the goods lines, in one transaction, so a failure in any part rolls
     * back all of them. A passed-in database is also closed in the finally block.
     */
    private fun updateBillData(bill: BillData, db: SQLiteDatabase? = null): String {
        var uuid: String? = null
        var db = db
        var db1: SQLiteDatabase? = null
        val lock = writeLock
        // A caught failure is passed on to the caller, with its own message.
        val inst = Consumer<Throwable> { throw it }
        try {
            if (!lock.tryLock(400, TimeUnit.MILLISECONDS)) throw SQLiteException("db is locked")
            if (db == null) db = this.writableDatabase
            db1 = db ?: throw NullPointerException()

            db1.enableWriteAheadLogging()
            db1.beginTransaction()
            // The existing s_ID in the bill, if any, makes replace overwrite that order; without
            // one a new row is inserted.
            uuid = saveBillData(bill, db1, bill.getBundle2().getString("s_ID"))
            // The row id returned by saveBillData is used as the s_ID of every goods line.
            db1.writeGoodsRows(bill.subItems, "0", uuid!!)
            db1.writeGoodsRows(bill.goodsItems, "1", uuid!!)
            db1.setTransactionSuccessful()
            db1.endTransaction()
        } catch (e: Resources.NotFoundException) {
            Log.e("sqlite", "exception", e)
            inst.accept(e)
        } catch (e2: SQLiteException) {
            Log.e("sqlite", "exception", e2)
            inst.accept(e2)
        } catch (e3: IllegalStateException) {
            Log.e("sqlite", "exception", e3)
            inst.accept(e3)
        } finally {
            if (db1 != null) {
                if (db1.isOpen && db1.inTransaction()) {
                    db1.endTransaction()
                }
                db1.close()
            }
            runCatching { lock.unlock() }
        }

        // Reached only after a save, so uuid is set.
        return uuid!!
    }

    /**
     * Removes the order from all three tables. It opens no transaction, so the caller's
     * transaction is what makes the three deletes all-or-nothing.
     */
    fun deleteOrder(db: SQLiteDatabase, id: String) {
        db.delete("orderMain", "s_ID =? ", arrayOf(id))
        db.delete("orderGoodsList", "s_ID =?", arrayOf(id))
        db.delete("orderAccount", "s_ID =?", arrayOf(id))
    }

    /**
     * Passes no database, so updateSubmitStatus opens one itself.
     */
    fun markSubmitted(BillID: String, id: String, boolean: Boolean, uploadNo: String, uuid: String): Boolean =
        updateSubmitStatus(BillID, id, boolean, uploadNo, null, uuid)

    /**
     * Returns true only when the transaction reached commit; any caught failure is logged and
     * gives false.
     */
    private fun updateSubmitStatus(s: String, id: String, boolean: Boolean, uploadNo: String, db: SQLiteDatabase?, uuid: String) =
        kotlin.run {
            val lock = writeLock
            val inst = Functions.emptyConsumer<Throwable>()
            var db1: SQLiteDatabase? = null
            var bl = false
            try {
                if (!lock.tryLock(400, TimeUnit.MILLISECONDS)) throw SQLiteException("db is locked")
                db1 = when (db) {
                    null -> this.writableDatabase
                    else -> db
                }
                db1 ?: throw NullPointerException()
                db1.enableWriteAheadLogging()
                db1.beginTransaction()
                // The id may arrive negated; its absolute value is the key. Example: "-17" becomes
                // "17". A non-numeric id throws NumberFormatException, which the catches here do
                // not handle.
                val abID = id.toInt().absoluteValue.toString()
                // True removes the order from all three tables; false keeps it and records the
                // remote order id, upload number and UUID.
                if (boolean) {
                    deleteOrder(db1, abID)
                } else {
                    // submit = -1 marks the main row, and the same order id is copied to its goods
                    // and payment rows.
                    db1.execSQL("update orderMain set submit = -1,orderid=?,remoteNo=?,UUID =? where s_ID =?", arrayOf(s, uploadNo, uuid, abID))
                    db1.execSQL("update orderGoodsList set orderid=? where s_ID =?", arrayOf(s, abID))
                    db1.execSQL("update orderAccount set orderId=? where s_ID =?", arrayOf(s, abID))
                }
                db1.setTransactionSuccessful()
                db1.endTransaction()
                bl = true
            } catch (e: Resources.NotFoundException) {
                Log.e("sqlite", "exception", e)
                inst.accept(e)
            } catch (e2: SQLiteException) {
                Log.e("sqlite", "exception", e2)
                inst.accept(e2)
            } catch (e3: IllegalStateException) {
                Log.e("sqlite", "exception", e3)
                inst.accept(e3)
            } finally {
                if (db1 != null) {
                    if (db1.isOpen && db1.inTransaction()) {
                        db1.endTransaction()
                    }
                    db1.close()
                }
                runCatching { lock.unlock() }
            }
            bl
        }

    /**
     * Binds the order id and the tag as the two query arguments and returns an empty list when no
     * rows match.
     */
    private fun SQLiteDatabase.queryGoodsList(s: String, type: String) =
        kotlin.run {
            val col = context.getString(R.string.getlistdatabyid)
            rawQuery(col, arrayOf(s, type)).use { cursor ->
                (if (cursor.moveToFirst()) ArrayList<GoodsItem>().apply {
                    do {
                        val columnNames = cursor.columnNames
                        val hashMap = LinkedHashMap<String, Any>()
                        val map = GoodsItem(hashMap)
                        var num = 0
                        for (string in columnNames) {
                            // Integer columns are read as Int; all others become strings, with
                            // null read as an empty string.
                            val array: Any = when (cursor.getType(num)) {
                                Cursor.FIELD_TYPE_INTEGER -> cursor.getInt(num)
                                else -> BillUtils.toStringOrEmpty(cursor.getString(num))
                            }
                            map[string] = array

                            num++
                        }
                        add(map)
                    } while (cursor.moveToNext())
                } else null) ?: ArrayList()
            }
        }

    /**
     * Writes each goods item as a row of orderGoodsList under the order s, with tag stored in
     * outorin; an item with negative limits is deleted instead of written.
     */
    private fun SQLiteDatabase.writeGoodsRows(
        subItems: List<GoodsItem>,
        tag: String,
        s: String
    ) {
        // The table's own column list decides which keys are copied, so item keys with no matching
        // column are ignored.
        val columns = getColumns(this, "orderGoodsList")
        val values = ContentValues()
        for (value in subItems) {
            if (value.limits < 0) {
                // The row to delete is found by the absolute value of the item's g_ID. Example:
                // g_ID -8 deletes the row with g_ID 8.
                delete("orderGoodsList", "g_ID = ?", arrayOf(Math.abs(CommonUtils.toInt(value.get("g_ID"))).toString()))
                continue
            }
            // Sets the tag on the caller's item itself before it is copied.
            value["outorin"] = tag
            val valueMap = MapAccessor(value)
            // The same ContentValues is reused for each item; every column is put again each time,
            // so no value carries over from the previous item.
            for (col in columns) {
                putValue(values, valueMap, col)
            }
            // An empty g_ID is written as NULL; otherwise it is converted with CommonUtils.toInt.
            values.put("g_ID", if (BillUtils.isEmptyValue(value["g_ID"])) null else CommonUtils.toInt(value["g_ID"]))
            values.put("s_ID", s)
            // replace inserts the row, and on a constraint conflict first deletes the row it
            // conflicts with.
            replace("orderGoodsList", null, values)
        }
    }

    /**
     * Writes the bill's main row and its payment lines, and returns the main row's id as a string.
     * It expects an open transaction from the caller.
     */
    fun saveBillData(data: BillData, db: SQLiteDatabase, s: String?): String {
        val index = data.getOrderdatetime2()
        println(index)
        // The current user id is set on the bill before its fields are copied, so the stored row
        // carries it.
        data.setUserid(BaseApplication.getUserID())
        data.getUUID2()
        val columns = getColumns(db, "orderMain")
        val values = ContentValues()
        // Columns of orderMain are filled from the bill's bundle; a key the bundle lacks is
        // written as an empty string by putValue.
        val billMap = BundleValue<Any>(data.getBundle2())
        for (col in columns) {
            putValue(values, billMap, col)
        }

        // A null s means s_ID is written as NULL.
        values.put("s_ID", s)
        val sID = db.replace("orderMain", null, values).toString()
        // replace returns -1 on failure; throwing here makes the caller's transaction roll back.
        if (sID == "-1") throw SQLiteException("orderMain write failed")
        val paymentList = data.paymentList
        // Old payment lines are deleted first, so saving a bill replaces its payments rather than
        // adding to them.
        db.delete("orderAccount", "s_ID = ?", arrayOf(sID))
        if (!BillUtils.isEmptyValue(paymentList)) {
            val columns2 = getColumns(db, "orderAccount")
            for (con1 in paymentList) {
                // Clears the orderMain values still held from above before filling a payment row.
                values.clear()
                val accessor = MapAccessor(con1)
                for (col in columns2) {
                    putValue(values, accessor, col)
                }
                // An empty a_ID is written as NULL, otherwise as an int.
                values.put("a_ID", if (BillUtils.isEmptyValue(con1["a_ID"])) null else CommonUtils.toInt(con1["a_ID"]))
                values.put("s_ID", sID)
                db.insert("orderAccount", null, values)
            }
        }
        return sID
    }

    /**
     * Runs operator on the database under the write lock inside one transaction. With isThrow true
     * a caught failure is rethrown; otherwise its stack trace is printed. The result is null on
     * failure or when operator itself returns null.
     */
    fun <T> execute(operator: SQLiteDatabase.() -> T, isThrow: Boolean): T? {
        var db: SQLiteDatabase? = null
        val lock = writeLock
        val rethrow = Consumer<Throwable> {
            if (isThrow) throw it
            it.printStackTrace()
        }
        var operatResult: T? = null
        try {
            if (!lock.tryLock(400, TimeUnit.MILLISECONDS)) throw SQLiteException("db is locked")
            db = this.writableDatabase
            db!!.enableWriteAheadLogging()
            db.beginTransaction()
            // Anything that operator throws outside the three caught types leaves the transaction
            // open, and the finally block then ends it uncommitted.
            operatResult = operator(db)
            db.setTransactionSuccessful()
            db.endTransaction()
        } catch (e: Resources.NotFoundException) {
            Log.e("sqlite", "exception", e)
            rethrow.accept(e)
        } catch (e2: SQLiteException) {
            Log.e("sqlite", "exception", e2)
            rethrow.accept(e2)
        } catch (e3: IllegalStateException) {
            Log.e("sqlite", "exception", e3)
            rethrow.accept(e3)
        } finally {
            if (db != null) {
                if (db.isOpen && db.inTransaction()) {
                    db.endTransaction()
                }
                db.close()
            }
            runCatching { lock.unlock() }
        }
        return operatResult
    }
}
