// Stand-in for an internal class of the Google Mobile Ads SDK (not served in a usable form): an
// ad JavaScript session, open until zzc finishes it.
package com.google.android.gms.internal.ads;

public final class zzfjz {
    private boolean finished;

    public void zzc() {
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }
}
