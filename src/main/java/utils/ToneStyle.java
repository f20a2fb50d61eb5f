/*
 * Three shared constants. The constructor ignores its name, so instances differ only by identity.
 */
package utils;

public class ToneStyle {

    public static final ToneStyle WITH_TONE_MARK = new ToneStyle("WITH_TONE_MARK");
    public static final ToneStyle WITHOUT_TONE = new ToneStyle("WITHOUT_TONE");
    public static final ToneStyle WITH_TONE_NUMBER = new ToneStyle("WITH_TONE_NUMBER");

    protected ToneStyle(String name) {
    }
}
