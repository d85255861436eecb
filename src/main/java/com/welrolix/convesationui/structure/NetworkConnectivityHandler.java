/*
 * Tracks whether the device has a network connection and forwards each change to a
 * ConnectivityController. The constructor registers a ConnectivityReceiver with the controller's
 * context and seeds the state. connectionChanged updates the state and forwards it, and clear
 * unregisters the receiver. clear must run while the controller is still reachable.
 */
package com.welrolix.convesationui.structure;

import android.content.Context;

import com.welrolix.sdkcore.utils.network.ConnectivityReceiver;
import com.welrolix.sdkcore.utils.network.ConnectivityReceiverKt;

import java.lang.ref.WeakReference;

/**
 * The type Network connectivity handler.
 */
public class NetworkConnectivityHandler implements ConnectivityReceiver.ConnectivityListener {


    /**
     * The interface Connectivity controller.
     */
    public interface ConnectivityController extends ConnectivityReceiver.ConnectivityListener{
            /**
             * Gets context.
             *
             * @return the context
             */
            Context getContext();
    }

    private boolean isConnected = false;

    private WeakReference<ConnectivityController> controller;
    private ConnectivityReceiver connectivityReceiver;

    /**
     * Instantiates a new Network connectivity handler.
     *
     * @param controller the controller
     */
    public NetworkConnectivityHandler(ConnectivityController controller){
        // Held weakly so the receiver registration does not keep the controller alive.
        this.controller = new WeakReference<>(controller);
        connectivityReceiver = new ConnectivityReceiver();
        connectivityReceiver.register(controller.getContext(), this);
        // Seeded from a direct check so isConnected is meaningful before the first change arrives.
        isConnected = ConnectivityReceiverKt.hasNetworkConnection(controller.getContext());
    }

    @Override
    public void connectionChanged(boolean isConnected) {
        this.isConnected = isConnected;
        // Changes are recorded even after the controller is gone, but forwarded only while it is
        // still reachable.
        if (controller.get()!= null) controller.get().connectionChanged(isConnected);
    }

    /**
     * Is connected boolean.
     *
     * @return the boolean
     */
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Clear.
     */
    public void clear() {
        if (controller.get() != null) {
            try {
                // An IllegalArgumentException from unregistering is ignored; once the reference is
                // cleared, later calls to clear do nothing.
                connectivityReceiver.unregister(controller.get().getContext());
            } catch (IllegalArgumentException ignore){}

            controller.clear();
        }
    }
}
