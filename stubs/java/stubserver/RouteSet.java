// One module's paths of the stand-in; listed in routes/Routes.java.
package stubserver;

public interface RouteSet {
    void register(Router router);
}
