/*
 * Plain data holder with five receive-power ADC readings per record.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

class VSWR_RESULT_T {

    byte antenna;
    int[] rx_power_adc = new int[5];
    int tx_power_cdbm;
    int frequency_khz;
}
