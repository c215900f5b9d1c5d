/*
 * Runnable that tints the progress bar's drawable with opaque argb(255, 0, 150, 200) in OVERLAY
 * mode; SectionFragment posts it when building the section 44 view.
 */
package com.talsaza.blueandlowlite;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ProgressBar;

class ProgressColorTask implements Runnable {

    final SectionFragment fragment;

    private final ProgressBar progressBar;

    ProgressColorTask(final SectionFragment f, final ProgressBar pb){
        fragment = f;
        progressBar = pb;
    }

    @Override
    public final void run(){
        progressBar.getProgressDrawable().setColorFilter(Color.argb(255,0,150,200), PorterDuff.Mode.OVERLAY);
    }
}
