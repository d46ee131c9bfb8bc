package okhttp3;

import java.io.IOException;

public interface A {
    /**
     * Takes the chain and returns a Response, or throws IOException.
     */
    Response intercept(a_2 chain) throws IOException;

    interface a_2 {
        // リクエスト
        Request b();

        // リクエストを処理する
        Response a(Request request) throws IOException;

        int a();

        int c();

        int d();
    }
}
