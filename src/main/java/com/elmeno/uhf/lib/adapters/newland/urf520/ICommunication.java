package com.elmeno.uhf.lib.adapters.newland.urf520;

/**
 * A link to a reader: commands out, replies and inventory data in.
 */
public interface ICommunication {
    boolean write(byte[] data, boolean isInv, boolean isStopInv);

    byte[] readNormalBuffer();

    void keepReading();

    RingBuffer<Byte> getRingBuffer();

    void setTimeOut(int msec);

    void stop();
}
