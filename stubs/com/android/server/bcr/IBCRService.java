package com.android.server.bcr;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the Newland PDA's barcode reader system service interface (platform code no
 * registry serves). Only the local lookup the UHF service does: no such service runs here, so
 * ServiceManager gives no binder and asInterface gives null.
 */
public interface IBCRService extends IInterface {
    String DESCRIPTOR = "com.android.server.bcr.IBCRService";

    abstract class Stub extends android.os.Binder implements IBCRService {
        public static IBCRService asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IBCRService ? (IBCRService) local : null;
        }
    }
}
