/*
 * Stand-in for the vendor's event server, which can't be had here: the listening socket of
 * com.selbero.eventserver.EventServer. The app sends some query values unencoded
 * (ApiRequest.getUrl: e.g. notes={} and messages=[] on its GET syncs), which real servers accept
 * but the JDK's HttpServer refuses (URISyntaxException, 400). This front door percent-encodes such
 * characters in each request line, marks the request "Connection: close", and passes the bytes
 * on to the HttpServer behind it.
 */
package com.selbero.eventserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class FrontDoor {

    private static final int MAX_HEAD = 64 * 1024;

    private final ServerSocket socket;
    private final int backendPort;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "eventserver-frontdoor");
        t.setDaemon(true);
        return t;
    });
    private volatile boolean open = true;

    FrontDoor(int port, int backendPort) throws IOException {
        this.socket = new ServerSocket();
        this.socket.setReuseAddress(true);
        this.socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.backendPort = backendPort;
        pool.execute(this::acceptLoop);
    }

    int port() {
        return socket.getLocalPort();
    }

    void close() {
        open = false;
        try {
            socket.close();
        } catch (IOException ignored) {
            // closing only
        }
        pool.shutdownNow();
    }

    private void acceptLoop() {
        while (open) {
            try {
                Socket client = socket.accept();
                pool.execute(() -> serve(client));
            } catch (IOException e) {
                if (!open) {
                    return;
                }
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client; Socket backend = new Socket(InetAddress.getLoopbackAddress(), backendPort)) {
            InputStream in = c.getInputStream();
            byte[] head = readHead(in);
            if (head == null) {
                return;
            }
            OutputStream toBackend = backend.getOutputStream();
            toBackend.write(rewrite(new String(head, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1));
            toBackend.flush();
            // The body (if any) goes on as it comes; the answer comes back the same way.
            pool.execute(() -> pipe(in, toBackend, backend));
            pipe(backend.getInputStream(), c.getOutputStream(), null);
        } catch (IOException ignored) {
            // the client or the backend went away
        }
    }

    private static void pipe(InputStream in, OutputStream out, Socket shutOutputOf) {
        byte[] buf = new byte[16 * 1024];
        try {
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
            if (shutOutputOf != null) {
                shutOutputOf.shutdownOutput();
            }
        } catch (IOException ignored) {
            // the other side closed
        }
    }

    /** The request head up to and with the blank line, or null when the client sent none. */
    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        int last1 = -1, last2 = -1, last3 = -1;
        while ((b = in.read()) >= 0) {
            head.write(b);
            boolean crlfcrlf = b == '\n' && last1 == '\r' && last2 == '\n' && last3 == '\r';
            boolean lflf = b == '\n' && last1 == '\n';
            if (crlfcrlf || lflf) {
                return head.toByteArray();
            }
            if (head.size() > MAX_HEAD) {
                return null;
            }
            last3 = last2;
            last2 = last1;
            last1 = b;
        }
        return null;
    }

    /** Encodes the request target's unsafe characters and makes the request close its connection. */
    static String rewrite(String head) {
        String[] lines = head.split("\r?\n", -1);
        StringBuilder out = new StringBuilder();
        String[] request = lines[0].split(" ", 3);
        if (request.length == 3) {
            out.append(request[0]).append(' ').append(encodeTarget(request[1])).append(' ').append(request[2]);
        } else {
            out.append(lines[0]);
        }
        out.append("\r\n");
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i];
            if (line.isEmpty()) {
                continue;
            }
            if (line.toLowerCase().startsWith("connection:")) {
                continue;
            }
            out.append(line).append("\r\n");
        }
        out.append("Connection: close\r\n\r\n");
        return out.toString();
    }

    private static String encodeTarget(String target) {
        StringBuilder sb = new StringBuilder();
        for (byte x : target.getBytes(StandardCharsets.ISO_8859_1)) {
            int ch = x & 0xff;
            boolean ok = ch > 0x20 && ch < 0x7f && "{}[]|\\^`\"<>".indexOf(ch) < 0;
            if (ok) {
                sb.append((char) ch);
            } else {
                sb.append('%').append(String.format("%02X", ch));
            }
        }
        return sb.toString();
    }
}
