/*
 * Drives a serial reader module through the SDK's Reader object. connect opens the port and
 * notifies the state listener, and ready pushes saved settings through the setting service.
 * startTagInventory starts the module reading, then a background thread drains its tag buffer into
 * TagInfo batches for the ResultSender. Tag memory operations and settings call Reader directly
 * with a one-second timeout, and each SDK error is turned into the READER_STATE with the same
 * numeric value. mReader doubles as the connected flag and mInventoryThread as the inventory flag.
 * For that reason, disconnect stops polling before closing the reader, and a firmware update
 * disconnects before handing the port path to FirmwareUpgrade.
 */
package com.elmeno.uhf.lib.adapters.silion;

import android.content.Context;
import android.text.TextUtils;

import com.daltavel.api.cls.Reader;
import com.daltavel.api.cls.Reader.READER_ERR;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFModuleInfo;
import com.elmeno.uhf.lib.UHFParams;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.UHFReader.READER_STATE;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFSerialBaseAdapter;
import com.elmeno.uhf.lib.data.ConnectionInfo;
import com.elmeno.uhf.lib.services.IOnUHFDeviceStateChangeListener;
import com.elmeno.uhf.lib.services.UHFSettingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter of a Silion module on a serial port ("path[:baud]"), driven through the Silion SDK's
 * Reader on antenna 1. Reader error codes are the reader state codes. Settings: RF_ANTPOWER (the
 * JSON of UHFParams.AntBean, powers in cdBm), FREQUENCY_REGION (a Region_Conf value),
 * POTL_GEN2_SESSION, POTL_GEN2_Q and POTL_GEN2_TARGET; TEMPTURE can be read.
 */
public class SilionUHFAdapter extends UHFSerialBaseAdapter {
    /**
     * A one-antenna list: connect passes its length to the SDK, inventory passes the list itself,
     * and every operation without an antenna uses ANTS[0], which is antenna 1.
     */
    private static final int[] ANTS = {1};
    /**
     * Timeout in ms for each tag memory, lock and kill call.
     */
    private static final short TIMEOUT_MS = 1000;

    private final Context mCtx;
    private final UHFSettingService mSettingsService;
    private Reader mReader;
    private String mDevPath;
    /**
     * Volatile so the poll loop sees stopTagInventory clear it. It is non-null from a successful
     * start until the next stop.
     */
    private volatile Thread mInventoryThread;
    private IOnUHFDeviceStateChangeListener mStateListener;

    public SilionUHFAdapter(Context ctx, UHFSettingService settingsService, ResultSender resultSender) {
        this.mCtx = ctx;
        this.mSettingsService = settingsService;
        this.mResultSender = resultSender;
    }

    private static READER_STATE state(READER_ERR err) {
        // Looks up the state whose code equals the SDK error's value, so the two enums must share
        // their codes.
        return READER_STATE.valueOf(err.value());
    }

    private static byte[] password(String pwd) {
        // A null or empty password falls back to the fixed default hex string before Str2Hex
        // converts it.
        return UHFReader.Str2Hex(TextUtils.isEmpty(pwd) ? "00000000" : pwd);
    }

    @Override
    public READER_STATE connect(String devPath) {
        // If detectModuleType rules out a serial module on this device, connect fails before
        // opening anything.
        if (!detectModuleType()) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (TextUtils.isEmpty(devPath)) {
            return READER_STATE.INVALID_PARA;
        }
        Reader reader = new Reader();
        // Only the text before the first colon is opened as the port. For example,
        // "/dev/ttyS1:115200" opens "/dev/ttyS1", while mDevPath keeps the full string.
        READER_ERR err = reader.InitReader_Notype(devPath.split(":")[0], ANTS.length);
        if (err != READER_ERR.MT_OK_ERR) {
            return state(err);
        }
        // mReader is set only after init succeeds, so isConnected stays false after a failed
        // connect.
        mReader = reader;
        mDevPath = devPath;
        if (mStateListener != null) {
            // The listener gets 1 after a successful connect and 2 after a disconnect that closed
            // a reader.
            mStateListener.onUHFStateChanged(this, 1);
        }
        return READER_STATE.OK_ERR;
    }

    @Override
    public void ready() {
        // Does nothing when the adapter was built without a setting service.
        if (mSettingsService != null) {
            mSettingsService.effectParams(this);
        }
    }

    @Override
    public READER_STATE disconnect() {
        // Stops polling first, so the poll thread never drains a reader that has already been
        // closed.
        stopTagInventory();
        // Closing and clearing only when connected means a repeated disconnect returns OK without
        // a second notification.
        if (mReader != null) {
            mReader.CloseReader();
            mReader = null;
            if (mStateListener != null) {
                mStateListener.onUHFStateChanged(this, 2);
            }
        }
        return READER_STATE.OK_ERR;
    }

