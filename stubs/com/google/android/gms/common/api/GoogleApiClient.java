/* Stand-in for Play Games services (a sign-in service and saved-games store, not rebuilt): the client of the signed-in player, which connects at once. */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
    private final List<Api> apis;
    private boolean connected;

    private GoogleApiClient(List<Api> apis) { this.apis = apis; }

    /**
     * Connects at once in this stub, unlike Play services, where connect only starts a connection
     * that completes later, so isConnected stays false until then.
     */
    public void connect() { connected = true; }

    public boolean isConnected() { return connected; }

    public boolean hasApi(Api api) { return apis.contains(api); }

    public static class Builder
    {
        private final List<Api> apis = new ArrayList<Api>();

        /** The player signed in on that context's device. */
        public Builder(Context context) { }

        public Builder addApi(Api api)
        {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() { return new GoogleApiClient(apis); }
    }
}
