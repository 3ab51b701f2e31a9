/*
 * Drives the sending side of a YMODEM-style upgrade over an RFID serial link by reacting to each
 * reply the receiver sends. The static stage moves from 0 (waiting for 'C') to 1 (name packet
 * sent), 2 (data blocks sent by YmodemSendThread), 3 (EOT sent, set by that thread) and 4 (closing
 * block sent). onReceive dispatches on stage and writes the next packet through writer, keeping a
 * copy in lastPacket so onFailure can resend it. reset clears that state and halts the send
 * thread. The outcome goes to RfidSerialReader.listener after the reader is marked inactive.
 */
package util;

import android.util.Log;

import rfid.RfidSerialReader;
import transport.UpgradePacketSender;

import java.io.IOException;

public final class YmodemProtocol {
    /**
     * Static, so every instance and the send thread read and write the same position.
     */
    public static int stage;
    public String fileName;
    /**
     * Most recent packet written. onFailure resends it, and when it is null after reset a failure
     * is only counted.
     */
    public byte[] lastPacket;
    /**
     * Consecutive failures since the last good reply; reaching 6 ends the upgrade.
     */
    public int retryCount;
    public YmodemSendThread sendThread;
    public UpgradePacketSender writer;
    /**
     * Set when a lone ACK answers the name packet, so a 'C' arriving in a later read still
     * completes the ACK C pair.
     */
    private boolean nameAcked;

    /**
     * Handles replies that are neither the expected ACK nor 'C'. 21 (NAK) counts as a failure and
     * resends, 24 (CAN) ends the upgrade at once with a false callback, and any other byte is
     * ignored.
     */
    public final void handleByte(int code) {
        if (code == 21) {
            UpgradeState.log("Received 'NAK'");
            onFailure("Received NAK");
        } else if (code == 24) {
            UpgradeState.log("Received 'CAN'");
            ((RfidSerialReader) this.writer.reader).active = false;
            RfidSerialReader.listener.callback(false, "\u5347\u7ea7\u5931\u8d25");
            reset();
        }
    }

    public final void onFailure(String reason) {
        UpgradePacketSender packetSender = this.writer;
        this.retryCount++;
        UpgradeState.log(StringHelper.concat("Fail:", reason, " for ").append(this.retryCount).append(" times").toString());
        // The count is raised before the check: with retryCount at 5, the sixth failure makes it
        // 6, so it resets and reports false instead of resending.
        if (this.retryCount >= 6) {
            reset();
            ((RfidSerialReader) packetSender.reader).active = false;
            RfidSerialReader.listener.callback(false, "\u5347\u7ea7\u5931\u8d25");
            return;
        }
        byte[] packet = this.lastPacket;
        if (packet != null) {
            this.lastPacket = packet;
            packetSender.write(packet);
        }
    }

    /**
     * Also detaches the send thread from this session so it writes nothing further; stage itself
     * is left unchanged.
     */
    public final void reset() {
        this.lastPacket = null;
        this.retryCount = 0;
        this.nameAcked = false;
        YmodemSendThread ymodemSendThread = this.sendThread;
        if (ymodemSendThread != null) {
            ymodemSendThread.halt();
            ymodemSendThread.session = null;
        }
    }

