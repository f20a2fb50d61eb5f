/**
 * Automatically generated file. DO NOT MODIFY
 */
package com.fensatra.goods;

public final class BuildConfig {
  /**
   * The Pro edition adds fields such as audit state, invoice and business type. This is the light
   * edition (package com.fensatra.light).
   */
  public static final boolean isPro = false;
}
