package okhttp3;

/**
 * An HTTP request: holds OkHttp's Request.
 */
public final class G {

    final Request request;

    G(Request request) {
        this.request = request;
    }
}
