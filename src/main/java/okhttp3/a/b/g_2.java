package okhttp3.a.b;

import okhttp3.internal.connection.StreamAllocation;

/**
 * The streams of a call on its connections: holds OkHttp's StreamAllocation.
 */
public final class g_2 {

    public final StreamAllocation streamAllocation;

    public g_2(StreamAllocation streamAllocation) {
        this.streamAllocation = streamAllocation;
    }
}
