/*
 * The detail page with its window set to full width and half the display height after
 * super.onCreate, then pinned to the bottom, e.g. 960 px on a 1920 px display.
 */
package com.norvirel.uzAliBC;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;

/** The goods detail page in the lower half of the screen, over the app (its theme is translucent). */
public class AliHalfPage extends AliGoodsDetail {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels / 2);
        getWindow().setGravity(Gravity.BOTTOM);
    }
}
