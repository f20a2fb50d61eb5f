package utils;

import java.util.Date;

/**
 * Guards submit buttons against double taps and stamps the time of a tap.
 */
public class ClickUtils {
    private static final long MIN_CLICK_INTERVAL = 1000;
    private static long lastClickTime;

    /**
     * True when the last accepted tap was less than a second ago; otherwise the tap is accepted.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) return true;
        lastClickTime = now;
        return false;
    }

    /**
     * The device's current time, yyyy-MM-dd HH:mm:ss.
     */
    public static String getCurrentTime() {
        synchronized (BillUtils.dateTimeFormat) {
            return BillUtils.dateTimeFormat.format(new Date());
        }
    }
}
