package com.renlalix.scanner;

/**
 * XML resource ids.
 */
 public final class XmlResources {
    /**
     * Id of the preferences XML. It must match the packaged XML resource of that name.
     */
    public static final int preferences = 2132017155;
}
