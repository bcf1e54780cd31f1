/*
 * Robolectric checks of the app's entry point and of its resource ids. The first test resolves the
 * launcher intent against the package manager and expects SplashActivity as the first match. It
 * then starts SplashActivity and expects the latest dialog to be a PolicyPrivacyConfirmDialog that
 * is showing. The second test walks every nested class of com.calbetor.webrtc.R, finds the app R's
 * nested class with the same name, and compares every int field the two share.
 */
package com.calbetor.smarthat.kinsfolk;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.calbetor.smarthat.kinsfolk.ui.SplashActivity;
import com.calbetor.smarthat.kinsfolk.widget.PolicyPrivacyConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherStartsAndShowsConsentDialog() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // get(0) assumes at least one match; an empty list fails with an exception rather than an
        // assertion message.
        assertEquals(SplashActivity.class.getName(), launchers.get(0).activityInfo.name);

        // setup() runs create, start and resume, so a dialog shown in any of those steps is
        // already recorded by ShadowDialog.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PolicyPrivacyConfirmDialog);
        assertTrue(dialog.isShowing());
    }

    /** Every resource the generated R shares with the committed com.calbetor.webrtc.R keeps that file's id. */
    @Test
    public void generatedIdsMatchTheWebrtcR() throws Exception {
        int shared = 0;
        for (Class<?> type : com.calbetor.webrtc.R.class.getDeclaredClasses()) {
            Class<?> generated;
            try {
                // Nested R classes are named like R$layout, so the webrtc type's simple name picks
                // the matching app type; a type the app lacks is skipped.
                generated = Class.forName(R.class.getName() + "$" + type.getSimpleName());
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Field field : type.getFields()) {
                // Fields that are not plain ints, such as styleable arrays, are skipped because
                // getInt could not read them.
                if (field.getType() != int.class) {
                    continue;
                }
                try {
                    Field same = generated.getField(field.getName());
                    // The message names the resource, e.g. "layout.ac_webrtc_video", so a mismatch
                    // shows which id differs.
                    assertEquals(type.getSimpleName() + "." + field.getName(), field.getInt(null), same.getInt(null));
                    shared++;
                } catch (NoSuchFieldException e) {
                    // a resource of the webrtc module that this app does not ship
                }
            }
        }
        // Guards against a run where the lookups matched almost nothing: at least 35 shared ids
        // must have been compared.
        if (shared < 35) {
            fail("only " + shared + " webrtc resources found");
        }
        // Resolving the webrtc id through the app's own Resources proves the id names a real entry
        // there.
        assertEquals("ac_webrtc_video", RuntimeEnvironment.getApplication().getResources()
                .getResourceEntryName(com.calbetor.webrtc.R.layout.ac_webrtc_video));
    }
}
