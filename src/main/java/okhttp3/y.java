package okhttp3;

/**
 * Header fields: holds OkHttp's Headers.
 */
public final class y {

    final Headers headers;

    y(Headers headers) {
        this.headers = headers;
    }

    /**
     * A headers builder: holds OkHttp's Headers.Builder and adds lines without validating them.
     */
    public static final class a_2 {

        final Headers.Builder builder;

        a_2(Headers.Builder builder) {
            this.builder = builder;
        }

        a_2 a(String line) {
            builder.addLenient(line);
            return this;
        }

        a_2 b(String name, String value) {
            builder.addLenient(name, value);
            return this;
        }
    }
}
