/* Stand-in for the in-house struct2 library's request callback: success with the response, or failure with a status. */
package com.jky.struct2.http.core;

public interface RequestCallback<T> {

    /** Called on the main thread with the response of a 2xx request. */
    void onSuccess(T response, int requestCode);

    /**
     * Called on the main thread when a request fails.
     * errorStatus 2 means no network connection; any other value (1) a bad connection or an HTTP error status.
     */
    void onFailure(int errorStatus, String message, int requestCode);
}
