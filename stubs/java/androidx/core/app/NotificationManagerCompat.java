/* Stand-in for AndroidX core's NotificationManagerCompat (androidx.core.app): utilcode's ToastUtils asks
   it whether the app may post notifications before it shows a system toast. */
package androidx.core.app;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationManagerCompat {
    private final NotificationManager mManager;

    private NotificationManagerCompat(Context context) {
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    public boolean areNotificationsEnabled() {
        return mManager.areNotificationsEnabled();
    }
}
