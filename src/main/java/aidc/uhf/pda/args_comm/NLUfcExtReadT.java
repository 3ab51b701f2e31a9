package aidc.uhf.pda.args_comm;

/**
 * Which words of which bank to read, with the access password. Defaults to one word at word 0 of
 * the USER bank with a zeroed password, not enabled.
 */
public class NLUfcExtReadT {
    public boolean enable = false;
    public byte[] accessPwd = new byte[4];
    public byte memoryBank = NLArgUrmDefines.USER;
    public int wordPointer = 0;
    public byte wordCount = 1;
}
