/*
 * Groups an antenna number, a region id and a transmit power, all as bytes.
 */
package aidc.uhf.pda.args_comm;

public class NLSwrParamT {
    public byte antenna;
    public byte regionId;
    public byte txPower;
}
