/*
 * Android Application entry point that forwards its create and terminate callbacks to the
 * ApplicationProxy singleton, after the base class runs.
 */
package com.lorretec.game;

import android.app.Application;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationProxy.getInstance().onCreate(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ApplicationProxy.getInstance().onTerminate();
    }
}
