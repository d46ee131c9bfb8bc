package okhttp3;

/**
 * A route to an origin server: holds OkHttp's Route.
 */
public final class O {

    final Route route;

    O(Route route) {
        this.route = route;
    }
}
