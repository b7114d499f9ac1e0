// Stand-in for the ads SDK, which no registry here serves; ad services are not rebuilt.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class PublisherAdView extends AdView {
    public PublisherAdView(Context context) {
        super(context);
    }

    /** Shows the first of the sizes. */
    public void setAdSizes(AdSize... sizes) {
        setAdSize(sizes[0]);
    }
}
