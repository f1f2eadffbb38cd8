// Stand-in for the Amazon ad SDK's bid request (no registry serves that SDK). loadAd answers at
// once: a failure while the SDK is not started, else targeting built from this request's size,
// slot and custom targets and from the registration's custom attributes.
package com.amazon.device.ads;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DTBAdRequest {
    private final Map<String, String> customTargets = new LinkedHashMap<>();
    private DTBAdSize[] sizes;

    public DTBAdRequest(DTBAdNetworkInfo networkInfo) {
    }

    public void putCustomTarget(String key, String value) {
        customTargets.put(key, value);
    }

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(DTBAdCallback callback) {
        if (!AdRegistration.isInitialized()) {
            callback.onFailure(new AdError("NETWORK_ERROR", "SDK not initialized"));
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        synchronized (AdRegistration.class) {
            params.putAll(AdRegistration.customAttributes);
        }
        params.putAll(customTargets);
        params.put("slot", sizes[0].slotUuid);
        params.put("size", sizes[0].width + "x" + sizes[0].height);
        callback.onSuccess(new DTBAdResponse(params));
    }
}
