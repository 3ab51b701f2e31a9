package com.zguang.api.comm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the vendor's serial port class (no registry serves it), used by the Silion
 * FirmwareUpgrade: it opens the port's device file (under /dev unless the name is a path) for
 * reading and writing. The baud rate needs the vendor's native code and is not set here.
 */
public class linuxcomm {
    private File mDevice;
    private InputStream mInput;
    private OutputStream mOutput;

    /** 0 when the device file can be read and written, -1 otherwise. */
    public int OpenComm(String port, int baudRate) {
        File device = port.startsWith("/") ? new File(port) : new File("/dev", port);
        if (!device.canRead() || !device.canWrite()) {
            return -1;
        }
        mDevice = device;
        return 0;
    }

    public void InitStream() throws IOException {
        mInput = new FileInputStream(mDevice);
        mOutput = new FileOutputStream(mDevice);
    }

    public InputStream getInputStream() {
        return mInput;
    }

    public OutputStream getOutputStream() {
        return mOutput;
    }

    public void CloseStream() throws IOException {
        if (mInput != null) {
            mInput.close();
        }
        if (mOutput != null) {
            mOutput.close();
        }
    }
}
