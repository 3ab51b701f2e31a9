package com.elmeno.uhf.lib.adapters.newland.urf520;

public abstract class BaseCommunication implements ICommunication {

    protected int TIME_OUT_THREAD_WAIT_MILLIS = 2000;//默认超时

    public BaseCommunication() {
        // Name follows the runtime subclass, so a subclass named Foo writes to swr-Foo.txt.
        mFileName = "swr-" + getClass().getSimpleName() + ".txt";
    }

    protected String mFileName;

    @Override
    public void setTimeOut(int msec) {
        TIME_OUT_THREAD_WAIT_MILLIS = msec;
    }

    public static boolean mToFile = false;

}
