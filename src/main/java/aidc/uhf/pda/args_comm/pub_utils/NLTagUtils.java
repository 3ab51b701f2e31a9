package aidc.uhf.pda.args_comm.pub_utils;

import aidc.uhf.pda.args_comm.NLApisModule;
import aidc.uhf.pda.args_comm.NLInvTagT;

public class NLTagUtils {
    /**
     * The tag's EPC in hex, followed by its TID when the report carries one; empty for a report
     * without an EPC.
     */
    public static String getTagKey(NLInvTagT tag) {
        String key = NLApisModule.bytesToHexStr(tag.mEpcInfo.epc, 0, tag.mEpcInfo.epcLength);
        if (tag.mTidValid) {
            key += NLApisModule.bytesToHexStr(tag.mTidInfo.tid, 0, tag.mTidInfo.tidLength);
        }
        return key;
    }
}
