/*
 * Loads the native library "keys" on class initialization and exposes five static String getters
 * implemented natively.
 */
package com.fenrelia.platform.core.internal.util;

public class SecurityUtil {

    static {
        System.loadLibrary("keys");
    }

    public native static String getD();

    public native static String getE();

    public native static String getF();

    public native static String getA();

    public native static String getC();
}
