/*
 * Sends label data to the printer in the app's saved configuration, over either raw TCP or a
 * Bluetooth RFCOMM socket, and turns every outcome into a PrintResult with a user-facing message
 * instead of throwing. The printer type string in GlobalState.config decides the transport
 * (network list or Bluetooth list), the label language and the display name. print and
 * testConnection read the config on each call, so a settings change applies on the next call with
 * no setup step. Bluetooth connections try a secure socket first and then an insecure one, and
 * connectOrClose closes each failed attempt before the next.
 */
package com.nornenor.endpoint.common

import android.annotation.SuppressLint
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.util.Log
import java.io.IOException
import java.net.Socket
import java.util.UUID

/**
 * Handles sending print data to Zebra, Sato, Brother or generic printers.
 *
 * Supports two transports:
 *   - Bluetooth / Bluetooth-RFID  → printerBtAddress
 *   - Network / Network-RFID      → printerIpAddress : printerPort
 *
 * The label language for a printer type comes from [PrinterManager.languageFor].
 */
object PrinterManager {

    private const val TAG = "PrinterManager"

    // Well-known Bluetooth SPP UUID
    private val SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    // result types

    data class PrintResult(val success: Boolean, val message: String = "")

    /**
     * Outcome of listing paired devices.
     * BT_DISABLED = adapter off, NO_ADAPTER = device has no Bluetooth adapter,
     * PERMISSION_DENIED = bonded devices could not be read for lack of permission.
     */
    enum class PairedListStatus { OK, BT_DISABLED, NO_ADAPTER, PERMISSION_DENIED }


    // family display name

    fun familyName(printerType: String): String = when (printerType) {
        // Each network/Bluetooth pair of a family maps to one shared name. Any type string not
        // listed falls to the else branch and is echoed back, e.g. "FOO" gives "Unknown (FOO)".
        PrinterType.ZEBRA_NET,
        PrinterType.ZEBRA_BT -> "Zebra (ZPL)"
        PrinterType.ZEBRA_RFID_NET,
        PrinterType.ZEBRA_RFID_BT -> "Zebra RFID (ZPL + ^RFW)"
        PrinterType.SATO_NET,
        PrinterType.SATO_BT -> "Sato (SBPL)"
        PrinterType.SATO_RFID_NET,
        PrinterType.SATO_RFID_BT -> "Sato RFID (SBPL + <IP0>)"
        PrinterType.BROTHER_BT -> "Brother QL"
        PrinterType.GENERIC_BT -> "Generic Bluetooth"
        else -> "Unknown ($printerType)"
    }


    // transport classification

    fun isBluetoothPrinter(printerType: String): Boolean = printerType in listOf(
        PrinterType.ZEBRA_BT,
        PrinterType.ZEBRA_RFID_BT,
        PrinterType.SATO_BT,
        PrinterType.SATO_RFID_BT,
        PrinterType.BROTHER_BT,
        PrinterType.GENERIC_BT,
    )

    /**
     * Shares no entry with the Bluetooth list, so print and testConnection pick at most one
     * transport. BROTHER_BT and GENERIC_BT have no network counterpart, and a type in neither list
     * makes both callers report that no printer is set.
     */
    fun isNetworkPrinter(printerType: String): Boolean = printerType in listOf(
        PrinterType.ZEBRA_NET,
        PrinterType.ZEBRA_RFID_NET,
        PrinterType.SATO_NET,
        PrinterType.SATO_RFID_NET,
    )

    /** True for any printer that can encode RFID tags. */
    fun isRfidEncoder(printerType: String): Boolean = printerType in listOf(
        PrinterType.ZEBRA_RFID_BT,
        PrinterType.ZEBRA_RFID_NET,
        PrinterType.SATO_RFID_BT,
        PrinterType.SATO_RFID_NET,
    )

    /**
     * Resolve the label language for a given printer type. Sato types use SBPL;
     * everything else defaults to ZPL.
     */
    fun languageFor(printerType: String): LabelLanguage = when (printerType) {
        // Only these four types get SbplLanguage. BROTHER_BT, GENERIC_BT and any unrecognised
        // string all get ZplLanguage, so callers always receive a language.
        PrinterType.SATO_BT,
        PrinterType.SATO_NET,
        PrinterType.SATO_RFID_BT,
        PrinterType.SATO_RFID_NET -> SbplLanguage
        else -> ZplLanguage
    }


    // pairing helpers

    @SuppressLint("MissingPermission")
    fun pairedBluetoothDevices(ctx: Context): Pair<PairedListStatus, List<Pair<String, String>>> {
        // The checks run in a fixed order: a missing adapter reports NO_ADAPTER before the enabled
        // state is read, and a disabled adapter reports BT_DISABLED. Both return an empty list.
        val adapter = BluetoothPermissionHelper.getAdapter(ctx)
            ?: return Pair(PairedListStatus.NO_ADAPTER, emptyList())
        if (!adapter.isEnabled) return Pair(PairedListStatus.BT_DISABLED, emptyList())
        return try {
            // Each bonded device becomes a (name, address) pair, using "Unknown" when the name is
            // null. A null bonded set yields an empty list with status OK.
            val list = adapter.bondedDevices?.map { Pair(it.name ?: "Unknown", it.address) } ?: emptyList()
            Pair(PairedListStatus.OK, list)
        } catch (e: SecurityException) {
            // Reading bonded devices or their names throws SecurityException when the Bluetooth
            // connect permission is not granted. That exception becomes a status here rather than
            // propagating.
            Pair(PairedListStatus.PERMISSION_DENIED, emptyList())
        }
    }

