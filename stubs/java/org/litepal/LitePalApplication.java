/*
 * Stand-in for LitePal's application class (LitePal is not served by the registries here), written
 * from this app's use of it: the manifest names it as the <application>, and it hands the app's
 * Context to the DataSupport stand-in beside it.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
