/* Stand-in for the uni-app runtime's UniModule: base class of a native module a page calls by name. */
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule {
    /** The page instance; set by the host when it creates the module. */
    public UniSDKInstance mUniSDKInstance;

    /** The host activity hands each permission answer to its modules. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** The host activity hands each activity result to its modules. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
