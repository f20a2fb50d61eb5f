/*
 * Keeps one order's draft in a SQLite file named after BaseApplication.getBookName(), stored in
 * the external files directory or, if that is missing, in the internal one. The order's row id is
 * held in orderId. loadCachedValue creates that row through saveBillData on first use, and the
 * other writers call it first and return early when it yields "". Every method waits up to 400 ms
 * for the helper's write lock, opens the writable database with write-ahead logging and works
 * inside one transaction. In finally it ends any open transaction, closes the database and
 * releases the lock. The three caught exception types are only logged, so callers get "", null or
 * an empty map instead.
 */
package app.calc

import utils.CommonUtils
import android.content.ContentValues
import android.content.Context
import android.content.res.Resources
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.util.Log
import app.bill.BillData
import app.bill.AbstractBillItemRule as Printable
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.BaseApplication
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import java.io.File
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import unnamed.noOpAction
import utils.BillUtils
/**
 * The default file argument evaluates getExternalFilesDir("") and only falls back to filesDir when
 * that returns null; the helper is opened at version 2.
 */
class OrderCache(private val context: Context, dataBundle: Bundle, file: File = File(if (context.getExternalFilesDir("") == null) context.filesDir else context.getExternalFilesDir(""), "${BaseApplication.getBookName()}_cache.db")) : OrderDbHelper(context, file.absolutePath, null, 2) {

    /**
     * Sent as the second query parameter in queryFirstValue; defaults to 1 when the bundle has no
     * "ordertypeid".
     */
    private val orderTypeId = dataBundle.getInt("ordertypeid", 1)

    /**
     * The bill fields that saveBillData writes into the order row each time the row is created or
     * refreshed.
     */
    private val billData = BillData(dataBundle)

    /**
     * Null means no order row is known yet, so the next loadCachedValue creates one.
     */
    private var orderId: String? = null

    /**
     * Lets a caller point this cache at an existing order; loadCachedValue then returns that id
     * without touching the database.
     */
    fun setCachedValue(value: String?) {
        this.orderId = value
    }

    /**
     * Deletes the cached order through deleteOrder inside one transaction. If no id is cached,
     * loadCachedValue runs first and may create a row; an empty id ends the call.
     */
    fun reloadCache() {
        val ma = this.loadCachedValue()
        if (ma.isEmpty()) return

        val lock = getWriteLock()
        // An empty consumer, so accept does nothing and the catch blocks only log.
        val err: Consumer<Throwable> = Functions.emptyConsumer()

        var db: SQLiteDatabase? = null
        try {
            // On timeout the SQLiteException thrown below is caught by the same handler as real
            // database errors, so a busy lock looks like any other failure.
            if (lock.tryLock(400, TimeUnit.MILLISECONDS)) {
                db = this.writableDatabase!!
                db.enableWriteAheadLogging()
                db.beginTransaction()

                this.deleteOrder(db, ma)

                db.setTransactionSuccessful()
                // After setTransactionSuccessful this commits, and inTransaction is then false, so
                // finally does not end it twice; an exception before this point leaves finally to
                // end the transaction uncommitted, rolling it back.
                db.endTransaction()
            } else {
                throw SQLiteException("db is locked")
            }
        } catch (e: Resources.NotFoundException) {
            Log.e("sqlite", "exception", e)
            err.accept(e)
        } catch (e: SQLiteException) {
            Log.e("sqlite", "exception", e)
            err.accept(e)
        } catch (e: IllegalStateException) {
            Log.e("sqlite", "exception", e)
            err.accept(e)
        } finally {
            if (db != null) {
                if (db.isOpen && db.inTransaction()) {
                    db.endTransaction()
                }
                db.close()
            }
            // the lock is not held when tryLock failed, so unlocking may throw
            runCatching { lock.unlock() }
        }
    }

