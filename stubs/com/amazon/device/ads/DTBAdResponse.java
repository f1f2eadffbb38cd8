// Stand-in for the Amazon ad SDK's bid response (no registry serves that SDK).
package com.amazon.device.ads;

import java.util.Map;

public final class DTBAdResponse {
    private final Map<String, String> customParams;

    DTBAdResponse(Map<String, String> customParams) {
        this.customParams = customParams;
    }

    public Map<String, String> getDefaultDisplayAdsRequestCustomParams() {
        return customParams;
    }
}
