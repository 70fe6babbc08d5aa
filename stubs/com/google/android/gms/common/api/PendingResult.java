/* Stand-in for Play Games services (a sign-in service and saved-games store, not rebuilt): the answer to a call, waited for or handed to a callback on the main thread. */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R>
{
    private final R result;

    public PendingResult(R result) { this.result = result; }

    /**
     * Answers at once, even on the main thread, unlike Play services, whose await blocks and may
     * not be called there.
     */
    public R await() { return result; }

    public void setResultCallback(final ResultCallback<? super R> callback)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() { callback.onResult(result); }
        });
    }
}
