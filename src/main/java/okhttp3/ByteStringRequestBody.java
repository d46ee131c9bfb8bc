/*
 * Request body over an okio ByteString. Because a ByteString is immutable, every write sends the
 * same bytes and the length always matches them.
 */
package okhttp3;

import java.io.IOException;

import okio.BufferedSink;
import okio.ByteString;

class ByteStringRequestBody extends RequestBody {

    /**
     * May be null, since RequestBody.create passes the type through unchecked.
     */
    final MediaType contentType;    // MIMEタイプ
    final ByteString content;      // bodyに相当するデータ本体

    ByteStringRequestBody(MediaType contentType, ByteString content) {
        this.contentType = contentType;
        this.content = content;
    }

    @Override
    public long contentLength() throws IOException {
        // The length is read from content on every call; nothing is cached.
        return content.size();
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The whole of content is written, with no offset.
        sink.write(content);
    }
}
