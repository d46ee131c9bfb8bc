package okhttp3;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

/**
 * Every override only forwards to a member of an argument; the class holds no state.
 */
class C extends okhttp3.a.a_2 {
    @Override
    public void a(y.a_2 builder, String line) {
        builder.a(line);
    }

    @Override
    public void b(m connectionPool, okhttp3.a.b.c_2 connection) {
        connectionPool.b(connection);
    }

    @Override
    public void a(y.a_2 builder, String name, String value) {
        builder.b(name, value);
    }

    @Override
    public boolean a(m pool, okhttp3.a.b.c_2 connection) {
        return pool.a(connection);
    }

    @Override
    public okhttp3.a.b.c_2 a(m pool, a_2 address, okhttp3.a.b.g_2 streamAllocation, O route) {
        return pool.a(address, streamAllocation, route);
    }

    @Override
    public boolean a(a_2 address, a_2 other) {
        return address.a(other);
    }

    @Override
    public Socket a(m pool, a_2 address, okhttp3.a.b.g_2 streamAllocation) {
        return pool.a(address, streamAllocation);
    }

    @Override
    public okhttp3.a.b.d_2 a(m pool) {
        // Returns the pool's field f itself, not a copy.
        return pool.f;
    }

    @Override
    public int a(L.a_2 responseBuilder) {
        // Reads the builder's field c directly.
        return responseBuilder.c;
    }

    @Override
    public void a(n connectionSpec, SSLSocket sslSocket, boolean isFallback) {
        connectionSpec.a(sslSocket, isFallback);
    }

    @Override
    public IOException a(f_2 call, IOException e) {
        // The call must be an F; any other f_2 throws ClassCastException.
        return ((F) call).a(e);
    }
}
