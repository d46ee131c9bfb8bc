package okhttp3;

import java.nio.charset.Charset;

/**
 * A content type: holds OkHttp's MediaType.
 */
public final class B {

    final MediaType mediaType;

    B(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Parses a content type such as "text/plain; charset=utf-8"; null when it is not one.
     */
    public static B b(String string) {
        MediaType parsed = MediaType.parse(string);
        return parsed == null ? null : new B(parsed);
    }

    /**
     * The charset the type names, or null.
     */
    public Charset a() {
        return mediaType.charset();
    }

    @Override
    public String toString() {
        return mediaType.toString();
    }
}
