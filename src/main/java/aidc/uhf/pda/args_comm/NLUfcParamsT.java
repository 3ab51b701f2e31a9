package aidc.uhf.pda.args_comm;

/**
 * All inventory settings, read and written together by NLApisModule.nlUFCGetParams/SetParams.
 * The one-element arrays are the native calls' out values.
 */
public class NLUfcParamsT {
    public boolean[] bEnableRemainOn = new boolean[1];
    public NLRegularTimeT reg_timer = new NLRegularTimeT((byte) 0);
    public byte[] PA_persent = new byte[1];
    public int[] idle_ms = new int[1];
    public NLUfcMultiSelectT ufc_selects = new NLUfcMultiSelectT();
    public NLUfcExtCmdsT ufc_ext_cmds = new NLUfcExtCmdsT();
    public NLUrmTagAddtionalDataT tag_addtional_enables = new NLUrmTagAddtionalDataT();
    public NLUrmProtoT tag_proto = new NLUrmProtoT();
    public NLUrmFreqsT freqs_cfg = new NLUrmFreqsT();
    public NLUrmAntsParamT obj_ants_params = new NLUrmAntsParamT();
    public byte[] scene_id = new byte[1];
}