    @SuppressLint("MissingPermission")
    fun pairedPrinters(ctx: Context): Pair<PairedListStatus, List<Pair<String, String>>> {
        val adapter = BluetoothPermissionHelper.getAdapter(ctx)
            ?: return Pair(PairedListStatus.NO_ADAPTER, emptyList())
        if (!adapter.isEnabled) return Pair(PairedListStatus.BT_DISABLED, emptyList())
        return try {
            // Same flow as pairedBluetoothDevices, except only devices that
            // BluetoothPermissionHelper.looksLikePrinter accepts are kept. So OK with an empty
            // list can mean paired devices exist but none passed the filter.
            val list = adapter.bondedDevices
                ?.filter { BluetoothPermissionHelper.looksLikePrinter(it) }
                ?.map { Pair(it.name ?: "Unknown", it.address) }
                ?: emptyList()
            Pair(PairedListStatus.OK, list)
        } catch (e: SecurityException) {
            Pair(PairedListStatus.PERMISSION_DENIED, emptyList())
        }
    }


    // printing

    /**
     * Print [data] [count] times (at least once) on the configured printer.
     *
     * Returns a failure result if no printer is configured.
     */
    fun print(ctx: Context, data: String, count: Int = 1): PrintResult {
        val cfg = GlobalState.config
        // Copies are joined into one payload, so a single connection carries all of them. A count
        // of 0 or a negative count still prints once, and count 3 with "A" sends "AAA".
        val repeated = data.repeat(count.coerceAtLeast(1))

        if (isNetworkPrinter(cfg.printerType)) {
            // A port string that does not parse as an integer, such as "abc", falls back to 9100.
            return printViaNetwork(cfg.printerIpAddress, cfg.printerPort.toIntOrNull() ?: 9100, repeated)
        }

        if (isBluetoothPrinter(cfg.printerType)) {
            return printViaBluetooth(ctx, cfg.printerBtAddress, repeated)
        }

        // Reached when the type is in neither the network list nor the Bluetooth list.
        return PrintResult(false, "No printer configured. Go to Settings → Printer.")
    }

    /**
     * Opens and closes a connection to the configured printer to verify it is
     * reachable.
     */
    fun testConnection(ctx: Context): PrintResult {
        // Uses the same transport choice and port fallback as print, but sends no data.
        val cfg = GlobalState.config
        if (isNetworkPrinter(cfg.printerType)) {
            return testNetwork(cfg.printerIpAddress, cfg.printerPort.toIntOrNull() ?: 9100)
        }
        if (isBluetoothPrinter(cfg.printerType)) {
            return testBluetooth(ctx, cfg.printerBtAddress)
        }
        return PrintResult(false, "No printer type selected.")
    }


    // Bluetooth print — connect, then push the data.
    //
    //   1. Try the well-known SPP UUID with the secure RFCOMM socket
    //      (discovery is cancelled before connecting).
    //   2. On failure, try the insecure RFCOMM socket on the same UUID.

    @SuppressLint("MissingPermission")
    private fun printViaBluetooth(context: Context, macAddress: String, labelData: String): PrintResult {
        // The cheap checks come first, so no socket is created when the address is blank,
        // Bluetooth is missing or the adapter is off.
        if (macAddress.isBlank()) {
            return PrintResult(false, "No Bluetooth printer selected.")
        }
        val adapter = BluetoothPermissionHelper.getAdapter(context)
            ?: return PrintResult(false, "Bluetooth not available on this device.")
        if (!adapter.isEnabled) {
            return PrintResult(false, "Bluetooth is turned off.")
        }

        var socket: BluetoothSocket? = null
        return try {
            // getRemoteDevice throws IllegalArgumentException for a malformed MAC address. That
            // exception lands in the Throwable catch below and is reported as a print failure.
            val device = adapter.getRemoteDevice(macAddress)
            socket = try {
                device.createRfcommSocketToServiceRecord(SPP_UUID).also {
                    // Discovery is cancelled before connecting because an ongoing scan slows down
                    // or disrupts RFCOMM connects.
                    adapter.cancelDiscovery()
                    connectOrClose(it)
                }
            } catch (attempt: IOException) {
                Log.w(TAG, "Secure SPP failed (${attempt.message}); trying insecure")
                device.createInsecureRfcommSocketToServiceRecord(SPP_UUID).also { connectOrClose(it) }
            }

            // The payload is sent as UTF-8 bytes in a single write. use closes the output stream
            // after flushing, and the finally block closes the socket as well.
            socket.outputStream.use { os ->
                val bytes = labelData.toByteArray(Charsets.UTF_8)
                os.write(bytes)
                os.flush()
            }

            device.name
            PrintResult(true, "Printed successfully.")
        } catch (e: SecurityException) {
            Log.e(TAG, "Bluetooth print: missing permission", e)
            PrintResult(
                false,
                "Bluetooth permission denied. Open Settings → Apps → WMS Endpoint → " +
                    "Permissions and grant Nearby devices.",
            )
        } catch (e: Throwable) {
            Log.e(TAG, "Bluetooth print failed: ${e.message}")
            PrintResult(false, "Print failed: ${e.message}")
        } finally {
            // Closing runs on both success and failure, and runCatching stops a close error from
            // replacing the result. socket stays null when both connect attempts threw, because
            // connectOrClose already closed them.
            socket?.let { runCatching { it.close() } }
        }
    }

