package com.daltavel.api.cls;

/**
 * Stand-in (part of the Reader stand-in, see Reader): the last error, filled by
 * Reader.GetLastDetailError.
 */
public class ErrInfo {
    public int derrcode;
    public String errstr;
}
