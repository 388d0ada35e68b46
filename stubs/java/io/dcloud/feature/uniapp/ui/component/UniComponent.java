/* Stand-in for the uni-app runtime's UniComponent: base class of a native component a page places by name. */
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.Map;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

public abstract class UniComponent<T extends View> {
    /** Receives fired events; the host stand-in records them. */
    public interface EventListener {
        void onEvent(String ref, String type, Map<String, Object> params);
    }

    protected UniSDKInstance mUniSDKInstance;
    private final AbsVContainer parent;
    private final AbsComponentData data;
    private T hostView;
    private EventListener eventListener;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        this.mUniSDKInstance = instance;
        this.parent = parent;
        this.data = basicComponentData;
    }

    protected void onCreate() {
    }

    /** Builds the component's view on the page's context. */
    protected abstract T initComponentHostView(Context context);

    /** Host side, right after construction: onCreate, then the view built on the instance's context. */
    public T createView() {
        if (hostView == null) {
            onCreate();
            hostView = initComponentHostView(mUniSDKInstance.getContext());
        }
        return hostView;
    }

    public T getHostView() {
        return hostView;
    }

    public AbsVContainer getParent() {
        return parent;
    }

    public String getRef() {
        return data == null ? null : data.getRef();
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    /** Sends an event to the page (the component's @type handler). */
    public void fireEvent(String type, Map<String, Object> params) {
        if (eventListener != null) eventListener.onEvent(getRef(), type, params);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onActivityDestroy() {
    }
}
