/*
 * Each of the three public calls reads GlobalState.config, refuses if the chosen method's target
 * is blank, and then opens a Link for that method. A link connects and signs in while it is being
 * built, moves files with upload and download, and is closed by `use`. syncFiles collects the CSV
 * files and uploads them one by one, counting sends and failures, so one failed file does not stop
 * the rest. fetchLookup downloads into a temporary file, renames it over the lookup and reloads
 * the tables. testConnection only opens a link and closes it again.
 */
package com.nornenor.endpoint.common

import android.annotation.SuppressLint
import android.bluetooth.BluetoothSocket
import android.content.Context
import com.hierynomus.msdtyp.AccessMask
import com.hierynomus.mssmb2.SMB2CreateDisposition
import com.hierynomus.mssmb2.SMB2ShareAccess
import com.hierynomus.smbj.SMBClient
import com.hierynomus.smbj.auth.AuthenticationContext
import com.hierynomus.smbj.share.DiskShare
import com.nornenor.endpoint.model.AppSettings
import com.nornenor.endpoint.model.SyncMethod
import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPReply
import org.apache.commons.net.ftp.FTPSClient
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.EnumSet
import java.util.UUID

/**
 * Sends the saved data files to the configured target and fetches the lookup file from it, over
 * one of the four [SyncMethod]s: network share (SMB), REST API, FTP/FTPS or Bluetooth (SPP).
 *
 * Data files are the CSV files in the activity folders of endpoint/Data, but not in their RefFiles
 * (the reference files they read). Each goes to the target under its path below endpoint/Data
 * (e.g. "Stocktake/T001@....csv"). The
 * lookup file is [FileHelper.LOOKUP_FILENAME] in the target's folder; it lands at
 * [FileHelper.lookupFilePath] and is loaded into the lookup tables at once.
 *
 * Every call blocks (run it off the UI thread) and reports each step to its progress callback.
 */
object SyncManager {

    /**
     * Service UUID passed to createRfcommSocketToServiceRecord when BluetoothLink builds its
     * socket.
     */
    private val SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    /**
     * Only these folders under the root are walked; CSV files anywhere else are never sent.
     */
    private val ACTIVITY_FOLDERS = listOf(
        FileHelper.FOLDER_ST, FileHelper.FOLDER_RE, FileHelper.FOLDER_TI, FileHelper.FOLDER_TO,
        FileHelper.FOLDER_PI, FileHelper.FOLDER_DI, FileHelper.FOLDER_QA, FileHelper.FOLDER_RT,
        FileHelper.FOLDER_PU
    )

    /**
     * filesSent and errors are only filled in by syncFiles; fetchLookup and testConnection always
     * report 0 for both.
     */
    data class SyncResult(
        val success: Boolean,
        val filesSent: Int,
        val errors: Int,
        val message: String
    )

    fun syncFiles(ctx: Context, onProgress: (String) -> Unit): SyncResult {
        val cfg = GlobalState.config
        missingSetting(cfg)?.let { return SyncResult(false, 0, 0, it) }
        val dataDir = FileHelper.dataDir(ctx)
        // Folders are handled in list order and each one's files are sorted by path. onEnter skips
        // any directory named RefFiles, at any depth, together with its whole subtree.
        val files = ACTIVITY_FOLDERS.flatMap { folder ->
            File(FileHelper.rootDir(ctx), folder).walkTopDown()
                .onEnter { it.name != "RefFiles" }
                .filter { it.isFile && it.extension.equals("csv", ignoreCase = true) }
                .sortedBy { it.path }
                .toList()
        }
        // With nothing to send, the call reports success without opening a connection.
        if (files.isEmpty()) return SyncResult(true, 0, 0, "No files to sync")

        onProgress("Connecting to ${targetName(cfg)}...")
        // A failed connect or sign-in ends the run before any upload, with 0 sent.
        val link = try { open(ctx, cfg) } catch (e: Exception) {
            return SyncResult(false, 0, 0, "Connection failed: ${e.message}")
        }
        var sent = 0
        var errors = 0
        link.use {
            for (file in files) {
                // A file at <dataDir>/Stocktake/T001.csv becomes "Stocktake/T001.csv", always with
                // '/' separators whatever the platform uses.
                val remotePath = file.relativeTo(dataDir).invariantSeparatorsPath
                try {
                    // A file is deleted only after its upload returned without throwing; a failed
                    // file stays and is counted in `errors`.
                    it.upload(remotePath, file)
                    sent++
                    onProgress("Sent $remotePath")
                    // Only a file the target took whole is removed.
                    if (cfg.removeAfterSync) file.delete()
                } catch (e: Exception) {
                    errors++
                    onProgress("Failed $remotePath: ${e.message}")
                }
            }
        }
        // For example, 5 files with 1 failure give success = false and "Sent 4 of 5 file(s)".
        return SyncResult(errors == 0, sent, errors, "Sent $sent of ${files.size} file(s)")
    }

