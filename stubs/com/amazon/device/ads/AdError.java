// Stand-in for the Amazon ad SDK's bid error (no registry serves that SDK).
package com.amazon.device.ads;

public final class AdError {
    private final String code;
    private final String message;

    AdError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