    /**
     * Runs the SQL stored in R.string.hasRows and returns the first column of the first row, or
     * null when there is no row or a caught error occurs; a missing string resource is caught as
     * Resources.NotFoundException.
     */
    fun queryFirstValue(): String? {
        val lock = getWriteLock()
        val err: Consumer<Throwable> = Functions.emptyConsumer()

        var db: SQLiteDatabase? = null
        try {
            if (lock.tryLock(400, TimeUnit.MILLISECONDS)) {
                db = this.writableDatabase!!
                db.enableWriteAheadLogging()
                db.beginTransaction()

                val txt = context.getString(R.string.hasRows)

                // Parameters in bind order: user id, order type id, then "1" in off mode and "0"
                // otherwise.
                val parms = arrayOf(
                        BaseApplication.getUserID().toString() + "",
                        orderTypeId.toString() + "",
                        if (BaseApplication.isOffMode()) "1" else "0"
                )

                val log = noOpAction
                val ttd = db.rawQuery(txt, parms).use { r ->
                    log(r.columnNames)
                    // The cursor is closed by use before the transaction commits.
                    if (r.moveToFirst()) r.getString(0) else null
                }

                db.setTransactionSuccessful()
                db.endTransaction()

                return ttd
            } else {
                throw SQLiteException("db is locked")
            }
        } catch (e: Resources.NotFoundException) {
            Log.e("sqlite", "exception", e)
            err.accept(e)
        } catch (e: SQLiteException) {
            Log.e("sqlite", "exception", e)
            err.accept(e)
        } catch (e: IllegalStateException) {
            Log.e("sqlite", "exception", e)
            err.accept(e)
        } finally {
            if (db != null) {
                if (db.isOpen && db.inTransaction()) {
                    db.endTransaction()
                }
                db.close()
            }
            runCatching { lock.unlock() }
        }
        // Reached only after a caught exception, since the success path returns from inside try.
        return null
    }

    fun getContext(): Context {
        return context
    }

    /**
     * Returns the cached id, or else creates one with saveBillData(billData, db, null) and caches
     * it. On lock timeout or a caught error it returns "" and leaves orderId null, so the next call
     * tries again.
     */
    fun loadCachedValue(): String {
        return this.orderId ?: let {
            val lock = getWriteLock()
            val err: Consumer<Throwable> = Functions.emptyConsumer()

            var db: SQLiteDatabase? = null
            try {
                if (lock.tryLock(400, TimeUnit.MILLISECONDS)) {
                    db = this.writableDatabase!!
                    db.enableWriteAheadLogging()
                    db.beginTransaction()

                    val tdId = saveBillData(billData, db, null)

                    setCachedValue(tdId)

                    db.setTransactionSuccessful()
                    db.endTransaction()

                    // Value of the try; each catch yields null, which the trailing elvis turns
                    // into "".
                    tdId
                } else {
                    throw SQLiteException("db is locked")
                }
            } catch (e: Resources.NotFoundException) {
                Log.e("sqlite", "exception", e)
                err.accept(e)
                null
            } catch (e: SQLiteException) {
                Log.e("sqlite", "exception", e)
                err.accept(e)
                null
            } catch (e: IllegalStateException) {
                Log.e("sqlite", "exception", e)
                err.accept(e)
                null
            } finally {
                if (db != null) {
                    if (db.isOpen && db.inTransaction()) {
                        db.endTransaction()
                    }
                    db.close()
                }
                runCatching { lock.unlock() }
            }
        } ?: ""
    }

    /**
     * Reads orderId without creating a row, so it stays null until setCachedValue or a successful
     * loadCachedValue.
     */
    val cachedValue:String?
        get() = this.orderId


