// Stand-in for the HTML5 engine's API (not the engine): the base class of a native module.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONObject;

/**
 * Routes a module's calls to its page: views go into the page's window, events to its html5
 * consumer.
 */
public class UZModule {
    protected final Context mContext;
    private final UZWebView page;

    public UZModule(UZWebView webView) {
        page = webView;
        mContext = webView.activity;
    }

    public Activity getContext() {
        return page.activity;
    }

    public void startActivity(Intent intent) {
        page.activity.startActivity(intent);
    }

    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        page.window.addView(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        page.window.removeView(view);
    }

    public void sendEventToHtml5(String name, JSONObject event) {
        page.html5.accept("event " + name, event);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onClean() {
    }
}
