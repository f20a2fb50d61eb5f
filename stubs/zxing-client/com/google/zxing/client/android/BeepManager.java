// Stand-in for the ZXing Barcode Scanner app's BeepManager (com.google.zxing.client.android),
// which no registry serves; zxing-android-embedded has a class of this name with another
// constructor (Activity) and no updatePrefs or close. updatePrefs reads the app's
// "preferences_play_beep" (default on) and "preferences_vibrate" (default off) settings;
// playBeepSoundAndVibrate then beeps with a ToneGenerator and/or vibrates for 200 ms.
package com.google.zxing.client.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import androidx.preference.PreferenceManager;
import android.view.View;

import java.io.Closeable;

public final class BeepManager implements Closeable {
    private static final long VIBRATE_DURATION = 200L;

    private final Context context;
    private ToneGenerator toneGenerator;
    private boolean playBeep;
    private boolean vibrate;

    /**
     * @param view     the scanner view, whose context is used
     * @param listener accepted as the caller hands it over; not used
     */
    public BeepManager(View view, Object listener) {
        this.context = view.getContext();
        updatePrefs();
    }

    public synchronized void updatePrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        playBeep = prefs.getBoolean("preferences_play_beep", true);
        vibrate = prefs.getBoolean("preferences_vibrate", false);
        if (playBeep && toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME / 10);
        }
    }

    @SuppressWarnings("MissingPermission")
    public synchronized void playBeepSoundAndVibrate() {
        if (playBeep && toneGenerator != null) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_DURATION);
            }
        }
    }

    @Override
    public synchronized void close() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
