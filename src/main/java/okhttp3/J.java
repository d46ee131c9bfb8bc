package okhttp3;

import java.io.File;
import java.io.IOException;

class J extends K {
    final B a;
    final File b;

    J(B contentType, File file) {
        this.a = contentType;
        this.b = file;
    }

    @Override
    public long contentLength() {
        // Read on every call; File.length() gives 0 for a missing file.
        return b.length();
    }

    @Override
    public B contentType() {
        return a;
    }

    @Override
    public void writeTo(j.g_2 sink) throws IOException {
        // Starts as null so the finally call also runs, with null, when opening the file throws.
        j.B source = null;
        try {
            // The file is reopened on each call, so the body can be written more than once.
            source = j.t.c(b);
            sink.a(source);
        } finally {
            okhttp3.a.e_2.a(source);
        }
    }
}
