/*
 * Wraps one Paho MqttAndroidClient to connect over TLS with a bundled key store, subscribe to a
 * set of topics, publish text messages and disconnect, passing every stage to a single
 * OnMqttRelatedListener. A call to connect stores the user name, password and topics. realConnect
 * then builds the options and socket factory and starts an asynchronous connect, and its success
 * listener sets the offline buffer and subscribes. The client is created lazily and shared by all
 * methods, and is only thrown away when connect switches to a different user. Automatic reconnects
 * subscribe again through connectComplete, and incoming messages and delivery receipts reach the
 * listener through the same callback object.
 */
package com.calbetor.smarthat.kinsfolk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.model.DeviceInfoUtil;
import com.calbetor.smarthat.kinsfolk.service.MainService;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttTraceHandler;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * 简单易扩展的mqtt简单使用封装
 */
public class MqttUtil2 {

    /**
     * Read from a string resource when the instance is built, so Utils must already hold the
     * application before getInstance is first called.
     */
    private final String BROKER_URL_SSL = Utils.getApp().getString(R.string.config_broker_url);
    /**
     * Both passwords are used in buildSocketFactory: this one loads the key store file, and
     * CLIENT_KEY_PWD unlocks the private key inside it for the KeyManagerFactory.
     */
    private final String KEY_STORE_PWD = "<KEY_STORE_PWD>";
    private final String CLIENT_KEY_PWD = "<CLIENT_KEY_PWD>";

    /**
     * Created lazily by getMqttAndroidClient. connect sets it back to null when it switches users,
     * so the next access builds a fresh client with a new id.
     */
    private MqttAndroidClient mqttAndroidClient;
    private MqttTraceHandler mqttTraceHd;
    private MqttCallbackExtended mqttCallbackExt;
    private IMqttActionListener mqttActionListener;
    private IMqttActionListener mqttSubListener;

    /**
     * The last values passed to connect. realConnect reads the credentials, and subscribeToTopic
     * reads the topics, including on every automatic reconnect. mUserName also decides whether a
     * later connect call can be skipped.
     */
    private String[] mTopic;
    private String mUserName;
    private String mPwd;

    /**
     * It is volatile so the double-checked locking in getInstance does not hand a partly built
     * instance to another thread.
     */
    private static volatile MqttUtil2 sInstance;

    /**
     * Only one listener is held. Each on... dispatch method checks it for null, so events are only
     * logged when none is set.
     */
    private OnMqttRelatedListener mOnMqttRelatedListener;

    public interface OnMqttRelatedListener {

        void onMqttConnectStart();

        void onMqttConnectSucceed();

        void onMqttConnectFailed(Throwable throwable);

        void onMqttSubscribeStart();

        void onMqttSubscribeSucceed();

        void onMqttSubscribeFailed(Throwable throwable);

        void onMqttMsgArrived(String topic, MqttMessage mqttMessage);

        void onMqttPublishMsgStart(String topic, String msg);

        void onMqttPublishMsgSucceed(IMqttDeliveryToken token);

        void onMqttPublishMsgFailed(String topic, String msg, Throwable throwable);

        void onMqttDisconnectStart();

        void onMqttDisconnectSucceed();

        void onMqttDisconnectFailed(Throwable throwable);

    }

    /**
     * Lazily creates the shared instance. The constructor is public as well, and any instance made
     * with it owns its own client and listener.
     */
    public static MqttUtil2 getInstance() {
        if (sInstance == null) { //通过该判断避免不必要的同步
            synchronized (MqttUtil2.class) { //同步
                if (sInstance == null) {
                    sInstance = new MqttUtil2();
                }
            }
        }
        return sInstance;
    }

