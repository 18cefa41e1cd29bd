/*
 * The same detail page, but showing and answering showSharePage's stored call.
 */
package com.norvirel.uzAliBC;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/** The page of showSharePage's call. */
public class AlibcShareActivity extends AliGoodsDetail {
    @Override
    UZModuleContext call() {
        return app.shareContext;
    }
}
