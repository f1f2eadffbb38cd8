// Stand-in for the Amazon ad SDK's ad size (no registry serves that SDK).
package com.amazon.device.ads;

public final class DTBAdSize {
    final int width;
    final int height;
    final String slotUuid;

    public DTBAdSize(int width, int height, String slotUuid) {
        this.width = width;
        this.height = height;
        this.slotUuid = slotUuid;
    }
}