    /**
     * Builds the four callback objects once. They are attached to the client in
     * getMqttAndroidClient and realConnect, and all of them route into the on... dispatch methods
     * below.
     */
    public MqttUtil2() {
        mqttCallbackExt = new MqttCallbackExtended() {

            @Override
            public void connectComplete(boolean reconnect, String s) {//connect callback
                LogUtils.e("connectComplete " + reconnect + " s = " + s);
                // The first connect subscribes from mqttActionListener.onSuccess, so only
                // automatic reconnects subscribe here; without this check the topics would be
                // subscribed twice after the first connect.
                if (!reconnect) {
                    return;
                }
                subscribeToTopic();
                Log.d("mqtt_dbg", "~~~ connectComplete");
            }

            @Override
            public void connectionLost(Throwable throwable) {
                // A lost connection is reported as a connect failure. Because automatic reconnect
                // is on, connectComplete with reconnect true follows if the client gets back
                // online.
                onMqttConnectFailed(throwable);
                Log.d("mqtt_dbg", "~~` connectionLost");
            }

            @Override
            public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
                Log.d("mqtt_dbg", "~~~ messageArrived  ");
                onMqttMsgArrived(topic, mqttMessage);
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
                LogUtils.e("~~~~ deliveryComplete");
                Log.d("mqtt_dbg", "deliveryComplete");
                // A publish is reported as delivered in this callback, not by the publish call
                // itself.
                onMqttPublishMsgSucceed(iMqttDeliveryToken);
            }
        };

