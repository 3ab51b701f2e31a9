/*
 * Collects the numeric constants shared by the package's argument classes: mode and reason codes,
 * tag-operation timeout limits, default frequency tables per region with their region ids, buffer
 * size caps, memory bank and lock codes, event codes, Gen2 and extended command opcodes, and
 * enumerations for session, target, select, hop, inventory solution and debug level. Other classes
 * read these values instead of repeating literals. For example, NLInvTagT sizes its EPC field from
 * MAX_READ_BYTES, NLUrmFreqsT copies DEF_FREQS_FCC into a MAX_FREQS array, and the NLUfcExtCmd
 * subclasses stamp their cmd with the Gen2 opcodes. Several constants share one value, so a code
 * has meaning only in the field it is stored in.
 */
package aidc.uhf.pda.args_comm;

public class NLArgUrmDefines {
    public static final int MODE_103 = 103;
    public static final int MODE_120 = 120;
    public static final int MODE_222 = 222;
    public static final int MODE_223 = 223;
    public static final int MODE_241 = 241;
    public static final int MODE_244 = 244;
    public static final int MODE_285 = 285;
    public static final int MODE_302 = 302;
    public static final int MODE_323 = 323;
    public static final int MODE_344 = 344;
    public static final int MODE_345 = 345;

    /**
     * Inventory-stop reason codes are shorts, unlike the byte and int codes around them, so they
     * must be compared as shorts.
     */
    public static final short REASON_INV_STOP_NORMAL = 0x0;
    public static final short REASON_INV_STOP_OVER_TEMP = 0x1;

    /**
     * Tag-operation timeouts in milliseconds: the default of 1500 lies inside the 500 to 3000
     * window, so clamping a value to MIN..MAX leaves the default unchanged.
     */
    public static final int DEFAULT_TAGOP_TIMEOUT_MS = 1500;
    public static final int MIN_TAGOP_TIMEOUT_MS = 500;
    public static final int MAX_TAGOP_TIMEOUT_MS = 3000;
    /**
     * MAX_ANTS_NUM sizes NLUrmAntsParamT.antsCfg, whose constructor numbers the entries 1 through
     * 16.
     */
    public static final int MAX_ANTS_NUM = 16;

    /**
     * Fifty entries spaced 500 apart, from 902750 to 927250. That count equals MAX_FREQS, and
     * NLUrmFreqsT copies this whole table into a MAX_FREQS-sized array, so one more entry would
     * make that System.arraycopy throw.
     */
    public static final int[] DEF_FREQS_FCC = {
            902750, 903250, 903750, 904250, 904750,
            905250, 905750, 906250, 906750, 907250,
            907750, 908250, 908750, 909250, 909750,
            910250, 910750, 911250, 911750, 912250,
            912750, 913250, 913750, 914250, 914750,
            915250, 915750, 916250, 916750, 917250,
            917750, 918250, 918750, 919250, 919750,
            920250, 920750, 921250, 921750, 922250,
            922750, 923250, 923750, 924250, 924750,
            925250, 925750, 926250, 926750, 927250};
    /**
     * Entries in this table and in DEF_FREQS_CHINA are not in ascending order; nothing here sorts
     * them, so consumers get them in the listed order.
     */
    public static final int[] DEF_FREQS_ETSI_LOWER = {
            865700, 867500, 866900, 866300
    };
    public static final int[] DEF_FREQS_JP = {
            916800, 918000, 919200, 920400
    };
    public static final int[] DEF_FREQS_CHINA = {
            920625, 920875, 921125, 921375, 921625,
            923125, 923375, 923625, 923875, 924125,
            921875, 922125, 922375, 922625, 922875,
            924375
    };
    /**
     * Eleven values 10000 apart, from 860000 to 960000.
     */
    public static final int[] DEF_FREQS_ALL = {
            860000, 870000, 880000,
            890000, 900000, 910000,
            920000, 930000, 940000,
            950000, 960000
    };
    public static final int[] DEF_FREQS_INDIA = {
            865100, 865300, 865500, 865700, 865900,
            866100, 866300, 866500, 866700, 866900,
    };
    public static final int[] DEF_FREQS_KOREA = {
            917425, 917675, 917925, 918125, 918425,
            918675, 918925, 919125, 919425, 919675,
            919925, 920125, 920425
    };

    public static final int[] DEF_VIETNAM_KOREA = {
            918525, 918775, 919025, 919275, 919525, 919775,
            920025, 920275, 920525, 920775, 921025, 921275,
            921525, 921775, 922025, 922275, 922525, 922775,
    };

    public static final int[] DEF_FREQS_MYS = {
            919125, 919375, 919625, 919875, 920125, 920375,
            920625, 920875, 921125, 921375, 921625, 921875,
            922125, 922375, 922625, 922875, 923125, 923375,
            923625, 923875,
    };

