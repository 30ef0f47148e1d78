// Stand-in for Google Mobile Ads (an ad service that can't be reached here): nothing is set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Ignores applicationId, which the real SDK uses at setup.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
