package okhttp3;

import java.io.File;
import java.io.IOException;

import okhttp3.internal.Util;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

class J extends RequestBody {
    final MediaType a;
    final File b;

    J(MediaType contentType, File file) {
        this.a = contentType;
        this.b = file;
    }

    @Override
    public long contentLength() {
        // Read on every call; File.length() gives 0 for a missing file.
        return b.length();
    }

    @Override
    public MediaType contentType() {
        return a;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Starts as null so the finally call also runs, with null, when opening the file throws.
        Source source = null;
        try {
            // The file is reopened on each call, so the body can be written more than once.
            source = Okio.source(b);
            sink.writeAll(source);
        } finally {
            Util.closeQuietly(source);
        }
    }
}
