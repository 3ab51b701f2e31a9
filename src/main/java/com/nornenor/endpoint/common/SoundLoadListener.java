package com.nornenor.endpoint.common;

import android.media.SoundPool;

/** Forwards SoundPool load-complete events to SoundManager. */
public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    @Override
    public void onLoadComplete(SoundPool pool, int sampleId, int status) {
        // The status is forwarded unchecked, and SoundPool reports 0 for a successful load.
        SoundManager.onSoundLoaded(pool, sampleId, status);
    }
}
