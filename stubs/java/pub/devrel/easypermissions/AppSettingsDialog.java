/* Stand-in for EasyPermissions (pub.devrel.easypermissions): a dialog that sends the user to the app's
   system settings screen, started for result DEFAULT_SETTINGS_REQ_CODE from the activity or fragment. */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

public class AppSettingsDialog {
    public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    private final Activity mActivity;
    private final Fragment mFragment;

    private AppSettingsDialog(Activity activity, Fragment fragment) {
        mActivity = activity;
        mFragment = fragment;
    }

    public void show() {
        new AlertDialog.Builder(mActivity)
                .setTitle("需要权限")
                .setMessage("缺少所需权限，应用可能无法正常工作。请在应用设置中打开权限。")
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", mActivity.getPackageName(), null));
                    if (mFragment != null) mFragment.startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
                    else mActivity.startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {
        private final Activity mActivity;
        private final Fragment mFragment;

        public Builder(Activity activity) {
            mActivity = activity;
            mFragment = null;
        }

        public Builder(Fragment fragment) {
            mActivity = fragment.getActivity();
            mFragment = fragment;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(mActivity, mFragment);
        }
    }
}
