package okhttp3;

/**
 * A call ready to be executed.
 */
public interface f_2 {
}
