/* Stand-in for the weex runtime's JSCallback (used by uni-app modules): a callback function passed from the page. */
package com.taobao.weex.bridge;

public interface JSCallback {
    /** Calls the page's function once; the callback is released afterwards. */
    void invoke(Object data);

    /** Calls the page's function and keeps it for further calls. */
    void invokeAndKeepAlive(Object data);
}
