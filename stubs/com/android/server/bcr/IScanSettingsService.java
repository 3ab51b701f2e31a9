package com.android.server.bcr;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Newland PDA's scan settings system service interface (platform code no
 * registry serves): the trigger-key calls the UHF service makes, and the local lookup.
 */
public interface IScanSettingsService extends IInterface {
    String DESCRIPTOR = "com.android.server.bcr.IScanSettingsService";

    void addTriggerFunction(String packageName, String key, String function) throws RemoteException;

    void removeTriggerFunction(String packageName, String key, String function) throws RemoteException;

    abstract class Stub extends android.os.Binder implements IScanSettingsService {
        public static IScanSettingsService asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IScanSettingsService ? (IScanSettingsService) local : null;
        }
    }
}
