/*
 * Reads inventory frames from a shared byte ring buffer, checks them and hands the decoded tags to
 * a ResultSender. startLoop runs on the caller's thread and repeats a fixed sequence: find the
 * header, read a two-byte length, read the payload, then read one check byte. The check byte is
 * verified as an XOR over header, length and payload, and the payload is decoded by a TagFactory.
 * Tags with an EPC are counted, deduplicated in the pool and sent directly; tags with only an SWR
 * value are broadcast from a thread pool. The volatile run flag is shared by every blocking read,
 * and stop() clears it so the loop and its reads return.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.newland.urf520.Mapper;
import com.elmeno.uhf.lib.adapters.newland.urf520.RingBuffer;
import com.elmeno.uhf.lib.HexUtil;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class TagsPool{
    private static final String TAG = "TagsPool";
    /**
     * Distinct tags seen since the last clear, matched by Tag.equals; a repeat updates the stored
     * entry's inventory count instead of adding a new one.
     */
    private CopyOnWriteArrayList<Tag> pool = new CopyOnWriteArrayList<>();
    /**
     * Checked by every busy-wait read and by the main loop; once false, reads stop early and the
     * loop ends after the current pass.
     */
    private volatile boolean run = true;
    private long mStartReadTime = 0;
    private TagFactory tagFactory = null;
    /**
     * Four-byte frame header for the URF520 reader; it is also copied into the buffer whose XOR is
     * checked against the frame's check byte.
     */
    private final byte[] HEADER = new byte[]{(byte)0xAA, (byte)0x55, (byte)0xBB, (byte)0xCC};
    /**
     * Only SWR broadcasts run here, so they do not hold up frame parsing.
     */
    ExecutorService executor = Executors.newFixedThreadPool(10);
    /**
     * Counts every EPC frame, repeats included, unlike pool, which holds one entry per distinct
     * tag.
     */
    private AtomicInteger tagsCount = new AtomicInteger(0);
    public RingBuffer<Byte> mRingBuffer;
    private ResultSender mResultSender  ;
    /**
     * A header check consumes bytes from the ring buffer and returns true only if they match the
     * expected sequence.
     */
    public  interface IInvDataHeader{
        boolean isHeader();
    }
    /**
     * Matches a two-byte header instead of the four-byte URF520 one.
     */
    public class InvDataHeaderUrm300 implements IInvDataHeader{

        @Override
        public boolean isHeader() {
            byte[] HEADER = new byte[]{(byte)0x03, (byte)0x02};
            return isEquals(HEADER);
        }
    }
    public class InvDataHeaderUrf520 implements IInvDataHeader{

        @Override
        public boolean isHeader() {
            return isEquals(HEADER);
        }
    }
    /**
     * Takes one buffer byte per header byte and stops at the first mismatch; that byte stays
     * consumed, so the next attempt starts at the byte after it.
     */
    private boolean isEquals(byte[] header) {
        if (header == null) return false;
        for (int i = 0; i < header.length; i++) {
            if (!isEquals(header[i])){
                return false;
            }
        }
        return true;
    }

    /**
     * Spins while the buffer returns null; returns false if there is no buffer or run is cleared
     * while waiting.
     */
    private boolean isEquals(byte value) {
        if (mRingBuffer != null){
            do {
                if (!run) {
                    return false;
                }
                Byte take = mRingBuffer.take();
                if (take == null){
                    // nothing buffered yet, keep waiting while running
                    continue;
                }
                logD(String.format("take:%02x,target:%02x, isEquals:%b", take, value, take == value));
                return take == value;
            } while (true);
        }else {
            return false;
        }
    }

    /**
     * The decoder splits payloads with TLVsSplitRuleT1L1 and uses the shared static urf520 rule
     * set.
     */
    public TagsPool(RingBuffer ringBuffer, ResultSender resultSender){
        tagFactory = new TagFactory(new TLVsSplitRuleT1L1(), ValueOfTLVAnalyticRules.urf520);
        mRingBuffer = ringBuffer;
        mResultSender = resultSender ;
    }

    // Debug logging is disabled; messages are built but not written.
    private void logD(String msg) {
    }

    /**
     * Folds all bytes together with XOR; for example, {0x01, 0x03} gives 0x02, and an empty array
     * gives 0.
     */
    private byte XOR(byte[] byteParement){
        byte bret=0;
        for (int i = 0; i < byteParement.length; i++) {
            bret^=byteParement[i];
        }
        return bret;
    }
    /**
     * Blocks for one byte; if run is cleared first, it returns 0.
     */
    private byte getCRCByte() {
        byte[] byteBuf = new byte[1];
       int iRDSize = 0;
       int iRfSize = 1;
       while (iRDSize < iRfSize && run){
           Byte take = mRingBuffer.take();
           if (take == null){
               continue;
           }
           byteBuf[iRDSize] = take;
           iRDSize++;
       }
       return byteBuf[0];
    }

    /**
     * If run is cleared during the read, the bytes not yet read stay 0 in the returned array.
     */
    private byte[] getMsgPayload(int size) {
        byte[] byteBuf = new byte[size];
        int iRDSize = 0;
        int iRfSize = size;
        while (iRDSize < iRfSize && run){
            Byte take = mRingBuffer.take();
            if (take == null){
                continue;
            }
            byteBuf[iRDSize] = take;
            iRDSize++;
        }
        return byteBuf;
    }

    private byte[] getTagMessageLen() {
        byte[] byteBuf = new byte[2];
        int iRDSize = 0;
        int iRfSize = 2;
        // Blocks until both bytes arrive or run is cleared.
        while (iRDSize < iRfSize && run){
            Byte take = mRingBuffer.take();
            if (take == null){
                continue;
            }
            byteBuf[iRDSize] = take;
            iRDSize++;
        }
        return byteBuf;
    }
    /**
     * The log string is built even though logD discards it, so tagRead must hold at least one
     * element.
     */
    private  void sendResult(TagInfo[] tagRead){
        logD(String.format("len:%d,epc:%s,readCnt:%s",tagRead.length,HexUtil.bytes2HexString(tagRead[0].EpcId),tagRead[0].ReadCnt));
        mResultSender.sendResult(tagRead,null);
    }
    private boolean verifyCRC(byte[] package_byte, byte crc) {
        byte calCRC = XOR(package_byte);
        boolean crcResult = calCRC == crc;
        return crcResult;
    }

    public  void clearPool(){
        pool.clear();
    }
    public void clearTagsCount(){
        tagsCount.set(0);
    }

    /**
     * Returns the live list, so callers see later additions and clears.
     */
    public CopyOnWriteArrayList<Tag> getPool(){
        return pool;
    }

    public AtomicInteger getTagsCount() {
        return tagsCount;
    }

    /**
     * The do-while runs at least one pass, and each continue jumps to the run check and then back
     * to header search.
     */
    public void startLoop() throws InterruptedException {
        IInvDataHeader InvDataHeader = new InvDataHeaderUrf520();
        long timeStart = System.currentTimeMillis();
        int epcCount = 0;
        do {
            logD(String.format(" threadID : %d",Thread.currentThread().getId()));
            long timeBeforeMsg = System.currentTimeMillis();
            boolean header = InvDataHeader.isHeader();
            if (header){
                byte[] tagMessageLen = getTagMessageLen();
                int payloadLen = HexUtil.bytes2int(tagMessageLen);
                logD(String.format("payloadLen : %d", payloadLen));
                // Lengths outside 3 to 128 skip the frame without reading its payload, so parsing
                // resumes with header search at the next byte.
                if (payloadLen < 3 || payloadLen > 128) {
                    continue;
                }
                byte[] msgPayload = getMsgPayload(payloadLen);
                byte crcByte = getCRCByte();

                // The check byte itself is left out: for payloadLen 10, the XOR covers 4 + 2 + 10
                // = 16 bytes.
                byte[] package_byte = new byte[HEADER.length + tagMessageLen.length + payloadLen];
                System.arraycopy(HEADER  ,0,package_byte,0,HEADER.length);
                System.arraycopy(tagMessageLen,0,package_byte,HEADER.length,tagMessageLen.length);
                System.arraycopy(msgPayload,0,package_byte,HEADER.length+tagMessageLen.length,msgPayload.length);

                boolean crc = verifyCRC(package_byte, crcByte);
                if (!crc) {
                    continue;
                }

                long timeAfterEndMsg = System.currentTimeMillis();
                long timeBeforeToTag = System.currentTimeMillis();
                // Only the payload goes to the decoder; header, length and check byte are not part
                // of it.
                Tag finalTagRstToSend = tagFactory.toTag(msgPayload);
                long timeAfterTag = System.currentTimeMillis();
                logD("toTag: " + finalTagRstToSend.toString());
                if (finalTagRstToSend.getEPC() != null) {
                    tagsCount.incrementAndGet();
                    // For a repeat, the stored tag's count is raised and copied onto the new
                    // object, so the sent result carries the running total while the pool keeps
                    // the original object.
                    if (!pool.contains(finalTagRstToSend)) {
                        pool.add(finalTagRstToSend);
                    } else {
                        int idx = pool.indexOf(finalTagRstToSend);
                        // If the list changes between contains and indexOf, the frame is dropped
                        // here without being sent.
                        if (idx == -1 || idx > pool.size() - 1) {
                            continue;
                        }
                        Tag oldTag = pool.get(idx);
                        System.out.println("invTimes is " + oldTag.getInvTimes());
                        oldTag.setInvTimes(oldTag.getInvTimes() + 1);
                        finalTagRstToSend.setInvTimes(oldTag.getInvTimes());
                    }
                    long timeAfterPool = System.currentTimeMillis();
                    System.out.println("TagsPool analysedValue:" + finalTagRstToSend.toString());
                    Tag tagRst = finalTagRstToSend;
                    TagInfo info = Mapper.Bean.mapSerial2NlsTags(tagRst);
                    logD(String.format("EPC:%s,ReadCnt:%d,Epclen:%d,rssi:%d",
                            com.elmeno.uhf.lib.HexUtil.bytesToHexString(info.EpcId),
                            info.ReadCnt,
                            info.Epclen,
                            info.RSSI));
                    sendResult(new TagInfo[]{info});
                    epcCount += (finalTagRstToSend.getEPC() != null) ? 1 : 0;
                    long timeNow = System.currentTimeMillis();
                    logD(String.format("currTime:%d,available: %d,epc:%s,epcCount:%d,time:%d,endAfterMsg:%d,timeAfterTag:%d,toTag:%d,timeAfterPool:%d",
                            timeNow,mRingBuffer.available(),finalTagRstToSend.getEPC(),epcCount,
                            timeNow - timeBeforeMsg,
                            timeAfterEndMsg - timeBeforeMsg,
                            timeAfterTag - timeBeforeMsg,
                            timeAfterTag - timeBeforeToTag,
                            timeAfterPool - timeBeforeMsg));

                } else if (finalTagRstToSend.getSwr() != null) {
                    String s = finalTagRstToSend.toString();
                    logD("toTag: " + s);
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            if (finalTagRstToSend != null && finalTagRstToSend.getSwr() != null) {
                                SWRParcelable swrParcelable = new SWRParcelable();
                                byte[] swr = com.elmeno.uhf.lib.HexUtil.hex2byte(finalTagRstToSend.getSwr());
                                swrParcelable.onCustomData(swr);
                                mResultSender.sendResultByBroadcast(swrParcelable,"elmeno.intent.action.uhf.SWR");
                            }
                        }
                    });
                }
            }
        }while (run);
        long timeEnd = System.currentTimeMillis();
        logD(String.format("total ana time:%d ms,run:%b",(timeEnd - timeStart),run));
    }
    /**
     * Clearing run first lets the busy-wait reads in startLoop leave their loops; the pool,
     * counter and buffer are then emptied for the next session.
     */
    public void stop(){
        long stopT = System.currentTimeMillis();
        //set to false to stop looper.
        run = false;
        clearPool();
        clearTagsCount();
        mRingBuffer.reset();
    }
}
