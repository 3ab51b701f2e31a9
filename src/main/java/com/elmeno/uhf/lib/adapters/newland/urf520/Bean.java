/*
 * Holds settings shared by communication classes: a settable wait timeout defaulting to 2000 ms, a
 * text file name per subclass, and a static flag.
 */
package com.elmeno.uhf.lib.adapters.newland.urf520;

import android.util.Log;

import com.elmeno.uhf.lib.HexUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * ClassName Bean
 * com.elmeno.uhf.lib.adapters.newland.urf520
 * <p>
 * urf520的TLV解析,针对单个命令实现
 */

public abstract class Bean<T> {

    private static final String TAG = "Bean";

    /**
     * Last result code seen by getResultCode on this parser instance; it is 0 until a frame with
     * content arrives and keeps its old value when a later frame has none.
     */
    protected byte mRstCode = 0;

    //get the first arg after the sub tag.
    public static byte[] getDataField(byte[] array, String delimiters) {
        // Frames shorter than 9 bytes cannot hold the 7-byte header plus 2 trailing bytes, so they
        // give null just as null input does.
        if (array == null)
            return null;
        if (array.length < 9)
            return null;
        byte[] tagSubTagData = new byte[array.length - 7 - 2];
        System.arraycopy(array, 7, tagSubTagData, 0, tagSubTagData.length);  //丢弃header,correction byte


        byte[][] subTags = new byte[1][];
        subTags[0] = delimiters.getBytes(StandardCharsets.US_ASCII);

        //拆分sub tag
        List<byte[]> subTagData = HexUtil.splitBytes(array, subTags);
        // The split pieces are only printed to standard output; parsing goes on below whether or
        // not the split produced anything.
        if (subTagData == null || subTagData.size() < 1)
            System.out.println("split rst no");
        for (int x = 0; subTagData != null && x < subTagData.size(); x++) {
            byte[] s = subTagData.get(x);
            System.out.println(x + " split " + HexUtil.bytes2HexString(s));
        }
        //the data field
        byte[] rst;
        // The second piece is taken as the value after the delimiter; with fewer than two pieces
        // the result becomes an empty array.
        if (subTagData != null && subTagData.size() >= 2)
            rst = subTagData.get(1);//data after the sub tag
        else
            rst = new byte[]{};

        //discard the last 3 bytes
        if (rst == null || rst.length <= 3)
            return new byte[]{};

        // Three trailing bytes are dropped, so a 7-byte piece yields its first 4 bytes, and a
        // piece of 3 bytes or fewer yields an empty array rather than null.
        byte[] rst2 = new byte[rst.length - 3];

        System.arraycopy(rst, 0, rst2, 0, rst2.length);

        return rst2;

    }

    /**
     * Each subclass builds its result from a full frame; several subclasses return null here, and
     * AntPower returns a list instead of a single instance.
     */
    public abstract T getBean(byte[] array);

    /**
     * Returns the data after the tag with its final result-code byte removed, or null when fewer
     * than 2 bytes follow the tag; 3 bytes after the tag yield the first 2. It depends on
     * tagSubtag, so Freqs needs its region set first.
     */
    public byte[] getData(byte[] array) {
        byte[] data = getTagSubTagData(array);//strip header and trailing bytes
        data = killTagSubtag(data); //kill the sub tag string header
        if (data == null || data.length < 2)
            return null;

        byte[] data2 = new byte[data.length - 1];//remove result code byte
        System.arraycopy(data, 0, data2, 0, data2.length);

        return data2;
    }


    /**
     * Takes the last byte of the frame after header and trailer are stripped, before any tag
     * split, and caches it in mRstCode; when HexUtil.isArrayEmpty reports no content, the
     * previously cached code is returned unchanged.
     */
    public byte getResultCode(byte[] array) {
        byte[] content = getTagSubTagData(array);

        if (!HexUtil.isArrayEmpty(content))
            mRstCode = content[content.length - 1];

        return mRstCode;
    }


