/*
 * Checks the module's page commands end to end under Robolectric. Each test opens a HostExample
 * and starts the SDK with initALSDK. It then sends page-script commands and simulated page events
 * (the lines starting with @) through host.run and compares the lines that come back. A trade is
 * ended by handing trade the exact URL that the stub built for the shown page, so the page must be
 * shown first. After each test, the application object and the SDK stub's static state are reset
 * so that no session or default carries over to the next test.
 */
package com.norvirel.uzAliBC;

import static com.norvirel.uzAliBC.APIModuleAliBCTest.text;
import static com.norvirel.uzAliBC.APIModuleAliBCTest.trade;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.WindowManager;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.model.ResultType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The page activities that showItemPage, showHalfPage and showSharePage open, and closeItemPage. */
@RunWith(RobolectricTestRunner.class)
public class PageActivitiesTest {
    /**
     * Registered next to the loading listener so that a later test can show that removing one
     * listener by name leaves the other in place.
     */
    static final String LISTENERS = "addEventListener {\"name\":\"startLoad\"}";
    HostExample host;

    @Before
    public void open() throws Exception {
        host = new HostExample().open();
        host.run("initALSDK");
    }

    @After
    public void close() {
        // AlibcTradeSDK and AlibcLogin keep their state in statics and a singleton, which outlive
        // a single test in the same JVM; destory clears the started flag, the defaults and the
        // session.
        APIModuleAliBC.aliBCApplication = new AliBCApplication();
        AlibcTradeSDK.destory();
    }

    @Test
    public void showItemPageShowsTheItemReportsItsEventsAndAnswersTrades() throws Exception {
        String url = "http://trade.invalid/item?itemId=5&pid=p";
        assertEquals("activity com.norvirel.uzAliBC.AliGoodsDetail\nAliGoodsDetail's WebView loads " + url
                + "\naddEventListener:finishLoad success {\"status\":true,\"title\":\"" + url + "\",\"url\":\"" + url + "\"}",
                text(host.run("addEventListener {\"name\":\"finishLoad\"}", "showItemPage {\"itemId\":\"5\",\"pid\":\"p\"}", "@load")));
        // A pay result for order 8 on that URL reaches showItemPage's callback as code 2 carrying
        // orderid 8.
        assertEquals(List.of("showItemPage success {\"status\":true,\"code\":2,\"message\":\"支付成功\",\"orderid\":\"8\"}"),
                trade(host, url, ResultType.TYPEPAY, "8"));
    }

    @Test
    public void showHalfPageShowsThePageInTheLowerHalf() throws Exception {
        // An itemId that is already a URL is loaded unchanged, with no trade prefix and no query
        // added.
        assertEquals(List.of("activity com.norvirel.uzAliBC.AliHalfPage", "AliHalfPage's WebView loads http://shop.invalid/p"),
                host.run("showHalfPage {\"itemId\":\"http://shop.invalid/p\"}"));
        WindowManager.LayoutParams window = APIModuleAliBC.aliBCApplication.getNowAliContext().getWindow().getAttributes();
        assertEquals(Gravity.BOTTOM, window.gravity);
        // The window height is half the display height under integer division: an 800-pixel
        // display gives 400, and 801 also gives 400.
        assertEquals(host.page.getResources().getDisplayMetrics().heightPixels / 2, window.height);
    }

    @Test
    public void showSharePageShowsTheSharedItemAndAnswersTrades() throws Exception {
        // The parameters after itemId follow the sorted key order of the TreeMap that
        // AlibcTrade.url walks: isvParam sorts before isv_code because 'P' (0x50) is less than '_'
        // (0x5F); the isvcode argument i lands in isv_code.
        String url = "http://trade.invalid/item?itemId=6&isvParam=isvParam&isv_code=i&pvid=pvid&scm=scm";
        assertEquals(List.of("activity com.norvirel.uzAliBC.AlibcShareActivity", "AlibcShareActivity's WebView loads " + url),
                host.run("showItemPage {\"itemId\":\"1\"}", "closeItemPage", "showSharePage {\"itemId\":\"6\",\"isvcode\":\"i\"}").subList(4, 6));
        // A cart result answers code 2 with no orderid, unlike the pay case above.
        assertEquals(List.of("showSharePage success {\"status\":true,\"code\":2,\"message\":\"加购成功\"}"),
                trade(host, url, ResultType.TYPECART));
    }

    @Test
    public void closeItemPageClosesTheOpenPageOnly() throws Exception {
        // Indexes 0 and 1 are the item page's own two lines; the message argument becomes the
        // toast, which appears after the activity finishes.
        assertEquals(List.of("closeItemPage success {\"status\":true,\"code\":2,\"message\":\"页面已关闭\"}", "finished AliGoodsDetail",
                "toast Bye"), host.run("showItemPage {\"itemId\":\"1\"}", "closeItemPage {\"message\":\"Bye\"}").subList(2, 5));
        // With no page open, closeItemPage produces no output at all, not even an error.
        assertEquals(List.of(), host.run("closeItemPage"));
    }

    @Test
    public void pageEventsReachTheListenersUntilRemoved() throws Exception {
        host.run("addEventListener {\"name\":\"loading\"}", LISTENERS, "showItemPage {\"itemId\":\"1\"}");
        assertTrue(host.run("@link http://x.invalid/").get(0).startsWith("addEventListener:loading success"));
        host.run("removeEventListener {\"name\":\"loading\"}");
        assertEquals(List.of(), host.run("@link http://x.invalid/"));
        // The startLoad listener still fires after loading was removed, so removal goes by name.
        assertTrue(host.run("@load").get(0).startsWith("addEventListener:startLoad success"));
        host.run("closeItemPage {\"removeAllLis\":true}", "showItemPage {\"itemId\":\"2\"}");
        // removeAllLis drops every listener, so even a page shown afterwards reports nothing on
        // load.
        assertEquals(List.of(), host.run("@load"));
    }

    @Test
    public void pageScriptAnswersBackDetailsByTheRules() throws Exception {
        host.run("addEventListener {\"name\":\"backDetails\",\"javaScript\":\"javascript:go()\",\"once\":true}",
                "showItemPage {\"itemId\":\"1\"}");
        // Loading the home URL runs the listener's script in the page's WebView.
        assertEquals(List.of("AliGoodsDetail's WebView loads javascript:go()"), host.run("@load http://trade.invalid/home"));
        // A load of any URL other than home runs nothing.
        assertEquals(List.of(), host.run("@load http://trade.invalid/next"));
        // Only the first @script, whose itemId matches the shown item 1, answers; the second home
        // load and the script reporting item 2 add no lines.
        assertEquals(List.of("addEventListener:backDetails success {\"status\":true,\"itemId\":\"1\"}"),
                host.run("@script {\"itemId\":[\"1\"]}", "@load http://trade.invalid/home", "@script {\"itemId\":[\"2\"]}"));
    }
}
