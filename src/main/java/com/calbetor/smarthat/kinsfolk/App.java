/*
 * Application subclass that stores itself in a static field and initializes the utility library on
 * creation, so getApplication returns null until onCreate has run.
 */
package com.calbetor.smarthat.kinsfolk;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

/**
 * description :应用入口，初始化工具库并对外提供全局 Application
 */
public class App extends Application {

    private static App sApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        Utils.init(this);
    }

    public static App getApplication() {
        return sApplication;
    }
}
