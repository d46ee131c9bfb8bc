package j;

/**
 * An immutable sequence of bytes: holds okio's ByteString.
 */
public final class i_2 {

    final okio.ByteString bytes;

    public i_2(okio.ByteString bytes) {
        this.bytes = bytes;
    }

    /**
     * The number of bytes.
     */
    public int k() {
        return bytes.size();
    }
}
