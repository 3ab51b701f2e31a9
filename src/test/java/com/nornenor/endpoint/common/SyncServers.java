package com.nornenor.endpoint.common;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.nornenor.endpoint.stubs.RestApiServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;

/**
 * The servers the sync is tried against, all on 127.0.0.1: the REST stand-in, Apache FtpServer,
 * Debian's smbd (run as root with its own config and files in one folder, on a high port) and,
 * under Robolectric's Bluetooth shadows, the far end of an RFCOMM socket. One user for all.
 * main(folder) starts REST, FTP and SMB for a try (see the README).
 */
public final class SyncServers {
    static final String USER = "sync";
    static final String PASSWORD = "secret";
    static final String API_KEY = "key-1";

    static FtpServer startFtp(File home, int port) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    static int ftpPort(FtpServer server) {
        return ((DefaultFtpServer) server).getListener("default").getPort();
    }

    /** smbd serving share "sync" = dir/share, user sync (mapped to root) with PASSWORD. */
    static Process startSmb(File dir, int port) throws Exception {
        File share = new File(dir, "share");
        for (String sub : new String[] {"share", "private", "lock", "state", "cache", "pid", "ncalrpc"}) {
            new File(dir, sub).mkdirs();
        }
        String d = dir.getAbsolutePath();
        Files.write(new File(dir, "users.map").toPath(), ("root = " + USER + "\n").getBytes());
        Files.write(new File(dir, "smb.conf").toPath(), String.join("\n",
                "[global]", "server role = standalone server", "smb ports = " + port,
                "interfaces = 127.0.0.1", "bind interfaces only = yes", "disable netbios = yes",
                "private dir = " + d + "/private", "lock directory = " + d + "/lock",
                "state directory = " + d + "/state", "cache directory = " + d + "/cache",
                "pid directory = " + d + "/pid", "ncalrpc dir = " + d + "/ncalrpc",
                "passdb backend = tdbsam:" + d + "/private/passdb.tdb",
                "username map = " + d + "/users.map", "log file = " + d + "/smbd.log",
                "load printers = no", "printcap name = /dev/null", "disable spoolss = yes",
                "[sync]", "path = " + share.getAbsolutePath(), "read only = no", "").getBytes());
        Process add = new ProcessBuilder("pdbedit", "-s", d + "/smb.conf", "-a", "-u", "root", "-t")
                .redirectErrorStream(true).redirectOutput(new File(dir, "pdbedit.out")).start();
        try (OutputStream in = add.getOutputStream()) {
            in.write((PASSWORD + "\n" + PASSWORD + "\n").getBytes());
        }
        if (add.waitFor() != 0) throw new IOException("pdbedit failed, see " + d + "/pdbedit.out");
        Process smbd = new ProcessBuilder("/usr/sbin/smbd", "-s", d + "/smb.conf", "--foreground")
                .redirectErrorStream(true).redirectOutput(new File(dir, "smbd.out")).start();
        for (int i = 0; i < 200; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return smbd;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        smbd.destroy();
        throw new IOException("smbd did not start, see " + d + "/smbd.out");
    }

    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Serves the next RFCOMM connection to {@code device} on a thread: "PUT path size" + bytes is
     * stored under {@code folder} and answered "OK"; "GET path" is answered with the size and bytes.
     */
    static Thread serveBluetooth(BluetoothDevice device, UUID uuid, File folder) throws IOException {
        ShadowBluetoothDevice.reset();
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(uuid);
        ShadowBluetoothSocket far = Shadow.extract(socket);
        DataInputStream in = new DataInputStream(far.getOutputStreamSink());
        OutputStream out = far.getInputStreamFeeder();
        Thread t = new Thread(() -> {
            try {
                for (String line; (line = readLine(in)) != null; ) {
                    String[] p = line.split(" ");
                    File file = new File(folder, p[1]);
                    if (p[0].equals("PUT")) {
                        byte[] bytes = new byte[Integer.parseInt(p[2])];
                        in.readFully(bytes);
                        file.getParentFile().mkdirs();
                        Files.write(file.toPath(), bytes);
                        out.write("OK\n".getBytes());
                    } else if (file.isFile()) {
                        out.write((file.length() + "\n").getBytes());
                        out.write(Files.readAllBytes(file.toPath()));
                    } else {
                        out.write("ERR not found\n".getBytes());
                    }
                    out.flush();
                }
            } catch (IOException clientGone) {
                // the app's worker thread ended: the pipe reports it
            }
        });
        t.start();
        return t;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) return null;
            line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8.name());
    }

    public static void main(String[] args) throws Exception {
        File root = new File(args.length > 0 ? args[0] : "/tmp/endpoint-sync");
        RestApiServer rest = new RestApiServer(new File(root, "rest"), 8080, API_KEY);
        File ftpHome = new File(root, "ftp");
        new File(ftpHome, "endpoint").mkdirs();
        FtpServer ftp = startFtp(ftpHome, 2121);
        Process smb = startSmb(new File(root, "smb"), 4450);
        Runtime.getRuntime().addShutdownHook(new Thread(smb::destroy));
        System.out.println("REST " + rest.baseUrl() + " key " + API_KEY + ", folder " + root + "/rest"
                + "\nFTP 127.0.0.1:" + ftpPort(ftp) + " " + USER + "/" + PASSWORD + ", folder " + ftpHome
                + "\nSMB 127.0.0.1:4450/sync " + USER + "/" + PASSWORD + ", folder " + root + "/smb/share"
                + "\nCtrl-C stops them.");
    }
}
