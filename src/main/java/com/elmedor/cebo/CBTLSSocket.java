package com.elmedor.cebo;

import android.util.Log;

import java.io.IOException;

/**
 * The game's TLS connection. It runs a SecureSocket and reports its data and closure to the game
 * through the native callbacks.
 */
public class CBTLSSocket implements ISecureSocketDelegate {
    private static final String TAG = "CBTLSSocket";

    private SecureSocket socket = null;

    public CBTLSSocket(CEBOApplication app) {
    }

    public void init() {
        initSocketNative();
    }

    /**
     * Each open starts a new connection. False when it could not be made.
     */
    public boolean open(String host, int port) {
        close();
        socket = new SecureSocket(this);
        try {
            socket.open(host, port);
            return true;
        } catch (IOException e) {
            Log.d(TAG, "open failed: " + host + ":" + port + " [" + e.getMessage() + "]");
            return false;
        }
    }

    public void close() {
        if (socket != null) {
            socket.close();
        }
    }

    public boolean isClosed() {
        return socket == null || socket.isClosed();
    }

    /**
     * The len bytes come back with tag through socketReadData, in the order asked.
     */
    public void read(int len, int tag) {
        if (socket != null) {
            socket.readData(len, tag);
        }
    }

    public void write(byte[] data) {
        if (socket != null) {
            socket.writeData(data);
        }
    }

    @Override
    public void ssClosed() {
        socketClosed();
    }

    @Override
    public void ssReadData(byte[] data, int size, int tag) {
        socketReadData(data, size, tag);
    }

    private native void initSocketNative();
    private native void socketClosed();
    private native void socketReadData(byte[] data, int size, int tag);
}
