/*
 * Application subclass that adds nothing to the default startup.
 */
package cn.com.ux.org.anycall;

import android.app.Application;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
