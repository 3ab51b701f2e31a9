package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for an external Bluetooth SPP RFID reader, the peer at the other end of the RFCOMM
 * socket ExternalRfidManager opens (attach it to the socket's streams, e.g. Robolectric's
 * ShadowBluetoothSocket sink and feeder). It speaks the app's line protocol: "INV" starts
 * continuous inventory, "STP" stops it; while inventory runs it sends the EPC of each tag of
 * {@link TagField} as a text line every 100 ms.
 */
public final class SppReader {
    private SppReader() {
    }

    public static Thread attach(InputStream fromApp, OutputStream toApp) {
        Thread thread = new Thread(() -> {
            StringBuilder line = new StringBuilder();
            TagField.Inventory inventory = new TagField.Inventory(100);
            try {
                while (true) {
                    // Polled, so the app's writing threads may come and go.
                    while (fromApp.available() > 0) {
                        int c = fromApp.read();
                        if (c != '\n') {
                            if (c != '\r') line.append((char) c);
                            continue;
                        }
                        String command = line.toString().trim();
                        line.setLength(0);
                        if (command.equals("INV")) inventory.start();
                        else if (command.equals("STP")) inventory.stop();
                        else toApp.write("ERR\r\n".getBytes(StandardCharsets.US_ASCII));
                    }
                    for (TagField.Tag t = inventory.poll(); t != null; t = inventory.poll()) {
                        toApp.write((t.epc + "\r\n").getBytes(StandardCharsets.US_ASCII));
                    }
                    toApp.flush();
                    Thread.sleep(20);
                }
            } catch (IOException | InterruptedException e) {
                // The socket was closed.
            }
        }, "SppReader");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
