package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' pending result: the stand-in's calls finish at once, so
 * await hands back the result they ended with.
 */
public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Never blocks. There is no setResultCallback, cancel or timed await as in the library.
     */
    public R await() {
        return result;
    }
}
