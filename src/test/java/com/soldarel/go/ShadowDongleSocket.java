package com.soldarel.go;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In place of Robolectric's shadow of BluetoothSocket for a dongle's RFCOMM link: a socket to a Bluetooth address that a
 * dongle stand-in (standin.server.DongleSim) was linked to connects to that stand-in over TCP, and its streams are the
 * stand-in's, as the device's would be. Sockets to other addresses stay Robolectric's.
 */
@Implements(BluetoothSocket.class)
public class ShadowDongleSocket extends ShadowBluetoothSocket {

    private static final Map<String, String> DONGLES = new ConcurrentHashMap<>();

    @RealObject
    private BluetoothSocket realSocket;
    private volatile Socket link;
    private InputStream in;
    private OutputStream out;

    /** The dongle at the Bluetooth address answers at "host:port". */
    public static void link(String bluetoothAddress, String hostAndPort) {
        DONGLES.put(bluetoothAddress.toUpperCase(), hostAndPort);
    }

    @Implementation
    @Override
    protected void connect() throws IOException {
        String dongle = DONGLES.get(realSocket.getRemoteDevice().getAddress().toUpperCase());
        if (dongle == null) {
            super.connect();
            return;
        }
        int colon = dongle.lastIndexOf(':');
        Socket socket = new Socket(dongle.substring(0, colon), Integer.parseInt(dongle.substring(colon + 1)));
        socket.setTcpNoDelay(true);
        in = socket.getInputStream();
        out = socket.getOutputStream();
        link = socket;
    }

    @Implementation
    @Override
    protected InputStream getInputStream() {
        return link != null ? in : super.getInputStream();
    }

    @Implementation
    @Override
    protected OutputStream getOutputStream() {
        return link != null ? out : super.getOutputStream();
    }

    @Implementation
    @Override
    protected boolean isConnected() {
        return link != null ? link.isConnected() && !link.isClosed() : super.isConnected();
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        if (link != null) {
            link.close();
        }
        super.close();
    }
}
