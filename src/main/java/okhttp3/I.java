package okhttp3;

import java.io.IOException;

import okio.BufferedSink;

class I extends RequestBody {
    final MediaType a;    // MIMEタイプ
    final int b;       // 長さ
    /**
     * Held by reference, so changes to the array after create show up in the written body.
     */
    final byte[] c;   // bodyとなるデータ実態
    final int d;       // データ本体をオフセットして指定可能にする

    I(MediaType contentType, int length, byte[] content, int offset) {
        this.a = contentType;
        this.b = length;
        this.c = content;
        this.d = offset;
    }

    @Override
    public long contentLength() {
        // Reports byteCount, not c.length.
        return b;
    }

    @Override
    public MediaType contentType() {
        return a;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Writes b bytes starting at index d of c.
        sink.write(c, d, b);
    }
}
