/*
 * Browses the LAN by mDNS for the service type below and reports each resolved instance that has
 * an IPv4 address. One JmDNS instance is created on first use and reused. Each findServers call
 * replaces the previous listener, so only the latest OnFoundListener is told. reset closes the
 * instance so the next search starts a fresh one.
 */
package com.zalmevik.hiphone.webappbase.connection;

import java.net.InetAddress;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/** Finds the TVs' companion services on the LAN by mDNS. */
public class NetworkDiscovery {
    public static final String SERVICE_TYPE = "_juedu._tcp.local.";
    private JmDNS mJmDNS;
    private ServiceListener mServiceListener;

    /** Told each service found with its address. */
    public interface OnFoundListener {
        void onFound(ServiceInfo info);
    }

    public synchronized void findServers(InetAddress localAddress, final OnFoundListener listener) throws java.io.IOException {
        if (mJmDNS == null) {
            mJmDNS = localAddress == null ? JmDNS.create() : JmDNS.create(localAddress);
        }
        if (mServiceListener != null) {
            mJmDNS.removeServiceListener(SERVICE_TYPE, mServiceListener);
        }
        mServiceListener = new ServiceListener() {
            @Override
            public void serviceAdded(ServiceEvent event) {
                // An added service has only a name. Asking for its info leads to serviceResolved
                // with the address and port.
                mJmDNS.requestServiceInfo(event.getType(), event.getName());
            }

            @Override
            public void serviceRemoved(ServiceEvent event) {
            }

            @Override
            public void serviceResolved(ServiceEvent event) {
                ServiceInfo info = event.getInfo();
                // Entries with only IPv6 addresses are skipped, since ConnectionWrapper connects
                // through an Inet4Address.
                if (info != null && info.getInet4Addresses().length > 0) {
                    listener.onFound(info);
                }
            }
        };
        mJmDNS.addServiceListener(SERVICE_TYPE, mServiceListener);
    }

    public synchronized void reset() {
        if (mJmDNS != null) {
            try {
                mJmDNS.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mJmDNS = null;
            mServiceListener = null;
        }
    }
}
