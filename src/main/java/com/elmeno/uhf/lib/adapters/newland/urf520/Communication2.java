/*
 * Holds one TCP connection to the reader and turns it into two receive channels: bytes read while
 * inventory mode is on go into a ring buffer, and all other bytes collect in a fixed reply array.
 * A caller gets the shared instance from getIns and runs keepReading on its own thread as the only
 * reader of the socket. Each command then goes through write, which resets the reply array and
 * sets the mode flags, followed by readNormalBuffer. That call blocks until a full reply has
 * arrived, a flag changes or a timeout ends, and then copies out the reply. The reply count, the
 * command length and the mode flags are static or volatile because the reading, writing and
 * waiting threads all share them.
 */
package com.elmeno.uhf.lib.adapters.newland.urf520;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Communication2 extends BaseCommunication {
    private static final String TAG = "Communication2";
    /**
     * The one shared instance, created on the first getIns call and cleared by stop so that the
     * next getIns builds a new one.
     */
    static Communication2 thiz;
    static int RING_BUFFER_SIZE = 1024 * 10;
    /**
     * Static, so each new instance overwrites the connection that getIns and stop work on.
     */
    static Stream stream;
    int RESULT_BYTE_LEN = 1024;
    byte[] RESULT_BYTE = new byte[RESULT_BYTE_LEN];
    /**
     * Number of reply bytes received since the last reset. It keeps counting past RESULT_BYTE_LEN,
     * so readers clamp it before copying.
     */
    static volatile int LEN_ACCUMULATION;
    /**
     * Length of the last command sent, used as the minimum reply length before a reply counts as
     * complete.
     */
    private static volatile int sendCmdLen;

    RingBuffer<Byte> RING_BUFFER = new RingBuffer<Byte>(RING_BUFFER_SIZE);

    /**
     * Starts true so the keepReading loop runs; set false when the peer closes the stream, which
     * also releases any waiting reader.
     */
    private volatile boolean isConnected = true;
    private volatile boolean isInving = false;
    private volatile boolean isStopInvMem = false;

    /**
     * The instance itself is the monitor that cooperateWait's watcher thread notifies.
     */
    final private Object THREAD_LOCK = this;

    /**
     * A single worker thread keeps socket writes in the order write was called.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    private static File mFile;
    private static FileWriter mFw;

    /**
     * True once at least as many reply bytes have arrived as the command had, for example 8 or
     * more after an 8-byte command.
     */
    private boolean isReceiveFinished(int sendCmdLen) {
        return LEN_ACCUMULATION >= sendCmdLen;
    }

    /**
     * Scans only the filled part of the reply array. Because resetNormalBuffer fills unused slots
     * with 0xff, stale bytes can never match these codes.
     */
    private boolean isReceiveFinished() {
        boolean isCatchAsc = false;

        // ASCII control codes: 6 = ACK, 21 = NAK, 5 = ENQ
        int end = Math.min(LEN_ACCUMULATION, RESULT_BYTE_LEN);
        for (int i = 0; i < end; i++) {
            if ((RESULT_BYTE[i] == 6
                || RESULT_BYTE[i] == 21
                || RESULT_BYTE[i] == 5)) {
                isCatchAsc = true;
                break;
            }
        }
        return isCatchAsc;
    }

    /**
     * If the connection fails, the error is only logged and stream stays null, so getIns returns
     * null and a later call tries again.
     */
    private Communication2(String ipAddress, int port) {
        try {
            stream = getStream(ipAddress, port);
        } catch (IOException e) {
            Log.e(TAG, "Communication2: " + e.getMessage());
        }
    }

    /**
     * A watcher thread polls every 10 ms and notifies the monitor when the reply is ready, while
     * the caller waits on the same monitor. The caller is released either by that notify or by the
     * timeout, so it never waits longer than TIME_OUT_THREAD_WAIT_MILLIS.
     */
    private void cooperateWait() throws InterruptedException {
        final long deadline = System.currentTimeMillis() + TIME_OUT_THREAD_WAIT_MILLIS;
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (true) {
                    if (System.currentTimeMillis() >= deadline) {
                        return;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The wait ends on a stop-inventory command, on a reply that is both long
                    // enough and holds a control byte, on a lost connection, or in inventory mode,
                    // where no reply is collected.
                    if (isStopInvMem
                            || (isReceiveFinished(sendCmdLen) && isReceiveFinished())
                            || !isConnected
                            || isInving) {
                        break;
                    }
                }
                synchronized (THREAD_LOCK) {
                    THREAD_LOCK.notify();
                }
            }
        }).start();

        synchronized (THREAD_LOCK) {
            THREAD_LOCK.wait(TIME_OUT_THREAD_WAIT_MILLIS);
        }
    }

    /**
     * The first call builds the instance and a fresh log file. Later calls use ipAddress and port
     * only to open a missing socket or reconnect an unconnected one. Returns null when the socket
     * could not be opened.
     */
    public static Communication2 getIns(String ipAddress, int port) {
        if (thiz == null) {
            thiz = new Communication2(ipAddress, port);
            mFile = new File("/sdcard/zw_log520.txt");
            try {
                mFile.delete();
                if (!mFile.exists()) {
                    mFile.createNewFile();
                }
                mFw = new FileWriter(mFile, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (stream == null) {
            try {
                stream = thiz.getStream(ipAddress, port);
            } catch (IOException e) {
                Log.e(TAG, "getIns: " + e.getMessage());
            }
        }
        // A missing socket means the connection could not be opened, so the caller gets null
        // instead of an unusable instance.
        if (stream == null || stream.socket == null) {
            return null;
        }
        // A failed reconnect is only printed, and the instance is still returned.
        if (!stream.socket.isConnected()) {
            try {
                stream.socket.connect(new InetSocketAddress(ipAddress, port));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return thiz;
    }

    private Stream getStream(String ipAddress, int port) throws IOException {
        // This Socket constructor connects at once and throws IOException if it cannot, which the
        // callers catch.
        Socket socket = new Socket(ipAddress, port);
        System.out.println("isConnected:" + socket.isConnected());
        InputStream i = socket.getInputStream();
        OutputStream o = new DataOutputStream(socket.getOutputStream());
        return new Stream(o, i, socket);
    }

    /**
     * Called before each command so that the next reply starts at offset 0 and leftover control
     * bytes cannot end the next wait early.
     */
    private void resetNormalBuffer() {
        for (int i = 0; i < RESULT_BYTE_LEN; i++) {
            RESULT_BYTE[i] = (byte) 0xff;
            LEN_ACCUMULATION = 0;
        }
    }

    @Override
    public RingBuffer<Byte> getRingBuffer() {
        return RING_BUFFER;
    }

    int accumulationLenDebug = 0;
    int accumulationLenDebugPut = 0;
    @Override
    public void keepReading() {

        byte[] buff;
        Byte[] bufferTemp;

        int putBufferLen = 256;
        bufferTemp = new Byte[putBufferLen];
        try {
            // Blocking loop meant to be the socket's only reader; it runs until the peer closes
            // the stream or an exception ends it.
            while (isConnected) {
                buff = new byte[putBufferLen];
                int size;

                long tempTime = System.currentTimeMillis();
                size = stream.inputStream.read(buff);
                // A negative count means end of stream, so the connection is marked lost, which
                // also ends any pending cooperateWait.
                if (size < 0) {
                    isConnected = false;
                    break;
                }
                String.format("read %d ms", System.currentTimeMillis() - tempTime);

                tempTime = System.currentTimeMillis();
                for (int i = 0; i < size; i++) {
                    bufferTemp[i] = buff[i];
                }
                String.format("copy %d ms", System.currentTimeMillis()- tempTime);

                if (size > 0) {
                    if (!isConnected) {
                        break;
                    }
                    // In inventory mode each byte is pushed into the ring buffer. put returns
                    // false when the buffer is full, and that byte is then not stored.
                    if (isInving) {
                        accumulationLenDebug += size;
                        long t2 = System.currentTimeMillis();
                        for (int i = 0; i < size; i++) {

                            // puts work ring buffer of uhf cmd
                            RING_BUFFER.put(bufferTemp[i]);
                            accumulationLenDebugPut++;

                        }
                        String.format("available %d, remainingCapacity %d", RING_BUFFER.available(), RING_BUFFER.remainingCapacity());
                        String.format("RING_BUFFER.put %d ms", System.currentTimeMillis() - t2);
                    } else {
                        String.format("accumulationLenDebug %d,accumulationLenDebugPut %d", accumulationLenDebug, accumulationLenDebugPut);
                        accumulationLenDebug = 0;
                        accumulationLenDebugPut = 0;

                        // The bytes are appended at the current count and clipped to the array
                        // end; for example, offset 1000 with 100 new bytes copies 24. During a
                        // stop-inventory command nothing is copied, but the count still grows.
                        if (!isStopInvMem) {
                            int offset = LEN_ACCUMULATION;
                            int copyLen = Math.min(size, RESULT_BYTE_LEN - offset);
                            if (offset >= 0 && copyLen > 0) {
                                System.arraycopy(buff, 0, RESULT_BYTE, offset, copyLen);
                            }
                        }
                        // Counts every byte read, even those that did not fit, so the count can
                        // exceed RESULT_BYTE_LEN.
                        LEN_ACCUMULATION += size;
                    }

                } else {
                    Thread.sleep(10);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "keepReading: " + isInving);
            e.printStackTrace();
        } finally {
            // In finally, so it runs whether the loop ends by end of stream, by disconnect or by
            // an exception.
            URF520CMDs.BaseCMD.KEEP_READING = true;
        }
    }

    @Override
    public byte[] readNormalBuffer() {
        byte[] temp = null;

        int tempLen = 0;
        try {

            // An interrupt is only printed, and whatever has arrived so far is still returned.
            cooperateWait();

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Clamped because the count can exceed the array. If nothing arrived before the timeout,
        // the result is an empty array.
        tempLen = Math.min(LEN_ACCUMULATION, RESULT_BYTE_LEN);
        temp = new byte[tempLen];
        System.arraycopy(RESULT_BYTE, 0, temp, 0, tempLen);
        return temp;
    }

    @Override
    public void stop() {
        // thiz is cleared only after every close succeeds. If one fails, the IOException is
        // rethrown unchecked and the old instance stays in place.
        try {
            stream.outputStream.close();
            stream.inputStream.close();
            stream.socket.close();
            if (mFw != null) {
                mFw.close();
            }
            thiz = null;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean write(final byte[] data, boolean isInv, boolean isStopInv) {
        // The command length, the buffer reset and the flags are set on the calling thread so that
        // a readNormalBuffer call made straight away sees the new state before the executor runs.
        sendCmdLen = data == null ? 0 : data.length;
        resetNormalBuffer();
        isInving = isInv;
        isStopInvMem = isStopInv;

        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The reset is repeated just before sending, which clears any bytes that
                    // arrived between the call and the actual write.
                    resetNormalBuffer();
                    Communication2.this.isInving = isInv;
                    isStopInvMem = isStopInv;
                    stream.outputStream.write(data, 0, data == null ? 0 : data.length);
                    stream.outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // Returns true even when the send fails, because a write error is only printed on the
        // worker thread.
        return true;
    }

    public class Stream {
        OutputStream outputStream;
        InputStream inputStream;
        Socket socket;

        public Stream(OutputStream outputStream, InputStream inputStream, Socket socket) {
            this.outputStream = outputStream;
            this.inputStream = inputStream;
            this.socket = socket;
        }
    }

}
