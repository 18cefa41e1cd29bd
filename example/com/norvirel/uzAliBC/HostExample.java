/*
 * Drives APIModuleAliBC under Robolectric the way its host engine would. open builds an
 * ExternalActivity page and a UZWebView whose script answers and window changes are all appended
 * to out, then creates the module. run turns each line either into a module call or into a
 * simulated sign-in, browser or page-script event. After every line, settle runs pending work,
 * launches started activities, destroys finished ones and records loads and toasts. Each run
 * therefore returns exactly the out entries its lines caused. open must be called before run or
 * settle.
 */
package com.norvirel.uzAliBC;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.uzmap.pkg.openapi.ExternalActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The example: it plays the engine's part. Under Robolectric it opens the engine's page
 * (ExternalActivity), creates APIModuleAliBC in it and runs the calls file named by -Dcalls, a
 * line each (# starts a comment):
 * NAME {json}    page script calls jsmethod_NAME (toast {"msg":..} calls toast(msg));
 * @signin {json} the sign-in screen answers RESULT_OK with the account (alone: RESULT_CANCELED);
 * @load URL      the WebView in front loads URL as a browser would (no URL: the one it was given);
 * @link URL      a link to URL in that WebView is followed;
 * @script {"itemId":[..],"title":[..]}  its page script calls content.backGoodsDetails;
 * @clean         the engine closes the page.
 * It prints what each line made happen. The tests drive the module through the same engine part.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Every event in order; entries are never removed, so run can slice off its own part by
     * remembering the size before it starts.
     */
    final List<String> out = new ArrayList<>();
    /**
     * Controllers of the activities still alive; settle adds launched ones and removes finishing
     * ones after destroying them.
     */
    final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    final Map<WebView, String> givenUrl = new HashMap<>();
    ExternalActivity page;
    UZWebView uzWebView;
    APIModuleAliBC module;
    int signInRequest;
    /**
     * Toasts already reported; open sets it to the current total so that earlier toasts are not
     * reported again.
     */
    int toasts;

    @Test
    public void calls() throws Exception {
        // The calls file path comes from the system property; without it Paths.get receives null
        // and throws.
        open();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // Blank and comment lines are not echoed, and run returns nothing for them.
            if (!line.isBlank() && !line.startsWith("#")) {
                System.out.println("> " + line);
            }
            for (String happened : run(line)) {
                System.out.println("    " + happened);
            }
        }
    }

    /** Opens the engine's page with the module in it. */
    HostExample open() {
        ActivityController<ExternalActivity> controller = Robolectric.buildActivity(ExternalActivity.class).setup();
        activities.add(controller);
        page = controller.get();
        uzWebView = new UZWebView(page);
        // The label arrives alone when the JSON is null, as in "setTaokeParams ended".
        uzWebView.html5 = (what, json) -> out.add(what + (json == null ? "" : " " + json));
        uzWebView.window.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // The cast assumes the module adds views with RelativeLayout params; a rect of x
                // 5, y 6, w 300, h 400 is printed as is, and no rect gives w=-1 h=-1
                // (MATCH_PARENT).
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) child.getLayoutParams();
                out.add("window + " + child.getClass().getSimpleName() + " x=" + p.leftMargin + " y=" + p.topMargin
                        + " w=" + p.width + " h=" + p.height);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                out.add("window - " + child.getClass().getSimpleName());
            }
        });
        module = new APIModuleAliBC(uzWebView);
        toasts = ShadowToast.shownToastCount();
        return this;
    }

    /** Runs the lines and answers what they made happen. */
    List<String> run(String... lines) throws Exception {
        // Snapshot of out, so that only this call's events are returned.
        int from = out.size();
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Splits into at most two parts, so JSON containing spaces stays whole in rest.
            String[] words = line.split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            // Recomputed for each line because earlier lines may open or close page activities;
            // @load, @link and @script need a WebView in front.
            WebView front = front();
            WebViewClient client = front == null ? null : shadowOf(front).getWebViewClient();
            switch (words[0]) {
                case "@signin":
                    // An account given as JSON becomes one String extra per field and is answered
                    // with RESULT_OK; a bare @signin sends null with RESULT_CANCELED.
                    Intent account = null;
                    if (!rest.isEmpty()) {
                        account = new Intent();
                        JSONObject fields = new JSONObject(rest);
                        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            account.putExtra(key, fields.getString(key));
                        }
                    }
                    module.onActivityResult(signInRequest, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, account);
                    break;
                case "@load":
                    String url = rest.isEmpty() ? givenUrl.get(front) : rest;
                    // Start, history push, then finish, in that order, as a browser would; the
                    // history entry is what goBack later walks back over.
                    client.onPageStarted(front, url, null);
                    shadowOf(front).pushEntryToHistory(url);
                    client.onPageFinished(front, url);
                    break;
                case "@link":
                    // The returned override decision is ignored; only the listener event matters.
                    client.shouldOverrideUrlLoading(front, rest);
                    break;
                case "@script":
                    JSONObject arrays = new JSONObject(rest);
                    // The interface object is reached by reflection through its String[] pair; a
                    // missing itemId or title array is passed as null.
                    Object content = shadowOf(front).getJavascriptInterface("content");
                    content.getClass().getMethod("backGoodsDetails", String[].class, String[].class)
                            .invoke(content, strings(arrays.optJSONArray("itemId")), strings(arrays.optJSONArray("title")));
                    break;
                case "@clean":
                    module.onClean();
                    break;
                default:
                    // Any other word is a module call, made with an empty JSON object when no JSON
                    // is given.
                    JSONObject params = rest.isEmpty() ? new JSONObject() : new JSONObject(rest);
                    try {
                        Method method = APIModuleAliBC.class.getMethod("jsmethod_" + words[0], UZModuleContext.class);
                        // The name parameter is appended so that answers of separate calls can be
                        // told apart, e.g. "showItem:cart".
                        String label = words[0] + (params.has("name") ? ":" + params.getString("name") : "");
                        method.invoke(module, new UZModuleContext(uzWebView, label, params));
                    } catch (NoSuchMethodException e) {
                        // With no jsmethod_ of that name, a public method taking a String is
                        // called with msg, or "" when msg is absent; if neither exists,
                        // NoSuchMethodException escapes run.
                        APIModuleAliBC.class.getMethod(words[0], String.class).invoke(module, params.optString("msg"));
                    }
            }
            // Settling after every line keeps each event next to the line that caused it.
            settle();
        }
        // Copied because subList is only a view over out, which keeps growing.
        return new ArrayList<>(out.subList(from, out.size()));
    }

    /** Runs what is due, launches what was started, closes what finished and reports what was shown. */
    void settle() throws Exception {
        // Runs every queued main-looper task, delayed ones included, so a script delayed by
        // delayEvaluating still lands within the same line.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        ShadowActivity.IntentForResult forResult = shadowOf(page).getNextStartedActivityForResult();
        if (forResult != null) {
            signInRequest = forResult.requestCode;
        }
        Intent started;
        // Drains every started intent: one without a component (an action such as VIEW or SIGN_IN)
        // is only recorded with its data, and an explicit one is built and set up so its onCreate
        // runs; the looper is drained again afterwards because that may start more.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            ComponentName component = started.getComponent();
            if (component == null) {
                out.add("activity " + started.getAction() + (started.getData() == null ? "" : " " + started.getData()));
            } else {
                out.add("activity " + component.getShortClassName());
                activities.add(Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), started).setup());
            }
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        }
        // Finishing activities are taken through pause, stop and destroy so their onDestroy runs;
        // removing them through the iterator avoids a ConcurrentModificationException.
        for (Iterator<ActivityController<? extends Activity>> it = activities.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                out.add("finished " + controller.get().getClass().getSimpleName());
                controller.pause().stop().destroy();
                it.remove();
            }
        }
        // Polls the WebViews of every live activity and then resets the shadow's private fields,
        // so that one load is reported only once across settles.
        for (ActivityController<? extends Activity> controller : activities) {
            for (WebView webView : webViews(controller.get().getWindow().getDecorView(), new ArrayList<>())) {
                ShadowWebView shadow = shadowOf(webView);
                String owner = controller.get().getClass().getSimpleName() + "'s WebView";
                if (shadow.getLastLoadedUrl() != null) {
                    out.add(owner + " loads " + shadow.getLastLoadedUrl());
                    givenUrl.put(webView, shadow.getLastLoadedUrl());
                    ReflectionHelpers.setField(shadow, "lastUrl", null);
                }
                if (shadow.getLastLoadDataWithBaseURL() != null) {
                    out.add(owner + " loads data " + shadow.getLastLoadDataWithBaseURL().data);
                    ReflectionHelpers.setField(shadow, "lastLoadDataWithBaseURL", null);
                }
            }
        }
        // One line for each toast shown since the last count.
        for (; toasts < ShadowToast.shownToastCount(); toasts++) {
            out.add("toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The open page activity's WebView, else the module's. */
    WebView front() {
        // A detail page registered in the shared state takes precedence over the module's page;
        // the first WebView in depth-first order is used.
        Activity now = APIModuleAliBC.aliBCApplication.getNowAliContext();
        List<WebView> found = webViews((now != null ? now : page).getWindow().getDecorView(), new ArrayList<>());
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Collects depth-first, visiting children in index order, into the list it was given, and
     * returns that same list.
     */
    private static List<WebView> webViews(View view, List<WebView> found) {
        if (view instanceof WebView) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * null stays null so the script side can pass a missing array; optString turns each entry into
     * text.
     */
    private static String[] strings(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] strings = new String[array.length()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = array.optString(i);
        }
        return strings;
    }
}
