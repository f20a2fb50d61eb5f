/*
 * Vibrates the device for the given milliseconds through the system vibrator service.
 */
package utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorHelper {
    public static void vibrate2(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }
}
