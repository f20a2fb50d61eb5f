package com.renlalix.scanner;

/**
 * Raw resource ids.
 */
 public final class RawResources {
    /**
     * Id of the raw beep sound. It must match the raw resource that is packaged under that name.
     */
    public static final int beep = 2131755036;
}
