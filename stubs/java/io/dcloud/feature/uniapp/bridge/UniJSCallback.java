/* Stand-in for the uni-app runtime's UniJSCallback: a callback function passed from the page. */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Calls the page's function once; the callback is released afterwards. */
    void invoke(Object data);

    /** Calls the page's function and keeps it for further calls. */
    void invokeAndKeepAlive(Object data);
}
