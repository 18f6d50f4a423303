package com.jalnero.gallabex;

import com.jalnero.gallabex.network.SharedRequestQueue;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in backend (stubs/server) in its own JVM on port 443 of the loopback address
 * that the hosts file names (backend.address, 127.0.0.1 by default), once per test JVM,
 * and runs the main looper until the app's requests have answered.
 */
public final class Backend {

    private Backend() {
    }

    public static synchronized void start() throws Exception {
        // Any server already on the port is reused, so several calls start only one process.
        if (isListening()) {
            return;
        }
        File log = new File("target/backend.log");
        // Runs the same java binary with the test classpath. All output goes to
        // target/backend.log.
        final Process process = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "stubserver.BackendServer", "443",
                System.getProperty("backend.keystore"), "changeit", System.getProperty("backend.seed"), address())
                .redirectErrorStream(true).redirectOutput(log).start();
        // The server process is destroyed when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Waits at most 200 × 50 ms = 10 s. It returns without error even if the port never opens.
        for (int i = 0; i < 200 && !isListening(); i++) {
            Thread.sleep(50);
        }
    }

    private static String address() {
        return System.getProperty("backend.address", "127.0.0.1");
    }

    private static boolean isListening() {
        try (Socket socket = new Socket()) {
            // A 200 ms connect timeout. Any failure counts as not listening.
            socket.connect(new InetSocketAddress(address(), 443), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Loops the main looper until the condition holds; Volley posts its answers there. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of about 10 ms each. It returns without failing if the condition
        // never holds.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // A final idle delivers anything posted after the last check.
        ShadowLooper.idleMainLooper();
    }

    /** Lets every request already sent answer. */
    public static void settle() throws InterruptedException {
        // A fixed wait of about 100 × 10 ms. It does not check whether requests are still pending.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    public static void stopRequests() {
        SharedRequestQueue.stopPendingRequests();
    }
}
