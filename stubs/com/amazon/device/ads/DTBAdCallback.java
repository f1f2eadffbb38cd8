// Stand-in for the Amazon ad SDK's bid callback (no registry serves that SDK).
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError error);

    void onSuccess(DTBAdResponse response);
}
