/*
 * Static helpers shared across the app: tolerant number parsing, money and precision formatting,
 * order-line totals, a fixed table catalogue, a menu route map, MD5 and AES byte helpers, a device
 * identifier, file copying and error logging, an update-download prompt, image downscaling and
 * chart styling. The conversions toInt, toIntOr and toBigDecimal return a fallback instead of
 * throwing, and the formatting, totals and limit checks are built on them. getUid combines the
 * hardware readers with md5Of and isUidMatch. formatMoney reuses the static formatBuilder under a
 * lock. getActivityRouteMap fills the static activityMap on its first call and then returns the
 * same map.
 */
package utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.fensatra.t1fxzyb.activity.BaseActivity;
import com.fensatra.t1fxzyb.activity.BaseApplication;
import com.fensatra.t1fxzyb.activity.Customer_Manage;
import com.fensatra.t1fxzyb.activity.Daily_Report;
import com.fensatra.t1fxzyb.activity.GoodsManage;
import com.fensatra.t1fxzyb.activity.MemberShipSearch;
import com.fensatra.t1fxzyb.activity.MembersBirthday;
import com.fensatra.t1fxzyb.activity.NegativeStore;
import com.fensatra.t1fxzyb.activity.NowStockSearch;
import com.fensatra.t1fxzyb.activity.OutTimePay;
import com.fensatra.t1fxzyb.activity.OutTimeRec;
import com.fensatra.t1fxzyb.activity.Purchase_List;
import com.fensatra.t1fxzyb.activity.Ranking;
import com.fensatra.t1fxzyb.activity.Report;
import com.fensatra.t1fxzyb.activity.ShelfLife;
import com.fensatra.t1fxzyb.activity.SignInActivity;
import com.fensatra.t1fxzyb.activity.Stock_down;
import com.fensatra.t1fxzyb.activity.Stock_up;
import com.fensatra.t1fxzyb.activity.TakePicActivity;

import fragments.DownloadDialogFragment;
import io.reactivex.Observable;
import fragments.PartnerCostList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Triple;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * 通用工具
 */
public class CommonUtils {

    /**
     * 可带负号的整数，最少1位，最多10位
     */
    public static final Pattern INT_PATTERN = Pattern.compile("^-?[0-9]{1,10}");
    /**
     * double或float正则
     */
    public static final Pattern DECIMAL_PATTERN = Pattern.compile("-?(\\d+)?\\.?\\d+([e|E]-?\\d+)?");

    /**
     * 基础柱状图样式
     *
     * @param dataSet dataSet
     */
    public static void applyBarChartStyle(XYMultipleSeriesRenderer dataSet) {
        // Bar style: pan and zoom are on for both axes, but the zoom buttons are hidden, so
        // zooming is by gesture only.
        dataSet.setShowLabels(false);
        dataSet.setMarginsColor(-1);
        dataSet.setApplyBackgroundColor(true);
        dataSet.setMarginsColor(-1);
        dataSet.setShowGrid(true);
        dataSet.setShowLegend(true);

        dataSet.setPanEnabled(true, true);
        dataSet.setZoomEnabled(true, true);
        dataSet.setYLabelsAlign(Paint.Align.RIGHT);

        dataSet.setZoomButtonsVisible(false);
        dataSet.setClickEnabled(true);
        // A count of 1 asks the renderer for about one automatic label on each axis.
        dataSet.setXLabels(1);
        dataSet.setYLabels(1);
        dataSet.setYLabelsColor(0, Color.BLACK);
        dataSet.setXLabelsColor(Color.BLACK);
        dataSet.setXLabelsAlign(Paint.Align.CENTER);
        dataSet.setYLabelsAlign(Paint.Align.RIGHT);
        // X labels are tilted -30 degrees so that long category text does not overlap.
        dataSet.setXLabelsAngle(-30.0F);
        dataSet.setLabelsColor(Color.BLACK);
        // Reads series renderer 0, so at least one series renderer must be added before this is
        // called, or the lookup fails.
        dataSet.getSeriesRendererAt(0).setShowLegendItem(false);
    }


    /**
     * 基础折线图样式
     *
     * @param dataSet dataSet
     */
    public static void applyLineChartStyle(XYMultipleSeriesRenderer dataSet) {
        // The legend flag is set three times in this method; only the last call, true, takes
        // effect.
        dataSet.setShowLegend(true);
        dataSet.setShowLabels(false);
        dataSet.setMarginsColor(-1);
        dataSet.setApplyBackgroundColor(true);
        dataSet.setMarginsColor(-1);
        dataSet.setShowGrid(true);
        dataSet.setShowLegend(false);

        // Panning and zooming are both off here, yet the zoom buttons are made visible a few lines
        // below.
        dataSet.setPanEnabled(false);
        dataSet.setZoomEnabled(false, false);


        dataSet.setZoomButtonsVisible(true);
        dataSet.setClickEnabled(true);
        // Zero turns off the automatic numeric X labels, while the Y axis asks for about eight.
        dataSet.setXLabels(0);
        dataSet.setYLabels(8);
        dataSet.setYLabelsAlign(Paint.Align.RIGHT);

        dataSet.setYLabelsColor(0, Color.BLACK);
        dataSet.setXLabelsColor(Color.BLACK);
        dataSet.setLabelsColor(Color.BLACK);


        // Marks the chart as placed inside a scrolling container.
        dataSet.setInScroll(true);
        dataSet.setShowLegend(true);
    }

