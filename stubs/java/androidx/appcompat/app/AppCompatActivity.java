/* Stand-in for AndroidX appcompat's AppCompatActivity (androidx.appcompat.app): utilcode's UtilsTransActivity
   extends it, so utilcode's PermissionUtils (which ToastUtils asks about overlays) needs it to load. It is
   the support library's AppCompatActivity under the AndroidX name. */
package androidx.appcompat.app;

public class AppCompatActivity extends android.support.v7.app.AppCompatActivity {
}
