/*
 * Turns up to two TLV records into VersionInfo objects, the first as the software version and the
 * second as the hardware version; any later records are decoded and then dropped. Each record
 * holds a 64-byte content field at tl followed by a length byte, and toBean trims the content to
 * its valid part using that length.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.bean.VersionInfo;
import com.elmeno.uhf.lib.HexUtil;

public class VersionInfoSHPayload extends AbsPayload {
    private static final String TAG = "VersionInfoSHPayload";
    VersionInfo soft;
    VersionInfo hard;


    public VersionInfo getHard() {
        return hard;
    }

    public VersionInfo getSoft() {
        return soft;
    }

    public void setHard(VersionInfo hard) {
        this.hard = hard;
    }

    public void setSoft(VersionInfo soft) {
        this.soft = soft;
    }

    @Override
    public void toBean() {
        if(getTLVs()!=null){
            int len = getTLVs().size();
            new StringBuilder("tlv's len is ").append(len);
            for(int i=0;i<getTLVs().size();i++){
                HexUtil.bytes2HexString(getTLVs().get(i));
                // Unlike the single-record payloads, this reads from each TLV array rather than
                // from payLoadContent, so tl is an offset inside every record.
                String content = HexUtil.bytes2HexString(subOfOriginByte(tl,64,getTLVs().get(i)));
                byte contentLen = getTLVs().get(i)[tl+64];
                String contentLenHex = HexUtil.byte2HexString(contentLen);
                new StringBuilder("content:").append(content).append(",contentLen:").append(contentLenHex);
                VersionInfo versionInfo = new VersionInfo();
                // The length byte is one more than the number of bytes kept: contentLen 5 keeps
                // the first 4 bytes, which is 8 hex characters. It must lie between 1 and 65,
                // because Java bytes are signed and substring throws
                // StringIndexOutOfBoundsException for a negative end or one past the text.
                versionInfo.setValidContent(content.substring(0,(contentLen-1)*2));
                versionInfo.setContentLen(contentLenHex);
                versionInfo.setContent(content);

                if(i==0){
                    soft = versionInfo;
                }else if(1==i){
                    hard = versionInfo;
                }
            }

        }
    }

    @Override
    public String valueOfTLV2Bytes() {

        // Requires toBean to have set both soft and hard; with fewer than two TLVs one of them is
        // null and this throws NullPointerException.
        return soft.toString()+hard.toString();
    }
}