    fun fetchLookup(ctx: Context, onProgress: (String) -> Unit): SyncResult {
        val cfg = GlobalState.config
        missingSetting(cfg)?.let { return SyncResult(false, 0, 0, it) }
        onProgress("Connecting to ${targetName(cfg)}...")
        val dest = FileHelper.lookupFilePath(ctx)
        // Fetched beside the lookup file and moved over it only when whole, so a failed fetch
        // keeps the last good lookup.
        val part = File(dest.path + ".part")
        return try {
            dest.parentFile?.mkdirs()
            // `use` closes the link even when the download throws, which leaves a partial ".part"
            // file for the catch to remove.
            open(ctx, cfg).use { it.download(FileHelper.LOOKUP_FILENAME, part) }
            // A failed rename throws into the catch, so the old lookup file stays in place.
            if (!part.renameTo(dest)) throw IOException("cannot replace ${dest.name}")
            // The lookup tables are reloaded from the new file at once, so the count in the
            // message is the new one.
            CsvHelper.loadLookup(ctx)
            SyncResult(true, 0, 0, "Lookup loaded: ${CsvHelper.lookupSize()} items")
        } catch (e: Exception) {
            // After a successful rename the ".part" file no longer exists, so a later failure in
            // loadLookup just makes this delete return false.
            part.delete()
            SyncResult(false, 0, 0, "Lookup fetch failed: ${e.message}")
        }
    }

    /**
     * Opening a link performs the same connect and sign-in as a real sync (for REST, the GET of
     * "/"); no file is transferred.
     */
    fun testConnection(ctx: Context, onProgress: (String) -> Unit): SyncResult {
        val cfg = GlobalState.config
        missingSetting(cfg)?.let { return SyncResult(false, 0, 0, it) }
        onProgress("Connecting to ${targetName(cfg)}...")
        return try {
            open(ctx, cfg).close()
            SyncResult(true, 0, 0, "Connected to ${targetName(cfg)}")
        } catch (e: Exception) {
            SyncResult(false, 0, 0, "Connection failed: ${e.message}")
        }
    }

    /** The refusal for a method whose target is not set, as SyncActivity labels it; else null. */
    private fun missingSetting(cfg: AppSettings): String? = when (cfg.syncMethod) {
        // Any method not listed is treated as a network share and needs syncPath.
        SyncMethod.REST_API  -> if (cfg.apiBaseUrl.isBlank()) "API URL not configured" else null
        SyncMethod.FTP       -> if (cfg.ftpHost.isBlank()) "FTP host not configured" else null
        SyncMethod.BLUETOOTH -> if (cfg.btDeviceAddress.isBlank()) "No Bluetooth device selected" else null
        else                 -> if (cfg.syncPath.isBlank()) "Network share path not configured" else null
    }

    /**
     * Only used for the progress text and the result messages; for Bluetooth the device name is
     * shown, or the address when no name is saved.
     */
    private fun targetName(cfg: AppSettings): String = when (cfg.syncMethod) {
        SyncMethod.REST_API  -> cfg.apiBaseUrl
        SyncMethod.FTP       -> "${cfg.ftpHost}:${cfg.ftpPort}"
        SyncMethod.BLUETOOTH -> cfg.btDeviceName.ifBlank { cfg.btDeviceAddress }
        else                 -> cfg.syncPath
    }

