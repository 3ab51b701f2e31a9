/*
 * An IP address string and a port number, the port stored as a signed short.
 */
package aidc.uhf.pda.args_comm;

public class NLUrmInetDescT {
    public String ipAddr;
    public short port;
}
