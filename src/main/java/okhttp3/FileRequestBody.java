/*
 * Request body backed by a File. It holds no bytes: it reads the length from the file on each call
 * and copies the whole file into the sink in writeTo.
 */
package okhttp3;

import java.io.File;
import java.io.IOException;

import okhttp3.internal.Util;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

class FileRequestBody extends RequestBody {
    final MediaType contentType;
    final File file;

    FileRequestBody(MediaType contentType, File file) {
        this.contentType = contentType;
        this.file = file;
    }

    @Override
    public long contentLength() {
        // Read on every call; File.length() gives 0 for a missing file.
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Starts as null so the finally call also runs, with null, when opening the file throws.
        Source source = null;
        try {
            // The file is reopened on each call, so the body can be written more than once.
            source = Okio.source(file);
            // writeAll copies until the file ends, so the bytes sent follow the file at write
            // time, not the contentLength read earlier.
            sink.writeAll(source);
        } finally {
            Util.closeQuietly(source);
        }
    }
}
