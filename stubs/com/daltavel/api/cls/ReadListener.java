package com.daltavel.api.cls;

/**
 * Stand-in (part of the Reader stand-in, see Reader): receives each inventory round's tags while
 * Reader.StartReading runs.
 */
public interface ReadListener {
    void tagRead(Reader reader, Reader.TAGINFO[] tags);
}
