/*
 * Sends hex commands with a trailing XOR checksum and parses the module's framed replies into text
 * results for tag operations such as inventory, read, write, lock, kill and erase, and for module
 * settings. Incoming bytes go through RecieveInputStreamData, a two-state parser. It waits for a
 * 0xBD start byte, collects a frame whose total size is its byte 3 plus 5, and checks the XOR of
 * all bytes but the last against that last byte. Each good frame is handled according to the
 * reader's mode field, and results go out through the static listener, rfidListener and
 * readListener fields. The parser keeps its progress in parseState, frameBuffer, buffer and
 * eraseBuffer on the reader instance, so the mode and these buffers must be set up before the
 * replies to a command arrive.
 */
package rfid;

import android.os.SystemClock;
import android.serialport.SerialPort;
import android.util.Log;

import aidc.uhf.pda.args_comm.BleResultFormatter;

import callback.CommandCallback;
import callback.ReadCallback;
import callback.RfidCallback;

import codec.ByteUtils;

import util.StringHelper;
import util.YmodemProtocol;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Its own callback and rfid_Callback bodies are empty, so parsed results reach callers only
 * through the static listener fields, and a reader assigned as its own listener just discards
 * them.
 */
public final class RfidSerialReader implements CommandCallback, RfidCallback {
    /**
     * Static, so every reader instance reports to the same listener. NORMAL_MODE, lock/kill, write
     * and erase results are all sent here, and several branches call it directly, so it must be
     * set before those replies arrive.
     */
    public static CommandCallback listener;
    /**
     * Receives inventory results: one "tid = null,EPC,PC,RSSI" string per tag report, an end
     * message on status 0x12, or a failure message.
     */
    public static RfidCallback rfidListener;
    /**
     * Receives READ_MODE results, which on success are the read data as hex text with the spaces
     * removed.
     */
    public static ReadCallback readListener;
    public SerialPort serialPort;
    public FileOutputStream outputStream;
    public FileInputStream inputStream;
    public FrameDecoder decoder;
    public String label;
    public int counter;
    public boolean active;
    /**
     * Selects how RecieveInputStreamData interprets each verified frame; holds one of the *_MODE
     * constants, and the int default 0 means NORMAL_MODE. It is read per frame, so it should be
     * switched before sending the command whose replies it has to handle.
     */
    public int mode;
    public ArrayList tagList;
    public ArrayList pendingTags;
    /**
     * Read when a 0x6B reply arrives to choose between the select and deselect success messages; a
     * failed 0x6B reply inverts it.
     */
    public boolean labelSelected;
    /**
     * Parser state, IDLE or RECEIVING. A new reader starts at the int default 0, which matches
     * neither, so RecieveInputStreamData ignores every byte until this is set to IDLE.
     */
    public int parseState;
    /**
     * Bytes of the frame being collected, boxed as Byte; it must be a non-null list before the
     * first call to RecieveInputStreamData.
     */
    public ArrayList frameBuffer;
    /**
     * Caches every verified frame received in ERASE_MODE until the end frame arrives; it must be
     * allocated before erase replies come in, and its length caps how many reply bytes a single
     * erase can cache.
     */
    public byte[] eraseBuffer;
    /**
     * Next free index in eraseBuffer, which is also the number of cached bytes.
     */
    public int eraseOffset;
    /**
     * Size and start offset of the cached erase reply currently being split out of eraseBuffer.
     */
    public int frameLength;
    public int frameOffset;
    /**
     * NORMAL_MODE reply buffer, 10240 bytes once reset() has run; bufferLength counts how many of
     * its bytes are filled.
     */
    public byte[] buffer;
    public int bufferLength;
    public boolean flag;
    public YmodemProtocol handler;

    private static final int IDLE = 1;
    private static final int RECEIVING = 2;

    private static final int NORMAL_MODE = 0;        // 普通命令应答
    private static final int INVENTORY_MODE = 1;     // 盘点
    private static final int LOCK_KILL_MODE = 2;     // 锁定解锁/灭活
    private static final int WRITE_MODE = 3;         // 写标签
    private static final int READ_MODE = 4;          // 读标签
    private static final int ERASE_MODE = 5;         // 擦除标签

    private static final String TAG = "ContentValues";

    /**
     * Allocates a fresh reply buffer, empties it and returns to NORMAL_MODE, leaving parseState,
     * frameBuffer and the erase state as they are. The buffer field starts null, so NORMAL_MODE
     * replies need this, or another assignment of buffer, before they arrive.
     */
    public final void reset() {
        buffer = new byte[10240];
        bufferLength = 0;
        mode = NORMAL_MODE;
    }

    @Override
    public final void callback(boolean isSuccess, String data) {
    }

    @Override
    public final void rfid_Callback(boolean isSuccess, String data) {
    }

