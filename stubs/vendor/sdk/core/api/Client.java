package vendor.sdk.core.api;

/**
 * Stand-in for the vendor SDK's client: only the nested Listener type that ComponentWrapper
 * implements. The code calls no member of the client itself.
 */
public class Client {

    public interface Listener {
    }
}