    public static final int[] DEF_FREQS_RUSSIA = {
            865900, 866100
    };

    /**
     * MAX_READ_BYTES also fixes the EPC width and the reply-data width in NLInvTagT.parser, so
     * changing it shifts every later offset in a parsed report.
     */
    public static final int MAX_SELECT_BYTES = 32;
    public static final int MAX_READ_BYTES = 64;
    public static final int MAX_BLOCKWRITE_BYTES = 64;
    public static final int MAX_GPI_NUM = 4;
    public static final int MAX_GPO_NUM = 4;
    public static final int MAX_EXT_INSTRUCTION = 10;
    public static final int MAX_EXT_SELECT = 16;

    /**
     * Lock actions and bank codes overlap numerically (UNLOCK and EPC are both 1, PERMA_LOCK and
     * TID both 2, PERMA_UNLOCK and USER both 3), so the field a value is stored in decides its
     * meaning.
     */
    public static final byte UNLOCK = 1;
    public static final byte EPC = 1;
    public static final byte TID = 2;
    public static final byte PERMA_LOCK = 2;
    public static final byte PERMA_UNLOCK = 3;
    public static final byte LOCK = 0;
    public static final byte USER = 3;
    /**
     * Ten of these DTURM_* codes reappear below as DOURM_* codes offset by 100 (DTURM_INV_STOP 13
     * becomes DOURM_INV_STOP 113). ASK_FOR_CMD, DISCONNECT and ANT_SWITCH_EVENT have no DOURM_*
     * counterpart.
     */
    public static final int DTURM_INV_STOP = 13;
    public static final int DTURM_INV_SUMMARY = 14;
    public static final int DTURM_LOG = 11;
    public static final int DTURM_TAGINFO = 12;
    public static final int DTURM_BAR_RF_UPDATE = 19;
    public static final int DTURM_BAR_FW_UPDATE = 20;
    public static final int DTURM_GPI = 16;
    public static final int DTURM_VSWR = 17;
    public static final int DTURM_MCS = 18;
    public static final int DTURM_ASK_FOR_CMD = 22;
    public static final int DTURM_INV_START = 21;
    public static final int DTURM_DISCONNECT = 99;
    public static final int DTURM_ANT_SWITCH_EVENT = 23;

    public static final int DOURM_INV_STOP = 113;
    public static final int DOURM_INV_SUMMARY = 114;
    public static final int DOURM_TAGINFO = 112;
    public static final int DOURM_LOG = 111;
    public static final int DOURM_BAR_RF_UPDATE = 119;
    public static final int DOURM_BAR_FW_UPDATE = 120;
    public static final int DOURM_GPI = 116;
    public static final int DOURM_VSWR = 117;
    public static final int DOURM_MCS = 118;
    public static final int DOURM_INV_START = 121;
    /**
     * DOURM_WHAT, 1001, lies outside the 111..121 range of the other DOURM_* codes.
     */
    public static final int DOURM_WHAT = 1001;

    public static final byte REG_ID_ALL = -1;
    /**
     * REG_ID_FCC is the region NLUrmFreqsT starts with. REG_ID_ALL is -1, so code that treats
     * region ids as unsigned sees it as 255.
     */
    public static final byte REG_ID_FCC = 0;
    public static final byte REG_ID_ETSI_LOWER = 7;
    public static final byte REG_ID_KOREA = 8;
    public static final byte REG_ID_MYS = 9;
    public static final byte REG_ID_CHINA = 10;
    public static final byte REG_ID_INDIA = 17;
    public static final byte REG_ID_VIETNAM = 19;
    public static final byte REG_ID_JP = 25;
    public static final byte REG_ID_RUSSIA = (byte) 100;

    public static final byte SESSION_S0 = 0;
    public static final byte SESSION_S1 = 1;
    public static final byte SESSION_S2 = 2;
    public static final byte SESSION_S3 = 3;

    public static final byte TARGET_A = 0;
    public static final byte TARGET_B = 1;

    public static final byte SELECT_FILE_TYPE = 0x00;

    public static final byte SELECT_FILE_0 = 0x03;
    public static final byte SELECT_EPC = 0x01;
    public static final byte SELECT_TID = 0x02;

    public static final int SELECT_SESSION0 = 0x00;
    public static final int SELECT_SESSION1 = 0x01;
    public static final int SELECT_SESSION2 = 0x02;
    public static final int SELECT_SESSION3 = 0x03;

