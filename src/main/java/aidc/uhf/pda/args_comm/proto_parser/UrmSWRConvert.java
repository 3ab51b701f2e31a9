/*
 * Converts a reflected-power ADC reading and a transmit power into a standing-wave ratio for the
 * VSWR items decoded by UfcParser.
 */
package aidc.uhf.pda.args_comm.proto_parser;

public class UrmSWRConvert {

    private static final double URMXXX_DEF_RX_ATTENUATION = 11.0;

    /**
     * A reading of 0 returns 10.0. Otherwise both powers go from dBm to watts, the square root of
     * their ratio is the reflection magnitude v, and SWR = (1+v)/(1-v); for example txPower 3000
     * is 30 dBm, which is 1 W.
     */
    public static float nl_urm_trans_swr_urmxxx(short value, short txPower) {
        if (value == 0) {
            return 10.0f;
        } else {
            double dRxDBM = urmxxx_adc_cdbm_matlab(value);
            double dTxDBM = (txPower / 100.0 - 30);
            double tx = Math.pow(10.0, dTxDBM / 10.0);
            double rx = Math.pow(10.0, (dRxDBM - 30.0) / 10.0);
            double v = Math.sqrt(rx / tx);
            return (float) ((v + 1.0) / (1.0 - v));
        }
    }

    /**
     * Readings above 650 are clamped, the polynomial gives received dBm, and the 11 dB receive
     * attenuation is added.
     */
    private static double urmxxx_adc_cdbm_matlab(int adc) {
        /**
         y =   6.0459e-12x^5 - 1.0469e-08x^4 + 6.8199e-06x^3 - 0.0020662x^2 + 0.3282x - 29.8664
         */
        double num[] = {6.045906060476250e-12, -1.046873136698087e-08, 6.819862723682632e-06, -0.002066184626781256, 0.3281724461271851, -29.86635936689919};
        adc = adc > 650 ? 650 : adc;
        double result = 0;
        for (int mindex = 0; mindex < 6; mindex++) {
            result += (num[mindex] * Math.pow(adc, 5 - mindex));
        }
        double res = result + URMXXX_DEF_RX_ATTENUATION;
        return res;
    }
}
