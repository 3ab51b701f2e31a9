/*
 * Builds the text payloads for tag kill, lock, read and write commands, which BaseCMD then frames
 * and sends after the sub-tag. Each payload is the filter text followed by a detail text. The
 * filter selects a tag by memory area, bit offset, bit length and match value, and it carries the
 * password. The detail holds the operation's own fields plus a timeout and an antenna number, each
 * returned already joined to its one-letter marker, and each operation subclass fixes the order of
 * those fragments. The short detail constructors default the timeout to 1000 and the antenna to 1.
 */
package com.elmeno.uhf.lib.adapters.newland.urf520;

import com.elmeno.uhf.lib.HexUtil;

public abstract class TagOperation extends URF520CMDs.BaseCMD {
    protected TagOperationFilter filter;

    /**
     * Needs a non-null filter; the text comes from the filter's own toString, so the kill and
     * inventory filter subclasses change it here too.
     */
    public String getFilter(){
        return filter.toString();
    }

    public abstract String getDetail();

    public TagOperation(TagOperationFilter filter, ICommunication iCom) {
        super(iCom);
        this.filter=filter;
    }

    /**
     * Sent by BaseCMD right after tagSubTag(), so a read goes out as URFTRD, then the filter text,
     * then the detail text such as 3XY0Z4T1000N1.
     */
    @Override
    public String data() {
        return getFilter()+getDetail();
    }

    /**
     * Encoded by ordinal before an X marker, so EPC is 0 and KILL_PWD is 3; reordering the
     * constants changes the commands sent.
     */
    public static enum MemoryAreaLock{
        EPC,
        USER,
        ACCESS_PWD,
        KILL_PWD
    }

    public static enum LockOperator{
        LOCK,
        UNLOCK,
        LOCK_PEM,
        UNLOCK_PEM
    }


    public static class LockOperationDetail extends TagOperationDetail{

        private MemoryAreaLock target;
        private LockOperator operator;

        public LockOperationDetail(int toMs, int antId, MemoryAreaLock target, LockOperator operator) {
            super(toMs, antId);
            this.target = target;
            this.operator = operator;
        }

        public LockOperationDetail(MemoryAreaLock target, LockOperator operator) {
            this(1000,1, target, operator);
        }
        /**
         * Operator ordinal before Y, so LOCK_PEM gives 2Y; TagLock places it right after the area
         * fragment.
         */
        private String getLockType(){
            return operator.ordinal()+"Y";
        }

        public String getMemoryAreaLock() {
            return target.ordinal()+"X";
        }
    }

    /**
     * With MemoryArea.USER, start word 0, length 4 and the defaults, TagRead's detail text is
     * 3XY0Z4T1000N1.
     */
    public static class ReadOperationDetail extends TagOperationDetail_RW{

        private int lenWord;

        public ReadOperationDetail(int toMs, int antId, URF520CMDs.MemoryArea m, int startWord , int lenWord) {
            super(toMs, antId,m,startWord);
            this.lenWord=lenWord;
        }

        public ReadOperationDetail(URF520CMDs.MemoryArea m, int startWord , int lenWord) {
            this(1000,1,m,startWord,lenWord);
        }

        /**
         * Here Z comes before the length, while a write puts Z after its data.
         */
        public String getLenWord() {
            return "Z" + lenWord;
        }
    }

    public static class WriteOperationDetail extends TagOperationDetail_RW{

        private byte[] valueWord;

        public WriteOperationDetail(int toMs, int antId, URF520CMDs.MemoryArea m, int startWord, byte[] valueWord) {
            super(toMs, antId,m,startWord);
            this.valueWord=valueWord;
        }

        public WriteOperationDetail(URF520CMDs.MemoryArea m, int startWord, byte[] valueWord) {
            this(1000, 1, m, startWord, valueWord);
        }

        /**
         * Needs a non-null array; the value's length is carried only by the hex text itself, which
         * Z closes.
         */
        public String getValueWord() {
            return HexUtil.bytes2HexString(valueWord)+"Z";
        }
    }

    public static class TagOperationDetail_RW extends TagOperationDetail_RWL{
        private int startWord;

        public TagOperationDetail_RW(int toMs, int antId, URF520CMDs.MemoryArea m, int startWord) {
            super(toMs, antId, m);
            this.startWord = startWord;
        }
        public String getStartWord() {
            return "Y" + startWord;
        }
    }

    /**
     * Its MemoryArea ordinals (RFU 0, EPC 1, TID 2, USER 3) differ from MemoryAreaFilter, where
     * EPC is 0.
     */
    public static class TagOperationDetail_RWL extends TagOperationDetail{
        private URF520CMDs.MemoryArea memoryArea;

        public TagOperationDetail_RWL(int toMs, int antId, URF520CMDs.MemoryArea m) {
            super(toMs, antId);
            this.memoryArea = m;
        }

        public String getM() {
            return memoryArea.ordinal()+"X";
        }
    }

    /**
     * Holds the two fields that every operation's detail text ends with, T plus the timeout and N
     * plus the antenna, e.g. T1000N1 with the defaults.
     */
    public static class TagOperationDetail{
        private int to;
        private int antId;

        public TagOperationDetail(int toMs, int antId) {
            this.to = toMs;
            this.antId = antId;
        }

        public String getAntId() {
            return "N" + antId;
        }
        public String getTO() {
            return "T" + to;
        }
    }

