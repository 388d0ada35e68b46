/* Stand-in for the uni-app runtime's ReflectUtils: gives the app's Application context (the host sets it at start). */
package io.dcloud.common.util;

import android.app.Application;
import android.content.Context;

public class ReflectUtils {
    private static Application application;

    /** Set by the host when the app starts. */
    public static void setApplication(Application app) {
        application = app;
    }

    public static Context getApplicationContext() {
        return application;
    }
}
