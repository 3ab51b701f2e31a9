package transport;

import android.util.Log;

import rfid.RfidSerialReader;

import java.io.IOException;

/**
 * Writes upgrade packets to the RM module's serial port, as they are (no RM frame or XOR byte).
 */
public final class UpgradePacketSender {
    public final RfidSerialReader reader;

    public UpgradePacketSender(RfidSerialReader reader) {
        this.reader = reader;
    }

    public void write(byte[] packet) {
        try {
            reader.outputStream.write(packet);
            reader.outputStream.flush();
        } catch (IOException e) {
            Log.e("UpgradePacketSender", "write failed", e);
        }
    }
}