    /**
     * 饼图基础样式
     *
     * @param dataSet dataSet
     */
    public static void applyPieChartStyle(XYMultipleSeriesRenderer dataSet) {
        // The pie style is applied through the same XY renderer type; the legend stays off because
        // both legend calls pass false.
        dataSet.setShowLegend(false);
        dataSet.setShowLabels(false);
        dataSet.setMarginsColor(-1);
        dataSet.setApplyBackgroundColor(true);
        dataSet.setMarginsColor(-1);
        dataSet.setShowGrid(true);
        dataSet.setShowLegend(false);

        dataSet.setPanEnabled(true, true);
        dataSet.setZoomEnabled(true, true);
        dataSet.setLegendHeight(20);
        // Slices start at 180 degrees; axes, values, external zoom and rounded X labels are all
        // turned off.
        dataSet.setStartAngle((float) 180);
        dataSet.setShowAxes(false);
        dataSet.setDisplayValues(false);
        dataSet.setExternalZoomEnabled(false);
        dataSet.setXRoundedLabels(false);

    }

    /**
     * 验证输入的是否是手机号码是合法的
     *
     * @param phone 手机号
     * @return 验证是否通过
     */
    public static boolean isMobileNumber(String phone) {
        // A null number is rejected before the pattern is compiled.
        if (phone == null) {
            return false;
        }
        // matches() must cover the whole string, so the input is 11 digits: a 3-digit prefix
        // followed by 8 digits, or 170 plus one of 0, 5 or 9 followed by 7 digits. [^4,\D] allows
        // any digit except 4, so "15912345678" passes and "15412345678" fails. The pattern is
        // compiled again on every call.
        Pattern pattern = Pattern.compile("^(13\\d|14[57]|15[^4,\\D]|17[678]|18\\d)\\d{8}|170[059]\\d{7}");
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }


    /**
     * 将对象转成int，无法转换时为0
     *
     * @param key key
     * @return 转换后的int
     */
    public static int toInt(Object key) {
        // Falls back to 0. For example "12" gives 12, "1.5" gives 0 because it is not an integer
        // string, and a Double 3.9 gives 3 through Number.intValue.
        return toIntOr(key, 0);
    }


