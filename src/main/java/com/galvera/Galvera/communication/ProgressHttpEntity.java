/*
 * Decorates an HttpEntity so that writing it counts bytes through a FilterOutputStream and reports
 * the running total after every write.
 */
package com.galvera.Galvera.communication;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Wraps an entity and reports the bytes written so far to the callback's onProgress, on the
 * writing thread.
 */
public class ProgressHttpEntity extends HttpEntityWrapper {
    private final RequestCallback callback;

    public ProgressHttpEntity(HttpEntity entity, RequestCallback callback) {
        super(entity);
        this.callback = callback;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(new FilterOutputStream(out) {
            // Running total for a single writeTo call. A new stream starting at zero is made each
            // time the entity is written.
            private long written = 0;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Passes the whole slice on in one call, instead of byte by byte as
                // FilterOutputStream would, then reports. Progress therefore rises in steps of
                // len.
                out.write(b, off, len);
                written += len;
                callback.onProgress(written);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                callback.onProgress(++written);
            }
        });
    }
}
