/*
 * Defines the reader's command set: each command class supplies a sub-tag and a data string, and
 * BaseCMD turns them into a byte frame, writes it through ICommunication and returns the reply
 * read back. The frame is a fixed hex prefix, the storage hex, the ASCII of sub-tag plus data with
 * whitespace removed, and a fixed hex suffix. setResponse sends the command's data(), getResponse
 * sends an asterisk in its place, and getNoData sends the sub-tag alone. Most settings are sent as
 * the decimal ordinal of an enum constant, so constant order is part of the wire format.
 * Construction can also start a background keepReading thread.
 */
package com.elmeno.uhf.lib.adapters.newland.urf520;

import com.elmeno.uhf.lib.HexUtil;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class URF520CMDs {

    /**
     * Holds one command's framing state; mResponse keeps the last reply, and the start and stop
     * flags are passed to ICommunication.write on every send.
     */
    public static abstract class BaseCMD {
        protected static final String TAG = "BaseCMD";
        /**
         * Shared by every command class and cleared by the first constructor that runs; setting it
         * back to true makes the next constructed command start another reader thread.
         */
        public static boolean KEEP_READING = true;
        final String preFix = "7E 01 30 30 30 30 ";
        final String subFix = "3b 03";

        /**
         * Hex text placed between the prefix and the payload; it goes through the same whitespace
         * removal and hex decoding as the rest of the frame.
         */
        String storage = "23";

        ICommunication mCommunication;

        String subTag;
        String tag;
        byte[] mResponse;

        String data;
        boolean isStartInvCmd = false;
        boolean isStopInvCmd = false;

        public ICommunication getCommunication() {
            return mCommunication;
        }

        public BaseCMD(ICommunication ic) {
            this.mCommunication = ic;
            String isNull = mCommunication == null ? "yes" : "no";
            String ins = this.getClass().getSimpleName();
            boolean keep_reading = KEEP_READING;
            new StringBuilder("mCommunication is null ? ").append(isNull).append(",ins is ").append(ins).append(",KEEP_READING:").append(keep_reading);
            // the background reader is started only once, by the first command created
            if (KEEP_READING) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mCommunication.keepReading();
                    }
                }).start();
                KEEP_READING = false;
            }
        }

        public String deleteWhitespace(String string) {
            return string.replaceAll("\\s+", "");
        }

        public byte[] getResponse() {
            return sendCMD("*");
        }

        public byte[] setResponse() {
            return sendCMD(data());
        }

        public byte[] getNoData() {
            return sendCMD("");
        }

        /**
         * Builds the frame as hex text: for Version, getNoData encodes the ASCII of QRYSYS between
         * prefix plus storage and the suffix, and getResponse encodes QRYSYS*. Whitespace is
         * removed from the payload before encoding, so spaces in data() never reach the device,
         * and again from the whole string, so the spaced prefix becomes continuous hex for
         * hex2bytes.
         */
        private String getCMD(String data) {
            String thecmd = preFix + storage + HexUtil.bytes2HexString(deleteWhitespace(tagSubTag() + data).getBytes(StandardCharsets.US_ASCII)) + subFix;
            thecmd = deleteWhitespace(thecmd);
            String tohexstr = new String(HexUtil.hex2bytes(thecmd));
            return thecmd;
        }

        public abstract String tagSubTag();

        public abstract String data();

        /**
         * Java evaluates arguments left to right, so the frame is built before the flag fields are
         * read; StartInvAsync and StopInvAsync set their flag inside tagSubTag(), which getCMD
         * calls.
         */
        private byte[] sendCMD(String data) {
            return sendCMD(HexUtil.hex2bytes(getCMD(data)), isStartInvCmd, isStopInvCmd);
        }

        /**
         * Public, so a caller can send ready-made bytes without framing; the reply from
         * readNormalBuffer is kept in mResponse as well as returned.
         */
        public byte[] sendCMD(final byte[] cmd, boolean isStartInvCmd, boolean isStopInvCmd) {
            mCommunication.write(cmd, isStartInvCmd, isStopInvCmd);
            mResponse = mCommunication.readNormalBuffer();
            String mResponseHex = HexUtil.bytes2HexString(mResponse);
            String mResponseStr = new String(mResponse);
            String cmdHex = HexUtil.bytes2HexString(cmd);
            String cmdStr = new String(cmd);
            String cmdData = data;
            new StringBuilder("data is [").append(cmdData).append("]");
            return mResponse;
        }
    }

    /**
     * Sub-tag and data are both empty, so getResponse frames only an asterisk; it also gives
     * access to the public sendCMD for raw bytes.
     */
    public static class CommonCmd extends BaseCMD {
        public CommonCmd(ICommunication iCom) {
            super(iCom);
        }

        @Override
        public String tagSubTag() {
            return "";
        }

        @Override
        public String data() {
            return "";
        }
    }

    /**
     * Carries no data, so getNoData and setResponse send the same frame and getResponse adds only
     * the asterisk.
     */
    public static class Version extends BaseCMD {
        public Version(ICommunication iCom) {
            super(iCom);
        }

        @Override
        public String tagSubTag() {
            return "QRYSYS";
        }

        @Override
        public String data() {
            return "";
        }
    }

    public static class QueryAnt extends BaseCMD {
        public QueryAnt(ICommunication iCom) {
            super(iCom);
        }

        @Override
        public String tagSubTag() {
            return "URFAQY";
        }

        @Override
        public String data() {
            return "";
        }
    }

    public static class QueryPdn extends BaseCMD {
        public QueryPdn(ICommunication iCom) {
            super(iCom);
        }

        @Override
        public String tagSubTag() {
            return "QRYPDN";
        }

        @Override
        public String data() {
            return "";
        }
    }

    public static class AntEnable {
        public boolean enable;
        public char antNumber;

        public AntEnable(boolean enable, char antNumber) {
            this.enable = enable;
            this.antNumber = antNumber;
        }

        @Override
        public String toString() {
            // The enable flag as 1 or 0, then the antenna character; enabled antenna '2' gives 12.
            return (enable ? "1" : "0") + antNumber;
        }
    }

    public static class SetAntEnable extends BaseCMD {

        String ants = "";

        /**
         * Joins every AntEnable in list order with no separator: [(true,'1'), (false,'2')] gives
         * 1102; a null list leaves the data empty.
         */
        public SetAntEnable(List<AntEnable> antEnables, ICommunication iCom) {
            super(iCom);
            for (int i = 0; antEnables != null && i < antEnables.size(); i++) {
                AntEnable ant = antEnables.get(i);
                ants += ant.toString();
            }
        }

        @Override
        public String tagSubTag() {
            return "URFANU";
        }

        @Override
        public String data() {
            return ants;
        }
    }

    public static class SetGetAntPower extends BaseCMD {
        String antPowers = "";

        /**
         * Concatenates each AntPower's text in list order with no separator; a null list leaves
         * the data empty.
         */
        public SetGetAntPower(List<Bean.AntPower> antnum, ICommunication iCom) {
            super(iCom);
            for (int i = 0; antnum != null && i < antnum.size(); i++) {
                Bean.AntPower ant = antnum.get(i);
                antPowers += ant.toString();
            }
        }

        @Override
        public String tagSubTag() {
            return "URFAPW";
        }

        @Override
        public String data() {
            return antPowers;
        }
    }

    /**
     * SetGetRegionFreqs appends the letter to its URFHP sub-tag, while SetGetRegion sends the
     * ordinal, so Europe is C in one and 2 in the other.
     */
    public enum FreqRegion {
        NorthAmerica('A'),
        China_H('B'),
        Europe('C'),
        China_L('D'),
        ALL('E');

        char hopping;
        FreqRegion(char hopping) {
            this.hopping = hopping;
        }

        public char getHoppingSymbol() {
            return hopping;
        }
    }

    public static class SetGetRegion extends BaseCMD {
        /**
         * Sent as the decimal ordinal; the one-argument constructor leaves 0, the ordinal of
         * NorthAmerica.
         */
        int region = 0;
        public SetGetRegion(FreqRegion region, ICommunication iCom) {
            super(iCom);
            this.region = region.ordinal();
        }

        public SetGetRegion(ICommunication iCom){
            super(iCom);
        }

        @Override
        public String tagSubTag() {
            return "URFFRE";
        }

        @Override
        public String data() {
            return "" + region;
        }
    }

    public static class SetGetRegionFreqs extends BaseCMD {
        FreqRegion freqRegion;

        String freqS;

        /**
         * Each case returns the same letter as that constant's hopping symbol.
         */
        private String getRegion() {
            switch (freqRegion) {
                case China_H:
                    return "B";
                case China_L:
                    return "D";
                case Europe:
                    return "C";
                case NorthAmerica:
                    return "A";
                case ALL:
                    return "E";
            }
            return "";
        }


        public SetGetRegionFreqs(FreqRegion region, String freqS, ICommunication iCom) {
            super(iCom);
            this.freqRegion = region;
            this.freqS = freqS;
        }

        /**
         * Leaves freqS null; getResponse and getNoData do not call data(), so they work with this
         * form.
         */
        public SetGetRegionFreqs(FreqRegion region, ICommunication iCom) {
            super(iCom);
            this.freqRegion = region;
        }

        @Override
        public String tagSubTag() {
            // The region letter is part of the sub-tag itself, e.g. URFHPC for Europe.
            return "URFHP" + freqRegion.getHoppingSymbol();
        }

        @Override
        public String data() {
            return freqS;
        }
    }

    /**
     * Sent by ordinal: ISO18000_6C 0, ISO18000_6B 1, GB_T29768 2.
     */
    public static enum TagProtocol {
        ISO18000_6C,
        ISO18000_6B,
        GB_T29768
    }

    public static class SetTagProtocol extends BaseCMD {
        TagProtocol tagProtocol;

        public SetTagProtocol(TagProtocol tagProtocol, ICommunication iCom) {
            super(iCom);
            this.tagProtocol = tagProtocol;
        }

        @Override
        public String tagSubTag() {
            return "URFPRO";
        }

        @Override
        public String data() {
            return "" + tagProtocol.ordinal();
        }
    }

    public static enum Session {
        S0,
        S1,
        S2,
        S3
    }

    public static class SetGetSession extends BaseCMD {
        Session session;

        public SetGetSession(Session session, ICommunication iCom) {
            super(iCom);
            this.session = session;
        }

        @Override
        public String tagSubTag() {
            return "URFGSE";
        }

        @Override
        public String data() {
            return "" + session.ordinal();
        }
    }

    /**
     * Sent by ordinal, so AB is 2 and BA is 3.
     */
    public static enum Target {
        A,
        B,
        AB,
        BA
    }

    public static class SetGetTarget extends BaseCMD {
        Target target;

        public SetGetTarget(Target target, ICommunication iCom) {
            super(iCom);
            this.target = target;
        }

        @Override
        public String tagSubTag() {
            return "URFGTA";
        }

        @Override
        public String data() {
            return "" + target.ordinal();
        }
    }

    public static enum QMode {
        Dynamic,
        Static
    }

    public static class SetGetQMode extends BaseCMD {
        QMode qMode;

        public SetGetQMode(QMode qMode, ICommunication iCom) {
            super(iCom);
            this.qMode = qMode;
        }

        @Override
        public String tagSubTag() {
            return "URFGQM";
        }

        @Override
        public String data() {
            return "" + qMode.ordinal();
        }
    }

    /**
     * Each constant's ordinal equals its number, so QValue._7 is sent as 7.
     */
    public static enum QValue {
        _0,
        _1,
        _2,
        _3,
        _4,
        _5,
        _6,
        _7,
        _8,
        _9,
        _10,
        _11,
        _12,
        _13,
        _14,
        _15
    }

    public static class SetGetQValue extends BaseCMD {
        QValue qValue;

        public SetGetQValue(QValue qValue, ICommunication iCom) {
            super(iCom);
            this.qValue = qValue;
        }

        @Override
        public String tagSubTag() {
            return "URFGQV";
        }

        @Override
        public String data() {
            return "" + qValue.ordinal();
        }
    }

    /**
     * Base for on/off settings: data is 1 or 0, and subclasses supply only the sub-tag.
     */
    public abstract static class EnableSetting extends BaseCMD {

        boolean enable;

        public EnableSetting(boolean enable, ICommunication iCom) {
            super(iCom);
            this.enable = enable;
        }

        @Override
        public String data() {
            return enable ? "1" : "0";
        }
    }

    public static class SetRssiWithTag extends EnableSetting {
        public SetRssiWithTag(boolean enable, ICommunication iCom) {
            super(enable, iCom);
        }

        @Override
        public String tagSubTag() {
            return "URFTMA";
        }
    }

    public static class SetFreqWithTag extends EnableSetting {
        public SetFreqWithTag(boolean enable, ICommunication iCom) {
            super(enable, iCom);
        }

        @Override
        public String tagSubTag() {
            return "URFTMC";
        }
    }

    public static class TakeTidWithTag extends EnableSetting {
        public TakeTidWithTag(boolean enable, ICommunication iCom) {
            super(enable, iCom);
        }

        @Override
        public String tagSubTag() {
            return "URFTMG";
        }
    }

    public static class TagFilterEnable extends EnableSetting {
        public TagFilterEnable(boolean enable, ICommunication iCom) {
            super(enable, iCom);
        }

        @Override
        public String tagSubTag() {
            return "URFITF";
        }
    }

    /**
     * Shares the URFIFP sub-tag with TagFilterParamInv; a plain filter's text has no R field.
     */
    public static class TagFilterParam extends BaseCMD {
        protected TagOperation.TagOperationFilter filter;

        public TagFilterParam(TagOperation.TagOperationFilter f, ICommunication iCom) {
            super(iCom);
            this.filter = f;
        }

        @Override
        public String tagSubTag() {
            return "URFIFP";
        }

        @Override
        public String data() {
            return filter.toString();
        }
    }

    /**
     * The field type ensures the filter text ends with the R0 or R1 reverse flag.
     */
    public static class TagFilterParamInv extends BaseCMD {
        protected TagOperation.TagOperationFilterInv filter;

        public TagFilterParamInv(TagOperation.TagOperationFilterInv f, ICommunication iCom) {
            super(iCom);
            this.filter = f;
        }

        @Override
        public String tagSubTag() {
            return "URFIFP";
        }

        @Override
        public String data() {
            return filter.toString();
        }
    }

    public static enum MemoryArea {
        RFU,
        EPC,
        TID,
        USER
    }

    /**
     * Used by filters; each name's ordinal is one lower than the same name in MemoryArea, e.g. EPC
     * is 0 here and 1 there.
     */
    public static enum MemoryAreaFilter {
        EPC,
        TID,
        USER
    }

    public static class EmbeddedRead extends EnableSetting {

        public EmbeddedRead(boolean enable, ICommunication iCom) {
            super(enable, iCom);
        }

        @Override
        public String tagSubTag() {
            return "URFIER";
        }

        @Override
        public String data() {
            return super.data();
        }
    }

    public static class EmbeddedReadParam extends BaseCMD {

        String accessPwd;
        MemoryArea memoryArea;
        int startAddress;
        int len;

        public EmbeddedReadParam(String accessPwd, MemoryArea memoryArea, int startAddress, int len, ICommunication iCom) {
            super(iCom);
            this.accessPwd = accessPwd;
            this.memoryArea = memoryArea;
            this.startAddress = startAddress;
            this.len = len;
        }

        @Override
        public String tagSubTag() {
            return "URFIRP";
        }

        @Override
        public String data() {
            // With accessPwd 12345678, TID, start 0 and len 6 the data is 12345678W2M0PL6; the
            // password string goes in as given, not hex-encoded.
            return accessPwd + "W" + memoryArea.ordinal() + "M" + startAddress + "P" + "L" + len;
        }
    }

    public static class FastIDEnable extends EnableSetting {

        public FastIDEnable(boolean enable, ICommunication iCom) {
            super(enable, iCom);
        }

        @Override
        public String tagSubTag() {
            return "URFFID";
        }
    }

    /**
     * Sent by ordinal: Normal 0, Mass 1, Few 2.
     */
    public static enum InvMode {
        Normal,
        Mass,
        Few
    }

    public static class SetInvMode extends BaseCMD {
        InvMode invMode;

        public SetInvMode(InvMode invMode, ICommunication iCom) {
            super(iCom);
            this.invMode = invMode;
        }

        @Override
        public String tagSubTag() {
            return "URFIMD";
        }

        @Override
        public String data() {
            return invMode.ordinal() + "";
        }
    }

    public static class StartInvSync extends BaseCMD {
        private int mTimeout;

        public StartInvSync(int timeout, ICommunication iCom) {
            super(iCom);
            this.mTimeout = timeout;
        }

        public StartInvSync(ICommunication iCom) {
            super(iCom);
            mTimeout = 1000;
        }

        @Override
        public String tagSubTag() {
            return "URFISY";
        }

        /**
         * The timeout as decimal text, 1000 from the one-argument constructor.
         */
        @Override
        public String data() {
            return "" + mTimeout;
        }
    }

    public static class StartInvAsync extends BaseCMD {
        public StartInvAsync(ICommunication iCom) {
            super(iCom);
        }

        /**
         * The flag is set here and not in the constructor, yet it takes effect on the first send,
         * because getCMD calls tagSubTag before the flag is read; it then stays set for this
         * instance.
         */
        @Override
        public String tagSubTag() {
            isStartInvCmd = true;
            return "URFIST";
        }

        @Override
        public String data() {
            return "1";
        }
    }

    public static class StopInvAsync extends BaseCMD {
        public StopInvAsync(ICommunication iCom) {
            super(iCom);
        }

        /**
         * Same sub-tag as StartInvAsync; only data 0 and the stop flag tell the two apart.
         */
        @Override
        public String tagSubTag() {
            isStopInvCmd = true;
            return "URFIST";
        }

        @Override
        public String data() {
            return "0";
        }
    }

    public static class SetGetRFMode extends BaseCMD {

        int idx;

        public SetGetRFMode(int idx, ICommunication iCom) {
            super(iCom);
            this.idx = idx;
        }

        /**
         * Defaults the index to 10, sent as decimal text.
         */
        public SetGetRFMode(ICommunication iCom) {
            super(iCom);
            idx = 10;
        }

        @Override
        public String tagSubTag() {
            return "URFGRF";
        }

        @Override
        public String data() {
            return "" + idx;
        }
    }
}
