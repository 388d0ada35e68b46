/* Stand-in for the uni-app runtime's UniAppHookProxy: the app hook named as hooksClass in dcloud_uniplugins.json. */
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    /** Called in the main process when the app starts. */
    void onCreate(Application application);

    /** Called when a sub-process of the app starts. */
    void onSubProcessCreate(Application application);
}
