package j;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Opens sources and sinks: okio's Okio.
 */
public final class t {

    private t() {
    }

    /**
     * A source that reads the file.
     */
    public static B c(File file) throws FileNotFoundException {
        return new B(okio.Okio.source(file));
    }
}
