/*
 * Holds one set of call contexts that every module instance and every detail page reads and writes
 * directly through package access. Each setter replaces the previous context, so only the latest
 * listener or call of each kind answers, and setting null silences it. nowAliContext is set by a
 * detail page in onCreate and cleared in onDestroy, but only while it still names that page.
 */
package com.norvirel.uzAliBC;

import android.app.Activity;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * The state that every module instance shares with the page activities: the listeners added with
 * addEventListener, the calls of showSharePage (share) and showItemPage/showHalfPage (detail), and
 * the page activity that is open now.
 */
public class AliBCApplication {
    UZModuleContext startContext;
    UZModuleContext finishContext;
    UZModuleContext loadingContext;
    UZModuleContext backDetailsContext;
    UZModuleContext shareContext;
    UZModuleContext detailContext;
    Activity nowAliContext;

    public void setStartContext(UZModuleContext startContext) {
        this.startContext = startContext;
    }

    public void setFinishContext(UZModuleContext finishContext) {
        this.finishContext = finishContext;
    }

    public void setLoadingContext(UZModuleContext loadingContext) {
        this.loadingContext = loadingContext;
    }

    public void setBackDetailsContext(UZModuleContext backDetailsContext) {
        this.backDetailsContext = backDetailsContext;
    }

    public void setShareContext(UZModuleContext shareContext) {
        this.shareContext = shareContext;
    }

    public void setDetailContext(UZModuleContext detailContext) {
        this.detailContext = detailContext;
    }

    public Activity getNowAliContext() {
        return nowAliContext;
    }
}
