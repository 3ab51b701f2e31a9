package aidc.uhf.pda.args_comm.pub_utils;

import java.util.Timer;
import java.util.TimerTask;

public class PubUtils {

    /**
     * 取当前系统的滴答数
     *
     * @return 系统滴答数（毫秒）.
     */
    public static long getSysTick() {
        // This is wall-clock time, so a span can jump or go negative if the system clock is
        // changed.
        return System.currentTimeMillis();
    }

    /**
     * 计算距离某一时刻的时间滴答数
     *
     * @param rTickFrom 起始滴答数.
     * @return 距离起始滴答数的时间滴答数（毫秒）
     */
    public static long getSpanTicks(long rTickFrom) {
        return (System.currentTimeMillis() - rTickFrom);
    }

    /**
     * 调度一个在指定时间后自行取消的定时任务，不阻塞调用线程
     *
     * @param rDelayTicks 延时的时间滴答数（毫秒）
     */
    public static void delayTicks(long rDelayTicks) {

        // Returns at once; the scheduled task does nothing but cancel itself and its timer.
        final Timer mt = new Timer();
        mt.schedule(new TimerTask() {
            @Override
            public void run() {
                this.cancel();
                mt.cancel();
            }
        }, rDelayTicks);
    }

    public static void setProcessCpuAffinity(int rPid, long rCpuMask) {
        try {
            // The mask is written in hexadecimal. Only exceptions from running the command are
            // caught; its exit status is not read.
            String cmd = "taskset -pa " + Long.toHexString(rCpuMask) + " " + rPid;
            Process p = Runtime.getRuntime().exec(cmd);
            p.waitFor();
            p.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
