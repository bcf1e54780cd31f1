/*
 * A modal consent dialog that shows a bundled policy page in a web view and reports the user's
 * accept or reject choice to listeners supplied by the caller. onCreate wires the two buttons,
 * then registers two link URLs that the web view intercepts. A tap on either link calls
 * requestContent, which fetches that document from the server and opens it in WebViewActivity,
 * either as a URL or as inline HTML. Outside touches do not cancel the dialog, and back presses
 * are kept from Dialog's own key handling.
 */
package com.calbetor.smarthat.kinsfolk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.blankj.utilcode.util.StringUtils;
import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.common.network.ZHHttpCallBack;
import com.calbetor.smarthat.kinsfolk.common.widgets.UIWebView;
import com.calbetor.smarthat.kinsfolk.common.widgets.WebViewClientInterceptor;
import com.calbetor.smarthat.kinsfolk.model.api.HttpUtil;
import com.calbetor.smarthat.kinsfolk.model.bean.ContentBean;
import com.calbetor.smarthat.kinsfolk.model.bean.base.BaseRespBean;
import com.calbetor.smarthat.kinsfolk.model.constant.ConstantUrl;
import com.calbetor.smarthat.kinsfolk.ui.auth.WebViewActivity;

public class PolicyPrivacyConfirmDialog extends Dialog {

    private DialogInterface.OnClickListener noClickListener;
    private DialogInterface.OnClickListener yesClickListener;
    private UIWebView webview;
    private Activity mActivity;
    /**
     * Stored and returned by its accessors; nothing else in this class reads it.
     */
    private String callId;

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    /**
     * Constructor
     */
    public PolicyPrivacyConfirmDialog(Activity activity) {
        // The activity is kept because it is the context passed to WebViewActivity when a policy
        // link opens a page.
        super(activity, R.style.PolicyPrivacyDialog);
        mActivity = activity;
    }

    /**
     * @param listener The
     *                 {@link DialogInterface.OnClickListener} to use.
     */
    public void setNoClickListener(DialogInterface.OnClickListener listener) {
        // Set the click listener
        noClickListener = listener;
    }

    /**
     * @param listener The
     *                 {@link DialogInterface.OnClickListener} to use.
     */
    public void setYesClickListener(DialogInterface.OnClickListener listener) {
        // Listeners may stay null; the button handlers check for null and still dismiss the
        // dialog.
        yesClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the dialog window appear over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_policy_agree);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.tv_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noClickListener != null) {
                    // The reject choice passes R.id.btn_end_call as the "which" argument, so one
                    // listener shared by both setters can tell the outcomes apart by id.
                    noClickListener.onClick(PolicyPrivacyConfirmDialog.this,R.id.btn_end_call);
                }
                // Dismissal runs whether or not a listener was set, so the button always closes
                // the dialog.
                PolicyPrivacyConfirmDialog.this.dismiss();
            }
        });

        findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesClickListener != null) {
                    // The accept choice passes R.id.btn_accept_call as its "which" id.
                    yesClickListener.onClick(PolicyPrivacyConfirmDialog.this,R.id.btn_accept_call);
                }
                PolicyPrivacyConfirmDialog.this.dismiss();
            }
        });
        
        webview = (UIWebView) findViewById(R.id.wv_content);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        // Registering these URLs routes taps on them to the handler set below instead of plain
        // navigation.
        webview.addInterceptUrls("https://user-policy.example/");
        webview.addInterceptUrls("https://privacy-policy.example/");
       
        webview.setUrlInterceptHandler(new WebViewClientInterceptor() {
            @Override
            public void handleIntercept(String url) {
                Log.d("tester","url is:" + url);
                // The match is exact, so the user-policy link requests content type 1 and the
                // privacy-policy link type 6; a URL with any extra query or fragment matches
                // neither branch and requests nothing.
                if (url.equals("https://user-policy.example/")) {
                    requestContent(1);
                } else if (url.equals("https://privacy-policy.example/")) {
                    requestContent(6);
                }
            }
        });
        // The bundled page loads only after the interceptor is installed, so its links are caught
        // from the first tap.
        webview.loadUrl("file:///android_asset/policyprivacy.html");
    }

    /**
     * onStart
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * onStop
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * show 
     */
    @Override
    public void show() {
        super.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns false without reaching Dialog's handling, so it does not close the dialog;
        // every other key goes through the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return false;
        return super.onKeyDown(keyCode, event);
    }

    private void requestContent(int contentType) {
        // For example, contentType 6 builds REQUEST_CONTENT followed by "?type=6".
        String url = String.format("%s?type=%d", ConstantUrl.REQUEST_CONTENT, contentType);
        Log.d("tester20","请求内容链接是:" + url);
        HttpUtil.getRaw(getContext(), null, url, new ZHHttpCallBack<BaseRespBean<ContentBean>>() {
            @Override
            public void onSuccess(int statusCode, String rawBody, BaseRespBean<ContentBean> response) {
                // Only a response that reports success and carries data opens anything.
                if (response.isSuccess() && response.hasData()) {
                    ContentBean bean = response.getData();
                    String link = bean.getLink();
                    Log.d("tester20","请求内容链接是 222:" + link);
                    String htmlShow = bean.getContent();
                    Log.d("tester20","请求内容链接是 333:" + htmlShow);
                    // A non-empty link takes priority over HTML content. When both are empty,
                    // nothing opens. The page title is chosen through getTitle with the same
                    // contentType.
                    if (StringUtils.isEmpty(link) && StringUtils.isEmpty(htmlShow)) {

                    } else if (StringUtils.isEmpty(link)) {
                        WebViewActivity.showHtml(mActivity, htmlShow, bean.getTitle(contentType));
                    } else {
                        WebViewActivity.showUrl(mActivity, link, bean.getTitle(contentType));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String message, BaseRespBean<ContentBean> errorResult) {

            }
        });
    }
}
