// Stand-in for an internal futures helper of the Google Mobile Ads SDK (not served in a usable
// form): zzg gives an already failed future, made by Guava.
package com.google.android.gms.internal.ads;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class zzgbs {
    private zzgbs() {
    }

    public static <V> ListenableFuture<V> zzg(Throwable throwable) {
        return Futures.immediateFailedFuture(throwable);
    }
}
