package com.fenrelia.platform.core.api.entity;

/**
 * <pre>
 * Activity的显示方向。<br>
 * AUTO： 自动选择方向; PORTRAIT：竖屏显示;LANDSCAPE：横屏显示
 * </pre>
 */
public class ActivityOrientation {
    /**
     * These are plain int values. Nothing here rejects other numbers.
     */
    public static final int AUTO = 0;
    public static final int PORTRAIT = 1;
    public static final int LANDSCAPE = 2;
}