        mqttActionListener = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken mqttToken) {
                onMqttConnectSucceed();
                LogUtils.d(getDeviceId() + " | MQTT connected..");
                // While the client is offline, up to 1024 outgoing messages are kept in memory
                // only, and once the buffer is full the oldest is dropped to make room.
                DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                disconnectedBufferOptions.setBufferEnabled(true);
                disconnectedBufferOptions.setBufferSize(1024);
                disconnectedBufferOptions.setPersistBuffer(false);
                disconnectedBufferOptions.setDeleteOldestMessages(true);

                getMqttAndroidClient().setBufferOpts(disconnectedBufferOptions);
                // Subscribing waits until the broker has accepted the connection. subscribeToTopic
                // relies on mTopic, which connect stored before realConnect.
                subscribeToTopic();
            }

            @Override
            public void onFailure(IMqttToken mqttToken, Throwable throwable) {
                onMqttConnectFailed(throwable);
                LogUtils.e(getDeviceId() + " | MQTT connect failed cuz " + throwable);
            }
        };

        mqttSubListener = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken mqttToken) {
                LogUtils.d("mqtt subscribe success " + mqttToken);
                onMqttSubscribeSucceed();
            }

            @Override
            public void onFailure(IMqttToken mqttToken, Throwable throwable) {
                LogUtils.e("mqtt subscribe fail " + throwable.getLocalizedMessage());
                onMqttSubscribeFailed(throwable);
            }
        };

        // Tracing is switched on in getMqttAndroidClient. Errors and exceptions go to the log, and
        // debug lines are dropped.
        mqttTraceHd = new MqttTraceHandler() {

            @Override
            public void traceError(String chn, String info) {
                LogUtils.d(chn + "    " + info);
            }

            @Override
            public void traceException(String chn, String info, Exception e) {
                LogUtils.d(chn + "    " + info + "  " + e.getLocalizedMessage());
            }

            @Override
            public void traceDebug(String chn, String info) {
            }
        };
    }

    private MqttAndroidClient getMqttAndroidClient() {
        if (mqttAndroidClient == null) {
            // The id joins the device id and the creation time. For example, device abc at 123456
            // ms gives abc_123456. Each rebuilt client therefore has a new id, and with clean
            // session off it starts a separate broker session.
            String clienId = String.format("%s_%s", getDeviceId(), System.currentTimeMillis());
            mqttAndroidClient = new MqttAndroidClient(Utils.getApp().getApplicationContext(), BROKER_URL_SSL
                    , clienId);
            mqttAndroidClient.setTraceCallback(mqttTraceHd);
            mqttAndroidClient.setTraceEnabled(true);
            // Handlers are attached once per client, so a client rebuilt after a user switch gets
            // the same callbacks.
            mqttAndroidClient.setCallback(mqttCallbackExt);
        }
        return mqttAndroidClient;
    }

    private SocketFactory buildSocketFactory() {
        try {
            Context context = Utils.getApp().getApplicationContext();
            // One BKS store from the raw resource initialises both the TrustManagerFactory and the
            // KeyManagerFactory.
            KeyStore ks = KeyStore.getInstance("BKS");
            // try-with-resources closes the raw resource stream even when load throws.
            try (InputStream ins = context.getResources().openRawResource(R.raw.store)) {
                ks.load(ins, KEY_STORE_PWD.toCharArray());
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            kmf.init(ks, CLIENT_KEY_PWD.toCharArray());

            SSLContext ssl = SSLContext.getInstance("SSL");
            // server certificates are checked against the bundled key store
            ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return ssl.getSocketFactory();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getDeviceId() {
        return PhoneUtils.getDeviceId();
    }

    private String getHatId() {
        return DeviceInfoUtil.getHatId();
    }

    /**
     * A null or empty topic array returns without any listener event. Empty credentials are
     * reported through onMqttConnectFailed. A second call for the already connected user does
     * nothing.
     */
    public void connect(String username, String pwd, String[] topic) {
        if (!checkNull(username, pwd, "topic")) {
            return;
        }

        if (topic == null || topic.length == 0) {
            return;
        }

        // username is non-empty after checkNull, so equals can be called even while mUserName is
        // still null, which gives false.
        final boolean sameUser = username.equals(mUserName);
        final boolean isConnected = isConnected();
        if (sameUser && isConnected) {
            LogUtils.e("mqtt aleardy connected...return");
            return;
        }
        // Another user's connection is ended; a new client connects with the new credentials.
        if (isConnected) {
            disconnect();
            // Releases the client's Android service resources before the reference is dropped. The
            // next getMqttAndroidClient call then builds a client with a new id.
            mqttAndroidClient.unregisterResources();
            mqttAndroidClient = null;
        }
        // When not connected, the old client, if any, is kept, and only the stored credentials and
        // topics change.
        mUserName = username;
        mPwd = pwd;
        mTopic = topic;
        realConnect();
    }

    /**
     * Stops at the first empty value and reports its own IllegalArgumentException through
     * onMqttConnectFailed, so at most one failure is reported per call.
     */
    private boolean checkNull(String username, String pwd, String topic) {
        if (TextUtils.isEmpty(username)) {
            onMqttConnectFailed(new IllegalArgumentException("mqtt user name cannot be null..."));
            return false;
        }
        if (TextUtils.isEmpty(pwd)) {
            onMqttConnectFailed(new IllegalArgumentException("mqtt user pwd cannot be null..."));
            return false;
        }

        if (TextUtils.isEmpty(topic)) {
            onMqttConnectFailed(new IllegalArgumentException("mqtt subscribe topic cannot be null"));
            return false;
        }
        return true;
    }

    private void realConnect() {
        LogUtils.d("mqtt start to connect...");
        onMqttStartConnect();
        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        // Automatic reconnect with clean session off lets the broker keep this client id's
        // subscriptions across drops. The keep-alive interval is 60 seconds.
        mqttConnectOptions.setAutomaticReconnect(true);
        mqttConnectOptions.setCleanSession(false);
        mqttConnectOptions.setKeepAliveInterval(60);
        mqttConnectOptions.setUserName(mUserName);
        // mPwd is non-empty here because connect checked it before storing it.
        mqttConnectOptions.setPassword(mPwd.toCharArray());
        mqttConnectOptions.setSocketFactory(buildSocketFactory());

        try {
            // The result arrives asynchronously in mqttActionListener. The catch below only
            // handles errors thrown while the connect is being started.
            getMqttAndroidClient().connect(mqttConnectOptions, null, mqttActionListener);
        } catch (MqttException ex) {
            onMqttConnectFailed(ex);
            LogUtils.e(getDeviceId() + " | MQTT connect failed cuz " + ex);
            LogUtils.file(ex);
            ex.printStackTrace();
        }
    }

    /**
     * mqtt disconnect
     */
    public void disconnect() {
        // Nothing is reported to the listener when there is no live connection.
        if (!isConnected()) {
            LogUtils.d("mqtt is not connected,dont need disconnect...");
            return;
        }
        try {
            onMqttDisconnectStart();
            // Success is reported as soon as this call returns; the token it returns is not waited
            // on.
            getMqttAndroidClient().disconnect();
            onMqttDisconnectSucceed();
            LogUtils.e("mqtt disConnect ok ");
        } catch (MqttException e) {
            onMqttDisconnectFailed(e);
            LogUtils.e("mqtt disConnect failed cuz " + e);
            e.printStackTrace();
        }
    }

    /**
     * mqtt is connected ?
     */
    public boolean isConnected() {
        if (mqttAndroidClient == null)
            return false;
        try {
            return mqttAndroidClient.isConnected();
        } catch (Exception ex) {
            ;
        }
        return false;
    }

    /**
     * subscribeToTopic
     */
    private void subscribeToTopic() {
        LogUtils.d("subscribe to mqtt msg header = " + mTopic);
        // One entry per topic, paired with mTopic by index. QoS 0 means at most once, with no
        // redelivery of missed messages.
        int[] mqtt_QoS = new int[mTopic.length];
        try {
            onMqttSubscribeStart();
            // The outcome arrives in mqttSubListener. The catch covers errors raised before the
            // request is sent.
            getMqttAndroidClient().subscribe(mTopic, mqtt_QoS, null, mqttSubListener);
        } catch (MqttException ex) {
            LogUtils.e(getDeviceId() + " | MQTT subscribe failed cuz " + ex);
            onMqttSubscribeFailed(ex);
            ex.printStackTrace();
        }
    }

    public void publishMessage(String topic, String msg) {
        // When offline, the service is started and a short toast is shown instead of publishing,
        // and the message is not queued.
        if (!isConnected()) {
            MainService.startService();
            ToastUtils.showShort("当前mqtt未连接,稍后再次尝试");
            return;
        }

        if (StringUtils.isEmpty(msg) || StringUtils.isEmpty(topic)) {
            LogUtils.e("publish msg but msg or topic is empty");
            return;
        }

        Log.d("mqtt_dbg", "publishMessage msg:" + msg);
        final MqttMessage pubMsg = new MqttMessage();
        // The payload is the string's bytes in the platform default charset. QoS and retain keep
        // the MqttMessage defaults.
        pubMsg.setPayload(msg.getBytes());
        LogUtils.e(getDeviceId() + " | Publish MQTT Message = " + msg + "  topic =" + topic);
        try {
            onMqttPublishMsgStart(topic, msg);
            // mqttAndroidClient is non-null here because isConnected returned true. Delivery
            // success is reported later via deliveryComplete.
            mqttAndroidClient.publish(topic, pubMsg);
        } catch (MqttException ex) {
            onMqttPublishMsgFailed(topic, msg, ex);
            ex.printStackTrace();
            Log.d("mqtt_dbg", "publishMessage MqttException:" + ex);
        }
    }

    /**
     * This and each on... method below logs the event and then forwards it to the listener, if one
     * is set.
     */
    void onMqttStartConnect() {
        Log.d("mqtt_dbg", "MqttUtil onMqttConnectStart");
        if (mOnMqttRelatedListener != null) {
            mOnMqttRelatedListener.onMqttConnectStart();
        }
    }

    void onMqttConnectSucceed() {
        Log.d("mqtt_dbg", "MqttUtil onMqttConnectSucceed");
        if (mOnMqttRelatedListener != null) {
            mOnMqttRelatedListener.onMqttConnectSucceed();
        }
    }

    void onMqttConnectFailed(Throwable throwable) {
        // The extra new Throwable() makes the log include the call stack of whoever reported the
        // failure.
        Log.d("mqtt_dbg", "MqttUtil onMqttConnectFailed " + throwable, new Throwable());
        if (mOnMqttRelatedListener != null) {
            mOnMqttRelatedListener.onMqttConnectFailed(throwable);
        }
    }

    void onMqttSubscribeStart() {
        Log.d("mqtt_dbg", "MqttUtil onMqttSubscribeStart");
        if (mOnMqttRelatedListener != null) {
            mOnMqttRelatedListener.onMqttSubscribeStart();
        }
    }

    void onMqttSubscribeSucceed() {
        Log.d("mqtt_dbg", "MqttUtil onMqttSubscribeSucceed");
        if (mOnMqttRelatedListener != null) {
            mOnMqttRelatedListener.onMqttSubscribeSucceed();
        }
    }

    void onMqttSubscribeFailed(Throwable throwable) {
        Log.d("mqtt_dbg", "MqttUtil onMqttSubscribeFailed " + throwable.getLocalizedMessage());
        if (mOnMqttRelatedListener != null) {
            mOnMqttRelatedListener.onMqttSubscribeFailed(throwable);
        }
    }

    void onMqttMsgArrived(String topic, MqttMessage mqttMessage) {
        Log.d("mqtt_dbg", "MqttUtil onMqttMsgArrived " + topic + "|" + mqttMessage.toString());
        if (mOnMqttRelatedListener != null) {
            mOnMqttRelatedListener.onMqttMsgArrived(topic, mqttMessage);
        }
    }

    void onMqttPublishMsgStart(String topic, String msg) {
        Log.d("mqtt_dbg", "MqttUtil onMqttPublishMsgStart " + topic + "|" + msg);
        if (mOnMqttRelatedListener != null) {
            mOnMqttRelatedListener.onMqttPublishMsgStart(topic, msg);
        }
    }

    void onMqttPublishMsgSucceed(IMqttDeliveryToken token) {
        Log.d("mqtt_dbg", "onMqttPublishMsgSucceed token:" + token);
        try {
            // getMessage can throw MqttException. It is caught here so the listener below is still
            // notified.
            LogUtils.d("MqttUtil onMqttPublishMsgSucceed " + token.getMessage());
        } catch (MqttException ex) {
            ex.printStackTrace();
            LogUtils.e("MqttUtil onMqttPublishMsgSucceed but catch a exception " + ex.getMessage());
        }

        if (mOnMqttRelatedListener != null) {
            mOnMqttRelatedListener.onMqttPublishMsgSucceed(token);
        }
    }

    void onMqttPublishMsgFailed(String topic, String msg, Throwable throwable) {
        Log.d("mqtt_dbg", "onMqttPublishMsgFailed msg:" + msg, throwable);
        // getLocalizedMessage is called on the throwable here and in the subscribe and disconnect
        // failure dispatchers, so callers pass a non-null throwable.
        LogUtils.d("MqttUtil onMqttPublishMsgFailed " + topic + "|" + msg + " cuz " + throwable.getLocalizedMessage());
        if (mOnMqttRelatedListener != null) {
            mOnMqttRelatedListener.onMqttPublishMsgFailed(topic, msg, throwable);
        }
    }

    void onMqttDisconnectStart() {
        Log.d("mqtt_dbg", "MqttUtil onMqttDisconnectStart");
        if (mOnMqttRelatedListener != null) {
            mOnMqttRelatedListener.onMqttDisconnectStart();
        }
    }

    void onMqttDisconnectSucceed() {
        Log.d("mqtt_dbg", "MqttUtil onMqttDisconnectStart");
        if (mOnMqttRelatedListener != null) {
            mOnMqttRelatedListener.onMqttDisconnectSucceed();
        }
    }

    void onMqttDisconnectFailed(Throwable throwable) {
        Log.d("mqtt_dbg", "MqttUtil onMqttDisconnectFailed " + throwable.getLocalizedMessage());
        if (mOnMqttRelatedListener != null) {
            mOnMqttRelatedListener.onMqttDisconnectFailed(throwable);
        }
    }

    /**
     * Replaces any previous listener. Passing null stops forwarding.
     */
    public void setOnMqttRelatedListener(OnMqttRelatedListener onMqttRelatedListener) {
        mOnMqttRelatedListener = onMqttRelatedListener;
    }
}
