package j;

/**
 * A timeout watched on a background thread: holds an okio AsyncTimeout that calls j() when it
 * fires.
 */
public abstract class c_2 {

    final okio.AsyncTimeout timeout = new okio.AsyncTimeout() {
        @Override
        protected void timedOut() {
            j();
        }
    };

    /**
     * Called on the watchdog thread when the timeout fires.
     */
    protected abstract void j();
}
