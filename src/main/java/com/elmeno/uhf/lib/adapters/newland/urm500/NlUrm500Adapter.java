/*
 * Adapts a serial UHF tag reader module to the UHFBaseAdapter interface. Generic parameter keys
 * and tag calls (read, write, lock, kill, inventory) become URF520CMDs or TagOperation commands
 * sent over a shared ICommunication, and the replies are turned into READER_STATE values or
 * strings through Bean parsers. connect parses a "port[:baud]" string, opens the port through
 * link, checks the module model and then has the settings service apply saved parameters. Tag
 * access needs a filter chosen first through setParam with TAG_FILTER; that builds the single,
 * kill and inventory filters the later operations share. Inventory sends an asynchronous start and
 * runs a TagsPool loop over the port's ring buffer on a single-thread executor, gated by
 * mLoopRequested under the adapter's own lock.
 */
package com.elmeno.uhf.lib.adapters.newland.urm500;

import aidc.uhf.pda.args_comm.BleResultFormatter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import util.StringHelper;

import com.elmeno.uhf.lib.HexUtil;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFModuleInfo;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.Mapper;
import com.elmeno.uhf.lib.adapters.newland.analysis.TagsPool;
import com.elmeno.uhf.lib.adapters.newland.urf520.BaseCommunication;
import com.elmeno.uhf.lib.adapters.newland.urf520.Bean;
import com.elmeno.uhf.lib.adapters.newland.urf520.ICommunication;
import com.elmeno.uhf.lib.adapters.newland.urf520.RingBuffer;
import com.elmeno.uhf.lib.adapters.newland.urf520.TagOperation;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs;
import com.elmeno.uhf.lib.data.ConnectionInfo;
import com.elmeno.uhf.lib.services.IOnUHFDeviceStateChangeListener;
import com.elmeno.uhf.lib.services.UHFSettingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Success is reported as READER_STATE.OK_ERR. A module reply counts as success when its result
 * byte equals SUCC or when the matching Bean isSuccess check passes. Almost every method sends
 * through mCommunication, so they expect a successful connect first.
 */
public class NlUrm500Adapter extends UHFBaseAdapter {

    private static final String TAG = NlUrm500Adapter.class.getSimpleName();
    /**
     * Holds the saved parameters. link asks it to apply them to this adapter after a model match,
     * reset clears them, and the hop table setter reads the saved region from it.
     */
    private final UHFSettingService mSettingsService;

    /**
     * Serial port path: the text of the connect string before the first colon.
     */
    String mComport;
    /**
     * Baud text taken from the connect string, or DEFAULT_BAUDRATE when none was given; connect
     * only compares it with 921600.
     */
    String mBaudrate;
    final String DEFAULT_BAUDRATE ="115200";
    /**
     * 波特率之间使用此字符隔开
     * */
    final String PATH_BAUD_RATE_SPLIT =":";

    /**
     * Set by link on a model match and cleared by a failed link or by disconnect.
     * getConnectionInfo and the default reset both read it.
     */
    private boolean isConnected = false;

    /**
     * True from a startTagInventory that sent the start command until the next stopTagInventory.
     * It stops a second start from sending the command again and queuing a second looper.
     */
    private boolean isInv = false;
    /**
     * Password used whenever a caller passes a null or empty password string.
     */
    private final byte[] DEFAULT_PWD_0 = {0, 0, 0, 0};
    /**
     * Region enum derived from the saved FREQUENCY_REGION setting each time the hop table is set,
     * and sent along with the frequency list.
     */
    private URF520CMDs.FreqRegion mCurrRegionEnum = URF520CMDs.FreqRegion.NorthAmerica;
    /**
     * Built by selectTag and shared by read, write, lock and EPC write. Each of these overwrites
     * its pwd before sending, so the password of the last call stays on the object. While it is
     * null, those operations return null or INVALID_PARA without sending anything.
     */
    private TagOperation.TagOperationFilter mTagFilterSingle;
    /**
     * Kill filter wrapping the single filter; destroyTag sets its own pwd on it.
     */
    private TagOperation.TagOperationFilterKill mTagFilterKill;
    /**
     * Inventory filter wrapping the single filter plus the invert flag; selectTag sends it to the
     * module as the filter parameters.
     */
    private TagOperation.TagOperationFilterInv mTagFilterInv;
    /**
     * Region code (1, 6, 8, 10 or 255 from getCurrRegion) cached by a FREQUENCY_REGION get or by a
     * successful set. It starts at 0, which getFreqSet handles through its default branch.
     */
    private int mCurrRegion;

    /**
     * Result byte that the Bean getResultCode parsers report for a successful command.
     */
    private final byte SUCC = 0x06;
    private final int BAU_RATE = 115200;
    private final Object THREAD_LOCK_VER = new Object();

    private final int TIME_OUT_MS = 3000;
    /**
     * Port link created by link or by the baud switch. It is null before connect and after a
     * failed link.
     */
    ICommunication mCommunication = null;
    TagsPool mTagsPool;
    /**
     * Connect string exactly as given, kept so the default reset can reconnect to the same device;
     * disconnect sets it to null.
     */
    private String mDevPath = "";
    private Context mCtx;

    /**
     * Only stores its arguments; no port is opened until connect.
     */
    public NlUrm500Adapter(Context ctx, UHFSettingService settingsService,
                           ResultSender resultSender) {
        mCtx = ctx;
        mSettingsService = settingsService;
        mResultSender = resultSender;
    }

    static int READ_RESULT_BUFFER_LEN = 4096;

    static byte[] READ_RESULT_BUFFER = new byte[READ_RESULT_BUFFER_LEN];