    @Override
    public void destroy() {
        // The listener is dropped only after disconnect, so it still receives the disconnect
        // notice.
        disconnect();
        mStateListener = null;
    }

    @Override
    public boolean isConnected() {
        return mReader != null;
    }

    @Override
    public boolean isDeviceAvailable() {
        // Availability is just the connection flag, with no probe of the module.
        return isConnected();
    }

    @Override
    public boolean isInInventory() {
        return mInventoryThread != null;
    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener listener) {
        mStateListener = listener;
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        // Null while disconnected. The model is queried from the module again on each call.
        return isConnected() ? ConnectionInfo.create(mDevPath, 1, getUHFDeviceModel()) : null;
    }

    @Override
    public String getUHFDeviceModel() {
        if (!isConnected()) {
            return null;
        }
        // HardwareDetails is an inner class of Reader, so it must be created on the reader
        // instance. The result is null when the query fails or the SDK reports no module.
        Reader.HardwareDetails details = mReader.new HardwareDetails();
        return mReader.GetHardwareDetails(details) == READER_ERR.MT_OK_ERR && details.module != null
                ? details.module.name() : null;
    }

    @Override
    public UHFModuleInfo loadModuleInfo() {
        // Built fresh on each call. moduleType is null while disconnected, but serial_path keeps
        // the last connected path because disconnect never clears mDevPath.
        UHFModuleInfo info = new UHFModuleInfo();
        info.moduleType = getUHFDeviceModel();
        info.serial_path = mDevPath;
        return info;
    }

    @Override
    public UHFModuleInfo getUHFModuleInfo() {
        return loadModuleInfo();
    }

