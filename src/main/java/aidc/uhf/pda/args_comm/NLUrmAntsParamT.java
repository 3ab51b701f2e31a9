/*
 * Per-antenna configuration table with MAX_ANTS_NUM (16) entries. Each entry starts as antenna 1,
 * enabled, with inventory power 30 and tag power 25. The outer constructor then renumbers the
 * entries 1 to 16 and disables each one, so callers must enable the antennas they use. validAnts
 * stays 0.
 */
package aidc.uhf.pda.args_comm;

public class NLUrmAntsParamT {
    public class NLUrmAntCfgT {
        public byte antNo;
        public boolean enable;
        public short txPowerInv;
        public short txPowerTag;

        public NLUrmAntCfgT() {
            this.antNo = 1;
            this.enable = true;
            this.txPowerInv = 30;
            this.txPowerTag = 25;
        }

    }

    public byte validAnts;
    public NLUrmAntCfgT[] antsCfg = new NLUrmAntCfgT[NLArgUrmDefines.MAX_ANTS_NUM];

    public NLUrmAntsParamT() {
        for (int i = 0; i < NLArgUrmDefines.MAX_ANTS_NUM; i++) {
            antsCfg[i] = new NLUrmAntCfgT();
            antsCfg[i].antNo = (byte) (i + 1);
            antsCfg[i].enable = false;
        }
    }
}
