/*
 * Buffers inventory tag batches and delivers them to registered listeners and, unless the library
 * is embedded in the inner UHF service, as a broadcast; it also broadcasts event reports and
 * sweep-result strings. sendResult either collects tags in mTagList until a count or timeout is
 * reached or, in extend output mode, passes each read straight on. The sender thread then forwards
 * each batch as a message to a second thread. The final sender thread applies the inv-finder delay
 * and the RSSI filter before delivery, so those waits do not block the sender thread.
 * disableSender drops buffered and queued tags until enableSender is called.
 */
package com.elmeno.uhf.lib.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyCharacterMap;

import androidx.annotation.NonNull;

import com.elmeno.uhf.lib.HexUtil;
import com.elmeno.uhf.lib.IUHFTagInventoryListener;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFManager;
import com.elmeno.uhf.lib.UHFParams;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.adapters.newland.urm500.SwrInfo;
import com.elmeno.uhf.lib.services.UHFSettingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ResultSender {

    private final static String TAG = "ResultSender";



    /**
     * Copy-on-write lists let the final sender thread iterate listeners while other threads
     * register or remove them without a ConcurrentModificationException.
     */
    private final List<IUHFTagInventoryListener> mTagInvCallbackList = new CopyOnWriteArrayList<>();
    private final List<UHFManager.IUHFMiscEventListener> mMiscEventCallbackList = new CopyOnWriteArrayList<>();

    /**
     * Tag buffer shared by callers of sendResult and the sender thread; compound steps on it run
     * inside synchronized (mTagList), the same monitor the synchronized wrapper uses, so adding
     * and draining never interleave.
     */
    private final List<TagInfo> mTagList = Collections.synchronizedList(new ArrayList<>());

    /**
     * Read by sendResult on the caller's thread and written by disableSender and enableSender,
     * hence volatile.
     */
    private volatile boolean mSenderEnable = true;

    // Cleared while a final send is running; in inv-finder mode new results are dropped meanwhile.
    private volatile boolean mCanSend = true;


    private Context mContext;

    /**
     * Both are ThirdHandler instances on separate threads: mSenderHandler receives MSG_SEND_RESULT
     * and MSG_SEND_RESULT_DELAY, mFinalSenderHandler receives MSG_FINAL_SEND_RESULT.
     */
    private Handler mSenderHandler;
    private Handler mFinalSenderHandler;

    private long mLastSendTime = 0;


    private UHFSettingService mSettingsService;
    private UHFManager mUHFMgr;

    public ResultSender(Context context, UHFSettingService settingsModel) {
        mContext = context;

        mSettingsService = settingsModel;

        // Two foreground-priority threads keep buffering apart from the final send, which may
        // sleep up to 2000 ms in inv-finder mode.
        HandlerThread sendThread = new HandlerThread("SenderHandler", Process.THREAD_PRIORITY_FOREGROUND);
        sendThread.start();

        mSenderHandler = new ThirdHandler(sendThread.getLooper());
        HandlerThread finalSenderThread = new HandlerThread("FinalSenderHandler", Process.THREAD_PRIORITY_FOREGROUND);
        finalSenderThread.start();

        mFinalSenderHandler = new ThirdHandler(finalSenderThread.getLooper());

        mUHFMgr = UHFManager.getInstance(mContext);
    }

    /**
     * One handler class serves both threads; which branch runs depends only on the message code
     * each handler is sent, since any ThirdHandler handles all three.
     */
    public class ThirdHandler extends Handler {
        public static final int MSG_SEND_RESULT = 1;
        public static final int MSG_SEND_RESULT_DELAY = 2;
        public static final int MSG_FINAL_SEND_RESULT = 3;

        public ThirdHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {

            // Runs on the final sender thread: waits (inv-finder mode only), filters by RSSI, then
            // delivers to listeners and by broadcast.
            if (msg.what == MSG_FINAL_SEND_RESULT) {
                mCanSend = false;

                TagInfo[] infoList = (TagInfo[]) msg.obj;
                Bundle bundle = msg.getData();

                // In inv-finder mode the wait grows as the strongest RSSI in the batch weakens,
                // e.g. a best RSSI of -58 gives a 500 ms sleep.
                if("1".equals(mUHFMgr.getParam("INV_FINDER_MODE", "PARAM_INV_FINDER_MODE", "0"))) {
                    int avgRssi = calculateAvgRSSI(infoList);
                    int delayTime = calculateDelayMillTime(avgRssi);

                    if (delayTime > 0) {
                        try {
                            Thread.sleep(delayTime);
                        } catch (Exception e) {
                        }
                    }
                }

                // Null means no tag passed the RSSI bounds or the bounds could not be parsed;
                // mCanSend must be restored before returning or inv-finder mode would discard
                // every later batch.
                infoList = filterByRssiBaseline(infoList);
                if (infoList == null || infoList.length == 0) {
                    mCanSend = true;
                    return;
                }


                sendResultByAPI(infoList);

                if (!UHFConstants.isEmbedInNewlandInnerUHFService(mContext)) {
                    sendResultByBroadcast(infoList, bundle);
                }

                mCanSend = true;
            }
            // Runs on the sender thread and hands the batch to the final sender thread, so the
            // sleep above does not hold up buffering.
            if (msg.what == MSG_SEND_RESULT) {

                // In inv-finder mode a batch arriving while a final send is running or already
                // queued is discarded rather than queued behind it.
                if ("1".equals(mUHFMgr.getParam("INV_FINDER_MODE", "PARAM_INV_FINDER_MODE", "0"))) {
                    if (!mCanSend || mFinalSenderHandler.hasMessages(MSG_FINAL_SEND_RESULT)) {
                        return;
                    }
                }


                TagInfo[] infoList = (TagInfo[]) msg.obj;
                Bundle bundle = msg.getData();

                Message message = Message.obtain(mFinalSenderHandler, MSG_FINAL_SEND_RESULT);
                message.obj = infoList;
                message.setData(bundle);

                message.sendToTarget();
            }
            // Fired by the timeout scheduled in sendResult: drains everything buffered under the
            // list lock and sends it as one batch.
            if (msg.what == MSG_SEND_RESULT_DELAY) {
                // 推送队列中数据
                synchronized (mTagList) {
                    if (!mTagList.isEmpty()) {
                        mTagList.size();

                        // Copying before removeAll gives the message an array that later
                        // sendResult calls cannot change.
                        final ArrayList<TagInfo> tmp = new ArrayList<>(mTagList);
                        mTagList.removeAll(tmp);
                        TagInfo[] result = tmp.toArray(new TagInfo[0]);

                        Bundle bundle = msg.getData();
                        Message message = Message.obtain(this, MSG_SEND_RESULT, result);
                        message.setData(bundle);
                        message.sendToTarget();

                        String timeout = mSettingsService.getParam("TAG_SENDER", "PARAM_TAG_SENDER_TIMEOUT", "100");
                        long delay = Integer.parseInt(timeout);
                        String.format("---Send tags by delay:=%s(ms), tag-count:=[%d]", timeout, result.length);
                        if (!mTagList.isEmpty()) {
                            Message msg1 = Message.obtain(mSenderHandler, MSG_SEND_RESULT_DELAY, null);
                            msg1.setData(bundle);
                            mSenderHandler.sendMessageDelayed(msg1, delay);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the highest RSSI of the given tags.
     *
     * @param infoList
     * @return
     */
    private int calculateAvgRSSI(TagInfo[] infoList) {
        // Null or empty input gives 0, which calculateDelayMillTime maps to no delay.
        if (infoList == null || infoList.length == 0) {
            return 0;
        }

        int rssiMax = 0;
        // The rssiMax == 0 test lets the first tag's value seed the maximum even when it is below
        // 0; e.g. -70, -45, -60 gives -45.
        for (TagInfo info : infoList) {
            if (rssiMax == 0 || rssiMax < info.RSSI) {
                rssiMax = info.RSSI;
            }
        }

        return rssiMax;
    }

    /**
     * Maps an RSSI to the delay (ms) before results are sent in inv-finder mode:
     * the weaker the signal, the longer the delay.
     *
     * @param avgRssi
     * @return
     */
    private int calculateDelayMillTime(int avgRssi) {
        int rssiValue = avgRssi;
        rssiValue += 30;  // mW
        int resp = 0;
        if (rssiValue < 0) {
            resp = Math.abs(rssiValue);
        }

        // Bands: above -50 gives 0 ms, -55 to -50 gives 200, -60 to -56 gives 500, -70 to -61
        // gives 1000, below -70 gives 2000; e.g. -65 gives 1000 ms.
        if (avgRssi > -50) {
            return 0;
        } else if (avgRssi >= -55) {
            return 200;
        } else if (avgRssi >= -60) {
            return 500;
        } else if (avgRssi >= -70) {
            return 1_000;
        } else {
            return 2_000;
        }

    }


    /**
     * Filter RSSI for {@code infoList}.
     *
     * @param infoList
     * @return filtered list.
     */
    private TagInfo[] filterByRssiBaseline(TagInfo[] infoList) {
        if (infoList == null || infoList.length == 0) {
            return infoList;
        }

        // A bound of 0, the default, disables that side of the filter; both bounds come from the
        // manager, not the settings service.
        String minRssiBaseline = mUHFMgr.getParam("RSSI_FILTER", "PARAM_MIN_RSSI", "0");
        String maxRssiBaseline = mUHFMgr.getParam("RSSI_FILTER", "PARAM_MAX_RSSI", "0");
        try {
            int minRssiBaselineInt = Integer.parseInt(minRssiBaseline);
            int maxRssiBaselineInt = Integer.parseInt(maxRssiBaseline);

            List<TagInfo> resultList = new ArrayList<>();
            // Example with min -60 and max 0: tags at -65, -55 and -40 leave -55 and -40.
            for (TagInfo info : infoList) {
                if ((minRssiBaselineInt != 0) && info.RSSI < minRssiBaselineInt) {
                    continue;
                }
                if ((maxRssiBaselineInt != 0) && info.RSSI > maxRssiBaselineInt) {
                    continue;
                }

                resultList.add(info);
            }

            // An empty result and a number-format failure both fall through to null, which
            // handleMessage treats as nothing to send.
            if (!resultList.isEmpty()) {
                TagInfo[] result = resultList.toArray(new TagInfo[0]);
                return result;
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Filter {@code infoList} by Settings.
     *
     * @param infoList a tag list.
     * @return result tag list, or null if nothing matches.
     */
    private TagInfo[] filterTags(TagInfo[] infoList) {

        if (infoList == null || infoList.length == 0) {
            return infoList;
        }

        // With no filter setting every tag passes unchanged.
        String paramTagFilter = mSettingsService.getParam("TAG_FILTER", "PARAM_TAG_FILTER", "");
        if (TextUtils.isEmpty(paramTagFilter)) {
            return infoList;
        }

        UHFReader.BANK_TYPE bankType = UHFReader.BANK_TYPE.NONE;
        String fdata = "";
        boolean isInvert = false;
        // A malformed JSON filter leaves bank NONE, an empty prefix and no inversion.
        try {
            JSONObject obj = new JSONObject(paramTagFilter);
            int bankParamValue = obj.optInt("bank");
            fdata = obj.optString("fdata");
            String startAddr = obj.optString("startaddr");
            isInvert = obj.optInt("isInvert") != 0;


            try {
                bankType = UHFReader.BANK_TYPE.valueOf(bankParamValue);
            } catch (Exception e) {
            }
        } catch (Exception e) {

        }

        List<TagInfo> accuracyLogPackArray = new ArrayList<>();
        for (TagInfo info : infoList) {

            String epc = "";
            boolean isEmbedData = false;
            try {
                // EPC compares the hex of the EPC bytes; TID and USER compare the embedded read
                // data; any other bank leaves the string empty.
                switch (bankType) {
                    case EPC: {
                        byte[] bytes = Arrays.copyOfRange(info.EpcId, 0, info.Epclen);
                        epc = HexUtil.bytesToHexString(bytes);
                        isEmbedData = false;
                        break;
                    }
                    case TID:
                    case USER: {
                        byte[] bytes = Arrays.copyOfRange(info.EmbededData, 0, info.EmbededDatalen);
                        epc = HexUtil.bytesToHexString(bytes);
                        isEmbedData = true;
                        break;
                    }
                    default:
                        break;
                }


                // A TID or USER filter keeps tags that carry no embedded data, whatever the
                // prefix.
                if (isEmbedData && TextUtils.isEmpty(epc)) {

                    accuracyLogPackArray.add(info);
                    continue;
                }

                // Prefix match on the hex string, inverted on request; e.g. fdata "3000" keeps
                // "30001234" normally and drops it when inverted, while an empty string passes
                // only when inverted.
                if (!isInvert) {
                    if (!TextUtils.isEmpty(epc) && epc.startsWith(fdata)) {
                        accuracyLogPackArray.add(info);
                    }
                } else {
                    if (TextUtils.isEmpty(epc) || !epc.startsWith(fdata)) {
                        accuracyLogPackArray.add(info);
                    }
                }

            } catch (Exception e) {
            }
        }

        // Null, not an empty array, signals that no tag passed.
        if (accuracyLogPackArray.size() > 0) {
            TagInfo[] tagInfoArray = new TagInfo[accuracyLogPackArray.size()];
            accuracyLogPackArray.toArray(tagInfoArray);
            infoList = tagInfoArray;
        } else {
            infoList = null;
        }
        return infoList;
    }

    /**
     * Converts each tag field by field into the com.elmeno.android.uhf.TagInfo form, mapping the
     * protocol by its numeric value and falling back to SL_TAG_PROTOCOL_NONE when it is null or
     * has no match; an empty input gives null.
     */
    private com.elmeno.android.uhf.TagInfo[] changeToNewlandPattern(TagInfo[] infos) {

        ArrayList<com.elmeno.android.uhf.TagInfo> resultList = new ArrayList<>();
        for (TagInfo inf : infos) {
            com.elmeno.android.uhf.TagInfo.SL_TagProtocol protocolType = com.elmeno.android.uhf.TagInfo.SL_TagProtocol.SL_TAG_PROTOCOL_NONE;
            try {
                if (inf.protocol != null) {
                    protocolType = com.elmeno.android.uhf.TagInfo.SL_TagProtocol.valueOf(inf.protocol.value());
                }
            } catch (Exception e) {
            }

            com.elmeno.android.uhf.TagInfo info = new com.elmeno.android.uhf.TagInfo(inf.AntennaID, inf.Frequency, inf.TimeStamp, inf.EmbededDatalen, inf.EmbededData, inf.Res, inf.Epclen, inf.PC, inf.CRC, inf.EpcId, inf.Phase, protocolType, inf.ReadCnt, inf.RSSI);
            resultList.add(info);
        }

        int size = resultList.size();
        if (size == 0) {
            return null;
        }
        com.elmeno.android.uhf.TagInfo[] infoArray = resultList.toArray(new com.elmeno.android.uhf.TagInfo[size]);

        return infoArray;
    }



    /**
     * Encode Hex array with match settings.
     *
     * @param bytes data to be encoded
     * @return encoded data.
     */
    @Deprecated
    private String encodeStringBySettings(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }

        // Setting codes: 1 or any unknown value gives hex, 2 US-ASCII, 3 GBK, 4 UTF-8; an
        // unsupported charset returns "" and empty input returns null.
        int paramDataEncode = mSettingsService.getIntParamValue("DATA_ENCODE", "PARAM_DATA_ENCODE", 1);

        try {
            switch (paramDataEncode) {
                case 2:
                    return new String(bytes, "US-ASCII");
                case 3:
                    return new String(bytes, "GBK");
                case 4:
                    return new String(bytes, "UTF-8");
                default:
                case 1:
                    return HexUtil.bytesToHexString(bytes);
            }
        } catch (Exception e) {
        }

        return "";
    }

    private void sendResultByBroadcast(TagInfo[] infoList, Bundle bundle) {
        if (infoList == null || infoList.length == 0) {
            return;
        }

        // Without a bundle, or without the key, the start-reading time is sent as 0.
        long start_reading_time = 0;
        if (bundle != null) {
            start_reading_time = bundle.getLong("extra_start_reading_time");
        }

        Intent intent = new Intent("elmeno.intent.action.uhf.ACTION_RESULT_EX");
        intent.putExtra("tag_info", infoList);
        intent.putExtra("extra_start_reading_time", start_reading_time);

        mContext.sendBroadcast(intent);
    }


    /**
     * Listeners are called first on the caller's thread, then the event is broadcast whether or
     * not any listener is registered.
     */
    public void sendEventCallback(int reportType, Bundle data) {

        if (!mMiscEventCallbackList.isEmpty()) {
            for (UHFManager.IUHFMiscEventListener listener : mMiscEventCallbackList) {
                listener.onEventLog(reportType, data);
            }
        }

        // 发送内部广播
        Intent intent = new Intent("elmeno.intent.action.UHF_EVENT_REPORT");
        intent.putExtra("event_report_type", reportType);
        intent.putExtra("event_report_data", data);

        mContext.sendBroadcast(intent);
    }


    // BARCODE FILL EMULATE SEND RESULT METHODS.

    /**
     * Sends a result string by broadcast.
     *
     * @param dataStr
     */
    public void sendResultByBroadcast(String dataStr) {
        if (dataStr != null) {
            Intent resultIntent = new Intent("elmeno.intent.action.uhf.ACTION_SWR_RESULT");
            resultIntent.putExtra("tag_info", dataStr);

            mContext.sendBroadcast(resultIntent);
        }
    }

    /**
     * Sends {@code data} by a broadcast with the given action.
     *
     * @param data   {@link com.elmeno.android.uhf.TagInfo}
     * @param action
     */
    public void sendResultByBroadcast(Parcelable data, String action) {
        if (data != null) {
            Intent resultIntent = new Intent(action);
            resultIntent.putExtra("tag_info", data);

            mContext.sendBroadcast(resultIntent);
        }
    }

    /**
     * Maps the configured key code to a character through UHFParams, falling back to the virtual
     * keyboard map, and waits 50 ms before passing it on; a code of 0 skips this, and the result
     * is false in every case.
     */
    private boolean sendCustomEmulateKey() {

        int emulateKeyValue = mSettingsService.getIntParamValue("OUTPUT_CUSTOM_EMULATE_KEY",
                "PARAM_OUTPUT_CUSTOM_EMULATE_KEY", 0);
        if (emulateKeyValue != 0) {
            char specialCh = UHFParams.getSpecialKeyChar(emulateKeyValue);

            KeyCharacterMap vm = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);

            if (specialCh == 0) {
                specialCh = (char) vm.get(emulateKeyValue, 0);
            }
            if (specialCh != 0) {
                try {
                    Thread.sleep(50);
                    sendDataByEmulatorKey(specialCh + "");
                } catch (Exception e) {
                }
            }
        }

        return false;
    }

    @Deprecated
    private boolean sendDataByEmulatorKey(String dataStr) {
        // Null or empty data returns false.
        if (TextUtils.isEmpty(dataStr)) {
            return false;
        }

        try {
            Intent emulateIntent = new Intent("elmeno.action.senddata.ACTION_EMULATE");
            emulateIntent.putExtra("SEND_DATA", dataStr);

            return true;
        } catch (Exception e) {
            Log.w(TAG, "Send data by emulate failed !, cause by : \n" + Log.getStackTraceString(e));
        }

        return false;
    }

    @Deprecated
    private boolean sendDataByAutoFill(String dataStr) {
        if (TextUtils.isEmpty(dataStr)) {
            return false;
        }

        try {
            Intent emulateIntent = new Intent("elmeno.action.senddata.ACTION_FILL");
            emulateIntent.putExtra("SEND_DATA", dataStr);

            return true;
        } catch (Exception e) {
            Log.w(TAG, "Send data by AutoFill failed", e);
        }

        return false;
    }

    /**
     * Runs on the final sender thread; each listener's exception is swallowed so one failing
     * listener does not stop delivery to the rest.
     */
    private void sendResultByAPI(TagInfo[] list) {
        if (list == null || list.length == 0) {
            return;
        }

        if (!mTagInvCallbackList.isEmpty()) {
            for (IUHFTagInventoryListener callback : mTagInvCallbackList) {
                try {
                    callback.onReadingResult(list);
                } catch (Exception e) {
                }
            }
        } else {
            UHFConstants.isEmbedInNewlandInnerUHFService(mContext);
        }
    }

    /**
     * Called for each inventory read; the bundle travels with the batch so the broadcast can carry
     * extra_start_reading_time.
     */
    public void sendResult(TagInfo[] infoList, Bundle bundle) {
        synchronized (mTagList) {
            if (!mSenderEnable) {
                return;
            }
            // Buffering applies on non-Newland devices, or on Newland ones while extend output
            // mode is -1, the default.
            if (!UHFConstants.isNewlandPDA()
                    || Integer.parseInt(mUHFMgr.getParam("EXTEND_OUTPUT_MODE", "PARAM_EXTEND_OUTPUT_MODE", String.valueOf(-1))) == -1) {
                // Buffer tags, then send by count or by timeout.
                if (mLastSendTime == 0) {
                    mLastSendTime = System.currentTimeMillis();
                }


                // Holding the list lock keeps the delayed drain from running between this add and
                // the size check.
                mTagList.addAll(Arrays.asList(infoList));
                int size = mTagList.size();

                String countConfig = mSettingsService.getParam("TAG_SENDER", "PARAM_TAG_SENDER_COUNT", "30");
                int count = Integer.parseInt(countConfig);

                // Enough tags buffered: send now and restart the timeout.
                if (size >= count) {
                    // Cancelling the pending timeout lets the next partial batch start a fresh
                    // timer; e.g. with count 30, a buffer of 12 plus a read of 20 gives 32 and all
                    // 32 go out at once.
                    mSenderHandler.removeMessages(ThirdHandler.MSG_SEND_RESULT_DELAY);
                    if (!mTagList.isEmpty()) {
                        TagInfo[] result = mTagList.toArray(new TagInfo[0]);
                        mTagList.clear();

                        Message msg = Message.obtain(mSenderHandler, ThirdHandler.MSG_SEND_RESULT, result);
                        msg.setData(bundle);
                        msg.sendToTarget();

                        String.format("---Send tags on count %d >= %d.", size, count);
                    }
                } else if (!mSenderHandler.hasMessages(ThirdHandler.MSG_SEND_RESULT_DELAY)) {
                    // Otherwise send after the configured timeout.
                    Message msg = Message.obtain(mSenderHandler, ThirdHandler.MSG_SEND_RESULT_DELAY, null);
                    msg.setData(bundle);
                    String senderTimeout = mSettingsService.getParam("TAG_SENDER", "PARAM_TAG_SENDER_TIMEOUT", "100");
                    long timeout = Long.parseLong(senderTimeout);
                    // Only one timeout is pending at a time, so tags arriving before it fires join
                    // the same batch; a timeout of 0 or less drains immediately, and the default
                    // is 100 ms.
                    if (timeout > 0) {
                        mSenderHandler.sendMessageDelayed(msg, timeout);
                    } else {
                        msg.sendToTarget();
                    }
                }
            }
            // New Land extend output mode.
            else {
                // Extend output mode skips buffering and sends this read as its own batch.
                Message obtain = Message.obtain(mSenderHandler, ThirdHandler.MSG_SEND_RESULT, infoList);
                obtain.setData(bundle);
                obtain.sendToTarget();
            }
        }
    }


    /**
     * Later sendResult calls return early, and queued messages on both threads plus the buffer are
     * discarded; a final send already running still completes.
     */
    public void disableSender() {
        mSenderEnable = false;
        mSenderHandler.removeMessages(ThirdHandler.MSG_SEND_RESULT);
        mSenderHandler.removeMessages(ThirdHandler.MSG_SEND_RESULT_DELAY);
        mFinalSenderHandler.removeMessages(ThirdHandler.MSG_FINAL_SEND_RESULT);

        mTagList.clear();
    }

    /**
     * Only reopens sendResult; nothing discarded by disableSender is restored.
     */
    public void enableSender() {
        mSenderEnable = true;
    }

    /**
     * Null and already-registered listeners are ignored.
     */
    public void registerEventListener(UHFManager.IUHFMiscEventListener listener) {
        if (listener != null) {
            if (!mMiscEventCallbackList.contains(listener)) {
                mMiscEventCallbackList.add(listener);
            }
        }
    }

    public void registerInventoryListener(IUHFTagInventoryListener listener) {
        if (listener != null) {
            if (!mTagInvCallbackList.contains(listener)) {
                mTagInvCallbackList.add(listener);
            }
        }
    }

    public void removeEventListener(UHFManager.IUHFMiscEventListener listener) {
        mMiscEventCallbackList.remove(listener);
    }

    public void removeInventoryListener(IUHFTagInventoryListener listener) {
        mTagInvCallbackList.remove(listener);

        mTagInvCallbackList.size();
    }

    /**
     * Broadcasts the sweep line as the adapters do; the sender handler takes tag batches only.
     *
     * @param swrInfo
     */
    public synchronized void sendResult(SwrInfo swrInfo) {
        // Bypasses the tag buffer and filters: the sweep data goes out at once as an
        // ACTION_SWR_RESULT broadcast on the caller's thread, and null data sends nothing.
        sendResultByBroadcast(swrInfo.getData());
    }
}
