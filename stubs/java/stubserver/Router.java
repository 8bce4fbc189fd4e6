// The stand-in's paths. A path without a leading '/' is under the backend's base (/resource-alios/); one with it is
// taken as it is (other hosts). A segment written {name} matches any value, read back with Call.pathParam(name).
// on(...) paths need the token of a logged-in user (else code 405); open(...) paths don't.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Router {
    public static final String BASE = "/resource-alios/";

    public interface Handler {
        /** Returns the BaseResp data (any object Gson can write), or a StubServer.Raw; throws StubServer.Fail for a business error. */
        Object handle(Call call) throws Exception;
    }

    static final class Route {
        final String[] segments;
        final boolean open;
        final Handler handler;

        Route(String path, boolean open, Handler handler) {
            this.segments = path.substring(1).split("/");
            this.open = open;
            this.handler = handler;
        }
    }

    static final class Match {
        final Route route;
        final Map<String, String> params;

        Match(Route route, Map<String, String> params) {
            this.route = route;
            this.params = params;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public void on(String path, Handler handler) {
        routes.add(new Route(full(path), false, handler));
    }

    public void open(String path, Handler handler) {
        routes.add(new Route(full(path), true, handler));
    }

    private static String full(String path) {
        return path.startsWith("/") ? path : BASE + path;
    }

    Match find(String path) {
        String[] parts = path.replaceAll("/+", "/").substring(1).split("/");
        for (Route r : routes) {
            if (r.segments.length != parts.length) continue;
            Map<String, String> params = new HashMap<>();
            boolean ok = true;
            for (int i = 0; i < parts.length && ok; i++) {
                String s = r.segments[i];
                if (s.startsWith("{") && s.endsWith("}")) params.put(s.substring(1, s.length() - 1), parts[i]);
                else ok = s.equals(parts[i]);
            }
            if (ok) return new Match(r, params);
        }
        return null;
    }
}
