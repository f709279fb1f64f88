package replacement;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Takes the connections of the replacement's port and passes them on to its HttpServer. Through a
 * proxy a client sends the URL as written, and for one without a path
 * ("http://app.api.vendor.example") the JDK's client sends the request line
 * "POST http://app.api.vendor.example HTTP/1.1", for which the JDK's HttpServer finds no context.
 * The front gives such a request line the path "/"; everything else passes unchanged.
 */
final class ProxyFront {
    private final ServerSocket socket;
    private final int serverPort;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    ProxyFront(int port, int serverPort) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.serverPort = serverPort;
    }

    int getPort() {
        return socket.getLocalPort();
    }

    void start() {
        pool.execute(() -> {
            try {
                for (;;) {
                    Socket client = socket.accept();
                    pool.execute(() -> relay(client));
                }
            } catch (IOException closed) {
                // stopped
            }
        });
    }

    void stop() throws IOException {
        socket.close();
        pool.shutdownNow();
    }

    /** Passes each request of the connection on, head by head, and the answers back. */
    private void relay(Socket client) {
        try {
            Socket server = new Socket("127.0.0.1", serverPort);
            pool.execute(() -> pipe(server, client));
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = server.getOutputStream();
            for (String line; (line = readLine(in)) != null; ) {
                String[] request = line.split(" ");
                if (request.length == 3 && request[1].matches("[a-z]+://[^/]+")) {
                    line = request[0] + " " + request[1] + "/ " + request[2];
                }
                long length = 0;
                boolean chunked = false;
                for (; line != null; line = readLine(in)) {
                    out.write((line + "\r\n").getBytes("ISO-8859-1"));
                    String header = line.toLowerCase();
                    if (header.isEmpty()) {
                        break;
                    } else if (header.startsWith("content-length:")) {
                        length = Long.parseLong(header.substring(15).trim());
                    } else if (header.startsWith("transfer-encoding:") && header.contains("chunked")) {
                        chunked = true;
                    }
                }
                if (chunked) {
                    length = Long.MAX_VALUE;
                }
                byte[] buf = new byte[8192];
                for (int n; length > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, length))) > 0; ) {
                    out.write(buf, 0, n);
                    length -= n;
                }
                out.flush();
            }
            server.shutdownOutput();
        } catch (IOException e) {
            close(client);
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // either side closed
        } finally {
            close(from);
            close(to);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                return line.length() == 0 ? null : line.toString();
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
