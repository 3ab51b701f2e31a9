package aidc.uhf.pda.args_comm.proto_parser;

/**
 * One entry of a UFC reply, e.g. "IST1" with its ack byte under command tag "URF".
 */
public class UfcCmdItem {
    public String storage;
    public String sep_char;
    public String cmd_tag;
    public String sub_tag;
    public String ack;
    public int val_len;
    public String value;
}
