/*
 * Request body over byteCount bytes of an array, starting at offset. RequestBody.create checks the
 * slice against the array before building one.
 */
package okhttp3;

import java.io.IOException;

import okio.BufferedSink;

class ByteArrayRequestBody extends RequestBody {
    final MediaType contentType;    // MIMEタイプ
    final int byteCount;       // 長さ
    /**
     * Held by reference, so changes to the array after create show up in the written body.
     */
    final byte[] content;   // bodyとなるデータ実態
    final int offset;       // データ本体をオフセットして指定可能にする

    /**
     * No bounds check here; the values are taken as the factory checked them.
     */
    ByteArrayRequestBody(MediaType contentType, int length, byte[] content, int offset) {
        this.contentType = contentType;
        this.byteCount = length;
        this.content = content;
        this.offset = offset;
    }

    @Override
    public long contentLength() {
        // Reports byteCount, not content.length.
        return byteCount;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Writes byteCount bytes starting at index offset of content.
        sink.write(content, offset, byteCount);
    }
}
