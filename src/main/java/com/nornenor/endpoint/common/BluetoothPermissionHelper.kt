/*
 * Bluetooth helpers: the runtime connect-permission check needed on Android 12 and later, adapter
 * lookup, and a loose test of whether a device could be a printer.
 */
package com.nornenor.endpoint.common

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

object BluetoothPermissionHelper {

    /**
     * Request code sent with the permission request, so it can be matched in the activity's
     * permission result callback.
     */
    const val REQUEST_BT_CONNECT = 4711

    fun ensureConnectPermission(activity: Activity): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        val granted = ContextCompat.checkSelfPermission(
            activity, Manifest.permission.BLUETOOTH_CONNECT
        ) == PackageManager.PERMISSION_GRANTED
        // When permission is not granted, the request is started and false is returned; the caller
        // must wait for the result before connecting.
        if (!granted) {
            activity.requestPermissions(
                arrayOf(Manifest.permission.BLUETOOTH_CONNECT), REQUEST_BT_CONNECT
            )
            return false
        }
        return true
    }

    fun getAdapter(ctx: Context): BluetoothAdapter? {
        val bm = ctx.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        return bm?.adapter
    }

    fun looksLikePrinter(device: BluetoothDevice): Boolean {
        // Leans toward true: a missing class, a SecurityException, or any major class other than
        // phone, audio/video, wearable or health counts as a possible printer.
        return try {
            val cls = device.bluetoothClass ?: return true
            if (cls.deviceClass == 0x0680) return true
            if (cls.majorDeviceClass == 0x0600) return true
            if (cls.majorDeviceClass == 0x1F00) return true
            when (cls.majorDeviceClass) {
                BluetoothClass.Device.Major.PHONE,
                BluetoothClass.Device.Major.AUDIO_VIDEO,
                BluetoothClass.Device.Major.WEARABLE,
                BluetoothClass.Device.Major.HEALTH -> false
                else -> true
            }
        } catch (_: SecurityException) { true }
    }
}