    /**
     * 缓存管理及状态机处理
     *
     * @param reader
     * @param data
     */
    public static void RecieveInputStreamData(RfidSerialReader reader, byte[] data) {
        // Local alias only; frameBuffer and parseState live on the reader between calls, so a
        // frame split across two reads of the stream is completed on the next call.
        ArrayList frameBuffer = reader.frameBuffer;

        // Bytes are handled one at a time, so a single call can complete several frames, each
        // fully handled before the next byte is examined.
        for (int i = 0; i < data.length; i++) {
            // In IDLE every byte before a 0xBD is dropped; a 0xBD clears the collector and starts
            // a new frame.
            if (reader.parseState == IDLE) {
                if (data[i] == (byte) 0xbd) {
                    frameBuffer.clear();
                    frameBuffer.add(data[i]);
                    reader.parseState = RECEIVING;
                }
            } else if (reader.parseState == RECEIVING) {
                frameBuffer.add(data[i]);
                // Once byte 3 has arrived the total size is known: the start byte, bytes 1 and 2,
                // the length byte, len bytes of body, then one checksum byte, giving len + 5.
                if (frameBuffer.size() > 3) {
                    int len = ((Byte) frameBuffer.get(3)) & 0xFF;
                    // A zero length is rejected outright, so every frame that completes is at
                    // least 6 bytes long; the erase handling below relies on this when it looks 6
                    // bytes back.
                    if (len == 0) {
                        frameBuffer.clear();
                        reader.parseState = IDLE;
                    }
                    // Example: for BD 00 45 01 12 EB the length byte is 1, so the frame is
                    // complete at 1 + 5 = 6 bytes.
                    if (frameBuffer.size() == len + 5) {
                        byte[] currentMsg = new byte[frameBuffer.size()];
                        for (int j = 0; j < frameBuffer.size(); j++) {
                            currentMsg[j] = (Byte) frameBuffer.get(j);
                        }

                        // 校验：除最后一字节外逐字节异或
                        byte[] tempByte = new byte[currentMsg.length - 1];
                        System.arraycopy(currentMsg, 0, tempByte, 0, tempByte.length);

                        // The XOR runs over every byte but the last; for BD 00 45 01 12 it goes
                        // BD, BD, F8, F9, EB, which matches the final byte EB.
                        byte lrc = tempByte[0];
                        for (int j = 1; j < tempByte.length; j++) {
                            lrc ^= tempByte[j];
                        }

                        // On a match the collector is reset before the frame is handled, so a 0xBD
                        // later in the same chunk starts a new frame even when handling ends early
                        // through continue.
                        if (lrc == currentMsg[tempByte.length]) {
                            frameBuffer.clear();
                            reader.parseState = IDLE;

                            // Command replies in NORMAL_MODE are copied into buffer first and
                            // decoded from there.
                            if (reader.mode == NORMAL_MODE) {
                                // 拼接到应答缓冲区
                                if (reader.bufferLength < 0 || reader.bufferLength + currentMsg.length > reader.buffer.length) {
                                    // Writing restarts at index 0 when the frame would run past
                                    // the end of buffer or bufferLength is negative, which drops
                                    // whatever was buffered instead of overflowing the array.
                                    reader.bufferLength = 0;
                                }
                                System.arraycopy(currentMsg, 0, reader.buffer, reader.bufferLength, currentMsg.length);
                                reader.bufferLength += currentMsg.length;

                                // The reply is decoded only when the filled length equals the
                                // length announced by the frame at the start of buffer; after
                                // reset a 7-byte frame with byte 3 = 2 gives 7 == 2 + 5 and is
                                // decoded. bufferLength is not cleared after decoding, so
                                // following frames add to it until the wrap to zero above or
                                // another reset.
                                if (reader.bufferLength == (reader.buffer[3] & 0xFF) + 5) {
                                    currentMsg = new byte[reader.bufferLength];
                                    System.arraycopy(reader.buffer, 0, currentMsg, 0, currentMsg.length);

                                    // Byte 2 is the command code the reply answers and byte 4 its
                                    // status, 0x00 meaning success; codes above 0x7F are written
                                    // as (byte) casts because Java bytes are signed.
                                    switch (currentMsg[2]) {
                                        case 0x03:
                                            if (currentMsg[4] == 0x00) {
                                                if (listener != null) {
                                                    listener.callback(true, "重启成功");
                                                }
                                            } else {
                                                if (listener != null) {
                                                    // Failure texts append RFIDModuleStatus of the
                                                    // status byte to a short prefix naming the
                                                    // operation.
                                                    listener.callback(false, "重启" + RFIDModuleStatus(currentMsg[4]));
                                                }
                                            }
                                            break;
                                        case 0x04:
                                            if (currentMsg[4] == 0x00) {
                                                if (listener != null) {
                                                    listener.callback(true, " 设置天线功率成功");
                                                }
                                            } else if (listener != null) {
                                                listener.callback(false, "设置天线" + RFIDModuleStatus(currentMsg[4]));
                                            }
                                            break;
                                        case 0x05:
                                            if (currentMsg[4] == 0x00) {
                                                if (listener != null) {
                                                    // Byte 5 is concatenated as a signed byte, so a
                                                    // value above 127 would print as negative.
                                                    listener.callback(true, "功率为:" + currentMsg[5]);
                                                }
                                            } else if (listener != null) {
                                                listener.callback(false, "获取天线功率" + RFIDModuleStatus(currentMsg[4]));
                                            }
                                            break;
                                        case 0x06:
                                            if (currentMsg[4] == 0x00) {
                                                if (listener != null) {
                                                    listener.callback(true, " 设置射频工作频率成功");
                                                }
                                            } else if (listener != null) {
                                                listener.callback(false, "设置射频工作频率" + RFIDModuleStatus(currentMsg[4]));
                                            }
                                            break;
                                        case 0x07:
                                            if (currentMsg[4] == 0x00) {
                                                if (listener != null) {
                                                    // Only region bytes 0x00, 0x01, 0x04, 0x05 and 0x06
                                                    // produce a message; any other value sends no
                                                    // callback at all.
                                                    switch (currentMsg[5]) {
                                                        case 0x00:
                                                            listener.callback(true, "地域索引：CHINA-2");
                                                            break;
                                                        case 0x01:
                                                            listener.callback(true, "地域索引：FCC");
                                                            break;
                                                        case 0x04:
                                                            listener.callback(true, "地域索引：ETSI");
                                                            break;
                                                        case 0x05:
                                                            listener.callback(true, "地域索引：CHINA-1");
                                                            break;
                                                        case 0x06:
                                                            listener.callback(true, "地域索引：自定义");
                                                            break;
                                                    }
                                                }
                                            } else if (listener != null) {
                                                listener.callback(false, "读取射频工作频率" + RFIDModuleStatus(currentMsg[4]));
                                            }
                                            break;
                                        case 0x09:
                                        case 0x08:
                                            if (currentMsg[4] == 0x00) {
                                                if (listener != null) {
                                                    listener.callback(true, " 天线操作成功");
                                                }
                                            } else if (listener != null) {
                                                listener.callback(false, "天线操作" + RFIDModuleStatus(currentMsg[4]));
                                            }
                                            break;
                                        case 0x0E:
                                            if (currentMsg[4] == 0x00) {
                                                if (listener != null) {
                                                    listener.callback(true, "保存参数成功");
                                                }
                                            } else if (listener != null) {
                                                listener.callback(false, "保存参数" + RFIDModuleStatus(currentMsg[4]));
                                            }
                                            break;
                                        case 0x0F:
                                            if (currentMsg[4] == 0x00) {
                                                if (listener != null) {
                                                    listener.callback(true, "恢复出厂设置成功");
                                                }
                                            } else if (listener != null) {
                                                listener.callback(false, "恢复出厂设置" + RFIDModuleStatus(currentMsg[4]));
                                            }
                                            break;
                                        case 0x10:
                                            if (currentMsg[4] == 0x00) {
                                                listener.callback(true, "盘点占空比设置成功");
                                            } else {
                                                listener.callback(false, "设置盘点占空比" + RFIDModuleStatus(currentMsg[4]));
                                            }
                                            break;
                                        case 0x11:
                                            if (currentMsg[4] == 0x00) {
                                                // Bytes 5 to 9 are read, so a reply shorter than 10
                                                // bytes is skipped without a callback.
                                                if (currentMsg.length < 10) {
                                                    break;
                                                }
                                                // Bytes 6 to 9 form a big-endian 32-bit delay; for
                                                // example 00 00 01 F4 gives 500 ms.
                                                int time = (currentMsg[6] & 0xff) << 24 | (currentMsg[7] & 0xff) << 16 | (currentMsg[8] & 0xff) << 8 | (currentMsg[9] & 0xff);

                                                if (listener != null) {
                                                    listener.callback(true, "盘点轮空间隔次数:" + currentMsg[5] + "\r\n盘点轮空延时:" + time + "ms");
                                                }
                                            } else if (listener != null) {
                                                listener.callback(false, "获取盘点占空比" + RFIDModuleStatus(currentMsg[4]));
                                            }
                                            break;
                                        case 0x12:
                                            if (listener != null) {
                                                String firmware;
                                                switch (currentMsg[4]) {
                                                    case 0:
                                                        firmware = "固件升级成功";
                                                        break;
                                                    case 1:
                                                        firmware = "固件太大";
                                                        break;
                                                    case 2:
                                                        firmware = "固件写入错误";
                                                        break;
                                                    case 3:
                                                        firmware = "传输已取消";
                                                        break;
                                                    case 4:
                                                        firmware = "传输数据丢失";
                                                        break;
                                                    case 5:
                                                        firmware = "固件接收失败";
                                                        break;
                                                    default:
                                                        firmware = null;
                                                        break;
                                                }
                                                // Status 0 counts as success; a status outside 0 to
                                                // 5 leaves firmware null, which string concatenation
                                                // renders as the text "null".
                                                listener.callback(currentMsg[4] == 0, " 固件" + firmware);
                                            }
                                            break;
                                        // The decimal cases 19 and 20 are command codes 0x13 and
                                        // 0x14.
                                        case 19:
                                            if (currentMsg[4] == 0x00) {
                                                if (listener != null) {
                                                    listener.callback(true, " 温度设置成功");
                                                }
                                            } else if (listener != null) {
                                                listener.callback(false, "温度设置失败，模块不支持该值");
                                            }
                                            break;
                                        case 20:
                                            // A failed temperature read sends no callback.
                                            if (currentMsg[4] == 0x00) {
                                                if (listener != null) {
                                                    listener.callback(true, "获取温度:" + currentMsg[5]);
                                                }
                                            }
                                            break;
                                        case 0x1B:
                                            if (currentMsg[4] == 0x00) {
                                                // Commands 0x1B, 0x1D, 0x16 and 0xF9 report plain
                                                // success or failure text without passing the status
                                                // to RFIDModuleStatus.
                                                listener.callback(true, "频点设置成功");
                                            } else {
                                                listener.callback(false, "频点设置失败");
                                            }
                                            break;
                                        case 0x1C:
                                            if (currentMsg[4] == 0x00) {
                                                String freqList = "";
                                                // The len - 1 bytes after the status hold 4-byte
                                                // entries; with len 9 there are 2 entries, at
                                                // offsets 5 and 9, and a partial trailing entry is
                                                // ignored by the integer division.
                                                int totalFreqNum = ((currentMsg[3] & 0xFF) - 1) / 4;
                                                for (int j = 0; j < totalFreqNum; j++) {
                                                    byte[] temp = new byte[2];
                                                    byte[] temp2 = new byte[2];
                                                    // Each entry is two 2-byte values converted by
                                                    // ByteUtils.toInt and written one after the other
                                                    // without a separator; the entries are combined
                                                    // through BleResultFormatter.concat with a ","
                                                    // argument.
                                                    System.arraycopy(currentMsg, j * 4 + 5, temp, 0, temp.length);
                                                    System.arraycopy(currentMsg, j * 4 + 7, temp2, 0, temp2.length);
                                                    freqList = BleResultFormatter.concat(freqList,
                                                            String.valueOf(ByteUtils.toInt(temp, 2)) + String.valueOf(ByteUtils.toInt(temp2, 2)), ",");
                                                }
                                                listener.callback(true, freqList);
                                            } else {
                                                listener.callback(false, "频点获取失败");
                                            }
                                            break;
                                        case 0x1D:
                                            if (currentMsg[4] == 0x00) {
                                                listener.callback(true, "设置成功");
                                            } else {
                                                listener.callback(false, "设置失败");
                                            }
                                            break;
                                        case 0x17:
                                            if (currentMsg[4] == 0x00) {
                                                byte[] temp = new byte[2];
                                                byte[] temp2 = new byte[2];
                                                // Reads from reader.buffer, whose first bytes are
                                                // the same as currentMsg because currentMsg was
                                                // copied from its start.
                                                System.arraycopy(reader.buffer, 5, temp, 0, temp.length);
                                                System.arraycopy(reader.buffer, 7, temp2, 0, temp2.length);
                                                listener.callback(true, String.valueOf(ByteUtils.toInt(temp, 2)) + "," + String.valueOf(ByteUtils.toInt(temp2, 2)));
                                            } else {
                                                listener.callback(false, "占空比获取失败");
                                            }
                                            break;
                                        case 0x16:
                                            if (currentMsg[4] == 0x00) {
                                                listener.callback(true, "占空比设置成功");
                                            } else {
                                                listener.callback(false, "占空比设置失败");
                                            }
                                            break;
                                        case (byte) 0xFA:
                                            if (currentMsg[4] == 0x00) {
                                                if (currentMsg.length < 11) {
                                                    break;
                                                }
                                                // Bytes 5 to 10 are reported as six unsigned
                                                // decimals separated by commas, which is why replies
                                                // under 11 bytes are skipped.
                                                listener.callback(true, (currentMsg[5] & 0xFF) + "," + (currentMsg[6] & 0xFF) + ","
                                                        + (currentMsg[7] & 0xFF) + "," + (currentMsg[8] & 0xFF) + "," + (currentMsg[9] & 0xFF) + "," + (currentMsg[10] & 0xFF));
                                            } else {
                                                listener.callback(false, "获取失败");
                                            }
                                            break;
                                        case (byte) 0xF9:
                                            if (currentMsg[4] == 0x00) {
                                                listener.callback(true, "设置成功");
                                            } else {
                                                listener.callback(false, "设置失败");
                                            }
                                            break;
                                        case 0x6B:
                                            if (currentMsg[4] == 0x00) {
                                                if (listener != null) {
                                                    // The success message depends on labelSelected as it
                                                    // stands when the reply arrives; on failure the flag
                                                    // is inverted instead of being read.
                                                    if (reader.labelSelected) {
                                                        listener.callback(true, "选择标签成功");
                                                    } else {
                                                        listener.callback(true, "取消选择标签成功");
                                                    }
                                                }
                                            } else {
                                                reader.labelSelected = !reader.labelSelected;
                                                if (listener != null) {
                                                    listener.callback(false, "操作标签" + RFIDModuleStatus(currentMsg[4]));
                                                }
                                            }
                                            break;
                                        case 0x5D:
                                            if (currentMsg[4] == 0x00) {
                                                // Only success is reported; a nonzero status sends
                                                // nothing.
                                                listener.callback(true, "已停止");
                                            }
                                            break;
                                        case 0x1f:
                                            if (currentMsg[4] == 0x00) {
                                                listener.callback(true, "盘点模式:" + String.valueOf(currentMsg[5] & 0xFF));
                                            } else {
                                                listener.callback(false, "盘点模式获取失败");
                                            }
                                            break;
                                        case 0x0B:
                                            if (currentMsg[4] == 0x00) {
                                                // Byte 5 echoes a sub-operation: 0x01 reports that
                                                // the mask was set, 0x02 reports the text "00", and
                                                // any other value or a nonzero status sends no
                                                // callback.
                                                if (currentMsg[5] == 0x01) {
                                                    if (listener != null) {
                                                        listener.callback(true, "协议掩码设置成功");
                                                    }
                                                } else if (currentMsg[5] == 0x02) {
                                                    if (listener != null) {
                                                        listener.callback(true, "00");
                                                    }
                                                }
                                            }
                                            break;
                                        case 0x01:
                                            if (currentMsg[4] == 0x00) {
                                                // The fields take bytes 5 to 88: 32 bytes of
                                                // hardware version, 32 of firmware version and 20 of
                                                // serial number, so shorter replies are skipped.
                                                if (currentMsg.length < 89) {
                                                    break;
                                                }
                                                byte[] hardBytes = new byte[32];
                                                System.arraycopy(currentMsg, 5, hardBytes, 0, hardBytes.length);
                                                byte[] firmBytes = new byte[32];
                                                System.arraycopy(currentMsg, 37, firmBytes, 0, firmBytes.length);
                                                byte[] snBytes = new byte[20];
                                                System.arraycopy(currentMsg, 69, snBytes, 0, snBytes.length);
                                                byte[] macBytes = new byte[6];

                                                // Each field goes through ByteUtils.trimPadding and
                                                // is then decoded as US-ASCII.
                                                String hardString = new String(ByteUtils.trimPadding(hardBytes), StandardCharsets.US_ASCII);
                                                String firmString = new String(ByteUtils.trimPadding(firmBytes), StandardCharsets.US_ASCII);
                                                String snString = new String(ByteUtils.trimPadding(snBytes), StandardCharsets.US_ASCII);
                                                listener.callback(true, StringHelper.concat("HardVer:", hardString, ",FirmVer:", firmString, ",SN_code:")
                                                        .append(snString).append(",MAC:").append(ByteUtils.toHexString(macBytes)).toString());
                                            } else {
                                                listener.callback(false, "读取模块INFO" + RFIDModuleStatus(currentMsg[4]));
                                            }
                                            break;
                                        case (byte) 0xE6:
                                            if (currentMsg[4] == 0x00) {
                                                if (currentMsg.length < 7) {
                                                    break;
                                                }
                                                byte[] temp = new byte[2];
                                                System.arraycopy(currentMsg, 5, temp, 0, temp.length);
                                                // Bytes 5 and 6 are converted by ByteUtils.toInt as
                                                // one 2-byte value, so replies under 7 bytes are
                                                // skipped.
                                                listener.callback(true, String.valueOf(ByteUtils.toInt(temp, 2)));
                                            } else {
                                                listener.callback(false, "回波损耗获取失败");
                                            }
                                            break;
                                        case (byte) 0xDD:
                                            // Status 0xFF means no more log data, 0x00 carries
                                            // data and 0x01 reports a bad or out-of-range
                                            // parameter; any other status is silent.
                                            if (currentMsg[4] == (byte) 0xff) {
                                                if (listener != null) {
                                                    listener.callback(true, " 日志没有更多日志数据了");
                                                }
                                            } else if (currentMsg[4] == 0x00) {
                                                // Byte 5 is the log data length read as a signed
                                                // byte; the checks keep it non-negative and inside
                                                // the reply, so a length of 4 needs at least 10
                                                // bytes.
                                                if (listener != null && currentMsg[5] >= 0 && 6 + currentMsg[5] <= currentMsg.length) {
                                                    byte[] temp = new byte[currentMsg[5]];
                                                    System.arraycopy(currentMsg, 6, temp, 0, currentMsg[5]);
                                                    listener.callback(true, " 日志" + ByteUtils.toHexString(temp));
                                                }
                                            } else if (currentMsg[4] == 0x01) {
                                                if (listener != null) {
                                                    listener.callback(true, " 日志参数值错误或越界");
                                                }
                                            }
                                            break;
                                        case (byte) 0x84:
                                            if (currentMsg[4] == 0x00) {
                                                if (currentMsg.length < 7) {
                                                    break;
                                                }
                                                // Byte 5 picks the protocol and byte 6 the link
                                                // mode; only the listed pairs produce a message, and
                                                // any other pair is silent.
                                                switch (currentMsg[5]) {
                                                    case 0x00:
                                                        switch (currentMsg[6]) {
                                                            case 0x00:
                                                                listener.callback(true, "协议代码：ISO 18000-63链路模式索引:160 KHz, FM0，Tari = 12.5 us");
                                                                break;
                                                            case 0x01:
                                                                listener.callback(true, "协议代码：ISO 18000-63链路模式索引:160 Khz Miller8，Tari = 12.5 us");
                                                                break;
                                                            case 0x02:
                                                                listener.callback(true, "协议代码：ISO 18000-63链路模式索引:250 Khz FM0，Tari = 12.5 us");
                                                                break;
                                                            case 0x03:
                                                                listener.callback(true, "协议代码：ISO 18000-63链路模式索引:320 Khz Miller4，Tari = 6.25 us");
                                                                break;
                                                        }
                                                        break;
                                                    case 0x02:
                                                        switch (currentMsg[6]) {
                                                            case 0x00:
                                                                listener.callback(true, "协议代码：GJB 7737.1链路模式索引:160KHz,FM0，Tari=6.25us");
                                                                break;
                                                            case 0x01:
                                                                listener.callback(true, "协议代码：GJB 7737.1链路模式索引:320KHz,Miller4，Tari=12.5us");
                                                                break;
                                                        }
                                                        break;
                                                }
                                            } else {
                                                listener.callback(false, "获取链路参数" + RFIDModuleStatus(currentMsg[4]));
                                            }
                                            break;
                                        case (byte) 0x83:
                                            if (currentMsg[4] == 0x00) {
                                                // A protocol byte other than 0x00, 0x01 or 0x02
                                                // sends no callback.
                                                switch (currentMsg[5]) {
                                                    case 0x00:
                                                        listener.callback(true, "设置成功，协议代码：ISO 18000-63");
                                                        break;
                                                    case 0x01:
                                                        listener.callback(true, "设置成功，协议代码：GB/T 29768");
                                                        break;
                                                    case 0x02:
                                                        listener.callback(true, "设置成功，协议代码：GJB 7377.1");
                                                        break;
                                                }
                                            } else {
                                                listener.callback(false, "设置链路参数" + RFIDModuleStatus(currentMsg[4]));
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } else if (reader.mode == INVENTORY_MODE) {
                                // Each frame from command 0x5C carries one tag report or an
                                // end-of-round status.
                                byte[] inventoryMsg = new byte[currentMsg.length];
                                System.arraycopy(currentMsg, 0, inventoryMsg, 0, inventoryMsg.length);

                                // Byte 3 is used signed here, so a length byte of 0x80 or more
                                // makes the sum negative and the frame is ignored without a
                                // callback.
                                if (inventoryMsg[2] == 0x5c && inventoryMsg[3] + 5 == inventoryMsg.length) {
                                    switch (inventoryMsg[4]) {
                                        case 0x00: {
                                            // Fixed fields are read through byte 15, so anything
                                            // shorter is reported as a failure.
                                            if (inventoryMsg.length < 16) {
                                                rfidListener.rfid_Callback(false, "盘点失败");
                                                break;
                                            }
                                            byte[] temp = new byte[1];
                                            System.arraycopy(inventoryMsg, 6, temp, 0, temp.length);
                                            // RSSI comes from byte 6 and the 2-byte PC from bytes
                                            // 7 and 8.
                                            int rssi = ByteUtils.toInt(temp, 1);

                                            byte[] temp1 = new byte[2];
                                            System.arraycopy(inventoryMsg, 7, temp1, 0, temp1.length);

                                            int epcLength = inventoryMsg[15] & 0xFF;
                                            // Byte 15 is the EPC length; the EPC runs from byte 16
                                            // up to the checksum, so it must equal len - 12.
                                            // Example: len 24 makes a 29-byte frame with a 12-byte
                                            // EPC in bytes 16 to 27.
                                            if (epcLength != 0 && epcLength == inventoryMsg[3] - 12) {
                                                byte[] epc = new byte[epcLength];
                                                System.arraycopy(inventoryMsg, 16, epc, 0, epc.length);

                                                String epcHex = ByteUtils.toHexString(epc);
                                                String pcHex = ByteUtils.toHexString(temp1);
                                                // In this branch the string starts with "tid =
                                                // null", followed by the EPC and PC as hex without
                                                // spaces, then the RSSI.
                                                rfidListener.rfid_Callback(true, "tid = null,"
                                                        + (epcHex == null ? null : epcHex.replaceAll(" ", "")) + ","
                                                        + (pcHex == null ? null : pcHex.replaceAll(" ", "")) + "," + rssi);
                                            } else {
                                                rfidListener.rfid_Callback(false, "盘点失败");
                                            }
                                            break;
                                        }
                                        // Status 0x12 marks the end of the inventory round;
                                        // RFIDModuleStatus gives the same code the text for a
                                        // completed command.
                                        case 0x12:
                                            rfidListener.rfid_Callback(true, "盘点结束");
                                            break;
                                        default:
                                            rfidListener.rfid_Callback(false, "盘点失败");
                                            break;
                                    }
                                }
                            } else if (reader.mode == LOCK_KILL_MODE) {

                                byte[] temp = new byte[currentMsg.length];
                                System.arraycopy(currentMsg, 0, temp, 0, temp.length);

                                // Going by the messages, 0x60 is lock/unlock and 0x61 is kill;
                                // success needs a matching length, status 0x00 and 0xFF in byte 5,
                                // and any other command code in this mode is reported as a
                                // failure.
                                switch (temp[2]) {
                                    case 0x60:
                                        if (temp[3] + 5 == temp.length) {
                                            switch (temp[4]) {
                                                case 0x00:
                                                    if (temp[5] == (byte) 0xff) {
                                                        listener.callback(true, "锁定解锁成功");
                                                    } else {
                                                        listener.callback(false, "锁定解锁失败");
                                                    }
                                                    break;
                                                default:
                                                    listener.callback(false, "锁定解锁失败");
                                                    break;
                                            }
                                        } else {
                                            listener.callback(false, "锁定解锁失败");
                                        }
                                        break;
                                    case 0x61:
                                        if (temp[3] + 5 == temp.length) {
                                            switch (temp[4]) {
                                                case 0x00:
                                                    if (temp[5] == (byte) 0xff) {
                                                        listener.callback(true, "灭活成功");
                                                    } else {
                                                        listener.callback(false, "灭活失败");
                                                    }
                                                    break;
                                                default:
                                                    listener.callback(false, "灭活失败");
                                                    break;
                                            }
                                        } else {
                                            listener.callback(false, "灭活失败");
                                        }
                                        break;
                                    default:
                                        listener.callback(false, "锁定解锁灭活失败");
                                        break;
                                }
                                // SystemClock.sleep pauses the calling thread for 2 ms after each
                                // frame in this mode, which delays the rest of the chunk being
                                // parsed.
                                SystemClock.sleep(2);

                            } else if (reader.mode == WRITE_MODE) {
                                byte[] temp = new byte[currentMsg.length];
                                System.arraycopy(currentMsg, 0, temp, 0, temp.length);

                                // Uses the same success rule as lock and kill, for command 0x5F:
                                // matching length, status 0x00 and byte 5 equal to 0xFF.
                                if (temp[2] == (byte) 0x5f) {
                                    if (temp[3] + 5 == temp.length) {
                                        switch (temp[4]) {
                                            case 0x00:
                                                if (temp[5] == (byte) 0xff) {
                                                    listener.callback(true, "写入成功");
                                                } else {
                                                    listener.callback(false, "写入失败");
                                                }
                                                break;
                                            default:
                                                listener.callback(false, "写入失败");
                                                break;
                                        }
                                    } else {
                                        listener.callback(false, "写入失败");
                                    }
                                } else {
                                    listener.callback(false, "写入失败");
                                }

                                SystemClock.sleep(2);
                            } else if (reader.mode == READ_MODE) {
                                byte[] temp = new byte[currentMsg.length];
                                System.arraycopy(currentMsg, 0, temp, 0, temp.length);

                                byte[] temp1;
                                // Byte 3 is compared as a signed value here, as in inventory mode.
                                if (temp[2] == 0x5e && temp[3] + 5 == temp.length) {
                                    switch (temp[4]) {
                                        case 0x00:
                                            // Byte 5 is the tag status: -1 (0xFF) carries data, 18
                                            // (0x12) is reported as a failure, and any other value
                                            // sends nothing.
                                            switch (temp[5]) {
                                                case -1:
                                                    if (temp.length > 12) {
                                                        // Byte 11 gives the EPC length, and the byte just
                                                        // after the EPC, at epcLength + 12, gives the data
                                                        // length in 2-byte words.
                                                        int epcLength = temp[11] & 0xFF;
                                                        if (epcLength + 12 < temp.length) {
                                                            int dataLength = (temp[epcLength + 12] & 0xFF) * 2;
                                                            // Example: epcLength 12 and a word count of 2 at
                                                            // byte 24 give 4 data bytes at 25 to 28, so the
                                                            // frame needs at least 29 bytes; any failed bound
                                                            // check falls through to the failure callback.
                                                            if (epcLength + 13 + dataLength <= temp.length) {
                                                                temp1 = new byte[dataLength];

                                                                System.arraycopy(temp, epcLength + 13, temp1, 0, temp1.length);
                                                                String readHex = ByteUtils.toHexString(temp1);
                                                                readListener.read_Callback(true, readHex == null ? null : readHex.replaceAll(" ", ""));
                                                                // This break leaves the tag-status switch, skipping
                                                                // the failure callback that follows the checks.
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    readListener.read_Callback(false, "读取失败");
                                                    break;
                                                case 18:
                                                    readListener.read_Callback(false, "读取失败");
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        default:
                                            readListener.read_Callback(false, "读取失败");
                                            break;
                                    }
                                }
                            } else if (reader.mode == ERASE_MODE) {
                                // Erase replies are only cached until the end frame arrives; each
                                // verified frame is appended whole.
                                byte[] buf = reader.eraseBuffer;
                                // If the frame does not fit, the cache is emptied, a failure is
                                // reported and continue moves on to the next input byte; the
                                // parser is already back in IDLE.
                                if (reader.eraseOffset < 0 || reader.eraseOffset + currentMsg.length > buf.length) {
                                    reader.eraseOffset = 0;
                                    if (listener != null) {
                                        listener.callback(false, "擦除标签失败");
                                    }
                                    continue;
                                }
                                System.arraycopy(currentMsg, 0, buf, reader.eraseOffset, currentMsg.length);
                                reader.eraseOffset += currentMsg.length;
                                // Every completed frame is at least 6 bytes long, so the
                                // eraseOffset - 6 look-back below is never negative.
                                int eraseOffset = reader.eraseOffset;

                                // 当收到结束帧 [BD 00 45 01 12 EB] 时，才逐包解析之前缓存的应答
                                if (buf[eraseOffset - 6] == (byte) 0xBD &&
                                        buf[eraseOffset - 5] == (byte) 0x00 &&
                                        buf[eraseOffset - 4] == (byte) 0x45 &&
                                        buf[eraseOffset - 3] == (byte) 0x01 &&
                                        buf[eraseOffset - 2] == (byte) 0x12 &&
                                        buf[eraseOffset - 1] == (byte) 0xEB) {
                                    // The end frame is itself a valid 6-byte frame with checksum
                                    // EB; when it is the only thing cached, the erase is reported
                                    // as failed with no per-frame results.
                                    if (eraseOffset > 6) {
                                        byte[] frames = new byte[(eraseOffset - 6)];

                                        System.arraycopy(buf, 0, frames, 0, frames.length);

                                        // frames holds everything cached before the end frame, and
                                        // it is walked one frame at a time using each frame's own
                                        // length byte.
                                        reader.frameOffset = 0;

                                        // The walk needs more than 5 bytes left; a frame whose
                                        // length runs past the end stops it, and that frame is not
                                        // reported.
                                        while (reader.frameOffset + 5 < frames.length) {
                                            reader.frameLength = (frames[reader.frameOffset + 3] & 0xFF) + 5;
                                            if (reader.frameOffset + reader.frameLength > frames.length) {
                                                break;
                                            }

                                            byte[] temp = new byte[reader.frameLength];

                                            System.arraycopy(frames, reader.frameOffset, temp, 0, temp.length);

                                            // 如果状态异常码为0x00，且标签状态码为0x00或0xFF时，表示擦除成功。
                                            if (temp[4] == 0x00 && (temp[5] == 0x00 || temp[5] == (byte) 0xFF)) {
                                                if (listener != null) {
                                                    listener.callback(true, "擦除标签成功");
                                                }
                                            } else {
                                                // Example: status 0x01 with tag status 0x04 ends the
                                                // message in "01" and "04"; String.format prints a
                                                // negative byte such as 0xFF as "ff" before it is
                                                // upper-cased.
                                                listener.callback(false, "擦除标签失败" + "Status异常码：" + "" + String.format("%02x", temp[4]).toUpperCase() + "" + "TagStatus异常码：" + "" + String.format("%02x", temp[5]).toUpperCase());
                                            }
                                            reader.frameOffset = reader.frameLength + reader.frameOffset;
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.callback(false, "擦除标签失败");
                                        }
                                    }
                                }
                            }
                        } else {
                            // A checksum mismatch discards the whole frame; a 0xBD inside it is
                            // not rescanned, so parsing resumes at the next 0xBD in the bytes that
                            // follow.
                            frameBuffer.clear();
                            reader.parseState = IDLE;
                            Log.e(TAG, "RecieveInputStreamData: currentMsg.clear");
                        }
                    } else if (frameBuffer.size() > len + 5) {
                        // Drops a frame that has grown past its announced size and returns to
                        // IDLE.
                        frameBuffer.clear();
                        reader.parseState = IDLE;
                        Log.e(TAG, "RecieveInputStreamData: currentMsg.clear3");
                    }
                }
            }
        }
    }

    /**
     * Spaces and '#' are removed, each pair of characters becomes one byte, and the XOR of all
     * bytes is appended as the checksum, the same rule the parser applies to replies. Example: "BD
     * 00 45 01 12" is sent as BD 00 45 01 12 EB.
     */
    public final void sendHex(String sHex) {
        sHex = sHex.replace(" ", "").replace("#", "");
        // An odd trailing character is dropped by the integer division; an empty or one-character
        // string leaves temp empty, and temp[0] below then throws.
        byte[] temp = new byte[sHex.length() / 2];
        for (int i = 0; i < temp.length; i++) {
            try {
                // A pair that is not valid hex is printed as an exception and left as 0, and the
                // command is still sent.
                temp[i] = (byte) (Integer.parseInt(sHex.substring(i * 2, i * 2 + 2), 16) & 0xFF);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        byte[] temp2 = new byte[temp.length + 1];
        System.arraycopy(temp, 0, temp2, 0, temp.length);
        byte lrc = temp[0];
        for (int j = 1; j < temp.length; j++) {
            lrc ^= temp[j];
        }

        // The checksum goes in the extra last slot of temp2, after the copied command bytes.
        temp2[temp.length] = lrc;

        try {
            // Requires outputStream to be open; a write failure is printed and not passed to the
            // caller.
            outputStream.write(temp2);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a status byte to the message suffix used in failure callbacks; 0x12 is the same code
     * inventory uses for its end report.
     */
    public static String RFIDModuleStatus(byte errorCode) {

        switch (errorCode) {

            case 0:
                return "成功";
            case 1:
                return "失败：参数值错误";
            case 2:
                return "失败：硬件平台内部错误";
            case 0x12:
                return "命令执行完成";
            case 0x16:
                return "失败：模块未连接";
            case 0x17:
                return "失败：数据超出串口最大传输长度";

            // Any unlisted code, including negative bytes, gets a generic parameter-error text.
            default:
                return "错误参数异常";
        }
    }
}
