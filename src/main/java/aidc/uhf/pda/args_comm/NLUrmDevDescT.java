/*
 * Connection description that holds serial, network and BLE serial descriptors. The constructor
 * presets the serial devPath and a baut of 921600 and sets apiProtoType to 1, while devExpect and
 * phyIFace stay 0.
 */
package aidc.uhf.pda.args_comm;

public class NLUrmDevDescT {
    public NLUrmRs232DescT rs232Desc = new NLUrmRs232DescT();

    public NLUrmInetDescT inetDesc = new NLUrmInetDescT();

    public NLUrmBleSerialNetDescT bleSerialNetDesc = new NLUrmBleSerialNetDescT();

    /**
     * devExpect/phyIFace/apiProtoType indicate which kind of connection is expected
     **/
    public int devExpect = 0;

    public int phyIFace = 0;

    public int apiProtoType;

    public NLUrmDevDescT() {
        rs232Desc.devPath = "/dev/ttyS0";
        rs232Desc.baut = 921600;
        apiProtoType = 1;

    }
}
