/*
 * Holds four version parts as strings set through setters, printed joined together by toString.
 */
package com.elmeno.uhf.lib.serialport.bean;

import androidx.annotation.NonNull;

/**
 * 版本号
 */
public class VersionNumber {

    String major;
    String micro;
    String minor;
    String nano;

    public String getMajor() {
        return major;
    }

    public String getMicro() {
        return micro;
    }

    public String getMinor() {
        return minor;
    }

    public String getNano() {
        return nano;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public void setMicro(String micro) {
        this.micro = micro;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public void setNano(String nano) {
        this.nano = nano;
    }

    @NonNull
    @Override
    public String toString() {
        // Parts are joined as major, minor, micro, nano, which is not the field order; major "1",
        // minor "2", micro "3", nano "4" gives "1234", and unset parts print as "null".
        return major + minor + micro + nano;
    }
}