    /** Connects and signs in; throws with the reason when the target can't be reached or refuses. */
    private fun open(ctx: Context, cfg: AppSettings): Link = when (cfg.syncMethod) {
        SyncMethod.REST_API  -> RestLink(cfg.apiBaseUrl.trimEnd('/'), cfg.apiKey)
        SyncMethod.FTP       -> FtpLink(cfg)
        SyncMethod.BLUETOOTH -> BluetoothLink(ctx, cfg.btDeviceAddress)
        else                 -> ShareLink(cfg.syncPath, cfg.smbUser, cfg.smbPassword)
    }

    /**
     * An implementation connects in its constructor and throws if that fails; upload and download
     * throw on any failure, and close releases the connection.
     */
    private interface Link : Closeable {
        fun upload(remotePath: String, file: File)
        fun download(remotePath: String, dest: File)
    }

    /**
     * REST: GET <base>/ checks the key, PUT <base>/files/<path> stores a file, GET
     * <base>/files/<path> fetches one. The key goes in X-API-Key, as RealtimeLookupManager sends it.
     */
    private class RestLink(private val baseUrl: String, private val apiKey: String) : Link {
        /**
         * Any non-2xx reply throws here, so a refused key or an unreachable server makes open
         * fail.
         */
        init { request("GET", "/", null, null) }

        override fun upload(remotePath: String, file: File) =
            request("PUT", "/files/" + encode(remotePath), file, null)

        override fun download(remotePath: String, dest: File) =
            request("GET", "/files/" + encode(remotePath), null, dest)

        /**
         * Nothing stays open between calls, because every request disconnects its own connection.
         */
        override fun close() {}

        /**
         * Each segment is encoded separately so the '/' separators survive; URLEncoder's "+" for a
         * space becomes "%20", so "Stock take/T 1.csv" becomes "Stock%20take/T%201.csv".
         */
        private fun encode(path: String) =
            path.split('/').joinToString("/") { URLEncoder.encode(it, "UTF-8").replace("+", "%20") }

        private fun request(method: String, path: String, body: File?, dest: File?) {
            val conn = URL(baseUrl + path).openConnection() as HttpURLConnection
            try {
                conn.connectTimeout = 10_000
                conn.readTimeout = 15_000
                conn.requestMethod = method
                if (apiKey.isNotBlank()) conn.setRequestProperty("X-API-Key", apiKey)
                if (body != null) {
                    conn.doOutput = true
                    // Sends the exact Content-Length and streams the file instead of buffering it
                    // whole in memory.
                    conn.setFixedLengthStreamingMode(body.length())
                    conn.outputStream.use { out -> body.inputStream().use { it.copyTo(out) } }
                }
                val code = conn.responseCode
                // For example, a 404 becomes "HTTP 404 Not Found"; with no message the trailing
                // space is trimmed.
                if (code !in 200..299) throw IOException("HTTP $code ${conn.responseMessage ?: ""}".trim())
                // Without a destination the body is still read to the end, which completes the
                // exchange before disconnect.
                conn.inputStream.use { input ->
                    if (dest != null) dest.outputStream().use { input.copyTo(it) } else input.readBytes()
                }
            } finally {
                conn.disconnect()
            }
        }
    }

    /** FTP, or FTPS (explicit, or implicit when ftpFtpsImplicit) when ftpUseFtps; passive, binary. */
    private class FtpLink(cfg: AppSettings) : Link {
        private val client = if (cfg.ftpUseFtps) FTPSClient(cfg.ftpFtpsImplicit) else FTPClient()
        private val baseDir: String

        /**
         * Order: connect, check the greeting, log in, then on FTPS PBSZ 0 and PROT P to protect
         * the data channel, then passive mode, binary mode and the base folder. Any failure closes
         * the client and rethrows, so a half-open connection does not remain.
         */
        init {
            try {
                client.connectTimeout = 10_000
                // An empty or non-numeric port falls back to 21.
                client.connect(cfg.ftpHost, cfg.ftpPort.toIntOrNull() ?: 21)
                if (!FTPReply.isPositiveCompletion(client.replyCode)) throw IOException("FTP server refused the connection")
                if (!client.login(cfg.ftpUser, cfg.ftpPassword)) throw IOException("FTP login failed (check user and password)")
                if (client is FTPSClient) { client.execPBSZ(0); client.execPROT("P") }
                client.enterLocalPassiveMode()
                client.setFileType(FTP.BINARY_FILE_TYPE)
                if (cfg.ftpPath.isNotBlank() && !changeDir(cfg.ftpPath, create = false)) {
                    throw IOException("FTP folder ${cfg.ftpPath} not found")
                }
                // The folder reached after ftpPath; upload returns here after every file, so every
                // relative remote path starts from the same place.
                baseDir = client.printWorkingDirectory()
            } catch (e: Exception) {
                close()
                throw e
            }
        }

