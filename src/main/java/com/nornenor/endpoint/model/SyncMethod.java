/*
 * Names the transports a sync can use as String constants whose values equal their names; INSTANCE
 * is the only instance, since the constructor is private.
 */
package com.nornenor.endpoint.model;

/**
 * Sync transport channels as plain String constants.
 */
public final class SyncMethod {

    public static final SyncMethod INSTANCE = new SyncMethod();

    private SyncMethod() {}

    public static final String REST_API        = "REST_API";
    public static final String FTP             = "FTP";
    public static final String BLUETOOTH       = "BLUETOOTH";
    public static final String NETWORK_SHARE   = "NETWORK_SHARE";
}
