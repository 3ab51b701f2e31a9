package android.serialport;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the serial-port class of the android-serialport-api library, whose native part
 * (open and termios setup) no registry serves. It opens the device file for reading and writing
 * in plain Java, so a pty can play the module; the baud rate can't be set from Java and is left
 * to the device's setting. Field a is the input stream, b the output stream, as RMLib reads them.
 */
public class SerialPort {
    public final FileInputStream a;
    public final FileOutputStream b;
    private final RandomAccessFile file;

    public SerialPort(File device, int baudRate) throws SecurityException, IOException {
        if (!device.canRead() || !device.canWrite()) {
            throw new SecurityException("no read/write access to " + device);
        }
        this.file = new RandomAccessFile(device, "rw");
        FileDescriptor fd = file.getFD();
        this.a = new FileInputStream(fd);
        this.b = new FileOutputStream(fd);
    }

    public void close() {
        try {
            file.close();
        } catch (IOException ignored) {
        }
    }
}
