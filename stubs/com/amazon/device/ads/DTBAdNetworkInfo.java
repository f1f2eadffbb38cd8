// Stand-in for the Amazon ad SDK's ad network info (no registry serves that SDK).
package com.amazon.device.ads;

public final class DTBAdNetworkInfo {
    public DTBAdNetworkInfo(DTBAdNetwork network) {
    }
}
