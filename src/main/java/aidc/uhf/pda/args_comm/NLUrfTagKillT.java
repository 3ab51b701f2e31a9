/*
 * A kill request: the tag-operation limits and a four-byte kill password.
 */
package aidc.uhf.pda.args_comm;

public class NLUrfTagKillT {
    public NLUfcTagOpCommonT limitArgs = new NLUfcTagOpCommonT();
    public byte[] killPwd = new byte[4];
}
