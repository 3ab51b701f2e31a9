/*
 * Holds a fixed array of select entries, each with an action, a bank, a bit address and length,
 * and data, plus a count of entries in use and one inverse flag for all of them.
 */
package aidc.uhf.pda.args_comm;

/**
 * Up to MAX_EXT_SELECT Gen2 Select commands; the first count are used.
 */
public class NLUfcMultiSelectT {
    public class NLUfcSelectT {
        public boolean enable = false;
        public byte action = 0;
        public byte memoryBank = NLArgUrmDefines.EPC;
        public byte addrBits = 0;
        public byte lenBits = 0;
        public byte[] data = new byte[NLArgUrmDefines.MAX_SELECT_BYTES];
    }

    public byte count = 0;
    public boolean bInverse = false;
    public NLUfcSelectT[] selects = new NLUfcSelectT[NLArgUrmDefines.MAX_EXT_SELECT];

    public NLUfcMultiSelectT() {
        // Every slot is filled here, so callers can set fields in place. The inner class is not
        // static, so each entry needs this enclosing instance.
        for (int i = 0; i < selects.length; i++) {
            selects[i] = new NLUfcSelectT();
        }
    }
}
