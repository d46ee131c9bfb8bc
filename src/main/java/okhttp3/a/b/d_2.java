package okhttp3.a.b;

import okhttp3.internal.connection.RouteDatabase;

/**
 * The routes that failed recently: holds OkHttp's RouteDatabase.
 */
public final class d_2 {

    public final RouteDatabase routeDatabase;

    public d_2(RouteDatabase routeDatabase) {
        this.routeDatabase = routeDatabase;
    }
}
