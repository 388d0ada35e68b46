/* Stand-in for the uni-app runtime's UniSDKInstance: the page instance a module or component belongs to. */
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

public class UniSDKInstance {
    /** Receives global events; the host stand-in records them. */
    public interface GlobalEventListener {
        void onGlobalEvent(String eventName, Map<String, Object> params);
    }

    private final Context context;
    private final GlobalEventListener listener;

    public UniSDKInstance(Context context, GlobalEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** The Activity hosting the page. */
    public Context getContext() {
        return context;
    }

    /** Sends a global event to the page (uni.$on / plus.globalEvent). */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        if (listener != null) listener.onGlobalEvent(eventName, params);
    }
}
