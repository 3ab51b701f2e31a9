/*
 * Packages a deferred call with a boolean so it can be posted as a Runnable: modes 0 and 1 report
 * a print result to PrintEncodeActivity, and the camera constructor fixes mode 2, which passes the
 * flag to a static CameraInstance method.
 */
package com.nornenor.endpoint.activities;

import com.journeyapps.barcodescanner.camera.CameraInstance;

public final class DeferredRunnable implements Runnable {
    public final Object target;
    public final boolean flag;
    public final int mode;

    public DeferredRunnable(CameraInstance cameraInstance, boolean z) {
        this.mode = 2;
        this.target = cameraInstance;
        this.flag = z;
    }

    /**
     * Only codes 0 and 1 fit this constructor, since run() treats any other code as the camera
     * case.
     */
    public DeferredRunnable(boolean z, PrintEncodeActivity printEncodeActivity, int i) {
        this.mode = i;
        this.flag = z;
        this.target = printEncodeActivity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                PrintEncodeActivity.onAutoPrintResult(this.flag, (PrintEncodeActivity) this.target);
                return;
            case 1:
                PrintEncodeActivity.onSinglePrintFinished(this.flag, (PrintEncodeActivity) this.target);
                return;
            default:
                CameraInstance.a((CameraInstance) this.target, this.flag);
                return;
        }
    }
}
