// Part of the stand-in for the app's backend (stubs/backend): start, reset and request dispatch.
package localbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * A small HTTP server on 127.0.0.1 that answers the app's REST calls, the Klikschema calls and
 * the body-support page from an in-memory {@link Store}.
 */
public final class Backend {

    public static final int DEFAULT_PORT = 8765;

    private static final Store STORE = new Store();
    private static volatile HttpServer server;
    private static boolean seeded;
    private static boolean started;
    /**
     * Tests only: when it gives a reply, that is sent instead of the store's, and one with status 0
     * closes the connection unanswered, as a network failure does; reset clears it.
     */
    public static volatile Function<Request, Reply> answer;

    private Backend() {
    }

    /** Starts the server once per JVM; fails when the port is taken by another server. */
    public static synchronized void start(int port) {
        if (started) {
            return;
        }
        if (!seeded) {
            reset();
        }
        // The JDK's dispatcher thread takes its daemon flag from the thread that creates the
        // server: creating it on a daemon thread keeps it from holding a test JVM open.
        IOException[] failure = new IOException[1];
        Thread starter = new Thread(() -> {
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                s.createContext("/", Backend::handle);
                s.setExecutor(Executors.newFixedThreadPool(4, task -> {
                    Thread t = new Thread(task, "local-backend");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
                server = s;
            } catch (IOException e) {
                failure[0] = e;
            }
        }, "local-backend-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            throw new IllegalStateException("cannot start the local backend", failure[0]);
        }
        started = true;
    }

    /** Throws away every change and loads seed.json again. */
    public static synchronized void reset() {
        STORE.seed();
        seeded = true;
        answer = null;
    }

    /**
     * For tests: every request for this path (e.g. "/api/gyms/1") gets this reply, in place of any
     * earlier answer, until the next reset; when it is null, the connection closes unanswered.
     */
    public static void answer(String path, Reply reply) {
        answer = r -> path.equals("/" + String.join("/", r.segments)) ? (reply != null ? reply : Reply.empty(0)) : null;
    }

    /** The live data, for tests in the same JVM; lock on Backend.class while changing it. */
    public static Store store() {
        return STORE;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        if (server == null) {
            System.err.println("Port " + port + " is already in use");
            System.exit(1);
        }
        System.out.println("Local backend on http://localhost:" + port + "/");
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            synchronized (Backend.class) {
                Function<Request, Reply> hook = answer;
                reply = hook == null ? null : hook.apply(request);
                reply = reply != null ? reply : route(request);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e));
        }
        if (reply.status == 0) {
            exchange.close();
            return;
        }
        if (reply.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        boolean noBody = reply.body == null;
        exchange.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    private static Reply route(Request r) {
        String first = r.segment(0) == null ? "" : r.segment(0);
        switch (first) {
            case "api":
                return new Api(STORE).handle(r);
            case "klikschema":
                return new Extras(STORE).klikschema(r);
            case "bodysupport":
                return new Extras(STORE).bodySupport(r);
            case "images":
                return new Extras(STORE).image(r);
            default:
                return Reply.error(404, "Onbekend adres");
        }
    }
}
