/*
 * Reports a tap on a picture slot whose file doesn't exist, by position.
 */
package melratra;

public interface CustomClickCallback {
    void onSlotClick(int index);
}
