/*
 * Answers Bluetooth PIN pairing requests for one expected device by setting its PIN to the last
 * six characters of its name. The device address must equal the static macPairing, set elsewhere
 * before pairing starts; requests for another device, an unnamed device or a name shorter than six
 * characters are only logged. Once setPin has been called, the broadcast is aborted.
 */
package aidc.uhf.pda.args_comm.nls_ble_impl;

import aidc.uhf.pda.args_comm.BleResultFormatter;
import aidc.uhf.pda.args_comm.pub_utils.LogSdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 描述说明：接收配对请求
 * <p>
 */

public class NlsBlePairReceiver extends BroadcastReceiver {
    private static final String TAG = "SDK-NlsBlePairReceiver";
    /**
     * Shared across all receiver instances; while null, every PIN request fails the check below.
     */
    public static String macPairing;

    @Override
    @SuppressLint("MissingPermission")
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
            // Integer.MIN_VALUE marks a missing extra and falls to the logging default branch.
            final int pairType = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, -2147483648);
            switch (pairType) {
                case BluetoothDevice.PAIRING_VARIANT_PIN: {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device == null) {
                        LogSdk.e(TAG, "pairingRequestReceiver device=NULL : " + macPairing);
                        break;
                    }

                    String mac = device.getAddress();
                    if (null == mac || macPairing == null) {
                        LogSdk.e(TAG, "setPin failed: mac or macPairing is null. "
                                + mac + " : " + macPairing);
                        break;
                    }

                    if (!mac.equals(macPairing)) {
                        LogSdk.e(TAG, "setPin failed: mac not fit macPairing");
                        break;
                    }

                    String deviceName = device.getName();
                    if (null == deviceName || deviceName.length() < 6) { //名称至少6位
                        LogSdk.e(TAG, "Device Name too short. [" + deviceName + "]");
                        break;
                    }

                    // A name such as "UHF-R1A2B3C" (11 characters) gives the PIN "1A2B3C".
                    String result = deviceName.substring(deviceName.length() - 6); //取最后6位
                    boolean resultSetPin = device.setPin(result.getBytes());

                    // Logged whether or not setPin succeeded; the broadcast is aborted either way,
                    // which for an ordered broadcast keeps lower-priority receivers from handling
                    // the request.
                    LogSdk.w(TAG, "type:" + pairType + " --> setPin result : " + resultSetPin);

                    //中止广播
                    abortBroadcast();

                    break;
                }
                // Every pairing variant other than PIN is only logged with the pending macPairing.
                default:
                    LogSdk.e(TAG, BleResultFormatter.format(pairType, "pairingRequestReceiver type=", " !=0 : ") + macPairing);
            }
        }
    }
}
