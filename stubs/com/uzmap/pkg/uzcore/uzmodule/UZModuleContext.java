// Stand-in for the HTML5 engine's API (not the engine): one call from page script and its callback.
package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONObject;

public class UZModuleContext {
    private final UZWebView page;
    private final String name;
    private final JSONObject params;
    private boolean ended;

    public UZModuleContext(UZWebView page, String name, JSONObject params) {
        this.page = page;
        this.name = name;
        this.params = params;
    }

    public String optString(String key) {
        return params.optString(key);
    }

    public String optString(String key, String fallback) {
        return params.optString(key, fallback);
    }

    public int optInt(String key) {
        return params.optInt(key);
    }

    public boolean optBoolean(String key) {
        return params.optBoolean(key);
    }

    public boolean optBoolean(String key, boolean fallback) {
        return params.optBoolean(key, fallback);
    }

    public double optDouble(String key, double fallback) {
        return params.optDouble(key, fallback);
    }

    public JSONObject optJSONObject(String key) {
        return params.optJSONObject(key);
    }

    /** deleteJs false keeps the callback for more answers; once deleted, answers go nowhere. */
    public void success(JSONObject ret, boolean deleteJs) {
        answer("success", ret, deleteJs);
    }

    public void error(JSONObject ret, JSONObject err, boolean deleteJs) {
        // ret is dropped here, so only err reaches the page, unlike the engine, whose callback
        // receives both ret and err.
        answer("error", err, deleteJs);
    }

    public void interrupt() {
        answer("ended", null, true);
    }

    private void answer(String kind, JSONObject json, boolean deleteJs) {
        if (!ended) {
            ended = deleteJs;
            page.html5.accept(name + " " + kind, json);
        }
    }
}