    /**
     * Writes the current billData into the existing order row and returns the id saveBillData
     * gives back. loadCachedValue runs before this method takes the lock, so the two lock periods
     * don't overlap.
     */
    fun queryByCachedValue(): String {
        val ttd = loadCachedValue()
        if (ttd.isEmpty()) return ""

        val lock = getWriteLock()
        val err: Consumer<Throwable> = Functions.emptyConsumer()

        var db: SQLiteDatabase? = null

        return try {
            if (lock.tryLock(400, TimeUnit.MILLISECONDS)) {
                db = this.writableDatabase!!
                db.enableWriteAheadLogging()
                db.beginTransaction()

                // Passing ttd, unlike the null in loadCachedValue, targets the row already cached.
                val savedId = saveBillData(billData, db, ttd)

                db.setTransactionSuccessful()
                db.endTransaction()
                savedId
            } else {
                throw SQLiteException("db is locked")
            }
        } catch (e: Resources.NotFoundException) {
            Log.e("sqlite", "exception", e)
            err.accept(e)
            null
        } catch (e: SQLiteException) {
            Log.e("sqlite", "exception", e)
            err.accept(e)
            null
        } catch (e: IllegalStateException) {
            Log.e("sqlite", "exception", e)
            err.accept(e)
            null
        } finally {
            if (db != null) {
                if (db.isOpen && db.inTransaction()) {
                    db.endTransaction()
                }
                db.close()
            }
            runCatching { lock.unlock() }
        } ?: ""
    }

    /**
     * Saves billData and then runs R.string.calculate with the order id and key, in one
     * transaction so the query sees the fresh save; returns an empty map on empty id or failure.
     */
    fun calculateTotals(key: Int): Map<String, BigDecimal> {
        val result = mutableMapOf<String, BigDecimal>()

        val ttd = loadCachedValue()
        if (ttd.isEmpty()) return result

        val err: Consumer<Throwable> = Functions.emptyConsumer()

        val lock = getWriteLock()
        var db: SQLiteDatabase? = null
        try {
            if (lock.tryLock(400, TimeUnit.MILLISECONDS)) {
                db = this.writableDatabase!!
                db.enableWriteAheadLogging()
                db.beginTransaction()

                // Its return value is ignored here; only the side effect on the order row matters.
                saveBillData(billData, db, ttd)

                val txt = context.getString(R.string.calculate)
                val parms = arrayOf(
                        ttd,
                        key.toString()
                )
                val log = noOpAction
                // Every column of the first row goes into the result under its column name, parsed
                // with CommonUtils.parse. If there is no row or a failure, the map stays empty.
                db.rawQuery(txt, parms).use { r ->
                    log(r.columnNames)
                    if (r.moveToFirst()) {
                        (0 until r.columnCount).forEach { i ->
                            val ttd = CommonUtils.parse(r.getString(i))
                            result[r.getColumnName(i)] = ttd
                        }
                    }
                }

                db.setTransactionSuccessful()
                db.endTransaction()
            } else {
                throw SQLiteException("db is locked")
            }
        } catch (e: Resources.NotFoundException) {
            Log.e("sqlite", "exception", e)
            err.accept(e)
        } catch (e: SQLiteException) {
            Log.e("sqlite", "exception", e)
            err.accept(e)
        } catch (e: IllegalStateException) {
            Log.e("sqlite", "exception", e)
            err.accept(e)
        } finally {
            if (db != null) {
                if (db.isOpen && db.inTransaction()) {
                    db.endTransaction()
                }
                db.close()
            }
            runCatching { lock.unlock() }
        }

        return result
    }

