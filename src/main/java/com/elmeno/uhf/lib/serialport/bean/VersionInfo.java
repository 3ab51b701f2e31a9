/*
 * Holds three version strings set through setters; toString joins content, contentLen and
 * validContent with no separators, and any unset field prints as "null".
 */
package com.elmeno.uhf.lib.serialport.bean;

/**
 * 版本信息
 */
public class VersionInfo{
    String content;
    /**
     * Nothing here checks this value against the length of content.
     */
    String contentLen;
    String validContent;

    public String getContent() {
        return content;
    }

    public String getContentLen() {
        return contentLen;
    }

    public String getValidContent() {
        return validContent;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentLen(String contentLen) {
        this.contentLen = contentLen;
    }

    public void setValidContent(String validContent) {
        this.validContent = validContent;
    }

    @Override
    public String toString() {
        return content +
                contentLen +
                validContent;
    }
}
