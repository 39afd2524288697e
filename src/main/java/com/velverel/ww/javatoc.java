/*
 * Declares three native methods whose bodies must be supplied by native code at runtime.
 */
package com.velverel.ww;

public class javatoc {
    public native void startNextScence(String s);
    public native void thirdlogincallback(String res);
    public native void logout();
}