    public static class KillOperationDetail extends TagOperationDetail{
        public KillOperationDetail(int toMs, int antId) {
            super(toMs, antId);
        }
        public KillOperationDetail() {
            this(1000,1);
        }
    }

    /**
     * Accepts only a kill filter, so its filter text carries K instead of W.
     */
    public static class TagKill extends TagOperation{
        KillOperationDetail detail;
        public TagKill(TagOperationFilterKill filter, KillOperationDetail detail,ICommunication iCom) {
            super(filter, iCom);
            this.detail=detail;
        }

        @Override
        public String getDetail() {
            return detail.getTO()+detail.getAntId();
        }

        @Override
        public String tagSubTag() {
            return "URFTKL";
        }
    }

    /**
     * Detail order is area, lock type, timeout, antenna: locking USER with LOCK_PEM and the
     * defaults gives 1X2YT1000N1.
     */
    public static class TagLock extends TagOperation{
        LockOperationDetail detail;
        public TagLock(TagOperationFilter filter, LockOperationDetail detail,ICommunication iCom) {
            super(filter, iCom);
            this.detail=detail;
        }

        @Override
        public String getDetail() {
            return detail.getMemoryAreaLock()+detail.getLockType()+detail.getTO()+detail.getAntId();
        }

        @Override
        public String tagSubTag() {
            return "URFTLK";
        }
    }

    public static class TagRead extends TagOperation{
        ReadOperationDetail detail;
        public TagRead(TagOperationFilter filter, ReadOperationDetail detail,ICommunication iCom) {
            super(filter, iCom);
            this.detail=detail;
        }

        @Override
        public String getDetail() {
            return detail.getM()+detail.getStartWord()+detail.getLenWord()+detail.getTO()+detail.getAntId();
        }

        @Override
        public String tagSubTag() {
            return "URFTRD";
        }
    }

    public static class TagWrite extends TagOperation{
        WriteOperationDetail detail;
        public TagWrite(TagOperationFilter filter, WriteOperationDetail detail,ICommunication iCom) {
            super(filter, iCom);
            this.detail=detail;
        }

        /**
         * Same order as a read, except that the hex data and its Z stand where the read length
         * would be.
         */
        @Override
        public String getDetail() {
            return detail.getM()+detail.getStartWord()+detail.getValueWord()+detail.getTO()+detail.getAntId();
        }

        @Override
        public String tagSubTag() {
            return "URFTWR";
        }
    }

    /**
     * Adds no fields; its only effect is that TagOperationFilter.toString, which compares simple
     * class names, writes K instead of W.
     */
    public static class TagOperationFilterKill extends TagOperationFilter{
        public TagOperationFilterKill(URF520CMDs.MemoryAreaFilter m, int startBit, int lenBit, byte[] value, byte[] pwd) {
            super(m, startBit, lenBit, value, pwd);
        }
        /**
         * Copies another filter's fields; v and pwd are the same array objects, so later changes
         * to them show in both filters.
         */
        public TagOperationFilterKill(TagOperationFilter filter) {
            this(filter.memoryAreaFilter,filter.startBit,filter.lenBit,filter.v,filter.pwd);
        }
    }


    /**
     * Appends R1 when isReverse is true and R0 otherwise, after the base filter text.
     */
    public static class TagOperationFilterInv extends TagOperationFilter{
        boolean isReverse;
        public TagOperationFilterInv(URF520CMDs.MemoryAreaFilter m, int startBit, int lenBit, byte[] value, byte[] pwd,boolean isReverse) {
            super(m, startBit, lenBit, value, pwd);
            this.isReverse=isReverse;
        }

        public TagOperationFilterInv(TagOperationFilter filter,boolean isReverse) {
            this(filter.memoryAreaFilter,filter.startBit,filter.lenBit,filter.v,filter.pwd,isReverse);
        }

        @Override
        public String toString() {
            return super.toString()+"R"+(isReverse?1:0);
        }
    }

    public static class TagOperationFilter{
        URF520CMDs.MemoryAreaFilter memoryAreaFilter;
        int startBit;
        int lenBit;
        public byte[] v;
        public byte[] pwd;

        public TagOperationFilter(URF520CMDs.MemoryAreaFilter m, int startBit, int lenBit, byte[] value, byte[] pwd) {
            memoryAreaFilter=m;
            this.startBit=startBit;
            this.lenBit=lenBit;
            this.v=value;
            this.pwd=pwd;
        }

        /**
         * Matches a whole 96-bit EPC starting at bit 32 of the EPC area, with a fixed four-byte
         * password.
         */
        public TagOperationFilter(byte[] epc){
            this(URF520CMDs.MemoryAreaFilter.EPC,32,96,epc,new byte[]{0,0,0,0});
        }

        @Override
        public String toString() {
            // Layout is password hex, K or W, area ordinal and M, start bit and P, bit length and
            // L, value hex and V; the EPC constructor gives the password hex, then W0M32P96L, then
            // the EPC hex and V. Only a runtime class whose simple name is exactly
            // TagOperationFilterKill gets K.
            return HexUtil.bytes2HexString(pwd)+(TagOperationFilterKill.class.getSimpleName().equals(getClass().getSimpleName())?"K":"W")+memoryAreaFilter.ordinal()+"M"+startBit+"P"+lenBit+"L"+HexUtil.bytes2HexString(v)+"V";
        }
    }
}
