/*
 * Splits a received byte stream into two kinds of frames and turns them into results for the
 * module API. appendRaw stores bytes in a ring buffer, then parseRecvedBuffer repeatedly peeks at
 * the read position. Binary report frames (AA 55 BB CC header, big-endian length, XOR byte) go to
 * procAsyncReportData, which decodes type-length-value items into tag, summary, VSWR and message
 * callbacks. Text replies (02 01 "0000" header, ';' 0x03 tail) go to parseOneCmdItem, which queues
 * UfcCmdItem fields. genUFCRequest builds outgoing text requests, and waitForResponse drains the
 * queue until a matching reply arrives; the ring buffer, scratch frame and queue are per-instance
 * state.
 */
package aidc.uhf.pda.args_comm.proto_parser;

import aidc.uhf.pda.args_comm.BleResultFormatter;
import aidc.uhf.pda.args_comm.NLApisModule;
import aidc.uhf.pda.args_comm.NLInvTagT;
import aidc.uhf.pda.args_comm.NLUfcSummaryT;
import aidc.uhf.pda.args_comm.NLUrmExtGpiEventT;
import aidc.uhf.pda.args_comm.NLVswrResultT;
import aidc.uhf.pda.args_comm.pub_utils.CircleBuffer;
import aidc.uhf.pda.args_comm.pub_utils.LogSdk;
import aidc.uhf.pda.args_comm.pub_utils.PubUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UfcParser {
    public static final int MAX_RES_ITEM = 1024;
    /**
     * Size of the scratch frame and of generated requests; it also caps how far a text reply is
     * searched for its tail, and a binary frame whose total size would exceed it is treated as
     * corrupt.
     */
    public static final int MAX_LEN_UFC_REQ = 2048;
    /**
     * Status byte that may close a reply field; this ack, NAK (0x15) and ENQ (0x05) are stripped
     * from the value, while any other final byte stays part of it.
     */
    public static final byte NLUNIFORM_RES_ACK = 0x06;

    public static final byte NLUNIFORM_RES_NAK = 0x15;
    public static final byte NLUNIFORM_RES_ENQ = 0x05;

    /**
     * Storage prefix bytes '#' and '@': genUFCRequest inserts '#' when a request starts with
     * neither, and waitForResponse skips either before reading the command tag.
     */
    static final byte NLUNIFORM_STORE_TEMP = 0x23;
    static final byte NLUNIFORM_STORE_SAVE = 0x40;
    /**
     * Bytes that must be buffered before a parse attempt, and the window peeked to test both
     * headers.
     */
    static final int MIN_LEN_UFC_RES = 9;
    static final byte NLUNIFORM_DATA_QRY_CUR = 0x2A;
    static final byte NLUNIFORM_DATA_QRY_DEF = 0x26;
    static final byte NLUNIFORM_DATA_QRY_RANGE = 0x5E;

    /**
     * Per-pass outcome of the two frame checks in parseRecvedBuffer: NO_READY stops parsing until
     * more bytes arrive, ERROR skips the header, OK means the frame was consumed.
     */
    public enum FrameStatus {
        FS_NOTHING,
        FS_DATA_NO_READY,
        FS_DATA_ERROR,
        FS_DATA_OK,
        FS_CMD_NO_READY,
        FS_CMD_ERROR,
        FS_CMD_OK
    }

    static final byte[] UFC_HEADER = {0x7E, 0x01, '0', '0', '0', '0'};
    static final byte[] UFR_TAIL = {';', 0x03};
    static final byte[] UFR_HEADER = {0x02, 0x01, '0', '0', '0', '0'};
    static final byte[] UFC_DATA_HDR = {(byte) 0xAA, (byte) 0x55, (byte) 0xBB, (byte) 0xCC};
    private static final String TAG = "UFC-SDK";
    /**
     * FIFO of parsed reply fields, filled by parseOneCmdItem and drained from the front by
     * getUfcResponse and waitForResponse.
     */
    List<UfcCmdItem> cmdList = new ArrayList<>();
    List<byte[]> dataList = new ArrayList<>();
    CircleBuffer mBufRecved = null;
    /**
     * Scratch array reused by every parse pass and handed to the parse helpers; each peek
     * overwrites it.
     */
    byte[] frame = new byte[MAX_LEN_UFC_REQ];
    int frame_len = 0;

    public UfcParser(String name, int buffer_size) {
        mBufRecved = new CircleBuffer(BleResultFormatter.withSuffix(name, "_circleBuf"), buffer_size);
    }

    /**
     * XOR of len bytes starting at offset, used as the binary frame check byte; for example 0x01,
     * 0x02 and 0x04 give 0x07, and len 0 gives 0x00.
     */
    public static byte getXor(byte[] array, int offset, int len) {
        byte xor = 0x00;
        for (int i = 0; i < len; i++) {
            xor = (byte) (xor ^ array[offset + i]);
        }
        return xor;
    }

    /**
     * buffer[offset] is the storage byte and buffer[count] the ';' before 0x03, so strframe holds
     * everything after the storage byte up to and including that ';'. Items are split on ';' and
     * start with a 3-character command tag; fields inside an item are split on ',' and each is a
     * 3-character sub tag, a value and an optional status byte. For example "#URFIST1" followed by
     * 0x06 and ';' yields cmd_tag URF, sub_tag IST, value "1", ack 0x06 and val_len 1.
     */
    private void parseOneCmdItem(NLApisModule pIApi, byte[] buffer, int offset, int count) {
        int tag_ack_len = 3;
        if (count >= offset && buffer != null && buffer.length >= count) {
            LogSdk.w(TAG, "UFC-frame. [" + new String(buffer, offset, count - offset, StandardCharsets.UTF_8) + "]");
            // String.valueOf on a byte gives its decimal value, so a '#' storage byte is stored as
            // "35".
            String storage = String.valueOf(buffer[offset]);
            String strframe = new String(buffer, offset + 1, count - offset, StandardCharsets.UTF_8);
            if (strframe.length() <= tag_ack_len + tag_ack_len) {
                LogSdk.e(TAG, "invalid UFC-frame. [" + strframe + "]");
                return;
            }
            // split drops trailing empty strings, so the closing ';' adds no empty item.
            String[] ufc_items = strframe.split(";");
            for (int i = 0; i < ufc_items.length; i++) {
                // An item needs the 3-character command tag plus at least one 4-character field,
                // so seven characters is the shortest usable item.
                if (ufc_items[i] == null || ufc_items[i].length() < (tag_ack_len + tag_ack_len + 1)) {
                    LogSdk.e(TAG, "invalid UFC-Items. [" + ufc_items[i] + "]");
                    continue;
                }
                String cmd_string = ufc_items[i].substring(0, tag_ack_len);
                String ufc_item_string_res = ufc_items[i].substring(tag_ack_len);
                String[] ufc_list_string_res = ufc_item_string_res.split(",");
                for (int j = 0; j < ufc_list_string_res.length; j++) {
                    if (ufc_list_string_res[j] == null || ufc_list_string_res[j].length() < (tag_ack_len + 1)) {
                        LogSdk.e(TAG, "invalid UFC-Items-cmds. [" + ufc_list_string_res[j] + "]");
                        continue;
                    }
                    UfcCmdItem item = new UfcCmdItem();
                    item.storage = storage;
                    // Records whether the field opened its item (';') or followed a comma.
                    item.sep_char = j == 0 ? ";" : ",";
                    item.cmd_tag = cmd_string;
                    item.sub_tag = ufc_list_string_res[j].substring(0, tag_ack_len);
                    item.ack = ufc_list_string_res[j].substring(ufc_list_string_res[j].length() - 1);
                    byte ack_byte = item.ack.getBytes()[0];
                    int ack_size = 0;
                    // Only the three status codes count as an ack; otherwise the last character
                    // stays in the value and ack becomes empty.
                    if (ack_byte == NLUNIFORM_RES_ACK || ack_byte == NLUNIFORM_RES_NAK || ack_byte == NLUNIFORM_RES_ENQ) {
                        ack_size = 1;
                    } else {
                        item.ack = "";
                    }
                    item.val_len = ufc_list_string_res[j].length() - tag_ack_len - ack_size;
                    item.value = ufc_list_string_res[j].substring(tag_ack_len, ufc_list_string_res[j].length() - ack_size);
                    // Fields claimed by isBleReport are neither dispatched here nor queued.
                    if (pIApi.isBleReport(item)) continue;

                    // Inventory state change: an acknowledged value starting with 1 sends event
                    // 121, one starting with 0 sends event 113 with code 0.
                    if (item.cmd_tag.equals("URF") && item.sub_tag.equals("IST")) {
                        if (ack_byte == NLUNIFORM_RES_ACK) {
                            if (item.value.startsWith("1")) {
                                pIApi.onAsyncObject(121, null);
                            } else if (item.value.startsWith("0")) {
                                pIApi.onAsyncObject(113, (short) 0);
                            }
                        }
                    } else if (item.cmd_tag.equals("URF") && (item.sub_tag.equals("GIA") || item.sub_tag.equals("GIB"))) {
                        // GPI level change, sent regardless of the ack byte, with input index 0
                        // for GIA and 1 for GIB, and level 1 only when the value starts with 1.
                        NLUrmExtGpiEventT evt = new NLUrmExtGpiEventT();
                        evt.gpi_idx = (byte) (item.sub_tag.equals("GIA") ? 0 : 1);
                        evt.gpi_lvl = (byte) (item.value.startsWith("1") ? 1 : 0);
                        pIApi.onAsyncObject(116, evt);
                    }
                    // Every field not taken by isBleReport is queued, including those that also
                    // raised an event above.
                    this.cmdList.add(item);
                }
            }
        }
    }

    /**
     * Consumes as many complete frames as the buffer holds. Each pass first tries a binary frame
     * at the read position, then a text reply; if nothing was consumed the read position advances
     * one byte, which resynchronises after stray bytes. The loop ends when fewer than nine bytes
     * remain or a frame at the read position is still incomplete.
     */
    private void parseRecvedBuffer(NLApisModule pIApi) {
        while (mBufRecved.getLenAvailable() >= MIN_LEN_UFC_RES) {
            FrameStatus status = FrameStatus.FS_NOTHING;
            FrameStatus data_status = FrameStatus.FS_NOTHING;
            mBufRecved.peek(frame, 0, MIN_LEN_UFC_RES);
            if (frame[0] == UFC_DATA_HDR[0] && NLApisModule.arrayCompare(frame, 0, UFC_DATA_HDR, 0, UFC_DATA_HDR.length)) {
                int offset = UFC_DATA_HDR.length;
                // Big-endian 16-bit payload length; a high byte of 0x80 or more makes the short
                // negative, which is rejected below. For len 10, item_len is 4+2+10 = 16 and the
                // XOR byte sits at index 16, so 17 bytes must be buffered.
                short len = (short) (frame[offset] << 8 & 0xff00);
                len += (short) (frame[offset + 1] & 0x00ff);
                int item_len = UFC_DATA_HDR.length + 2 + len;
                if (len < 0 || item_len + 1 > frame.length) {
                    data_status = FrameStatus.FS_DATA_ERROR;
                } else if (mBufRecved.getLenAvailable() < item_len + 1) {
                    data_status = FrameStatus.FS_DATA_NO_READY;
                } else {
                    mBufRecved.peek(frame, 0, item_len + 1);
                    // The check byte covers header, length and payload.
                    byte crc = getXor(frame, 0, item_len);
                    if (crc != frame[item_len]) {
                        data_status = FrameStatus.FS_DATA_ERROR;
                    } else {
                        data_status = FrameStatus.FS_DATA_OK;
                        // Only a verified frame is removed from the buffer; in every other case it
                        // was just peeked.
                        mBufRecved.read(frame, 0, item_len + 1);
                        procAsyncReportData(pIApi, frame, item_len + 1);
                    }
                }
            }

            if (data_status == FrameStatus.FS_DATA_NO_READY) {
                break;
            } else if (data_status == FrameStatus.FS_DATA_ERROR) {
                // A bad length or check byte discards only the four header bytes, and if no text
                // reply follows, the final step skips one more, so scanning resumes inside the
                // rejected frame.
                mBufRecved.incReadPos(UFC_DATA_HDR.length);
            }

            // Re-peeks because the binary step may have moved the read position and overwritten
            // frame.
            mBufRecved.peek(frame, 0, MIN_LEN_UFC_RES);
            if (frame[0] == UFR_HEADER[0] && NLApisModule.arrayCompare(frame, 0, UFR_HEADER, 0, UFR_HEADER.length)) {
                int reccnt = mBufRecved.getLenAvailable();
                if (reccnt > MAX_LEN_UFC_REQ) {
                    reccnt = MAX_LEN_UFC_REQ;
                }
                mBufRecved.peek(frame, 0, reccnt);
                // The search starts after the header and stops one byte early so the two-byte tail
                // compare stays inside reccnt.
                for (int i = UFR_HEADER.length; i < reccnt - 1; i++) {
                    if (NLApisModule.arrayCompare(frame, i, UFR_TAIL, 0, UFR_TAIL.length)) {
                        status = FrameStatus.FS_CMD_OK;
                        // Consumes the reply through its 0x03 and passes the storage byte's index
                        // and the ';' index as bounds.
                        mBufRecved.read(this.frame, 0, i + UFR_TAIL.length);
                        parseOneCmdItem(pIApi, this.frame, UFR_HEADER.length, i);
                        break;
                    }
                }

                if (status != FrameStatus.FS_CMD_OK) {
                    // If a full 2048 bytes held no tail the reply can never complete here, so its
                    // header is skipped; with fewer bytes the tail may still arrive.
                    if (reccnt == MAX_LEN_UFC_REQ) {
                        status = FrameStatus.FS_CMD_ERROR;
                    } else {
                        status = FrameStatus.FS_CMD_NO_READY;
                    }
                }
            }

            // Nothing was consumed at the read position, so advance one byte and rescan.
            if (status == FrameStatus.FS_NOTHING && data_status != FrameStatus.FS_DATA_OK) {
                mBufRecved.incReadPos(1);
            } else if (status == FrameStatus.FS_CMD_NO_READY) {
                break;
            } else if (status == FrameStatus.FS_CMD_ERROR) {
                mBufRecved.incReadPos(UFR_HEADER.length);
            }
        }
    }

    /**
     * data holds the whole frame, 4 header bytes + 2 length bytes + len payload bytes + 1 XOR
     * byte, so len must equal count - 7 and the payload ends at index len + 5. Each item is a type
     * byte, a length byte and that many value bytes; fields accumulate in one tag record and one
     * summary that are reported after the loop.
     */
    private void procAsyncReportData(NLApisModule pIApi, byte[] data, int count) {
        int offset = 4;
        short len = NLApisModule.bytes2ShortBE(data, offset);
        // items start after the length field and one further header byte
        offset += 3;
        if (len != count - 7) {
            LogSdk.e(TAG, "invalid UFC-AsyncData. len=" + (int) len + " pkgLength=" + count);
            return;
        }

        NLInvTagT inv_ext_item = new NLInvTagT();
        NLUfcSummaryT summary = new NLUfcSummaryT();
        while (offset < len + 6) {
            byte ext_type = data[offset];
            offset += 1;
            byte ext_len = data[offset];
            offset += 1;
            int ext_len_val = ext_len;
            // A length byte of 0x80 or more reads as negative; that, or a value reaching the XOR
            // byte, ends decoding with nothing reported for the frame, including fields already
            // read.
            if (ext_len_val < 0 || offset + ext_len_val > count - 1) {
                LogSdk.e(TAG, "invalid UFC-AsyncData item. type=" + (int) ext_type + " len=" + ext_len_val + " pkgLength=" + count);
                return;
            }
            switch (ext_type) {
                case -18: // 0xEE: error code
                    pIApi.onAsyncObject(113, NLApisModule.bytes2ShortBE(data, offset));
                    break;
                case 4: // EPC
                    // An EPC longer than the record's array is ignored; otherwise mReadCnt = 1
                    // marks that a tag was seen, and it overwrites a read-count item placed
                    // earlier in the frame.
                    if (ext_len_val > inv_ext_item.mEpcInfo.epc.length) break;
                    inv_ext_item.mReadCnt = 1;
                    inv_ext_item.mEpcInfo.epcLength = ext_len;
                    System.arraycopy(data, offset, inv_ext_item.mEpcInfo.epc, 0, ext_len);
                    break;
                case 8: // PC
                    inv_ext_item.mEpcInfo.pc[0] = data[offset];
                    inv_ext_item.mEpcInfo.pc[1] = data[offset + 1];
                    break;
                case 10: // antenna index
                    inv_ext_item.mEpcInfo.antenna = data[offset];
                    break;
                case 9: // RSSI
                    inv_ext_item.mEpcInfo.rssi = data[offset];
                    break;
                case 7: // CRC
                    inv_ext_item.mCrcValid = true;
                    inv_ext_item.mCrcInfo.storedCrc = NLApisModule.bytes2ShortBE(data, offset);
                    break;
                case 13: // RF phase
                    inv_ext_item.mEpcInfo.rfPhaseBegin = (short) data[offset];
                    inv_ext_item.mEpcInfo.rfPhaseEnd = (short) data[offset + 1];
                    break;
                case 11: // frequency
                    inv_ext_item.mEpcInfo.freq = NLApisModule.bytes4IntBE(data, offset);
                    break;
                case 12: // timestamp
                    inv_ext_item.mEpcInfo.timestamp = NLApisModule.bytes4IntBE(data, offset);
                    break;
                case 5: // TID
                    if (ext_len_val > inv_ext_item.mTidInfo.tid.length) break;
                    inv_ext_item.mTidValid = true;
                    inv_ext_item.mTidInfo.tidLength = ext_len;
                    System.arraycopy(data, offset, inv_ext_item.mTidInfo.tid, 0, ext_len);
                    break;
                case 29: // inventory span in ms
                    summary.invSpanMs = NLApisModule.bytes4IntBE(data, offset);
                    break;
                case 6: // XPC
                    inv_ext_item.mXpcValid = true;
                    inv_ext_item.mXpcInfo.xpcW1 = NLApisModule.bytes2ShortBE(data, offset);
                    inv_ext_item.mXpcInfo.xpcW2 = NLApisModule.bytes2ShortBE(data, offset + 2);
                    break;
                case 14: // read count
                    inv_ext_item.mReadCnt = data[offset];
                    break;
                case 33: // Gen2 Q
                    inv_ext_item.mEpcInfo.q = data[offset];
                    break;
                case 32: // inventory target
                    inv_ext_item.mEpcInfo.target = data[offset];
                    break;
                case 16: // current temperature
                    summary.temperature = NLApisModule.bytes2ShortBE(data, offset);
                    break;
                case 34: // antenna VSWR
                {
                    // The value holds frequency at bytes 0-3, transmit power in centi-dBm at 4-5,
                    // the ADC reading at 14-15 and the antenna at 16, so at least 17 bytes are
                    // required.
                    if (ext_len_val < 17) break;
                    NLVswrResultT item = new NLVswrResultT();
                    item.frequencyKhz = NLApisModule.bytes4IntBE(data, offset);
                    item.txPowerCdbm = NLApisModule.bytes2ShortBE(data, offset + 4);
                    item.antenna = data[offset + 16];
                    short vswr_adc = NLApisModule.bytes2ShortBE(data, offset + 14);
                    // With frequency 0 no conversion is done and swr is left unset before the item
                    // is reported.
                    if (item.frequencyKhz != 0) {
                        // convert ADC-VALUE
                        item.swr = UrmSWRConvert.nl_urm_trans_swr_urmxxx(vswr_adc, item.txPowerCdbm);
                    }
                    pIApi.onAsyncObject(117, item);
                }
                break;
                case 35: // printf-style message from the module
                {
                    byte level = data[offset];
                    // Value layout is a level byte, a 2-byte little-endian message length and the
                    // message, decoded with the platform charset; a negative length or one running
                    // past the item drops it. The number appended after the level tag is the frame
                    // payload length len, not the message length.
                    if (ext_len_val < 3) break;
                    short lenMsg = NLApisModule.bytes2ShortLE(data, offset + 1);
                    if (lenMsg < 0 || 3 + lenMsg > ext_len_val) break;
                    String msg = new String(data, offset + 3, lenMsg);
                    // Levels 0 to 4 map to bracketed names; any other level gives plain "Debug".
                    String sLevel = level == 0 ? "[Info]" : level == 1 ? "[Debug]" : level == 2 ? "[Warn]" : level == 3 ? "[Error]" : level == 4 ? "[Fatal]" : "Debug";
                    pIApi.onAsyncObject(111, BleResultFormatter.tagged(sLevel, "@").append(String.valueOf((int) len)).append("[").append(msg).append("]").toString());
                }
                break;
                default:
                    // 0xF0..0xF9: transparent replies 0..9
                    if (ext_type >= -16 && ext_type <= -7
                            && ext_len_val <= inv_ext_item.mTransReply[ext_type + 16].data.length) {
                        // The type range is checked before mTransReply is indexed, keeping the
                        // index within 0..9. For type 0xF2 (-14) the index is 2 and mCntReply
                        // rises to at least 3, one past the highest slot filled.
                        int reply_idx = ext_type + 16;
                        byte reply_cnt = (byte) (reply_idx + 1);
                        if (reply_cnt > inv_ext_item.mCntReply) {
                            inv_ext_item.mCntReply = reply_cnt;
                        }
                        inv_ext_item.mTransReply[reply_idx].orderEnabled = (byte) 0xFF;
                        inv_ext_item.mTransReply[reply_idx].len = ext_len;
                        System.arraycopy(data, offset, inv_ext_item.mTransReply[reply_idx].data, 0, ext_len);
                    }
                    break;
            }
            offset += ext_len_val;
        }
        // This runs once after all items, so a tag or span is reported once per frame.
        if (inv_ext_item.mReadCnt > 0) {
            pIApi.onAsyncObject(112, inv_ext_item);
        }

        // A summary is sent only when a positive span arrived, so a temperature item alone is not
        // reported.
        if (summary.invSpanMs > 0) {
            pIApi.onAsyncObject(114, summary);
        }
    }

    /**
     * Stores received bytes and parses every complete frame, so callbacks fire during this call.
     * If write returns anything but count, that value is returned and nothing is parsed; bytes
     * already buffered wait for the next call.
     */
    public int appendRaw(NLApisModule pIApi, byte[] data, int offset, int count) {
        int ret = mBufRecved.write(data, offset, count);
        if (ret != count) {
            return ret;
        }
        parseRecvedBuffer(pIApi);
        return ret;
    }

    /**
     * Builds a text request: header 7E 01 "0000", a '#' storage byte unless the command starts
     * with '#' or '@', the command bytes in the platform charset, then ';' and 0x03, without
     * doubling a ';' the command already ends with. For example "URFIST" becomes 7E 01
     * "0000#URFIST;" 03. An empty command throws on bytes[0], and one too long for the 2048-byte
     * req throws on copy.
     */
    public byte[] genUFCRequest(String command) {
        byte[] req = new byte[MAX_LEN_UFC_REQ];
        System.arraycopy(UFC_HEADER, 0, req, 0, UFC_HEADER.length);
        int offset = UFC_HEADER.length;
        byte[] bytes = command.getBytes();
        if (NLUNIFORM_STORE_SAVE != bytes[0] && NLUNIFORM_STORE_TEMP != bytes[0]) {
            req[offset] = NLUNIFORM_STORE_TEMP;
            offset += 1;
        }
        System.arraycopy(bytes, 0, req, offset, bytes.length);
        offset += bytes.length;
        if (bytes[bytes.length - 1] == UFR_TAIL[0]) {
            req[offset] = UFR_TAIL[1];
            offset += 1;
        } else {
            req[offset] = UFR_TAIL[0];
            offset += 1;
            req[offset] = UFR_TAIL[1];
            offset += 1;
        }
        return Arrays.copyOfRange(req, 0, offset);
    }

    /**
     * Removes and returns the oldest entry of dataList, or null when it is empty.
     */
    public byte[] getUfcAsyncData() {
        if (dataList.size() == 0) {
            return null;
        }
        return dataList.remove(0);
    }

    public UfcCmdItem getUfcResponse() {
        if (cmdList.size() == 0) {
            return null;
        }
        return cmdList.remove(0);
    }

    /**
     * Drops buffered bytes and all queued replies and data blocks.
     */
    public void reset() {
        mBufRecved.reset();
        cmdList.clear();
        dataList.clear();
    }

    /**
     * Polls the reply queue until a field with the request's command and sub tag appears, or
     * returns null once timeout ticks pass. Tags are read after an optional storage character, so
     * "#URFIST" gives URF and IST, and the request needs six characters after that prefix.
     * Non-matching replies are removed and discarded. Replies reach the queue through appendRaw,
     * so bytes must be fed in during the wait; the loop sleeps 10 ticks only when the queue is
     * empty.
     */
    public UfcCmdItem waitForResponse(String request, int timeout) {
        byte[] bytes = request.getBytes();
        int pos = 0;
        if (NLUNIFORM_STORE_SAVE == bytes[0] || NLUNIFORM_STORE_TEMP == bytes[0]) {
            pos++;
        }
        int tag_ack_len = 3;
        String cmd_string = request.substring(pos, pos + tag_ack_len);
        String ufc_item_string_res = request.substring(pos + tag_ack_len, pos + tag_ack_len + tag_ack_len);
        long tick_s = PubUtils.getSysTick();
        do {
            UfcCmdItem item = getUfcResponse();
            if (item != null) {
                if (item.cmd_tag.equals(cmd_string) && item.sub_tag.equals(ufc_item_string_res)) {
                    return item;
                }
            } else {
                PubUtils.delayTicks(10);
            }
            if (PubUtils.getSpanTicks(tick_s) >= timeout) break;
        } while (true);
        return null;
    }
}
