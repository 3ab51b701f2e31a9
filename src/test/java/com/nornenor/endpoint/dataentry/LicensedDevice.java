package com.nornenor.endpoint.dataentry;

import android.content.Context;
import com.nornenor.endpoint.common.LicenseManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-side start behind the licence gates: the device reads as holding an active licence. No key
 * is made or stored; the app's checks are unchanged. Use with
 * {@code @Config(shadows = LicensedDevice.class, instrumentedPackages = LicensedDevice.CLASS)}.
 */
@Implements(LicenseManager.class)
public class LicensedDevice {
  public static final String CLASS = "com.nornenor.endpoint.common.LicenseManager";

  @Implementation
  protected LicenseManager.Status checkStatus(Context ctx) {
    return LicenseManager.Status.ACTIVE;
  }
}
