/*
 * Turns a byte stream into tag reports. getMessages loops on the calling thread: it finds a 0x03
 * 0x02 header, reads a two-byte length and that many payload bytes, then walks the payload as
 * type-length-value records. Type 2 and 3 records supply frequency and RSSI, a type 4 record
 * carries an EPC that is pooled or counted as a repeat, and a following type 5 record adds
 * embedded data and sends the tag through the ResultSender. stop clears run, which ends every wait
 * loop, and empties the pool, the count and the buffer.
 */
package com.elmeno.uhf.lib.serialport;

import android.os.Bundle;

import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.Mapper;
import com.elmeno.uhf.lib.adapters.newland.urf520.RingBuffer;
import com.elmeno.uhf.lib.serialport.bean.Tag;
import com.elmeno.uhf.lib.HexUtil;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class TagsPool {
    private static final String TAG = "TagsPool";
    private ResultSender mResultSender;
    private UHFBaseAdapter mAdapter;
    private RingBuffer<Byte> mRingBuffer;
    /**
     * the epc tags pool
     */
    private CopyOnWriteArrayList<Tag> pool = new CopyOnWriteArrayList<>();
    /**
     * Volatile so that a stop from another thread is seen by the busy-wait loops that poll this
     * flag.
     */
    private volatile boolean run = false;

    private long mStartReadTime = 0;

    public TagsPool(RingBuffer ringBuffer, ResultSender resultSender, UHFBaseAdapter adapter) {
        this.mRingBuffer = ringBuffer;
        this.mResultSender = resultSender;
        this.mAdapter = adapter;
    }

    /**
     * start reading tags from the ring buffer until stopped.
     */
    public void getMessages() {
        run = true;
        while (run) {
            // wait for the 0x03 0x02 header
            if (is0302()) {
                // If run is cleared part-way through a frame, unread length and payload bytes stay
                // zero, and a payload whose first byte is still zero fails verifyPayload, so
                // nothing is sent.
                int payloadLen = getPayloadLen();
                byte[] payload = getMsgPayload(payloadLen);
                getTLVsWithCareTags(payload, payloadLen);
            }
        }
    }

    /**
     * Reads two bytes, waiting while the buffer is empty until run is cleared, and converts them
     * with HexUtil.bytes2int.
     */
    private int getPayloadLen() {
        byte[] lenBytes = new byte[2];
        int count = 0;

        // A null from take is treated as no data yet and polled again, so this spins until two
        // bytes arrive or run is cleared.
        while (count < 2 && run) {
            Byte b = this.mRingBuffer.take();
            if (b != null) {
                lenBytes[count++] = b.byteValue();
            }
        }

        return HexUtil.bytes2int(lenBytes);
    }

    private boolean is0302() {
        while(true) {
            while (true) {
                // Skips bytes until a 0x03, then the next byte decides: 0x02 returns true, and
                // anything else returns false with that byte consumed, so getMessages resumes the
                // search after it. The outer loops never repeat; false is also returned once run
                // is cleared.
                while(run) {
                    Byte b = this.mRingBuffer.take();
                    if (b != null && b == 3) {
                        while (run) {
                            b = this.mRingBuffer.take();
                            if (b != null) {
                                return b == 2;
                            }
                        }
                    }
                }
                return false;
            }
        }
    }

    private byte[] getMsgPayload(int length) {
        byte[] payload = new byte[length];
        int count = 0;

        while (count < length && run) {
            Byte b = this.mRingBuffer.take();
            if (b != null) {
                payload[count++] = b.byteValue();
            }
        }
        HexUtil.bytes2HexString(payload);
        return payload;
    }

    private void getTLVsWithCareTags(byte[] payload, int payloadLen) {
        // tagInfo is local to one payload, so a type 5 record is sent only when a type 4 record
        // came earlier in the same payload; frequencyBytes and rssi likewise come only from
        // earlier records of this payload and stay zero if there are none.
        TagInfo tagInfo = null;
        HexUtil.bytes2HexString(payload);
        if (!verifyPayload(payload)) {
            return;
        }

        HexUtil.bytes2HexString(payload);
        byte[] frequencyBytes = new byte[4];

        double rssi = 0.0D;

        int offset = 0;
        int nextOffset = 0;
        // each TLV: 1 byte type, 1 byte length, then the value
        while (offset + 1 < payloadLen) {
            byte type = payload[offset];
            int length = HexUtil.byte2int(payload[offset + 1]);
            // left counts from the current record's start, including its two header bytes, so only
            // the handled types get an exact fit check below. With a 10-byte payload and a record
            // at offset 6, length 5 stops here (5 > 4), and a handled record of length 3 stops
            // below (4 left, 5 needed).
            int left = payload.length - nextOffset;
            nextOffset += length + 2;
            if (length > left) {
                System.out.println("left:" + length + ">" + left);
                break;
            }

            // Records of any other type are skipped by moving offset to nextOffset.
            if (type == 4 || type == 5 || type == 2 || type == 3) {
                byte[] tlv = new byte[length + 2];
                if (payload.length - offset < tlv.length) {
                    break;
                }

                System.arraycopy(payload, offset, tlv, 0, tlv.length);
                byte[] value = new byte[length];
                System.arraycopy(tlv, 2, value, 0, value.length);
                String debugInfo = String.format("--t:%d,l:%d,v:%s", HexUtil.byte2int(type), length, HexUtil.bytes2HexString(value));

                if (type == 2 && length > 15) {
                    // Bytes 12 to 15 of a type 2 value hold the frequency, decoded little-endian
                    // when a later type 4 record is mapped.
                    System.arraycopy(value, 12, frequencyBytes, 0, frequencyBytes.length);
                }

                if (type == 3 && length > 11) {
                    // Averages value bytes 10 and 11 as signed Java bytes, then scales: both 21
                    // give 21 * 2.1 - 81 = -36.9, which is later stored as -36 because the int
                    // cast truncates toward zero.
                    rssi = (double)(value[10] + value[11]) / 2.0D * 2.1D - 81.0D;
                }

                if (type == 4) {
                    if (length > 16) {
                        // An EPC value longer than 16 bytes ends parsing of the whole payload, not
                        // just this record.
                        break;
                    }
                    Tag tag = new Tag();
                    tag.setEPC(HexUtil.bytes2HexString(value));
                    // tagsCount rises for every type 4 record, repeats included, while the pool
                    // holds each tag once as judged by Tag.equals.
                    this.tagsCount.incrementAndGet();
                    this.tagsCount.get();

                    if (!this.pool.contains(tag)) {
                        this.pool.add(tag);
                        tagInfo = Mapper.Bean.mapSerial2NlsTags(tag);
                    } else {
                        Tag temp = pool.get(this.pool.indexOf(tag));
                        // A repeat raises the stored Tag's inventory count and maps that stored
                        // instance rather than the new one.
                        temp.setInvTimes(temp.getInvTimes() + 1);
                        debugInfo = String.format("epc:%s,times:%d", temp.getEPC(), temp.getInvTimes());
                        tagInfo = Mapper.Bean.mapSerial2NlsTags(temp);
                    }
                    // Frequency and RSSI are filled only when the adapter's INV_FIELD_FREQUENCE
                    // and INV_FIELD_RSSI parameters are non-zero; otherwise both are reported as
                    // 0.
                    tagInfo.Frequency = (Integer) mAdapter.getAllParams().get("INV_FIELD_FREQUENCE") == 0 ? 0:HexUtil.littleEndian4BytesToInt(frequencyBytes);
                    tagInfo.RSSI = (Integer) mAdapter.getAllParams().get("INV_FIELD_RSSI") == 0 ? 0 : (int) rssi;
                }

                if (5 == type && tagInfo != null) {
                    debugInfo = HexUtil.bytes2HexString(value);
                    new StringBuilder("tid:").append(debugInfo);
                    // The type 5 value becomes the tag's embedded data and the tag is sent on its
                    // own; a later type 4 record in the same payload replaces tagInfo.
                    tagInfo.EmbededDatalen = (short) value.length;
                    tagInfo.EmbededData = value;
                    sendResult(new TagInfo[]{tagInfo});
                }
            }
            offset = nextOffset;
        }
    }

    private boolean verifyPayload(byte[] payload) {
        // A payload needs at least two bytes, and its first record must be of type 2.
        return payload != null && payload.length > 1 && payload[0] == 2;
    }

    public void clearTagsCount() {
        tagsCount.set(0);
    }

    private void sendResult(TagInfo[] tagInfos) {
        String.format("len:%d,epc:%s,readCnt:%s", tagInfos.length, HexUtil.bytes2HexString(tagInfos[0].EpcId), tagInfos[0].ReadCnt);
        Bundle data = new Bundle();
        data.putLong("extra_start_reading_time", System.currentTimeMillis());
        mResultSender.sendResult(tagInfos, data);
    }

    private AtomicInteger tagsCount = new AtomicInteger(0);

    /**
     * get the tags pool
     */
    public CopyOnWriteArrayList<Tag> getPool() {
        return pool;
    }

    /**
     * get the tags count
     */
    public AtomicInteger getTagsCount() {
        return tagsCount;
    }

    /**
     * clear tags pool
     */
    public void clearPool() {
        pool.clear();
    }

    /**
     * stop taking data out of the ring buffer
     */
    public void stop() {
        // run is cleared first so that the reading loops exit; the pool, count and buffer are then
        // emptied before the next getMessages call.
        run = false;
        clearPool();
        clearTagsCount();
        mRingBuffer.reset();
    }
}