        /**
         * "Stocktake/T001.csv" enters (creating if needed) "Stocktake" and stores "T001.csv". A
         * path without '/' gives "", which changes nothing and returns true.
         */
        override fun upload(remotePath: String, file: File) {
            try {
                if (!changeDir(remotePath.substringBeforeLast('/', ""), create = true)) {
                    throw IOException(client.replyString.trim())
                }
                val stored = file.inputStream().use { client.storeFile(remotePath.substringAfterLast('/'), it) }
                if (!stored) throw IOException(client.replyString.trim())
            } finally {
                // Runs even after a failure partway down the tree, so the next file again starts
                // from the base folder.
                client.changeWorkingDirectory(baseDir)
            }
        }

        override fun download(remotePath: String, dest: File) {
            // Resolved against the base folder. On failure `dest` is already created and may be
            // partial, which in fetchLookup is the ".part" file it deletes.
            val fetched = dest.outputStream().use { client.retrieveFile(remotePath, it) }
            if (!fetched) throw IOException(client.replyString.trim())
        }

        override fun close() {
            // Also reached from init's catch before any login; logout and disconnect errors are
            // ignored so close never throws.
            if (!client.isConnected) return
            runCatching { client.logout() }
            runCatching { client.disconnect() }
        }

        /**
         * A leading "/" starts from the server root, otherwise from the current folder. Empty
         * segments are skipped, so "a//b" enters a, then b. The first segment that can't be
         * entered or made returns false and leaves the working folder partway.
         */
        private fun changeDir(path: String, create: Boolean): Boolean {
            if (path.startsWith("/") && !client.changeWorkingDirectory("/")) return false
            for (part in path.split('/').filter { it.isNotEmpty() }) {
                if (client.changeWorkingDirectory(part)) continue
                if (!create || !client.makeDirectory(part) || !client.changeWorkingDirectory(part)) return false
            }
            return true
        }
    }

    /** SMB2/3 share; syncPath is server[:port]/share/folder (also \\server\share\folder or smb://). */
    private class ShareLink(syncPath: String, user: String, password: String) : Link {
        private val client = SMBClient()
        private val share: DiskShare
        private val folder: String

        init {
            val parts = syncPath.trim().removePrefix("smb:").replace('\\', '/').trim('/').split('/')
            if (parts.size < 2 || parts[1].isBlank()) {
                client.close()
                throw IOException("Network share path must be server/share/folder")
            }
            // The remaining segments become the base folder inside the share, joined with '\'
            // ("inv\2"), or "" when the path names only server and share.
            folder = parts.drop(2).filter { it.isNotEmpty() }.joinToString("\\")
            try {
                // The host is the part before ':' and the port the part after it; no port or a
                // non-numeric one gives 445.
                val connection = client.connect(parts[0].substringBefore(':'),
                    parts[0].substringAfter(':', "445").toIntOrNull() ?: 445)
                val session = connection.authenticate(AuthenticationContext(user, password.toCharArray(), ""))
                // A share that is not a disk share fails this cast, which the catch handles like
                // any other connect error: the client is closed and the error rethrown.
                share = session.connectShare(parts[1]) as DiskShare
            } catch (e: Exception) {
                client.close()
                throw e
            }
        }

