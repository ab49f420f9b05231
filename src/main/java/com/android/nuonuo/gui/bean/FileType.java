/*
 * Integer codes 0 to 6 for file categories, plus binary size units measured in bytes.
 */
package com.android.nuonuo.gui.bean;

public class FileType {
    public static final int AUDIO = 0;
    public static final int VIDEO = 1;
    public static final int IMAGE = 2;
    public static final int DOC = 3;
    public static final int ZIP = 4;
    public static final int APK = 5;
    public static final int OTHER = 6;

    public static final long KB = 1024;
    /**
     * The long type keeps these exact: M is 1,048,576 bytes and G is 1,073,741,824 bytes.
     */
    public static final long M = KB * KB;
    public static final long G = M * KB;
}
