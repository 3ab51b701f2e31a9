package callback;

/**
 * Result of a tag memory read on the RM module: the data as hex, or a failure text.
 */
public interface ReadCallback {
    void read_Callback(Boolean isSuccess, String data);
}
