package j;

import java.io.IOException;

/**
 * A buffered stream of bytes to write: holds okio's BufferedSink.
 */
public final class g_2 {

    final okio.BufferedSink sink;

    public g_2(okio.BufferedSink sink) {
        this.sink = sink;
    }

    public g_2 write(byte[] source, int offset, int byteCount) throws IOException {
        sink.write(source, offset, byteCount);
        return this;
    }

    public g_2 a(i_2 byteString) throws IOException {
        sink.write(byteString.bytes);
        return this;
    }

    /**
     * Writes everything the source holds; returns the number of bytes read.
     */
    public long a(B source) throws IOException {
        return sink.writeAll(source.source);
    }
}
