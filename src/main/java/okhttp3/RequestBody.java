/*
 * Base type for a request's payload, with factories that choose the concrete body by input type.
 * Byte arrays and strings become ByteArrayRequestBody, ByteStrings become ByteStringRequestBody,
 * and files become FileRequestBody. A string is first encoded to bytes, so every byte-based path
 * ends in the offset-and-count factory.
 */
package okhttp3;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.internal.Util;
import okio.BufferedSink;
import okio.ByteString;

public abstract class RequestBody {

    // このオブジェクトのコンテントタイプを取得する
    public abstract MediaType contentType();

    // コンテントの長さを取得する
    public abstract long contentLength() throws IOException;

    // コンテントを書き込む
    public abstract void writeTo(BufferedSink sink) throws IOException;

    // バイト配列からオブジェクトを生成する
    public static RequestBody create(MediaType contentType, byte[] content) {
        // Null content throws NullPointerException here from content.length, before the explicit
        // check.
        return create(contentType, content, 0, content.length);
    }

    // バイト配列からオブジェクトを生成する
    public static RequestBody create(MediaType contentType, byte[] content, int offset, int byteCount) {
        if (null == content) {
            throw new NullPointerException("content == null");
        }
        // 異常な値が設定されていないか検証する
        Util.checkOffsetAndCount(content.length, offset, byteCount);

        // byteCount, not content.length, becomes the length: a 10-byte array with offset 2 and
        // byteCount 5 gives bytes 2 to 6 and length 5.
        return new ByteArrayRequestBody(contentType, byteCount, content, offset);
    }

    // 文字から生成する
    public static RequestBody create(MediaType contentType, String content) {
        // With a null contentType this default charset is used and the type stays null.
        Charset charset = Util.UTF_8;

        // contentTypeからKEY=CHARで値を取得し設定する
        // charsetは文字コードが存在しないタイプの場合, nullである
        if (null != contentType) {
            // For example, text/plain; charset=utf-16 keeps its type and is encoded in UTF-16,
            // while plain text/plain becomes text/plain; charset=utf-8.
            charset = contentType.charset();
            // contentTypeを指定したけどcharsetの指定がない場合は
            // force的に強制的なutf-8を想定してContentTypeを作成しなおす
            if (null == charset) {
                charset = Util.UTF_8;
                // The charset is appended to the type's string form.
                contentType = MediaType.parse(contentType + "; charset=utf-8");
            }
        }
        // A null string throws NullPointerException from getBytes; the encoded array is then used
        // whole, from offset 0.
        return create(contentType, content.getBytes(charset));
    }

    public static RequestBody create(MediaType contentType, ByteString content) {
        // No null check on content here, unlike the File overload.
        return new ByteStringRequestBody(contentType, content);
    }

    public static RequestBody create(MediaType contentType, File file) {
        // Fails at creation with the message "file == null".
        if (null == file) {
            throw new NullPointerException("file == null");
        }

        // The file is not opened here; it is read only in writeTo.
        return new FileRequestBody(contentType, file);
    }
}
