// Stand-in for the HTML5 engine's API (not the engine): the page a module is created for.
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.widget.RelativeLayout;

import org.json.JSONObject;

import java.util.function.BiConsumer;

public class UZWebView {
    public final Activity activity;
    /** The page's window, in which modules put their views. */
    public final RelativeLayout window;
    /** Where the page's script gets answers ("NAME success|error|ended") and events ("event NAME"). */
    public BiConsumer<String, JSONObject> html5 = (what, json) -> { };

    public UZWebView(Activity activity) {
        this.activity = activity;
        window = new RelativeLayout(activity);
        activity.setContentView(window);
    }
}
