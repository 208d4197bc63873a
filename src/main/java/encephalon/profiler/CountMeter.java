/*
 * Keeps a live count that moves up and down, and remembers its peak and the epoch millisecond when
 * that peak was first reached. Increment and ceiling may raise the peak; decrement never lowers
 * it, and resetMax clears it.
 */
package main.java.encephalon.profiler;

import java.sql.Timestamp;

public class CountMeter {
    private long count;
    private long max;
    private long maxTime;

    public void increment() {
        count++;
        // The comparison is strict, so returning to an equal count keeps the earlier peak time.
        if (max < count) {
            max = count;
            maxTime = System.currentTimeMillis();
        }
    }

    public void decrement() {
        count--;
    }

    public void resetMax() {
        max = 0;
        maxTime = 0;
    }

    public long getCount() {
        return count;
    }

    public long getMax() {
        return max;
    }

    public long getMaxTime() {
        return maxTime;
    }

    public String getMaxTimeFormatted() {
        // Timestamp formats in the default time zone, and the space is replaced with T.
        return new Timestamp(maxTime).toString().replace(" ", "T");
    }

    /**
     * With count 3, ceiling(5) sets 5, while ceiling(2) changes nothing.
     */
    public void ceiling(int value) {
        if (count < value) {
            count = value;
            if (max < count) {
                max = count;
                maxTime = System.currentTimeMillis();
            }
        }
    }
}
