// Stand-in for the HTML5 engine's API (not the engine): its page activity.
package com.uzmap.pkg.openapi;

import android.app.Activity;

public class ExternalActivity extends Activity {
}
