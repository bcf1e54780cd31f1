/*
 * Host part: starts Debian's mosquitto with the stand-in broker setup in stubs/broker (a TLS listener on
 * 127.0.0.1:11883) and stops it by its PID. Tests and the start command run it.
 */
package com.calbetor.smarthat.kinsfolk.host;

import java.io.File;
import java.net.Socket;

public final class Broker {

    public static final int PORT = 11883;
    private static Process sProcess;

    private Broker() {
    }

    /** Starts the broker once per process; it stops when the process ends. */
    public static synchronized void start() throws Exception {
        if (sProcess != null && sProcess.isAlive()) {
            return;
        }
        sProcess = new ProcessBuilder("mosquitto", "-c", "stubs/broker/mosquitto.conf")
                .redirectErrorStream(true).redirectOutput(new File("target/mosquitto.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(Broker::stop));
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", PORT)) {
                System.out.println("[broker] mosquitto pid " + sProcess.pid() + " on ssl://127.0.0.1:" + PORT);
                return;
            } catch (Exception notYet) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("mosquitto did not start, see target/mosquitto.log");
    }

    public static synchronized void stop() {
        if (sProcess != null) {
            sProcess.destroy();
            sProcess = null;
        }
    }
}
