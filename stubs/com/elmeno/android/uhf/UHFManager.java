package com.elmeno.android.uhf;

import com.elmeno.android.uhf.UHFReader.READER_STATE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.TagField;

/**
 * Stand-in for the Newland PDA framework's UHF manager, the device's own reader service (no
 * registry serves it). It answers as a reader whose field holds the tags of a text file named by
 * the system property {@value #TAGS_FILE_PROPERTY}: one tag a line, {@code EPC,TID,USER,RSSI}
 * (hex, hex, hex, dBm; TID, USER and RSSI may be left out, RSSI then being -60; blank lines and
 * lines starting with '#' are skipped). The file is read at every operation, so editing it moves
 * tags in and out of the field. Tag operations act on the nearest tag (highest RSSI, the first
 * such line on a tie), as a reader without a select filter singulates it; writes are saved back to
 * the file. Banks: 0 reserved (kill and access passwords, zero, read-only here), 1 EPC (CRC, PC,
 * EPC), 2 TID, 3 user. A lock is kept for the tag (by TID, else EPC) while this manager lives,
 * with the password it was set with as the tag's access password: a locked bank is then written
 * only with that password, and a permanent lock stays. Passwords are not checked otherwise. The
 * file is read and written by {@link TagField}.
 */
public class UHFManager {
    public static final String TAGS_FILE_PROPERTY = TagField.PROPERTY;
    private static final long INVENTORY_ROUND_MS = 200;
    private static final UHFManager INSTANCE = new UHFManager();

    private final Map<String, Object> mParams = new HashMap<>();
    private final Map<String, Boolean> mTriggers = new HashMap<>();
    private final List<AbsUHFTagInventoryListener> mTagListeners = new ArrayList<>();
    /** Per tag: lock bits of UHFReader.Lock_Obj, those locked for good shifted by 8. */
    private final Map<String, Integer> mLocks = new HashMap<>();
    private final Map<String, String> mAccessPasswords = new HashMap<>();
    private AbsUHFStateListener mStateListener;
    private String mModelName = "";
    private boolean mConnected;
    private boolean mPowerOn;
    private volatile Thread mInventoryThread;
    private int mOutputMode;
    private boolean mPromptLED = true;
    private boolean mPromptSound = true;
    private boolean mPromptVibrate = true;

    public static UHFManager getInstance() {
        return INSTANCE;
    }

    public abstract static class AbsUHFStateListener {
        public abstract void onConnectStateChange(int state);
    }

    public abstract static class AbsUHFTagInventoryListener {
        public abstract void onReadingResult(TagInfo[] tagInfos);
    }

    public synchronized READER_STATE asyncConnect(String devPath, int pluginType, String modelName,
                                                  AbsUHFStateListener listener) {
        mStateListener = listener;
        mModelName = modelName == null ? "" : modelName;
        mConnected = true;
        if (listener != null) {
            listener.onConnectStateChange(1);
        }
        return READER_STATE.OK_ERR;
    }

    public synchronized READER_STATE disconnect() {
        stopTagInventory();
        mConnected = false;
        mPowerOn = false;
        if (mStateListener != null) {
            mStateListener.onConnectStateChange(2);
        }
        return READER_STATE.OK_ERR;
    }

    public synchronized READER_STATE powerOn() {
        mPowerOn = true;
        mConnected = true;
        return READER_STATE.OK_ERR;
    }

    public synchronized READER_STATE powerOff() {
        stopTagInventory();
        mPowerOn = false;
        return READER_STATE.OK_ERR;
    }

    public synchronized boolean isPowerOn() {
        return mPowerOn;
    }

    public synchronized boolean isConnect() {
        return mConnected;
    }

    public synchronized READER_STATE startTagInventory() {
        if (!mPowerOn) {
            return READER_STATE.CMD_FAILED_ERR;
        }
        if (mInventoryThread == null) {
            Thread thread = new Thread(this::inventoryRounds, "uhf-stand-in-inventory");
            thread.setDaemon(true);
            mInventoryThread = thread;
            thread.start();
        }
        return READER_STATE.OK_ERR;
    }

    public synchronized READER_STATE stopTagInventory() {
        Thread thread = mInventoryThread;
        mInventoryThread = null;
        if (thread != null) {
            thread.interrupt();
        }
        return READER_STATE.OK_ERR;
    }

    public boolean isInInventory() {
        return mInventoryThread != null;
    }

    public synchronized void registerTagInventoryListener(AbsUHFTagInventoryListener listener) {
        if (listener != null && !mTagListeners.contains(listener)) {
            mTagListeners.add(listener);
        }
    }

