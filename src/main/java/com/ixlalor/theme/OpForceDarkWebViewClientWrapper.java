/*
 * Wraps an existing WebViewClient and passes each overridden callback straight to it, returning
 * its result unchanged where the method has one. onPageFinished is the only callback that does
 * more: after the wrapped client has handled it, the wrapper asks OpForceDarkWebViewManager to
 * inject its script into the finished page. As a result, page loading and navigation behave as
 * they did before the wrapper was installed.
 */
package com.ixlalor.theme;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 功能：包装原有的 WebViewClient，页面加载完成后注入黑暗主题 JS
 */
public class OpForceDarkWebViewClientWrapper extends WebViewClient {

    private static final String TAG = "OPFD_WV";
    /**
     * Set once in the constructor and dereferenced in every callback without a null check, so the
     * wrapper must be built with a non-null client.
     */
    private WebViewClient mBaseClient;

    /**
     * The client passed in keeps receiving all the callbacks listed below, through this wrapper.
     */
    public OpForceDarkWebViewClientWrapper(WebViewClient baseClient) {
        mBaseClient = baseClient;
    }
    @Override
    @Deprecated
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning the base client's answer unchanged keeps URL overriding decisions exactly as
        // the wrapped client made them.
        return mBaseClient.shouldOverrideUrlLoading(view,url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return mBaseClient.shouldOverrideUrlLoading(view,request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mBaseClient.onPageStarted(view,url,favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Logged at dev_d level, so this line appears only while the dev log switch is on.
        OpForceDarkUtils.getInstance().gbtLog(OpForceDarkUtils.LVL.dev_d, TAG, "onPageFinished  url = " + url);
        // The wrapped client finishes its own handling first, so any changes it makes to the page
        // are in place before the script is injected.
        mBaseClient.onPageFinished(view, url);
        // Runs after every page finish that reaches this wrapper, including reloads, so injectJS
        // can be called several times on the same WebView.
        OpForceDarkWebViewManager.getInstance().injectJS(view);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        mBaseClient.onLoadResource(view,url);
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        mBaseClient.onPageCommitVisible(view,url);
    }

    @Override
    @Deprecated
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return mBaseClient.shouldInterceptRequest(view,url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Whatever response the base client returns, including null, decides whether the WebView
        // loads the resource itself.
        return mBaseClient.shouldInterceptRequest(view,request);
    }

    @Override
    @Deprecated
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        mBaseClient.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    @Override
    @Deprecated
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        mBaseClient.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        mBaseClient.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        mBaseClient.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        mBaseClient.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        mBaseClient.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The handler goes through untouched, so proceeding or cancelling on SSL errors stays
        // entirely up to the wrapped client.
        mBaseClient.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        mBaseClient.onReceivedClientCertRequest(view, request);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        mBaseClient.onReceivedHttpAuthRequest( view,  handler,  host,  realm);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return mBaseClient.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        mBaseClient.onUnhandledKeyEvent(view,event);
    }

    @Override
    public void onUnhandledInputEvent(WebView view, InputEvent event) {
        mBaseClient.onUnhandledInputEvent(view, event);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        mBaseClient.onScaleChanged(view,  oldScale, newScale);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        mBaseClient.onReceivedLoginRequest( view,  realm, account, args);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // The base client's boolean is returned as is, so the wrapped client alone decides whether
        // a render-process loss has been handled.
        return mBaseClient.onRenderProcessGone( view, detail);
    }

    @Override
    public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
        mBaseClient.onSafeBrowsingHit( view, request, threatType, callback);
    }
}