    /** Polls the module's tag buffer and hands each batch to the result sender. */
    @Override
    public READER_STATE startTagInventory() {
        if (!isConnected()) {
            return READER_STATE.INVALID_READER_HANDLE;
        }
        // A second start while polling reports OK and changes nothing.
        if (mInventoryThread != null) {
            return READER_STATE.OK_ERR;
        }
        // The thread captures this reader, so it keeps polling the same object even if mReader is
        // later replaced.
        final Reader reader = mReader;
        // Starts the module's own reading on the ANTS list. The thread below only drains what the
        // module has buffered.
        READER_ERR err = reader.AsyncStartReading(ANTS, ANTS.length, 0);
        if (err != READER_ERR.MT_OK_ERR) {
            return state(err);
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Loops only while this thread is still the registered one. stopTagInventory
                // clears the field and interrupts, which ends the loop at the next check or during
                // the sleep.
                while (mInventoryThread == Thread.currentThread()) {
                    int[] count = new int[1];
                    // A failed count query or an empty buffer just waits for the next round.
                    if (reader.AsyncGetTagCount(count) == READER_ERR.MT_OK_ERR && count[0] > 0) {
                        List<TagInfo> tags = new ArrayList<>();
                        // Fetches as many tags as were counted and skips any fetch that fails. A
                        // count of 3 with one failed fetch sends a batch of 2, and a batch can
                        // even be empty.
                        for (int i = 0; i < count[0]; i++) {
                            Reader.TAGINFO tag = reader.new TAGINFO();
                            if (reader.AsyncGetNextTag(tag) == READER_ERR.MT_OK_ERR) {
                                // Each tag is reported as Gen2, whatever the module read.
                                tags.add(new TagInfo(tag.AntennaID, tag.Frequency, tag.TimeStamp,
                                        tag.EmbededDatalen, tag.EmbededData, tag.Res, tag.Epclen, tag.PC,
                                        tag.CRC, tag.EpcId, tag.Phase, TagInfo.SL_TagProtocol.SL_TAG_PROTOCOL_GEN2,
                                        tag.ReadCnt, tag.RSSI));
                            }
                        }
                        mResultSender.sendResult(tags.toArray(new TagInfo[0]), null);
                    }
                    try {
                        // A 50 ms pause between polls. An interrupt here ends the thread at once.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "silion-inventory");
        // Published before start so the loop's first identity check passes. If the thread started
        // first, it could see a null field and exit at once.
        mInventoryThread = thread;
        thread.start();
        return READER_STATE.OK_ERR;
    }

    @Override
    public READER_STATE stopTagInventory() {
        Thread thread = mInventoryThread;
        if (thread == null) {
            return READER_STATE.OK_ERR;
        }
        // Clearing the field is what ends the loop. The interrupt only cuts the sleep short.
        mInventoryThread = null;
        thread.interrupt();
        // A thread joining itself would wait forever, so a stop called from the poll thread skips
        // the wait.
        if (thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the caller's interrupt flag, and the module is still stopped below.
                Thread.currentThread().interrupt();
            }
        }
        // Module reading stops only after the poll thread has ended, except when stop runs on the
        // poll thread itself.
        return state(mReader.AsyncStopReading());
    }

    @Override
    public byte[] GetTagData(int bank, int address, int blockCount, String pwd) {
        // Uses antenna 1 from ANTS.
        return GetTagDataByAnt(ANTS[0], bank, address, blockCount, pwd);
    }

    @Override
    public byte[] GetTagDataByAnt(int antenna, int bank, int address, int blockCount, String pwd) {
        if (!isConnected()) {
            return null;
        }
        // Two bytes per block: 4 blocks give an 8-byte buffer for Reader to fill. The result is
        // null when disconnected or when the read fails, never a partial buffer.
        byte[] data = new byte[blockCount * 2];
        // The SDK takes the memory bank as a char, so the int bank is cast.
        READER_ERR err = mReader.GetTagData(antenna, (char) bank, address, blockCount, data, password(pwd), TIMEOUT_MS);
        return err == READER_ERR.MT_OK_ERR ? data : null;
    }

    @Override
    public READER_STATE writeTagData(int bank, int address, byte[] data, String pwd) {
        return writeTagDataByAnt(ANTS[0], bank, address, data, pwd);
    }

    @Override
    public READER_STATE writeTagDataByAnt(int antenna, int bank, int address, byte[] data, String pwd) {
        if (!isConnected()) {
            return READER_STATE.INVALID_READER_HANDLE;
        }
        // The whole array is written, and its length in bytes is passed with it.
        return state(mReader.WriteTagData(antenna, (char) bank, address, data, data.length, password(pwd), TIMEOUT_MS));
    }

    @Override
    public READER_STATE writeTagEpcEx(byte[] epc, String pwd) {
        return writeTagEpcExByAnt(ANTS[0], epc, pwd);
    }

    @Override
    public READER_STATE writeTagEpcExByAnt(int antenna, byte[] epc, String pwd) {
        if (!isConnected()) {
            return READER_STATE.INVALID_READER_HANDLE;
        }
        // Writes the whole epc array, with its byte length, through WriteTagEpcEx.
        return state(mReader.WriteTagEpcEx(antenna, epc, epc.length, password(pwd), TIMEOUT_MS));
    }

    @Override
    public READER_STATE LockTag(int lockObject, int lockType, String pwd) {
        return LockTagByAnt(ANTS[0], lockObject, lockType, pwd);
    }

    @Override
    public READER_STATE LockTagByAnt(int antenna, int lockObject, int lockType, String pwd) {
        if (!isConnected()) {
            return READER_STATE.INVALID_READER_HANDLE;
        }
        // lockObject and lockType are narrowed to byte and short, so larger values wrap: a
        // lockObject of 300 becomes 44.
        return state(mReader.LockTag(antenna, (byte) lockObject, (short) lockType, password(pwd), TIMEOUT_MS));
    }

    @Override
    public READER_STATE destroyTag(String pwd) {
        return destroyTagByAnt(ANTS[0], pwd);
    }

    @Override
    public READER_STATE destroyTagByAnt(int antenna, String pwd) {
        if (!isConnected()) {
            return READER_STATE.INVALID_READER_HANDLE;
        }
        // Destroy is carried out as the SDK's KillTag with the converted password.
        return state(mReader.KillTag(antenna, password(pwd), TIMEOUT_MS));
    }

    @Override
    public READER_STATE setParam(String paramKey, String paramName, String value) {
        // Every setting needs an open reader.
        if (!isConnected()) {
            return READER_STATE.INVALID_READER_HANDLE;
        }
        try {
            if ("RF_ANTPOWER".equals(paramKey)) {
                // Text that is not a valid antenna-power array is rejected before anything is sent
                // to the reader.
                Map<Integer, UHFParams.AntBean> beans = UHFParams.AntBean.parseFromJson(value);
                if (beans == null) {
                    return READER_STATE.INVALID_PARA;
                }
                // Fills one slot per map entry in the map's order, and antcnt counts the slots
                // used. An index past conf.Powers throws and is caught below as INVALID_PARA.
                Reader.AntPowerConf conf = mReader.new AntPowerConf();
                for (UHFParams.AntBean bean : beans.values()) {
                    Reader.AntPower power = mReader.new AntPower();
                    power.antid = bean.antId;
                    // Powers are narrowed to short, which fits values such as 3000.
                    power.readPower = (short) bean.read_power;
                    power.writePower = (short) bean.write_power;
                    conf.Powers[conf.antcnt++] = power;
                }
                return state(mReader.ParamSet(Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER, conf));
            }
            if ("FREQUENCY_REGION".equals(paramKey)) {
                // The text is the numeric code of the app's Region_Conf, mapped to the SDK enum by
                // constant name. A value that fails to parse or look up throws and ends as
                // INVALID_PARA.
                UHFReader.Region_Conf region = UHFReader.Region_Conf.valueOf(Integer.parseInt(value));
                return state(mReader.ParamSet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_REGION,
                        Reader.Region_Conf.valueOf(region.name())));
            }
            // Session, Q and target take the text split on commas into ints, for example "1" or
            // "4".
            Reader.Mtr_Param param = intParam(paramKey);
            if (param != null) {
                return state(mReader.ParamSet(param, UHFConstants.convertToIntArray(value, ",")));
            }
        } catch (RuntimeException e) {
            // Any runtime failure while parsing or setting becomes INVALID_PARA instead of
            // reaching the caller.
            return READER_STATE.INVALID_PARA;
        }
        // Keys that match none of the branches above are also rejected.
        return READER_STATE.INVALID_PARA;
    }

    @Override
    public String getParam(String paramKey, String paramName, String defaultValue) {
        // defaultValue is returned whenever the reader is closed, the key is unknown or the SDK
        // query fails.
        if (!isConnected()) {
            return defaultValue;
        }
        if ("RF_ANTPOWER".equals(paramKey)) {
            Reader.AntPowerConf conf = mReader.new AntPowerConf();
            if (mReader.ParamGet(Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER, conf) != READER_ERR.MT_OK_ERR) {
                return defaultValue;
            }
            // Rebuilds the same JSON shape that setParam accepts, so a value read here can be set
            // back. enable keeps its default of true.
            Map<Integer, UHFParams.AntBean> beans = new HashMap<>();
            for (int i = 0; i < conf.antcnt; i++) {
                UHFParams.AntBean bean = new UHFParams.AntBean();
                bean.antId = conf.Powers[i].antid;
                bean.read_power = conf.Powers[i].readPower;
                bean.write_power = conf.Powers[i].writePower;
                beans.put(bean.antId, bean);
            }
            return UHFParams.AntBean.toJsonStrFromMap(beans);
        }
        if ("FREQUENCY_REGION".equals(paramKey)) {
            Reader.Region_Conf[] region = new Reader.Region_Conf[1];
            if (mReader.ParamGet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_REGION, region) != READER_ERR.MT_OK_ERR) {
                return defaultValue;
            }
            // Converted back through the enum name to the app's numeric code, the same form
            // setParam parses.
            return String.valueOf(UHFReader.Region_Conf.valueOf(region[0].name()).value());
        }
        // TEMPTURE maps to a parameter only here. setParam's intParam lookup has no entry for it,
        // so it can only be read.
        Reader.Mtr_Param param = "TEMPTURE".equals(paramKey) ? Reader.Mtr_Param.MTR_PARAM_RF_TEMPERATURE
                : intParam(paramKey);
        // These parameters are read into a one-element array, and only its first value is
        // returned.
        int[] values = new int[1];
        if (param != null && mReader.ParamGet(param, values) == READER_ERR.MT_OK_ERR) {
            return String.valueOf(values[0]);
        }
        return defaultValue;
    }

