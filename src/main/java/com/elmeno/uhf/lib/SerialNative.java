/*
 * Wraps a native serial-port library behind a single shared instance: openSerial returns a
 * FileDescriptor, or null on failure, and closeSerial closes a port by its int descriptor.
 */
package com.elmeno.uhf.lib;

import android.util.Log;

import java.io.FileDescriptor;

public class SerialNative {

    private static final String TAG = "SerialNative";
    private static SerialNative mInstance = null;

    private SerialNative() {

    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static SerialNative getInstance() {
        if (mInstance == null) {
            mInstance = new SerialNative();
        }
        return mInstance;
    }

    static {
        // Runs when the class is initialised, before any native method can be called; a missing
        // library throws UnsatisfiedLinkError.
        System.loadLibrary("zw_serial_native");
    }

    private native FileDescriptor open(String path, int baudRate, int flags);

    private native void close(int fd);

    private native int upgrade(int mode, int status);

    public boolean closeSerial(int fd) {
        // A descriptor of -1 is skipped, and the result is true in every case.
        if (fd != -1) {
            close(fd);
        }

        return true;
    }

    public FileDescriptor openSerial(String path, int baudRate, int flags) {
        FileDescriptor fileDescriptor = open(path, baudRate, flags);
        if (fileDescriptor == null) {
            Log.e(TAG, "native open returns null");
        }
        return fileDescriptor;
    }
}
