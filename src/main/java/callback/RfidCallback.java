package callback;

/**
 * One inventory result of the RM module, as "tid = null,EPC,PC,RSSI", or the end of a round.
 */
public interface RfidCallback {
    void rfid_Callback(boolean isSuccess, String data);
}
