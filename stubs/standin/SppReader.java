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
            boolean inventory = false;
            long lastRound = 0;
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
                        if (command.equals("INV")) inventory = true;
                        else if (command.equals("STP")) inventory = false;
                        else toApp.write("ERR\r\n".getBytes(StandardCharsets.US_ASCII));
                    }
                    long now = System.currentTimeMillis();
                    if (inventory && now - lastRound >= 100) {
                        lastRound = now;
                        for (TagField.Tag t : TagField.load()) toApp.write((t.epc + "\r\n").getBytes(StandardCharsets.US_ASCII));
                        toApp.flush();
                    }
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
