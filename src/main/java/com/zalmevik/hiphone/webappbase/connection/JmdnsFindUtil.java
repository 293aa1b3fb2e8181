/*
 * Process-wide access point for mDNS service discovery and the connection that follows it,
 * delegating each network call to one shared ConnectionWrapper created on the first getInstance
 * call. findServers hands the wrapper a single forwarding listener. That listener gathers found
 * services into mServiceInfo, skipping any whose first IPv4 address is already listed, and then
 * replays the whole list to whichever listener was passed most recently. connectToServer, send and
 * setHandler pass straight through to the wrapper. reset empties the gathered list so that a later
 * search starts from nothing.
 */
package com.zalmevik.hiphone.webappbase.connection;

import android.os.Handler;
import android.util.Log;

import com.zalmevik.hiphone.webappbase.BaseAppManage;
import com.zalmevik.hitv.logging.HiLog;

import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.jmdns.ServiceInfo;

/**
 * desc   : jmdns查找工具类
 */
public class JmdnsFindUtil {

    private static final String TAG = "JmdnsFindUtil";
    /**
     * Created together with the singleton in getInstance; every public method checks it for null
     * before delegating.
     */
    private static ConnectionWrapper mConnectionWrapper;
    private static JmdnsFindUtil mJmdnsFindUtil;
    private NetworkDiscovery.OnFoundListener mListener = null;
    /**
     * volatile so the forwarding listener, whatever thread the wrapper reports on, reads the
     * listener most recently stored by findServers.
     */
    private volatile NetworkDiscovery.OnFoundListener mCurrentListener = null;
    /**
     * Holds the gathered services, at most one per first IPv4 address. setmServiceInfo swaps in a
     * different list object, and the forwarding listener adds to and replays whichever list is
     * current.
     */
    private List<ServiceInfo> mServiceInfo = new ArrayList<>();

    private JmdnsFindUtil() {
    }

    /**
     * Creates the instance and the wrapper lazily on the first call, using
     * BaseAppManage.application as context, so that field must be set before the first call.
     */
    public static JmdnsFindUtil getInstance() {
        if (mJmdnsFindUtil == null) {
            mJmdnsFindUtil = new JmdnsFindUtil();
            mConnectionWrapper = new ConnectionWrapper(BaseAppManage.application, null);
        }
        return mJmdnsFindUtil;
    }

    public List<ServiceInfo> getmServiceInfo() {
        return mServiceInfo;
    }

    public void setmServiceInfo(List<ServiceInfo> mServiceInfo) {
        this.mServiceInfo = mServiceInfo;
    }

    /**
     * 查找jmdns
     *
     * @param listener
     * @Description: findServers
     */
    public void findServers(final NetworkDiscovery.OnFoundListener listener) {
        // The wrapping listener is built only once and forwards to the listener passed on the
        // latest call.
        mCurrentListener = listener;
        if (mListener == null) {
            mListener = new NetworkDiscovery.OnFoundListener() {
                @Override
                public void onFound(ServiceInfo info) {
                    {
                        if ((!mServiceInfo.contains(info)) && (!mServiceInfo.contains(info))) {
                            boolean isContains = false;
                            // skip services whose first IPv4 address is already known
                            for (int i = 0; i < mServiceInfo.size(); i++) {
                                // Only index 0 of each service's IPv4 addresses is compared, so a
                                // differently named service at a known address is not added,
                                // though the replay below still runs.
                                if (info.getInet4Addresses()[0].equals(mServiceInfo.get(i).getInet4Addresses()[0])) {
                                    isContains = true;
                                    Log.d(TAG,
                                        "FindTvTask mServiceInfos contains:" + mServiceInfo.get(i)
                                            .getInet4Addresses()[0]);
                                    break;
                                }
                            }
                            if (!isContains) {
                                mServiceInfo.add(info);
                            }

                        }
                        // Reads the volatile field once into a local so the whole replay goes to
                        // one listener. Every found event replays the full list, so a listener
                        // sees earlier services again: with two services known, a new third one
                        // leads to three onFound calls.
                        final NetworkDiscovery.OnFoundListener current = mCurrentListener;
                        if (current != null) {
                            for (int i = 0; i < mServiceInfo.size(); i++) {
                                current.onFound(mServiceInfo.get(i));
                            }
                        }
                        HiLog.d("mServiceInfo:" + mServiceInfo.size());
                    }
                }
            };
        }
        if (mConnectionWrapper != null) {
            // Repeated findServers calls pass the same forwarding listener instance to the
            // wrapper; only mCurrentListener changes between calls.
            mConnectionWrapper.findServers(mListener);
        }
    }

    /**
     * 连接到mdns服务
     *
     * @param ip
     * @param port
     * @param listener
     * @Description: connectToServer
     */
    public void connectToServer(Inet4Address ip, int port, Connection.ConnectionListener listener) {
        if (mConnectionWrapper != null) {
            mConnectionWrapper.connectToServer(ip, port, listener);
        }
    }

    /**
     * @param service
     * @Description: send
     */
    public void send(Map service) {
        if (mConnectionWrapper != null) {
            mConnectionWrapper.send(service);
        }
    }

    /**
     * @param handler
     * @Description: setHandler
     */
    public void setHandler(Handler handler) {
        if (mConnectionWrapper != null) {
            mConnectionWrapper.setHandler(handler);
        }
    }

    /**
     * @Description: reset
     */
    public void reset() {
        if (mConnectionWrapper != null) {
            // Forgets the found services and lets go of the multicast lock; the listener built in
            // findServers stays in place.
            mServiceInfo.clear();
            mConnectionWrapper.releaseLock();
        }
    }

}