    /**
     * Drops the first 7 bytes and the last 2, so a 20-byte frame gives the 11 bytes at indexes 7
     * to 17; a 9-byte frame gives an empty array, and null or shorter input gives null.
     */
    public byte[] getTagSubTagData(byte[] array) {
        if (array == null)
            return null;
        if (array.length < 9)
            return null;
        byte[] tagData = new byte[array.length - 7 - 2];
        System.arraycopy(array, 7, tagData, 0, tagData.length);  //丢弃header,correction byte

        return tagData;
    }

    /**
     * Splits the stripped content on the ASCII bytes of this subclass's tagSubtag and returns the
     * second piece from HexUtil.splitBytes, or an empty array when fewer than two pieces come
     * back; getData treats the last byte of what this returns as the result code.
     */
    public byte[] killTagSubtag(byte[] tagSubTagData) {
        String tagSubTag = tagSubtag();
        System.out.println("tagSubtag " + tagSubTag + " cls is : " + getClass().getSimpleName());
        byte[][] subTags = new byte[1][];
        subTags[0] = tagSubTag.getBytes(StandardCharsets.US_ASCII);

        //拆分sub tag
        List<byte[]> subTagData = HexUtil.splitBytes(tagSubTagData, subTags);

        if (subTagData == null || subTagData.size() < 1)
            System.out.println("split rst no");
        for (int x = 0; subTagData != null && x < subTagData.size(); x++) {
            byte[] s = subTagData.get(x);
            System.out.println(x + " split " + HexUtil.bytes2HexString(s));
        }

        //the data field
        byte[] rst;
        if (subTagData != null && subTagData.size() >= 2)
            rst = subTagData.get(1);//data after the sub tag
        else
            rst = new byte[]{};
        return rst;
    }

    /**
     * ASCII marker that killTagSubtag splits on; Freqs builds its marker from a field, so the
     * value can differ between instances.
     */
    public abstract String tagSubtag();

    public static class Region extends Bean<Region> {
        int region;

