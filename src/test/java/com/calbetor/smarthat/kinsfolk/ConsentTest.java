/*
 * Drives the splash screen's consent dialog under Robolectric. Agreeing stores consent and routes
 * to the login screen, and a later launch after sign-in skips the dialog and routes to the main
 * screen after a delay. Rejecting finishes the splash without storing consent or starting
 * anything. The dialog's embedded web page intercepts two policy links, and each opens
 * WebViewActivity with a title and fetched HTML. Each test builds its own SplashActivity and
 * reaches the dialog through ShadowDialog.getLatestDialog, so the dialog has to be shown during
 * setup().
 */
package com.calbetor.smarthat.kinsfolk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.calbetor.smarthat.kinsfolk.ui.SplashActivity;
import com.calbetor.smarthat.kinsfolk.ui.auth.NewLoginAc;
import com.calbetor.smarthat.kinsfolk.ui.auth.WebViewActivity;
import com.calbetor.smarthat.kinsfolk.ui.main.MainActivity;
import com.calbetor.smarthat.kinsfolk.utils.PolicyPrivacyAgreeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 consent and routing, J2 the consent page's links. */
public class ConsentTest extends AppTest {

    @Test
    public void agreeIsStoredAndRoutesToLoginThenLaterStartsSkipTheDialog() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The dialog is shown during setup(), so the latest dialog is the consent dialog; agreeing
        // has to persist consent before routing is checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        assertTrue(PolicyPrivacyAgreeUtils.hasAgreed(splash));
        waitForStart(splash, NewLoginAc.class);
        // The splash finishes itself once it has handed off to the login screen.
        assertTrue(splash.isFinishing());

        // Signing in makes the next launch route to MainActivity instead of the login screen.
        signIn("13800000001");
        // Clearing the recorded dialog lets the null check below see only dialogs from the second
        // launch.
        ShadowDialog.reset();
        Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        // The delayed route falls between 1900 and 2100 ms: at 1900 ms nothing has finished, and
        // after another 200 ms MainActivity has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(again.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void rejectClosesWithoutConsent() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_reject).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(PolicyPrivacyAgreeUtils.hasAgreed(splash));
        // A null next activity shows that rejecting starts no screen at all.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void policyLinksFetchTheirContentIntoTheWebPage() {
        // server() is called first so the backend is up before the links fetch their content.
        server();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.wv_content);

        // Returning true means the client consumes the link instead of loading it in the dialog;
        // the URL chooses which policy is fetched and which title is sent.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://user-policy.example/"));
        Intent policy = waitForStart(splash, WebViewActivity.class);
        assertEquals("用户条款", policy.getStringExtra("title"));
        assertTrue(policy.getStringExtra("html").contains("用户协议"));

        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://privacy-policy.example/"));
        Intent privacy = waitForStart(splash, WebViewActivity.class);
        assertEquals("隐私政策", privacy.getStringExtra("title"));
        assertTrue(privacy.getStringExtra("html").contains("隐私政策"));

        // Feeding the captured Intent back in checks that WebViewActivity renders its html extra
        // through loadDataWithBaseURL.
        WebViewActivity shown = Robolectric.buildActivity(WebViewActivity.class, privacy).setup().get();
        assertTrue(shadowOf((WebView) shown.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data.contains("隐私政策"));
    }
}
