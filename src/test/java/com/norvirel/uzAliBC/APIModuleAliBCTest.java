/*
 * Runs module calls through a HostExample and compares the exact out lines they produce, so
 * labels, JSON field order and the order of events are all checked. Each test opens a fresh host,
 * and afterwards the shared static state is replaced and the SDK ended, so that no listener, open
 * page or SDK session carries into the next test. trade completes a trade for the page shown at a
 * URL and collects the answers that settle then records.
 */
package com.norvirel.uzAliBC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.model.ResultType;
import com.alibaba.baichuan.android.trade.model.TradeResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The module's jobs, started as the engine starts them (through the example's engine part). */
@RunWith(RobolectricTestRunner.class)
public class APIModuleAliBCTest {
    /**
     * openId becomes userId and Id in the answers, nick becomes userNick, and openSid becomes
     * authCode.
     */
    static final String SIGN_IN = "@signin {\"openId\":\"u1\",\"nick\":\"Lin\",\"avatarUrl\":\"a.png\",\"openSid\":\"sid\"}";
    static final String CART = "showItem {\"name\":\"cart\",\"rect\":{\"x\":5,\"y\":6,\"w\":300,\"h\":400}}";
    /**
     * Prefix of lines that settle records for implicit intents, followed by the data URL.
     */
    static final String VIEW = "activity android.intent.action.VIEW ";
    HostExample host;

    @Before
    public void open() {
        host = new HostExample().open();
    }

    @After
    public void close() {
        // The static shared state outlives the test, so it is replaced here.
        APIModuleAliBC.aliBCApplication = new AliBCApplication();
        AlibcTradeSDK.destory();
    }

    /** What happened, with JSON's escaped slashes plain. */
    static String text(List<String> happened) {
        // org.json writes "/" as "\/", so URLs compare as plain text only after unescaping.
        return String.join("\n", happened).replace("\\/", "/");
    }

    /** A trade ends on the page shown at url: the answers it gives. */
    static List<String> trade(HostExample host, String url, ResultType type, String... orders) throws Exception {
        // The returned subList is a view over out and is meant to be read right away.
        int from = host.out.size();
        AlibcTrade.completeTrade(url, new TradeResult(type, List.of(orders)));
        host.settle();
        return host.out.subList(from, host.out.size());
    }

    @Test
    public void initALSDKAnswersOnceStarted() throws Exception {
        assertEquals(List.of("initALSDK success {\"status\":true,\"code\":1,\"message\":\"淘宝初始化成功\"}"), host.run("initALSDK"));
    }

    @Test
    public void taokeDefaultsServeOnlyPagesWithoutTheirOwn() throws Exception {
        // The second call's empty pid leaves the first defaults in force, so the bare cart page
        // gets p1, u1 and s1, the page with its own pid shows only pid p2, and the shop page after
        // the third call shows only p3.
        List<String> out = host.run("initALSDK", "setTaokeParams {\"pid\":\"p1\",\"unionId\":\"u1\",\"subPid\":\"s1\"}",
                "setTaokeParams {\"pid\":\"\",\"unionId\":\"u9\"}", "showItemFull {\"name\":\"cart\"}",
                "showItemFull {\"name\":\"cart\",\"pid\":\"p2\",\"unionId\":\"u2\",\"difference\":false}",
                "setTaokeParams {\"pid\":\"p3\",\"unionId\":\"u3\",\"difference\":false}", "showShopPage {\"shopId\":\"s\"}");
        assertEquals(List.of("initALSDK success {\"status\":true,\"code\":1,\"message\":\"淘宝初始化成功\"}",
                "setTaokeParams ended", "setTaokeParams ended",
                VIEW + "http://trade.invalid/cart?pid=p1&unionId=u1&subPid=s1",
                VIEW + "http://trade.invalid/cart?pid=p2",
                "setTaokeParams ended",
                VIEW + "http://trade.invalid/shop?shopId=s&pid=p3"), out);
    }

    @Test
    public void destoryAliEndsTheSdkUntilItStartsAgain() throws Exception {
        String notStarted = " success {\"status\":false,\"code\":1001,\"message\":\"the SDK is not started\"}";
        // Checked from destoryAli on: until initALSDK runs again, calls answer code 1001, except
        // getUserInfor, which gives its usual failure with code 2.
        List<String> out = host.run("initALSDK", "showLogin", SIGN_IN, "destoryAli", "showItemFull {\"name\":\"cart\"}",
                "showLogin", "getUserInfor", "logout", "initALSDK", "showItemFull {\"name\":\"cart\"}");
        assertEquals(List.of("destoryAli ended", "showItemFull:cart" + notStarted, "showLogin" + notStarted,
                "getUserInfor success {\"status\":false,\"code\":2,\"message\":\"获取淘宝信息失败\"}", "logout" + notStarted,
                "initALSDK success {\"status\":true,\"code\":1,\"message\":\"淘宝初始化成功\"}",
                VIEW + "http://trade.invalid/cart"), out.subList(out.indexOf("destoryAli ended"), out.size()));
    }

