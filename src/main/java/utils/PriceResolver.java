/*
 * Resolves the price fields for one goods line from a local SQLite database and returns them as a
 * map keyed by labels such as 单价, 折扣, 税率, 成本单价 and 取价类型. getGoodsPrice reads positional fields
 * from pData and tries several price sources in a fixed order. Most later sources run only while
 * 单价 is still zero or missing. It then fills defaults and derived values. All SQL text comes from
 * string resources through the Context. applyPriceRow, applyPriceType and loadCostPrice write into
 * the shared PRICE field, which getGoodsPrice resets first, so calls on one instance must not
 * overlap.
 */
package utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fensatra.light.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PriceResolver {
   /**
    * Used only to read SQL strings and string arrays from resources.
    */
   private Context context;

   public PriceResolver(Context in_context) {
      this.context = in_context;
   }

   /**
    * PRICE is replaced with a new map at the start of each getGoodsPrice call, which returns that
    * map.
    */
   private Map<String, String> PRICE = new HashMap<>();

   // ---------- utils helpers ----------
   private int queryInt(SQLiteDatabase db, String sql, int col, String... args) {
      // Returns the int in column col of the first row. If the query gives no rows, it returns 0,
      // so callers treat a missing setting the same as a setting of 0.
      Cursor c = db.rawQuery(sql, args);
      int v = 0;
      if (c.moveToFirst()) v = c.getInt(col);
      c.close();
      return v;
   }

   /**
    * Copies a price from the first row of the query into PRICE, but only when that row's 单价 is
    * positive. It then returns true, so callers can fall back to another source when it returns
    * false. Only the first row is examined. A zero or negative price leaves PRICE untouched.
    */
   private boolean applyPriceRow(SQLiteDatabase db, String sql, String... args) {
      Cursor c = db.rawQuery(sql, args);
      try {
         if (c.moveToFirst()) {
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < c.getColumnCount(); i++)
               row.put(c.getColumnName(i), c.getString(i));

            if (CommonUtils.toBigDecimal(row.get("单价")).compareTo(BigDecimal.ZERO) > 0) {
               PRICE.put("单价", row.get("单价"));
               PRICE.put("税率", row.get("税率"));
               // An earlier positive 折扣, for example one set by a special-price row, is kept. The
               // row's discount is used only when the current one is not positive.
               if (CommonUtils.toBigDecimal(PRICE.get("折扣")).doubleValue() <= 0)
                  PRICE.put("折扣", row.get("折扣"));
               return true;
            }
         }
      } finally {
         // Closing in finally releases the cursor even when a value fails to convert.
         if (c != null) c.close();
      }
      return false;
   }

   // ---------- main ----------
   public Map<String, String> getGoodsPrice(String[] pData, SQLiteDatabase db, boolean value_zero_price_set) {
      // Starts a fresh map for each call, so no keys carry over from the previous goods line.
      PRICE = new HashMap<>();
      int type = CommonUtils.toInt(pData[0]);
      String product = pData[1];
      String bsdate = pData[2];
      String store_id = pData[3];
      String batch_id = pData[4];
      String customer_id = pData[6];
      String supplier_id = pData[8];
      String dept_id = pData[9];
      String bsg_id = pData[10];
      String quantity = pData[12];
      String goods_property = pData[13];

      // For types 7 and 1002, a purchase-side price is looked up first. Type 7 reads the price
      // from the batch's stock log when the bs140 setting returns 1. Otherwise both types use bs94
      // with supplier_id and the level argument "15".
      if (7 == type || 1002 == type) {
         if (7 == type && queryInt(db, context.getString(R.string.bs140), 2,
             "0001400008", "00014", "0") == 1) {
            String[] stock_log = new String[]{
                    batch_id, product, store_id, "2"};
            applyPriceRow(db, context.getString(R.string.getStockLogPrice), stock_log);
         } else {
            String[] stock_price = {
                    supplier_id, "15", "15", "15", "15",
                    supplier_id, "15", "15", "15", "15",
                    bsg_id, product, store_id
            };
            applyPriceRow(db, context.getString(R.string.bs94), stock_price);
         }
      }

      // 获取成本单价
      String HQL;
      HQL = context.getString(R.string.getStockCosPrice);
      // Each cost row is read positionally: 0 is the amount, 1 the quantity, 2 the unit price, 3 a
      // flag, and 4 a unit factor. Only the first row's flag and factor are used.
      Cursor cur = db.rawQuery(HQL, new String[]{batch_id, product, store_id, goods_property, goods_property});

      BigDecimal qty = CommonUtils.toBigDecimal(quantity);
      BigDecimal sumAmt = BigDecimal.ZERO, sumQty = BigDecimal.ZERO;
      int remain = 0;
      BigDecimal factor = BigDecimal.valueOf(1);
      String batch_cosprice = "";

      if (cur.moveToFirst()) {
         // A zero quantity forces the plain weighted average below, because there is no needed
         // quantity to draw against.
         if (qty.compareTo(BigDecimal.ZERO) == 0) remain = 1;
         sumQty = BigDecimal.ZERO;
         factor = new BigDecimal(cur.getString(4));
         // When the flag is 1, rows are consumed in cursor order until they cover the needed
         // quantity, and the overshoot is priced at the last row's unit price. For example, with
         // need 5 and rows (amount 30, qty 3) and (amount 48, qty 4, price 12), the total is 78
         // over 7. Subtracting 12 × 2 gives 54, and 54 / 5 is 10.8.
         BigDecimal need = qty.multiply(factor);
         if (remain == 0 && cur.getDouble(3) == 1) {
            while (!cur.isAfterLast()) {
               sumQty = sumQty.add(new BigDecimal(cur.getString(1)));
               sumAmt = sumAmt.add(new BigDecimal(cur.getString(0)));
               if (sumQty.compareTo(need) >= 0) {
                  sumAmt = sumAmt.subtract(new BigDecimal(cur.getString(2)).multiply(sumQty.subtract(need)));
                  batch_cosprice = sumAmt.divide(need, 8, RoundingMode.HALF_UP).toString();
                  break;
               }
               cur.moveToNext();
            }
            // If the rows run out before covering the need, the cost falls back to the average
            // over what was read.
            if (sumQty.compareTo(need) < 0) remain = 1;
            if (remain != 0) batch_cosprice = sumAmt.divide(sumQty, 8, RoundingMode.HALF_UP).toString();
         } else {
            // The average of all rows, weighted by quantity. When the total quantity is zero,
            // batch_cosprice stays empty.
            while (!cur.isAfterLast()) {
               sumAmt = sumAmt.add(new BigDecimal(cur.getString(0)));
               sumQty = sumQty.add(new BigDecimal(cur.getString(1)));
               cur.moveToNext();
            }
            if (sumQty.compareTo(BigDecimal.ZERO) != 0)
               batch_cosprice = sumAmt.divide(sumQty, 8, RoundingMode.HALF_UP).toString();
         }
      } else batch_cosprice = "";
      cur.close();

      PRICE.put("成本单价", batch_cosprice);
      /** 参数为1时 按特价活动获取商品单价 */
      if (1 == type) {
         cur = db.rawQuery(context.getResources().getString(R.string.getBsTjPrice),
                 new String[]{bsg_id, bsg_id, product, store_id, BillUtils.getWeekTag(), bsdate, batch_id});
         if (cur.moveToFirst()) {
            while (!cur.isAfterLast()) {
               if (cur.getDouble(0) > 0) {
                  for (int i = 0; i < cur.getColumnCount(); i++) {
                     PRICE.put(cur.getColumnName(i), cur.getString(i));
                  }
                  break;
               }
               cur.moveToNext();
            }
         }
         cur.close();

      }
      /** 参数为1或4时 按会员商品定价获取商品单价 */
      if (CommonUtils.toBigDecimal(PRICE.get("单价")).doubleValue() == 0 && (1 == type || 4 == type) && !BillUtils.isEmptyValue(bsg_id)) {
         cur = db.rawQuery(context.getResources().getString(R.string.getVipGoodsPrice),
                 new String[]{bsg_id, product, product, store_id, bsg_id, product, store_id});
         if (cur.moveToFirst()) {
            for (int i = 0; i < cur.getColumnCount(); i++) {
               PRICE.put(cur.getColumnName(i), cur.getString(i));
            }
            PRICE.put("取价类型", "会员价");
         }
         cur.close();

      }
      /** 按零售价格 */
      if (value_zero_price_set && CommonUtils.toBigDecimal(PRICE.get("单价")).doubleValue() <= 0) {
         // The POS_LSXX_24 setting is passed as text into the retail queries as the price-level
         // argument. POS_LSXX_27 equal to 1 switches on the per-store retail lookup.
         String stockPrice_useSalesPriceOnly = String.valueOf(queryInt(db, context.getString(R.string.useStockPrice), 0, "POS_LSXX_24"));
         boolean stockPrice_useSku_Price = queryInt(db, context.getString(R.string.useStockPrice), 0, "POS_LSXX_27") == 1;
         // The empty body is intentional. applyPriceRow has already filled PRICE when it returns
         // true, and bs94 is tried only when the store lookup is off or finds no positive price.
         if (stockPrice_useSku_Price && applyPriceRow(db, context.getString(R.string.getRetailStorPrice),
                 stockPrice_useSalesPriceOnly, product, store_id, batch_id)) {
         } else {
            String[] stock_price = {
                    supplier_id,
                    stockPrice_useSalesPriceOnly, stockPrice_useSalesPriceOnly, stockPrice_useSalesPriceOnly, stockPrice_useSalesPriceOnly,
                    supplier_id,
                    stockPrice_useSalesPriceOnly, stockPrice_useSalesPriceOnly, stockPrice_useSalesPriceOnly, stockPrice_useSalesPriceOnly,
                    bsg_id, product, store_id
            };
            applyPriceRow(db, context.getString(R.string.bs94), stock_price);
         }
         PRICE.put("取价类型", "零售价");
      } else if (!"0".equals(customer_id) && CommonUtils.toBigDecimal(PRICE.get("单价")).doubleValue() == 0) {
         /** 按客户类别 */
         String[] stock_price = {
                 supplier_id, customer_id, customer_id, customer_id, customer_id,
                 supplier_id, customer_id, customer_id, customer_id, customer_id,
                 bsg_id, product, store_id
         };
         applyPriceRow(db, context.getString(R.string.bs94), stock_price);
         String[] customer_price_names = context.getResources().getStringArray(R.array.price_rate);
         // customer_id must parse to an index inside R.array.price_rate.
         String price_name = customer_price_names[CommonUtils.toInt(customer_id)];
         PRICE.put("取价类型", price_name);
      } else if (PRICE.isEmpty() || CommonUtils.toBigDecimal(PRICE.get("单价")).doubleValue() == 0) {
         /** 按取价设置取价 */
         cur = db.rawQuery(context.getString(R.string.getPriceSet), new String[]{dept_id});
         if (cur.moveToFirst())
            applyPriceType(db, cur, pData);
         cur.close();
      }
      // Defaults: a missing or zero 单价 becomes "0", and a missing or zero 折扣 becomes "100", which
      // means no discount.
      if (PRICE.isEmpty() || CommonUtils.toBigDecimal(PRICE.get("单价")).doubleValue() == 0)
         PRICE.put("单价", "0");
      if (!PRICE.containsKey("折扣") || CommonUtils.toBigDecimal(PRICE.get("折扣")).doubleValue() == 0)
         PRICE.put("折扣", "100");

      // For example, 单价 12.50 with 折扣 80 gives 12.50 × 80 / 100 = 10.00, rounded half-up to
      // BillUtils.scale places.
      BigDecimal cost_discount_price = CommonUtils.toBigDecimal(PRICE.get("单价")).multiply(CommonUtils.toBigDecimal(PRICE.get("折扣")))
              .divide(BigDecimal.valueOf(100), BillUtils.scale, RoundingMode.HALF_UP);
      PRICE.put("折扣单价", cost_discount_price.toString());
      // The tax is stored under the first column's name from getProductTax. When that query
      // returns no row, 税率 is set to "0".
      if (PRICE.get("税率") == null) {
         cur = db.rawQuery(context.getString(R.string.getProductTax),
                 new String[]{dept_id, product, store_id});
         if (cur.moveToFirst())
            PRICE.put(cur.getColumnName(0), cur.getString(0));
         else
            PRICE.put("税率", "0");
         cur.close();
      }
      if (!PRICE.containsKey("特价"))
         PRICE.put("特价", "");
      // A cost that is empty, zero or negative is replaced by the configured cost price from
      // loadCostPrice. That method always overwrites 成本单价, even with "0".
      if (CommonUtils.toBigDecimal(PRICE.get("成本单价")).doubleValue() <= 0) {
         loadCostPrice(pData, db);
      }
      if (!PRICE.containsKey("成本单价"))
         PRICE.put("成本单价", "0");
      // For type "9", 单价 becomes the cost price times the unit factor from the first cost row, or
      // times 1 when there were no cost rows. 折扣单价 is then recomputed from the new 单价.
      if ("9".equals(pData[0])) {
         PRICE.put("单价", CommonUtils.toBigDecimal(PRICE.get("成本单价")).multiply(factor).toPlainString());
         cost_discount_price = CommonUtils.toBigDecimal(PRICE.get("单价"))
                 .multiply(CommonUtils.toBigDecimal(PRICE.get("折扣")))
                 .divide(BillUtils.HUNDRED, BillUtils.scale, RoundingMode.HALF_UP);
         PRICE.put("折扣单价", cost_discount_price.toPlainString());
      }
      return PRICE;
   }

   /** 取价类型 */
   private void applyPriceType(SQLiteDatabase db, Cursor cursor, String[] params) {
      // Each price-setting code is reduced to its last five characters and matched against known
      // source codes. The first source whose query returns a positive price sets 取价类型 and ends the
      // loop. If no source succeeds, PRICE is left unchanged.
      String code;
      while (!cursor.isAfterLast()) {
         code = cursor.getString(0);
         if (code.length() > 5)
            code = code.substring(code.length() - 5);

         if (code.contains("00027")) {
            // The arguments are dept_id (pData[9]) twice, then bsdate, product and store_id.
            String[] get_price = {
                    params[9], params[9], params[2], params[1], params[3]
            };
            if (applyPriceRow(db, context.getString(R.string.getUnitPrice), get_price)) {
               PRICE.put("取价类型", "往来单位价格");
               return;
            }
         } else if (code.contains("00024")) {
            String[] get_price = {
                    params[9], params[9], params[2], params[1], params[3], params[4]
            };
            if (applyPriceRow(db, context.getString(R.string.getStorPrice), get_price)) {
               PRICE.put("取价类型", "仓库价格");
               return;
            }
         } else if (code.contains("00025")) {
            String[] get_price = {
                    params[9], params[9], params[2], params[1], params[3], params[11]
            };
            if (applyPriceRow(db, context.getString(R.string.getDeptPrice), get_price)) {
               PRICE.put("取价类型", "部门价格");
               return;
            }
         } else if (code.contains("00009")) {
            String[] get_price = {
                    params[2], params[1], params[3], params[9]
            };
            if (applyPriceRow(db, context.getString(R.string.getUnitLogPrice), get_price)) {
               PRICE.put("取价类型", "往来单位价格跟踪");
               return;
            }
         } else if (code.contains("00010")) {
            String[] get_price = {
                    params[4], params[1], params[3], params[9]
            };
            if (applyPriceRow(db, context.getString(R.string.getStockLogPrice), get_price)) {
               PRICE.put("取价类型", "仓库价格跟踪");
               return;
            }
         } else if (code.contains("00026")) {
            String[] get_price = {
                    params[9], params[1], params[3]
            };
            if (applyPriceRow(db, context.getString(R.string.getDefaultPrice), get_price)) {
               PRICE.put("取价类型", "默认商品价格");
               return;
            }
         } else if (code.contains("00023")) {
            String[] get_price = {
                    params[2], params[1], params[3], params[7], params[7]
            };
            if (applyPriceRow(db, context.getString(R.string.getQuotePrice), get_price)) {
               PRICE.put("取价类型", "报价单价格");
               return;
            }
         }
         // Reached only when the code matches no known source or its query finds no positive
         // price.
         cursor.moveToNext();
      }
   }

   private void loadCostPrice(String[] param, SQLiteDatabase db) {
      String product = param[1];
      String store_id = param[3];
      String dept_id = param[9];
      // store_id is the default unit passed to getCosPriceUnit. The unit is replaced only when
      // that query returns a row.
      String x_unit = store_id;
      String unit = x_unit;
      String get_unit = context.getString(R.string.getCosPriceUnit);
      Cursor cursor = db.rawQuery(get_unit, new String[]{product, dept_id, unit});
      if (cursor.moveToFirst()) {
         unit = cursor.getString(0);
      }
      cursor.close();

      String get_goods_properties = context.getString(R.string.bs66);
      cursor = db.rawQuery(get_goods_properties, new String[]{product, unit});
      String setPrice = "0";
      if (cursor.moveToFirst()) {
         List<String> properties = new ArrayList<>();

         for (int i = 0; i < cursor.getColumnCount(); i++) {
            properties.add(cursor.getString(i));
         }
         cursor.close();
         // The first two columns of the bs66 row are dropped, so the price-type numbers below
         // index into the remaining columns.
         properties.remove(0);
         properties.remove(0);

         String get_price_set = context.getString(R.string.getCosPriceSet);
         cursor = db.rawQuery(get_price_set, new String[]{dept_id});
         if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
               String code = cursor.getString(0);
               // Unlike applyPriceType, a code is shortened only when it is longer than nine
               // characters.
               if (code.length() > 9)
                  code = code.substring(code.length() - 5);

               // Price types map to columns as follows: 1 uses index 14, 2 to 6 use type − 2, 7
               // uses 11, and higher types use type − 3. For example, code "00008" gives 8, which
               // reads index 5.
               int priceType = CommonUtils.toInt(code);
               if (priceType == 1) {
                  setPrice = properties.get(14);
               } else if (priceType < 7) {
                  setPrice = properties.get(priceType - 2);
               } else if (priceType == 7) {
                  setPrice = properties.get(11);
               } else {
                  setPrice = properties.get(priceType - 3);
               }
               // The loop stops at a positive price only when column 1 of the setting is 1.
               // Otherwise later rows keep overwriting setPrice, so the last row examined wins,
               // even if its price is zero.
               if (CommonUtils.toBigDecimal(setPrice).doubleValue() > 0) {
                  if (CommonUtils.toInt(cursor.getString(1)) == 1)
                     break;
               }
               cursor.moveToNext();
            }
         }
         cursor.close();
      } else {
         cursor.close();
      }

      // Writes the result unconditionally. It is "0" when the goods-properties query returns no
      // row.
      PRICE.put("成本单价", setPrice);
   }
}
