// Stand-in for the ads SDK, which no registry here serves; ad services are not rebuilt.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdListener {
    static final int ERROR_CODE_INVALID_REQUEST = 1;

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    /** Answers a load later on the main thread: a failure without an ad unit id, else loaded. */
    static void answerLoad(final AdListener listener, final String adUnitId, final Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    if (listener != null) listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                } else {
                    onLoaded.run();
                    if (listener != null) listener.onAdLoaded();
                }
            }
        });
    }
}
