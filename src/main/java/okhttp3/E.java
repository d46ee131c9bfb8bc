package okhttp3;

import okio.AsyncTimeout;

/**
 * timedOut() cancels the held call; there is no other behaviour.
 */
class E extends AsyncTimeout {

    final RealCall k;

    E(RealCall call) {
        this.k = call;
    }

    @Override
    protected void timedOut() {
        k.cancel();
    }
}
