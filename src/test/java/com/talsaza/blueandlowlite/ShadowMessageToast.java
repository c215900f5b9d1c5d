/*
 * Replaces Toast.makeText so that every toast carries a TextView with id android.R.id.message
 * holding its text, which lets code that reads or colours that view work under Robolectric.
 */
package com.talsaza.blueandlowlite;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part: a phone gives an app of targetSdk 22 a toast with its message view, which
 * LogRunnable colours; Robolectric's toast has none.
 */
@Implements(Toast.class)
public class ShadowMessageToast extends ShadowToast {

    /**
     * Builds the toast with ShadowToast's own makeText, then sets a new TextView with the same
     * text as its view.
     */
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        toast.setView(message);
        return toast;
    }
}