        @Override
        public Region getBean(byte[] array) {
            //getting content between tags.
            byte[] data = getTagSubTagData(array);
            data = killTagSubtag(data); //then this methods removes the sub tag for data field
            // Only one byte is kept, so only a single-digit region can be read; if nothing follows
            // the tag, an error is logged and rst stays a zero byte, which fails to parse and
            // leaves region at 0.
            byte[] rst = new byte[1];

            try {
                if (data == null || data.length < 1) {
                    Log.e(TAG, "Region getBean: " + String.format("bytes=%s,rst=%s", data == null ? "null" : data.length, rst.length));
                } else {
                    System.arraycopy(data, 0, rst, 0, rst.length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Region ret = new Region();
            ret.setRegion(new String(rst));
            return ret;
        }

        public int getRegion() {
            return region;
        }

        /**
         * Parses the text as a decimal int; on NumberFormatException the trace is printed and
         * region keeps its previous value, 0 on a new instance.
         */
        public void setRegion(String region) {
            try {
                this.region = Integer.parseInt(region);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }

        @Override
        public String tagSubtag() {
            return "URFFRE";
        }

    }

    /**
     * setFreqRegion must be called before parsing, because tagSubtag, and so every tag split, is
     * built from freqRegion; while it is null the switch in getRegion throws NullPointerException.
     */
    public static class Freqs extends Bean<Freqs> {
        URF520CMDs.FreqRegion freqRegion;
        String freqs;

        @Override
        public Freqs getBean(byte[] array) {
            //getting content between tags.
            byte[] data = getTagSubTagData(array);
            data = killTagSubtag(data); //then this methods removes the sub tag for data field
            if (data == null || data.length < 2)
                return null;
            // Everything after the tag except the final result-code byte is kept as text; the
            // returned Freqs has no region of its own set.
            byte[] rst = new byte[data.length - 1];
            System.arraycopy(data, 0, rst, 0, rst.length);
            Freqs ret = new Freqs();
            ret.setFreqs(new String(rst));
            return ret;
        }

        /**
         * Maps the region to the letter appended to the tag, for example Europe gives C and the
         * tag URFHPC; any other value gives an empty letter.
         */
        private String getRegion() {
            String region;
            switch (this.freqRegion) {
                case NorthAmerica:
                    region = "A";
                    break;
                case China_H:
                    region = "B";
                    break;
                case Europe:
                    region = "C";
                    break;
                case China_L:
                    region = "D";
                    break;
                case ALL:
                    region = "E";
                    break;
                default:
                    region = "";
            }
            return region;
        }

        public String getFreqs() {
            return freqs;
        }

        public void setFreqRegion(URF520CMDs.FreqRegion freqRegion) {
            this.freqRegion = freqRegion;
        }


        public void setFreqs(String region) {
            this.freqs = region;

        }


        @Override
        public String tagSubtag() {
            return "URFHP" + getRegion();
        }
    }


    /**
     * Like Target, QMode and Session, reads exactly the first byte after the tag as one decimal
     * digit, so at least one byte must follow the tag or arraycopy throws, and a non-digit byte
     * makes the setter throw NumberFormatException.
     */
    public static class RSSI extends Bean<RSSI> {
        int rssi;

        @Override
        public RSSI getBean(byte[] array) {
            //getting content between tags.
            byte[] data = getTagSubTagData(array);
            data = killTagSubtag(data); //then this methods removes the sub tag for data field
            byte[] rst = new byte[1];
            System.arraycopy(data, 0, rst, 0, rst.length);
            RSSI ret = new RSSI();
            ret.setRssi(new String(rst));
            return ret;
        }


        public int getRssi() {
            return rssi;
        }

        public void setRssi(String rssi) {
            this.rssi = Integer.parseInt(rssi);

        }

        @Override
        public String tagSubtag() {
            return "URFTMA";
        }

    }

    /**
     * Like QValue, parses every byte after the tag except the final result-code byte, so
     * multi-digit values work; with nothing after the tag, data.length - 1 is -1 and the array
     * allocation throws.
     */
    public static class RFMode extends Bean<RFMode> {
        int v;

        @Override
        public RFMode getBean(byte[] array) {
            //getting content between tags.
            byte[] data = getTagSubTagData(array);
            data = killTagSubtag(data); //then this methods removes the sub tag for data field
            byte[] rst = new byte[data.length - 1];
            System.arraycopy(data, 0, rst, 0, rst.length);
            RFMode ret = new RFMode();
            ret.setV(new String(rst));
            return ret;
        }


        public int getV() {
            return v;
        }

        public void setV(String region) {
            this.v = Integer.parseInt(region);

        }

        @Override
        public String tagSubtag() {
            return "URFGRF";
        }

    }

    /**
     * Single-digit value taken from the first byte after the tag, read as in RSSI.
     */
    public static class Target extends Bean<Target> {
        int t;

        @Override
        public Target getBean(byte[] array) {
            //getting content between tags.
            byte[] data = getTagSubTagData(array);
            data = killTagSubtag(data); //then this methods removes the sub tag for data field
            byte[] rst = new byte[1];
            System.arraycopy(data, 0, rst, 0, rst.length);
            Target ret = new Target();
            ret.setT(new String(rst));
            return ret;
        }


        public int getT() {
            return t;
        }

        public void setT(String region) {
            this.t = Integer.parseInt(region);

        }

        @Override
        public String tagSubtag() {
            return "URFGTA";
        }

    }


    /**
     * Parsed as in RFMode: the bytes '1', '0' followed by a result-code byte give q = 10.
     */
    public static class QValue extends Bean<QValue> {
        int q;

        @Override
        public QValue getBean(byte[] array) {
            //getting content between tags.
            byte[] data = getTagSubTagData(array);
            data = killTagSubtag(data); //then this methods removes the sub tag for data field
            byte[] rst = new byte[data.length - 1];
            System.arraycopy(data, 0, rst, 0, rst.length);
            QValue ret = new QValue();
            ret.setQ(new String(rst));
            return ret;
        }


        public int getQ() {
            return q;
        }

        public void setQ(String region) {
            this.q = Integer.parseInt(region);

        }

        @Override
        public String tagSubtag() {
            return "URFGQV";
        }

    }


    /**
     * Single-digit mode taken from the first byte after the tag, read as in RSSI.
     */
    public static class QMode extends Bean<QMode> {
        int mode;


        @Override
        public QMode getBean(byte[] array) {
            //getting content between tags.
            byte[] data = getTagSubTagData(array);
            data = killTagSubtag(data); //then this methods removes the sub tag for data field
            byte[] rst = new byte[1];
            System.arraycopy(data, 0, rst, 0, rst.length);
            QMode ret = new QMode();
            ret.setMode(new String(rst));
            return ret;
        }


        public int getMode() {
            return mode;
        }

        public void setMode(String region) {
            this.mode = Integer.parseInt(region);

        }

        @Override
        public String tagSubtag() {
            return "URFGQM";
        }

    }


    /**
     * Single-digit session taken from the first byte after the tag, read as in RSSI.
     */
    public static class Session extends Bean<Session> {
        int session;

        @Override
        public Session getBean(byte[] array) {
            //getting content between tags.
            byte[] data = getTagSubTagData(array);
            data = killTagSubtag(data); //then this methods removes the sub tag for data field
            byte[] rst = new byte[1];
            System.arraycopy(data, 0, rst, 0, rst.length);
            Session ret = new Session();
            ret.setSession(new String(rst));
            return ret;
        }


        public int getSession() {
            return session;
        }

        public void setSession(String region) {
            this.session = Integer.parseInt(region);

        }

        @Override
        public String tagSubtag() {
            return "URFGSE";
        }

    }


    /**
     * Serves both as the parser, whose getBean returns a list, and as one list entry holding an
     * antenna number with read and write power; entries are matched by antenna number alone
     * through equals and hashCode.
     */
    public static class AntPower extends Bean<List<AntPower>> {
        public int antNumber;
        public int powerR;
        public int powerW;


        /**
         * Powers left unset default to 30 here and in the no-argument constructor; addRToListOnce
         * relies on this for the write power of a new entry.
         */
        public AntPower(int antNumber) {
            this.powerR = 30;
            this.powerW = 30;
            this.antNumber = antNumber;
        }

        public AntPower(int antNumber, int powerR, int powerW) {
            this.antNumber = antNumber;
            this.powerR = powerR;
            this.powerW = powerW;
        }

        public AntPower() {
            this.powerR = 30;
            this.powerW = 30;
        }

        public int getAntNumber() {
            return antNumber;
        }

        public void setAntNumber(int antNumber) {
            this.antNumber = antNumber;
        }

        public int getPowerR() {
            return powerR;
        }

        public void setPowerR(int powerR) {
            this.powerR = powerR;
        }

        public int getPowerW() {
            return powerW;
        }

        public void setPowerW(int powerW) {
            this.powerW = powerW;
        }

        @Override
        public List<AntPower> getBean(byte[] array) {
            //getting content between tags.
            byte[] data = getTagSubTagData(array);
            data = killTagSubtag(data); //then this methods removes the sub tag for data field

            // Each letter ends one value: A and B are the read and write power of antenna 1, C and
            // D of antenna 2, E and F of antenna 3, G and H of antenna 4, as the switch below
            // applies them.
            byte[][] subTags = new byte[8][];
            subTags[0] = "A".getBytes(StandardCharsets.US_ASCII);
            subTags[1] = "B".getBytes(StandardCharsets.US_ASCII);
            subTags[2] = "C".getBytes(StandardCharsets.US_ASCII);
            subTags[3] = "D".getBytes(StandardCharsets.US_ASCII);
            subTags[4] = "E".getBytes(StandardCharsets.US_ASCII);
            subTags[5] = "F".getBytes(StandardCharsets.US_ASCII);
            subTags[6] = "G".getBytes(StandardCharsets.US_ASCII);
            subTags[7] = "H".getBytes(StandardCharsets.US_ASCII);

            //拆分sub tag
            List<byte[]> subTagData = HexUtil.splitBytesWithDelimiters(data, subTags);
            // The piece count and each piece are only printed to standard output.
            System.out.println(subTagData.size());
            for (byte[] bb : subTagData) {
                System.out.println(HexUtil.bytes2HexString(bb));
            }

            List<AntPower> rst = new ArrayList<>();
            for (int i = 0; i < subTagData.size(); i++) {
                // Each piece is expected to end with its delimiter letter, as in 22A; pieces of
                // one byte or less are skipped, and a last byte outside A to H reaches the empty
                // default and is ignored.
                byte[] sep_data = subTagData.get(i);
                if (sep_data == null || sep_data.length <= 1)
                    continue;
                // For the piece 22A this gives separator A and text 22, which sets the read power
                // of antenna 1 to 22.
                byte separator = sep_data[sep_data.length - 1];
                byte[] power_b = new byte[sep_data.length - 1];
                System.arraycopy(sep_data, 0, power_b, 0, power_b.length);

                String power_s = new String(power_b);
                switch (separator) {
                    case 'A': {
                        addRToListOnce(rst, 1, power_s);
                        break;
                    }
                    case 'B': {
                        addWToListOnce(rst, 1, power_s);
                        break;
                    }
                    case 'C': {
                        addRToListOnce(rst, 2, power_s);
                        break;
                    }
                    case 'D': {
                        addWToListOnce(rst, 2, power_s);

                        break;
                    }
                    case 'E':
                        addRToListOnce(rst, 3, power_s);

                        break;
                    case 'F':
                        addWToListOnce(rst, 3, power_s);

                        break;
                    case 'G':
                        addRToListOnce(rst, 4, power_s);

                        break;
                    case 'H': {
                        addWToListOnce(rst, 4, power_s);
                        break;
                    }


                    default:

                }
            }

            // Tracing 22A19B: antenna 1 is added with read 22 and default write 30, then B finds
            // that entry and sets write to 19; antennas appear in the order they are first seen.
            return rst;
        }

        /**
         * A non-numeric value prints the trace and adds nothing; a new entry keeps the default
         * write power of 30 until a matching write letter arrives.
         */
        private void addRToListOnce(List<AntPower> rst, int antNumber, String sData) {
            int powerDbm = 0;
            try {
                powerDbm = Integer.parseInt(sData);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            AntPower antPower = new AntPower(antNumber);
            if (rst.contains(antPower)) {
                rst.get(rst.indexOf(antPower)).setPowerR(powerDbm);
            } else {
                antPower.setPowerR(powerDbm);
                rst.add(antPower);
            }
        }

        /**
         * Unlike the read path, a new entry starts with read power 0, so 19B alone gives antenna 1
         * read 0 and write 19, and a non-numeric value throws NumberFormatException out of
         * getBean.
         */
        private void addWToListOnce(List<AntPower> rst, int antNumber, String sData) {

            AntPower antPower = new AntPower(antNumber, 0, 0);

            if (rst.contains(antPower)) {
                rst.get(rst.indexOf(antPower)).setPowerW(Integer.parseInt(sData));
            } else {
                antPower.setPowerW(Integer.parseInt(sData));
                rst.add(antPower);
            }
        }


        /**
         * Only antNumber is compared, so contains and indexOf in the add helpers find the existing
         * entry for an antenna whatever its powers are.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AntPower that = (AntPower) o;
            return antNumber == that.antNumber;
        }


        @Override
        public int hashCode() {
            return Objects.hash(antNumber);
        }

        /**
         * Writes read power, the antenna's two letters, then write power: antenna 2 with read 22
         * and write 19 gives 22CD19, and any number other than 2, 3 or 4 uses A and B.
         */
        @Override
        public String toString() {
            String pwrs = null;//like 22A19B20C18D25E15F30G30H
            switch (this.antNumber) {
                case 2:
                    pwrs = powerR + "C" + "D" + powerW;
                    break;
                case 3:
                    pwrs = powerR + "E" + "F" + powerW;
                    break;

                case 4:
                    pwrs = powerR + "G" + "H" + powerW;
                    break;
                default:
                    pwrs = powerR + "A" + "B" + powerW;

            }
            return pwrs;
        }

        @Override
        public String tagSubtag() {
            return "URFAPW";
        }
    }


    /**
     * Enabled only when the first data byte is the raw value 0x01, not the ASCII digit 1; getData
     * must return at least one byte, since a null result makes data[0] throw.
     */
    public static class TagFilterEnable extends Bean<TagFilterEnable> {
        boolean enable = false;

        @Override
        public TagFilterEnable getBean(byte[] array) {
            byte[] data = getData(array);
            TagFilterEnable ret = new TagFilterEnable();
            ret.enable = data[0] == 0x01;

            return ret;
        }

        @Override
        public String tagSubtag() {
            return "URFITF";
        }
    }


    /**
     * getBean returns null whatever the frame holds.
     */
    public static class TagFilterParam extends Bean<TagFilterParam> {


        @Override
        public TagFilterParam getBean(byte[] array) {
            byte[] data = getData(array);

            return null;
        }

        @Override
        public String tagSubtag() {
            return "URFIFP";
        }
    }

    /**
     * As in TagValueKill and TagValueWrite, getBean returns null, so the outcome is read through
     * the inherited isSuccess or getResultCode.
     */
    public static class TagValueLock extends Bean.SingleTag<TagValueLock> {
        @Override
        public TagValueLock getBean(byte[] array) {
            return null;
        }

        @Override
        public String tagSubtag() {
            return "URFTLK";
        }

    }

    public static class TagValueKill extends Bean.SingleTag<TagValueKill> {

        @Override
        public TagValueKill getBean(byte[] array) {
            return null;
        }

        @Override
        public String tagSubtag() {
            return "URFTKL";
        }

    }


    public static class TagValueWrite extends Bean.SingleTag<TagValueWrite> {

        @Override
        public TagValueWrite getBean(byte[] array) {
            return null;
        }

        @Override
        public String tagSubtag() {
            return "URFTWR";
        }

    }

    /**
     * value holds the bytes after the tag without the final result-code byte, or null when fewer
     * than 2 bytes follow the tag.
     */
    public static class TagValueRead extends Bean.SingleTag<TagValueRead> {

        @Override
        public TagValueRead getBean(byte[] array) {
            byte[] data = getData(array);

            TagValueRead ret = new TagValueRead();
            ret.value = data;
            return ret;
        }

        public byte[] getValue() {
            return value;
        }


        byte[] value;

        @Override
        public String tagSubtag() {
            return "URFTRD";
        }

    }

    static public abstract class SingleTag<T> extends Bean<T> {


        /**
         * True only when the result code equals 6 and the status byte is ASCII '0'; the status is
         * the last data byte, or the one before it when the last is 'R'. Data ending in 0R with
         * code 6 gives true, data ending in 1 gives false.
         */
        public boolean isSuccess(byte[] array) {
            boolean ret = false;
            byte resultCode = getResultCode(array);
            if (6 == resultCode) {
                // getData must return at least one byte here, and at least two when the last is
                // 'R', or the array access throws.
                byte[] tagWR = getData(array);
                byte wrCode = tagWR[tagWR.length - 1];
                if (wrCode == (byte) 'R')
                    wrCode = tagWR[tagWR.length - 2];
                if (wrCode == (byte) '0')
                    ret = true;
                else
                    ret = false;
            }

            return ret;

        }
    }


    /**
     * getBean returns null for any frame; only the tag and the inherited helpers do work.
     */
    public static class TID extends Bean<TID> {

        public TID getBean(byte[] array) {


            return null;
        }


        @Override
        public String tagSubtag() {
            return "URFTMG";
        }

    }

    /**
     * getBean returns null for any frame; only the tag and the inherited helpers do work.
     */
    public static class FastID extends Bean<FastID> {

        @Override
        public FastID getBean(byte[] array) {
            return null;
        }

        @Override
        public String tagSubtag() {
            return "URFFID";
        }

    }

    /**
     * Reads the raw frame with no header stripping or tag split, so getBean never consults
     * tagSubtag.
     */
    public static class ProductName extends Bean<ProductName> {
        public String name = "";

        @Override
        public ProductName getBean(byte[] array) {
            ProductName v = new ProductName();

            // The name is the text after the first colon up to the first carriage return or the
            // end of the array, trimmed, with each byte cast to one char; for :ABC 1\r the name is
            // ABC 1, and with no colon it stays empty.
            int start = 0;
            for (int x = 0; x < array.length; x++) {
                byte c = array[x];
                if (c != ':')
                    continue;
                start = x;

                StringBuilder builder = new StringBuilder();
                for (int i = start + 1; i < array.length; i++) {
                    byte c1 = array[i];
                    if (c1 == '\r') {
                        break;
                    }
                    builder.append((char) c1);
                }
                v.name = builder.toString().trim();//以回车符结束

                return v;
            }


            return v;
        }


        @Override
        public String tagSubtag() {
            return "QRYPDN";
        }

    }
}
