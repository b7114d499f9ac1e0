// Stand-in for the store's billing service, which can't be had here. It owns no purchase, so the
// app stays unpaid, and it starts no purchase flow, so it handles no activity result.
package gbc.billing;

import android.content.Intent;

public class NESBilling {
    private static final NESBilling INSTANCE = new NESBilling();

    public static NESBilling instance() {
        return INSTANCE;
    }

    /** Returns whether the result was a purchase flow's: never, since none is started. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void onDestroy() {
    }
}
