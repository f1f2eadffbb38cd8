// Stand-in for an internal class of the Google Mobile Ads SDK (not served in a usable form): the
// ad JavaScript session service, with its open sessions by id in zzd.
package com.google.android.gms.internal.ads;

import java.util.HashMap;
import java.util.Map;

public final class zzfkg {
    public final Map<String, zzfjz> zzd = new HashMap<>();

    /** Starts a session under the id. */
    public static void zze(zzfkg service, String adSessionId) {
        service.zzd.put(adSessionId, new zzfjz());
    }
}