    /**
     * Inserts, updates or deletes one item under the cached order for the given pos, stored in the
     * outorin column.
     */
    fun saveGoods(map: Printable, pos: String) {
        val ttd = loadCachedValue()
        if (ttd.isEmpty()) return

        val lock = getWriteLock()
        val err: Consumer<Throwable> = Functions.emptyConsumer()
        var db: SQLiteDatabase? = null
        try {
            if (lock.tryLock(400, TimeUnit.MILLISECONDS)) {
                db = this.writableDatabase!!
                db.enableWriteAheadLogging()
                db.beginTransaction()

                insertOrUpdateGoods(db, map, pos, ttd)

                db.setTransactionSuccessful()
                db.endTransaction()
            } else {
                throw SQLiteException("db is locked")
            }
        } catch (e: Resources.NotFoundException) {
            Log.e("sqlite", "exception", e)
            err.accept(e)
        } catch (e: SQLiteException) {
            Log.e("sqlite", "exception", e)
            err.accept(e)
        } catch (e: IllegalStateException) {
            Log.e("sqlite", "exception", e)
            err.accept(e)
        } finally {
            if (db != null) {
                if (db.isOpen && db.inTransaction()) {
                    db.endTransaction()
                }
                db.close()
            }
            runCatching { lock.unlock() }
        }
    }

    /**
     * Replaces every item of this order and pos with the list. Because the delete and the inserts
     * share a transaction, a failure on any item rolls back the delete too; an empty list just
     * clears those rows.
     */
    fun <G : Printable> saveGoodsList(list: List<G>, pos: String) {
        val ttd = loadCachedValue()
        if (ttd.isEmpty()) return

        val lock = getWriteLock()
        val err: Consumer<Throwable> = Functions.emptyConsumer()
        var db: SQLiteDatabase? = null
        try {
            if (lock.tryLock(400, TimeUnit.MILLISECONDS)) {
                db = this.writableDatabase!!
                db.enableWriteAheadLogging()
                db.beginTransaction()

                // Only rows matching both the order id and pos are removed, so items stored under
                // another pos are kept.
                db.delete("orderGoodsList", "s_ID=? and outorin = ?", arrayOf(ttd, pos))

                list.forEach { d -> insertOrUpdateGoods(db, d, pos, ttd) }

                db.setTransactionSuccessful()
                db.endTransaction()
            } else {
                throw SQLiteException("db is locked")
            }
        } catch (e: Resources.NotFoundException) {
            Log.e("sqlite", "exception", e)
            err.accept(e)
        } catch (e: SQLiteException) {
            Log.e("sqlite", "exception", e)
            err.accept(e)
        } catch (e: IllegalStateException) {
            Log.e("sqlite", "exception", e)
            err.accept(e)
        } finally {
            if (db != null) {
                if (db.isOpen && db.inTransaction()) {
                    db.endTransaction()
                }
                db.close()
            }
            runCatching { lock.unlock() }
        }
    }

    /**
     * A negative indexID deletes the row whose g_ID is its absolute value, e.g. -7 deletes g_ID 7;
     * that delete is not limited by s_ID or outorin.
     */
    private fun insertOrUpdateGoods(db: SQLiteDatabase, d: Printable, pos: String, s_ID: String) {
        if (CommonUtils.toInt(d["indexID"]) < 0) {
            db.delete("orderGoodsList", "g_ID = ?", arrayOf(Math.abs(CommonUtils.toInt(d["indexID"])).toString()))
        } else {
            // Columns from index 2 onward are filled from d by column name; g_ID, s_ID and outorin
            // are set after, so these puts overwrite any values copied for them.
            val ns = getColumns(db, "orderGoodsList")
            val updateValues = ContentValues()
            (2 until ns.size).forEach { n -> updateValues.put(ns[n], BillUtils.toStringOrEmpty(d[ns[n]])) }

            updateValues.put("g_ID", d["indexID"]?.toString())
            updateValues.put("s_ID", s_ID)
            updateValues.put("outorin", pos)

            // replace inserts or overwrites the row with the same key and returns its row id, or
            // -1 on error.
            val res = db.replace("orderGoodsList", "g_ID", updateValues)
            if (res < 0) {
                // Caught by the caller's SQLiteException handler, so the whole transaction rolls
                // back.
                throw SQLiteException()
            } else {
                // Writing the row id back into indexID makes the next save of this item replace
                // the same row.
                d.put("indexID", res.toString())
            }
        }
    }

}
