/*
 * Converts between 4-byte ints or 2-byte shorts and byte arrays in big- or little-endian order.
 * The reading methods put a ByteBuffer window over the caller's array at the given offset and read
 * in the chosen order. The writing methods mask and shift the value into a new array.
 */
package com.elmeno.uhf.lib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PubFunc {
    //======================Byte <--> Integer======================
    public static int Bytes4Int_BE(byte[] pBuffer, int Offset)
    {
        return Bytes4Int(true, pBuffer, Offset);
    }

    public static int Bytes4Int_LE(byte[] pBuffer, int Offset)
    {
        return Bytes4Int(false, pBuffer, Offset);
    }

    public static int Bytes4Int(boolean bBigEndian, byte[] pBuffer, int Offset)
    {
        // Throws IndexOutOfBoundsException when Offset plus 4 exceeds the array length; for bytes
        // 01 02 03 04, big-endian gives 0x01020304 and little-endian 0x04030201.
        ByteBuffer byteBuffer = ByteBuffer.wrap(pBuffer, Offset, 4);
        if (bBigEndian)
            byteBuffer.order(ByteOrder.BIG_ENDIAN);
        else
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return byteBuffer.getInt();
    }

    public static byte[] Int4Bytes_BE(int value)
    {
        byte[] m = new byte[4];

        m[3] = (byte) (value & 0xFF);
        m[2] = (byte) ((value & 0xFF00) >> 8);
        m[1] = (byte) ((value & 0xFF0000) >> 16);
        // Masking with 0xFF000000 keeps the sign bit, so the shift is arithmetic, but the byte
        // cast keeps only the low 8 bits; 0x12345678 becomes 12 34 56 78.
        m[0] = (byte) ((value & 0xFF000000) >> 24);
        return m;
    }

    public static byte[] Int4Bytes_LE(int value)
    {
        byte[] m = new byte[4];

        // Same bytes in reverse order: 0x12345678 becomes 78 56 34 12.
        m[0] = (byte) (value & 0xFF);
        m[1] = (byte) ((value & 0xFF00) >> 8);
        m[2] = (byte) ((value & 0xFF0000) >> 16);
        m[3] = (byte) ((value & 0xFF000000) >> 24);
        return m;

    }

    //======================Byte <--> Short Integer======================
    public static short Bytes2Short_BE(byte[] pBuffer, int Offset)
    {
        return Bytes2Short(true, pBuffer, Offset);
    }

    public static short Bytes2Short_LE(byte[] pBuffer, int Offset)
    {
        return Bytes2Short(false, pBuffer, Offset);
    }

    public static short Bytes2Short(boolean bBigEndian, byte[] pBuffer, int Offset)
    {
        // Needs two bytes from Offset, or the wrap throws IndexOutOfBoundsException.
        ByteBuffer byteBuffer = ByteBuffer.wrap(pBuffer, Offset, 2);
        if (bBigEndian)
            byteBuffer.order(ByteOrder.BIG_ENDIAN);
        else
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return byteBuffer.getShort();
    }

    public static byte[] Short2Bytes_BE(short value)
    {
        byte[] m = new byte[2];

        m[1] = (byte) (value & 0xFF);
        // The short is sign-extended to int, then masked and shifted; (short)0xABCD becomes AB CD.
        m[0] = (byte) ((value & 0xFF00) >> 8);
        return m;
    }

    public static byte[] Short2Bytes_LE(short value)
    {
        byte[] m = new byte[2];

        m[0] = (byte) (value & 0xFF);
        // Reverse order: (short)0xABCD becomes CD AB.
        m[1] = (byte) ((value & 0xFF00) >> 8);
        return m;
    }

}