    /**
     * Each SELECT_ACTION name spells its value in binary (ACTION101 is 0x05). SELECT_SELECTED
     * shares 0x04 with SELECT_ACTION100.
     */
    public static final int SELECT_ACTION000 = 0x00;
    public static final int SELECT_ACTION001 = 0x01;
    public static final int SELECT_ACTION010 = 0x02;
    public static final int SELECT_ACTION011 = 0x03;
    public static final int SELECT_ACTION100 = 0x04;
    public static final int SELECT_ACTION101 = 0x05;
    public static final int SELECT_ACTION110 = 0x06;
    public static final int SELECT_ACTION111 = 0x07;
    public static final int SELECT_SELECTED = 0x04;

    public static final byte WRITE_T_NONE = 0x00;
    public static final byte WRITE_T_CUSTOM_EPC = 0x0C;
    public static final byte WRITE_T_KILL_DWORD = 0x0D;
    public static final byte WRITE_T_ACCESS_DWORD = 0x0E;
    public static final byte WRITE_T_MULTI_WRITE = 0x0F;
    public static final byte WRITE_T_TID_COVER_EPC = 0x0B;

    /**
     * Both values are negative as Java bytes (0xFF is -1, 0xFE is -2), so compare them as bytes,
     * or mask with 0xFF before comparing them with an int.
     */
    public static final byte GexeCustomHook = (byte) 0xFF;
    public static final byte GAskForCmd = (byte) 0xFE;

    /**
     * Gen2Write, Gen2Kill_1, Gen2Kill_2, Gen2Access and Gen2BlockWrite are the cmd values set by
     * the matching NLUfcExtCmd subclasses. EXT_CMDS_DELAY, 0x10, is the cmd of
     * NLUfcExtCmdDelayMsT.
     */
    public static final byte Gen2Select = 0x00;
    public static final byte Gen2Read = 0x01;
    public static final byte Gen2Write = 0x02;
    public static final byte Gen2Kill_1 = 0x03;
    public static final byte Gen2Kill_2 = 0x04;
    public static final byte Gen2Lock = 0x05;
    public static final byte Gen2Access = 0x06;
    public static final byte Gen2BlockWrite = 0x07;
    public static final byte EXT_CMDS_DELAY = 0x10;

    public static final byte SOLUTION_INV_USER = 0x00;
    public static final byte SOLUTION_INV_FAST = 0x01;
    public static final byte SOLUTION_INV_RANGING = 0x02;
    public static final byte SOLUTION_INV_COMPOSTIVE = 0x03;
    public static final byte SOLUTION_INV_S3A = 0x04;

    public static final byte SUPPORT_GEN2X_NONE = 0x00;
    public static final byte SUPPORT_GEN2X_BOTH = 0x01;
    public static final byte SUPPORT_GEN2X_ONLY = 0x02;
    public static final byte SUPPORT_GEN2X_TSN = 0x03;

    public static final byte HOP_ORDER_USER = 0x00;
    public static final byte HOP_RANDOMIZE = 0x01;
    public static final byte HOP_Z_JUMP = 0x02;
    public static final byte HOP_PYRAMID = 0x03;
    public static final byte HOP_SYLLOGISM = 0x04;

    /**
     * Debug levels are numbered 0 to 5 in the listed order, ending with OFF.
     */
    public static final byte DEBUG_LEVEL_INFO = 0x00;
    public static final byte DEBUG_LEVEL_DEBUG = 0x01;
    public static final byte DEBUG_LEVEL_WARN = 0x02;
    public static final byte DEBUG_LEVEL_ERROR = 0x03;
    public static final byte DEBUG_LEVEL_FATAL = 0x04;
    public static final byte DEBUG_LEVEL_OFF = 0x05;
    /**
     * MAX_FREQS is the length of NLUrmFreqsT.freqs. Each default table above holds at most this
     * many entries (ETSI_LOWER 4, JP 4, CHINA 16, ALL 11, INDIA 10, KOREA 13, VIETNAM_KOREA 18,
     * MYS 20, RUSSIA 2, FCC exactly 50), and cntFreqs, a byte, can hold 50.
     */
    public static final int MAX_FREQS = 50;

    public static final byte RESERVED = 0x00;

    /**
     * The LM_* values are chained from RESERVED: USER 0, TID 1, EPC 2, ACCESS_PASSWORD 3,
     * KILL_PASSWORD 4. They differ from the EPC/TID/USER bank codes above; NLUrfTagLockT defaults
     * its memoryBank to LM_EPC, while the write classes use USER.
     */
    public static final byte LM_USER = RESERVED;
    public static final byte LM_TID = (LM_USER + 1);
    public static final byte LM_EPC = (LM_TID + 1);
    public static final byte LM_ACCESS_PASSWORD = (LM_EPC + 1);
    public static final byte LM_KILL_PASSWORD = (LM_ACCESS_PASSWORD + 1);
    public static final int MAX_LEN_IPV6 = 64;
    public static final int MAX_LEN_RS232_DEVPATH = 64;
}
