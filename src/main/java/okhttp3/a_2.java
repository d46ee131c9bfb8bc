package okhttp3;

/**
 * The address of an origin server: holds OkHttp's Address.
 */
public final class a_2 {

    final Address address;

    a_2(Address address) {
        this.address = address;
    }

    /**
     * Whether both addresses match in everything but the host.
     */
    boolean a(a_2 other) {
        return address.equalsNonHost(other.address);
    }
}
