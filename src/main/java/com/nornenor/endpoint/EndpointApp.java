package com.nornenor.endpoint;

import aidc.uhf.pda.args_comm.BleResultFormatter;

import android.app.Application;

import androidx.work.Configuration;

import com.nornenor.endpoint.common.AppPreferences;
import com.nornenor.endpoint.common.DmsScheduler;
import com.nornenor.endpoint.common.GlobalState;
import com.tencent.mmkv.MMKV;

public final class EndpointApp extends Application implements Configuration.Provider {
    @Override
    public final void onCreate() {
        super.onCreate();
        // Each step is caught on its own, so a failed MMKV init still lets the DMS schedule run,
        // and neither stops app start-up. The saved settings are loaded before the schedule, as
        // WorkManager may start the process for the heartbeat with no screen.
        try { MMKV.initialize(this); } catch (Exception e) { BleResultFormatter.logError("MMKV init failed: ", e.getMessage(), "EndpointApp"); }
        try { GlobalState.INSTANCE.setConfig(AppPreferences.INSTANCE.load(this)); } catch (Exception e) { BleResultFormatter.logError("Settings load failed: ", e.getMessage(), "EndpointApp"); }
        try { DmsScheduler.INSTANCE.schedule(this); } catch (Exception e) { BleResultFormatter.logError("DMS schedule failed: ", e.getMessage(), "EndpointApp"); }
    }

    // WorkManager initialises itself on demand from this configuration (DmsScheduler's heartbeat).
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
