/*
 * Turns a timestamp into seconds since a reference, nudging equal deltas in a row upward by one
 * microsecond each so each result stays distinct.
 */
package com.testfairy.h.timing;

public class DeltaClock {

    private long lastValue = 0;
    private int repeatCount = 0;

    public double tick(long unixSecTimestamp, long referenceSecTimestamp) {
        long refTimestampMicros = (unixSecTimestamp - referenceSecTimestamp) * 1_000_000;
        // Repeated equal deltas get a growing offset so each result stays distinct
        if (lastValue == refTimestampMicros) {
            // With reference 100, ticks at 105, 105 and 105 give 5.0, 5.000001 and 5.000002. Since
            // lastValue starts at 0, a zero delta on the first tick or after reset already counts
            // as a repeat and gives 0.000001.
            refTimestampMicros += ++repeatCount;
        } else {
            repeatCount = 0;
            lastValue = refTimestampMicros;
        }
        return refTimestampMicros / 1e6;
    }

    public void reset() {
        lastValue = 0;
        repeatCount = 0;
    }
}