    /**
     * Reads from the area chosen by areaIndex through the selected filter. The reply value ends in
     * ASCII hex text, four characters for each unit of len. The last len*4 bytes are taken, read
     * as a string and decoded from hex. For example, with len 2 the last 8 bytes might be the text
     * "0A1B2C3D", which gives the 4 bytes 0A 1B 2C 3D. getTailSubArray throws
     * IllegalArgumentException when the value is shorter than len*4 or when len is zero or less.
     */
    @Override
    public byte[] GetTagData(int areaIndex, int addr, int len, String pwdx) {
        byte[] pwd = TextUtils.isEmpty(pwdx) ? DEFAULT_PWD_0 : HexUtil.hex2byte(pwdx);
        if (mTagFilterSingle == null) return null;
        mTagFilterSingle.pwd = pwd;

        TagOperation.TagRead read = new TagOperation.TagRead(mTagFilterSingle, new TagOperation.ReadOperationDetail(Mapper.URF520.mapMemDetail(areaIndex), addr, len), mCommunication);
        byte[] response = read.setResponse();
        Bean.TagValueRead bean = new Bean.TagValueRead().getBean(response);

        byte[] extractedBytes = bean.getValue();
        byte[] subArray = getTailSubArray(extractedBytes, len * 4);
        String str = new String(subArray);
        byte[] extractedBytes1 = HexUtil.hex2byte(str);
        StringHelper.concat("subArray:", HexUtil.bytesToHexString(subArray), ",asc:", str, ",rst:").append(HexUtil.bytesToHexString(extractedBytes1));
        return extractedBytes1;
    }

    /**
     * The antenna argument i is dropped; the other arguments pass straight through as area,
     * address, length and password.
     */
    @Override
    public byte[] GetTagDataByAnt(int i, int i1, int i2, int i3, String s) {
        return GetTagData(i1, i2, i3, s);
    }

    /**
     * Maps the area and lock type indexes through Mapper.Silion2URF520, sends the lock with the
     * selected filter, and returns OK_ERR only when TagValueLock reports success.
     */
    @Override
    public UHFReader.READER_STATE LockTag(int areaIndex, int lockIndex, String pwdx) {
        byte[] pwd = TextUtils.isEmpty(pwdx) ? DEFAULT_PWD_0 : HexUtil.hex2byte(pwdx);
        if (mTagFilterSingle == null) return UHFReader.READER_STATE.INVALID_PARA;
        mTagFilterSingle.pwd = pwd;
        String pwdStr = HexUtil.bytesToHexString(pwd);
        new StringBuilder("LockTag pwd: [").append(pwdStr).append("]");

        TagOperation.TagLock tagLock = new TagOperation.TagLock(mTagFilterSingle, new TagOperation.LockOperationDetail(
                Mapper.Silion2URF520.mapLockArea(areaIndex), Mapper.Silion2URF520.mapLockType(lockIndex)), mCommunication);
        byte[] response = tagLock.setResponse();

        boolean success = new Bean.TagValueLock().isSuccess(response);
        UHFReader.READER_STATE rs = success ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;
        return rs;
    }

    @Override
    public UHFReader.READER_STATE LockTagByAnt(int i, int i1, int i2, String s) {
        return LockTag(i1, i2, s);
    }

    /**
     * Splits the string at the first colon into port and baud. With no colon, the baud defaults to
     * 115200. Only a baud of 921600 is treated specially: the link is made at 115200, then
     * URM_BAUD_SWITCH moves the module and port to 921600. Any other baud value still links at
     * 115200. A baud part that is not a number makes Integer.parseInt throw NumberFormatException.
     */
    @Override
    public UHFReader.READER_STATE connect(String s) {
        if (TextUtils.isEmpty(s)) return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        mDevPath = s;
        String[] split = s.split(PATH_BAUD_RATE_SPLIT);
        if (split != null) {
            if (split.length > 1) {
                mComport = split[0];
                mBaudrate = split[1];
            } else if (split.length > 0) {
                mComport = split[0];
                mBaudrate = DEFAULT_BAUDRATE;
            }
            if(921600 ==  Integer.parseInt(mBaudrate)){
                final UHFReader.READER_STATE state = link(DEFAULT_BAUDRATE);
                // The switch answers "failed" only when it caught an exception. Otherwise it
                // answers "921600 success " followed by the reply hex, so any other answer counts
                // as connected.
                if(state.equals(UHFReader.READER_STATE.IO_ERR) ||
                        "failed".equals(getParam("URM_BAUD_SWITCH", "", "failed")))
                    return UHFReader.READER_STATE.IO_ERR;
                else
                    return UHFReader.READER_STATE.OK_ERR;
            }else return link(DEFAULT_BAUDRATE);
        }else return UHFReader.READER_STATE.IO_ERR;
    }

    @Override
    public void destroy() {

    }

    /**
     * Uses the kill filter built by selectTag, with the given password or four zero bytes, and
     * maps the TagValueKill check to OK_ERR or IO_ERR.
     */
    @Override
    public UHFReader.READER_STATE destroyTag(String s) {
        byte[] pwd = TextUtils.isEmpty(s) ? DEFAULT_PWD_0 : HexUtil.hex2byte(s);
        if (mTagFilterKill == null) return UHFReader.READER_STATE.INVALID_PARA;
        mTagFilterKill.pwd = pwd;
        TagOperation.TagKill tagKill = new TagOperation.TagKill(mTagFilterKill, new TagOperation.KillOperationDetail(), mCommunication);
        byte[] response = tagKill.setResponse();
        Bean.TagValueKill tagValueKill = new Bean.TagValueKill();
        boolean success = tagValueKill.isSuccess(response);
        UHFReader.READER_STATE rs = success ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;
        return rs;
    }

    /**
     * The antenna index is ignored.
     */
    @Override
    public UHFReader.READER_STATE destroyTagByAnt(int i, String s) {
        return destroyTag(s);
    }

    @Override
    public UHFReader.READER_STATE disconnect() {
        // Inventory is stopped while the port is still open, so the stop command can reach the
        // module. A failed link, or no connect at all, leaves mCommunication null.
        if (mCommunication != null) {
            stopTagInventory();
            mCommunication.stop();
        }
        isConnected = false;
        mDevPath = null;
        return UHFReader.READER_STATE.OK_ERR;
    }

    @Override
    public UHFReader.READER_STATE doUpdateFirmware(String s) {
        return null;
    }

    /**
     * Returns the settings service's view of all parameters, or null if reading them threw.
     */
    @Override
    public Map<String, Object> getAllParams() {
        try {
            return mSettingsService.getAllSettings();
        } catch (Exception e) {
            Log.w(TAG, "Get all params  failed.", e);
        }
        return null;
    }

    /**
     * Each call asks the module for its model again through getUHFDeviceModel, so a live port is
     * needed even here.
     */
    @Override
    public ConnectionInfo getConnectionInfo() {
        if (!isConnected) {
            return null;
        }
        return ConnectionInfo.create(mDevPath, 1, getUHFDeviceModel());
    }

