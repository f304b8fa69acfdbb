/*
 * WebView client that forwards page start, page finish and every in-page navigation to an
 * AudioListener host. Navigation is always consumed here. The listener's default shouldOverrideUrl
 * uses isBridgeUrl to split URLs into web addresses, which are reloaded in the same view, and
 * bridge calls, which by default end up in the host's onPageStarted, where the host dispatches
 * them by host name.
 */
package com.valteza.teacher.common;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * H5页面的WebViewClient: 页面加载的开始/结束和页面发来的调用都交给宿主(AudioListener)处理.
 * 页面调用是非网页协议的地址,其host为方法名,参数在query中(如 app://onCorrect?index=1).
 */
public class H5WebViewClient extends WebViewClient {
    private AudioListener listener;

    public H5WebViewClient(AudioListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        listener.shouldOverrideUrl(view, url);
        // Returning true stops the WebView from loading the URL itself, so a web page opens only
        // when the listener calls loadUrl.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        listener.onPageStarted(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        listener.onPageFinished(view, url);
    }

    static boolean isBridgeUrl(String url) {
        String lower = url.toLowerCase();
        return !(lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file://")
                || lower.startsWith("about:") || lower.startsWith("javascript:"));
    }

    /**
     * 宿主页面实现需要的回调
     */
    public interface AudioListener {
        default void onPageStarted(WebView view, String url) {
        }

        default void onPageFinished(WebView view, String url) {
        }

        /**
         * 页面内跳转的地址: 默认页面调用交给handleBridgeUrl,网页在本页面打开
         */
        default void shouldOverrideUrl(WebView view, String url) {
            if (isBridgeUrl(url)) {
                handleBridgeUrl(view, url);
            } else {
                view.loadUrl(url);
            }
        }

        /**
         * 页面调用: 默认按页面开始加载交给onPageStarted,由宿主按host分发
         */
        default void handleBridgeUrl(WebView view, String url) {
            // A host that overrides only onPageStarted therefore receives both real page starts
            // and bridge calls, and has to tell them apart by URL.
            onPageStarted(view, url);
        }
    }
}
