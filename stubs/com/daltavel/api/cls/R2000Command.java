package com.daltavel.api.cls;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Silion SDK's R2000 firmware loader (no registry serves it), used by the Silion
 * FirmwareUpgrade over the streams it sets. The loader's protocol belongs to the module; no R2000
 * module answers here, so an update fails before anything is sent.
 */
public class R2000Command {
    public static InputStream is;
    public static OutputStream os;

    public static void Updatebyserial(String romFilePath, float[] progress) throws IOException {
        throw new IOException("no R2000 module answers on this port");
    }
}
