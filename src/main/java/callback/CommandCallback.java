package callback;

/**
 * Answer to a command sent to the RM module: whether it succeeded, and the reply as text.
 */
public interface CommandCallback {
    void callback(boolean isSuccess, String data);
}
