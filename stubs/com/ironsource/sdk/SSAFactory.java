/* Stand-in for the ironSource ad SDK (an ad service, not rebuilt): install and start tracking. */
package com.ironsource.sdk;

import android.content.Context;
import android.util.Log;

public class SSAFactory
{
    private static final SSAFactory advertiserInstance = new SSAFactory();

    public static SSAFactory getAdvertiserInstance() { return advertiserInstance; }

    public void reportAppStarted(Context context)
    {
        // This only logs, while ironSource's call reports the app start to its servers for install
        // tracking.
        Log.i("IronSource", "reportAppStarted " + context.getPackageName());
    }
}