    @Test
    public void setMultiDexInstallsMultiDexOnTheContext() throws Exception {
        assertEquals(List.of("setMultiDex ended"), host.run("setMultiDex"));
        // MultiDex log lines show that the install actually ran.
        assertFalse(ShadowLog.getLogsForTag("MultiDex").isEmpty());
    }

    @Test
    public void showLoginAnswersTheAccountOrTheCancel() throws Exception {
        assertEquals(List.of("activity com.ali.auth.third.action.SIGN_IN",
                "showLogin success {\"status\":false,\"code\":1003,\"message\":\"sign-in cancelled\"}"),
                host.run("initALSDK", "showLogin", "@signin").subList(1, 3));
        assertEquals("showLogin success {\"status\":true,\"code\":2,\"message\":\"获取用户信息\",\"data\":{\"userNick\":\"Lin\","
                + "\"avatarUrl\":\"a.png\",\"Id\":\"u1\",\"userId\":\"u1\",\"isLogin\":true}}", host.run("showLogin", SIGN_IN).get(1));
    }

    @Test
    public void activityResultsGoToTheSdkWhichTakesOnlyItsOwn() throws Exception {
        host.run("initALSDK", "showLogin");
        int before = host.out.size();
        // A result under request code 7, not the one the sign-in screen was started with, must add
        // nothing, and the sign-in must stay pending for the real answer.
        host.module.onActivityResult(7, Activity.RESULT_CANCELED, null);
        host.settle();
        assertEquals(before, host.out.size());
        assertTrue(host.run(SIGN_IN).get(0).startsWith("showLogin success {\"status\":true"));
    }

    @Test
    public void logoutEndsTheSessionAndFailsWithNobodySignedIn() throws Exception {
        List<String> out = host.run("initALSDK", "showLogin", SIGN_IN, "logout", "getUserInfor", "logout");
        // Indices 0 to 3 are the init answer, the sign-in activity, the showLogin answer and the
        // sign-in event; a second logout finds nobody signed in and answers code 1004.
        assertEquals(List.of("logout success {\"status\":true,\"code\":2,\"message\":\"登出成功\"}",
                "getUserInfor success {\"status\":false,\"code\":2,\"message\":\"获取淘宝信息失败\"}",
                "logout success {\"status\":false,\"code\":1004,\"message\":\"nobody is signed in\"}"), out.subList(4, 7));
    }

    @Test
    public void getUserInforAnswersTheSession() throws Exception {
        assertEquals("getUserInfor success {\"status\":true,\"code\":2,\"message\":\"获取用户信息\",\"data\":{\"authCode\":\"sid\","
                + "\"userId\":\"u1\",\"isLogin\":true,\"userNick\":\"Lin\",\"avatarUrl\":\"a.png\",\"Id\":\"u1\"}}",
                host.run("initALSDK", "showLogin", SIGN_IN, "getUserInfor").get(4));
    }

    @Test
    public void signInEventReachesOnlyPagesRegisteredByInit() throws Exception {
        String event = "event TBLoginEvent {\"buyerId\":\"u1\",\"nick\":\"Lin\",\"avatarUrl\":\"a.png\"}";
        // The other host's page was never registered by initALSDK, so its sign-in event reaches
        // only this host's page; after the registration is removed (twice, which must be
        // harmless), nothing reaches this host at all.
        HostExample other = new HostExample().open();
        host.run("initALSDK");
        assertFalse(other.run("showLogin", SIGN_IN).contains(event));
        assertEquals(event, host.out.get(host.out.size() - 1));
        host.run("unregisterTbBrodcast", "unregisterTbBrodcast");
        int before = host.out.size();
        other.run("logout", "showLogin", SIGN_IN);
        assertEquals(before, host.out.size());
    }

