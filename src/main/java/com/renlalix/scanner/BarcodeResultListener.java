/*
 * Callback type that receives one decoded ZXing result and returns a boolean.
 */
package com.renlalix.scanner;

import com.google.zxing.Result;

public interface BarcodeResultListener {
    /**
     * 扫描到结果时调用。
     */
    boolean handleResult(Result rawResult);
}
