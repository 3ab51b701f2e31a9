/*
 * Reads the upgrade file in 1024-byte blocks on its own thread and writes each one as a numbered
 * data packet through the session's writer, sending one block per ACK. running is the handshake
 * with YmodemProtocol: this thread clears it after each write, onReceive sets it on ACK, and the
 * loop polls it every 100 ms. At end of file the thread halts, sets the shared stage to 3 and
 * sends EOT.
 */
package util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class YmodemSendThread extends Thread {
    public BufferedInputStream input;
    public YmodemProtocol session;
    public String filePath = null;
    public int fileSize = 0;
    /**
     * True while the next block may be sent; both this thread and the receiving side write it.
     */
    public AtomicBoolean running;
    /**
     * Loop condition of sendData; halt clears it to end the loop.
     */
    public boolean active;

    public final void openFile() {
        if (this.input == null) {
            try {
                this.input = new BufferedInputStream(new FileInputStream(this.filePath), 32768);
                // The size is what available() reports right after opening. If opening throws,
                // input stays null and fileSize keeps its previous value.
                this.fileSize = this.input.available();
                Log.e("YMODEM", "fileByteSize = " + this.fileSize);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If close throws, input is left non-null.
     */
    public final void halt() {
        this.active = false;
        this.running.set(false);
        this.fileSize = 0;
        BufferedInputStream bufferedInputStream = this.input;
        if (bufferedInputStream != null) {
            try {
                bufferedInputStream.close();
                this.input = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final void sendData() throws IOException {
        openFile();
        if (this.input == null) throw new IOException("Cannot open " + this.filePath);
        byte[] buffer = new byte[1024];
        this.running.set(true);
        this.active = true;
        int sequence = 1;
        while (this.active) {
            if (this.running.get()) {
                int read = this.input.read(buffer);
                if (read != -1) {
                    // The sequence is cut to a byte, so block 256 goes out numbered 0 and block
                    // 257 numbered 1.
                    byte[] packet = UpgradeState.buildDataPacket(buffer, read, (byte) sequence);
                    YmodemProtocol protocol = this.session;
                    // With no session the block is still read and counted but not written.
                    if (protocol != null) {
                        protocol.lastPacket = packet;
                        protocol.writer.write(packet);
                    }
                    sequence++;
                    // wait for the receiver's ACK before sending the next block
                    this.running.set(false);
                } else if (this.session != null) {
                    halt();
                    YmodemProtocol.stage = 3;
                    UpgradeState.log("sendEOT");
                    this.session.writer.write(new byte[]{4});
                    return;
                } else {
                    return;
                }
            } else {
                try {
                    sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        try {
            sendData();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
