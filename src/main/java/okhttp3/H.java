package okhttp3;

import java.io.IOException;

import okio.BufferedSink;
import okio.ByteString;

class H extends RequestBody {

    final MediaType a;    // MIMEタイプ
    final ByteString b;      // bodyに相当するデータ本体

    H(MediaType contentType, ByteString content) {
        this.a = contentType;
        this.b = content;
    }

    @Override
    public long contentLength() throws IOException {
        // The length is read from b on every call; nothing is cached.
        return b.size();
    }

    @Override
    public MediaType contentType() {
        return a;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The whole of b is written, with no offset.
        sink.write(b);
    }
}
