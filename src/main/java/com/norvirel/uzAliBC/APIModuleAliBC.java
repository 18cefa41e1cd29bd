/*
 * Bridges a hybrid web app's JavaScript calls to the Alibaba Baichuan trade SDK: it initializes
 * the SDK, handles Taobao login and logout, and opens item, cart, order, shop and add-to-cart
 * pages. Each jsmethod_ reads its arguments from the UZModuleContext and answers through it,
 * mostly with status, code and message built by okBack or retBack. jsmethod_showItem places a
 * reused WebView in the app window and drives it through the shared WebViewClient, which reports
 * page events to listeners stored by jsmethod_addEventListener. The backDetails listener also
 * injects a script after chosen page loads, and the page reports back through the WebContent
 * bridge. Listener contexts are mirrored into a static holder and cleared together by
 * removeEventListener, closeItemPage and onClean.
 */
package com.norvirel.uzAliBC;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ali.auth.third.core.broadcast.LoginAction;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.callback.LogoutCallback;
import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.ResultType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcAddCartPage;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.android.trade.page.AlibcShopPage;
import com.uzmap.pkg.openapi.ExternalActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class APIModuleAliBC extends UZModule {
    public String isvcode;
    /**
     * Static, so every instance of this module writes to the same holder. The share, detail and
     * half-page intents below carry no extras, so the caller's context reaches those screens only
     * by being stored here before the activity starts.
     */
    public static AliBCApplication aliBCApplication = new AliBCApplication();

    public APIModuleAliBC(UZWebView webView) {
        super(webView);
    }

    /**
     * 初始化阿里百川SDK
     * @param uzModuleContext
     */
    public void jsmethod_initALSDK(final UZModuleContext uzModuleContext) {
        // The reply is sent with deleteJs true, so the JS callback is removed after this single
        // answer. The login receiver is registered only on success, before the reply, so login
        // broadcasts are caught from the first login onward.
        AlibcTradeSDK.asyncInit(mContext, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                addTBLoginState();
                okBack(true, 1, "淘宝初始化成功", uzModuleContext,true);
            }

            @Override
            public void onFailure(int code, String msg) {
                okBack(false, code, "淘宝初始化失败:" + msg, uzModuleContext,true);
            }
        });
    }

    /**
     * 设置淘客参数
     * @param uzModuleContext
     */
    public void jsmethod_setTaokeParams(final UZModuleContext uzModuleContext) {
        // getTaokeParam returns null when no pid is given, and then the SDK-wide taoke settings
        // are left as they were.
        AlibcTaokeParams taokeParams = getTaokeParam(uzModuleContext);
        if (taokeParams != null) {
            AlibcTradeSDK.setTaokeParams(taokeParams);
        }
        // interrupt ends the call without sending any result to the JS side.
        uzModuleContext.interrupt();
    }

    private boolean hasRegist = false;
    /**
     * Turns the SDK's login broadcasts into a TBLoginEvent sent to the page. Only
     * NOTIFY_LOGIN_SUCCESS produces an event; every other LoginAction is received and ignored.
     */
    private BroadcastReceiver tbLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter holds only LoginAction names, so each action that reaches this receiver
            // maps to a constant.
            LoginAction loginAction = LoginAction.valueOf(action);
            switch (loginAction) {
                case NOTIFY_LOGIN_SUCCESS:
                    Session session = AlibcLogin.getInstance().getSession();
                    JSONObject o = new JSONObject();
                    try {
                        // With no openId the event still goes out, but as an empty object, so the
                        // page can tell a login with no user data from one with data.
                        if (!TextUtils.isEmpty(session.openId)) {
                            o.put("buyerId", "" + session.openId);
                            o.put("nick", "" + session.nick);
                            o.put("avatarUrl", "" + session.avatarUrl);
                        }
                        APIModuleAliBC.this.sendEventToHtml5("TBLoginEvent", o);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private void addTBLoginState() {
        // Every LoginAction name is added, and priority 1000 puts this receiver ahead of
        // lower-priority receivers for ordered broadcasts of these actions.
        IntentFilter mfilter = null;
        try {
            mfilter = new IntentFilter();
            for (LoginAction action : LoginAction.values()) {
                mfilter.addAction(action.name());
            }
            mfilter.setPriority(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mContext.registerReceiver(tbLoginReceiver, mfilter);
        // hasRegist is never cleared. A second unregister call throws IllegalArgumentException,
        // which the empty catches in jsmethod_unregisterTbBrodcast and onClean absorb.
        hasRegist = true;
    }

    public void jsmethod_destoryAli(UZModuleContext uzModuleContext) {
        // Tears down the SDK for the whole app, not just this module, and sends no result back.
        AlibcTradeSDK.destory();
        uzModuleContext.interrupt();
    }

    /**
     * hasRegist guards the first unregister; the catch keeps a repeated call from throwing into
     * the JS bridge.
     */
    public void jsmethod_unregisterTbBrodcast(UZModuleContext uzModuleContext) {
        try {
            if (hasRegist) {
                mContext.unregisterReceiver(tbLoginReceiver);
            }
        } catch (Exception e) {

        }
        uzModuleContext.interrupt();
    }

    public void jsmethod_setMultiDex(UZModuleContext uzModuleContext) {
        // Installs the multidex class loader for the app context; the call gets no result back.
        MultiDex.install(mContext);
        uzModuleContext.interrupt();
    }

    /**
     * 登录认证
     * @param uzModuleContext
     */
    public void jsmethod_showLogin(final UZModuleContext uzModuleContext) {
        AlibcLogin.getInstance().showLogin(getContext(), new AlibcLoginCallback() {
            @Override
            public void onFailure(int code, String msg) {
                okBack(false, code, msg, uzModuleContext, true);
            }

            @Override
            public void onSuccess() {
                // The reply uses code 2 and the fixed message also used by jsmethod_getUserInfor,
                // so JS can treat both answers alike. openId is sent twice, under Id and userId.
                Session session = AlibcLogin.getInstance().getSession();
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", true);
                    ret.put("code", 2);
                    ret.put("message", "获取用户信息");
                    JSONObject data = new JSONObject();
                    data.put("userNick", session.nick);
                    data.put("avatarUrl", session.avatarUrl);
                    data.put("Id", session.openId);
                    data.put("userId", session.openId);
                    data.put("isLogin", AlibcLogin.getInstance().isLogin());
                    ret.put("data", data);
                    // deleteJs true drops the JS callback after the answer, so one showLogin call
                    // gets exactly one result, success or failure.
                    uzModuleContext.success(ret, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 退出登录
     * @param uzModuleContext
     */
    public void jsmethod_logout(final UZModuleContext uzModuleContext) {
        AlibcLogin.getInstance().logout(mContext, new LogoutCallback() {
            @Override
            public void onSuccess() {
                okBack(true, 2, "登出成功", uzModuleContext, true);
            }

            @Override
            public void onFailure(int code, String msg) {
                okBack(false, code, msg, uzModuleContext, true);
            }
        });
    }

    /**
     * 获取用户信息
     * @param uzModuleContext
     */
    public void jsmethod_getUserInfor(UZModuleContext uzModuleContext) {
        // Answers at once from the SDK's cached session, with no network call. Both outcomes use
        // code 2, so callers must read status to tell them apart; only this reply carries openSid,
        // under authCode.
        Session session = AlibcLogin.getInstance().getSession();
        JSONObject ret = new JSONObject();
        try {
            if (session == null) {
                ret.put("status", false);
                ret.put("code", 2);
                ret.put("message", "获取淘宝信息失败");
                uzModuleContext.success(ret, false);
            } else {
                ret.put("status", true);
                ret.put("code", 2);
                ret.put("message", "获取用户信息");
                JSONObject data = new JSONObject();
                data.put("authCode", session.openSid);
                data.put("userId", session.openId);
                data.put("isLogin", AlibcLogin.getInstance().isLogin());
                data.put("userNick", session.nick);
                data.put("avatarUrl", session.avatarUrl);
                data.put("Id", session.openId);
                ret.put("data", data);
                uzModuleContext.success(ret, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared state for the embedded trade page. webView is created once by jsmethod_showItem and
     * reused. The three load contexts and backDetailsContext are the JS listeners. cartHomeUrl and
     * isFirst record the first page that finishes loading. justHome, backAll and loadType decide
     * where and how the backDetails script is injected.
     */
    private WebView webView = null;
    private UZModuleContext startContext = null;
    private UZModuleContext finishContext = null;
    private UZModuleContext loadingContext = null;
    private UZModuleContext backDetailsContext = null;
    private String cartHomeUrl = "";
    private boolean isFirst = true;
    private boolean justHome = true;
    private boolean backAll = false;
    private String loadType = "url";
    /**
     * Built without a Looper argument, so messages run on the thread that built the module.
     * Message 0 opens ExternalActivity after a trade when reload was asked for; message 1 re-runs
     * the stored script on the shared WebView.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Intent intent = new Intent();
                intent.setClass(mContext, ExternalActivity.class);
                startActivity(intent);
            } else if (msg.what == 1) {
                // Both checks are needed: the WebView exists only after jsmethod_showItem, and
                // javaScript is emptied when the listener is removed or after a once-only reply.
                if (webView != null && !TextUtils.isEmpty(javaScript)) {
                    delayWeb(webView, javaScript);
                }
            }
        }
    };

    /**
     * Runs the script after delayEvaluating milliseconds on the view's own queue. For example,
     * delayEvaluating 1.5 from JS becomes 1500.0 and is cast to a 1500 ms delay.
     */
    private void delayWeb(final WebView view, final String js) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With loadType withBaseURL the string is loaded as HTML text with a null base
                // URL; any other loadType hands it to loadUrl unchanged.
                if (TextUtils.equals("withBaseURL", loadType)) {
                    view.loadDataWithBaseURL(null, js,"text/html", "utf-8", null);
                } else {
                    view.loadUrl("" + js);
                }
            }
        }, (long) delayEvaluating);
    }

    /**
     * Posting this runnable sends message 1 to the handler, so the script is re-run from the
     * handler's thread.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * One client serves every page the SDK shows in the shared WebView. Each callback reports
     * title and URL to its listener with deleteJs false, so a single addEventListener call keeps
     * receiving events for every page.
     */
    private WebViewClient client = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (startContext != null) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", true);
                    ret.put("title", view.getTitle());
                    ret.put("url", url);
                    startContext.success(ret, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The first page this client finishes becomes the home URL, and isFirst is not set
            // back to true here, so later pages are compared to that first URL for the rest of the
            // module's life.
            if (isFirst) {
                cartHomeUrl = url;
                isFirst = false;
            }
            // Injection rule: backAll injects on every finished page. Otherwise justHome (default
            // true) injects only when the URL equals the home URL, and justHome false injects only
            // on other URLs. For example, with home A and justHome true, A gets the script and B
            // does not.
            if (backDetailsContext != null && !TextUtils.isEmpty(javaScript)) {
                if (backAll) {
                    delayWeb(view, javaScript);
                } else {
                    if (justHome) {
                        if (TextUtils.equals(url, cartHomeUrl)) {
                            delayWeb(view, javaScript);
                        }
                    } else {
                        if (!TextUtils.equals(url, cartHomeUrl)) {
                            delayWeb(view, javaScript);
                        }
                    }
                }
            }
            // The title is read after any injection is queued. Because delayWeb posts its work,
            // the script has not run yet when this event is sent.
            if (finishContext != null) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", true);
                    ret.put("title", view.getTitle());
                    ret.put("url", url);
                    finishContext.success(ret, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (loadingContext != null) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", true);
                    ret.put("title", view.getTitle());
                    ret.put("url", url);
                    loadingContext.success(ret, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reporting only; the default result leaves URL handling to the WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    /**
     * JS监听事件
     * @param uzModuleContext
     */
    public void jsmethod_addEventListener(UZModuleContext uzModuleContext) {
        // Only backDetails answers right away, with added true. The three load events answer
        // later, once per page event, through the stored context.
        String name = uzModuleContext.optString("name");
        if (TextUtils.equals("startLoad", name)) {
            startContext = uzModuleContext;
            aliBCApplication.setStartContext(startContext);
        } else if (TextUtils.equals("finishLoad", name)) {
            finishContext = uzModuleContext;
            aliBCApplication.setFinishContext(finishContext);
        } else if (TextUtils.equals("loading", name)) {
            loadingContext = uzModuleContext;
            aliBCApplication.setLoadingContext(loadingContext);
        } else if (TextUtils.equals("backDetails", name)) {
            backDetailsContext = uzModuleContext;
            // All backDetails settings are read here, so a new backDetails registration replaces
            // the script, the once flag, the placement rules, the delay and the load type
            // together.
            javaScript = backDetailsContext.optString("javaScript");
            // once becomes deleteJsFunction: when true, the first item report from the page drops
            // this callback and clears the script.
            deleteJsFunction = backDetailsContext.optBoolean("once");
            backAll = backDetailsContext.optBoolean("backAll");
            justHome = backDetailsContext.optBoolean("justHome", true);
            // Seconds from JS are stored as milliseconds; when the argument is missing the delay
            // is 0, and the script is posted with no delay.
            delayEvaluating = uzModuleContext.optDouble("delayEvaluating", 0.0) * 1000;
            loadType = uzModuleContext.optString("loadType", "url");
            aliBCApplication.setBackDetailsContext(uzModuleContext);
            JSONObject ret = new JSONObject();
            try {
                ret.put("status", true);
                ret.put("added", true);
                uzModuleContext.success(ret, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 移除JS监听事件
     * @param uzModuleContext
     */
    public void jsmethod_removeEventListener(UZModuleContext uzModuleContext) {
        // A name that matches none of the four events, including a missing name, clears every
        // listener and the stored script.
        String name = uzModuleContext.optString("name");
        if (TextUtils.equals("startLoad", name)) {
            startContext = null;
            aliBCApplication.setStartContext(null);
        } else if (TextUtils.equals("finishLoad", name)) {
            finishContext = null;
            aliBCApplication.setFinishContext(null);
        } else if (TextUtils.equals("loading", name)) {
            loadingContext = null;
            aliBCApplication.setLoadingContext(null);
        } else if (TextUtils.equals("backDetails", name)) {
            backDetailsContext = null;
            aliBCApplication.setBackDetailsContext(null);
        } else {
            loadingContext = null;
            backDetailsContext = null;
            finishContext = null;
            startContext = null;
            javaScript = "";
            aliBCApplication.setStartContext(null);
            aliBCApplication.setFinishContext(null);
            aliBCApplication.setLoadingContext(null);
            aliBCApplication.setBackDetailsContext(null);
        }
        uzModuleContext.interrupt();
    }

    /**
     * 返回上一页
     * @param uzModuleContext
     */
    public void jsmethod_goBack(UZModuleContext uzModuleContext) {
        // When the view goes back no result is sent; JS hears back only when there is no history
        // left, or no view yet.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            okBack(true, 2, "最后一个页面了", uzModuleContext, true);
        }
    }

    /**
     * 关闭浮层窗口
     * @param uzModuleContext
     */
    public void jsmethod_closeItemPage(final UZModuleContext uzModuleContext) {
        // removeAllLis is read under that exact key, and without it the listeners stay in place
        // after the page closes.
        boolean isRemove = uzModuleContext.optBoolean("removeAllLis");
        String message = uzModuleContext.optString("message");
        // The reply is sent only when an SDK page is open, so with nothing to close the JS
        // callback gets no answer.
        if (aliBCApplication.getNowAliContext() != null) {
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(aliBCApplication.getNowAliContext(), message, Toast.LENGTH_LONG).show();
            }
            aliBCApplication.getNowAliContext().finish();
            okBack(true, 2, "页面已关闭", uzModuleContext, true);
        }
        // Clears the listeners even when no page was open, on both the module and the static
        // holder, so neither keeps reporting to the old callbacks.
        if (isRemove) {
            loadingContext = null;
            backDetailsContext = null;
            finishContext = null;
            startContext = null;
            javaScript = "";
            aliBCApplication.setStartContext(null);
            aliBCApplication.setFinishContext(null);
            aliBCApplication.setLoadingContext(null);
            aliBCApplication.setBackDetailsContext(null);
        }
    }

    /**
     * 分享页
     * @param uzModuleContext
     */
    public void jsmethod_showSharePage(final UZModuleContext uzModuleContext) {
        // The context is stored first because the activity is started with a bare intent and reads
        // its input from the holder.
        aliBCApplication.setShareContext(uzModuleContext);
        Intent intent = new Intent(mContext, AlibcShareActivity.class);
        startActivity(intent);
    }

    /**
     * 商品详情页
     * @param uzModuleContext
     */
    public void jsmethod_showItemPage(final UZModuleContext uzModuleContext) {
        // Shares the detail slot with jsmethod_showHalfPage, so the later of the two calls
        // replaces the context the other stored.
        aliBCApplication.setDetailContext(uzModuleContext);
        Intent intent = new Intent(mContext, AliGoodsDetail.class);
        startActivity(intent);
    }

    /**
     * 商品半屏详情
      */
    public void jsmethod_showHalfPage(final UZModuleContext uzModuleContext) {
        aliBCApplication.setDetailContext(uzModuleContext);
        Intent intent = new Intent(mContext, AliHalfPage.class);
        startActivity(intent);
    }

    /**
     * 路由打开页面
     */
    public void jsmethod_showItem(final UZModuleContext uzModuleContext) {
        // rect gives the page's position and size in the app window; x and y become the left and
        // top margins below.
        JSONObject rect = uzModuleContext.optJSONObject("rect");
        // Without a rect the page fills the window.
        int x = rect == null ? 0 : rect.optInt("x");
        int y = rect == null ? 0 : rect.optInt("y");
        int w = rect == null ? RelativeLayout.LayoutParams.MATCH_PARENT : rect.optInt("w");
        int h = rect == null ? RelativeLayout.LayoutParams.MATCH_PARENT : rect.optInt("h");
        // reload true makes a successful trade post message 0, which opens ExternalActivity.
        final boolean reload = uzModuleContext.optBoolean("reload", false);
        boolean fixed = uzModuleContext.optBoolean("fixed", true);
        String fixedOn = uzModuleContext.optString("fixedOn");
        // The view and its content bridge are set up once; later calls reuse them, so JS state,
        // history and the home URL carry over between showItem calls.
        if (webView == null) {
            webView = new WebView(mContext);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new WebContent(), "content");

        }
        AlibcBasePage page = null;
        String name = uzModuleContext.optString("name");
        // An itemId starting with http is opened as a plain URL page; any other value is treated
        // as an item id. A name other than the four listed leaves page null, and it is passed to
        // the SDK as is.
        if (TextUtils.equals("item", name)) {
            String itemId = uzModuleContext.optString("itemId");
            if (itemId.startsWith("http")) {
                page = new AlibcPage(itemId);
            } else {
                page = new AlibcDetailPage(itemId);
            }
        } else if (TextUtils.equals("cart", name)) {
            page  = new AlibcMyCartsPage();
        } else if (TextUtils.equals("order", name)) {
            int status = uzModuleContext.optInt("orderType");
            boolean allOrder = uzModuleContext.optBoolean("isAllOrder", false);
            page  = new AlibcMyOrdersPage(status, allOrder);
        } else if (TextUtils.equals("addCart", name)) {
            String itemId = uzModuleContext.optString("itemId");
            page  = new AlibcAddCartPage(itemId);
        }
        AlibcShowParams showParams = new AlibcShowParams(OpenType.H5, false);
        AlibcTaokeParams taokeParams = getTaokeParam(uzModuleContext);
        Map<String, String> exParams = getTrackParams(uzModuleContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.leftMargin = x;
        params.topMargin = y;
        // The view is inserted on every call, after the layout params are built from rect, so each
        // call positions the shared view again.
        insertViewToCurWindow(webView, params, fixedOn, fixed);
        // Passing the shared view and client makes the SDK render inside this module's WebView, so
        // the load events and backDetails injection apply only to pages shown this way.
        AlibcTrade.show(mContext, webView, client, null, page, showParams, taokeParams, exParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(TradeResult tradeResult) {
                if (reload) {
                    handler.sendEmptyMessage(0);
                }
                // Trade answers keep the JS callback (deleteJs false), so several trade results
                // can reach the same call.
                switch (tradeResult.resultType) {
                    case TYPECART:
                        okBack(true, 2, "加购成功", uzModuleContext, false);
                        break;
                    case TYPEPAY:
                        List<String> list = tradeResult.payResult.paySuccessOrders;
                        // Paid order ids are joined with commas, for example ["101","102"] becomes
                        // "101,102" under orderid.
                        String orderid = TextUtils.join(",", list);
                        retBack(true, 2, "支付成功", orderid, uzModuleContext, false);
                        break;
                    default:
                        okBack(false, 2, "未知操作", uzModuleContext, false);
                        break;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                okBack(false, code, msg, uzModuleContext, false);
            }
        });
    }

    /**
     * 全屏路由打开页面
     */
    public void jsmethod_showItemFull(final UZModuleContext uzModuleContext) {
        // Same page choice as jsmethod_showItem, but the SDK is not given a view or client, so it
        // shows the page on its own. No rect, reload or page events apply here, and no backDetails
        // script is injected.
        AlibcBasePage page = null;
        String name = uzModuleContext.optString("name");
        if (TextUtils.equals("item", name)) {
            String itemId = uzModuleContext.optString("itemId");
            if (itemId.startsWith("http")) {
                page = new AlibcPage(itemId);
            } else {
                page = new AlibcDetailPage(itemId);
            }
        } else if (TextUtils.equals("cart", name)) {
            page  = new AlibcMyCartsPage();
        } else if (TextUtils.equals("order", name)) {
            int status = uzModuleContext.optInt("orderType");
            boolean allOrder = uzModuleContext.optBoolean("isAllOrder", false);
            page  = new AlibcMyOrdersPage(status, allOrder);
        } else if (TextUtils.equals("addCart", name)) {
            String itemId = uzModuleContext.optString("itemId");
            page  = new AlibcAddCartPage(itemId);
        }
        AlibcShowParams showParams = new AlibcShowParams(OpenType.H5, false);
        AlibcTaokeParams taokeParams = getTaokeParam(uzModuleContext);
        Map<String, String> exParams = getTrackParams(uzModuleContext);
        AlibcTrade.show(mContext, page, showParams, taokeParams, exParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(TradeResult aliTradeResult) {
                switch (aliTradeResult.resultType) {
                    case TYPECART:
                        okBack(true, 2, "加购成功", uzModuleContext, false);
                        break;
                    case TYPEPAY:
                        List<String> list = aliTradeResult.payResult.paySuccessOrders;
                        String orderid = TextUtils.join(",", list);
                        retBack(true, 2, "支付成功", orderid, uzModuleContext, false);
                        break;
                    default:
                        okBack(false, 2, "未知操作", uzModuleContext, false);
                        break;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                okBack(false, code, msg, uzModuleContext, false);
            }
        });
    }

    /**
     * 打开店铺
     * @param uzModuleContext
     */
    public void jsmethod_showShopPage(final UZModuleContext uzModuleContext) {
        String shopId = uzModuleContext.optString("shopId");
        // An empty shopId is passed straight to the SDK; no input check is done here.
        AlibcShopPage page = new AlibcShopPage(shopId);
        AlibcShowParams showParams = new AlibcShowParams(OpenType.H5, false);
        AlibcTaokeParams taokeParams = getTaokeParam(uzModuleContext);
        Map<String, String> exParams = getTrackParams(uzModuleContext);
        AlibcTrade.show(mContext, page, showParams, taokeParams, exParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(TradeResult aliTradeResult) {
                // Handles the same result types as the switch form in the other trade methods,
                // with the same codes and messages.
                if (aliTradeResult.resultType == ResultType.TYPEPAY) {
                    List<String> list = aliTradeResult.payResult.paySuccessOrders;
                    String orderid = TextUtils.join(",", list);
                    retBack(true, 2, "支付成功", orderid, uzModuleContext, false);
                } else if (aliTradeResult.resultType == ResultType.TYPECART) {
                    okBack(true, 2, "加购成功", uzModuleContext, false);
                } else {
                    okBack(false, 2, "未知操作", uzModuleContext, false);
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                okBack(false, code, msg, uzModuleContext, false);
            }
        });
    }

    /**
     * 添加淘宝客商品到淘宝购物车
     * @param uzModuleContext
     */
    public void jsmethod_addTaoKeItem2Cart(final UZModuleContext uzModuleContext) {
        String itemId = uzModuleContext.optString("itemId");
        // The same trade as jsmethod_showItem with name addCart, shown without the embedded
        // WebView.
        AlibcAddCartPage page = new AlibcAddCartPage(itemId);
        AlibcShowParams showParams = new AlibcShowParams(OpenType.H5, false);
        AlibcTaokeParams taokeParams = getTaokeParam(uzModuleContext);
        Map<String, String> exParams = getTrackParams(uzModuleContext);
        AlibcTrade.show(mContext, page, showParams, taokeParams, exParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(TradeResult aliTradeResult) {
                switch (aliTradeResult.resultType) {
                    case TYPECART:
                        okBack(true, 2, "加购成功", uzModuleContext, false);
                        break;
                    case TYPEPAY:
                        List<String> list = aliTradeResult.payResult.paySuccessOrders;
                        String orderid = TextUtils.join(",", list);
                        retBack(true, 2, "支付成功", orderid, uzModuleContext, false);
                        break;
                    default:
                        okBack(false, 2, "未知操作", uzModuleContext, false);
                        break;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                okBack(false, code, msg, uzModuleContext, false);
            }
        });
    }

    /**
     * Set only by the backDetails listener. deleteJsFunction comes from once, delayEvaluating is
     * in milliseconds, and javaScript is the text injected after page loads; an empty javaScript
     * turns injection off.
     */
    private boolean deleteJsFunction = false;
    private double delayEvaluating = 0;
    private String javaScript = "";

    /**
     * Exposed to page JavaScript as the object content, so injected scripts report chosen items by
     * calling backGoodsDetails.
     */
    class WebContent {
        @JavascriptInterface
        public void backGoodsDetails(String[] itemId, String[] title) {
            if (backDetailsContext != null) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", true);
                    // Item ids are joined with commas and titles with double underscores, for
                    // example titles ["a","b"] become "a__b". goodsTitle is left out when no
                    // titles are passed.
                    ret.put("itemId", TextUtils.join(",", itemId));
                    if (title != null) {
                        ret.put("goodsTitle", TextUtils.join("__", title));
                    }
                    // When once was set, this reply deletes the JS callback and the script is
                    // cleared, so later page loads inject nothing.
                    backDetailsContext.success(ret, deleteJsFunction);
                    if (deleteJsFunction) {
                        javaScript = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 成功时返回的错误码(错误信息)
     * @param ok true / false
     * @param code 错误码
     * @param oMsg 错误信息
     * @param context UZ返回上下文
     * @param deleteJs 是否删除js方法
     */
    static void okBack(boolean ok, int code, String oMsg, UZModuleContext context, boolean deleteJs) {
        // Shared reply format of status, code and message, sent as a success even when ok is
        // false. Callers pass deleteJs true for single-answer calls such as init and login, and
        // false for trade flows that may answer more than once.
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", ok);
            ret.put("code", code);
            ret.put("message", oMsg);
            context.success(ret, deleteJs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 成功时返回的错误码（orderid）
     * @param ok true / false
     * @param code 错误码
     * @param oMsg 错误信息
     * @param data 返回数据定义为orderid
     * @param context UZ返回上下文
     * @param deleteJs 是否删除js方法
     */
    static void retBack(boolean ok, int code, String oMsg, String data, UZModuleContext context, boolean deleteJs) {
        // Same as okBack plus an orderid field, used for paid results where data holds the
        // comma-joined order ids.
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", ok);
            ret.put("code", code);
            ret.put("message", oMsg);
            ret.put("orderid", data);
            context.success(ret, deleteJs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 错误时返回的错误码(错误信息)
     * @param ng 错误码
     * @param eMsg 错误信息
     * @param context UZ返回上下文
     */
    private void errBack(int ng, String eMsg, UZModuleContext context) {
        // Unlike the other helpers, this sends through context.error and always deletes the
        // callback.
        JSONObject err = new JSONObject();
        try {
            err.put("code", ng);
            err.put("message", eMsg);
            context.error(null, err, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Taoke参数配置（pid，unionId，subPid）
     */
    static AlibcTaokeParams getTaokeParam(UZModuleContext uzModuleContext) {

        // unionId and subPid default to null rather than empty strings when missing. difference
        // defaults to true, and when false only the pid is kept. An empty pid yields null and no
        // taoke params.
        AlibcTaokeParams taokeParams = null;
        String pid = uzModuleContext.optString("pid");
        String unionId = uzModuleContext.optString("unionId", null);
        String subPid = uzModuleContext.optString("subPid", null);
        boolean difference = uzModuleContext.optBoolean("difference", true);
        if (!TextUtils.isEmpty(pid)) {
            if (difference) {
                taokeParams = new AlibcTaokeParams(pid, unionId, subPid);
            } else {
                taokeParams = new AlibcTaokeParams(pid, null, null);
            }
        }
        return taokeParams;
    }

    /**
     * 打点参数设置
     */
    static Map<String, String> getTrackParams(UZModuleContext uzModuleContext) {
        // Returns null when isvcode is empty, and then the trade gets no tracking map.
        Map<String, String> exParams = null;

        String appIsvCode = uzModuleContext.optString("isvcode");
        String scm = uzModuleContext.optString("scm");
        String pvId = uzModuleContext.optString("pvId");
        String isvParam = uzModuleContext.optString("isvParam");
        if (!TextUtils.isEmpty(appIsvCode)) {
            // Side effect: sets the SDK-wide ISV code, so it also applies to later trades that
            // pass none.
            AlibcTradeSDK.setISVCode(appIsvCode);
            exParams = new HashMap<>();
            exParams.put("isv_code", appIsvCode);
            // Each of these keys first holds its own name as its value and is replaced only when
            // the caller passes a non-empty value; for example, with no scm given, scm maps to
            // "scm".
            exParams.put("scm", "scm");
            exParams.put("pvid", "pvid");
            exParams.put("isvParam", "isvParam");
            if (!TextUtils.isEmpty(scm)) {
                exParams.put("scm", scm);
            }
            if (!TextUtils.isEmpty(pvId)) {
                exParams.put("pvid", pvId);
            }
            if (!TextUtils.isEmpty(isvParam)) {
                exParams.put("isvParam", isvParam);
            }

        }
        return exParams;
    }

    public void toast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * 淘宝回调的事件
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards activity results to the login SDK's callback context, which the showLogin flow
        // depends on to finish.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onClean() {
        // The bridge is removed and the view detached from the window before it is destroyed.
        if (webView != null) {
            webView.removeJavascriptInterface("content");
            removeViewFromCurWindow(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        // Clears the listeners and script on both this module and the static holder, so no further
        // events are sent to callbacks of the cleaned page.
        loadingContext = null;
        backDetailsContext = null;
        finishContext = null;
        startContext = null;
        javaScript = "";
        aliBCApplication.setStartContext(null);
        aliBCApplication.setFinishContext(null);
        aliBCApplication.setLoadingContext(null);
        aliBCApplication.setBackDetailsContext(null);
        // The login receiver goes with the module, so no event reaches the cleaned page.
        try {
            if (hasRegist) {
                mContext.unregisterReceiver(tbLoginReceiver);
            }
        } catch (Exception e) {

        }
        super.onClean();
    }
}
