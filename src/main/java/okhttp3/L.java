package okhttp3;

/**
 * An HTTP response: holds OkHttp's Response.
 */
public final class L {

    final Response response;

    L(Response response) {
        this.response = response;
    }

    /**
     * A response builder: holds OkHttp's Response.Builder; c is the status code it was given.
     */
    public static class a_2 {

        final Response.Builder builder;
        int c;

        a_2(Response.Builder builder) {
            this.builder = builder;
            this.c = builder.code;
        }
    }
}
