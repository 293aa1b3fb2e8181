/*
 * Opens a socket on its own thread at construction. It then reads UTF-8 lines until the stream
 * ends or fails, and forwards each line to whichever Handler is set at that moment. Sending writes
 * one newline-terminated line on the caller's thread. The socket is closed when the reader exits,
 * and close() from outside ends the reader too.
 */
package com.zalmevik.hiphone.webappbase.connection;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP connection to a TV's companion service: JSON text lines both ways; every received line
 * goes to the handler as msg.obj.
 */
public class Connection {
    private static final int TIMEOUT = 5000;
    private Socket mSocket;
    /**
     * Volatile because setHandler runs on other threads while the reader thread reads this field
     * for each line. Lines that arrive while it is null are dropped.
     */
    private volatile Handler mHandler;

    /** Told when the connection is up. */
    public interface ConnectionListener {
        void onConnection();
    }

    public Connection(final InetAddress ip, final int port, final ConnectionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mSocket = new Socket();
                    mSocket.connect(new InetSocketAddress(ip, port), TIMEOUT);
                    if (listener != null) {
                        // Runs on the background connection thread, not the main thread.
                        listener.onConnection();
                    }
                    BufferedReader reader = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), "UTF-8"));
                    for (String line; (line = reader.readLine()) != null; ) {
                        Handler handler = mHandler;
                        if (handler != null) {
                            handler.obtainMessage(0, line).sendToTarget();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    close();
                }
            }
        }, "Connection").start();
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Synchronized so that lines from different threads are not interleaved. Any failure is
     * printed and the line is dropped without a retry.
     */
    public synchronized void send(String line) {
        try {
            OutputStream out = mSocket.getOutputStream();
            out.write((line + "\n").getBytes("UTF-8"));
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            if (mSocket != null) mSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
