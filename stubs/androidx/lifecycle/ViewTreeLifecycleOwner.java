// Stand-in for a logging helper that the ads code reaches through ViewTreeLifecycleOwner (no
// served jar has it): logs an error.
package androidx.lifecycle;

import android.util.Log;

public final class ViewTreeLifecycleOwner {
    private ViewTreeLifecycleOwner() {
    }

    public static void zza(String message, Throwable throwable) {
        Log.e("Ads", message, throwable);
    }
}
