/*
 * Holds a report timestamp, set to the construction time unless setTime replaces it, and an
 * accumulated read count that starts at 0.
 */
package aidc.uhf.pda.args_comm;

public class NLInvTagInfo {

    public NLInvTagInfo() {

    }

    /**
     * Timestamp of this report
     **/
    private long time = System.currentTimeMillis();

    /**
     * Accumulated reads
     **/
    public int cnt = 0;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
