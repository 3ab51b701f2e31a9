/*
 * Opens a Bluetooth serial link to an RFID reader and hands each tag it reports to a callback on
 * the main thread. connectAndListen checks the address, then a worker thread finds the adapter and
 * device, opens the socket and sends the start command. Only after that succeeds does it start a
 * second thread that reads lines, keeps those that look like EPCs, and posts them. disconnect
 * clears the listening flag before closing the socket, so the read error that follows is not
 * reported. GlobalState.externalRfidConnected is set when the link opens and cleared on each
 * failure or close path.
 */
package com.nornenor.endpoint.common

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.UUID

/**
 * Connects to a Bluetooth SPP RFID reader and streams the EPCs it reports.
 *
 * Write "INV\r\n" to start the reader in continuous inventory mode.
 * Write "STP\r\n" to stop it.
 */
object ExternalRfidManager {

    /**
     * Shared by the connect thread, the read thread and disconnect, which may run on different
     * threads.
     */
    private var btSocket: BluetoothSocket? = null
    private var readThread: Thread? = null
    /**
     * Written by disconnect and read by the read loop on another thread. False means any read
     * error that follows was caused on purpose.
     */
    @Volatile private var listening = false

    private const val BT_SPP_UUID =  "00001101-0000-1000-8000-00805F9B34FB"
    private const val TAG           = "ExternalRfidManager"

    private const val START_CMD = "INV\r\n"
    private const val STOP_CMD  = "STP\r\n"

    // ── public API ────────────────────────────────────────────────────────────

    fun initSled(ctx: Context, onTag: (String) -> Unit) {
        // No-op: BT readers connect on demand via connectAndListen().
    }

    /** Connect to the reader at [address] on a background thread and start streaming tags. */
    fun connectAndListen(
        ctx: Context,
        address: String,
        onTag: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        // This error is raised on the caller's thread. Every later error is posted to the main
        // thread.
        if (address.isBlank()) {
            onError("No Bluetooth RFID reader address configured. Go to Settings \u2192 RFID Settings.")
            return
        }

        Thread {
            try {
                val btManager  = ctx.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
                val adapter    = btManager?.adapter
                if (adapter == null || !adapter.isEnabled) {
                    mainThread { onError("Bluetooth is not enabled. Please enable Bluetooth and try again.") }
                    return@Thread
                }

                // A malformed address makes getRemoteDevice throw. It is reported as an invalid
                // address rather than as a connect failure.
                val device: BluetoothDevice = try {
                    adapter.getRemoteDevice(address)
                } catch (e: Exception) {
                    mainThread { reportInvalidAddress(onError, address) }
                    return@Thread
                }

                // Discovery still running slows down an RFCOMM connect.
                adapter.cancelDiscovery()
                btSocket = device.createRfcommSocketToServiceRecord(UUID.fromString(BT_SPP_UUID))
                // Blocks until the link is up. A failure goes to the catch below, which resets the
                // socket and the connected flag.
                btSocket?.connect()

                GlobalState.externalRfidConnected = true
                device.name

                // Kick the reader into continuous inventory mode.
                btSocket?.outputStream?.write(START_CMD.toByteArray(Charsets.UTF_8))
                btSocket?.outputStream?.flush()

            } catch (e: Exception) {
                Log.e(TAG, "BT RFID connect error: ${e.message}")
                try { btSocket?.close() } catch (_: Exception) {}
                btSocket = null
                GlobalState.externalRfidConnected = false
                mainThread { onError("Cannot connect to RFID reader: ${e.message}") }
                return@Thread
            }

            listening = true
            readThread = Thread {
                // A local copy, so the close below still reaches this socket after disconnect has
                // nulled the field.
                val sock = btSocket
                val reader = sock?.inputStream?.let {
                    BufferedReader(InputStreamReader(it, Charsets.UTF_8), 8192)
                }
                try {
                    while (listening && reader != null) {
                        // A null line means the stream ended, which ends the loop and runs the
                        // cleanup.
                        val raw = reader.readLine() ?: break
                        val epc = raw.trim()
                        // For example, "e200 1234 5678" is trimmed, uppercased and has its spaces
                        // removed, giving "E20012345678". That is 12 hex characters, so it is
                        // accepted.
                        if (epc.isNotBlank() && isLikelyEpc(epc)) {
                            val normalised = normaliseEpc(epc)
                            mainThread { invokeCallback(onTag, normalised) }
                        }
                    }
                } catch (e: IOException) {
                    if (listening) {
                        Log.w(TAG, "Read error: ${e.message}")
                        mainThread { onError("RFID reader disconnected: ${e.message}") }
                    }
                }
                try { sock?.close() } catch (_: Exception) {}
                GlobalState.externalRfidConnected = false
            }.also { it.start() }
        }.start()
    }

    fun disconnect() {
        // This must be cleared before the close below, so the read thread treats the resulting
        // IOException as a deliberate stop.
        listening = false
        try {
            // The stop command is best effort. Write failures on a dead link are ignored.
            btSocket?.outputStream?.write(STOP_CMD.toByteArray(Charsets.UTF_8))
            btSocket?.outputStream?.flush()
        } catch (_: Exception) {}
        try { btSocket?.close() } catch (_: Exception) {}
        btSocket      = null
        readThread    = null
        GlobalState.externalRfidConnected = false
    }

    /**
     * This reads the socket's own state, not GlobalState. It is false when there is no socket.
     */
    val isConnected: Boolean get() = btSocket?.isConnected == true

    // ── helpers ───────────────────────────────────────────────────────────────

    /** EPC must be hex and at least 12 chars. */
    private fun isLikelyEpc(s: String): Boolean =
        s.uppercase().replace("\\s".toRegex(), "").let { clean ->
            clean.length >= 12 && clean.all { it in "0123456789ABCDEF" }
        }

    /**
     * This gives the same cleaned form that isLikelyEpc checked.
     */
    private fun normaliseEpc(s: String): String =
        s.uppercase().replace("\\s".toRegex(), "")

    /**
     * Both onTag and every later onError run on the UI thread, whichever thread raised them.
     */
    private fun mainThread(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post { block() }
    }

    fun reportInvalidAddress(onError: (String) -> Unit, address: String) {
        onError("Invalid Bluetooth address: $address")
    }

    fun invokeCallback(onTag: (String) -> Unit, normalised: String) {
        onTag(normalised)
    }
}
