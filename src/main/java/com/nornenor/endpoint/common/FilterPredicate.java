/*
 * Puts three different tests behind one Predicate, and the selector decides the type that target
 * must have. A target that doesn't match its selector makes test throw ClassCastException.
 */
package com.nornenor.endpoint.common;

import java.util.function.Predicate;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;

/** Predicate that tests a value against its captured target, in a way chosen by the selector. */
public final class FilterPredicate implements Predicate {
    public final int selector;
    public final Object target;

    public FilterPredicate(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public boolean test(Object value) {
        switch (selector) {
            case 0: return NewlandAdapter.applyFilter((androidx.room.support.c_2) target, value);
            // Defers to an Apache Commons Net FTPFileFilter, so each value must be an FTPFile.
            case 1: return ((FTPFileFilter) target).accept((FTPFile) value);
            default: {
                m1.b_2 state = (m1.b_2) target;
                m1.e entry = (m1.e) value;
                // Passes a value only when it is absent from the target's collection d.
                return !state.d.contains(entry);
            }
        }
    }
}
