package okhttp3;

import java.io.IOException;

/**
 * The call the client runs: holds OkHttp's RealCall.
 */
final class F implements f_2 {

    final RealCall call;

    F(RealCall call) {
        this.call = call;
    }

    void cancel() {
        call.cancel();
    }

    /**
     * Turns the cause into a timeout exception when the call's timeout has fired.
     */
    IOException a(IOException e) {
        return call.timeoutExit(e);
    }
}
