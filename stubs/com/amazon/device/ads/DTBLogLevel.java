// Stand-in for the Amazon ad SDK's log levels (no registry serves that SDK).
package com.amazon.device.ads;

public enum DTBLogLevel {
    Warn
}
