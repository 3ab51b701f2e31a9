/*
 * Reads a four-part version number from each TLV record and keeps the first as the software
 * version and the second as the hardware version. Each part is one byte stored as hex text in a
 * VersionNumber, and valueOfTLV2Bytes joins the string forms of the two objects.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import com.elmeno.uhf.lib.serialport.bean.VersionNumber;
import com.elmeno.uhf.lib.HexUtil;

public class VersionNumberSHPayload extends AbsPayload {
    private String TAG = "VersionNumberSHPayload";
    VersionNumber soft;
    VersionNumber hard;


    public VersionNumber getHard() {
        return hard;
    }

    public VersionNumber getSoft() {
        return soft;
    }

    public void setHard(VersionNumber hard) {
        this.hard = hard;
    }

    public void setSoft(VersionNumber soft) {
        this.soft = soft;
    }

    @Override
    public void toBean() {
        if(getTLVs()!=null){
            int len = getTLVs().size();
            new StringBuilder("tlv's len is ").append(len);
            for(int i=0;i<getTLVs().size();i++){
                // The parts sit at tl through tl+3 of each record, in major, minor, micro, nano
                // order, so with tl = 2 every record must be at least 6 bytes long.
                byte major = getTLVs().get(i)[tl];
                byte minor = getTLVs().get(i)[tl+1];
                byte micro = getTLVs().get(i)[tl+2];
                byte nano = getTLVs().get(i)[tl+3];
                new StringBuilder("major:").append(major).append(",minor:").append(minor).append(",micro:").append(micro).append(",nano:").append(nano);
                VersionNumber versionNumber = new VersionNumber();
                versionNumber.setMajor(HexUtil.byte2HexString(major));
                versionNumber.setMinor(HexUtil.byte2HexString(minor));
                versionNumber.setMicro(HexUtil.byte2HexString(micro));
                versionNumber.setNano(HexUtil.byte2HexString(nano));

                // Index 0 becomes soft and index 1 becomes hard. A third or later record is
                // decoded but not stored, and with only one record hard keeps its previous value.
                if(i==0){
                    soft = versionNumber;
                }else if(1==i){
                    hard = versionNumber;
                }
            }

        }
    }

    @Override
    public String valueOfTLV2Bytes() {
        // Both soft and hard must be set first; otherwise this throws NullPointerException.
        return soft.toString()+hard.toString();
    }
}
