package main.java.encephalon.histogram;

public class HistogramBase {
    // 10m = 10min * 60 seconds * 1000 milliseconds
    public static int decayValueMs = 10*60*1000;

    // bucket of values. sizes 0 up to 10.
    private int[] histogram = new int[11];
    private long[] lastEntry = new long[11];

    // add values in specific buckets and store latest insert time.
    public boolean insertValue(int bucket) {
        try {
            histogram[bucket]++; 
            lastEntry[bucket] = System.currentTimeMillis();
            return true;
        } catch(ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    // weighted average of the bucket indices; 0 while the histogram is empty
    public float calculateValue() {
        int sum = 0;
        int mu = 0;
        synchronized (this) {
            for (int index=0; index < histogram.length; index++) {
                sum = sum + (index * histogram[index]);
                mu = mu + histogram[index];
            }
        }
        if (mu == 0) {
            return 0;
        }
        return ((float) sum / mu);
    }

}
