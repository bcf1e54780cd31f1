/*
 * Full-screen incoming-call prompt that wakes the device and shows over the lock screen. It reads
 * the caller id from the "data" int extra and answers by broadcasting ACTION_IN_CALL_CONFIRM or
 * ACTION_IN_CALL_REFUSE with that id before finishing. A swing animation on imageview_01 runs from
 * onResume until a button press or onStop, and rope keeps the handle so either path can stop it.
 * onNewIntent replaces the caller id and wakes the screen if it is off.
 */
package cn.com.ux.org.anycall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class InCallActivity extends Activity {
    private final String TAG = this.getClass().getSimpleName();
    public static final String ACTION_IN_CALL_CONFIRM = "com.calbetor.action_in_call_confirm";
    public static final String ACTION_IN_CALL_REFUSE = "com.calbetor.action_in_call_refuse";

    /**
     * Null until the first onResume, which is why both stop sites check it.
     */
    private YoYo.YoYoString rope;

    /**
     * Falls back to 0 when the extra is missing, and that 0 is then echoed in the broadcast.
     */
    private int mId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // TYPE_SYSTEM_ALERT is deprecated for apps from Android O, which therefore get
        // TYPE_APPLICATION_OVERLAY.
        final int type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        getWindow().setType(type);

        setContentView(R.layout.dialog_new_call);

        mId = getIntent().getIntExtra("data", 0);

        Log.d(TAG, "in call from " + mId);

        initViews();
    }

    private void initViews() {

        findViewById(R.id.btn_end_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button sends the current mId, so after onNewIntent the answer goes to the
                // newest caller.
                Intent intent = new Intent(ACTION_IN_CALL_REFUSE);
                intent.putExtra("data", mId);
                sendBroadcast(intent);
                if (rope != null) {
                    rope.stop(true);
                }
                finish();
            }
        });

        findViewById(R.id.btn_accept_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ACTION_IN_CALL_CONFIRM);
                intent.putExtra("data", mId);
                sendBroadcast(intent);
                if (rope != null) {
                    rope.stop(true);
                }
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The prompt now answers the new caller. The lock is released at once and relies on
        // ACQUIRE_CAUSES_WAKEUP to turn the screen on.
        mId = intent.getIntExtra("data", 0);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        // A wake lock is taken only while the screen is off; if the prompt is already visible it
        // is left as it is.
        if (!isScreenOn) {
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
            wl.acquire();  //点亮屏幕
            wl.release();  //任务结束后释放
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The animation repeats without end, so it runs until rope.stop is called; it is started
        // again on each resume because onStop stops it.
        rope = YoYo.with(Techniques.Swing)
                .duration(1000)
                .repeat(YoYo.INFINITE)
                .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                .playOn(findViewById(R.id.imageview_01));
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (rope != null) {
            rope.stop(true);
        }
    }
}
