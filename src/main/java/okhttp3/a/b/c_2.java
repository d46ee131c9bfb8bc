package okhttp3.a.b;

import okhttp3.internal.connection.RealConnection;

/**
 * A connection to a server: holds OkHttp's RealConnection.
 */
public final class c_2 {

    public final RealConnection connection;

    public c_2(RealConnection connection) {
        this.connection = connection;
    }
}