    public final void onReceive(byte[] data) {
        UpgradePacketSender packetSender = this.writer;
        RfidSerialReader reader = (RfidSerialReader) packetSender.reader;
        if (data.length > 0) {
            UpgradeState.log("YModem received " + data.length + " bytes.");
            int currentStage = stage;
            if (currentStage == 0) {
                byte first = data[0];
                // 67 is 'C', the receiver's start request. The file is opened first if needed so
                // that the name packet carries its size.
                if (first == 67) {
                    UpgradeState.log("Received 'C'");
                    this.retryCount = 0;
                    stage = 1;
                    this.nameAcked = false;
                    UpgradeState.log("sendFileName");
                    try {
                        YmodemSendThread ymodemSendThread = this.sendThread;
                        if (ymodemSendThread.fileSize == 0 || ymodemSendThread.input == null) {
                            ymodemSendThread.openFile();
                        }
                        byte[] packet = UpgradeState.buildFileNamePacket(ymodemSendThread.fileSize, this.fileName);
                        this.lastPacket = packet;
                        packetSender.write(packet);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // In stage 0 any other first byte is only checked for NAK or CAN.
                handleByte(first);
                return;
            }
            if (currentStage != 1) {
                if (currentStage != 2) {
                    if (currentStage != 3) {
                        if (currentStage == 4) {
                            // In stage 4 the closing block may be answered by ACK or by the text
                            // MD5_OK or MD5_ERR compared against the whole read, and each of these
                            // ends the upgrade.
                            if (data[0] == 6) {
                                UpgradeState.log("Received 'ACK'");
                                reset();
                                Log.e("TAG", "handleEnd: sendEnd");
                                reader.active = false;
                                Log.e("ContentValues", "onSuccess: success");
                                RfidSerialReader.listener.callback(true, "\u5347\u7ea7\u6210\u529f");
                                this.retryCount = 0;
                                return;
                            }
                            if (new String(data).equals("MD5_OK")) {
                                UpgradeState.log("Received 'MD5_OK'");
                                reset();
                                reader.active = false;
                                Log.e("ContentValues", "onSuccess: success");
                                RfidSerialReader.listener.callback(true, "\u5347\u7ea7\u6210\u529f");
                                return;
                            }
                            if (new String(data).equals("MD5_ERR")) {
                                UpgradeState.log("Received 'MD5_ERR'");
                                reset();
                                reader.active = false;
                                RfidSerialReader.listener.callback(false, "\u5347\u7ea7\u5931\u8d25");
                                return;
                            }
                            // A NAK here resends the closing block held in lastPacket.
                            handleByte(data[0]);
                            return;
                        }
                        return;
                    }
                    byte first = data[0];
                    // ACK of the EOT: stage becomes 4 and a closing block of 1024 zero bytes with
                    // sequence 0 is sent.
                    if (first == 6) {
                        UpgradeState.log("Received 'ACK'");
                        this.retryCount = 0;
                        stage = 4;
                        UpgradeState.log("sendEND");
                        try {
                            byte[] packet = UpgradeState.buildDataPacket(new byte[1024], 1024, (byte) 0);
                            this.lastPacket = packet;
                            packetSender.write(packet);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    if (first == 67) {
                        // lastPacket still holds the last data block, because the EOT byte is
                        // written without being stored there, so that block is what gets resent.
                        onFailure("Received 'C' after sent EOT");
                        return;
                    } else {
                        handleByte(first);
                        return;
                    }
                }
                // In stage 2 a single ACK byte, alone in the read, releases the send thread for
                // its next block; the thread clears running again after each write.
                if (data.length == 1 && data[0] == 6) {
                    UpgradeState.log("Received 'ACK'");
                    this.retryCount = 0;
                    int length = this.lastPacket.length;
                    YmodemSendThread ymodemSendThread = this.sendThread;
                    if (ymodemSendThread.fileSize == 0 || ymodemSendThread.input == null) {
                        ymodemSendThread.openFile();
                    }
                    // lets the send thread transmit the next block
                    this.sendThread.running.set(true);
                    return;
                }
                if (data.length == 1 && data[0] == 67) {
                    UpgradeState.log("Received 'C'");
                    // A lone 'C' while data is flowing counts as a failure and resends the last
                    // block.
                    onFailure("Received 'C' after sent file data");
                    return;
                } else {
                    handleByte(data[0]);
                    return;
                }
            }
            // ACK and 'C' may arrive together in one two-byte read or in separate reads. A lone 'C'
            // without a preceding ACK resends the name packet through onFailure.
            if ((data.length == 2 && data[0] == 6 && data[1] == 67) || (this.nameAcked && data[0] == 67)) {
                this.nameAcked = false;
                UpgradeState.log("Received 'ACK C'");
                this.retryCount = 0;
                stage = 2;
                UpgradeState.log("startSendFileData");
                this.sendThread.start();
                return;
            }
            // A lone ACK is remembered so that its 'C' can come in a separate read.
            if (data.length == 1 && data[0] == 6) {
                UpgradeState.log("Received 'ACK'");
                this.nameAcked = true;
                return;
            }
            byte first = data[0];
            if (first == 67) {
                UpgradeState.log("Received 'C'");
                onFailure("Received 'C' without 'ACK' after sent file name");
                return;
            }
            handleByte(first);
            return;
        }
        // Reached only when the read returned zero bytes.
        UpgradeState.log("The terminal do responsed something, but received nothing??");
    }
}
