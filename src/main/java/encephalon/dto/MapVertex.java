/*
 * A positioned, identified map vertex that records the ids of its edges, and for exactly two edges
 * can return the other edge.
 */
package main.java.encephalon.dto;

import java.util.ArrayList;
import java.util.List;

public class MapVertex extends MapVertexLite {

	public static final int WIDTH = 1200;
	public static final int HEIGHT = 600;
	
	private final List<Long> edges = new ArrayList<Long>(1);
	
	public MapVertex(float lon, float lat, long id) {
		super(lon, lat, id);
	}
	public void addEdge(Long edge) {
		if (this.getId() == 630971621L) {
			edges.toString();
		}
		edges.add(edge);
	}
	
	public List<Long> getEdges(){
		return edges;
	}

	public long getEdge(int i) {
		if (this.getId() == 630971621L) {
			edges.toString();
		}
		return edges.get(i);
	}
	
	/**
	 * Succeeds only when exactly two edges are stored and the given id matches one of them;
	 * otherwise it throws.
	 */
	public long getOtherEdge(long edge) throws Exception {
		if (edges.size()==2) {
			if (edge == edges.get(0)) return edges.get(1);
			else if (edge == edges.get(1)) return edges.get(0);
		}
		throw new Exception("You specified a vertex that doesn't belong to this edge!");
	}
	
}
