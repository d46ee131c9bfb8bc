package okhttp3.a;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

/**
 * The bridge through which the client reaches package-private members of other packages.
 */
public abstract class a_2 {

    public abstract void a(okhttp3.y.a_2 builder, String line);

    public abstract void a(okhttp3.y.a_2 builder, String name, String value);

    public abstract void b(okhttp3.m connectionPool, okhttp3.a.b.c_2 connection);

    public abstract boolean a(okhttp3.m pool, okhttp3.a.b.c_2 connection);

    public abstract okhttp3.a.b.c_2 a(okhttp3.m pool, okhttp3.a_2 address,
            okhttp3.a.b.g_2 streamAllocation, okhttp3.O route);

    public abstract boolean a(okhttp3.a_2 address, okhttp3.a_2 other);

    public abstract Socket a(okhttp3.m pool, okhttp3.a_2 address, okhttp3.a.b.g_2 streamAllocation);

    public abstract okhttp3.a.b.d_2 a(okhttp3.m pool);

    public abstract int a(okhttp3.L.a_2 responseBuilder);

    public abstract void a(okhttp3.n connectionSpec, SSLSocket sslSocket, boolean isFallback);

    public abstract IOException a(okhttp3.f_2 call, IOException e);
}
