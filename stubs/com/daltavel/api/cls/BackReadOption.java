package com.daltavel.api.cls;

/**
 * Stand-in (part of the Reader stand-in, see Reader): options of Reader.StartReading. One round
 * takes ReadDuration ms and the next starts ReadInterval ms later.
 */
public class BackReadOption {
    public boolean IsFastRead;
    public short ReadDuration;
    public int ReadInterval;
    public int FastReadDutyRation;
    public TagMetaFlags TMFlags = new TagMetaFlags();

    public static class TagMetaFlags {
        public boolean IsEmdData;
        public boolean IsRSSI;
    }
}
