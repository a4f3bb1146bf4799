/* Stand-in for the Audience Network ad SDK (an ad service that is not rebuilt here): only the members this app calls. */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/** The AdChoices label of an ad. */
public class AdOptionsView extends TextView {
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) {
        super(context);
        setText("AdChoices");
    }
}
