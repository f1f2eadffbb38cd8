// Stand-in for the Amazon ad SDK's registration (no registry serves that SDK). It knows whether the
// SDK was started and keeps the custom attributes that bid requests carry; nothing is sent anywhere.
package com.amazon.device.ads;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AdRegistration {
    private static AdRegistration instance;
    static final Map<String, String> customAttributes = new LinkedHashMap<>();

    private AdRegistration() {
    }

    public static synchronized AdRegistration getInstance(String appId, Context context) {
        if (instance == null) {
            instance = new AdRegistration();
        }
        return instance;
    }

    static synchronized boolean isInitialized() {
        return instance != null;
    }

    public static void enableLogging(boolean enabled, DTBLogLevel level) {
    }

    public static void enableTesting(boolean enabled) {
    }

    public static synchronized void addCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
    }

    public static synchronized void removeCustomAttribute(String key) {
        customAttributes.remove(key);
    }
}