    public synchronized void unRegisterTagInventoryListener(AbsUHFTagInventoryListener listener) {
        mTagListeners.remove(listener);
    }

    private void inventoryRounds() {
        long start = System.currentTimeMillis();
        while (mInventoryThread == Thread.currentThread()) {
            List<TagField.Tag> field = readField();
            if (!field.isEmpty()) {
                TagInfo[] infos = new TagInfo[field.size()];
                int timeStamp = (int) (System.currentTimeMillis() - start);
                for (int i = 0; i < infos.length; i++) {
                    TagField.Tag tag = field.get(i);
                    byte[] epc = TagField.bytes(tag.epc);
                    byte[] bank = bank(tag, 1);
                    infos[i] = new TagInfo((byte) 1, 0, timeStamp, (short) 0, new byte[0], new byte[2],
                            (short) epc.length, Arrays.copyOfRange(bank, 2, 4), Arrays.copyOfRange(bank, 0, 2),
                            epc, 0, TagInfo.SL_TagProtocol.SL_TAG_PROTOCOL_GEN2, 1, tag.rssi);
                }
                List<AbsUHFTagInventoryListener> listeners;
                synchronized (this) {
                    listeners = new ArrayList<>(mTagListeners);
                }
                for (AbsUHFTagInventoryListener listener : listeners) {
                    listener.onReadingResult(infos);
                }
            }
            try {
                Thread.sleep(INVENTORY_ROUND_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Reads {@code blockCount} words from word {@code address} of a bank of the nearest tag. */
    public synchronized byte[] GetTagData(int bank, int address, int blockCount, String password) {
        TagField.Tag tag = mPowerOn ? TagField.strongest(readField()) : null;
        byte[] data = tag == null ? null : bank(tag, bank);
        if (data == null || address < 0 || blockCount < 0 || (address + blockCount) * 2 > data.length) {
            return null;
        }
        return Arrays.copyOfRange(data, address * 2, (address + blockCount) * 2);
    }

    /** Writes whole words from word {@code address}; the data must fit in the bank. */
    public synchronized READER_STATE writeTagData(int bank, int address, byte[] data, String password) {
        List<TagField.Tag> field = mPowerOn ? readField() : new ArrayList<>();
        TagField.Tag tag = TagField.strongest(field);
        if (tag == null) {
            return READER_STATE.CMD_NO_TAG_ERR;
        }
        byte[] memory = bank(tag, bank);
        if (!writable(tag, bank, password)) {
            return READER_STATE.CMD_FAILED_ERR;
        }
        if (bank == 0 || memory == null || data == null || data.length % 2 != 0 || address < 0
                || address * 2 + data.length > memory.length) {
            return READER_STATE.CMD_FAILED_ERR;
        }
        System.arraycopy(data, 0, memory, address * 2, data.length);
        if (bank == 1) {
            int words = (memory[2] & 0xFF) >> 3;
            tag.epc = TagField.hex(Arrays.copyOfRange(memory, 4, Math.min(memory.length, 4 + words * 2)));
        } else if (bank == 2) {
            tag.tid = TagField.hex(memory);
        } else {
            tag.user = TagField.hex(memory);
        }
        return saveField(field);
    }

    /** Gives the nearest tag a new EPC (its PC length follows). */
    public synchronized READER_STATE writeTagEpcEx(byte[] epc, String password) {
        List<TagField.Tag> field = mPowerOn ? readField() : new ArrayList<>();
        TagField.Tag tag = TagField.strongest(field);
        if (tag == null) {
            return READER_STATE.CMD_NO_TAG_ERR;
        }
        if (epc == null || epc.length == 0 || epc.length % 2 != 0 || epc.length > 62) {
            return READER_STATE.INVALID_PARA;
        }
        if (!writable(tag, 1, password)) {
            return READER_STATE.CMD_FAILED_ERR;
        }
        tag.epc = TagField.hex(epc);
        return saveField(field);
    }

    /** Lock types (UHFReader.Lock_Type): 1 unlock, 2 lock, 4 lock for good, 8 unlock for good. */
    public synchronized READER_STATE LockTag(int lockObject, int lockType, String password) {
        TagField.Tag tag = mPowerOn ? TagField.strongest(readField()) : null;
        if (tag == null) {
            return READER_STATE.CMD_NO_TAG_ERR;
        }
        String key = lockKey(tag);
        int locks = mLocks.getOrDefault(key, 0);
        String pwd = password == null ? "" : password;
        if (((locks & 0xFF) != 0 && !pwd.equals(mAccessPasswords.get(key))) || ((locks >> 8) & lockObject) != 0) {
            return READER_STATE.CMD_FAILED_ERR;
        }
        locks = lockType == 2 || lockType == 4 ? locks | lockObject : locks & ~lockObject;
        if (lockType == 4 || lockType == 8) {
            locks |= lockObject << 8;
        }
        mLocks.put(key, locks);
        mAccessPasswords.put(key, pwd);
        return READER_STATE.OK_ERR;
    }

    /** Kills the nearest tag: it leaves the field (its line leaves the file). */
    public synchronized READER_STATE destroyTag(String password) {
        List<TagField.Tag> field = mPowerOn ? readField() : new ArrayList<>();
        TagField.Tag tag = TagField.strongest(field);
        if (tag == null) {
            return READER_STATE.CMD_NO_TAG_ERR;
        }
        field.remove(tag);
        return saveField(field);
    }

    public synchronized READER_STATE setParam(String paramKey, String paramName, String value) {
        if (paramKey == null || value == null) {
            return READER_STATE.INVALID_PARA;
        }
        mParams.put(paramKey, value);
        return READER_STATE.OK_ERR;
    }

    public synchronized String getParam(String paramKey, String paramName, String defaultValue) {
        Object value = mParams.get(paramKey);
        return value != null ? value.toString() : defaultValue;
    }

    public synchronized Map<String, Object> getAllParams() {
        return new HashMap<>(mParams);
    }

    public synchronized boolean restoreDefaultSettings() {
        mParams.clear();
        return true;
    }

    public synchronized int getOutputMode() {
        return mOutputMode;
    }

    public synchronized boolean setOutputMode(int outputMode) {
        mOutputMode = outputMode;
        return true;
    }

    /** The module model named at connect, else the system property elmeno.uhf.model. */
    public synchronized String getUHFDeviceModel() {
        return mModelName.isEmpty() ? System.getProperty("elmeno.uhf.model", "") : mModelName;
    }

    public UHFModuleInfo getUHFModuleInfo() {
        UHFModuleInfo info = new UHFModuleInfo();
        info.moduleType = getUHFDeviceModel();
        return info;
    }

    public UHFModuleInfo loadUHFModule() {
        return getUHFModuleInfo();
    }

    public synchronized boolean isTriggerOn(String trigger) {
        return Boolean.TRUE.equals(mTriggers.get(trigger));
    }

    public synchronized boolean setTrigger(String trigger, boolean enable) {
        mTriggers.put(trigger, enable);
        return true;
    }

    public synchronized boolean isPromptLEDEnable() {
        return mPromptLED;
    }

    public synchronized boolean setPromptLEDEnable(boolean enable) {
        mPromptLED = enable;
        return true;
    }

    public synchronized boolean isPromptSoundEnable() {
        return mPromptSound;
    }

    public synchronized boolean setPromptSoundEnable(boolean enable) {
        mPromptSound = enable;
        return true;
    }

    public synchronized boolean isPromptVibrateEnable() {
        return mPromptVibrate;
    }

    public synchronized boolean setPromptVibrateEnable(boolean enable) {
        mPromptVibrate = enable;
        return true;
    }

    // ---- the tag field ----

    /** The tags of the file, those without an EPC too; none when a line's hex can't be read. */
    private static List<TagField.Tag> readField() {
        List<TagField.Tag> field = TagField.loadLines();
        try {
            for (TagField.Tag tag : field) {
                TagField.bytes(tag.epc);
                TagField.bytes(tag.tid);
                TagField.bytes(tag.user);
            }
        } catch (RuntimeException e) {
            field.clear();
        }
        return field;
    }

    private static READER_STATE saveField(List<TagField.Tag> field) {
        return TagField.save(field) ? READER_STATE.OK_ERR : READER_STATE.CMD_FAILED_ERR;
    }

    private static String lockKey(TagField.Tag tag) {
        return tag.tid != null && !tag.tid.isEmpty() ? tag.tid : tag.epc;
    }

    /** Banks 1 to 3 lock as Lock_Obj 0x04, 0x08, 0x10. */
    private boolean writable(TagField.Tag tag, int bank, String password) {
        String key = lockKey(tag);
        return (mLocks.getOrDefault(key, 0) & (1 << (bank + 1))) == 0
                || (password == null ? "" : password).equals(mAccessPasswords.get(key));
    }

    private static byte[] bank(TagField.Tag tag, int bank) {
        String memory = TagField.bank(tag, bank);
        return memory == null ? null : TagField.bytes(memory);
    }
}
