package okhttp3;

import java.net.Socket;

/**
 * The connection pool: holds OkHttp's ConnectionPool; f is its route database.
 */
public final class m {

    final ConnectionPool pool;
    final okhttp3.a.b.d_2 f;

    m(ConnectionPool pool) {
        this.pool = pool;
        this.f = new okhttp3.a.b.d_2(pool.routeDatabase);
    }

    void b(okhttp3.a.b.c_2 connection) {
        pool.put(connection.connection);
    }

    boolean a(okhttp3.a.b.c_2 connection) {
        return pool.connectionBecameIdle(connection.connection);
    }

    okhttp3.a.b.c_2 a(a_2 address, okhttp3.a.b.g_2 streamAllocation, O route) {
        okhttp3.internal.connection.RealConnection connection =
                pool.get(address.address, streamAllocation.streamAllocation, route.route);
        return connection == null ? null : new okhttp3.a.b.c_2(connection);
    }

    Socket a(a_2 address, okhttp3.a.b.g_2 streamAllocation) {
        return pool.deduplicate(address.address, streamAllocation.streamAllocation);
    }
}
