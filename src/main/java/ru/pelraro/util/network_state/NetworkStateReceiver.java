/*
 * On every broadcast it asks ConnectivityManager for the active network and reduces it to NONE,
 * WIFI or MOBILE, passing that to the subclass's onNetworkStateChanged. The two static helpers are
 * protected, so subclasses can work out the current state without waiting for a broadcast.
 */
package ru.pelraro.util.network_state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Told of each connectivity broadcast, with the state of the network it leaves.
 */
public abstract class NetworkStateReceiver extends BroadcastReceiver {

    public enum NetworkState {
        NONE, WIFI, MOBILE
    }

    protected NetworkStateReceiver(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onNetworkStateChanged(resolveState(context, getNetworkInfo(context)));
    }

    protected abstract void onNetworkStateChanged(NetworkState state);

    protected static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    protected static NetworkState resolveState(Context context, NetworkInfo info) {
        if (info == null || !info.isConnected()) {
            return NetworkState.NONE;
        }
        // Any connected type other than Wi-Fi, such as Ethernet, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkState.WIFI : NetworkState.MOBILE;
    }
}
