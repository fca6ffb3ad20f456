package com.welvitor.pumpkiller;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** Stand-in for the ad service, which is not rebuilt: a plain view of one solid colour that loads nothing. */
class AdView extends View {

    AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 140, 0));
    }
}
