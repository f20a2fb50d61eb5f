/*
 * Loads the native library "app" when the class loads and declares one native byte-array function.
 */
package utils;

public class NdkHelper {

    static{
        System.loadLibrary("app");
    }
    /**
     * 加密/解密函数
     */
    public static native byte[] encryptionOrDecryption(byte[] key, byte[] data, boolean decrypt);
}
