/*
 * Pairs one NetworkDiscovery with at most one live Connection. findServers browses on a background
 * thread after taking the Wi-Fi multicast lock, and connectToServer replaces any earlier
 * connection. send and setHandler act on the current connection and do nothing before one exists.
 * The handler given here is passed to each new connection, and to the current one when it changes.
 */
package com.zalmevik.hiphone.webappbase.connection;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;

import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Map;

/** Discovery and the single connection to a TV, as JmdnsFindUtil uses them. */
public class ConnectionWrapper {
    private final Context mContext;
    private final NetworkDiscovery mDiscovery = new NetworkDiscovery();
    private Connection mConnection;
    private Handler mHandler;
    private WifiManager.MulticastLock mLock;

    public ConnectionWrapper(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /** Browses in the background (mDNS needs the Wi-Fi multicast lock). */
    public void findServers(final NetworkDiscovery.OnFoundListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WifiManager wifi = mContext == null ? null : (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    // The lock is taken once and stays held across searches until releaseLock.
                    // Android filters incoming multicast packets, which mDNS relies on, unless
                    // such a lock is held.
                    if (wifi != null && mLock == null) {
                        mLock = wifi.createMulticastLock("ConnectionWrapper");
                        mLock.acquire();
                    }
                    // A null address lets JmDNS pick the local interface.
                    mDiscovery.findServers(null, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "NetworkDiscovery").start();
    }

    /** Lets go of the multicast lock that findServers took; a later findServers takes it again. */
    public void releaseLock() {
        if (mLock != null && mLock.isHeld()) {
            mLock.release();
        }
        mLock = null;
    }

    public void connectToServer(Inet4Address ip, int port, Connection.ConnectionListener listener) {
        // Closing the old socket ends its reader thread, so lines from the earlier TV stop
        // reaching the handler.
        if (mConnection != null) {
            mConnection.close();
        }
        mConnection = new Connection((InetAddress) ip, port, listener);
        mConnection.setHandler(mHandler);
    }

    public void send(Map message) {
        if (mConnection != null) {
            // The map becomes one JSON object on one line; for example, a map with type=play is
            // sent as {"type":"play"}.
            mConnection.send(new JSONObject(message).toString());
        }
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
        if (mConnection != null) {
            mConnection.setHandler(handler);
        }
    }
}