    @Test
    public void showItemPutsThePageInTheWindowAndAnswersItsTrades() throws Exception {
        List<String> out = host.run("initALSDK", "showItem {\"name\":\"item\",\"itemId\":\"7\",\"reload\":true,\"pid\":\"p\","
                + "\"isvcode\":\"i\",\"pvId\":\"v\",\"rect\":{\"x\":5,\"y\":6,\"w\":300,\"h\":400}}");
        // The page URL carries pid, isvcode and pvId under the query names shown here.
        String url = "http://trade.invalid/item?itemId=7&pid=p&isvParam=isvParam&isv_code=i&pvid=v&scm=scm";
        assertEquals(List.of("window + WebView x=5 y=6 w=300 h=400", "ExternalActivity's WebView loads " + url), out.subList(1, 3));
        // A paid trade answers with the joined order IDs, and then an ExternalActivity start is
        // recorded.
        assertEquals(List.of("showItem:item success {\"status\":true,\"code\":2,\"message\":\"支付成功\",\"orderid\":\"11,12\"}",
                "activity com.uzmap.pkg.openapi.ExternalActivity"), trade(host, url, ResultType.TYPEPAY, "11", "12"));
        // Without a rect the WebView fills the window at 0, 0.
        assertEquals("window + WebView x=0 y=0 w=-1 h=-1", host.run("showItem {\"name\":\"cart\"}").get(1));
    }

    @Test
    public void showItemTradeAnswers() throws Exception {
        // An empty rect with this name gets code 1002 and no page.
        assertTrue(host.run("initALSDK", CART, "showItem {\"name\":\"coupon\",\"rect\":{}}").contains(
                "showItem:coupon success {\"status\":false,\"code\":1002,\"message\":\"no page to show\"}"));
        assertEquals(List.of("showItem:cart success {\"status\":true,\"code\":2,\"message\":\"加购成功\"}"),
                trade(host, "http://trade.invalid/cart", ResultType.TYPECART));
        assertEquals(List.of("showItem:cart success {\"status\":false,\"code\":2,\"message\":\"未知操作\"}"),
                trade(host, "http://trade.invalid/cart", ResultType.TYPEUNKNOWN));
    }

    @Test
    public void listenersGetPageStartsFinishesAndLinksUntilRemoved() throws Exception {
        host.run("initALSDK", CART, "addEventListener {\"name\":\"startLoad\"}", "addEventListener {\"name\":\"finishLoad\"}",
                "addEventListener {\"name\":\"loading\"}");
        // The loading event reports the followed link's URL but the current page's title.
        String page = "{\"status\":true,\"title\":\"http://trade.invalid/cart\",\"url\":\"http://trade.invalid/cart\"}";
        assertEquals("addEventListener:startLoad success " + page + "\naddEventListener:finishLoad success " + page
                + "\naddEventListener:loading success {\"status\":true,\"title\":\"http://trade.invalid/cart\",\"url\":\"http://x.invalid/\"}",
                text(host.run("@load", "@link http://x.invalid/")));
        assertEquals("addEventListener:finishLoad success " + page,
                text(host.run("removeEventListener {\"name\":\"startLoad\"}", "removeEventListener {\"name\":\"loading\"}",
                        "@load", "@link http://x.invalid/")).replaceAll(".*ended\n", ""));
        // removeEventListener without a name still answers, and the @load after it reports
        // nothing, so every remaining listener is gone.
        assertEquals(List.of("removeEventListener ended"), host.run("removeEventListener", "@load"));
    }

    /** Per @load of the home page, then of another: u (script loaded as a URL), d (as data) or - (none). */
    private String injected(String options) throws Exception {
        // A fresh host for each option set, so homeUrl and scriptDone from an earlier run cannot
        // carry over.
        HostExample page = new HostExample().open();
        assertTrue(page.run("initALSDK", CART, "addEventListener {\"name\":\"backDetails\",\"javaScript\":\"javascript:go()\""
                + options + "}").contains("addEventListener:backDetails success {\"status\":true,\"added\":true}"));
        String marks = "";
        for (String load : new String[] {"@load", "@load http://trade.invalid/next"}) {
            String out = String.join("\n", page.run(load));
            // "loads data ..." does not contain "loads javascript:go()", so the two checks cannot
            // both match.
            marks += out.contains("loads javascript:go()") ? "u" : out.contains("loads data javascript:go()") ? "d" : "-";
        }
        return marks;
    }

    @Test
    public void backDetailsInjectsItsScriptByItsRules() throws Exception {
        // Default justHome gives home only, justHome false only other pages, backAll both, and
        // withBaseURL loads data; even after a 1.5 s delay it lands within the same @load.
        assertEquals("u-", injected(""));
        assertEquals("-u", injected(",\"justHome\":false"));
        assertEquals("uu", injected(",\"justHome\":false,\"backAll\":true"));
        assertEquals("d-", injected(",\"loadType\":\"withBaseURL\",\"delayEvaluating\":1.5"));
    }

