package rfid;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Reads the RM module's serial input until interrupted or closed, and hands each chunk to the
 * frame parser, or to the YMODEM session while an upgrade is active.
 */
public final class FrameDecoder extends Thread {
    private final RfidSerialReader reader;

    public FrameDecoder(RfidSerialReader reader) {
        super("FrameDecoder");
        this.reader = reader;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        while (!isInterrupted()) {
            FileInputStream input = reader.inputStream;
            int read;
            try {
                read = input == null ? -1 : input.read(buffer);
            } catch (IOException e) {
                return;
            }
            if (read < 0) {
                return;
            }
            byte[] data = Arrays.copyOf(buffer, read);
            if (reader.active && reader.handler != null) {
                reader.handler.onReceive(data);
            } else {
                RfidSerialReader.RecieveInputStreamData(reader, data);
            }
        }
    }
}
