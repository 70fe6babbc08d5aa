/* Stand-in for the ironSource ad SDK (an ad service, not rebuilt): the integration check, which logs what it finds. */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Arrays;

public class IntegrationHelper
{
    /** Logs whether the app's manifest asks for the INTERNET permission that ads need. */
    public static void validateIntegration(Activity activity)
    {
        String result;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            // Only the INTERNET permission is checked here, while ironSource's own check also
            // verifies each mediation adapter and its manifest entries.
            boolean internet = info.requestedPermissions != null
                    && Arrays.asList(info.requestedPermissions).contains("android.permission.INTERNET");
            result = internet ? "VERIFIED" : "NOT VERIFIED: INTERNET permission missing";
        } catch (PackageManager.NameNotFoundException e) {
            result = "NOT VERIFIED: " + e.getMessage();
        }
        Log.i("IronSource", "validateIntegration " + activity.getPackageName() + ": " + result);
    }
}
