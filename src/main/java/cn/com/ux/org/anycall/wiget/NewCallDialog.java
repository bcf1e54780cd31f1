/*
 * Incoming-call dialog that can show above the lock screen and turn the screen on, with reject and
 * accept buttons. Each button calls its optional listener and then dismisses the dialog. Listeners
 * can come through the constructor or the setters, as long as they are set before a tap. With a
 * non-Activity context the window becomes an application overlay, which needs the
 * draw-over-other-apps permission. The static wakeUpAndUnlock lights the screen and, from an
 * Activity, asks the system to dismiss the keyguard.
 */
package cn.com.ux.org.anycall.wiget;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.WindowManager;

import cn.com.ux.org.anycall.R;

/**
 * 来电对话框（布局 dialog_new_call，与 InCallActivity 共用）：拒接/接听后关闭。
 * 从 Service 弹出时使用悬浮窗类型的窗口。
 */
public class NewCallDialog extends Dialog {

    private DialogInterface.OnClickListener noClickListener;
    private DialogInterface.OnClickListener yesClickListener;

    public NewCallDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        // A Service or Application context has no Activity window to attach to, so the overlay
        // window type is what lets the dialog appear at all.
        if (!(context instanceof Activity)) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
    }

    public NewCallDialog(Context context, DialogInterface.OnClickListener noClickListener,
                         DialogInterface.OnClickListener yesClickListener) {
        this(context);
        this.noClickListener = noClickListener;
        this.yesClickListener = yesClickListener;
    }

    public void setNoClickListener(DialogInterface.OnClickListener listener) {
        noClickListener = listener;
    }

    public void setYesClickListener(DialogInterface.OnClickListener listener) {
        yesClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the dialog appear over the keyguard and wake the screen when it is
        // shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.dialog_new_call);
        // Back key and outside taps cannot close it, so only the two buttons end the dialog.
        setCancelable(false);
        findViewById(R.id.btn_end_call).setOnClickListener(v -> {
            if (noClickListener != null) {
                // The which argument is the button's view id, not one of the DialogInterface
                // BUTTON_ constants.
                noClickListener.onClick(this, R.id.btn_end_call);
            }
            // Dismissal happens after the listener and also when no listener is set.
            dismiss();
        });
        findViewById(R.id.btn_accept_call).setOnClickListener(v -> {
            if (yesClickListener != null) {
                yesClickListener.onClick(this, R.id.btn_accept_call);
            }
            dismiss();
        });
    }

    /**
     * 点亮屏幕并解除键盘锁，以便来电提示能被看到
     */
    @SuppressWarnings("deprecation")
    public static void wakeUpAndUnlock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A wake lock is taken only while the screen is off; ACQUIRE_CAUSES_WAKEUP makes acquiring
        // it switch the screen on.
        if (pm != null && !pm.isInteractive()) {
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "kinsfolk:call");
            // The 10 * 1000 = 10000 ms timeout releases the lock on its own, since nothing here
            // releases it.
            wl.acquire(10 * 1000);
        }
        // requestDismissKeyguard needs an Activity and API 26 or higher; with a Service context
        // only the screen wake-up happens.
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (km != null) {
                // The empty callback ignores whether the keyguard was actually dismissed.
                km.requestDismissKeyguard((Activity) context, new KeyguardManager.KeyguardDismissCallback() {
                });
            }
        }
    }
}