    /**
     * 将参数转成BigDecimal 默认0
     *
     * @param o o
     * @return BigDecimal
     */
    public static BigDecimal toBigDecimal(Object o) {
        // A BigDecimal argument is returned as the same instance. Anything else is parsed from its
        // String.valueOf text, so null becomes "null", fails to parse and yields ZERO, and "1e3"
        // parses to 1E+3.
        if (o instanceof BigDecimal) {
            return (BigDecimal) o;
        }
        try {
            return new BigDecimal(String.valueOf(o));
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * 判断对象是否是int
     *
     * @param o 对象
     * @return 是否为int
     */
    private static boolean isInteger(Object o) {
        // Null is rejected here rather than being turned into the text "null".
        if (o == null) {
            return false;
        }
        String s = String.valueOf(o);
        // INT_PATTERN must match the whole text, so "+5", " 5" and "1.0" fail. "9999999999" passes
        // even though it does not fit in an int; toIntOr catches that overflow.
        return INT_PATTERN.matcher(s).matches();
    }


    /**
     * 获取所有表信息
     *
     * @return 所有表
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static Deque<Triple<Integer, String, String>> getTableInfoList() {
        // Each call builds a new deque, so callers may poll or remove entries freely. Entries keep
        // insertion order: the -1 entry first, then codes 5000 to 5040 in sequence, then 185 and
        // 104. Each Triple holds a numeric code, a table name and a Chinese display label.
        Deque<Triple<Integer, String, String>> tableInfoList = new ArrayDeque<>();
        tableInfoList.add(new Triple<>(-1, "ZTlist", "账套数据"));
        tableInfoList.add(new Triple<>(5000, "UserList", "操作员列"));
        tableInfoList.add(new Triple<>(5001, "UserPower", "业务权限"));
        tableInfoList.add(new Triple<>(5002, "UserModule", "模块权限"));
        tableInfoList.add(new Triple<>(5003, "products", "商品信息"));
        tableInfoList.add(new Triple<>(5004, "ProdAddition", "价格信息"));
        tableInfoList.add(new Triple<>(5005, "Units", "往来单位信息"));
        tableInfoList.add(new Triple<>(5006, "UnitAddress", "联系地址信息"));
        tableInfoList.add(new Triple<>(5007, "Employees", "职员信息"));
        tableInfoList.add(new Triple<>(5008, "Departments", "部门信息"));
        tableInfoList.add(new Triple<>(5009, "StorHouses", "仓库信息"));
        tableInfoList.add(new Triple<>(5010, "SystemInformation", "系统配置"));
        tableInfoList.add(new Triple<>(5011, "SystemDecimal", "小数位配置"));
        tableInfoList.add(new Triple<>(5012, "PriceFieldMap", "价格对照"));
        tableInfoList.add(new Triple<>(5013, "StorHouseAuthorize", "仓库授权信息"));
        tableInfoList.add(new Triple<>(5014, "UnitAuthorize", "往来单位授权信息"));
        tableInfoList.add(new Triple<>(5015, "DepartmentAuthorize", "部门授权信息"));
        tableInfoList.add(new Triple<>(5016, "ProductAuthorize", "商品授权信息"));
        tableInfoList.add(new Triple<>(5017, "CashBankAuthorize", "账户授权信息"));
        tableInfoList.add(new Triple<>(5018, "RecAccounts", "收款账户信息"));
        tableInfoList.add(new Triple<>(5019, "PayAccounts", "付款账户信息"));

        tableInfoList.add(new Triple<>(5020, "VipCards", "会员卡信息"));
        tableInfoList.add(new Triple<>(5021, "VIPCardProdJF", "会员卡积分信息"));
        tableInfoList.add(new Triple<>(5022, "VIPCardProddis", "会员卡折扣信息"));
        tableInfoList.add(new Triple<>(5023, "TJSalesAdv", "特价促销信息"));
        tableInfoList.add(new Triple<>(5024, "TJSalesAdvList", "特价商品信息"));
        tableInfoList.add(new Triple<>(5025, "TJSalesAdvUnits", "特价往来信息"));
        tableInfoList.add(new Triple<>(5026, "TJStorHouse", "促销仓库信息"));

        tableInfoList.add(new Triple<>(5027, "SetPriceSystem", "系统价格配置"));
        tableInfoList.add(new Triple<>(5028, "ProductStorePrice", "仓库价格信息"));
        tableInfoList.add(new Triple<>(5029, "UnitPricelogInfo", "单位价格跟踪"));
        tableInfoList.add(new Triple<>(5030, "StorPricelogInfo", "仓库价格信息"));

        tableInfoList.add(new Triple<>(5031, "StorageInfo", "库存信息"));
        tableInfoList.add(new Triple<>(5032, "QuotePriceLogInfo", "仓库价格跟踪"));

        tableInfoList.add(new Triple<>(5033, "StorTrayRelation", "仓库货位信息"));
        tableInfoList.add(new Triple<>(5034, "ProductStorTrayRelation", "商品货位信息"));
        tableInfoList.add(new Triple<>(5035, "StorageListP", "商品序列号信息"));
        tableInfoList.add(new Triple<>(5036, "Tray", "货位信息"));
        tableInfoList.add(new Triple<>(5037, "CostAuthorize", "费用授权信息"));
        tableInfoList.add(new Triple<>(5038, "EmployerAuthorize", "职员授权信息"));
        tableInfoList.add(new Triple<>(5039, "RetailConfig", "零售价格配置"));
        tableInfoList.add(new Triple<>(5040, "BusType", "系统业务类型"));

        tableInfoList.add(new Triple<>(185, "ElectronicScales", "电子秤配置"));
        tableInfoList.add(new Triple<>(104, "companyinfo", "公司信息"));
        return tableInfoList;
    }

    /**
     * 获取无线局域网 wlan0 的MAC地址
     *
     * @return 无线局域网MAC地址 wlan0，获取不到时为null
     */
    private static String getWlanMacAddress() {
        try {
            // Scans the interfaces and matches "wlan0" by either its name or its display name. The
            // first match ends the search.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                if ("wlan0".equals(intf.getName()) || "wlan0".equals(intf.getDisplayName())) {
                    byte[] hardwareAddress = intf.getHardwareAddress();
                    // An interface without a readable hardware address yields null instead of an
                    // empty string.
                    if (hardwareAddress == null) {
                        return null;
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : hardwareAddress) {
                        // Java bytes are signed, so adding 256 maps them to 0..255; for example
                        // byte -1 becomes 255 and prints as "ff".
                        int a = aMac;
                        if (a < 0) {
                            a += 256;
                        }
                        // Pads single hex digits, so 10 prints as "0a" and each byte always takes
                        // two characters.
                        if (a < 16) {
                            buf.append('0');
                        }
                        buf.append(Integer.toHexString(a));
                        buf.append('-');
                    }
                    // Each byte is followed by '-', and the last dash is removed. The result uses
                    // dashes, not the colons of the WifiManager form, so the two sources give
                    // different text and different MD5 values for the same address.
                    buf.deleteCharAt(buf.length() - 1);
                    return buf.toString();
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Fills the shared static map on the first call only, because a non-empty map is returned as
     * is. Callers get the shared map itself, not a copy. Two alarm titles both route to
     * Purchase_List. PartnerCostList must extend Activity for the put to compile.
     */
    public static Map<String, Class<? extends Activity>> getActivityRouteMap() {
        if (activityMap.size() > 0) {
            return activityMap;
        }
        activityMap.put("超期应付款", OutTimePay.class);
        activityMap.put("超期应收款", OutTimeRec.class);
        activityMap.put("保质期报警", ShelfLife.class);
        activityMap.put("上限报警", Stock_up.class);
        activityMap.put("下限报警", Stock_down.class);
        activityMap.put("过生日会员查询", MembersBirthday.class);
        activityMap.put("负库存报警", NegativeStore.class);
        activityMap.put("进货订单报警", Purchase_List.class);
        activityMap.put("销售订单报警", Purchase_List.class);
        activityMap.put("ph", Ranking.class);
        activityMap.put("bb", Report.class);
        activityMap.put("kh", Customer_Manage.class);
        activityMap.put("sp", GoodsManage.class);
        activityMap.put("rb", Daily_Report.class);
        activityMap.put("kc", NowStockSearch.class);
        activityMap.put("vip", MemberShipSearch.class);
        activityMap.put("wldwfytj", PartnerCostList.class);
        activityMap.put("ddqd", SignInActivity.class);
        activityMap.put("pzgl", TakePicActivity.class);
        return activityMap;
    }

    /**
     * Any failure, such as a key that is not 16, 24 or 32 bytes long, is printed and returns null
     * instead of throwing. decryptAes must be given the same key bytes to reverse the result.
     */
    public static byte[] encryptAes(byte[] source, byte[] key) {
        byte[] result;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES/CBC/PKCS5PADDING");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);//使用加密模式初始化密钥
            result = cipher.doFinal(source);//按单部分操作加密或解密数据，或者结束一个多部分操作。
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * 得到第一段真实地址
     *
     * @return 非空
     */
    public static String getFirstSegmentOr(String trueUrl, String defaultUrl) {
        // getFirstSegment returns an empty string only when its input is empty, so the fallback is
        // used only for an empty trueUrl. Both arguments must be non-null.
        String noEditUrl = getFirstSegment(trueUrl);
        if (noEditUrl.isEmpty()) {
            noEditUrl = getFirstSegment(defaultUrl);
        }
        return noEditUrl;
    }

    /**
     * 获取地址的第一段 ，
     * 或者，
     * 的位置前
     *
     * @param url url
     * @return 分割前的字符
     */
    public static String getFirstSegment(String url) {
        // The ASCII comma takes priority; the full-width comma is used only when no ASCII comma
        // exists. For example "a，b,c" gives "a，b".
        int index = url.indexOf(',');
        int next = url.indexOf("，");
        if (index < 0) {
            index = next;
        }
        // A separator at index 0 is not counted, so ",x" comes back whole. A string with no
        // separator is also returned unchanged.
        if (index > 0) {
            return url.substring(0, index);
        }
        return url;
    }


    /**
     * 流对象md5加密
     *
     * @param inputStream 流对象
     * @return 加密后的字符串
     */
    public static String md5Hex(InputStream inputStream) {
        // On a hashing or read error the buffer may be empty, and an empty string is returned
        // rather than null.
        StringBuilder buf = new StringBuilder();
        byte[] b;
        try {
            // 不安全
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reads in 256-byte chunks and feeds the digest one byte at a time. read() returns -1
            // only at end of stream, so every chunk, including a short last one, is counted.
            byte[] bytes = new byte[256];
            int len;
            while ((len = inputStream.read(bytes)) >= 0) {
                for (int i = 0; i < len; i++) {
                    digest.update(bytes[i]);
                }
            }
            b = digest.digest();
            for (byte aMac : b) {
                // Masking with 0xff maps signed bytes to 0..255, the same mapping as the +256 step
                // in getWlanMacAddress.
                int c = aMac & 0xff;
                // Padding keeps two hex characters per byte, so the result is 32 lowercase hex
                // characters.
                if (c < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(c));
            }
            // The method closes the stream the caller passed in.
            inputStream.close();
        } catch (NoSuchElementException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }

    /**
     * 判断对象是否是数字（可含小数及科学计数法）
     *
     * @param o 对象
     * @return 是否为数字
     */
    public static boolean isDecimal(Object o) {
        // Null is rejected up front. Otherwise the text is matched whole: "12", ".5", "-3.25",
        // "1e5" and "1.0E10" pass, while "5." fails because a digit must follow the dot.
        if (o == null) {
            return false;
        }
        String s = String.valueOf(o);
        return DECIMAL_PATTERN.matcher(s).matches();
    }

    /**
     * A Number narrows through intValue, for example 3.9 becomes 3. Any other value must first
     * pass isInteger, and a 10-digit string past the int range, such as "3000000000", throws
     * NumberFormatException and returns defaultInt. A null key also returns defaultInt.
     */
    public static int toIntOr(Object key, int defaultInt) {
        if (key instanceof Number) {
            return ((Number) key).intValue();
        }
        if (CommonUtils.isInteger(key)) {
            try {
                return Integer.parseInt(key.toString());
            } catch (NumberFormatException e) {
                return defaultInt;
            }
        }
        return defaultInt;
    }

    /**
     * The loop never runs for an empty string, so "" counts as all zeros.
     */
    private static boolean isAllZeros(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != '0') {
                return false;
            }
        }
        return true;
    }

    /**
     * 文件拷贝，目标文件已存在且删除失败时不拷贝
     *
     * @param mountRoot 源文件
     * @param path      目标文件
     * @throws IOException IO
     */
    public static void copyFile(File mountRoot, File path) throws IOException {
        // An existing target is deleted first. If that delete fails, the method returns without
        // copying and without reporting it.
        if (path.exists() && !path.delete()) {
            return;
        }
        byte[] bytes = new byte[256];
        int len;
        // A missing source throws FileNotFoundException to the caller. try-with-resources closes
        // both streams even when a read or write fails.
        try (InputStream ins = new FileInputStream(mountRoot);
             FileOutputStream outputStream = new FileOutputStream(path)) {

            while ((len = ins.read(bytes)) >= 0) {
                outputStream.write(bytes, 0, len);
            }
            outputStream.flush();
        }
    }


    /**
     * 字符串md5加密后返回字符串
     *
     * @param s 想要加密的内容
     * @return 加密后的字符串
     */
    public static String md5Of(String s) {
        // getBytes() uses the platform default charset, so the hash of non-ASCII text depends on
        // that charset.
        return md5Hex(new ByteArrayInputStream(s.getBytes()));
    }

    /**
     * 转成BigDecimal并按四舍五入保留指定小数位
     *
     * @param o     待转对象
     * @param scale 小数位数
     * @return BigDecimal
     */
    public static BigDecimal toScaledBigDecimal(Object o, int scale) {
        // HALF_UP rounds a tie away from zero: ("2.345", 2) gives 2.35 and ("-2.345", 2) gives
        // -2.35. Non-numeric input becomes 0.00.
        return toBigDecimal(o).setScale(scale, RoundingMode.HALF_UP);
    }

    /**
     * 设备唯一标识
     *
     * @return 若获取到就返回，否则返回uuid
     */
    public static String getUid(Context context) {
        // Starts from the saved "Uid" preference. When that is empty, the MD5 of a random UUID is
        // used; this method does not write it back.
        SharedPreferences preferences = PreferenceHelper.getAppPreferences(context);
        String uid = preferences.getString("Uid", "");
        if (uid.isEmpty()) {
            uid = CommonUtils.md5Of(UUID.randomUUID().toString());
        }
        // WiFi MAC地址
        String wlanMacAddress = CommonUtils.getHardwareId(context, 2);
        // 手机卡号
        String simSubscriberId = CommonUtils.getHardwareId(context, 1);
        // 手机id
        String deviceId = CommonUtils.getHardwareId(context, 0);

        // The identifiers are tried in order: SIM subscriber id, then device id, then Wi-Fi MAC,
        // and the first match wins. A match sets uidExist to that identifier's MD5, which
        // isUidMatch has already shown to equal uid. So the returned value is always the saved uid
        // or the new random hash.
        String uidExist = null;
        // 依次查找md5后与已保存uid相同的标识
        if (CommonUtils.isUidMatch(simSubscriberId, uid)) {
            String simMd5 = CommonUtils.md5Of(simSubscriberId);
            uidExist = simMd5;
        } else if (CommonUtils.isUidMatch(deviceId, uid)) {
            String deviceIdMd5 = CommonUtils.md5Of(deviceId);
            uidExist = deviceIdMd5;
        } else if (CommonUtils.isUidMatch(wlanMacAddress, uid)) {
            String wlanMacAddressMd5 = CommonUtils.md5Of(wlanMacAddress);
            uidExist = wlanMacAddressMd5;
        }
        if (!BillUtils.isEmptyValue(uidExist)) {
            uid = uidExist;
        }
        return uid;
    }

    /**
     * （0 ：手机id，1 ：手机sim唯一标识，其他 ：wifi mac地址）
     */
    @SuppressLint("HardwareIds")
    private static String getHardwareId(Context context, int mode) {
        // On Android M and later the READ_PHONE_STATE check applies to every mode, the Wi-Fi MAC
        // one included. Without that permission all three identifiers are null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        String hardwareId;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The Wi-Fi service is taken from the application context, not from the context that
            // was passed in.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            switch (mode) {
                case 0:
                    hardwareId = tm != null ? tm.getDeviceId() : null;
                    break;
                case 1:
                    hardwareId = tm != null ? tm.getSubscriberId() : null;
                    break;
                default:
                    // A missing WifiManager gives "", which the next check treats as empty.
                    hardwareId = wifiManager != null ? wifiManager.getConnectionInfo().getMacAddress() : "";
                    // An empty value or this fixed address falls back to reading the wlan0
                    // interface directly, which returns the dash-separated form.
                    if (BillUtils.isEmptyValue(hardwareId) || "02:00:00:00:00:00".equals(hardwareId)) {
                        hardwareId = CommonUtils.getWlanMacAddress();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            hardwareId = null;
        }
        return hardwareId;
    }

    /**
     * The input must be ciphertext from encryptAes under the same key. A wrong key, bad padding or
     * a bad key length is printed and returns null.
     */
    public static byte[] decryptAes(byte[] source, byte[] key) {
        byte[] result;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES/CBC/PKCS5PADDING");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);//使用解密模式初始化密钥
            result = cipher.doFinal(source);//按单部分操作加密或解密数据，或者结束一个多部分操作。
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }


    /**
     * 格式化金额
     *
     * @param o           待格式化的值
     * @param scale       最多保留的小数位数
     * @param fillINTEGER true 时整数不补 ".00"，并可去掉全部小数末尾的0
     * @return 格式化后的字符串，不是数字时为空串
     */
    public static String formatMoney(Object o, int scale, boolean fillINTEGER) {
        // Empty input returns zero, not the empty string that the method returns for non-numeric
        // text further down.
        if (BillUtils.isEmptyValue(o)) {
            return fillINTEGER ? "0" : "0.00";
        }

        // BigDecimal input is rounded HALF_UP to scale before trimming. For example 3.14159 with
        // scale 2 gives "3.14". With fillINTEGER, 3.00 gives "3". Scale 0 with fillINTEGER false
        // gives "5.00" for 5.
        if (o instanceof BigDecimal) {
            String string = ((BigDecimal) o)
                    .setScale(scale, BigDecimal.ROUND_HALF_UP)
                    .toString();
            return trimTrailingZeros(string, fillINTEGER);
        }

        if (isDecimal(o)) {
            // formatBuilder is one static buffer, so each use of it happens inside this lock to
            // keep concurrent calls from mixing their text.
            synchronized (formatBuilder) {
                String s = String.valueOf(o);
                // Exponent text is rewritten as plain digits, so "1.5E3" becomes "1500" and later
                // steps never see an 'e'.
                if (s.toLowerCase(Locale.CHINA).contains("e")) {
                    o = CommonUtils.toBigDecimal(o).toPlainString();
                }
                int indexOf = o.toString().indexOf('.');
                String tempO = o.toString();
                // A leading dot gets a zero in front, so ".5" becomes "0.5", and the dot index is
                // taken again.
                if (indexOf == 0) {
                    // 小数点开头，前面补0
                    formatBuilder.delete(0, formatBuilder.length());
                    formatBuilder.append('0');
                    formatBuilder.append(o);
                    tempO = formatBuilder.toString();
                    // 重新取小数点下标
                    indexOf = tempO.indexOf('.');
                }
                if (indexOf == tempO.length() - 1) {
                    // 去掉末尾的小数点，重新取小数点下标
                    tempO = tempO.substring(0, tempO.length() - 1);
                    indexOf = tempO.indexOf('.');
                }

                // 整数
                if (indexOf == -1) {
                    formatBuilder.delete(0, formatBuilder.length());
                    formatBuilder.append(tempO);
                    if (!fillINTEGER) {
                        formatBuilder.append(".00");
                    }
                    return formatBuilder.toString();
                }

                // 少于2位小数时补齐到2位
                if (tempO.length() - indexOf < 3 && scale > 1) {
                    formatBuilder.delete(0, formatBuilder.length());
                    formatBuilder.append(tempO);
                    for (int i = 0; !fillINTEGER && i < (indexOf + 3) - tempO.length(); i++) {
                        formatBuilder.append('0');
                    }
                    return formatBuilder.toString();
                }
                // The digits already fit within scale, so only the trailing zeros are trimmed:
                // "1.230" with scale 4 gives "1.23".
                if (tempO.length() - indexOf - 1 <= scale) {
                    return trimTrailingZeros(tempO, fillINTEGER);
                }
                // Too many decimals are rounded HALF_UP and stripped: "1.005" with scale 2 gives
                // "1.01". "100.001" rounds to 100.00 and strips to 1E+2, and toPlainString turns
                // that back into "100", so the result is "100.00".
                BigDecimal bigDecimal = CommonUtils.toBigDecimal(tempO);
                if (bigDecimal.scale() > scale) {
                    bigDecimal = bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
                }
                return trimTrailingZeros(bigDecimal.toPlainString(), fillINTEGER);
            }
        }
        // Text that isDecimal rejects, such as "abc", becomes an empty string.
        return "";
    }

    /**
     * 格式化金额(system)
     */
    public static String formatMoneyDefault(Object o) {
        // Uses the scale held in BillUtils.decimalPlaces and always keeps at least two decimals.
        return CommonUtils.formatMoney(o, BillUtils.decimalPlaces, false);
    }

    /**
     * 是否相匹配
     *
     * @param addTag 唯一标识
     * @param keyTag 已经存在的md5加密后的唯一标识
     * @return true 标识md5后与已存在的相等
     */
    private static boolean isUidMatch(String addTag, String keyTag) {
        // Empty and all-zero identifiers never match, so a placeholder id cannot hash to the saved
        // uid. md5Hex returns lowercase hex, so a saved uid in uppercase would never match.
        if (BillUtils.isEmptyValue(addTag) || CommonUtils.isAllZeros(addTag)) {
            return false;
        }
        return CommonUtils.md5Of(addTag).equals(keyTag);
    }


    /**
     * 保留参数位小数格式化金额
     */
    public static String formatMoneyScale(Object o, int scale) {
        // Same as formatMoney with fillINTEGER false, so integers and one-decimal values are
        // padded to two decimals.
        return formatMoney(o, scale, false);
    }

    /**
     * 去掉小数末尾多余的0
     *
     * @param needDealNumber           需要去掉后面多余0的数字
     * @param protectIntegerDigitCount true 时可去到整数且整数不补小数，false 时至少保留2位小数
     * @return 去掉后面0的值
     */
    private static String trimTrailingZeros(String needDealNumber, boolean protectIntegerDigitCount) {


        // Text without a dot is returned as is, or with ".00" added.
        int indexDot = needDealNumber.indexOf(".");
        // 整数
        if (indexDot == -1) {
            return protectIntegerDigitCount ? needDealNumber : needDealNumber + ".00";
        }
        //从后往前找
        int charPosition = needDealNumber.length() - 1;
        // The moved dot index is the lowest position trimming may reach. With true it sits one
        // place before the dot, so the dot can be removed but integer zeros stay: "10.0" gives
        // "10". With false it sits two places after the dot, so "1.000" gives "1.00".
        if (protectIntegerDigitCount) {
            --indexDot;
        } else {
            indexDot += 2;
        }
        char c = needDealNumber.charAt(charPosition);
        // Trimming never pads: with false, "1.5" stays "1.5" because the limit already lies past
        // its last character.
        while (indexDot < charPosition && (c == '0' || c == '.')) {
            charPosition--;
            c = needDealNumber.charAt(charPosition);
        }
        return needDealNumber.substring(0, charPosition + 1);

    }


    /**
     * "true"、"是"或1转成bool
     *
     * @param object 待转对象
     * @return true or false
     */
    public static boolean isTrue(Object object) {
        // Boolean values are returned as they are; null is false.
        if (object == null) {
            return false;
        }
        if (object instanceof Boolean) {
            return (boolean) object;
        }
        String booleanString = String.valueOf(object);
        // "true" in any case and the exact text "是" count as true. So does anything toInt reads as
        // 1, such as "01", 1 or the Double 1.7, since intValue truncates it to 1.
        if ("true".equals(
                booleanString.toLowerCase(Locale.CHINA)) ||
                "是".equals(booleanString) ||
                1 == toInt(object)) {
            return true;
        }
        return false;
    }


    /**
     * 列表金额汇总
     */
    public static <T extends Map<String, Object>> Map<String, BigDecimal> sumOrderTotals(List<T> variableArray) {
        // Sums every row whose ListID is 0 or more. A missing ListID reads as 0, so that row is
        // included. Missing or non-numeric amounts add zero through toBigDecimal.
        Map<String, BigDecimal> total = new HashMap<>();
        BigDecimal totalCount = BigDecimal.ZERO;
        BigDecimal totalDisMoney = BigDecimal.ZERO;
        BigDecimal incTaxMoney = BigDecimal.ZERO;
        BigDecimal giftMoney = BigDecimal.ZERO;
        BigDecimal totalmoney = BigDecimal.ZERO;
        BigDecimal yanhuonum = BigDecimal.ZERO;
        // 商品种类
        BigDecimal goodsCount = BigDecimal.ZERO;
        BigDecimal cosmoney = BigDecimal.ZERO;
        BigDecimal costTotalMoney = BigDecimal.ZERO;
        BigDecimal freightTax = BigDecimal.ZERO;

        boolean exist = false;
        // A null list throws; an empty list gives all zeros and an "exist" of -1.
        for (Map<String, Object> current : variableArray) {
            int listID = toInt(current.get("ListID"));
            if (listID < 0) {
                continue;
            }
            // A gift row adds its 含税金额 to the gift total only. A non-gift row adds to the
            // discounted, plain and tax-included totals.
            if (isTrue(current.get("赠品"))) {
                giftMoney = giftMoney.add(toBigDecimal(current.get("含税金额")));
            } else {
                totalDisMoney = totalDisMoney.add(toBigDecimal(current.get("折后金额")));
                totalmoney = totalmoney.add(toBigDecimal(current.get("金额")));
                incTaxMoney = incTaxMoney.add(toBigDecimal(current.get("含税金额")));
            }
            // Quantity and inspected quantity are summed for every included row, gift or not.
            totalCount = totalCount.add(toBigDecimal(current.get("数量")));
            yanhuonum = yanhuonum.add(toBigDecimal(current.get("验货数量")));
            // The cost, accrued cost and freight tax figures are summed only for rows whose 商品属性
            // is not true.
            if (!isTrue(current.get("商品属性"))) {
                cosmoney = cosmoney.add(toBigDecimal(current.get(
                        "成本金额")));
                costTotalMoney = costTotalMoney.add(toBigDecimal(current.get(
                        "应计成本费用")));
                freightTax = freightTax.add(toBigDecimal(current.get(
                        "运费税金")));
            }

            // goodsCount counts included rows, not distinct products.
            goodsCount = goodsCount.add(BigDecimal.ONE);
            exist = true;
        }
        total.put("number", totalCount);
        total.put("totaldismoney", totalDisMoney);
        total.put("incTaxmoney", incTaxMoney);
        total.put("gifsmoney", giftMoney);
        total.put("totalmoney", totalmoney);
        total.put("yanhuonum", yanhuonum);
        total.put("goodscount", goodsCount);
        total.put("cosmoney", cosmoney);
        total.put("costTotalMoney", costTotalMoney);
        total.put("freightTax", freightTax);
        // "exist" is a BigDecimal flag: 1 when at least one row was summed, otherwise -1.
        if (exist) {
            total.put("exist", BigDecimal.ONE);
        } else {
            total.put("exist", BigDecimal.valueOf(-1));
        }
        return total;
    }


    /**
     * 校验输入框最大数字及小数位限制（最大值1E10，最多14位）
     *
     * @param number  数值
     * @param context 界面（用于提示）
     * @param canae   是否显示提示
     * @param <T>     数值类型
     * @return true if expand limit
     */
    public static <T extends Comparable<T>> boolean checkNumberLimitDefault(
            final T number,
            Context context,
            boolean canae) {
        // Uses a maximum of 1E10 and 14 significant digits. A true result means the value is over
        // a limit.
        return checkNumberLimit(number, context, canae, 10000000000d, 14);
    }

    /**
     * 校验输入框最大数字及小数位限制
     *
     * @param number      数值
     * @param context     界面（用于提示）
     * @param canae       是否显示提示
     * @param limitNumber limit of max number
     * @param limitBit    limit of number precision
     * @param <T>         数值类型
     * @return true if expand limit
     */
    public static <T extends Comparable<T>> boolean checkNumberLimit(
            final T number,
            Context context,
            boolean canae, double limitNumber, int limitBit) {
        BigDecimal bigDecimal = CommonUtils.toBigDecimal(number);
        // The test is on doubleValue with a strict greater-than, so exactly 1E10 passes and
        // negative values never fail it. Non-numeric input becomes 0 and passes both checks.
        if (bigDecimal.doubleValue() > limitNumber) {
            if (canae)
                DialogUtils.showToast(context, "数值超过系统允许最大值");
            return true;
        }
        // The precision test is run only when the value is within the maximum, so at most one
        // toast is shown.
        if (CommonUtils.hasPrecisionOver(bigDecimal, limitBit)) {
            if (canae)
                DialogUtils.showToast(context, "数值+小数位超过系统允许最大位数");
            return true;
        }
        return false;
    }

    /**
     * if the number higher than default precision (14)
     *
     * @param number the item to judge
     * @return true if exceed
     */

    public static <T extends Comparable<T>> boolean exceedsDefaultPrecision(
            final T number) {

        // Uses the same 14-digit limit as checkNumberLimitDefault, without a magnitude check or a
        // toast.
        return hasPrecisionOver(number, 14);
    }

    /**
     * 判断输入框数字大小是否超限制
     *
     * @param number       一个
     * @param maxPrecision 指定的位数
     * @param <T>          数值类型
     * @return 是否超过了给定位置
     */
    private static <T extends Comparable<T>> boolean hasPrecisionOver(
            final T number,
            int maxPrecision) {
        // The number is formatted with the default decimal places first, so padded zeros count
        // toward precision. With decimalPlaces 2, "1234567890123.5" becomes "1234567890123.50",
        // which has precision 15 and fails the 14 limit. Non-numeric input formats to "", parses
        // as zero and passes.
        BigDecimal bigDecimal = CommonUtils.toBigDecimal(CommonUtils.formatMoneyDefault(number));
        return bigDecimal.precision() > maxPrecision;
    }

    /**
     * 提示下载服务端安装包，下载完成后提示安装
     *
     * @param activity     界面
     * @param exePath      安装包文件名中的版本标识
     * @param forceInstall 版本不匹配时为true，取消后关闭界面
     */
    public static void promptInstallUpdate(BaseActivity activity, String exePath, boolean forceInstall) {
        // The message states whether the update is optional or forced by a version mismatch.
        String message;
        if (!forceInstall) {
            message = "是否重新下载服务端app进行安装";
        } else {
            message = "当前应用版本和服务器不匹配，是否更新？";
        }

        // Confirming opens the download dialog. Its arguments are title, path and url.
        DialogUtils.showConfirmDialogFlag(activity, message,
                (dialog, which) -> {
                    DownloadDialogFragment downloadDialogFragment = new DownloadDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "正在下载应用更新文件");
                    File fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File appFile;
                    // When the public Downloads directory is missing, the app-specific external
                    // files directory is used. The file name embeds exePath.
                    if (fileDir == null || !fileDir.exists()) {
                        appFile = new File(activity.getExternalFilesDir(""), "uplus_fx_" + exePath + ".apk");
                    } else {
                        appFile = new File(fileDir, "uplus_fx_" + exePath + ".apk");
                    }

                    bundle.putString("path", appFile.getAbsolutePath());
                    // The download URL is the base address from BaseApplication plus the app
                    // endpoint, with an empty query.
                    bundle.putString("url", BaseApplication.getBaseHttp() + "/GetAppSoft.api?");
                    downloadDialogFragment.setArguments(bundle);
                    // 下载成功后提示安装
                    downloadDialogFragment.setSuccessAction((fileFrom, targetCon) -> {
                        DialogUtils.showConfirmDialogFlag(targetCon, BillUtils.concatAll(
                                new String[]{"1,安装文件", appFile.getName(), "已下载到", appFile.getAbsolutePath(),
                                        "。\n2,安装前请先上传本地单据及打印设置。\n3,如需现在安装请点击确定"}),
                                (dialog1, which1) -> {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    // NEW_TASK is needed because the chooser is started from
                                    // targetCon, which may not be an Activity. The read-grant flag
                                    // lets the installer open the URI from activity.getFileUri.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.setDataAndType(
                                            activity.getFileUri(appFile),
                                            "application/vnd.android.package-archive");
                                    // 供用户选择安装程序
                                    Intent activityIntent = Intent.createChooser(intent, "请选择");
                                    if (activityIntent != null) {
                                        targetCon.startActivity(activityIntent);
                                    }
                                }, null, false);
                        return null;
                    });
                    downloadDialogFragment.show(activity.getSupportFragmentManager(), "download");
                }, (DialogInterface.OnClickListener) (dialog, which) -> {
                    // Cancelling a forced update finishes the activity with RESULT_OK and an empty
                    // Intent. Cancelling an optional one just closes the dialog.
                    if (forceInstall) {
                        activity.setResult(Activity.RESULT_OK, new Intent());
                        activity.finish();
                    }
                }, false);
    }

    public static String stackTraceToString(Throwable e) {
        StringBuilder builder = new StringBuilder();
        // Starts with a timestamp from the shared BillUtils.dateTimeFormat.
        builder.append(BillUtils.dateTimeFormat.format(new Date()));
        builder.append("\n");
        builder.append(" cause ");
        if (e.getMessage() != null) {
            builder.append(e.getMessage());
            builder.append("\n");
        }
        // The message and localized message are both written, so the same text can appear twice.
        if (e.getLocalizedMessage() != null) {
            builder.append(e.getLocalizedMessage());
        }
        builder.append("\n");
        StackTraceElement[] stackTrace = e.getStackTrace();
        // Only this throwable's own frames are written; its cause chain is not followed.
        for (StackTraceElement stackTraceElement : stackTrace) {
            builder.append(stackTraceElement.toString());
            builder.append('\n');
        }
        return builder.toString();
    }

    /**
     * Opens the file in append mode, so each call adds one timestamped trace. Write errors are
     * printed and swallowed.
     */
    public static void appendErrorLog(File logFile, Throwable throwable) {
        // output error file
        try (FileOutputStream fileOutputStream = new FileOutputStream(logFile, true)) {
            fileOutputStream.write(CommonUtils.stackTraceToString(throwable).getBytes());
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 格式化金额时复用的缓冲
     */
    private static final StringBuilder formatBuilder = new StringBuilder();

    /**
     * 记录菜单路由映射
     */
    private static final Map<String, Class<? extends Activity>> activityMap = new HashMap<>();

    /**
     * True only when every bit of controlFlag is set in targetFlag: 0b1011 with 0b0011 is true,
     * with 0b0110 false. A controlFlag of 0 is always true.
     */
    public static boolean hasFlag(int targetFlag, int controlFlag) {
        return (targetFlag & controlFlag) == controlFlag;
    }

    /**
     * Long form of the same bit test, for masks wider than 32 bits.
     */
    public static boolean hasFlag(long targetFlag, long controlFlag) {
        return (targetFlag & controlFlag) == controlFlag;
    }

    /**
     * 转成BigDecimal，不是数字时为0
     */
    public static BigDecimal parse(Object o) {
        // Same as toBigDecimal: non-numeric or null input gives ZERO.
        return toBigDecimal(o);
    }

    /**
     * 转成BigDecimal并按四舍五入保留scale位小数
     */
    public static BigDecimal parse(Object o, int scale) {
        // Same as toScaledBigDecimal: HALF_UP rounding to scale, with non-numeric input giving
        // zero at that scale.
        return toScaledBigDecimal(o, scale);
    }

    /**
     * 把图片按比例缩小到maxSize以内，以JPEG写入target（可与source相同），并发出缩小后的图片。
     * 订阅时才读写文件，线程由调用方指定。
     */
    public static Observable<Bitmap> scaleImage(File source, File target, Point maxSize) {
        // Nothing runs until subscription. Read errors, including the IOException below, reach the
        // subscriber through onError.
        return Observable.fromCallable(() -> {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the dimensions. An unreadable file leaves them at -1, so
            // the loop never runs and the later decode returns null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(source.getAbsolutePath(), options);
            int sample = 1;
            // The sample doubles while the halved image would still be at least maxSize on both
            // sides. For 4000x3000 with a 1000x1000 limit, sample 2 passes (2000x1500) and sample
            // 4 fails (750 < 1000), so the decode is about 2000x1500.
            while (options.outWidth / (sample * 2) >= maxSize.x && options.outHeight / (sample * 2) >= maxSize.y) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
            if (bitmap == null) {
                throw new IOException("无法读取图片 " + source.getName());
            }
            // The ratio is capped at 1 so small images are never enlarged. Continuing the example,
            // min(0.5, 0.667) = 0.5 gives 1000x750.
            float ratio = Math.min(1f, Math.min((float) maxSize.x / bitmap.getWidth(), (float) maxSize.y / bitmap.getHeight()));
            if (ratio < 1f) {
                // Math.max keeps each side at least 1 pixel for very thin images.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                        Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
                // The unscaled bitmap is recycled only when a new bitmap was created, so the
                // returned one stays usable.
                if (scaled != bitmap) bitmap.recycle();
                bitmap = scaled;
            }
            // target may be the same file as source because the source is fully decoded before
            // this stream opens and truncates it.
            FileOutputStream out = new FileOutputStream(target);
            try {
                // Writes JPEG at quality 90. The finally block closes the stream even if compress
                // throws. The caller owns the returned bitmap.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } finally {
                out.close();
            }
            return bitmap;
        });
    }
}
