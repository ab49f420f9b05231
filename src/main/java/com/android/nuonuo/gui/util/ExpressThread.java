/*
 * Declares an empty Thread subclass that adds no fields or behaviour.
 */
package com.android.nuonuo.gui.util;

public class ExpressThread extends Thread {
}
