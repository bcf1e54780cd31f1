/*
 * Stand-in for the smart hat (a device): an MQTT client of the broker for one hat id. It publishes its
 * status line "lat,lng,heading,power,place,city" to smartdev/pub/status/<hatId> when a command asks
 * for a report (ReportActor) and at an interval, logs every command it gets on
 * smartdev/sub/command/<hatId>, and sends the call messages checklogin, connectuser, disconnectuser
 * and callvideo on smartdev/pub/<kind>/<hatId>.
 */
package hat;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class Hat {

    private final String mHatId;
    private final MqttClient mClient;
    private final List<String> mCommands = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor();
    private volatile String mStatus = "31.2304,121.4737,90,80,人民广场,上海";

    /** Connects to the broker and reports every intervalSeconds (0: only when asked). */
    public Hat(String hatId, int intervalSeconds) throws Exception {
        mHatId = hatId;
        mClient = new MqttClient("ssl://127.0.0.1:11883", "hat_" + hatId, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName("hat");
        options.setPassword("hatpwd".toCharArray());
        options.setSocketFactory(trustBrokerCa());
        mClient.connect(options);
        mClient.subscribe("smartdev/sub/command/" + hatId, 0, (topic, message) -> {
            String command = new String(message.getPayload(), StandardCharsets.UTF_8);
            System.out.println("[hat " + hatId + "] command " + command);
            mCommands.add(command);
            if (command.contains("ReportActor")) {
                mTimer.execute(this::report); // not on the client's callback thread
            }
        });
        if (intervalSeconds > 0) {
            mTimer.scheduleAtFixedRate(this::report, intervalSeconds, intervalSeconds, TimeUnit.SECONDS);
        }
    }

    private static javax.net.SocketFactory trustBrokerCa() throws Exception {
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        try (FileInputStream ca = new FileInputStream("stubs/broker/ca.crt")) {
            trust.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(ca));
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        return ssl.getSocketFactory();
    }

    /** The status line the hat reports from now on. */
    public void setStatus(String statusLine) {
        mStatus = statusLine;
    }

    public void report() {
        send("status", mStatus);
    }

    /** Sends a call message: kind is checklogin, connectuser, disconnectuser or callvideo. */
    public void send(String kind, String payload) {
        try {
            mClient.publish("smartdev/pub/" + kind + "/" + mHatId, payload.getBytes(StandardCharsets.UTF_8), 0, false);
        } catch (MqttException e) {
            System.out.println("[hat " + mHatId + "] send failed: " + e);
        }
    }

    /** Every command received so far, in order. */
    public List<String> commands() {
        return mCommands;
    }

    public void close() throws MqttException {
        mTimer.shutdownNow();
        mClient.disconnect();
        mClient.close();
    }
}
