/*
 * Generic holder for a timestamp list and a key set, with no behavior.
 */
package main.java.encephalon.dto;

import java.util.List;
import java.util.Set;

public class WeightInputQueueDto <T,K,V> {
		List<T> timeStamp;
		Set<K> keys;
}
