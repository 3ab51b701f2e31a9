/*
 * Drives a UHF module over a serial port. getIns powers the module through a sysfs switch, opens
 * the port natively, keeps its integer descriptor and prepares a log file. write queues each
 * command on one background thread. keepReading runs as a blocking loop and sends incoming bytes
 * into a ring buffer during inventory, or into a fixed 1024-byte reply array otherwise.
 * readNormalBuffer waits until the reply looks complete, the mode changes or a timeout passes,
 * then returns a copy of the reply. The descriptor, reply count and log writer are static;
 * stopNoPowerOff clears the connection flag and closes the port.
 */
package com.elmeno.uhf.lib.adapters.newland.urm500;

import android.os.Binder;

import com.elmeno.uhf.lib.SerialNative;
import com.elmeno.uhf.lib.adapters.newland.urf520.BaseCommunication;
import com.elmeno.uhf.lib.adapters.newland.urf520.RingBuffer;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs;
import com.elmeno.uhf.lib.HexUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 串口
 */
public class CommunicationSerialPort extends BaseCommunication {
    //读取数据字符的数量
    static int LEN_ACCUMULATION = 0;
    private static String TAG = CommunicationSerialPort.class.getSimpleName();
    /**
     * -1 means not open. Every read, write and close uses this value, and each getIns overwrites
     * it.
     */
    private static AtomicInteger mFileDescriptor = new AtomicInteger(-1);
    /**
     * Latest instance built by getIns; stopNoPowerOff sets it to null.
     */
    static CommunicationSerialPort thiz;
    private static File mFile;
    int RESULT_BYTE_LEN = 1024;
    /**
     * Reply bytes for commands sent outside inventory mode. keepReading fills it from index 0, and
     * it is reset to -1 before each command.
     */
    byte[] RESULT_BYTE = new byte[RESULT_BYTE_LEN];
    /**
     * Length of the last command; isReceiveFinished uses it to decide where to start looking for
     * the end of the reply.
     */
    private static int sendCmdLen = 0;
    static int RING_BUFFER_SIZE = 128 * 1024 * 1;
    RingBuffer<Byte> RING_BUFFER = new RingBuffer<>(RING_BUFFER_SIZE);
    /**
     * This flag is static, so only the first instance in the process goes through the
     * power-off-then-on cycle.
     */
    private static boolean hasPowerOffed = false;
    private final String POWER_OFF = "0";
    private final static String POWER_ON = "1";
    private final static String POWER_PATH =
            "/sys/bus/platform/devices/newland-platform/uhf_power";
    private volatile boolean isConnected = false;
    private volatile boolean isInving = false;

    /**
     * The same monitor is used by cooperateWait's waiting caller and by its polling thread.
     */
    private final Object THREAD_LOCK = this;
    /**
     * One worker runs queued writes one at a time, in the order they were submitted.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    private volatile boolean isStopInvMem = false;

    private static FileWriter mFw;

    int accumulationLenDebugPut = 0;
    /**
     * Keeps the cooperateWait poller looping. It is cleared when the wait returns, so a poller
     * still running after a timeout stops.
     */
    volatile boolean runCoo = true;

