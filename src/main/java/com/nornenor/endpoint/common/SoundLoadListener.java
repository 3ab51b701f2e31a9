package com.nornenor.endpoint.common;

import android.media.SoundPool;

/** Forwards SoundPool load-complete events to SoundManager. */
public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    @Override
    public void onLoadComplete(SoundPool pool, int sampleId, int status) {
        // The status goes unchecked, as in SoundManager's own listener: any finished load marks it loaded.
        SoundManager.INSTANCE.setLoaded(true);
    }
}
