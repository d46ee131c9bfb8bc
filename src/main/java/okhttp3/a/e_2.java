package okhttp3.a;

import java.io.Closeable;
import java.nio.charset.Charset;

import okhttp3.internal.Util;

/**
 * Shared helpers: OkHttp's Util.
 */
public final class e_2 {

    public static final Charset j_3 = Util.UTF_8;

    private e_2() {
    }

    /**
     * Throws ArrayIndexOutOfBoundsException unless [offset, offset + count) lies in the array.
     */
    public static void a(long arrayLength, long offset, long count) {
        Util.checkOffsetAndCount(arrayLength, offset, count);
    }

    /**
     * Closes, ignoring null and any exception but a runtime one.
     */
    public static void a(Closeable closeable) {
        Util.closeQuietly(closeable);
    }
}
