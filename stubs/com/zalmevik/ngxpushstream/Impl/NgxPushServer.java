// Stand-in for the maker's nginx push-stream server: a loopback WebSocket server (ws://127.0.0.1:
// <port>/ws/<channel>...) that publishes messages to channels as push-stream frames
// {"id","channel","text":Base64,"time"}, plus in-process subscribers for NgxPushStreamClientImpl;
// it also serves the cloud's file store (/ess/<objectId>: PUT/POST stores, GET returns).
package com.zalmevik.ngxpushstream.Impl;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NgxPushServer {
    private static ServerSocket server;
    private static int nextId;
    private static final List<Session> sessions = new CopyOnWriteArrayList<>();
    private static final Map<BlockingQueue<String>, List<String>> local = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private static final class Session {
        final Socket socket;
        final List<String> channels;

        Session(Socket socket, List<String> channels) {
            this.socket = socket;
            this.channels = channels;
        }
    }

    private NgxPushServer() {
    }

    public static String channel(int customerId) {
        return "customer_" + customerId;
    }

    /** Starts the server once; its port. */
    public static synchronized int start() {
        if (server == null) {
            try {
                server = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
                Thread t = new Thread(NgxPushServer::acceptLoop, "NgxPushServer");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return 0;
            }
        }
        return server.getLocalPort();
    }

    public static synchronized int port() {
        return server == null ? -1 : server.getLocalPort();
    }

    static void subscribe(List<String> channels, BlockingQueue<String> queue) {
        local.put(queue, channels);
    }

    static void unsubscribe(BlockingQueue<String> queue) {
        local.remove(queue);
    }

    /** Publishes a message (JSON text) to a channel. */
    public static void publish(String channel, String message) {
        String text = Base64.getEncoder().encodeToString(message.getBytes(StandardCharsets.UTF_8));
        for (Map.Entry<BlockingQueue<String>, List<String>> e : local.entrySet()) {
            if (e.getValue().contains(channel)) {
                e.getKey().offer(text);
            }
        }
        JsonObject frame = new JsonObject();
        synchronized (NgxPushServer.class) {
            frame.addProperty("id", ++nextId);
        }
        frame.addProperty("channel", channel);
        frame.addProperty("text", text);
        frame.addProperty("time", String.valueOf(System.currentTimeMillis()));
        byte[] payload = frame.toString().getBytes(StandardCharsets.UTF_8);
        for (Session s : sessions) {
            if (s.channels.contains(channel)) {
                try {
                    send(s.socket, 0x1, payload);
                } catch (IOException ex) {
                    close(s);
                }
            }
        }
    }

    private static void acceptLoop() {
        while (true) {
            try {
                final Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "NgxPushSession");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket socket) {
        Session session = null;
        try {
            InputStream in = socket.getInputStream();
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
            String requestLine = r.readLine();
            String key = null;
            int length = 0;
            for (String line = r.readLine(); line != null && !line.isEmpty(); line = r.readLine()) {
                int i = line.indexOf(':');
                if (i > 0 && line.substring(0, i).trim().equalsIgnoreCase("Sec-WebSocket-Key")) {
                    key = line.substring(i + 1).trim();
                } else if (i > 0 && line.substring(0, i).trim().equalsIgnoreCase("Content-Length")) {
                    length = Integer.parseInt(line.substring(i + 1).trim());
                }
            }
            String path = requestLine == null ? "" : requestLine.split(" ")[1];
            if (path.startsWith("/ess/")) {
                // the cloud's file store: PUT/POST keeps the body, GET returns it
                char[] body = new char[length];
                for (int off = 0; off < length; ) {
                    int n = r.read(body, off, length - off);
                    if (n < 0) {
                        break;
                    }
                    off += n;
                }
                byte[] out = new byte[0];
                if (requestLine.startsWith("GET")) {
                    out = files.containsKey(path) ? files.get(path) : out;
                } else {
                    files.put(path, new String(body).getBytes(StandardCharsets.ISO_8859_1));
                }
                socket.getOutputStream().write(("HTTP/1.1 " + (requestLine.startsWith("GET") && !files.containsKey(path) ? "404 Not Found" : "200 OK")
                        + "\r\nContent-Length: " + out.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                socket.getOutputStream().write(out);
                socket.close();
                return;
            }
            if (key == null || !path.startsWith("/ws/")) {
                socket.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                socket.close();
                return;
            }
            int q = path.indexOf('?');
            List<String> channels = new ArrayList<>();
            for (String ch : Arrays.asList((q < 0 ? path : path.substring(0, q)).substring(4).split("/"))) {
                channels.add(URLDecoder.decode(ch, "UTF-8"));
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(
                    (key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
            socket.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\n"
                    + "Connection: Upgrade\r\nSec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            socket.getOutputStream().flush();
            session = new Session(socket, channels);
            sessions.add(session);
            // the buffered reader may hold no frame bytes: the client speaks only after the upgrade
            while (true) {
                int b0 = in.read();
                int b1 = in.read();
                if (b0 < 0 || b1 < 0) {
                    break;
                }
                long len = b1 & 0x7f;
                if (len == 126) {
                    len = (in.read() << 8) | in.read();
                } else if (len == 127) {
                    len = 0;
                    for (int i = 0; i < 8; i++) {
                        len = (len << 8) | in.read();
                    }
                }
                byte[] mask = new byte[4];
                if ((b1 & 0x80) != 0) {
                    readFully(in, mask);
                }
                byte[] data = new byte[(int) len];
                readFully(in, data);
                for (int i = 0; i < data.length; i++) {
                    data[i] ^= mask[i % 4];
                }
                int op = b0 & 0x0f;
                if (op == 0x8) {
                    send(socket, 0x8, data);
                    break;
                } else if (op == 0x9) {
                    send(socket, 0xA, data);
                }
            }
        } catch (Exception ignored) {
            // the connection ends
        }
        if (session != null) {
            close(session);
        } else {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void readFully(InputStream in, byte[] b) throws IOException {
        int off = 0;
        while (off < b.length) {
            int n = in.read(b, off, b.length - off);
            if (n < 0) {
                throw new IOException("eof");
            }
            off += n;
        }
    }

    private static void send(Socket s, int opcode, byte[] payload) throws IOException {
        synchronized (s) {
            OutputStream out = s.getOutputStream();
            out.write(0x80 | opcode);
            if (payload.length < 126) {
                out.write(payload.length);
            } else if (payload.length < 65536) {
                out.write(126);
                out.write(payload.length >> 8);
                out.write(payload.length & 0xff);
            } else {
                out.write(127);
                for (int i = 7; i >= 0; i--) {
                    out.write((int) ((long) payload.length >> (8 * i)) & 0xff);
                }
            }
            out.write(payload);
            out.flush();
        }
    }

    private static void close(Session s) {
        sessions.remove(s);
        try {
            s.socket.close();
        } catch (IOException ignored) {
        }
    }
}