    /**
     * Dispatches on key; pName matters only to the raw command keys. Unknown keys return
     * defaultVal, and so does RF_MAXPOWER when its conversion yields null.
     */
    @Override
    public String getParam(String key, String pName, String defaultVal) {
        // Reads the antenna power JSON from getAntPower and answers "true" only when both the read
        // and write power of the first entry are above 33.
        if ("IS_PLAID_MODE".equals(key)) {
            String antPower = getAntPower();
            JSONArray jaRst = null;
            try {
                jaRst = new JSONArray(antPower);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject jo = jaRst.optJSONObject(0);
            int antid = jo.optInt("antid");
            short readPower = (short)jo.optInt("readPower");
            short writePower = (short)jo.optInt("writePower");
            return readPower > 33 && writePower > 33 ? "true" : "false";
        }else if("RF_MAXPOWER".equals(key)){
            // Both entries are 3300, which is 33 scaled by 100; setAntPower divides any value
            // above 100 by 100 to undo that scale.
            int[] temp = new int[2];
            temp[0] = 33 * 100;
            temp[1] = 33 * 100;
            String value = UHFConstants.converToString(temp);
            if (value != null) {
                return value;
            }
        }else if(key.equals("RF_ANTPOWER")) {
            return getAntPower();
        } else if (key.equals("POTL_GEN2_SESSION")) {
            return getSession();
        } else if (key.equals("POTL_GEN2_Q")) {
            return getQValue();
        } else if (key.equals("POTL_GEN2_TAGENCODING")) {
            return getEncoding();
        } else if (key.equals("POTL_GEN2_TARGET")) {
            return getTarget();
        } else if ("FREQUENCY_HOPTABLE".equals(key)) {
            // Uses the cached mCurrRegion, so a FREQUENCY_REGION get or set earlier picks the
            // matching table letter in getFreqSet.
            return getFreqSet(mCurrRegion);
        } else if (key.equals("FREQUENCY_REGION")) {
            // Caches the region code as a side effect of reading it.
            String currRegion = getCurrRegion();
            mCurrRegion = Integer.parseInt(currRegion);
            return currRegion;
        }else if("COMMON_CMD".equals(key)){
            String rstStr = "";
            // pName is a full command frame in hex; the reply bytes are returned as hex, with both
            // send flags false.
            byte[] commonCmd = getCommonCmd(pName, false, false);
            rstStr = HexUtil.bytesToHexString(commonCmd);
            return rstStr;
        }else if("COMMON_CMD_INV_Start".equals(key)){
            // Sets the static BaseCommunication.mToFile flag, marks the loop as requested and
            // queues a looper before sending pName with the first flag true. Unlike
            // startTagInventory, this leaves isInv false.
            String rstStr = "";
            BaseCommunication.mToFile = true;
            synchronized (this) {
                mLoopRequested = true;
            }
            singleThreadExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        startLooper(mCommunication.getRingBuffer());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            byte[] commonCmd = getCommonCmd(pName, true, false);
            rstStr = HexUtil.bytesToHexString(commonCmd);
            return rstStr;
        }else if("COMMON_CMD_INV_STOP".equals(key)){
            String rstStr = "";
            // Clears mToFile, then goes through stopTagInventory, which sends the stop command and
            // stops the pool.
            BaseCommunication.mToFile = false;
            stopTagInventory();
            return rstStr;
        }else if("URM_BAUD_SWITCH".equals(key)){
            // Sends the switch frame at the current baud, then reopens the port at 921600.
            // mComport must already hold the port from connect.
            try {
                final String newBaud = "921600";
                String cmd232BAD16 = "7E013030303023" + HexUtil.stringToHex("232BAD16") + "3B03";
                String res = HexUtil.bytesToHexString(getCommonCmd(cmd232BAD16, false, false));
                // The old port is stopped without powering the module off, the old executor is shut
                // down, and a fresh executor is created for later inventory loops.
                if(mCommunication instanceof CommunicationSerialPort){
                    ((CommunicationSerialPort)mCommunication).stopNoPowerOff();
                    singleThreadExecutor.shutdownNow();
                    singleThreadExecutor = Executors.newSingleThreadExecutor();
                }
                // Replaces the link regardless of what the switch reply said; only an exception
                // leads to "failed".
                mCommunication = CommunicationSerialPort.getIns(mComport, Integer.parseInt(newBaud));
                String.format("fileDescriptor:%s", CommunicationSerialPort.getFileDescriptor());
                return newBaud + " success " + res;
            } catch ( Exception e) {
                e.printStackTrace();
            }
            return "failed";
        }else if("MODULE_INFO".equals(key)){
            // Runs six query commands, each framed by genCommonCmd. The data field of each reply
            // is appended as text followed by CRLF, and a reply without that field adds an empty
            // line. A null reply stops the loop, keeping the lines gathered so far.
            String rstStr = "";
            StringBuilder sb = new StringBuilder();
            String[] cmdList = {"QRYPSN", "QRYDAT", "QRYPDN", "QRYHWV", "QRYFWV", "MFNQRY"};
            for (int i = 0, len = cmdList.length; i < len; i++) {
                String cmd = cmdList[i];
                String genedHexCmd = genCommonCmd(cmd);
                byte[] commonCmd = getCommonCmd(genedHexCmd, false, false);
                if(commonCmd == null) break;
                byte[] fieldNoCmd = Bean.getDataField(commonCmd, cmd);
                if(fieldNoCmd == null) fieldNoCmd = new byte[0];
                sb.append(new String(fieldNoCmd)).append("\r\n");
            }
            rstStr = sb.toString();
            return rstStr;
        }
        return defaultVal;
    }

    /**
     * Queries antenna power and builds a JSON array holding one object with antid "1" and the
     * powers of the entry picked by getAntPower1. When there is no entry, both powers are the
     * string "null". Returns null only if building the JSON threw.
     */
    private String getAntPower() {
        try {
            URF520CMDs.SetGetAntPower setter = new URF520CMDs.SetGetAntPower(null, mCommunication);
            byte[] response = setter.getResponse();
            Bean.AntPower antPower = new Bean.AntPower();
            List<Bean.AntPower> beanList = antPower.getBean(response);
            Bean.AntPower power = getAntPower1(beanList);
            String rstFormatLog = String.format("r:%s,w:%s", power == null ? "null" : power.powerR, power == null ? "null" : power.powerW);
            JSONArray ja = new JSONArray();
            JSONObject jo = new JSONObject();
            jo.put("antid", "1");
            jo.put("readPower", power == null ? "null" : power.powerR);
            jo.put("writePower", power == null ? "null" : power.powerW);
            ja.put(jo);
            return ja.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the power entry of antenna 1, or the first entry if there is none.
     * */
    private Bean.AntPower getAntPower1(List<Bean.AntPower> beanList) {
        for (Bean.AntPower bean : beanList) {
            String rstFormatLog = String.format("antnum:%d,r:%d,w:%d", bean.antNumber, bean.powerR, bean.powerW);
            if (bean.antNumber == 1)
                return bean;
        }
        return beanList.size() > 0 ? beanList.get(0) : null;
    }

    /**
     * Decodes s from hex to bytes and hands both flags unchanged to CommonCmd.sendCMD; the raw
     * reply bytes are returned.
     */
    private byte[] getCommonCmd(String s, boolean b, boolean b1) {
        new StringBuilder("0x").append(s);
        return new URF520CMDs.CommonCmd(mCommunication).sendCMD(HexUtil.hex2byte(s), b, b1);
    }

    /**
     * Wraps the HexUtil.stringToHex form of key between a fixed leading hex frame part and a fixed
     * trailing one, giving the hex text that getCommonCmd expects.
     */
    private String genCommonCmd(String key){
        StringBuilder sb = new StringBuilder();
        String srcStrData = "7E013030303023";
        String dstStrData = "3B03";
        sb.append(srcStrData);
        sb.append(HexUtil.stringToHex(key));
        sb.append(dstStrData);
        key = sb.toString();
        String rstFormatLog = new String(HexUtil.hex2byte(key));
        return key;
    }

    /**
     * Returns the RF mode value reported by the module as a decimal string.
     */
    private String getEncoding() {
        byte[] response = new URF520CMDs.SetGetRFMode(mCommunication).getResponse();
        String ret = "" + new Bean.RFMode().getBean(response).getV();
        return ret;
    }

    /**
     * Q mode 0 is reported as "-1", matching setQValue, where -1 selects dynamic mode. Any other
     * mode triggers a second query for the fixed Q value.
     */
    private String getQValue() {
        byte[] response = new URF520CMDs.SetGetQMode(null, mCommunication).getResponse();
        if (new Bean.QMode().getBean(response).getMode() == 0) {
            return "-1";
        } else {
            byte[] response1 = new URF520CMDs.SetGetQValue(null, mCommunication).getResponse();
            Bean.QValue qValue = new Bean.QValue().getBean(response1);
            return "" + qValue.getQ();
        }
    }

    /**
     * Frequency list returned by getRegionFreqs for region code 1.
     */
    int[] northAmerica = {915750, 915250, 903250, 926750, 926250,
            904250, 927250, 920250,
            919250, 909250, 918750, 917750, 905250, 904750, 925250, 921750,
            914750, 906750, 913750, 922250,
            911250, 911750, 903750, 908750, 905750, 912250, 906250, 917250,
            914250, 907250, 918250, 916250,
            910250, 910750, 907750, 924750, 909750, 919750, 916750, 913250,
            923750, 908250, 925750, 912750,
            924250, 921250, 920750, 922750, 902750, 923250};

    /**
     * Frequency list returned by getRegionFreqs for region code 8.
     */
    int[] europe3 = {865700, 866300, 866900, 867500};

    /**
     * Frequency list getRegionFreqs falls back to for codes it does not name, including 6.
     */
    int[] china1 = {920625, 920875, 921125, 921375, 921625, 921875,
            922125, 922375,
            922625, 922875, 923125, 923375, 923625, 923875, 924125, 924375};
    /**
     * Frequency list returned by getRegionFreqs for region code 10.
     */
    int[] china2 = {841375, 842625, 840875, 843625, 841125, 840625,
            843125, 841625,
            842125, 843875, 841875, 842875, 844125, 843375, 844375, 842375};

    /**
     * Frequency list returned by getRegionFreqs for region code 255.
     */
    int[] all = {840000, 850000, 860000, 870000, 880000, 890000,
            900000, 910000, 920000, 930000,
            940000, 950000, 960000};

    /**
     * Maps the module's region index to the adapter's code: 0 to "1", 1 to "6", 2 to "8", 3 to
     * "10", 4 to "255", and any other index to "8".
     */
    private String getCurrRegion() {
        byte[] response = new URF520CMDs.SetGetRegion(mCommunication).getResponse();
        int region1 = new Bean.Region().getBean(response).getRegion();
        return region1 == 0 ? "1" : region1 == 1 ? "6" : region1 == 2 ? "8" : region1 == 3 ? "10" : region1 == 4 ? "255" : "8";
    }

    /**
     * Chooses a local frequency array by region code; code 6 and unknown codes fall to china1.
     */
    private String getRegionFreqs(int currRegion) {
        switch (currRegion) {
            case 1:
                return UHFConstants.converToString(northAmerica);
            case 8:
                return UHFConstants.converToString(europe3);
            case 10:
                return UHFConstants.converToString(china2);
            case 255:
                return UHFConstants.converToString(all);
            default:
                return UHFConstants.converToString(china1);
        }
    }

    /**
     * Picks a table letter from the region code: 1 gives A, 8 gives C, 10 gives D, 255 gives E,
     * and others give B. The query is sent with a trailing "*", but the data field is looked up
     * under the command without it. For example, region 8 sends "URFHPC*" and reads the field for
     * "URFHPC", then turns "|" separators into commas.
     */
    private String getFreqSet(int region) {
        StringBuilder sb = new StringBuilder("URFHP");
        switch (region) {
            case 1:
                sb.append("A");
                break;
            case 8:
                sb.append("C");
                break;
            case 10:
                sb.append("D");
                break;
            case 255:
                sb.append("E");
                break;
            default:
                sb.append("B");
                break;
        }
        String cmd = sb.toString();
        String genedHexCmd = genCommonCmd(cmd + "*");
        byte[] commonCmd = getCommonCmd(genedHexCmd, false, false);
        byte[] fieldNoCmd = Bean.getDataField(commonCmd, cmd);
        if(fieldNoCmd == null) fieldNoCmd = new byte[0];
        return new String(fieldNoCmd).replace("|", ",");
    }

    /**
     * Parses the module's "|" separated list into ints; a null parse result gives an empty array.
     * Any non-numeric entry makes Integer.parseInt throw.
     */
    private int[] getRegionFromModule(URF520CMDs.FreqRegion region) {
        byte[] response = new URF520CMDs.SetGetRegionFreqs(region, mCommunication).getResponse();
        Bean.Freqs freqs = new Bean.Freqs();
        freqs.setFreqRegion(region);
        Bean.Freqs beanData = freqs.getBean(response);
        if (beanData == null) return new int[0];
        String[] split = beanData.getFreqs().split("\\|");
        int[] freqsResp = new int[split.length];
        for (int i = 0, len = split.length; i < len; i++) {
            String temp = split[i];
            freqsResp[i] = Integer.parseInt(temp);
        }
        return freqsResp;
    }

    /**
     * Formats the session value from the reply through BleResultFormatter with an empty second
     * argument.
     */
    private String getSession() {
        byte[] response = new URF520CMDs.SetGetSession(null, mCommunication).getResponse();
        String logResp = "getSession resp: " + response != null ? HexUtil.bytesToHexString(response) : "null";
        String ret = BleResultFormatter.format(new Bean.Session().getBean(response).getSession(), "");
        return ret;
    }

    /**
     * Returns the target value reported by the module as a decimal string.
     */
    private String getTarget() {
        byte[] response = new URF520CMDs.SetGetTarget(null, mCommunication).getResponse();
        String ret = "" + new Bean.Target().getBean(response).getT();
        return ret;
    }

    @Override
    public UHFModuleInfo getUHFModuleInfo() {
        return null;
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public boolean isDeviceAvailable() {
        return false;
    }

    @Override
    public boolean isInInventory() {
        return isInv;
    }

    @Override
    public UHFModuleInfo loadModuleInfo() {
        return null;
    }

    @Override
    public void ready() {

    }

    @Override
    public boolean restoreDefaultSettings() {
        return doResetDefaultSettings();
    }

    /**
     * The path and connected flag are captured before disconnect, because disconnect sets mDevPath
     * to null and clears isConnected. After the saved settings are cleared, a device that was
     * connected is reconnected after a 500 ms pause. A failed clear becomes CMD_FAILED_ERR, and
     * any exception returns false.
     */
    private boolean doResetDefaultSettings() {
        try {
            UHFReader.READER_STATE ret;
            String connectedDevPath = mDevPath;
            boolean wasConnected = isConnected;
            if (isConnected) {
                ret = disconnect();
            } else ret = UHFReader.READER_STATE.OK_ERR;

            if (ret == UHFReader.READER_STATE.OK_ERR) {
                if (mSettingsService.clearSavedUHFSettings()) {
                    if (wasConnected) {
                        Thread.sleep(500);
                        ret = connect(connectedDevPath);
                        ret.name();
                    }
                } else ret = UHFReader.READER_STATE.CMD_FAILED_ERR;
            }
            ret.name();
            return ret == UHFReader.READER_STATE.OK_ERR;
        } catch (final Exception e) {
            Log.w(TAG, "Do reset default settings failed.", e);
            return false;
        }
    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener l) {

    }

    /**
     * Each branch sends one set command and compares the reply's result byte with SUCC. Keys this
     * method does not handle return IO_ERR.
     */
    @Override
    public UHFReader.READER_STATE setParam(String pKey, String pName, String value) {
        new StringBuilder("pKey:").append(pKey).append(",pName:").append(pName).append(",value:").append(value);
        StringHelper.concat("pKey:", pKey, ",pN:", pName, ",sV:").append(value);
        // PARAM_CLEAR turns the module's tag filter off; any other pName treats value as the
        // filter JSON for selectTag.
        if (pKey.equals("TAG_FILTER")) {
            if("PARAM_CLEAR".equals(pName)){
                byte rst = enableTagFilter(false);
                return rst == SUCC ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;
            }else{
                return selectTag(value);
            }
        } else if(pKey.equals("RF_ANTPOWER")) {
            return setAntPower(value);
        } else if (pKey.equals("POTL_GEN2_SESSION")) {
            // Only the first comma-separated number is used. A value with no numbers sends nothing
            // and returns IO_ERR, because rst stays 0.
            int[] vA = UHFConstants.convertToIntArray(value, ",");
            String logSssionLen = String.format("vA:%s", vA == null ? "null": vA.length);
            byte rst = 0;
            if (vA != null && vA.length > 0) {
                int value1 = vA[0];
                byte[] response = new URF520CMDs.SetGetSession(Mapper.URF520.mapSession(value1), mCommunication).setResponse();
                rst = new Bean.Session().getResultCode(response);
            }
            return rst == SUCC ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;
        } else if (pKey.equals("POTL_GEN2_Q")) {
            int[] vA = UHFConstants.convertToIntArray(value, ",");
            if (vA != null && vA.length > 0) {
                int value1 = vA[0];
                return setQValue(value1);
            } else return UHFReader.READER_STATE.IO_ERR;
        } else if ("INV_FIELD_RSSI".equals(pKey)) {
            // "1" enables RSSI in inventory results and any other number disables it; text that is
            // not a number throws NumberFormatException.
            int enable = Integer.parseInt(value);
            byte[] response = new URF520CMDs.SetRssiWithTag(enable == 1, mCommunication).setResponse();
            byte rst = new Bean.RSSI().getResultCode(response);
            return rst == SUCC ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;
        } else if ("INV_FIELD_FREQUENCE".equals(pKey)) {
            int enable = Integer.parseInt(value);
            byte[] response = new URF520CMDs.SetFreqWithTag(enable == 1, mCommunication).setResponse();
            byte rst = new Bean.Freqs().getResultCode(response);
            return rst == SUCC ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;
        } else if (pKey.equals("POTL_GEN2_TAGENCODING")) {
            int[] vA = UHFConstants.convertToIntArray(value, ",");
            if (vA != null && vA.length > 0) {
                int value1 = vA[0];
                return setEncoding(value1);
            } else return UHFReader.READER_STATE.IO_ERR;
        } else if (pKey.equals("POTL_GEN2_TARGET")) {
            int[] vA = UHFConstants.convertToIntArray(value, ",");
            if (vA != null && vA.length > 0) {
                int value1 = vA[0];
                return setTarget(value1);
            } else return UHFReader.READER_STATE.IO_ERR;
        } else if (pKey.equals("INV_POLICY")) {
            // isDigitsOnly rejects signs and other characters, so "-1" gives CMD_FAILED_ERR before
            // parsing.
            if (!TextUtils.isDigitsOnly(value)) return UHFReader.READER_STATE.CMD_FAILED_ERR;
            int vA = Integer.parseInt(value);
            return setInvMode(vA);
        } else if (pKey.equals("FREQUENCY_REGION")) {
            // The code is mapped to a region enum. On success, mCurrRegion stores the enum mapped
            // back to a code, so it holds the code Mapper produces rather than the raw value
            // given.
            int value1 = Integer.parseInt(value);
            URF520CMDs.FreqRegion freqRegion = Mapper.URF520.mapFreqRegion(value1);
            URF520CMDs.SetGetRegion setGetRegion = new URF520CMDs.SetGetRegion(freqRegion, mCommunication);
            byte[] response = setGetRegion.setResponse();
            byte rst = new Bean.Region().getResultCode(response);
            if (rst == SUCC) {
                mCurrRegion = Mapper.URF520.mapFreqRegion(freqRegion);
                return UHFReader.READER_STATE.OK_ERR;
            } else return UHFReader.READER_STATE.IO_ERR;
        } else if (pKey.equals("FREQUENCY_HOPTABLE")) {
            // The region comes from the saved FREQUENCY_REGION setting, not from mCurrRegion, and
            // must be stored as an Integer for the cast. The comma-separated list is sent with "|"
            // separators.
            int[] vA = UHFConstants.convertToIntArray(value, ",");
            Map<String, Object> settingObj = mSettingsService.getAllSettings();
            int freqIntVal = (Integer) settingObj.get("FREQUENCY_REGION");
            mCurrRegionEnum = Mapper.URF520.mapFreqRegion(freqIntVal);
            String freRegionStr = Objects.toString(mCurrRegionEnum);
            URF520CMDs.SetGetRegionFreqs setter = new URF520CMDs.SetGetRegionFreqs(mCurrRegionEnum, UHFConstants.converToString(vA, "|"), mCommunication);
            byte[] response = setter.setResponse();
            byte rst = new Bean.Freqs().getResultCode(response);
            return rst == SUCC ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;
        } else if ("TAG_EMBEDEDDATA".equals(pKey)) {
            // A null value disables TID in inventory results; any non-null value, even an empty
            // one, enables it.
            byte[] response = value == null ? new URF520CMDs.TakeTidWithTag(false, mCommunication).setResponse() : new URF520CMDs.TakeTidWithTag(true, mCommunication).setResponse();
            byte rst = new Bean.TID().getResultCode(response);
            return rst == SUCC ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;
        } else if (pKey.equals("INV_CLEAR_CACHE")) {
            // Accepted without sending anything to the module.
            return UHFReader.READER_STATE.OK_ERR;
        } else if (pKey.equals("FAST_ID")) {
            return set_FAST_ID_param(value);
        }
        return UHFReader.READER_STATE.IO_ERR;
    }

    /**
     * "1" enables the module's FastID setting and any other number disables it; text that is not a
     * number throws.
     */
    private UHFReader.READER_STATE set_FAST_ID_param(String value) {
        int enable = Integer.parseInt(value);
        byte[] response = new URF520CMDs.FastIDEnable(enable == 1, mCommunication).setResponse();
        byte rst = new Bean.FastID().getResultCode(response);
        return rst == SUCC ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;
    }

    /**
     * Policies 0 and 1 both map to 0, policy 2 maps to 1, and others return IO_ERR without
     * sending. After sending, the reply is not checked, so the result is OK_ERR.
     */
    private UHFReader.READER_STATE setInvMode(int value) {
        int vA = 0;
        switch (value) {
            case 0:
            case 1:
                vA = 0;
                break;
            case 2:
                vA = 1;
                break;
            default:
                return UHFReader.READER_STATE.IO_ERR;
        }
        URF520CMDs.SetInvMode setter = new URF520CMDs.SetInvMode(Mapper.Silion2URF520.mapInvMode(vA), mCommunication);
        byte[] rst = setter.setResponse();
        return UHFReader.READER_STATE.OK_ERR;
    }

    private UHFReader.READER_STATE setTarget(int value1) {
        byte[] response = new URF520CMDs.SetGetTarget(Mapper.URF520.mapTarget(value1), mCommunication).setResponse();
        byte rst = new Bean.Target().getResultCode(response);
        return rst == SUCC ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;
    }

    private UHFReader.READER_STATE setEncoding(int value1) {
        byte[] response = new URF520CMDs.SetGetRFMode(value1, mCommunication).setResponse();
        byte rst = new Bean.RFMode().getResultCode(response);
        return rst == SUCC ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;
    }

    /**
     * -1 selects dynamic Q. Any other value first sets static mode, waits 10 ms, then sends the Q
     * value mapped through Mapper.URF520; a failed mode set returns IO_ERR before the value is
     * sent.
     */
    private UHFReader.READER_STATE setQValue(int value1) {
        if (value1 == -1) {
            URF520CMDs.SetGetQMode qMode = new URF520CMDs.SetGetQMode(URF520CMDs.QMode.Dynamic, mCommunication);
            byte[] response = qMode.setResponse();
            byte rst = new Bean.QMode().getResultCode(response);
            return rst == SUCC ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;
        } else {
            URF520CMDs.SetGetQMode qMode = new URF520CMDs.SetGetQMode(URF520CMDs.QMode.Static, mCommunication);
            byte[] setQMode = qMode.setResponse();
            byte rst = new Bean.QMode().getResultCode(setQMode);
            if (rst != SUCC) return UHFReader.READER_STATE.IO_ERR;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            URF520CMDs.SetGetQValue setter = new URF520CMDs.SetGetQValue(Mapper.URF520.mapQValue(value1), mCommunication);
            byte[] response = setter.setResponse();
            rst = new Bean.QValue().getResultCode(response);
            return rst == SUCC ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;
        }
    }

    /**
     * value is a JSON array of objects with antid, readPower and writePower; missing fields read
     * as 0. Powers above 100 are divided by 100, so 3000 becomes 30 while 30 stays 30. All entries
     * go to the module in one command. If any entry has both powers above 33, the result is IO_ERR
     * whatever the reply; otherwise the reply code decides.
     */
    private UHFReader.READER_STATE setAntPower(String value1) {
        try {
            JSONArray ja = new JSONArray(value1);
            String logJaLen = String.format("jaRstLen:%s", ja.length());
            // An empty array sends nothing.
            if (ja.length() < 1) return UHFReader.READER_STATE.IO_ERR;
            List<Bean.AntPower> antPowerList = new ArrayList<>(4);
            boolean isPlaidMode = false;
            for (int i = 0, len = ja.length(); i < len; i++) {
                JSONObject jo = (JSONObject) ja.get(i);
                String joStr = jo.toString();
                int antid = jo.optInt("antid");
                int readPower = jo.optInt("readPower");
                int writePower = jo.optInt("writePower");

                // 大于 100 视*100
                if (readPower > 100) readPower /= 100;
                if (writePower > 100) writePower /= 100;

                String logPower = String.format("antid:%s,readPower:%s,writePower:%s", antid, readPower, writePower);
                Bean.AntPower antPower = new Bean.AntPower(antid, readPower, writePower);
                antPowerList.add(antPower);
                if (readPower > 33 && writePower > 33) isPlaidMode = true;
            }
            byte[] response = new URF520CMDs.SetGetAntPower(antPowerList, mCommunication).setResponse();
            byte rst = new Bean.AntPower().getResultCode(response);
            if (isPlaidMode) {
                return isPlaidMode ? UHFReader.READER_STATE.IO_ERR : UHFReader.READER_STATE.IO_ERR;
            } else {
                return rst == SUCC ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return UHFReader.READER_STATE.IO_ERR;
    }


    /**
     * Opens the port at the given baud and asks for the model. Only "NLS-URM500" or "URM500"
     * counts as a match, and then the settings service applies the saved parameters to this
     * adapter. On any other model, the port is stopped and the link set to null, so later calls
     * have no port.
     */
    private UHFReader.READER_STATE link(String baud) {
        UHFReader.READER_STATE[] rs = new UHFReader.READER_STATE[1];
        rs[0] = UHFReader.READER_STATE.IO_ERR;
        mCommunication = CommunicationSerialPort.getIns(mComport, Integer.parseInt(baud));
        String logIfc = Objects.toString(mCommunication);
        String model = getUHFDeviceModel();
        String logModel = "UHFDeviceModel = [" + model + "]";
        if ("NLS-URM500".equals(model) || "URM500".equals(model)) {
            rs[0] = UHFReader.READER_STATE.OK_ERR;
            isConnected = true;
            mSettingsService.effectParams(this);
        } else {
            rs[0] = UHFReader.READER_STATE.IO_ERR;
            isConnected = false;
            mCommunication.stop();
            mCommunication = null;
        }
        return rs[0];
    }

    /**
     * Returns the raw result byte, so callers compare it with SUCC themselves.
     */
    private byte enableTagFilter(boolean enable) {
        URF520CMDs.TagFilterEnable tagFilterEnable = new URF520CMDs.TagFilterEnable(enable, mCommunication);
        byte[] response = tagFilterEnable.setResponse();
        String hexResp = HexUtil.bytesToHexString(response);
        new StringBuilder("TagFilterEnable:").append(hexResp);

        Bean.TagFilterEnable bean = new Bean.TagFilterEnable();
        byte rst = bean.getResultCode(response);
        return rst;
    }

    /**
     * Reads bank, startaddr, fdata (hex text) and isInvert from the JSON. isInvert is required:
     * without it getInt throws and the result is IO_ERR. The filter is enabled before the
     * parameters are sent and disabled again if they fail. All three filter fields are replaced
     * even when the module rejects them.
     */
    private UHFReader.READER_STATE selectTag(String value1) {
        new StringBuilder("jo value: ").append(value1);
        try {
            if (value1 == null) return UHFReader.READER_STATE.IO_ERR;
            JSONObject jo = new JSONObject(value1);
            int bank = jo.optInt("bank");
            int startaddr = jo.optInt("startaddr");
            String fdata = jo.optString("fdata");
            int isInvert = jo.getInt("isInvert");
            URF520CMDs.MemoryAreaFilter currentArea = Mapper.Silion2URF520.mapAreaFilter(bank);
            enableTagFilter(true);
            // 构造单个TagFilter
            byte[] pwd = DEFAULT_PWD_0;
            byte[] dataHexArray = HexUtil.hex2byte(fdata);
            int filterType = currentArea.ordinal();
            boolean isAddrMark = true;
            // The length is counted in bits from the hex text: "E2001234" is 4 bytes, so 32 bits.
            // Empty fdata gives 0.
            int filterLength = isAddrMark ? ((TextUtils.isEmpty(fdata) ? 0 : fdata.length() / 2) * 8) : 0;

            mTagFilterSingle = new TagOperation.TagOperationFilter(currentArea, startaddr, filterLength, dataHexArray, pwd);
            String logFilter1bit = "btarget:" + 0;
            String logFilter2FType = "filterType:" + filterType;
            String logFilter3AddAddrMark = "isAddrMark:" + isAddrMark;
            String logFilter4Addr = "addr:" + startaddr;
            String logFilter5FL = "filterLength:" + filterLength;
            String logSingleFilter6 = "fData:" + (dataHexArray == null ? (byte) 0 : HexUtil.bytesToHexString(dataHexArray));

            mTagFilterKill = new TagOperation.TagOperationFilterKill(mTagFilterSingle);

            // A nonzero isInvert sets the invert flag.
            mTagFilterInv = new TagOperation.TagOperationFilterInv(this.mTagFilterSingle, isInvert != 0);

            URF520CMDs.TagFilterParamInv filterParam = new URF520CMDs.TagFilterParamInv(mTagFilterInv, mCommunication);
            byte[] response = filterParam.setResponse();
            String logFilterParam = HexUtil.bytesToHexString(response);

            boolean suc = false;
            Bean.TagFilterParam tagFilterParam = new Bean.TagFilterParam();
            byte rst = tagFilterParam.getResultCode(response);
            suc = SUCC == rst;
            if (!suc) {
                enableTagFilter(false);
            }

            return rst == SUCC ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return UHFReader.READER_STATE.IO_ERR;
    }

    /**
     * Works under the adapter lock, so it cannot interleave with stop or with a looper deciding
     * whether to start. A call while inventory is already running sends nothing and still returns
     * OK_ERR. The start reply is not checked.
     */
    @Override
    public UHFReader.READER_STATE startTagInventory() {
        synchronized (this) {
            if (!isInv) {
                URF520CMDs.StartInvAsync startInvAsync = new URF520CMDs.StartInvAsync(mCommunication);
                byte[] setResponse = startInvAsync.setResponse();
                mLoopRequested = true;
                singleThreadExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startLooper(mCommunication.getRingBuffer());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                isInv = true;
            }
            return UHFReader.READER_STATE.OK_ERR;
        }
    }

    /**
     * Sends the stop command even when no inventory is running; disconnect and COMMON_CMD_INV_STOP
     * both rely on that. Clearing mLoopRequested under the lock keeps a queued looper that has not
     * run yet from creating a pool.
     */
    @Override
    public UHFReader.READER_STATE stopTagInventory() {
        synchronized (this) {
            URF520CMDs.StopInvAsync stopInvAsync = new URF520CMDs.StopInvAsync(mCommunication);
            stopInvAsync.setResponse();
            mLoopRequested = false;
            if (mTagsPool != null)
                mTagsPool.stop();
            isInv = false;
            return UHFReader.READER_STATE.OK_ERR;
        }
    }


    /**
     * Writes data at addr in the area mapped from areaIndex, through the selected filter and with
     * the given password.
     */
    @Override
    public UHFReader.READER_STATE writeTagData(int areaIndex, int addr, byte[] data, String pwdx) {
        byte[] pwd = TextUtils.isEmpty(pwdx) ? DEFAULT_PWD_0 : HexUtil.hex2byte(pwdx);
        if (mTagFilterSingle == null) return UHFReader.READER_STATE.INVALID_PARA;
        mTagFilterSingle.pwd = pwd;
        String pwdStr = HexUtil.bytesToHexString(pwd);

        byte[] response = new TagOperation.TagWrite(mTagFilterSingle, new TagOperation.WriteOperationDetail(Mapper.URF520.mapMemDetail(areaIndex), addr, data), mCommunication).setResponse();
        Bean.TagValueWrite bean = new Bean.TagValueWrite();
        boolean success = bean.isSuccess(response);
        UHFReader.READER_STATE rs = success ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;
        return rs;
    }

    /**
     * The antenna index i is ignored.
     */
    @Override
    public UHFReader.READER_STATE writeTagDataByAnt(int i, int i1, int i2, byte[] bytes, String s) {
        return writeTagData(i1, i2, bytes, s);
    }

    /**
     * Writes b into the EPC area starting at address 2, through the selected filter.
     */
    @Override
    public UHFReader.READER_STATE writeTagEpcEx(byte[] b, String pwdx) {
        byte[] pwd = TextUtils.isEmpty(pwdx) ? DEFAULT_PWD_0 : HexUtil.hex2byte(pwdx);
        if (mTagFilterSingle == null) return UHFReader.READER_STATE.INVALID_PARA;
        mTagFilterSingle.pwd = pwd;
        String pwdStr = HexUtil.bytesToHexString(mTagFilterSingle.pwd);

        // 向标签写入数据
        byte[] response = new TagOperation.TagWrite(mTagFilterSingle, new TagOperation.WriteOperationDetail(URF520CMDs.MemoryArea.EPC, 2, b), mCommunication).setResponse();
        Bean.TagValueWrite bean = new Bean.TagValueWrite();
        boolean success = bean.isSuccess(response);
        UHFReader.READER_STATE rs = success ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;
        return rs;
    }

    /**
     * The antenna index is ignored.
     */
    @Override
    public UHFReader.READER_STATE writeTagEpcExByAnt(int i, byte[] bytes, String s) {
        return writeTagEpcEx(bytes, s);
    }


    /**
     * Uses a 1000 ms timeout for the product name query and then sets 2000 ms for later commands.
     * It needs mCommunication to be set, and link calls it straight after opening the port.
     */
    @Override
    public String getUHFDeviceModel(){
        mCommunication.setTimeOut(1000);
        URF520CMDs.QueryPdn queryPdn = new URF520CMDs.QueryPdn(mCommunication);
        byte[] response = queryPdn.getNoData();
        Bean.ProductName productName = new Bean.ProductName().getBean(response);
        new StringBuilder("UHFDeviceModel = [").append(productName.name).append("]");
        mCommunication.setTimeOut(2000);
        return productName.name;
    }

    /**
     * One worker thread, so queued loopers run one after another. The baud switch shuts it down
     * and replaces it.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Read and written only while holding the adapter's lock. startLooper checks it before
     * creating a pool.
     */
    private boolean mLoopRequested = false;
    /**
     * Each call replaces mTagsPool with a new pool reading the given ring buffer, unless inventory
     * was stopped before the call ran.
     */
    private void startLooper(RingBuffer ringBuffer) throws InterruptedException {
        TagsPool pool;
        synchronized (this) {
            if (!mLoopRequested) return;
            pool = new TagsPool(ringBuffer, mResultSender);
            mTagsPool = pool;
        }
        pool.startLoop();
    }

    /**
     * True when bank equals the ordinal of some MemoryAreaFilter constant, which means from 0 to
     * the number of constants minus one.
     */
    private boolean verifyBank(int bank) {
        URF520CMDs.MemoryAreaFilter[] values = URF520CMDs.MemoryAreaFilter.values();
        if (values != null) {
            for (URF520CMDs.MemoryAreaFilter value : values) {
                if (value.ordinal() == bank) return true;
            }
        }
        return false;
    }


    /**
     * 取子数组（靠右）
     *
     * @param originalArray 原始数组
     * @param length        子数组长度
     * @return 子数组
     */
    public byte[] getTailSubArray(byte[] originalArray, int length) {
        // Copies the last length bytes. For example, with a 10-byte array and length 4, startIdx
        // is 6 and bytes 6 to 9 are returned. A null array throws NullPointerException at the
        // second check.
        if (length <= 0) {
            throw new IllegalArgumentException("子数组长度必须大于0");
        }
        if (length > originalArray.length) {
            throw new IllegalArgumentException("子数组长度不能大于原始数组长度");
        }
        int startIdx = originalArray.length - length;
        return Arrays.copyOfRange(originalArray, startIdx, originalArray.length);
    }
}
