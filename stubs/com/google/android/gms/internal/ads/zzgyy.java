// Stand-in for an internal class of the Google Mobile Ads SDK (not served in a usable form): the
// web message listener's owner, holding the JavaScript session service in zzb.
package com.google.android.gms.internal.ads;

public final class zzgyy {
    public final Object zzb;

    public zzgyy(Object sessionService) {
        this.zzb = sessionService;
    }
}