    @Test
    public void pageScriptAnswersBackDetailsAndOnceEndsTheScript() throws Exception {
        host.run("initALSDK", CART, "addEventListener {\"name\":\"backDetails\",\"javaScript\":\"javascript:go()\",\"once\":true}");
        // After the first answer with "once", neither the second load nor the second script call
        // produces anything more.
        List<String> out = host.run("@load", "@script {\"itemId\":[\"1\",\"2\"],\"title\":[\"A\",\"B\"]}", "@load http://trade.invalid/cart", "@script {\"itemId\":[\"3\"]}");
        assertEquals(List.of("ExternalActivity's WebView loads javascript:go()",
                "addEventListener:backDetails success {\"status\":true,\"itemId\":\"1,2\",\"goodsTitle\":\"A__B\"}"), out);
    }

    @Test
    public void goBackGoesBackOrAnswersOnTheFirstPage() throws Exception {
        // Two history entries, so the first goBack steps back without answering and the second, on
        // the first page, answers.
        host.run("initALSDK", CART, "@load", "@load http://trade.invalid/next");
        assertEquals(List.of(), host.run("goBack"));
        assertEquals(List.of("goBack success {\"status\":true,\"code\":2,\"message\":\"最后一个页面了\"}"), host.run("goBack"));
    }

    @Test
    public void showItemFullShowsPagesFullScreen() throws Exception {
        // An itemId starting with "http" is opened as it is, and orderType 2 adds isAllOrder=false
        // to the orders URL.
        List<String> out = host.run("initALSDK", "showItemFull {\"name\":\"item\",\"itemId\":\"http://shop.invalid/p\"}",
                "showItemFull {\"name\":\"order\",\"orderType\":2}", "showItemFull {\"name\":\"addCart\",\"itemId\":\"9\"}");
        assertEquals(List.of(VIEW + "http://shop.invalid/p", VIEW + "http://trade.invalid/orders?orderType=2&isAllOrder=false",
                VIEW + "http://trade.invalid/addCart?itemId=9"), out.subList(1, 4));
        assertEquals(List.of("showItemFull:addCart success {\"status\":true,\"code\":2,\"message\":\"加购成功\"}"),
                trade(host, "http://trade.invalid/addCart?itemId=9", ResultType.TYPECART));
    }

    @Test
    public void showShopPageShowsTheShop() throws Exception {
        // The shop ID "s 1" is percent-encoded as "s%201", and trade must use the same encoded URL
        // to find the page.
        assertEquals(VIEW + "http://trade.invalid/shop?shopId=s%201", host.run("initALSDK", "showShopPage {\"shopId\":\"s 1\"}").get(1));
        assertEquals(List.of("showShopPage success {\"status\":true,\"code\":2,\"message\":\"支付成功\",\"orderid\":\"5\"}"),
                trade(host, "http://trade.invalid/shop?shopId=s%201", ResultType.TYPEPAY, "5"));
    }

    @Test
    public void addTaoKeItem2CartShowsAddingToTheCart() throws Exception {
        assertEquals(VIEW + "http://trade.invalid/addCart?itemId=2", host.run("initALSDK", "addTaoKeItem2Cart {\"itemId\":\"2\"}").get(1));
        assertEquals(List.of("addTaoKeItem2Cart success {\"status\":true,\"code\":2,\"message\":\"加购成功\"}"),
                trade(host, "http://trade.invalid/addCart?itemId=2", ResultType.TYPECART));
    }

    @Test
    public void onCleanRemovesTheWebViewAndEveryListener() throws Exception {
        // The window's first child is the cart page's WebView, kept here to check afterwards that
        // it was destroyed.
        host.run("initALSDK", CART, "addEventListener {\"name\":\"startLoad\"}", "showItemPage {\"itemId\":\"1\"}");
        WebView webView = (WebView) host.uzWebView.window.getChildAt(0);
        // After @clean only the WebView's removal is recorded, and the @load that follows produces
        // no listener event.
        assertEquals(List.of("window - WebView"), host.run("@clean", "@load"));
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void toastShowsAShortToast() throws Exception {
        // The text comes from msg, and the toast uses the short duration.
        assertEquals(List.of("toast hi"), host.run("toast {\"msg\":\"hi\"}"));
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }
}