    /**
     * 省电
     */
    public boolean powerOff() {
        try (FileWriter fw = new FileWriter(POWER_PATH)) {
            fw.write(POWER_OFF);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean powerOn() {
        try (FileWriter fw = new FileWriter(POWER_PATH)) {
            fw.write(POWER_ON);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static AtomicInteger getFileDescriptor() {
        return mFileDescriptor;
    }

    /**
     * Both 200 ms pauses come before the next step. isConnected is set only when the open returns
     * a descriptor other than -1, so a failed open leaves the descriptor at -1 and the flag false.
     */
    private CommunicationSerialPort(String path, int baudrate) {
        //上电，并且给设备handle
        try {
            if (!hasPowerOffed) {
                powerOff();
                Thread.sleep(200);
                hasPowerOffed = true;
            }
            powerOn();
            int mFileDescriptorTmp = zw_COM_Open(path, baudrate);
            Thread.sleep(200);
            mFileDescriptor.set(mFileDescriptorTmp);
            if (mFileDescriptorTmp != -1) isConnected = true;
            // Log file for hex dumps of inventory bytes, named by the inherited mFileName.
            mFile = new File("/sdcard/" + mFileName);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the first line of the power file is "1". A missing file or a read
     * error gives false.
     */
    public static boolean isPowerOn() {
        FileReader mFileReader = null;
        try {
            mFileReader = new FileReader(POWER_PATH);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        BufferedReader mBufferedReader = new BufferedReader(mFileReader);
        try {
            return POWER_ON.equals(mBufferedReader.readLine());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                mBufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * A helper thread checks every 10 ms and notifies the lock once the reply is complete,
     * isStopInvMem is set, the port is disconnected or inventory mode is on. The caller waits at
     * most TIME_OUT_THREAD_WAIT_MILLIS.
     */
    private void cooperateWait() throws InterruptedException {
        runCoo = true;
        Thread cooperateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (runCoo) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (isStopInvMem || isReceiveFinished(sendCmdLen) || !isConnected || isInving) {
                        synchronized (THREAD_LOCK) {
                            THREAD_LOCK.notify();
                        }
                        break;
                    }
                }
            }
        });
        cooperateThread.start();
        synchronized (THREAD_LOCK) {
            THREAD_LOCK.wait(TIME_OUT_THREAD_WAIT_MILLIS);
            // runCoo is cleared while the lock is still held. This stops a poller that is still
            // checking after a timeout.
            runCoo = false;
        }
    }

    private String getDateTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        return simpleDateFormat.format(date);
    }

    //使用模块的打开方法
    public static int zw_COM_Open(String com, int baudrate) {
        // The calling Binder identity is cleared so the open runs as this process, and finally
        // restores it. The integer comes from FileDescriptor's hidden getInt$ through reflection;
        // a null descriptor or any exception gives -1.
        final long identity = Binder.clearCallingIdentity();
        try {
            String msg0 = String.format("zw_COM_Open: %s, %d", com, baudrate);
            FileDescriptor fdes = SerialNative.getInstance().openSerial(com, baudrate, 0);
            if (fdes == null) {
                return -1;
            }
            Integer getInt = (Integer) fdes.getClass().getMethod("getInt$").invoke(fdes);
            String msg = String.format("mFileDescriptor:%d", getInt);
            return getInt;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
        return -1;
    }

    @Override
    public boolean write(final byte[] bytes, final boolean isInv, final boolean isStopInvMem) {
        resetNormalBuffer();
        sendCmdLen = bytes == null ? 0 : bytes.length;
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Clears bytes that arrived between queuing and running, so the reply array starts
                // empty for this command.
                resetNormalBuffer();
                CommunicationSerialPort.this.isInving = isInv;
                CommunicationSerialPort.this.isStopInvMem = isStopInvMem;
                zw_COM_write(bytes);
            }
        });
        return true;
    }

    //使用zw_COM_write作为模块的写方法
    public boolean zw_COM_write(byte[] bytes) {
        long identity = Binder.clearCallingIdentity();
        FileOutputStream mFileOutputStream = null;
        try {
            resetNormalBuffer();
            FileDescriptor fds = new FileDescriptor();
            fds.getClass().getMethod("setInt$", int.class).invoke(fds, mFileDescriptor.get());
            String msg = String.format("mFileDescriptor:%d", mFileDescriptor.get());
            mFileOutputStream = new FileOutputStream(fds);
            mFileOutputStream.write(bytes);
            mFileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (mFileOutputStream != null) {
                try {
                    mFileOutputStream.close();
                } catch (Exception e2) {
                }
            }
            Binder.restoreCallingIdentity(identity);
        }
        return true;
    }

    //模块的读方法
    @Override
    public void keepReading() {
        final long identity = Binder.clearCallingIdentity();
        FileInputStream mFileInputStream = null;

        int readLen = 0;
        try {//串口使用FileDescriptor包装后的读，没有读到时会一直等待，如果不合理的使用将会导致模块僵死；其它正常读方法也类似
            String msg = String.format("keepReading: %d", mFileDescriptor.get());
            if (mFileDescriptor.get() != -1) {
                FileDescriptor fds = new FileDescriptor();
                fds.getClass().getMethod("setInt$", int.class).invoke(fds, mFileDescriptor.get());
                mFileInputStream = new FileInputStream(fds);
                final int BUFF_LEN = 1024;
                byte[] buff = new byte[BUFF_LEN];
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                long timeStart = System.currentTimeMillis();
                long timeEnd = System.currentTimeMillis();
                while (isConnected) {
                    readLen = mFileInputStream.read(buff);
                    if (readLen > 0) {
                        if (isConnected) {
                            String msg2 = String.format("isInving:%b,isStopInvMem:%b", isInving, isStopInvMem);
                            if (isInving) {
                                for (int i = 0; i < readLen; i++) {
                                    RING_BUFFER.put(buff[i]);
                                    accumulationLenDebugPut++;
                                    if (mToFile) {
                                        mFw.write(HexUtil.byte2HexString(buff[i]));
                                        mFw.flush();
                                    }
                                }
                            } else {
                                String msg3 = String.format("accumulationLenDebugPut %d", accumulationLenDebugPut);
                                // The debug count of ring-buffer bytes starts again whenever a
                                // chunk arrives outside inventory mode.
                                accumulationLenDebugPut = 0;
                                if (!isStopInvMem) System.arraycopy(buff, 0, RESULT_BYTE, LEN_ACCUMULATION, readLen);
                                // The count grows even when isStopInvMem skips the copy, so the
                                // waiting and completion checks still see data arriving.
                                LEN_ACCUMULATION += readLen;
                            }
                        } else {
                            String msg2 = String.format("break isConnected:%b", isConnected);
                            break;
                        }
                    } else {
                        Thread.sleep(10);//没有及时sleep，容易导致搜索epc时卡顿、CPU占用过高
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This flag is set on every exit from the loop, including exits through an exception.
            URF520CMDs.BaseCMD.KEEP_READING = true;
            if (mFileInputStream != null) {
                try {
                    mFileInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Binder.restoreCallingIdentity(identity);
        }
    }

    /**
     * Always builds a new instance. It then closes any earlier log writer, deletes and recreates
     * the log file, and opens an appending writer on the empty file.
     */
    public static CommunicationSerialPort getIns(String path, int baudrate) {
        thiz = new CommunicationSerialPort(path, baudrate);
        if (mFw != null) {
            try {
                mFw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mFile.delete();

        try {
            if (!mFile.exists()) {
                mFile.createNewFile();
            }
            mFw = new FileWriter(mFile, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return thiz;
    }

    @Override
    public byte[] readNormalBuffer() {
        try {
            cooperateWait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        int len = Math.min(LEN_ACCUMULATION, RESULT_BYTE_LEN);
        byte[] result = new byte[len];
        System.arraycopy(RESULT_BYTE, 0, result, 0, len);
        return result;
    }

    @Override
    public RingBuffer<Byte> getRingBuffer() {
        return RING_BUFFER;
    }

    /**
     * Fills the reply array with -1 and sets the shared count to zero.
     */
    private void resetNormalBuffer() {
        for (int i = 0; i < RESULT_BYTE_LEN; i++) {
            RESULT_BYTE[i] = -1;
            LEN_ACCUMULATION = 0;
        }
    }

    // a reply is complete once one of the bytes 6, 21 or 5 shows up after the command's length
    private boolean isReceiveFinished(int sendCmdLen) {
        if (LEN_ACCUMULATION >= sendCmdLen) {
            for (int i = sendCmdLen - 2; i < LEN_ACCUMULATION; i++) {
                byte b = RESULT_BYTE[i];
                if (b == 6 || b == 21 || b == 5)
                    return true;
            }
        }
        return false;
    }

    @Override
    public void stop() {
        stopNoPowerOff();
        powerOff();
    }

    public void stopNoPowerOff() {
        // With isConnected cleared, keepReading leaves its loop once its current read returns, and
        // a pending cooperateWait poller wakes the waiting caller.
        isConnected = false;
        isInving = false;
        resetNormalBuffer();
        try {
            mFw.close();
            boolean result = zw_COM_close();
            String msg0 = String.format("zw_COM_close:%b", result);
            thiz = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the shared descriptor through SerialNative with the Binder identity cleared; any
     * exception gives false.
     */
    public boolean zw_COM_close() {
        final long identity = Binder.clearCallingIdentity();
        try {
            String msg0 = String.format("zw_COM_close: %d", mFileDescriptor.get());
            return SerialNative.getInstance().closeSerial(mFileDescriptor.get());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
        return false;
    }
}
