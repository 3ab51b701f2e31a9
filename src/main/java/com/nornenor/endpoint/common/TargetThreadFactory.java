/*
 * Builds every thread this factory is asked for by passing its runnable to
 * TargetMatcher.createReaderThread.
 */
package com.nornenor.endpoint.common;

import java.util.concurrent.ThreadFactory;

/** Creates threads through TargetMatcher. */
public final class TargetThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
        return TargetMatcher.createReaderThread(runnable);
    }
}
