// Stand-in for the app's REST server (not to be had here): the JDK's HttpServer on 127.0.0.1 answering
// the paths under /api as JSON, computed from an in-memory State loaded fresh from stubs/server/data.json.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class ApiServer {
    public static final String PREFIX = "/api";
    public static final File DATA = new File("stubs/server/data.json");

    /** One endpoint: computes the answer (written as JSON) from the request and the state. */
    public interface Handler {
        Object handle(Request request, State state) throws IOException;
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final List<Consumer<State>> loaders = new ArrayList<>();
    private HttpServer http;
    private State state;

    public ApiServer() {
        RestaurantRoutes.register(this);
        BeaconRoutes.register(this);
        OrderRoutes.register(this);
        TicketRoutes.register(this);
        RewardRoutes.register(this);
        AccountRoutes.register(this);
        VisitRoutes.register(this);
    }

    /** Answers {@code PREFIX + path} (any method; a trailing "/" is ignored) with the handler. */
    public void on(String path, Handler handler) {
        routes.put(trim(path), handler);
    }

    /** Runs when each start has loaded the data file, to complete an area's data. */
    public void onLoad(Consumer<State> loader) {
        loaders.add(loader);
    }

    public void start(int port) throws IOException {
        state = State.load(DATA);
        for (Consumer<State> loader : loaders) loader.accept(state);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(PREFIX, this::dispatch);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public State state() {
        return state;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        int status = 200;
        Object body;
        try {
            String path = trim(exchange.getRequestURI().getPath().substring(PREFIX.length()));
            Handler handler = routes.get(path);
            if (handler == null) throw new ApiException(404, "No such endpoint: " + path);
            Request request = new Request(exchange);
            synchronized (this) {
                body = handler.handle(request, state);
            }
        } catch (ApiException e) {
            status = e.status;
            body = e.body;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = ApiException.errorBody(String.valueOf(e));
        }
        byte[] out = State.JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static String trim(String path) {
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
