/*
 * A map edge placed at the average of its end vertices' longitudes and latitudes, holding its
 * vertex ids, the straight-line distance between its ends and a road type. It also keeps mutable
 * score, weight and confidence counters, and a rolling list of the ten most recent weight inputs.
 */
package main.java.encephalon.dto;

import java.util.ArrayList;
import java.util.List;

public class MapEdge extends Coordinates {
	public enum RoadTypes {	unknown, secondary, primary, tertiary, residential, service, motorway, miniature, preserved, secondary_link, living_street, tertiary_link, motorway_link, primary_link, trunk_link, footway, cycleway, path, steps, unclassified, pedestrian, track, trunk, construction, closed_path, bridleway, crossing, platform, raceway, abandoned, road, mini_roundabout, rest_area, bus_stop, proposed, traffic_island, kerb, traffic_signals, elevator, escalator, services, narrow_gauge, rail, subway, subway_entrance, station, disused, turntable, dismantled, light_rail, razed, level_crossing }
	private final long id;
	private final double distance;
	private final long[] vertices;
	private final RoadTypes mode;
	/**
	 * Bounded to ten entries by addWeightInput.
	 */
	private final transient List<InputEntry> inputList;
	
	private float Confidence = 0;
	private int score = 0;
	private int weight = 0;
	/**
	 * Along with maxWeightEdgeId, records the largest amount ever passed to setWeight. Starting at
	 * zero means amounts of zero or less are never recorded.
	 */
	private int maxWeight = 0;
	private float confidence = 0;
	private long maxWeightEdgeId = 0;
	
	
	public MapEdge(long id, MapVertex vertex1, MapVertex vertex2, RoadTypes mode) throws Exception {
		// Midpoint of the two vertices, so longitudes 10 and 12 give 11.
		super((vertex1.getLongitude()+vertex2.getLongitude())/2, (vertex1.getLatitude()+vertex2.getLatitude())/2);
		this.id = id;
		this.mode = mode;
		inputList = new ArrayList<InputEntry>();
		distance = vertex1.getDistance(vertex2);
		vertices = new long[] { vertex1.getId(), vertex2.getId() };
	}
	
	/**
	 * Distance is measured straight from the first vertex to the last, not summed along the
	 * intermediate vertices. An empty list throws on get(0).
	 */
	public MapEdge(long id, List<MapVertex> vertexList, List<MapEdge> edgeList, RoadTypes mode) throws Exception {
		super(	(vertexList.get(0).getLongitude() + vertexList.get(vertexList.size()-1).getLongitude()) / 2,
				(vertexList.get(0).getLatitude() + vertexList.get(vertexList.size()-1).getLatitude()) / 2);
		MapVertex vertex1 = vertexList.get(0);
		MapVertex vertex2 = vertexList.get(vertexList.size()-1);
		this.id = id;
		this.mode = mode;
		inputList = new ArrayList<InputEntry>();
		distance = vertex1.getDistance(vertex2);
		// Ids keep list order, so the endpoints sit at index 0 and length-1, which getOtherVertex
		// relies on.
		long vertexArray[] = new long[vertexList.size()];
		for (int i=0; i<vertexList.size(); i++) {
			vertexArray[i] = vertexList.get(i).getId();
		}
		vertices = vertexArray;
	}
	
	/**
	 * Returns the ids of all edges except the first and last. Five edges give the ids at indices 1
	 * to 3. Two or fewer edges give null.
	 */
	public static long[] getEdgesToClear(List<MapEdge> edgeList) {
		if (edgeList.size()>2) {
			long l[] = new long[edgeList.size()-2];
			for (int i=1; i<edgeList.size()-1; i++) {
				l[i-1] = edgeList.get(i).getId();
			}
			return l;
		}
		return null;
	}
	
	public long[] getVertices() throws Exception {
		return vertices;
	}

	public double getDistance() {
		return distance;
	}

	public RoadTypes getMode() {
		return mode;
	}

	public long getId() {
		return id;
	}

	/**
	 * Post-increment, so this returns the old score, while addScore(int) returns the new one.
	 */
	public int addScore() {
		return score++;
	}
	
	public int addScore(int amount) {
		score += amount;
		return score;
	}
	
	public int addWeight(int amount) {
		weight += amount;
		return weight;
	}
	
	/**
	 * Weight is always overwritten. The maximum changes only on a strictly larger amount, so a tie
	 * keeps the earlier edge id.
	 */
	public void setWeight(int amount, long edgeId) {
		weight = amount;
		if (amount > maxWeight) {
			maxWeight = amount;
			this.maxWeightEdgeId = edgeId;
		}
	}
	
	public void setConfidence(float confidence) {
		this.confidence = confidence;
	}
	
	public void reduceWeight() {
		if (weight > 0) weight--;
	}
	
	public void reduceWeight(int val) {
		// Subtracts only if the result stays above zero. With weight 5, val 3 leaves 2, but val 5
		// leaves 5 unchanged.
		if (weight - val> 0) weight-=val;
	}
	
	public long getOtherVertex(long vertex) throws Exception {
		// Only the two endpoints match, so an interior vertex id throws.
		if (vertex == vertices[0])		return vertices[vertices.length-1];
		else if (vertex == vertices[vertices.length-1])	return vertices[0];
		else throw new Exception("You specified a vertex that doesn't belong to this edge!");
	}
	
	public int decrementScore() {
		// Returns the old score and has no floor, so the score can go negative.
		return score--;
	}
	
	public int getScore() {
		return score;
	}
	
	public int getWeight() {
		return weight;
	}
	
	public float getConfidence() {
		return confidence;
	}
	
	public void addWeightInput(long inId, long inTime, int inWeight) {
		InputEntry in = new InputEntry(inId, inTime, inWeight);
		inputList.add(in);
		// Drops from the front, keeping the ten newest entries.
		while(inputList.size()>10) {
			inputList.remove(0);
		}
	}
	
	public List<InputEntry> getWeightInputs(){
		// Returns the internal list itself, so changes made by callers affect this edge.
		return inputList;
	}
}
