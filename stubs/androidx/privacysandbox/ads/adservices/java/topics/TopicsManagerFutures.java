// Stand-in for the privacy sandbox's Topics futures API (not served here). The
// Topics service is the device's, and this stand-in is a device without it: from gives null, as
// the library does where the service is missing.
package androidx.privacysandbox.ads.adservices.java.topics;

import android.content.Context;

import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest;

import com.google.common.util.concurrent.ListenableFuture;

public final class TopicsManagerFutures {
    private TopicsManagerFutures() {
    }

    public static TopicsManagerFutures from(Context context) {
        return null;
    }

    public ListenableFuture<Object> getTopicsAsync(GetTopicsRequest request) {
        // Always throws; the library's method returns a future of the topics response.
        throw new UnsupportedOperationException("No Topics service on this device");
    }
}
