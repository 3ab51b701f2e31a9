/*
 * Turns a raw measurement buffer into frequency, antenna, return loss and VSWR strings, and
 * carries them across Android parcels. onCustomData fills the four fields. writeToParcel and the
 * Parcel constructor move them in the same order.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import android.os.Parcel;
import android.os.Parcelable;

import com.elmeno.uhf.lib.PubFunc;

public class SWRParcelable implements Parcelable {
    public static final Creator<SWRParcelable> CREATOR = new Creator<SWRParcelable>() {
        @Override
        public SWRParcelable createFromParcel(Parcel in) {
            return new SWRParcelable(in);
        }

        @Override
        public SWRParcelable[] newArray(int size) {
            return new SWRParcelable[size];
        }
    };
    String freq;
    String antNum;
    String rl;
    String vSwr;

    public SWRParcelable() {
    }

    public SWRParcelable(Parcel in) {
        freq = in.readString();
        antNum = in.readString();
        rl = in.readString();
        vSwr = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAntNum() {
        return antNum;
    }

    public String getFreq() {
        return freq;
    }

    /**
     * Polynomial coefficients, highest degree first: entry i multiplies the ADC reading raised to
     * the power 5-i.
     */
    static final double swr_fac [] = new double[]{6.04590606047625E-12,
            -1.046873136698087E-08,
            6.819862723682632E-06,
            -2.066184626781256E-03,
            3.281724461271851E-01,
            -2.986635936689919E+01};
    public String getRl() {
        return rl;
    }

    public String getvSwr() {
        return vSwr;
    }

    /**
     * The buffer layout is a four-byte frequency at offset 0, a two-byte transmit power at offset
     * 4, five two-byte ADC readings from offset 6, and the antenna byte at offset 16. Only the
     * fifth reading feeds the result.
     */
    public void onCustomData(byte[] data) {
        VSWR_RESULT_T r = new VSWR_RESULT_T();
        r.frequency_khz = PubFunc.Bytes4Int_LE(data, 0);
        r.tx_power_cdbm= PubFunc.Bytes2Short_LE(data, 4);

        // If either the frequency or the power is zero, all four fields keep their earlier values.
        if(r.frequency_khz != 0 && r.tx_power_cdbm != 0) {
            int pos = 6;
            for (int i=0; i<5; i++) {
                r.rx_power_adc[i] = PubFunc.Bytes2Short_LE(data, pos);
                pos+=2;
            }
            r.antenna = data[pos];
            // Centi-dBm to dBm: 3000 becomes 30.0.
            double txPower = r.tx_power_cdbm / 100.0;
            // Clamp the reading so the polynomial is only evaluated up to 650.
            if (r.rx_power_adc[4] > 650) {
                r.rx_power_adc[4] = 650;
            }

            double rx_power_db = 0;
            for (int i=0; i<6; i++){
                rx_power_db += swr_fac[i]*Math.pow(r.rx_power_adc[4], 5-i);
            }
            rx_power_db += 11;
            // Both levels convert from dBm to watts. With tx 30 dBm and rx 20 dBm, p2/p1 = 0.1.
            double p1 = Math.pow(10, ((txPower - 30)/10.0));
            double p2 = Math.pow(10, ((rx_power_db - 30)/10.0));
            // The reflection coefficient is sqrt(p2/p1), about 0.316, so the return loss is 10.00
            // dB.
            double ReflectionLoss = -20*Math.log10(Math.sqrt(p2/p1));
            this.rl = String.format("%.2f", ReflectionLoss);
            // VSWR = (1+0.316)/(1-0.316), which is about 1.92.
            double vswr = (1+Math.sqrt(p2/p1))/(1-Math.sqrt(p2/p1));
            this.vSwr =String.format("%.2f", vswr);
            this.antNum = "" + r.antenna;
            this.freq = "" + r.frequency_khz;
        }
    }

    @Override
    public String toString() {
        return "{" +
                "freq='" + freq + '\'' +
                ", antNum='" + antNum + '\'' +
                ", rl='" + rl + '\'' +
                ", vSwr='" + vSwr + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reads in the Parcel constructor: freq, antNum, rl, vSwr.
        dest.writeString(freq);
        dest.writeString(antNum);
        dest.writeString(rl);
        dest.writeString(vSwr);
    }
}
