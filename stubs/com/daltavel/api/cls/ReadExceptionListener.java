package com.daltavel.api.cls;

/**
 * Stand-in (part of the Reader stand-in, see Reader): told when background reading fails.
 */
public interface ReadExceptionListener {
    void tagReadException(Reader reader, Reader.READER_ERR error);
}
