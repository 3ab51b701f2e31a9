/*
 * Identifies a BLE serial link by a MAC address string.
 */
package aidc.uhf.pda.args_comm;

public class NLUrmBleSerialNetDescT {
    public String mac_addr;
}
