/* Stand-in for Play Games services (a sign-in service and saved-games store, not rebuilt): receives a result on the main thread. */
package com.google.android.gms.common.api;

public interface ResultCallback<R>
{
    void onResult(R result);
}
