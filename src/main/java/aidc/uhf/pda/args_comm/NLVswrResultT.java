package aidc.uhf.pda.args_comm;

import aidc.uhf.pda.args_comm.proto_parser.UrmSWRConvert;

/**
 * One antenna VSWR measure. A frequencyKhz of 0 ends a sweep.
 */
public class NLVswrResultT {
    public int frequencyKhz;
    public short txPowerCdbm;
    public byte antenna;
    public double swr;

    /**
     * Reads a raw VSWR report, little-endian as the other native reports: frequency (4 bytes),
     * transmit power in cdBm (2), five receive-power ADC values (2 each), antenna (1); 17 bytes.
     * The SWR comes from the last ADC value and the power, as for BLE reports.
     */
    public static NLVswrResultT parser(byte[] data) {
        NLVswrResultT result = new NLVswrResultT();
        result.frequencyKhz = NLApisModule.bytes4IntLE(data, 0);
        result.txPowerCdbm = NLApisModule.bytes2ShortLE(data, 4);
        short vswrAdc = NLApisModule.bytes2ShortLE(data, 14);
        result.antenna = data[16];
        if (result.frequencyKhz != 0) {
            result.swr = UrmSWRConvert.nl_urm_trans_swr_urmxxx(vswrAdc, result.txPowerCdbm);
        }
        return result;
    }
}
