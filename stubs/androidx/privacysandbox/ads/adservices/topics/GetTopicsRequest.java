// Stand-in for the privacy sandbox's GetTopicsRequest (its served library is not usable here).
package androidx.privacysandbox.ads.adservices.topics;

public final class GetTopicsRequest {
    /**
     * Drops the flag, which the library's request keeps.
     */
    public GetTopicsRequest(boolean shouldRecordObservation) {
    }
}
