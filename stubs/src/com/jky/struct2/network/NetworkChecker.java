/* Stand-in for the in-house struct2 library's network checker: whether the device has a connected network. */
package com.jky.struct2.network;

import android.content.Context;

import com.jky.struct2.util.NetworkUtils;

public class NetworkChecker {

    private final NetworkUtils network;

    private NetworkChecker(Context context) {
        this.network = NetworkUtils.getInstance(context);
    }

    public static NetworkChecker getInstance(Context context) {
        return new NetworkChecker(context);
    }

    public boolean isConnected() {
        return network.isConnected();
    }
}