        /**
         * With folder "inv" and "Stocktake/T001.csv", the path is "inv\Stocktake\T001.csv"; "inv"
         * and then "inv\Stocktake" are created when missing, before the file is opened.
         */
        override fun upload(remotePath: String, file: File) {
            val path = pathOf(remotePath)
            // Folders below the share are made as needed, each level in turn.
            var dir = ""
            for (part in path.split('\\').dropLast(1)) {
                dir = if (dir.isEmpty()) part else "$dir\\$part"
                if (!share.folderExists(dir)) share.mkdir(dir)
            }
            // FILE_OVERWRITE_IF creates the file or truncates an existing one, so sending a file
            // again replaces it.
            share.openFile(path, EnumSet.of(AccessMask.GENERIC_WRITE), null, SMB2ShareAccess.ALL,
                SMB2CreateDisposition.FILE_OVERWRITE_IF, null).use { remote ->
                remote.outputStream.use { out -> file.inputStream().use { it.copyTo(out) } }
            }
        }

        /**
         * FILE_OPEN fails when the file does not exist, and fetchLookup turns that into its
         * failure result.
         */
        override fun download(remotePath: String, dest: File) {
            share.openFile(pathOf(remotePath), EnumSet.of(AccessMask.GENERIC_READ), null,
                SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null).use { remote ->
                remote.inputStream.use { input -> dest.outputStream().use { input.copyTo(it) } }
            }
        }

        override fun close() = client.close()

        private fun pathOf(remotePath: String) =
            (if (folder.isEmpty()) remotePath else "$folder/$remotePath").replace('/', '\\')
    }

    /**
     * Bluetooth SPP to the picked server device. A file goes as the line "PUT <path> <size>" and its
     * bytes, answered "OK"; "GET <path>" is answered by a line with the size and the bytes, or by an
     * error line.
     */
    @SuppressLint("MissingPermission")
    private class BluetoothLink(ctx: Context, address: String) : Link {
        /**
         * Set once the connect succeeds; one socket carries every request of this link in turn.
         */
        private val socket: BluetoothSocket
        private val input: InputStream
        private val output: OutputStream

        init {
            val adapter = BluetoothPermissionHelper.getAdapter(ctx)
                ?: throw IOException("Bluetooth not available on this device")
            if (!adapter.isEnabled) throw IOException("Bluetooth is turned off")
            // The socket is only created here; nothing is sent until connect below.
            socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID)
            // Discovery is cancelled first, as it slows or breaks RFCOMM connections.
            adapter.cancelDiscovery()
            try {
                socket.connect()
                input = socket.inputStream
                output = socket.outputStream
            } catch (e: Exception) {
                // Close errors are ignored so the connect error is the one rethrown.
                runCatching { socket.close() }
                throw e
            }
        }

        /**
         * For example "PUT Stocktake/T001.csv 1234\n" and then 1234 raw bytes; the size tells the
         * peer where the file ends. Any reply other than "OK" becomes the error message.
         */
        override fun upload(remotePath: String, file: File) {
            output.write("PUT $remotePath ${file.length()}\n".toByteArray())
            file.inputStream().use { it.copyTo(output) }
            output.flush()
            val reply = readLine()
            if (reply != "OK") throw IOException(reply.ifBlank { "no reply" })
        }

        override fun download(remotePath: String, dest: File) {
            output.write("GET $remotePath\n".toByteArray())
            output.flush()
            val reply = readLine()
            // A reply that is not a number is the peer's error text: "ERR not found" throws with
            // that text, and "0" yields an empty file.
            var left = reply.toLongOrNull() ?: throw IOException(reply.ifBlank { "no reply" })
            dest.outputStream().use { out ->
                val buffer = ByteArray(8192)
                while (left > 0) {
                    // Never reads past the announced size, so bytes that follow stay in the
                    // stream; an early end of stream throws.
                    val n = input.read(buffer, 0, minOf(left, buffer.size.toLong()).toInt())
                    if (n < 0) throw IOException("connection closed")
                    out.write(buffer, 0, n)
                    left -= n
                }
            }
        }

        override fun close() = socket.close()

        /**
         * Reads byte by byte up to '\n' so no following data is consumed. Trimming turns "OK\r"
         * into "OK", and an end of stream returns whatever was read, possibly "".
         */
        private fun readLine(): String {
            val line = ByteArrayOutputStream()
            while (true) {
                val b = input.read()
                if (b < 0 || b == '\n'.code) break
                line.write(b)
            }
            return line.toString("UTF-8").trim()
        }
    }
}
