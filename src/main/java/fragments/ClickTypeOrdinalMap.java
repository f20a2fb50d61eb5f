/*
 * Holds a lookup from ClickType ordinals to case numbers: TRAY 1, SERIAL 2, PRICE 3, UNIT 4; any
 * other constant stays 0.
 */
package fragments;

import entry.ClickType;

/**
 * Maps {@link ClickType} ordinals to switch case indices.
 */
public final class ClickTypeOrdinalMap {
    public static final int[] $SwitchMap$entry$ClickType = new int[ClickType.values().length];

    static {
        $SwitchMap$entry$ClickType[ClickType.TRAY.ordinal()] = 1;
        $SwitchMap$entry$ClickType[ClickType.SERIAL.ordinal()] = 2;
        $SwitchMap$entry$ClickType[ClickType.PRICE.ordinal()] = 3;
        $SwitchMap$entry$ClickType[ClickType.UNIT.ordinal()] = 4;
    }
}
