/*
 * Holds a custom configuration split into six one-character settings followed by a reserved tail.
 * The string constructor cuts a string of at least 32 characters by position, and toString joins
 * the fields back in the same order. Parsing a 32-character string and printing it therefore
 * returns the same string.
 */
package com.elmeno.uhf.lib.serialport.bean;

import androidx.annotation.NonNull;

/**
 * Customization Settings 厂测接口定制
 * NLS Cfg Custom
 */
public class NLSCfgCustom {

    /**
     * Enable OTP
     */
    private String enOTP;
    /**
     * EN PWM
     */
    private String enPwm;
    /**
     * EN CycleTrig
     */
    private String enCycleTrig;
    /**
     * Coding Idx and Coding
     */
    private String idxCodingAndCoding;
    /**
     * loglevel
     */
    private String logLevel;
    /**
     * InvRoundStatistics
     */
    private String incRoundStatistics;
    /**
     * When built from a string this holds the 26 characters at indexes 6 to 31.
     */
    private String reserve;

    public NLSCfgCustom(String enOTP, String enPwm, String enCycleTrig, String idxCodingAndCoding, String logLevel, String incRoundStatistics, String reserve) {
        this.enOTP = enOTP;
        this.enPwm = enPwm;
        this.enCycleTrig = enCycleTrig;
        this.idxCodingAndCoding = idxCodingAndCoding;
        this.logLevel = logLevel;
        this.incRoundStatistics = incRoundStatistics;
        this.reserve = reserve;
    }

    /**
     * Characters 0 to 5 go to the six single-character fields in declaration order and characters
     * 6 to 31 go to reserve; shorter input throws StringIndexOutOfBoundsException and anything
     * past index 31 is dropped.
     */
    public NLSCfgCustom(String cfgCustom) {
        this.enOTP = cfgCustom.substring(0, 1);
        this.enPwm = cfgCustom.substring(1, 2);
        this.enCycleTrig = cfgCustom.substring(2, 3);
        this.idxCodingAndCoding = cfgCustom.substring(3, 4);
        this.logLevel = cfgCustom.substring(4, 5);
        this.incRoundStatistics = cfgCustom.substring(5, 6);
        this.reserve = cfgCustom.substring(6, 32);
    }

    @NonNull
    @Override
    public String toString() {
        return enOTP + enPwm + enCycleTrig + idxCodingAndCoding + logLevel + incRoundStatistics + reserve;
    }
}
