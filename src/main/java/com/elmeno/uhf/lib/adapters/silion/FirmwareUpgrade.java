/*
 * Flashes reader firmware over a serial port and reports progress by broadcast. It powers the
 * driver and picks the port from the power helper or the caller's path, then opens it and hands
 * its streams to the static R2000Command fields before a worker thread runs the update. The
 * calling thread polls a shared progress value and error slot every 500 ms, broadcasting the
 * percent while running and a final ok or fail state. Streams and port are closed in finally, and
 * the result is OK_ERR only when no error was recorded.
 */
package com.elmeno.uhf.lib.adapters.silion;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.util.PowerSwitch;
import com.pow.api.cls.RfidPower;
import com.daltavel.api.cls.R2000Command;
import com.daltavel.api.cls.Reader;
import com.zguang.api.comm.linuxcomm;

import java.io.File;

public class FirmwareUpgrade {
    private static final String TAG = "FirmwareUpgrade";
    //参数含义：context:上下文对象，path:串口参数，例如(ttyMT1:115200) ttyMT1表示串口 115200表示波特率, firmware:固件文件路径
    public static UHFReader.READER_STATE doUpdateFirmware(Context context, String path, String firmware) {
        // A null or empty port spec is reported as an unknown reader type, and a firmware path
        // that does not exist as an invalid parameter.
        if (null == path) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (TextUtils.isEmpty(path)) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        final File firmwareFile = new File(firmware);
        if (!firmwareFile.exists()) {
            return UHFReader.READER_STATE.INVALID_PARA;
        }
        Intent intent = new Intent("com.elmeno.intent.action.ROM_UPDATE");
        Reader.READER_ERR updateErr = Reader.READER_ERR.MT_OK_ERR;
        String msg = "";

        RfidPower.PDATYPE pdaType = RfidPower.PDATYPE.valueOf(0);
        linuxcomm comPort = null;
        final String romFilePath = firmware;
        try {
            PowerSwitch.powerDriver(true);
            Thread.sleep(200);
            RfidPower power = new RfidPower(pdaType);
            new Reader();
            String portName;
            // The caller's path is used only when the power helper reports type NONE; otherwise
            // the helper's device path replaces it.
            if (power.GetType() == RfidPower.PDATYPE.NONE) {
                portName = path;
            } else {
                portName = power.GetDevPath();
            }
            power.PowerUp();
            int baudRate = 115200;
            comPort = new linuxcomm();
            // For example "ttyMT1:115200" gives port "ttyMT1" and baud 115200; without a colon the
            // baud stays 115200, and a non-numeric baud throws into the outer catch.
            if (portName.contains(":")) {
                String[] array = portName.split(":");
                portName = array[0].trim();
                baudRate = Integer.parseInt(array[1]);
            }
            msg = "(" + portName + " " + baudRate + ")";
            int code = comPort.OpenComm(portName, baudRate);
            // This early return still runs the finally block but sends no fail broadcast.
            if (code != 0) {
                Log.w(TAG, "Open serial dev: " + portName + ", failed: " + code + ", baudrate: " + baudRate);
                return UHFReader.READER_STATE.IO_ERR;
            }
            comPort.InitStream();
            // The static streams are set before the worker starts, and the finally block closes
            // them.
            R2000Command.is = comPort.getInputStream();
            R2000Command.os = comPort.getOutputStream();
            // One-element arrays let the anonymous Runnable write values that this thread reads
            // while polling.
            final float[] progress = new float[1];
            final Reader.READER_ERR[] threadErr = new Reader.READER_ERR[1];
            threadErr[0] = Reader.READER_ERR.MT_OK_ERR;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        R2000Command.Updatebyserial(romFilePath, progress);
                    } catch (Exception e) {
                        Log.w(TAG, "R2000Command.Updatebyserial failed.", e);
                        threadErr[0] = Reader.READER_ERR.MT_OTHER_ERR;
                    }
                }
            }).start();
            // Poll the update thread until it fails or reports completion.
            while (true) {
                updateErr = threadErr[0];
                if (updateErr != Reader.READER_ERR.MT_OK_ERR) {
                    break;
                }

                float percent = progress[0];
                // A fraction of 0.375 becomes 37; anything below 0.01 truncates to 0 and sends no
                // broadcast.
                int p = (int) (percent * 100);
                if (p > 0) {
                    intent.putExtra("progress", p);
                    intent.putExtra("state", "processing");
                    context.sendBroadcast(intent);
                }
                // A fraction of 1 or more counts as complete.
                if (percent >= 1) {
                    break;
                }
                Thread.sleep(500);
            }
        } catch (Exception e) {
            // This also catches interrupted sleeps, number parse errors and power or port
            // exceptions, all recorded as MT_OTHER_ERR.
            Log.w(TAG, "Update firmware failed,info: " + msg, e);
            updateErr = Reader.READER_ERR.MT_OTHER_ERR;
        } finally {
            try {
                if (R2000Command.is != null) {
                    R2000Command.is.close();
                }
                if (R2000Command.os != null) {
                    R2000Command.os.close();
                }
                if (comPort != null) {
                    comPort.CloseStream();
                }
            } catch (Exception e) {
            }
        }
        if (updateErr != Reader.READER_ERR.MT_OK_ERR) {
            intent.putExtra("state", "fail");
            context.sendBroadcast(intent);
            Log.w(TAG, "Update firmware failed, err: " + updateErr.toString() + ", msg: " + msg);
        } else{
            Log.w(TAG, "Update firmware success. err: " + updateErr.toString());
            intent.putExtra("state", "ok");
            context.sendBroadcast(intent);
        }

        // Every reader error, whatever its kind, is reported to the caller as IO_ERR.
        if (updateErr == Reader.READER_ERR.MT_OK_ERR) {
            return UHFReader.READER_STATE.OK_ERR;
        } else {
            return UHFReader.READER_STATE.IO_ERR;
        }
    }
}
