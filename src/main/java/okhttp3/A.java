package okhttp3;

import java.io.IOException;

public interface A {
    /**
     * Takes the chain and returns an L, or throws IOException.
     */
    L intercept(a_2 chain) throws IOException;

    interface a_2 {
        // リクエスト
        G b();

        // リクエストを処理する
        L a(G request) throws IOException;

        int a();

        int c();

        int d();
    }
}
