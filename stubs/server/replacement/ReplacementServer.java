package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers that the app talks to, which can't be had: one HTTP server on this
 * machine that answers every host the app names. The app's URLs stay as written; the JVM's proxy
 * setting (http.proxyHost / http.proxyPort) points every request here, and the host of the request
 * picks the part that answers it. Each answer is computed from the request and the data files under
 * stubs/server/data.
 */
public final class ReplacementServer {
    /** The folder of the data files, relative to the project root. */
    public static final String DATA = "stubs/server/data/";

    private static ReplacementServer shared;

    private final HttpServer server;
    private final ProxyFront front;
    private final Map<String, HttpHandler> hosts = new HashMap<String, HttpHandler>();

    public ReplacementServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        front = new ProxyFront(port, server.getAddress().getPort());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        // each part of the replacement registers the hosts that it answers
        GameCenter gameCenter = new GameCenter(DATA);
        register("app.api.vendor.example", gameCenter.gameCentreHandler());
        register("updater.api.vendor.example", gameCenter.selfUpdateHandler());
        register("action.api.reportsvc.example", gameCenter.reportHandler());
        register("action.api.stage.reportsvc.example", gameCenter.reportHandler());
        HttpHandler reports = new ContentReportHandler();
        register("data.service.example", new ContentHandler(DATA));
        register("data.stats-server.example", reports);
        register("api.example", reports);
        register(FileHost.HOST, new FileHost(DATA));
    }

    /** Lets the part that serves a host answer its requests. */
    public void register(String host, HttpHandler handler) {
        hosts.put(host, handler);
    }

    public int getPort() {
        return front.getPort();
    }

    public void start() {
        server.start();
        front.start();
    }

    public void stop() throws IOException {
        front.stop();
        server.stop(0);
    }

    /** Points the JVM's HTTP requests at this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    /** The one server of this JVM, started on a free port and set as its proxy (for tests). */
    public static synchronized ReplacementServer startShared() throws IOException {
        if (shared == null) {
            shared = new ReplacementServer(0);
            shared.start();
        }
        shared.useAsProxy();
        return shared;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestURI().getHost();
            if (host == null) {
                host = exchange.getRequestHeaders().getFirst("Host");
            }
            if (host != null && host.indexOf(':') >= 0) {
                host = host.substring(0, host.indexOf(':'));
            }
            HttpHandler handler = host == null ? null : hosts.get(host);
            if (handler == null) {
                send(exchange, 404, "text/plain", ("no such host: " + host).getBytes("UTF-8"));
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            exchange.close();
        }
    }

    /** Writes a whole answer. */
    public static void send(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ReplacementServer server = new ReplacementServer(port);
        server.start();
        System.out.println("replacement server on 127.0.0.1:" + server.getPort()
                + " (use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort() + ")");
    }
}
