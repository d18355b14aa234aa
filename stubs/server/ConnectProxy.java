/*
 * Stand-in part of FlashcardsServer: the HTTP proxy that the JVM settings https.proxyHost and
 * https.proxyPort name. It answers "CONNECT host:443" for the one host it serves by tunnelling the
 * connection to the server's HTTPS port on this machine; any other host is refused, so nothing
 * leaves the machine.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

final class ConnectProxy implements Runnable {
    private final ServerSocket serverSocket;
    private final String host;
    private final InetSocketAddress target;
    private final ExecutorService executor;
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();

    ConnectProxy(SocketAddress bindAddress, String host, InetSocketAddress target, ExecutorService executor)
            throws IOException {
        this.host = host;
        this.target = target;
        this.executor = executor;
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(bindAddress);
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket client = serverSocket.accept();
                sockets.add(client);
                executor.execute(() -> tunnel(client));
            } catch (IOException | RuntimeException e) {
                // closed by close(), or the executor is shut down
            }
        }
    }

    private void tunnel(Socket client) {
        Socket upstream = null;
        try {
            final String[] request = readHead(client.getInputStream()).split(" ");
            final OutputStream toClient = client.getOutputStream();
            if (request.length < 2 || !"CONNECT".equals(request[0])) {
                toClient.write("HTTP/1.1 405 Method Not Allowed\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            final String authority = request[1].toLowerCase(Locale.ROOT);
            if (!authority.equals(host) && !authority.startsWith(host + ":")) {
                toClient.write("HTTP/1.1 403 Forbidden\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            upstream = new Socket(target.getAddress(), target.getPort());
            sockets.add(upstream);
            toClient.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            toClient.flush();
            final Socket server = upstream;
            executor.execute(() -> pipe(client, server));
            pipe(server, client);
        } catch (IOException | RuntimeException e) {
            // the client went away or the server stopped
        } finally {
            close(client);
            close(upstream);
            sockets.remove(client);
            if (upstream != null) {
                sockets.remove(upstream);
            }
        }
    }

    /** The request line of the proxy request; its header lines are read and dropped. */
    private static String readHead(InputStream in) throws IOException {
        final ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        final byte[] end = {'\r', '\n', '\r', '\n'};
        while (matched < end.length) {
            final int b = in.read();
            if (b < 0) {
                throw new IOException("end of stream in the proxy request");
            }
            head.write(b);
            matched = b == end[matched] ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        final String text = head.toString(StandardCharsets.US_ASCII);
        return text.substring(0, text.indexOf("\r\n"));
    }

    private static void pipe(Socket from, Socket to) {
        final byte[] buffer = new byte[8192];
        try {
            final InputStream in = from.getInputStream();
            final OutputStream out = to.getOutputStream();
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            close(to);
        }
    }

    private static void close(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /** Stops accepting and cuts every open tunnel. */
    void close() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // already closed
        }
        for (Socket socket : sockets) {
            close(socket);
        }
        sockets.clear();
    }
}
