/*
 * Callback receiving each newly resolved NONE, WIFI or MOBILE network state.
 */
package ru.pelraro.util.network_state;

/** Told of each change of the network's state. */
public interface NetworkStateListener {

    void onStateChanged(NetworkStateReceiver.NetworkState state);
}
