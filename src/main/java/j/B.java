package j;

import java.io.Closeable;
import java.io.IOException;

/**
 * A stream of bytes to read: holds okio's Source.
 */
public final class B implements Closeable {

    final okio.Source source;

    B(okio.Source source) {
        this.source = source;
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
