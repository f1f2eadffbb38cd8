// Stand-in for the Amazon ad SDK's ad networks (no registry serves that SDK).
package com.amazon.device.ads;

public enum DTBAdNetwork {
    GOOGLE_AD_MANAGER
}
