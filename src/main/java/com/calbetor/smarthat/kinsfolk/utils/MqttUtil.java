/*
 * Keeps one MQTT connection over TLS to the broker URL set in resources, subscribes to a status
 * topic for the current hat, and turns incoming status strings into app broadcasts and EventBus
 * events. Callers take the shared instance from getInstance and call connect. The connect action
 * listener then sets the offline buffer and subscribes, and the extended callback subscribes again
 * after each automatic reconnect. Arriving messages flow through messageArrived, dispatchMessage
 * and onHatStatusMessage. Every lifecycle step goes through a package-private onMqtt… hook that
 * logs, reports status and forwards to the optional OnMqttRelatedListener; the client and account
 * are built lazily and then kept.
 */
package com.calbetor.smarthat.kinsfolk.utils;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.model.DeviceInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.UserInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.bean.HatStatus;
import com.calbetor.smarthat.kinsfolk.model.bean.MqttAccount;
import com.calbetor.smarthat.kinsfolk.model.bean.MqttMsgBean;
import com.calbetor.smarthat.kinsfolk.model.event.MqttMsgEvent;
import com.calbetor.smarthat.kinsfolk.model.event.MqttStatusEvent;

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
import org.greenrobot.eventbus.EventBus;

public class MqttUtil {

    /**
     * Action of the in-app broadcast that onHatStatusMessage sends with the parsed comma-separated
     * fields as string extras.
     */
    public static final String AYNCHAT_GPS_TOKEN = "com.calbetor.videochat.gps";

    /**
     * Action of the connection-status broadcast from sendMQTTConnectStatusMsg, carrying a boolean
     * "status" extra and a text "msg" extra.
     */
    public static final String INTENT_ACTION_MQTT_STATUS = "com.calbetor.smarthat.kinsfolk.action.mqtt_status";

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile MqttUtil sInstance;

    /**
     * Trace handler, action listeners and callback are created once in the constructor and reused
     * by every client, connect and subscribe call.
     */
    private MqttTraceHandler mqttTraceHd;
    private IMqttActionListener mqttActionListener;
    private IMqttActionListener mqttSubListener;
    private MqttCallbackExtended mqttCallbackExt;

    /**
     * Single optional listener; every hook checks it for null, and setting a new one replaces the
     * old one.
     */
    private OnMqttRelatedListener mOnMqttRelatedListener;

    /**
     * Built on first use by getMqttAndroidClient; isConnected reads this field directly so a
     * status check never creates a client.
     */
    private MqttAndroidClient mqttAndroidClient;
    /**
     * Filled from the current user's stored MQTT credentials on first use; nothing in this class
     * resets it afterwards.
     */
    private MqttAccount mqttAccount;

    private final String TAG = "MQTTUtil";

    //注意，如果采用ssl连接，其url格式一定要为ssl，ssl需要证书
    private final String BROKER_URL_SSL = Utils.getApp().getString(R.string.config_broker_url);

    /**
     * Password used to load the raw key store resource in buildSocketFactory.
     */
    private final String KEY_STORE_PWD = "<KEY_STORE_PWD>";
    /**
     * Password used to unlock the private key when the key manager factory is initialised from the
     * same store.
     */
    private final String CLIENT_KEY_PWD = "<CLIENT_KEY_PWD>";

    /**
     * Base topic; subscribeToTopic and dispatchMessage both append "/" and the hat id, so hat id
     * "A1" gives "smartdev/pub/status/A1".
     */
    private final String DEV_STATUS_TOPIC = "smartdev/pub/status";

    /**
     * One callback for each lifecycle hook below; each hook logs first and then forwards its
     * arguments unchanged.
     */
    public interface OnMqttRelatedListener {
        void onMqttConnectStart();

        void onMqttConnectSucceed();

        void onMqttConnectFailed(Throwable throwable);

        void onMqttSubscribeStart();

        void onMqttSubscribeSucceed();

