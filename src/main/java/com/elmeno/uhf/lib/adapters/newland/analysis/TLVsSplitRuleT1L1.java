/*
 * Cuts a buffer of one-byte-tag, one-byte-length records into whole TLV arrays. For example, 04 02
 * AA BB 0A 01 CC gives {04 02 AA BB} and {0A 01 CC}.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import com.elmeno.uhf.lib.HexUtil;

import java.util.ArrayList;

public class TLVsSplitRuleT1L1 implements ITLVsSplitRule {
    @Override
    public ArrayList<byte[]> splitTLVs(byte[] bInvData) {
        ArrayList<byte[]> sTlvs = new ArrayList<byte[]>();

        int ti = 0;

        int len=(bInvData==null?0:bInvData.length);
        int processedLen = 0;
        while ((ti + 1) < len) {
            int valLen = HexUtil.byte2int(bInvData[ti+1]);
            int leftLen =  len- processedLen;
            processedLen += 2 + valLen;
            // A length that runs past the buffer's end stops the loop, keeping the records already
            // cut. A null buffer or a lone trailing byte adds nothing.
            if ((valLen > leftLen) || (leftLen < (2 + valLen))) {
                System.out.println("left:" + valLen + ">" + leftLen);
                break;
            }
            byte[] tlv=new byte[2+valLen];
            System.arraycopy(bInvData, ti, tlv, 0 , tlv.length);
            sTlvs.add(tlv);
            ti =  processedLen;
        }
        return sTlvs;
    }
}
