/*
 * Immutable record of an input id, timestamp and weight, set once by the constructor.
 */
package main.java.encephalon.dto;

public class InputEntry {
	private final long inputId;
	private final long timeStamp;
	private final int weight;

	public InputEntry(long inputId, long timeStamp, int weight) {
		this.inputId = inputId;
		this.timeStamp = timeStamp;
		this.weight = weight;
	}

	public long getInputId() {
		return inputId;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public int getWeight() {
		return weight;
	}
}
