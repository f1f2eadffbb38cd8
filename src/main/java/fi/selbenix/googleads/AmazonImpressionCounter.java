/*
 * Counts impressions in an int and reports the current count as decimal text.
 */
package fi.selbenix.googleads;

public final class AmazonImpressionCounter {
    private int count;

    public final String getStringValue() {
        return String.valueOf(count);
    }

    public final void increment() {
        count++;
    }
}
