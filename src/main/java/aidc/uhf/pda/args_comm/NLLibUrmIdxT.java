/*
 * Numeric device-type ids. Each named model has a distinct value from 0 to 10, and ID_UNKOWN_DEV,
 * 1000, lies outside that range.
 */
package aidc.uhf.pda.args_comm;

public class NLLibUrmIdxT {
    public static final int ID_NLS_URF520 = 2;

    public static final int ID_NLS_URF120 = 7;

    public static final int ID_NLS_URF300 = 9;

    public static final int ID_NLS_URF100 = 3;
    public static final int ID_NLS_URF100_2S = 10;

    public static final int ID_NLS_URM500 = 0;

    public static final int ID_NLS_URM300V2 = 1;

    public static final int ID_NLS_URM320 = 6;

    public static final int ID_NLS_URM520 = 5;

    public static final int ID_NLS_BLE_SERIAL_NET = 4;

    public static final int ID_NLS_URF520_2S = 8;

    public static final int ID_UNKOWN_DEV = 1000;

}
