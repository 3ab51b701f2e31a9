/*
 * Lays out the same firmware-update frame types as plain fields, without building frames. The flag
 * is set by an instance initializer, Sender and Answerer set the command and device ids, and each
 * frame type sets a one-byte len. All nested classes are inner classes, so each needs an enclosing
 * FwBeanBackup instance.
 */
package com.elmeno.uhf.lib.adapters.newland.urm300;

import com.elmeno.uhf.lib.HexUtil;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public abstract class FwBeanBackup {
    private static final String TAG = "FwBeanBackup";
    protected byte[] flag;
    protected byte[] seq;
    protected byte[] len;
    protected byte[] devId;
    protected byte[] cmdId;
    protected byte[] tail;
    protected final int MAX_FW_DATA = 8192;

    List<Class> subClass = Arrays.asList(RequestFrame.class,StartFrame.class,EndFrame.class,DataFrame.class,AckFrame.class);

    //cmdId
    private final byte[] CMD_ID_CAST_FW_UPD = {(byte) 0x80,(byte) 0x80};
    private final byte[] CMD_ID_REQ_FW_UPD = {(byte) 0x80,(byte) 0x8A};
    private final byte[] CMD_ID_RES_FW_UPD = {(byte) 0x80,(byte) 0x8B};
    private final byte[] CMD_START = {0x00};
    private final byte[] CMD_END = {(byte) 0xFF};
    private final byte[] CMD_DATA = {(byte) 0x80};

    private final byte[] Dev_ID_Sender = {(byte) 0xFF};
    private final byte[] Dev_ID_Answer = {(byte) 0xFE};
    {
        flag = new byte[]{0x55,(byte) 0xAA};
    }

    /**
     * getFields returns only public fields, inherited ones included, and getByte requires each to
     * hold a byte. Values are added as signed bytes and the total is passed to intTo2Bytes. The
     * classes here declare no public fields, so for them the sum is 0.
     */
    public byte[] createTail() throws IllegalAccessException {
        Field[] fields = this.getClass().getFields();
        String n = "";
        int s = 0;
        for (int i = 0; i < fields.length; i++) {
            String name = fields[i].getName();
            n = n + fields[i].getName();
            fields[i].setAccessible(true);
            byte value = fields[i].getByte(this);
            s += value;
            String log = "name:"+name+",value:"+value;
        }
        String ss = this.getClass().getSimpleName();
        String log = "cls:"+ss+",fields:"+n;
        return HexUtil.intTo2Bytes(s);
    }
    public byte[] creteCMD(){
        return null;
    }

    /**
     * Sets devId and cmdId itself, since it extends FwBeanBackup directly rather than Sender.
     */
    public class RequestFrame extends FwBeanBackup{
        private byte[] date;
        private byte[] time;
        private byte[] sum;
        private byte[] size;
        private byte[] magic;

        {
            len = new byte[]{0x08};
            devId = Dev_ID_Sender;
            cmdId = CMD_ID_CAST_FW_UPD;
        }
    }

    /**
     * Instance initializers run superclass first, so FwBeanBackup sets flag, Sender sets cmdId and
     * devId, and this block then sets len.
     */
    public class StartFrame extends Sender{
        private final byte[] cmd = CMD_START;
        private byte[] date;
        private byte[] time;
        private byte[] sum;
        private byte[] size;
        private byte[] magic = {(byte) 0xA5,0x00};
        {
            len = new byte[]{0x08};
        }
    }
    public class EndFrame extends Sender{
        private final byte[] cmd = CMD_END;
        private byte[] fwSize;
        {
            len = new byte[]{0x08};
        }
    }
    public class DataFrame extends Sender{
        private final byte[] cmd = CMD_DATA;
        private byte[] dataSeq;
        private byte[] data;
        {
            len = new byte[]{0x08};
            data = new byte[MAX_FW_DATA];
        }
    }
    public class AckFrame extends Answerer{
        private byte[] cmd;
        private byte[] result;
        private byte[] dataSeq;
        {
            len = new byte[]{0x08};
            // Answerer sets only cmdId, so the reply device id is set here.
            devId = new byte[]{(byte) 0xFE};
        }
    }
    //------------------------------Sender------------------------------
    public class Sender extends FwBeanBackup{
        {
            cmdId = CMD_ID_REQ_FW_UPD;
            devId = Dev_ID_Sender;
        }
    }

    //------------------------------Answerer------------------------------
    public class Answerer extends FwBeanBackup{
        {
            cmdId = CMD_ID_RES_FW_UPD;
        }
    }
}
