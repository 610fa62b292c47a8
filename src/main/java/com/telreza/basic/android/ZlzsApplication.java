/*
 * Stores the application context in a static field when the process starts and registers a
 * receiver for connectivity changes. Each connectivity broadcast shows a short toast saying
 * whether AppUtils.isNetworkAvailable reports a network.
 */
package com.telreza.basic.android;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.telreza.basic.android.util.AppUtils;

public class ZlzsApplication extends Application {
    /**
     * Null until onCreate runs; the receiver is never unregistered, so it lives as long as the
     * process.
     */
    public static Context appContext = null;
    
    @Override public void onCreate() {
        super.onCreate();
        appContext = this;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
    }
    
    @Override public void onLowMemory() {
        super.onLowMemory();
    }
    
    @Override public void onTerminate() {
        super.onTerminate();
    }
    
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // The toast text is picked from the two string resources by the current
                // availability check, not by details carried in the intent.
                boolean isNetWorkFlag = AppUtils.isNetworkAvailable(getApplicationContext());
                Toast.makeText(getApplicationContext(), isNetWorkFlag ? getResources().getString(R.string.toast_network_connected) : getResources().getString(R.string.toast_network_disconnected), Toast.LENGTH_SHORT).show();
            }
        }
    };
}
