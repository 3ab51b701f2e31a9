/*
 * Holds seven factory description fields, each as a plain String.
 */
package aidc.uhf.pda.args_comm;

public class NLUrmFactoryInfoT {
    public String sn;
    public String mid;
    public String date;
    public String sku;
    public String hwVer;
    public String name;
    public String moduleHwDesc;
}
