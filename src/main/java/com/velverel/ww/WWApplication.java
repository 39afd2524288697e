/*
 * Application subclass whose startup only adds one info log after the base setup.
 */
package com.velverel.ww;

import android.app.Application;
import android.util.Log;

public class WWApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("WWApplication","oncreate() is called.");


    }
}
