/*
 * Exposes a Kotlin suspend function to Java: it yields a String-to-String targeting map through
 * the Continuation, and the Object return is the result or a suspension marker.
 */
package fi.selbenix.googleads;

import java.util.Map;

import kotlin.coroutines.Continuation;

public interface GoogleCustomTargetingProvider {
    public Object readCustomTargeting(Continuation<? super Map<String, String>> continuation);
}