    @SuppressLint("MissingPermission")
    private fun testBluetooth(context: Context, macAddress: String): PrintResult {
        if (macAddress.isBlank()) return PrintResult(false, "No Bluetooth printer selected.")
        val adapter = BluetoothPermissionHelper.getAdapter(context)
            ?: return PrintResult(false, "Bluetooth not available.")
        if (!adapter.isEnabled) return PrintResult(false, "Bluetooth is turned off.")

        var socket: BluetoothSocket? = null
        return try {
            // Connects exactly as printViaBluetooth does but writes nothing, so a successful
            // connect alone counts as reachable. The message falls back to the MAC address when
            // the device name is null.
            val device = adapter.getRemoteDevice(macAddress)
            socket = try {
                device.createRfcommSocketToServiceRecord(SPP_UUID).also {
                    adapter.cancelDiscovery()
                    connectOrClose(it)
                }
            } catch (attempt: IOException) {
                device.createInsecureRfcommSocketToServiceRecord(SPP_UUID).also { connectOrClose(it) }
            }
            val name = device.name ?: macAddress
            PrintResult(true, "Connected to $name.")
        } catch (e: SecurityException) {
            PrintResult(false, "Bluetooth permission denied. Grant Nearby devices in app permissions.")
        } catch (e: Throwable) {
            PrintResult(false, "Cannot connect: ${e.message}")
        } finally {
            socket?.let { runCatching { it.close() } }
        }
    }

    // Connects the socket; if the connect throws, the socket is closed before rethrowing.
    @SuppressLint("MissingPermission")
    private fun connectOrClose(socket: BluetoothSocket): BluetoothSocket {
        // The failed socket must be closed here, because the caller assigns its socket variable
        // only after connect returns and so could never close it. The original exception is
        // rethrown so the caller's catch still sees its type.
        try {
            socket.connect()
        } catch (e: Throwable) {
            runCatching { socket.close() }
            throw e
        }
        return socket
    }

    // Network print — raw TCP socket, port defaults to 9100.

    private fun printViaNetwork(host: String, port: Int, labelData: String): PrintResult {
        if (host.isBlank()) return PrintResult(false, "No printer IP address configured.")
        return try {
            // The Socket constructor resolves the host and connects, and use closes the socket
            // after the flush. Any failure, such as an unknown host or a refused connection, is
            // caught as Throwable and returned as "Print failed".
            Socket(host, port).use { socket ->
                socket.soTimeout = 8000
                socket.getOutputStream().also { os ->
                    os.write(labelData.toByteArray(Charsets.UTF_8))
                    os.flush()
                }
            }
            PrintResult(true, "Printed successfully.")
        } catch (e: Throwable) {
            Log.e(TAG, "Network print failed: ${e.message}")
            PrintResult(false, "Print failed: ${e.message}")
        }
    }

    private fun testNetwork(host: String, port: Int): PrintResult {
        if (host.isBlank()) return PrintResult(false, "No IP address configured.")
        return try {
            // Success means only that a TCP connection to host:port opened. The socket is closed
            // at once without sending anything.
            Socket(host, port).use { socket ->
                socket.soTimeout = 5000
            }
            PrintResult(true, "Connected to $host:$port.")
        } catch (e: Throwable) {
            PrintResult(false, "Cannot connect to $host:$port — ${e.message}")
        }
    }


    /** Printer type identifiers stored in the settings. */
    object PrinterType {
        /**
         * These values are what settings store and what the lists and when branches above match
         * against. A new type must be added to the relevant lists and branches, or it is treated
         * as unknown, gets no transport and gets ZPL.
         */
        const val ZEBRA_NET = "ZEBRA_NET"
        const val ZEBRA_BT = "ZEBRA_BT"
        const val ZEBRA_RFID_NET = "ZEBRA_RFID_NET"
        const val ZEBRA_RFID_BT = "ZEBRA_RFID_BT"
        const val SATO_NET = "SATO_NET"
        const val SATO_BT = "SATO_BT"
        const val SATO_RFID_NET = "SATO_RFID_NET"
        const val SATO_RFID_BT = "SATO_RFID_BT"
        const val BROTHER_BT = "BROTHER_BT"
        const val GENERIC_BT = "GENERIC_BT"
    }
}