        void onMqttSubscribeFailed(Throwable throwable);

        void onMqttMsgArrived(String topic, MqttMessage msg);

        void onMqttPublishMsgStart(String topic, String content);

        void onMqttPublishMsgSucceed(IMqttDeliveryToken token);

        void onMqttPublishMsgFailed(String topic, String content, Throwable throwable);

        void onMqttDisconnectStart();

        void onMqttDisconnectSucceed();

        void onMqttDisconnectFailed(Throwable throwable);
    }

    /**
     * Only wires up callbacks; no network work happens until connect is called.
     */
    public MqttUtil() {
        mqttCallbackExt = new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                LogUtils.e("connectComplete " + reconnect + " s = " + serverURI);
                if(!reconnect){
                    //首次连接由mqttActionListener负责订阅，这里只处理重连
                    return;
                }
                // Runs after an automatic reconnect, so the status topic is subscribed again
                // without any caller calling connect.
                subscribeToTopic();
            }

            @Override
            public void connectionLost(Throwable cause) {
                //断开是在这里面走
                onMqttConnectFailed(cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                // The listener sees every arriving message before the empty-topic and null checks
                // that guard dispatchMessage.
                onMqttMsgArrived(topic, message);
                if (StringUtils.isEmpty(topic) || message == null) return;
                dispatchMessage(topic, message);
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                //发送消息成功
                LogUtils.e("deliveryComplete");
                // Publish success arrives here asynchronously, after publishMessage has returned.
                onMqttPublishMsgSucceed(token);
            }
        };

        mqttActionListener = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {   //连接成功
                onMqttConnectSucceed();
                LogUtils.i(getDeviceId() + " | MQTT connected..");
                // While the link is down, up to 1024 outgoing messages are held in memory only,
                // and the oldest are dropped once the buffer is full.
                DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                disconnectedBufferOptions.setBufferEnabled(true);
                disconnectedBufferOptions.setBufferSize(1024);
                disconnectedBufferOptions.setPersistBuffer(false);
                disconnectedBufferOptions.setDeleteOldestMessages(true);
                // Applied to the client only after a connect has succeeded.
                getMqttAndroidClient().setBufferOpts(disconnectedBufferOptions);
                subscribeToTopic();   //连接成功后订阅
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {  //连接失败
                onMqttConnectFailed(exception);
                LogUtils.e(getDeviceId() + " | MQTT connect failed cuz " + exception);
            }
        };

