package com.calbetor.smarthat.kinsfolk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.blankj.utilcode.util.CacheDiskUtils;
import com.blankj.utilcode.util.CacheMemoryUtils;
import com.blankj.utilcode.util.SPUtils;
import com.calbetor.smarthat.kinsfolk.common.utils.permission.FloatWindowManager;
import com.calbetor.smarthat.kinsfolk.host.Broker;
import com.calbetor.smarthat.kinsfolk.model.DeviceInfoUtil;
import com.calbetor.smarthat.kinsfolk.reciever.NetBroadcastReceiver;
import com.calbetor.smarthat.kinsfolk.ui.auth.NewLoginAc;
import com.calbetor.smarthat.kinsfolk.ui.device.DeviceFragment2;
import com.calbetor.smarthat.kinsfolk.utils.MqttHelper;
import com.calbetor.smarthat.kinsfolk.utils.MqttUtil2;

import org.eclipse.paho.android.service.MqttService;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import hat.Hat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests. The host's part: a fresh process per test (the libraries' static caches
 * emptied, as a new app process starts with none), idling the main looper while the far side
 * answers, granting permissions, and reading the screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshProcess() throws Exception {
        for (Class<?> cache : new Class<?>[]{SPUtils.class, CacheDiskUtils.class, CacheMemoryUtils.class}) {
            Field map = cache.getDeclaredField(cache == SPUtils.class ? "SP_UTILS_MAP" : "CACHE_MAP");
            map.setAccessible(true);
            ((Map<?, ?>) map.get(null)).clear();
        }
        SERVICES.clear();
        SERVICE_STARTS.clear();
        if (sMqttService != null) {
            sMqttService.destroy(); // the last test's connections end with its process
            sMqttService = null;
        }
        Field util = MqttUtil2.class.getDeclaredField("sInstance");
        util.setAccessible(true);
        util.set(null, null);
        Constructor<MqttHelper> helper = MqttHelper.class.getDeclaredConstructor();
        helper.setAccessible(true);
        Field current = MqttHelper.class.getDeclaredField("sMqttHelper");
        current.setAccessible(true);
        current.set(null, helper.newInstance());
        DeviceFragment2.sMqttMsgEvent = null;
        NetBroadcastReceiver.mListeners.clear();
        Field overlayDialog = FloatWindowManager.class.getDeclaredField("mDialog");
        overlayDialog.setAccessible(true);
        overlayDialog.set(FloatWindowManager.getInstance(), null);
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** The server goes with the test's process: a test in another Robolectric sandbox (its own copy of the classes) starts its own. */
    @After
    public void stopServer() {
        BackendServer.stop();
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            runServices();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The latest toast shows the text, in the platform's view or in its own (utilcode's ToastUtils). */
    static void waitForToast(String text) {
        waitFor("toast " + text, () -> {
            View own = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
            View message = own == null ? null : own.findViewById(android.R.id.message);
            return text.equals(message instanceof android.widget.TextView ? ((android.widget.TextView) message).getText().toString()
                    : ShadowToast.getTextOfLatestToast());
        });
    }

    /** A private field of one of the app's objects, read by reflection. */
    static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static Intent waitForStart(Activity from, Class<? extends Activity> target) {
        Intent[] started = new Intent[1];
        waitFor("start of " + target.getSimpleName(), () -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            while (next != null && !target.getName().equals(next.getComponent() != null ? next.getComponent().getClassName()
                    : next.resolveActivityInfo(from.getPackageManager(), 0) == null ? null
                    : next.resolveActivityInfo(from.getPackageManager(), 0).name)) {
                next = shadowOf(from).getNextStartedActivity();
            }
            started[0] = next;
            return next != null;
        });
        return started[0];
    }

    /** The shown support or platform alert dialog whose message contains the text. */
    static Dialog waitForDialog(String message) {
        Dialog[] found = new Dialog[1];
        waitFor("dialog " + message, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                View text = dialog.findViewById(android.R.id.message);
                if (dialog.isShowing() && text instanceof android.widget.TextView
                        && ((android.widget.TextView) text).getText().toString().contains(message)) {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static void clickButton(Dialog dialog, int which) {
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static BackendServer server() {
        try {
            return BackendServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static final String[] LOGIN_PERMISSIONS = {
            android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.BLUETOOTH, android.Manifest.permission.BLUETOOTH_ADMIN,
            android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION};

    /** Logs in through the code login screen as a user does; the user grants every permission asked. */
    static void signIn(String phone) {
        server();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(LOGIN_PERMISSIONS);
        Activity login = org.robolectric.Robolectric.buildActivity(NewLoginAc.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.tv_send_code).performClick();
        waitForToast("验证码已发送，请留意");
        ((android.widget.EditText) login.findViewById(R.id.et_code)).setText(server().codeFor(phone));
        login.findViewById(R.id.tv_login).performClick();
        waitForStart(login, com.calbetor.smarthat.kinsfolk.ui.main.MainActivity.class);
    }

    /**
     * The host's part for MQTT: the broker runs, and binding MqttService hands the client the
     * service's binder (Robolectric's bindService would hand it none).
     */
    static void mqttHost() {
        try {
            Broker.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        sMqttService = org.robolectric.Robolectric.buildService(MqttService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                sMqttService.get().onBind(new Intent(app, MqttService.class)));
    }

    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private static ServiceController<MqttService> sMqttService;
    /** Every start the host handed a service, in order. */
    static final List<Intent> SERVICE_STARTS = new ArrayList<>();

    /**
     * The host's part for services: Robolectric only records startService/stopService, so the host
     * creates a started service (or hands a running one the new start), and destroys a stopped one.
     */
    @SuppressWarnings("unchecked")
    static void runServices() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            String name = start.getComponent().getClassName();
            ServiceController<? extends Service> service = SERVICES.get(name);
            if (service == null) {
                try {
                    service = org.robolectric.Robolectric.buildService((Class<? extends Service>) Class.forName(name), start).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                SERVICES.put(name, service);
            }
            SERVICE_STARTS.add(start);
            service.withIntent(start).startCommand(0, 1);
        }
        for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = SERVICES.remove(stop.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        SERVICES.values().removeIf(service -> {
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                return true;
            }
            return false;
        });
    }

    static final String HAT = "355287000473946";

    /** A user logged in with the hat bound (on the phone and on the server), the broker up and the hat on it. */
    static Hat signInWithHat(String phone) throws Exception {
        signIn(phone);
        DeviceInfoUtil.saveHatId(HAT);
        Map<String, String> bound = new HashMap<>();
        bound.put("sid", HAT);
        bound.put("name", "小帽");
        server().hats(phone).put(HAT, bound);
        mqttHost();
        return new Hat(HAT, 0);
    }
}
