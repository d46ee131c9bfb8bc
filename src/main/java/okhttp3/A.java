package okhttp3;

import java.io.IOException;

public interface A {
    /**
     * Takes the chain and returns a Response, or throws IOException.
     */
    Response intercept(Chain chain) throws IOException;

    interface Chain {
        // リクエスト
        Request request();

        // リクエストを処理する
        Response proceed(Request request) throws IOException;

        int a();

        int c();

        int d();
    }
}
