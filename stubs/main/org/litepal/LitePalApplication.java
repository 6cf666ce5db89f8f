/*
 * Stand-in for the LitePal database library, which no registry here serves (see README). The
 * manifest's application class: it hands the app's Context to the stand-in.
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
