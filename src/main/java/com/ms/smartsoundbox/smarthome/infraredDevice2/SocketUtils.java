/*
 * Keeps one TCP connection on port 50002 to an IP set beforehand through setIPSocket, with all
 * connection state in static fields shared by every instance. initSocket connects on a background
 * thread, reports the outcome on the default EventBus and, on success, starts a timer that sends
 * "heart" every 15 seconds. sendMessage writes a command on its own thread and posts SendSUCCESS
 * or ERROR. close tears down the timer, streams and socket and drops the singleton, so the next
 * getInstance builds a fresh object while the static IP stays set.
 */
package com.ms.smartsoundbox.smarthome.infraredDevice2;

import com.ms.smartsoundbox.smarthome.infraredDevice2.data.EventMsg;
import com.ms.smartsoundbox.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class SocketUtils {

    private static final String TAG = "SocketUtils";
    private static String mIP;
    private static SocketUtils socketUtils;
    private static InputStream inputStream;
    private static OutputStream outputStream;
    private InetSocketAddress inetSocketAddress;
    private Socket socket0;
    private static Socket socket;
    /**
     * Counts consecutive connect timeouts for this instance; reset to zero on any other failure
     * and after every fifth timeout.
     */
    private int releaseCount = 0;
    private static Thread mThread;
    private static Timer timer;
    private static TimerTask task;

    private SocketUtils() {

    }

    public static SocketUtils getInstance() {
        if (socketUtils == null) {
            socketUtils = new SocketUtils();
        }
        return socketUtils;
    }


    public boolean isConnected() {
        return socket != null && !socket.isClosed()
                && socket.isConnected() && mIP != null && !mIP.isEmpty();
    }

    public static String getIPSocket() {
        return mIP;
    }

    public static void setIPSocket(String ip) {
        Logger.d(TAG, "set ip " + ip);
        mIP = ip;
    }

    public void initSocket() {
        Logger.d(TAG, "initstocket");
        // A missing IP is logged and no connect attempt is started.
        if (mIP == null || mIP.isEmpty()) {
            Logger.d(TAG, "ip is null");
            return;
        }

        // A connect starts only when there is neither a socket nor a thread, so calls while
        // connecting or connected do nothing; only close() clears both and allows a new attempt.
        if (socket == null && mThread == null) {
            mThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Logger.e(TAG, " socket connect >>> " + mIP);
                        // The static socket is assigned before connecting, so initSocket's null
                        // check already sees it while this thread blocks in connect.
                        socket = new Socket();
                        inetSocketAddress = new InetSocketAddress(mIP, 50002);
                        socket.connect(inetSocketAddress);
                        socket.setTcpNoDelay(true);
                        Logger.d(TAG, "socket setTCP");
                        if (socket.isConnected()) {
                            Logger.d(TAG, "socket is Connect");
                            EventBus.getDefault().post(new EventMsg(EventMsg.Tag.SUCCESS, "连接成功"));
                            // The heartbeat starts only after a successful connect and runs on the
                            // Timer's own thread, apart from this connect thread.
                            sendHeartData();
                        }
                    } catch (IOException e) {
                        Logger.d(TAG, "initSocket: error");
                        e.printStackTrace();
                        //socket连接异常
                        if (e instanceof SocketTimeoutException) {
                            Logger.e(TAG, "initSocket: 连接超时, 正在重连 ...");
                            // Only every fifth timeout in a row posts TIMEOUT and closes. Earlier
                            // timeouts raise the count, close and retry, e.g. the 5th and 10th report,
                            // while the 1st to 4th do not.
                            releaseCount++;
                            if (releaseCount % 5 == 0) {
                                Logger.e(TAG, "initSocket: 连接超时, 请重新连接");
                                releaseCount = 0;
                                EventBus.getDefault().post(new EventMsg(EventMsg.Tag.TIMEOUT, "连接超时, 请重新连接"));
                                close();
                            } else {
                                // close() clears socket and mThread, which lets the initSocket
                                // call below start a fresh connect thread; the retry runs on this
                                // same instance, so releaseCount keeps counting even though
                                // close() dropped the singleton.
                                close();
                                initSocket();
                            }
                        } else if (e instanceof NoRouteToHostException) {
                            Logger.e(TAG, "initSocket: 该地址不存在,请检查");
                            releaseCount = 0;
                            EventBus.getDefault().post(new EventMsg(EventMsg.Tag.NoRouteToHost, "该地址不存在,请检查"));
                            close();
                        } else if (e instanceof ConnectException) {
                            Logger.e(TAG, "initSocket: 连接异常或被拒绝, 请检查");
                            releaseCount = 0;
                            EventBus.getDefault().post(new EventMsg(EventMsg.Tag.ConnectException, "连接异常或被拒绝, 请检查"));
                            close();
                        } else {
                            Logger.e(TAG, "initSocket: 异常错误");
                            releaseCount = 0;
                            EventBus.getDefault().post(new EventMsg(EventMsg.Tag.ERROR, "异常错误, 请检查"));
                            close();
                        }
                    }
                }
            };
            mThread.start();

        }
    }


    /**
     * Schedules the heartbeat on the static Timer, creating one if close() discarded it; the first
     * beat fires after 15000 ms and then every 15000 ms. Each beat writes "heart" and reads only
     * bytes already available, so a later reply is picked up by the next read on the shared
     * stream.
     */
    private void sendHeartData() {
        if (socket == null || socket.isClosed() || !socket.isConnected()) {
            return;
        }

        if (timer == null) {
            timer = new Timer();
        }
        task = new TimerTask() {
            @Override
            public void run() {
                try {
                    Logger.d(TAG, "send heart data");
                    if (socket == null) {
                        initSocket();
                    }
                    // A closed socket is reset and a new connect begun, and the thrown Exception
                    // falls into the generic catch so this beat writes nothing.
                    if (socket.isClosed()) {
                        Logger.e(TAG, "sendHeartData: socket已关闭");
                        close();
                        initSocket();
                        throw new Exception();
                    }
                    if (outputStream == null) {
                        outputStream = socket.getOutputStream();
                    }
                    outputStream.write("heart".getBytes());
                    outputStream.flush();
                    if (inputStream == null) {
                        inputStream = socket.getInputStream();
                    }
                    // available() may be zero, giving an empty array; read then returns at once
                    // instead of blocking the timer thread.
                    byte[] bytes = new byte[inputStream.available()];
                    inputStream.read(bytes);
                    Logger.d(TAG, "心跳包返回: " + new String(bytes));
                } catch (IOException e) {
                    Logger.e(TAG, "socket send heart IOE:  " + e.getMessage());
                    e.printStackTrace();
                    close();
                } catch (Exception e) {
                    Logger.e(TAG, "socket send heart:  " + e.getMessage());
                    e.printStackTrace();
                }
            }
        };
        timer.schedule(task, 15000, 15000);
    }

    /**
     * Fails fast with an ERROR event when there is no live socket; otherwise the write runs on a
     * new thread, so the caller never blocks on the network.
     */
    public void sendMessage(String msg) {
        if (socket == null || !socket.isConnected() || socket.isClosed()) {
            EventBus.getDefault().post(new EventMsg(EventMsg.Tag.ERROR, ""));
            Logger.d(TAG, "socket 异常");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    if (socket == null) {
                        Logger.d(TAG, "socket is null");
                        return;
                    }
                    if (socket.isClosed()) {
                        initSocket();
                    }
                    // All spaces are removed before sending, e.g. "AA BB CC" becomes "AABBCC" with
                    // length 6, and the bytes use the platform default charset.
                    String trimmed = msg.replaceAll(" ", "");
                    Logger.d(TAG, "msg length: " + trimmed.length());
                    Logger.d(TAG, "msg: " + trimmed);
                    if (outputStream == null) {
                        outputStream = socket.getOutputStream();
                    }
                    if (outputStream != null) {
                        outputStream.write(trimmed.getBytes());
                        outputStream.flush();
                    }
                    //读取
                    if (inputStream == null) {
                        inputStream = socket.getInputStream();
                    }
                    byte[] bytes = new byte[inputStream.available()];
                    inputStream.read(bytes);
                    Logger.d(TAG, "socket 返回: " + new String(bytes));
                    // Posted once the write and the non-blocking read finish, whether or not any
                    // reply bytes were present.
                    EventBus.getDefault().post(new EventMsg(EventMsg.Tag.SendSUCCESS, "responseInfo"));
                } catch (IOException e) {
                    EventBus.getDefault().post(new EventMsg(EventMsg.Tag.ERROR, ""));
                    Logger.d(TAG, "发送红外码值异常 " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Each resource is released in its own try so one failing close does not skip the rest, and
     * each field is nulled in finally. The task and timer are cancelled before the streams they
     * write to are closed. Clearing mThread and socket lets initSocket connect again, clearing
     * socketUtils makes getInstance return a new object, and mIP stays set.
     */
    public void close() {
        Logger.e(TAG, " colse socket >>>> ");
        //关闭定时器
        if (task != null) {
            task.cancel();
            task = null;
            Logger.d(TAG, "task set null");
        }
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
            Logger.d(TAG, "timer set null");
        }

        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
            Logger.e(TAG, " colse inputStream exception: " + e);
        } finally {
            inputStream = null;
        }
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
            Logger.e(TAG, " colse outputStream exception: " + e);
        } finally {
            outputStream = null;
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            Logger.e(TAG, " colse socket exception: " + e);
        } finally {
            socket = null;
        }

        if (mThread != null) {
            mThread = null;
            Logger.d(TAG, "thread set null");
        }
        if (socketUtils != null) {
            socketUtils = null;
            Logger.d(TAG, "socketutil set null");
        }
    }

}
