package okhttp3;

import java.io.IOException;

class H extends K {

    final B a;    // MIMEタイプ
    final j.i_2 b;      // bodyに相当するデータ本体

    H(B contentType, j.i_2 content) {
        this.a = contentType;
        this.b = content;
    }

    @Override
    public long contentLength() throws IOException {
        // The length is read from b on every call; nothing is cached.
        return b.k();
    }

    @Override
    public B contentType() {
        return a;
    }

    @Override
    public void writeTo(j.g_2 sink) throws IOException {
        // The whole of b is written, with no offset.
        sink.a(b);
    }
}
