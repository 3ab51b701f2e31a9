/*
 * Exposes the library's fixed version name and build-generated version code.
 */
package com.elmeno.uhf.lib;

public class UHFSDK {
    public static class VERSION {
        public static final String VERSION_NAME = "v13.4";

        public static final int VERSION_CODE = BuildConfig.VERSION_CODE;
    }
}
