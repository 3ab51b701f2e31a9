/*
 * Collects tags in a 50-slot array and passes the whole array to a ResultSender. This happens when
 * a new tag finds the array full, and also on a timer every 100 ms. The first addTag starts the
 * timer. doSend then clears the slots and resets the insert index. Only one instance exists, and
 * only the sender from the first getInstance call is kept.
 */
package com.elmeno.uhf.lib.adapters.newland.urm500;

import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.adapters.ResultSender;

import java.util.Timer;
import java.util.TimerTask;

public class TagsCache {

    private static volatile TagsCache instance = null;

    ResultSender mSender;
    Timer timer;
    int timeOutMs = 100;
    int passTime = 0;
    int tagCount = 50;

    TagInfo[] tagsCachedArray = new TagInfo[tagCount];
    int lastInsertIndex = 0;

    private TagsCache(ResultSender mSender) {
        this.mSender = mSender;
    }

    public static TagsCache getInstance(ResultSender sender) {
        if (instance == null) {
            synchronized (TagsCache.class) {
                if (instance == null) {
                    instance = new TagsCache(sender);
                }
            }
        }
        return instance;
    }


    public synchronized void addTag(TagInfo tagInfo) {
        if (tagInfo == null) return;
        if (timer == null) startTimer();
        // Example: tags 1 to 50 fill indexes 0 to 49. The 51st tag finds the last slot taken, so
        // the full batch is sent and that tag lands at index 0.
        if (tagsCachedArray[tagCount - 1] != null) {
            doSend();
        }
        tagsCachedArray[lastInsertIndex++] = tagInfo;
    }

    public void clear() {
        for (int i = 0; i < tagCount; i++) {
            tagsCachedArray[i] = null;
        }
    }

    public synchronized void doSend() {
        mSender.sendResult(tagsCachedArray, null);
        clear();
        lastInsertIndex = 0;
        passTime = 0;
    }

    public void startTimer() {
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                doSend();
            }
        };
        // Runs at once and then every timeOutMs. Each run sends the whole array, with null in any
        // unfilled slot.
        timer.scheduleAtFixedRate(timerTask, 0, timeOutMs);
    }

    public synchronized void stopTimer() {
        if (timer != null) timer.cancel();
        timer = null;
    }

}
