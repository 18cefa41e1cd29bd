// Stand-in for the e-commerce trade and sign-in SDK (not the SDK): shows a page. It answers no trade by itself: only a test's
// own call to completeTrade hands a result to the callback of a page that was shown.
package com.alibaba.baichuan.android.trade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class AlibcTrade {
    public static final int NO_PAGE = 1002;
    private static final Map<String, AlibcTradeCallback> shown = new HashMap<>();

    /** Shows the page in the given WebView. */
    public static void show(Context context, WebView webView, WebViewClient client, WebChromeClient chromeClient,
                            AlibcBasePage page, AlibcShowParams showParams, AlibcTaokeParams taokeParams,
                            Map<String, String> trackParams, AlibcTradeCallback callback) {
        String url = url(page, taokeParams, trackParams, callback);
        if (url != null) {
            webView.setWebViewClient(client);
            if (chromeClient != null) {
                webView.setWebChromeClient(chromeClient);
            }
            webView.loadUrl(url);
        }
    }

    /** Shows the page full-screen, in a browsing activity started from the context. */
    public static void show(Context context, AlibcBasePage page, AlibcShowParams showParams,
                            AlibcTaokeParams taokeParams, Map<String, String> trackParams, AlibcTradeCallback callback) {
        String url = url(page, taokeParams, trackParams, callback);
        if (url != null) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /** A trade on the page shown at url ended: only tests call this. */
    public static void completeTrade(String url, TradeResult result) {
        shown.get(url).onTradeSuccess(result);
    }

    private static String url(AlibcBasePage page, AlibcTaokeParams taoke, Map<String, String> track,
                              AlibcTradeCallback callback) {
        if (!AlibcTradeSDK.isStarted()) {
            callback.onFailure(AlibcTradeSDK.NOT_STARTED, AlibcTradeSDK.NOT_STARTED_MESSAGE);
            return null;
        }
        if (page == null) {
            callback.onFailure(NO_PAGE, "no page to show");
            return null;
        }
        Uri.Builder url = Uri.parse(page.url).buildUpon();
        if (taoke == null) {
            taoke = AlibcTradeSDK.taokeParams;
        }
        if (taoke != null) {
            add(url, "pid", taoke.pid);
            add(url, "unionId", taoke.unionId);
            add(url, "subPid", taoke.subPid);
        }
        if (track != null) {
            for (Map.Entry<String, String> entry : new TreeMap<>(track).entrySet()) {
                add(url, entry.getKey(), entry.getValue());
            }
        } else {
            add(url, "isv_code", AlibcTradeSDK.isvCode);
        }
        String shownUrl = url.build().toString();
        shown.put(shownUrl, callback);
        return shownUrl;
    }

    private static void add(Uri.Builder url, String key, String value) {
        if (value != null) {
            url.appendQueryParameter(key, value);
        }
    }
}
