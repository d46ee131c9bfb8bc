/*
 * Ties an okio AsyncTimeout to one RealCall; timedOut runs on the timeout's watchdog thread, not
 * on the caller's.
 */
package okhttp3;

import okio.AsyncTimeout;

/**
 * timedOut() cancels the held call; there is no other behaviour.
 */
class CallTimeout extends AsyncTimeout {

    final RealCall call;

    CallTimeout(RealCall call) {
        this.call = call;
    }

    @Override
    protected void timedOut() {
        call.cancel();
    }
}
