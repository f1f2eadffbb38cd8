// Stand-in for an internal interface of the Google Mobile Ads SDK (not served in a usable form):
// something that makes a MessageDigest from an algorithm and an optional provider.
package com.google.android.gms.internal.ads;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;

public interface zzgvi {
    Object zza(String algorithm, Provider provider) throws NoSuchAlgorithmException;
}
