/*
 * Holds nine fixed int IDs for XML resources, numbered 0x7f140000 through 0x7f140008 in name
 * order. Their high half 0x7f14 keeps them apart from the 0x7f11 string IDs.
 */
package com.fensatra.goods;

public final class R$xml {
  public static final int backup_descriptor = 0x7f140000;

  public static final int file_provider = 0x7f140001;

  public static final int network = 0x7f140002;

  public static final int preferences = 0x7f140003;

  public static final int qcpreferences = 0x7f140004;

  public static final int standalone_badge = 0x7f140005;

  public static final int standalone_badge_gravity_bottom_end = 0x7f140006;

  public static final int standalone_badge_gravity_bottom_start = 0x7f140007;

  public static final int standalone_badge_gravity_top_start = 0x7f140008;

  private R$xml() {}
}