    private static Reader.Mtr_Param intParam(String paramKey) {
        // Shared by setParam and getParam. Keys other than the three Gen2 ones give null.
        switch (paramKey) {
            case "POTL_GEN2_SESSION":
                return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_SESSION;
            case "POTL_GEN2_Q":
                return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_Q;
            case "POTL_GEN2_TARGET":
                return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TARGET;
            default:
                return null;
        }
    }

    @Override
    public Map<String, Object> getAllParams() {
        Map<String, Object> params = new HashMap<>();
        for (String key : new String[]{"RF_ANTPOWER", "FREQUENCY_REGION", "POTL_GEN2_SESSION", "POTL_GEN2_Q",
                "POTL_GEN2_TARGET", "TEMPTURE"}) {
            // Each key is read with a null default, so a failed read appears as a null entry
            // instead of a missing one.
            params.put(key, getParam(key, "PARAM_" + key, null));
        }
        return params;
    }

    @Override
    public boolean restoreDefaultSettings() {
        // False without a setting service. Nothing is sent to the module here.
        return mSettingsService != null && mSettingsService.clearSavedUHFSettings();
    }

    /** The Silion serial firmware loader runs through FirmwareUpgrade with the connected port. */
    @Override
    public READER_STATE doUpdateFirmware(String firmwarePath) {
        if (!isConnected()) {
            return READER_STATE.INVALID_READER_HANDLE;
        }
        // The full path, including any ":baud" part, is copied before disconnect closes the
        // reader. Nothing here reconnects afterwards, so the adapter stays disconnected.
        String devPath = mDevPath;
        disconnect();
        return FirmwareUpgrade.doUpdateFirmware(mCtx, devPath, firmwarePath);
    }
}
