/* Stand-in for Play Games services (a sign-in service and saved-games store, not rebuilt): an API that a client is built with. */
package com.google.android.gms.common.api;

public final class Api
{
    private final String name;

    public Api(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
