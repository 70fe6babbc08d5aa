/* Stand-in for the ironSource ad SDK (an ad service, not rebuilt): offerwall settings. */
package com.ironsource.adapters.supersonicads;

public class SupersonicConfig
{
    private static final SupersonicConfig configObj = new SupersonicConfig();
    private boolean clientSideCallbacks;

    public static SupersonicConfig getConfigObj() { return configObj; }

    /** Offerwall credits reach the app's listener only when set. */
    public void setClientSideCallbacks(boolean enabled) { clientSideCallbacks = enabled; }

    public boolean getClientSideCallbacks() { return clientSideCallbacks; }
}
