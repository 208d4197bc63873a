/*
 * Checks that only values from 0 to 10 are taken (11 and -1 are refused), that an empty histogram
 * reads 0, and that the value is the average of what was taken: (0 + 10 + 10) / 3 = 20/3.
 */
package main.java.encephalon.histogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HistogramBaseTest {

	@Test
	public void bucketsZeroToTenGiveAWeightedAverage() {
		HistogramBase histogram = new HistogramBase();
		assertEquals(0f, histogram.calculateValue(), 0);
		assertTrue(histogram.insertValue(0));
		assertTrue(histogram.insertValue(10));
		assertTrue(histogram.insertValue(10));
		assertFalse(histogram.insertValue(11));
		assertFalse(histogram.insertValue(-1));
		assertEquals(20f / 3, histogram.calculateValue(), 1e-6);
	}
}
