/*
 * Shows the item of a stored call through AlibcTrade.show in the activity's own WebView, which has
 * JavaScript enabled, and answers that call with the trade's outcome. On creation the page
 * registers itself as the shared nowAliContext; it deregisters on destroy. Its WebViewClient
 * forwards page starts, finishes and followed links to the listeners in the shared state. After
 * each finished page it may schedule the backDetails script, which answers through the "content"
 * interface. Subclasses change which call is read (call) or how the window is sized.
 */
package com.norvirel.uzAliBC;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.ResultType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The goods detail page that showItemPage opens: the item of its call in the page's own WebView.
 * Its page events reach the listeners that addEventListener keeps in aliBCApplication.
 */
public class AliGoodsDetail extends Activity {
    /**
     * Read once when the activity is constructed, so a later replacement of the shared instance
     * does not reach an already open page.
     */
    final AliBCApplication app = APIModuleAliBC.aliBCApplication;
    private WebView webView;
    /**
     * The first URL that finishes loading, used as the home page by the justHome rule.
     */
    private String homeUrl;
    /**
     * Becomes true once a listener with "once" has answered; after that this page injects nothing
     * more.
     */
    private boolean scriptDone = false;

    /** The call that this page shows and answers. */
    UZModuleContext call() {
        return app.detailContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the WebView exists, so front() finds this page as soon as it is
        // created.
        app.nowAliContext = this;
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Injected page script reaches backGoodsDetails through the name "content".
        webView.addJavascriptInterface(new Content(), "content");
        setContentView(webView);
        // The call must be stored before the page starts; it is held final here, so answers go to
        // this call even if another call replaces the stored one.
        final UZModuleContext call = call();
        String itemId = call.optString("itemId");
        // As in showItem, an itemId that starts with "http" is opened as a page URL.
        AlibcBasePage page = itemId.startsWith("http") ? new AlibcPage(itemId) : new AlibcDetailPage(itemId);
        AlibcTrade.show(this, webView, client, null, page, new AlibcShowParams(OpenType.H5, false),
                APIModuleAliBC.getTaokeParam(call), APIModuleAliBC.getTrackParams(call), new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(TradeResult tradeResult) {
                if (tradeResult.resultType == ResultType.TYPECART) {
                    APIModuleAliBC.okBack(true, 2, "加购成功", call, false);
                } else if (tradeResult.resultType == ResultType.TYPEPAY) {
                    // Paid order IDs are joined with commas, e.g. 11 and 12 give "11,12".
                    String orderid = TextUtils.join(",", tradeResult.payResult.paySuccessOrders);
                    APIModuleAliBC.retBack(true, 2, "支付成功", orderid, call, false);
                } else {
                    APIModuleAliBC.okBack(false, 2, "未知操作", call, false);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // The SDK's own code and message are passed through unchanged.
                APIModuleAliBC.okBack(false, code, msg, call, false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A newer page may already have registered itself in its onCreate, and that registration
        // must survive this page's destruction.
        if (app.nowAliContext == this) {
            app.nowAliContext = null;
        }
        webView.destroy();
        super.onDestroy();
    }

    /**
     * A field initializer, so the client already exists when onCreate passes it to show.
     */
    private final WebViewClient client = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageEvent(app.startContext, view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (homeUrl == null) {
                homeUrl = url;
            }
            // The module's rules: backAll injects into every page, else justHome picks the home
            // page alone or every page but it.
            UZModuleContext back = app.backDetailsContext;
            // Trace: on the first load the URL equals homeUrl, so justHome (default true) equals
            // true and the script is injected; on a later URL the comparison is false, so only
            // justHome false injects there.
            if (back != null && !scriptDone && !TextUtils.isEmpty(back.optString("javaScript"))
                    && (back.optBoolean("backAll") || back.optBoolean("justHome", true) == TextUtils.equals(url, homeUrl))) {
                inject(view, back);
            }
            pageEvent(app.finishContext, view, url);
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            pageEvent(app.loadingContext, view, url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    /**
     * The second argument of success is false, so the listener keeps answering.
     */
    private static void pageEvent(UZModuleContext listener, WebView view, String url) {
        if (listener != null) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("status", true);
                ret.put("title", view.getTitle());
                ret.put("url", url);
                listener.success(ret, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static void inject(final WebView view, UZModuleContext back) {
        final String js = back.optString("javaScript");
        // loadType defaults to "url"; only exactly "withBaseURL" loads the script as HTML data,
        // and any other value passes it to loadUrl.
        final boolean withBaseURL = TextUtils.equals("withBaseURL", back.optString("loadType", "url"));
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (withBaseURL) {
                    view.loadDataWithBaseURL(null, js, "text/html", "utf-8", null);
                } else {
                    view.loadUrl(js);
                }
            }
        }, (long) (back.optDouble("delayEvaluating", 0.0) * 1000));
    }

    class Content {
        @JavascriptInterface
        public void backGoodsDetails(String[] itemId, String[] title) {
            UZModuleContext back = app.backDetailsContext;
            if (back != null) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", true);
                    // IDs are joined with commas and titles with "__", e.g. ["1","2"] and
                    // ["A","B"] give "1,2" and "A__B"; a null title array leaves out goodsTitle.
                    ret.put("itemId", TextUtils.join(",", itemId));
                    if (title != null) {
                        ret.put("goodsTitle", TextUtils.join("__", title));
                    }
                    // With "once" the listener answers its last time and this page injects no more.
                    scriptDone = back.optBoolean("once");
                    back.success(ret, scriptDone);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