        mqttSubListener = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                LogUtils.i("mqtt subscribe success " + asyncActionToken);
                onMqttSubscribeSucceed();
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable throwable) {
                LogUtils.e("mqtt subscribe fail " + throwable.getLocalizedMessage());
                onMqttSubscribeFailed(throwable);
            }
        };

        // Tracing is switched on in getMqttAndroidClient; errors go to the log, exceptions also go
        // to the log file and event tracking, and debug traces are ignored.
        mqttTraceHd = new MqttTraceHandler() {
            @Override
            public void traceError(String tag, String message) {
                LogUtils.e(tag+"    "+message);
            }

            @Override
            public void traceException(String tag, String message, Exception e) {
                LogUtils.file(e);
                LogUtils.e(tag+"    "+message+"  "+e.getLocalizedMessage());
                //记录友盟log
                UMengEventUtil.onEventMqttStatus(false, e.getCause());
            }

            @Override
            public void traceDebug(String tag, String message) {
            }
        };
    }

    /**
     * Double-checked locking: the unsynchronised read is the fast path, and the second check
     * inside the lock stops two threads from both creating instances.
     */
    public static MqttUtil getInstance() {
        if (sInstance == null) {
            synchronized (MqttUtil.class) {
                if (sInstance == null) {
                    sInstance = new MqttUtil();
                }
            }
        }
        return sInstance;
    }

    private MqttAccount getMqttAccount() {
        if (mqttAccount == null) {
            String account = UserInfoUtil.getCurUserMqttAccount();
            String pwd = UserInfoUtil.getCurUserMqttPwd();
            // The third constructor argument is a fixed literal and is not taken from the user
            // data.
            mqttAccount = new MqttAccount(account, pwd, "000000");
        }
        return mqttAccount;
    }

    private MqttAndroidClient getMqttAndroidClient() {
        if (mqttAndroidClient == null) {
            // Device id plus the current milliseconds, for example "abc_12345", so each new client
            // instance gets its own client id.
            final String clientId = String.format("%s_%s", getDeviceId(), System.currentTimeMillis());
            mqttAndroidClient = new MqttAndroidClient(Utils.getApp().getApplicationContext(), BROKER_URL_SSL, clientId);
            mqttAndroidClient.setTraceCallback(mqttTraceHd);
            mqttAndroidClient.setTraceEnabled(true);
            mqttAndroidClient.setCallback(mqttCallbackExt);
        }
        return mqttAndroidClient;
    }

    /**
     * The single BKS store in raw resources serves as both trust store and key store, so it must
     * hold the CA certificate and the client key. If any listed exception is thrown, the stack
     * trace is printed and null is returned; realConnect passes that result straight into the
     * connect options.
     */
    private SocketFactory buildSocketFactory() {
        try {
            final Context context = Utils.getApp().getApplicationContext();
            // Loading the CA certificate
            KeyStore trusted = KeyStore.getInstance("BKS");
            //将证书文件放入raw文件夹下面
            try (InputStream ins = context.getResources().openRawResource(R.raw.store)) {
                trusted.load(ins, KEY_STORE_PWD.toCharArray());
            }

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            kmf.init(trusted, CLIENT_KEY_PWD.toCharArray());

            SSLContext sslContext = SSLContext.getInstance("SSL");
            // A null SecureRandom makes the context use the platform default random source.
            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return sslContext.getSocketFactory();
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
     * Returns at once when already connected, so a second connect call does not start another
     * attempt on a live link.
     */
    public void connect() {
        if (isConnected()) {
            LogUtils.e("mqtt aleardy connected...return");
            return;
        }
        realConnect();
    }

    /**
     * Builds the options and issues an asynchronous connect; the outcome reaches
     * mqttActionListener, or the catch below if the call throws at once.
     */
    private void realConnect() {
        LogUtils.i("mqtt start to connect...");
        onMqttStartConnect();
        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        // Automatic reconnect is what calls connectComplete with reconnect=true; a non-clean
        // session keeps the broker session between connections; keep-alive is 60 seconds.
        mqttConnectOptions.setAutomaticReconnect(true);
        mqttConnectOptions.setCleanSession(false);
        mqttConnectOptions.setKeepAliveInterval(60);
        // Credentials come from the cached account, so a user switch is not seen after the first
        // connect.
        mqttConnectOptions.setUserName(getMqttAccount().getName());
        mqttConnectOptions.setPassword(getMqttAccount().getPasswd().toCharArray());
        mqttConnectOptions.setSocketFactory(buildSocketFactory());
        try {
            //结果走mqttActionListener回调
            getMqttAndroidClient().connect(mqttConnectOptions, null, mqttActionListener);
        } catch (MqttException e) {
            // A synchronous failure is reported through the same hook as an asynchronous one, so
            // listeners see a single failure path.
            onMqttConnectFailed(e);
            LogUtils.e(getDeviceId() + " | MQTT connect failed cuz " + e);
            LogUtils.file(e);
            e.printStackTrace();
        }
    }

    /**
     * Only acts when connected. Success is reported as soon as disconnect() returns, without
     * waiting on the token it returns.
     */
    public void disconnect() {
        if (!isConnected()) {
            LogUtils.e("mqtt is not connected,dont need disconnect...");
            return;
        }
        try {
            onMqttDisconnectStart();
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
     * Returns false before any client exists instead of creating one.
     */
    public boolean isConnected() {
        if (mqttAndroidClient == null) {
            return false;
        }
        return mqttAndroidClient.isConnected();
    }

    /**
     * Subscribes at QoS 0 to the topic for the hat id read at call time; the result arrives at
     * mqttSubListener, or the catch below if the call throws.
     */
    private void subscribeToTopic() {
        final String msgTopic = String.format("%s/%s", DEV_STATUS_TOPIC, getHatId());
        LogUtils.i("subscribe to mqtt msg header = " + msgTopic);
        try {
            onMqttSubscribeStart();
            mqttAndroidClient.subscribe(msgTopic, 0, null, mqttSubListener);
        } catch (MqttException e) {
            LogUtils.e(getDeviceId() + " | MQTT subscribe failed cuz " + e);
            onMqttSubscribeFailed(e);
            e.printStackTrace();
        }
    }

    //接收到消息，会在这里把消息分发
    private void dispatchMessage(String topic, MqttMessage mqttMsg) {
        // Drops messages with an empty payload before any topic work.
        byte[] payload = mqttMsg.getPayload();
        if (payload.length == 0) {
            LogUtils.w(TAG, "$mDeviceID|MQTT Message with Empty payload!!!");
            return;
        }
        // The expected topic is rebuilt from the current hat id, so messages still arriving for an
        // earlier hat's topic are ignored.
        String hatId = DeviceInfoUtil.getHatId();
        final String myTopic = String.format("%s/%s", DEV_STATUS_TOPIC, hatId);
        if (StringUtils.isEmpty(topic) || !topic.equals(myTopic)) {
            return;
        }
        //gps信息
        String content = new String(payload);
        // The payload is decoded with the platform default charset before parsing.
        onHatStatusMessage(content);
    }

    /**
     * Shows a toast and returns when not connected, and only logs when the topic or content is
     * empty; the content is sent as its default-charset bytes.
     */
    public void publishMessage(String topic, String content) {
        if (!this.isConnected()) {
            ToastUtils.showShort("当前mqtt未连接...");
            return;
        }
        if (StringUtils.isEmpty(content) || StringUtils.isEmpty(topic)) {
            LogUtils.e("publish msg but msg or topic is empty");
            return;
        }
        MqttMessage message = new MqttMessage();    //创建MqttMessage对象
        message.setPayload(content.getBytes());    //设置消息的内容
        LogUtils.e(getDeviceId() + " | Publish MQTT Message = " + content + "  topic =" + topic);
        try {
            onMqttPublishMsgStart(topic, content);
            // Publish failures that throw here are reported to onMqttPublishMsgFailed; success is
            // reported later through deliveryComplete.
            mqttAndroidClient.publish(topic, message);
        } catch (MqttException e) {
            onMqttPublishMsgFailed(topic, content, e);
            e.printStackTrace();
        }
    }

    //帽子主动广播包
    private void onHatStatusMessage(String statusStr) {
        // An empty status is treated as the hat being offline and gets no broadcast.
        if (StringUtils.isEmpty(statusStr)) {
            EventBus.getDefault().post(new MqttMsgEvent(null, HatStatus.HAT_STATUS_OFFLINE));
            return;
        }
        //用逗号分割，检查维度数目，少于5个维度说明非正常的，不要了，汇报异常
        String[] locationArray = statusStr.split(",");
        // split drops trailing empty strings, so "1,2,3,4,desc" has 5 fields and passes, while
        // "1,2,3,4," yields only 4 and is reported offline.
        if (locationArray.length < 5) {
            EventBus.getDefault().post(new MqttMsgEvent(null, HatStatus.HAT_STATUS_OFFLINE));
            return;
        }
        // Latitude, longitude, direction, power and description are passed as raw strings, in that
        // order.
        Intent intent = new Intent(AYNCHAT_GPS_TOKEN);
        intent.putExtra("latitude", locationArray[0]);
        intent.putExtra("longitude", locationArray[1]);
        intent.putExtra("direction", locationArray[2]);
        intent.putExtra("power", locationArray[3]);
        intent.putExtra("locationDesc", locationArray[4]);   //手机当成字符串处理
        // An optional sixth field is the city; it is also stored as the hat's last known city.
        if (locationArray.length >= 6) {
            //第6个为城市名
            intent.putExtra("city", locationArray[5]);
            DeviceInfoUtil.setHatLastCity(locationArray[5]);
        }
        Context ctx = Utils.getApp().getApplicationContext();
        // Setting the package keeps the broadcast inside this app.
        intent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(intent);
        // The broadcast has already gone out at this point; afterwards a parsed power level of
        // exactly 200 posts offline with no bean, and any other value posts online with the bean.
        MqttMsgBean msgBean = new MqttMsgBean(statusStr);
        //以下为EventBus传递的消息
        if (msgBean.getPowerLevel() == 200) {
            EventBus.getDefault().post(new MqttMsgEvent(null, HatStatus.HAT_STATUS_OFFLINE));
        } else {
            EventBus.getDefault().post(new MqttMsgEvent(msgBean, HatStatus.HAT_STATUS_ONLINE));
        }
    }

    /**
     * Sends the status by broadcast with no package set and also by an EventBus MqttStatusEvent.
     */
    private void sendMQTTConnectStatusMsg(boolean connectStatus, String msg) {
        //广播mqtt连接状态
        Intent intent = new Intent(INTENT_ACTION_MQTT_STATUS);
        intent.putExtra("status", connectStatus);
        intent.putExtra("msg", msg);
        Context ctx = Utils.getApp().getApplicationContext();
        ctx.sendBroadcast(intent);

        if (!connectStatus) {
            LogUtils.e("mqtt disconnect,gonna send disconnect notification..");
        }
        EventBus.getDefault().post(new MqttStatusEvent(connectStatus));
    }

    /**
     * Called by realConnect before each attempt, whether the first or a repeat.
     */
    void onMqttStartConnect() {
        LogUtils.i("MqttUtil onMqttConnectStart");
        if (mOnMqttRelatedListener != null) {
            mOnMqttRelatedListener.onMqttConnectStart();
        }
    }

    /**
     * Posts a true status first, then tells the listener.
     */
    void onMqttConnectSucceed() {
        LogUtils.i("MqttUtil onMqttConnectSucceed");
        sendMQTTConnectStatusMsg(true, "连接成功");
        if (mOnMqttRelatedListener != null) {
            mOnMqttRelatedListener.onMqttConnectSucceed();
        }
    }

    /**
     * Accepts a null throwable and uses null text for it. It posts a false status with a prefixed
     * message, posts an unknown hat status, records the failure, posts a second false status with
     * the raw message or a fallback text, and then tells the listener.
     */
    void onMqttConnectFailed(Throwable throwable) {
        String message = throwable != null ? throwable.getLocalizedMessage() : null;
        LogUtils.i("MqttUtil onMqttConnectFailed " + message);
        LogUtils.e(throwable);
        sendMQTTConnectStatusMsg(false, "连接失败" + message);
        EventBus.getDefault().post(new MqttMsgEvent(null, HatStatus.HAT_STATUS_UNKNOW));
        //记录友盟log
        UMengEventUtil.onEventMqttStatus(false, throwable);
        if (throwable != null) {
            sendMQTTConnectStatusMsg(false, throwable.getLocalizedMessage());
        } else {
            sendMQTTConnectStatusMsg(false, "未知错误");
        }
        if (mOnMqttRelatedListener != null) {
            mOnMqttRelatedListener.onMqttConnectFailed(throwable);
        }
    }

    void onMqttSubscribeStart() {
        LogUtils.i("MqttUtil onMqttSubscribeStart");
        if (mOnMqttRelatedListener != null) {
            mOnMqttRelatedListener.onMqttSubscribeStart();
        }
    }

    /**
     * Reached for both first and later subscriptions, so each one sends a request for a status
     * report.
     */
    void onMqttSubscribeSucceed() {
        LogUtils.i("MqttUtil onMqttSubscribeSucceed");
        //订阅成功后马上请求状态上报
        MqttMsgPublishUtil.sendRequireReport();
        if (mOnMqttRelatedListener != null) {
            mOnMqttRelatedListener.onMqttSubscribeSucceed();
        }
    }

    /**
     * Records the subscription failure for event tracking before telling the listener.
     */
    void onMqttSubscribeFailed(Throwable throwable) {
        LogUtils.i("MqttUtil onMqttSubscribeFailed " + throwable.getLocalizedMessage());
        //记录友盟log
        UMengEventUtil.onEventMqttStatus(false, throwable);
        if (mOnMqttRelatedListener != null) {
            mOnMqttRelatedListener.onMqttSubscribeFailed(throwable);
        }
    }

    void onMqttMsgArrived(String topic, MqttMessage message) {
        LogUtils.i("MqttUtil onMqttMsgArrived " + topic + "|" + message.toString());
        if (mOnMqttRelatedListener != null) {
            mOnMqttRelatedListener.onMqttMsgArrived(topic, message);
        }
    }

    void onMqttPublishMsgStart(String topic, String content) {
        LogUtils.i("MqttUtil onMqttPublishMsgStart " + topic + "|" + content);
        if (mOnMqttRelatedListener != null) {
            mOnMqttRelatedListener.onMqttPublishMsgStart(topic, content);
        }
    }

    /**
     * token.getMessage() can throw MqttException; it is caught here so the listener is still told
     * about the delivery.
     */
    void onMqttPublishMsgSucceed(IMqttDeliveryToken token) {
        try {
            LogUtils.i("MqttUtil onMqttPublishMsgSucceed " + token.getMessage());
        } catch (MqttException e) {
            e.printStackTrace();
            LogUtils.e("MqttUtil onMqttPublishMsgSucceed but catch a exception " + e.getMessage() + "");
        }
        if (mOnMqttRelatedListener != null) {
            mOnMqttRelatedListener.onMqttPublishMsgSucceed(token);
        }
    }

    void onMqttPublishMsgFailed(String topic, String content, Throwable throwable) {
        LogUtils.i("MqttUtil onMqttPublishMsgFailed " + topic + "|" + content + " cuz " + throwable.getLocalizedMessage());
        //记录友盟log
        UMengEventUtil.onEventMqttAction(topic + content, throwable.getLocalizedMessage());
        if (mOnMqttRelatedListener != null) {
            mOnMqttRelatedListener.onMqttPublishMsgFailed(topic, content, throwable);
        }
    }

    void onMqttDisconnectStart() {
        LogUtils.i("MqttUtil onMqttDisconnectStart");
        if (mOnMqttRelatedListener != null) {
            mOnMqttRelatedListener.onMqttDisconnectStart();
        }
    }

    void onMqttDisconnectSucceed() {
        LogUtils.i("MqttUtil onMqttDisconnectStart");
        if (mOnMqttRelatedListener != null) {
            mOnMqttRelatedListener.onMqttDisconnectSucceed();
        }
    }

    /**
     * Called only from the catch in disconnect, with the MqttException that was thrown.
     */
    void onMqttDisconnectFailed(Throwable throwable) {
        LogUtils.i("MqttUtil onMqttDisconnectFailed " + throwable.getLocalizedMessage());
        if (mOnMqttRelatedListener != null) {
            mOnMqttRelatedListener.onMqttDisconnectFailed(throwable);
        }
    }

    /**
     * Passing null stops forwarding; the hooks still log and post status.
     */
    public void setOnMqttRelatedListener(OnMqttRelatedListener onMqttRelatedListener) {
        mOnMqttRelatedListener = onMqttRelatedListener;
    }

}
