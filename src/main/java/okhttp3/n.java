package okhttp3;

import javax.net.ssl.SSLSocket;

/**
 * A TLS connection spec: holds OkHttp's ConnectionSpec.
 */
public final class n {

    final ConnectionSpec spec;

    n(ConnectionSpec spec) {
        this.spec = spec;
    }

    void a(SSLSocket sslSocket, boolean isFallback) {
        spec.apply(sslSocket, isFallback);
    }
}
